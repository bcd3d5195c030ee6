#!/usr/bin/env bash
# Lays out /opt/cms-dr (scripts, settings, templates, log/ and lock/) from cms-dr/ in this checkout.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p /opt/cms-dr/log /opt/cms-dr/lock
cp -r cms-dr/. /opt/cms-dr/
find /opt/cms-dr -name '*.sh' -exec chmod +x {} +
