#!/bin/bash
# Runs in generate-sources (exec-maven-plugin, from the project folder). Needs Debian's
# aapt, android-framework-res and unzip. It
#  1. unzips the AARs that maven-dependency-plugin copied to target/aar/<scope>/ and puts their
#     classes.jar contents on the class paths: compile scope -> target/classes,
#     test scope (androidx.test:monitor, espresso-idling-resource from Robolectric) -> target/test-classes;
#  2. links the app's res/ (first, so it wins) with every AAR's res/ against Android's
#     framework-res.apk into R.java for the app and for each AAR package
#     (target/generated-sources/r) and into the resource APK target/resources.ap_
#     that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  echo "aapt.sh: run 'apt-get install -y aapt android-framework-res unzip' first" >&2; exit 1
fi
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
args=(-S src/main/res); pkgs=()
for aar in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")"); unpacked=$T/aar/unpacked/$(basename "$aar" .aar)
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  mkdir -p "$unpacked" && unzip -qo "$aar" -d "$unpacked"
  for jar in "$unpacked"/classes.jar "$unpacked"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [ "$scope" != test ]; then
    if [ -d "$unpacked/res" ]; then args+=(-S "$unpacked/res"); fi
    pkgs+=("$(grep -o ' package="[^"]*"' "$unpacked/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"
if [ -d src/main/assets ]; then args+=(-A src/main/assets); fi
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" -I "$FW" \
  -m -J "$T/generated-sources/r" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -F "$T/resources.ap_"
