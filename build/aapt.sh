#!/usr/bin/env bash
# Runs in target/: puts each unpacked AAR's classes on the class path (target/classes),
# then makes R for the app and every AAR with Debian's aapt, and the resource apk Robolectric reads.
set -euo pipefail
base="$1"; framework="$2"
mkdir -p classes generated-sources/r test-classes/com/android/tools
res=(); pkgs=()
for f in aar-files/*.aar; do
  d="aars/$(basename "$f" .aar)"
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    # this aapt wants <item type="id" name="x"/> where some AARs write <id name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" -J generated-sources/r -F app.apk
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/app.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.telratra.culturemap
PROPS
