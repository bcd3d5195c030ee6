#!/bin/sh
# Lists this machine's network interfaces (all but loopback) on one line, separated by spaces.
for i in /sys/class/net/*; do
  n=$(basename "$i")
  [ "$n" = lo ] || printf '%s ' "$n"
done
echo
