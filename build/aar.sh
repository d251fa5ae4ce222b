#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the unpacked AARs on the class path
# (target/classes), compiles the app's and the AARs' resources with Debian's aapt into R classes and a
# resource package for Robolectric, and makes the HTTPS stand-in's certificate and hosts file.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/standin"
res=(-S "$base/src/main/res")
packages=()
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}/
    [ -d "$aar" ] || (mkdir -p "$aar" && cd "$aar" && jar xf "$file")
    (cd "$target/classes" && for jar in "$aar"classes.jar "$aar"libs/*.jar; do [ -f "$jar" ] && jar xf "$jar"; done; rm -rf META-INF)
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        # aapt 10 reads no <id name=".."/>, no format on android: attrs, and no @id/ used before its @+id/
        find "$aar/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" (name="android:)/<attr \1/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
        find "$aar/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
        res+=(-S "$aar/res")
        packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.cocos.game
PROPS
# The stand-ins answer for the hosts that the code names, on this machine
hosts="www.app-backend.example bsc-mainnet.nodereal.io eth-pokt.nodies.app"
for h in localhost $hosts; do echo "127.0.0.1 $h"; done > "$target/standin/hosts"
if [ ! -f "$target/standin/keystore.p12" ]; then
    keytool -genkeypair -keystore "$target/standin/keystore.p12" -storetype PKCS12 -storepass standin \
        -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
        -ext "SAN=$(echo $hosts | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g')" >/dev/null 2>&1
fi
