#!/usr/bin/env bash
# The start: builds what is needed, starts the MQTT broker; the backend stand-in (stubs/server) starts inside the run,
# and Robolectric starts the launcher activity. Screens reached: stdout and target/start/ (report.txt, PNGs).
set -euo pipefail
cd "$(dirname "$0")/.."
for pkg in aapt android-framework-res gcc unzip mosquitto; do
  dpkg -s "$pkg" >/dev/null 2>&1 || { apt-get update -q && apt-get install -y -q aapt android-framework-res gcc unzip mosquitto; break; }
done
if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
  mosquitto -d -p 1883
fi
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
cat target/start/report.txt
