#!/usr/bin/env bash
# Makes the TLS key of the CMS stand-in: a self-signed certificate for content-server.example in
# <out>/server.p12, which CmsServer serves with, and <out>/truststore.p12, the JDK's authorities
# plus that certificate, which the tests' JVM trusts (the pom sets javax.net.ssl.trustStore).
# Usage: make-keys.sh <keytool> <the JDK's cacerts> <out>
set -euo pipefail
keytool=$1 cacerts=$2 out=$3
[ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"
rm -f "$out/server.p12" "$out/cms.crt"
"$keytool" -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -alias cms \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=content-server.example \
    -ext SAN=dns:content-server.example -noprompt
"$keytool" -exportcert -keystore "$out/server.p12" -storepass changeit -alias cms -file "$out/cms.crt"
"$keytool" -importkeystore -srckeystore "$cacerts" -srcstorepass changeit \
    -destkeystore "$out/truststore.p12" -deststoretype PKCS12 -deststorepass changeit -noprompt >/dev/null 2>&1
"$keytool" -importcert -keystore "$out/truststore.p12" -storepass changeit -alias cms -file "$out/cms.crt" -noprompt
