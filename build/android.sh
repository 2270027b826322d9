#!/usr/bin/env bash
# Unpacks the AndroidX AARs (classes.jar onto the class path) and runs Debian's aapt over the
# app's and the libraries' resources: it writes the R classes and the resources apk Robolectric reads.
set -euo pipefail
T=target
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" src/main/assets
res=() pkgs=()
for aar in "$T"/aar-test/*.aar; do
  n=$(basename "$aar" .aar) d="$T/aars/$n"
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$aar" -d "$d"; fi
  if [ -f "$T/aar-main/$n.aar" ]; then out="$T/classes"; else out="$T/test-classes"; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' >/dev/null 2>&1
  if [ -f "$T/aar-main/$n.aar" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.belranex
PROPS
