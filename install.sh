#!/usr/bin/env bash
# Lays out /opt/cms-dr (scripts, settings, templates, log/ and lock/) from cms-dr/ in this checkout.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p /opt/cms-dr/log /opt/cms-dr/lock
mkdir -p /var/lib/cms-dr/{packages,import,failed,usb,dvd,export/ftp,export/ssh,export/copy}
cp -r cms-dr/. /opt/cms-dr/
mkdir -p /opt/cms-dr/scripts && cp stubs/bin/configure_interface.sh /opt/cms-dr/scripts/
mkdir -p /opt/cms-dr/etc/init.d && install -m 755 stubs/bin/spp_daemon /opt/cms-dr/etc/init.d/
mkdir -p /opt/cms-dr/lib/namingutils && cp 005_namingutils/target/namingutils-1.0.jar 005_namingutils/target/lib/*.jar /opt/cms-dr/lib/namingutils/
find /opt/cms-dr -name '*.sh' -exec chmod +x {} +
