#!/bin/sh
# deleteFile.sh <path>: removes a package file or directory (FileTools.remove, the delete thread).
[ -n "$1" ] || exit 1
rm -rf -- "$1"
