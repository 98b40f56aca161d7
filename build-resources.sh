#!/bin/sh
# Called by Maven (generate-sources): unpacks the support library AARs, puts their classes where
# javac and Robolectric see them, and makes R and the resources .ap_ with Debian's aapt.
# Usage: build-resources.sh <target dir>
set -e
target=$1
for aar in "$target"/aar-files/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
done
res=""
packages=""
for dir in "$target"/aar/*; do
    case "$dir" in
        */androidx.test*) classes="$target/test-classes" ;;
        *) classes="$target/classes"
           [ -d "$dir/res" ] && res="$res -S $dir/res"
           packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")" ;;
    esac
    mkdir -p "$classes"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "${packages#:}" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.telrono.skineditorcreatorminecraft
PROPS
