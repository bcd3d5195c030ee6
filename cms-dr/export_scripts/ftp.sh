#!/bin/sh
# ftp.sh <option> <exec command> <protocol> <host> <port> <login> <password> <package dir> <export dir> <file>
# (Package.getExportArgs): uploads one package file to <export dir>/<file> on the FTP server with curl,
# creating the folders. For option .enc or .uenc the package file is <file><option>.
src="$8/${10}"
case "$1" in .enc|.uenc) src="$src$1" ;; esac
path=$(printf '%s/%s' "$9" "${10}" | sed -e 's/%/%25/g' -e 's/ /%20/g' -e 's/#/%23/g' -e 's/?/%3F/g' -e 's|^/|%2F|')
exec curl -sS --ftp-create-dirs -T "$src" -u "$6:$7" "ftp://$4:${5:-21}/$path"
