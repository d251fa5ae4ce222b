#!/usr/bin/env bash
# The start (see README): builds the app, then runs it on Robolectric with the stand-ins of stubs/,
# reading bridge calls from standard input, one a line.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -Dstyle.color=never -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
    -Djdk.net.hosts.file=target/standin/hosts \
    -Djavax.net.ssl.trustStore=target/standin/keystore.p12 -Djavax.net.ssl.trustStorePassword=standin \
    -Dstandin.seed="${STANDIN_SEED:-stubs/seed.json}" \
    -Dstandin.served="${STANDIN_SERVED:-target/served}" \
    -Dstandin.gallery="${STANDIN_GALLERY:-target/gallery}" \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.cocos.standin.Start
