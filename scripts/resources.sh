#!/usr/bin/env bash
# Makes the app's resources the way the Android Gradle plugin would: unpacks the AAR libraries
# (classes into target/classes, res for aapt), zips the bundled content into the assets, and
# runs Debian's aapt to package res + assets into target/app.ap_ and write the R classes.
# Called by Maven (pom.xml, generate-sources) from the project root.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/gen-assets" "$T/generated-sources/r"

packages=(com.prirara.mathaddition com.google.android.vending.expansion.downloader)
resdirs=(-S src/main/res -S stubs/res)
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    if [ ! -f "$dir/.unpacked" ]; then
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"; done
        if [ -d "$dir/res" ]; then
            # aapt v1 does not know two aapt2-era forms: <id name=".."/> and format on android: attrs
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
        fi
        touch "$dir/.unpacked"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resdirs+=(-S "$dir/res"); fi
done

rm -rf "$T/gen-assets" && mkdir -p "$T/gen-assets"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/gen-assets/"
jar --create --no-manifest --file "$T/gen-assets/mathAddition.zip" -C src/main/content/mathAddition .

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    "${resdirs[@]}" -A "$T/gen-assets" -J "$T/generated-sources/r" -F "$T/app.ap_" \
    --custom-package com.prirara.funracecaractivitygames --extra-packages "$extra"

# Robolectric finds the packaged resources through this file on the test classpath.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.prirara.funracecaractivitygames
PROPS
