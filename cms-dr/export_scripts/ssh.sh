#!/bin/sh
# ssh.sh <option> <exec command> <protocol> <host> <port> <login> <password> <package dir> <export dir> <file>
# (Package.getExportArgs), with the ssh/scp clients and sshpass for the password:
#   regularFile/.enc/.uenc  copies <package dir>/<file>[<option>] to <export dir>/<file> on the host
#   exists                  tests that <export dir>/<file> is on the host
#   delpackage              removes the package's files from <export dir> on the host, then its empty folders
export SSHPASS="$7"
host="$6@$4" port="${5:-22}" dst="$9/${10}"
opts="-o StrictHostKeyChecking=no -o UserKnownHostsFile=/dev/null -o LogLevel=ERROR"
q() { printf "'%s'" "$(printf '%s' "$1" | sed "s/'/'\\\\''/g")"; }
rsh() { sshpass -e ssh $opts -p "$port" "$host" "$1"; }
case "$1" in
  exists) rsh "test -f $(q "$dst")" ;;
  delpackage)
    cmd="cd $(q "$9") || exit 0;"
    while IFS= read -r f; do cmd="$cmd rm -f -- $(q "$f");"; done <<LIST
$(cd "$8" && find . -type f ! -name .key | sed -e 's|^\./||' -e 's/\.u\{0,1\}enc$//')
LIST
    rsh "$cmd find . -depth -type d -empty -delete; cd / && rmdir $(q "$9") 2>/dev/null; true" ;;
  *)
    src="$8/${10}"
    case "$1" in .enc|.uenc) src="$src$1" ;; esac
    rsh "mkdir -p $(q "$(dirname "$dst")")" &&
      sshpass -e scp -q $opts -P "$port" "$src" "$host:$dst" ;;
esac
