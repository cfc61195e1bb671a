#!/usr/bin/env bash
# Build step: unpacks the aar dependencies (classes into target/classes), then runs aapt over the
# app's and the libraries' resources to make every R class and the resource package (.ap_) that
# Robolectric reads through test_config.properties.
set -euo pipefail
target="$1"
base="$(cd "$target/.." && pwd)"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
pkgs="cn.zalvotec.base:cn.zalvotec.user:cn.zalvotec.device:cn.zalvotec.map:cn.zalvotec.msg:cn.zalvotec.order:cn.zalvotec.statistics:cn.zalvotec.trace:cn.zalvotec.camera:cn.zalvotec.web"
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/ytcl.ap_" --extra-packages "$pkgs"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/ytcl.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.bj.jhwlkj.ytcl
PROPS
