#!/usr/bin/env bash
# Points the host names the code contacts at this machine, for tests, without changing the code:
#   target/test-hosts      every http(s) host named in src/main/java -> 127.0.0.1, plus localhost
#                          and this machine's name (for -Djdk.net.hosts.file)
#   target/test-tls.p12    PKCS12 key store, one certificate with a SAN for each of those names
#                          but the machine's
#   target/test-trust.p12  trust store holding that certificate
# The fixed IP test endpoints are left out. Store password: standin. Run by Maven
# (generate-test-resources); a no-op while the host list is unchanged.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out"

names=$( { grep -rhoE '"https?://[A-Za-z0-9.-]+' src/main/java | sed -E 's#^"https?://##' | grep -vE '^[0-9.]+$'
           echo localhost; } | sort -u)
hosts=$(for n in $names $(hostname); do echo "127.0.0.1 $n"; done)

if [ -f "$out/test-hosts" ] && [ "$(cat "$out/test-hosts")" = "$hosts" ] \
   && [ -f "$out/test-tls.p12" ] && [ -f "$out/test-trust.p12" ]; then
  exit 0
fi

san=$(for n in $names; do printf 'dns:%s,' "$n"; done)
rm -f "$out/test-tls.p12" "$out/test-trust.p12" "$out/test-tls.crt"
keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext "SAN=${san%,}" -keystore "$out/test-tls.p12" -storetype PKCS12 -storepass standin -keypass standin
keytool -exportcert -noprompt -alias standin -keystore "$out/test-tls.p12" -storepass standin -file "$out/test-tls.crt"
keytool -importcert -noprompt -alias standin -file "$out/test-tls.crt" \
  -keystore "$out/test-trust.p12" -storetype PKCS12 -storepass standin
printf '%s\n' "$hosts" > "$out/test-hosts"
