#!/bin/bash
# Unpack the AARs that maven-dependency-plugin copied, put their classes on the class path,
# and compile app + AAR resources with Debian's aapt (v1) against API-29 framework-res.
# Usage: aapt.sh <basedir> <build-dir>
set -euo pipefail
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar"; mkdir -p "$out/classes" "$out/test-classes"
unpack() {  # $1 = .aar file, $2 = where its classes go
  local d="$out/aar/$(basename "$1" .aar)"
  mkdir -p "$d"
  (cd "$d" && jar xf "$1")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
  done
}
for a in "$out"/aar-files/*.aar; do unpack "$a" "$out/classes"; done
for a in "$out"/aar-test-files/*.aar; do      # test-scope-only AARs (androidx.test:monitor, ...)
  if [ ! -f "$out/aar-files/$(basename "$a")" ]; then unpack "$a" "$out/test-classes"; fi
done
rm -rf "$out/classes/META-INF" "$out/test-classes/META-INF"

# aapt v1 vs. AAR resources written for aapt2:
#  - <id name="x"/> is not understood -> <item type="id" name="x"/>   (lifecycle, savedstate)
#  - format="..." on a reference to an android: attr counts as a redefinition (constraintlayout 2.x)
find "$out/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#g' {} +
#  - android:lStar (API 31, androidx.core >= 1.7) is unknown to API-29 framework-res: the rename above
#    keeps the field R.styleable.ColorStateListItem_android_lStar that core's classes read
#  - forward references "@id/x" (declared later in the same layout) are errors -> "@+id/x"
find "$out/aar" -path '*/res/*' -not -path '*/res/values*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +

args=(-S "$base/src/main/res")          # app resources first = highest priority
pkgs=()
for a in "$out"/aar-files/*.aar; do
  d="$out/aar/$(basename "$a" .aar)"
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep . | sort -u | paste -sd: -)
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$fw" \
  "${args[@]}" \
  -A "$base/src/main/assets" \
  --extra-packages "$extra" \
  -J "$out/generated-sources/r" \
  -F "$out/resources.ap_"
