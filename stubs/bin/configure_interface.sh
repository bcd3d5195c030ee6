#!/bin/sh
# Stand-in for the device's configure_interface.sh (changing the machine's network is the device's part):
# records the request instead of applying it. Usage: configure_interface.sh <interface> <ipv4> <ipv6> <gateway>
echo "$(date '+%Y-%m-%d %H:%M:%S') interface=$1 ipv4=$2 ipv6=$3 gateway=$4" >> /opt/cms-dr/log/configure_interface.log
