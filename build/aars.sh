#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes R with Debian's aapt: the app's R and each
# library's R from one set of ids, and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
for kind in aars test-aars; do
  for aar in target/$kind/*.aar; do
    rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
  done
done
res=(-S src/main/res)
pkgs=()
for aar in target/aars/*/; do
  unzip -qo "$aar/classes.jar" -d target/classes
  if [ -d "$aar/res" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in target/test-aars/*/; do
  unzip -qo "$aar/classes.jar" -d target/test-classes
done
rm -rf target/classes/META-INF target/test-classes/META-INF
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
