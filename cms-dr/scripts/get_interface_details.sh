#!/bin/sh
# Prints one interface's details as interface|mac|ipv4|ipv6|gateway (addresses in CIDR form, "-" when none).
# Usage: get_interface_details.sh <interface>
[ -n "$1" ] && [ -d "/sys/class/net/$1" ] || { echo "no such interface: $1" >&2; exit 1; }
mac=$(cat "/sys/class/net/$1/address")
ipv4=$(ip -o -4 addr show dev "$1" scope global | awk '{print $4; exit}')
ipv6=$(ip -o -6 addr show dev "$1" scope global | awk '{print $4; exit}')
gw=$(ip route show default dev "$1" | awk '{print $3; exit}')
echo "$1|${mac:--}|${ipv4:--}|${ipv6:--}|${gw:--}"
