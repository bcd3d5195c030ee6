#!/bin/sh
# rmdir.sh (arguments as mountcopy.sh): undoes a mount-copy export, removing the package's files
# from the export dir and then the folders left empty.
[ -d "$9" ] || exit 0
(cd "$8" && find . -type f ! -name .key) | sed -e 's|^\./||' -e 's/\.u\{0,1\}enc$//' | while IFS= read -r f; do
  rm -f -- "$9/$f"
done
find "$9" -depth -type d -empty -delete
