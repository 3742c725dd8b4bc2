#!/bin/bash
# Makes R for the app and for the aar libraries' packages (same ids), and target/resources.ap_,
# with Debian's aapt. Run from the project root after the aars are copied to target/aar.
set -e
S=""; P=""
for a in target/aar/*.aar; do
  d=target/aar/res-$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$a" 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    # this aapt reads ids only in their <item type="id"> form
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' {} +
    find "$d/res" -name "*.xml" -exec sed -i -E "/android:lStar/d" {} +
    S="$S -S $d/res"
  fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -n "$pkg" ]; then P="$P:$pkg"; fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
# aapt writes no folder entries; the host's AssetManager.list names a sub-folder only by its entry
(cd src/main && find assets -mindepth 1 -type d | zip -q ../../target/resources.ap_ -@)
