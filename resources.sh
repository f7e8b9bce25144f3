#!/usr/bin/env bash
# The build's resource step (generate-sources), in place of Android's own: unpacks the AARs that
# Maven copied to target/aar, merges their res with the app's and Capacitor's through Debian's aapt,
# writes the R classes of Capacitor and the libraries, and points Robolectric at the packaged result.
set -euo pipefail
t=target capacitor=node_modules/@capacitor/android/capacitor/src/main
res=(-S src/main/res -S $capacitor/res) packages=()
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/classes
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  [ -d "$d/res" ] || continue
  # Debian's aapt predates the <id name="x"/> tag.
  find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)" ?/>#<item name="\1" type="id"/>#g' {} +
  res+=(-S "$d/res")
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
  -A src/main/assets -A $capacitor/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F $t/resources.ap_ -J $t/generated-sources/r --non-constant-id \
  --custom-package com.getcapacitor.android --extra-packages "$(IFS=:; echo "${packages[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
