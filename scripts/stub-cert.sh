#!/bin/sh
# Makes the backend stand-in's self-signed certificate (target/stub-server.jks) and a trust store holding it
# (target/stub-truststore.jks), password "changeit", if they are absent. Usage: scripts/stub-cert.sh [target dir]
set -e
cd "$(dirname "$0")/.."
T="${1:-target}"
mkdir -p "$T"
KS="$T/stub-server.jks"; TS="$T/stub-truststore.jks"; CRT="$T/stub-server.crt"
if [ ! -f "$KS" ]; then
    rm -f "$TS"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype JKS \
        -dname "CN=www.area.example" \
        -ext "SAN=dns:www.area.example,dns:www.service.example,dns:www.update-server.example,dns:school.area.example,dns:mqtt.area.example,dns:localhost" \
        -keystore "$KS" -storepass changeit -keypass changeit
fi
if [ ! -f "$TS" ]; then
    keytool -exportcert -alias stub -keystore "$KS" -storepass changeit -rfc -file "$CRT"
    keytool -importcert -noprompt -alias stub -file "$CRT" -keystore "$TS" -storetype JKS -storepass changeit
    rm -f "$CRT"
fi
