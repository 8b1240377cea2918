#!/usr/bin/env bash
# Run by Maven (generate-sources) with the build folder as $1. Maven puts no AAR on a class path, so this
# unpacks each AAR's classes into the class folders (test AARs' into test-aar-classes, which surefire adds,
# so that it does not scan them for tests), links the app's resources with every AAR's res/ by
# Debian's aapt, and writes R and the resource APK that Robolectric reads (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar" "$out/generated-sources/r" "$out/test-aar-classes"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

unpack() { # unpack AAR $1 and put its classes into $2
    local dir=$out/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    true
}

res=() packages=()
for aar in "$out"/aars/*.aar; do
    unpack "$aar" "$out/classes"
    dir=$out/aar/$(basename "$aar" .aar)
    [ -d "$dir/res" ] || continue
    # aapt v1 rejects <id name=".."/> and format="" on re-declared android: attributes.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in "$out"/test-aars/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$out/test-aar-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" --custom-package com.norvelio.citytag --extra-packages "$extra" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$(realpath "$out/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
EOF
