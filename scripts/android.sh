#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to target/aar, puts their
# classes into target/classes, and makes R and the resource package with Debian's aapt; then writes the
# test_config.properties through which Robolectric reads the app's manifest and resources.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$target"
rm -rf aar-x generated-sources/r && mkdir -p aar-x classes generated-sources/r test-classes/com/android/tools
res=()
for a in aar/*.aar; do
  d=aar-x/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d classes; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
done
rm -rf classes/META-INF
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --extra-packages android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.mediacompat:cn.bingoogolapple.androidcommon.adapter
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.soldetra.jiaojiao
PROPS
