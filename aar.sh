#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that copy-dependencies put in target/aar, puts
# their classes on the class path, runs Debian's aapt over the app's and the AARs' resources (R for
# every package, and the resource apk that Robolectric loads through test_config.properties), and
# makes the certificate of the status stand-in.
set -euo pipefail
t=target
res=() packages=()
for aar in $t/aar/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        case $aar in */androidx.test.*) classes=$t/test-classes ;; *) classes=$t/classes ;; esac
        [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d $classes
    fi
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
mkdir -p $t/r $t/classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/app.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=aadhar.card\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/app.ap_" > $t/classes/com/android/tools/test_config.properties
[ -f $t/status.p12 ] || keytool -genkeypair -alias status -keyalg RSA -dname CN=aadhar-status.example \
    -ext SAN=dns:aadhar-status.example -validity 3650 -storetype PKCS12 -keystore $t/status.p12 \
    -storepass changeit -keypass changeit
