#!/bin/sh
# rmremotedir.sh (arguments as ftp.sh): undoes an FTP export. Option regularFile deletes <export dir>/<file>,
# option rmdir removes the folder <export dir>/<file> (the export dir itself when <file> is empty).
target="$9${10:+/${10}}"
case "$1" in rmdir) q="RMD $target" ;; *) q="DELE $target" ;; esac
exec curl -sS -u "$6:$7" -Q "$q" "ftp://$4:${5:-21}/" -o /dev/null
