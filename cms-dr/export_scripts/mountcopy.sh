#!/bin/sh
# mountcopy.sh <option> <exec command> <protocol> <host> <port> <login> <password> <package dir> <export dir> <file>
# (Package.getExportArgs): copies one package file into the export dir, a mounted or local folder.
# For option .enc or .uenc the package file is <file><option> and is written as <file>.
src="$8/${10}"
case "$1" in .enc|.uenc) src="$src$1" ;; esac
mkdir -p "$(dirname "$9/${10}")" && cp -- "$src" "$9/${10}"
