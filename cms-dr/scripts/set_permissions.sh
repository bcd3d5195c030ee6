#!/bin/sh
# set_permissions.sh <package dir>: makes an imported package readable by the exporters and the web application.
[ -d "$1" ] || exit 1
chmod -R u+rwX,go+rX -- "$1"
