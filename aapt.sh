#!/bin/bash
# Run by the pom (generate-sources) after maven-dependency-plugin has copied every AAR
# to target/aar/<groupId>.<artifactId>-<version>.aar. Needs: apt-get install -y aapt android-framework-res unzip
#  1. unzips each AAR, and its classes.jar (+ libs/*.jar) into target/classes, where javac and the tests see them;
#  2. runs aapt once over src/main/res + every AAR's res/: R.java for the app and for each AAR package
#     (target/generated-sources/r) and the binary resource apk Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
res=() pkgs=()
for a in target/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -s "$j" ] && [ "$(stat -c %s "$j")" -gt 22 ]; then unzip -qo "$j" -d target/classes; fi  # 22 bytes: an empty jar
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(grep -m1 -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"); fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J target/generated-sources/r -F target/resources.ap_
