#!/bin/bash
# Run by the build in generate-sources: unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the main and test class paths, runs aapt on the app's and the AARs'
# resources (R with final ids and the resource APK) and writes Robolectric's test_config.
set -e
BASE="$1"; TARGET="$2"
AARS="$TARGET/aars"; X="$AARS/x"; GEN="$TARGET/generated-sources/r"
mkdir -p "$X" "$GEN" "$TARGET/classes" "$TARGET/test-classes/com/android/tools"

unpack() { # aar, classes dir
  local name; name=$(basename "$1" .aar)
  if [ ! -f "$X/$name/.done" ]; then
    rm -rf "$X/$name"; mkdir -p "$X/$name"
    unzip -q -o "$1" -d "$X/$name"
    touch "$X/$name/.done"
  fi
  if [ ! -f "$2/.aar-$name" ]; then
    for jar in "$X/$name/classes.jar" "$X/$name"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$2" -x "META-INF/*" || [ $? -eq 11 ]; }
    done
    touch "$2/.aar-$name"
  fi
}

RES=(); PKGS=()
for aar in "$AARS"/main/*.aar; do
  unpack "$aar" "$TARGET/classes"
  d="$X/$(basename "$aar" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$AARS"/test/*.aar; do
  [ -f "$AARS/main/$(basename "$aar")" ] || unpack "$aar" "$TARGET/test-classes"
done

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
TMP="$TARGET/r-tmp"; rm -rf "$TMP"; mkdir -p "$TMP"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$BASE/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
  --custom-package com.dorletro.standard.dorletro.passenger --extra-packages "$EXTRA" \
  -J "$TMP" -F "$TARGET/resources.ap_"
# The given code holds its own Manifest (the custom permissions), so aapt's copy is dropped.
rm -f "$TMP/com/dorletro/standard/dorletro/passenger/Manifest.java"
(cd "$TMP" && find . -name '*.java') | while read -r f; do
  if ! cmp -s "$TMP/$f" "$GEN/$f"; then mkdir -p "$(dirname "$GEN/$f")"; cp "$TMP/$f" "$GEN/$f"; fi
done

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$TARGET/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=com.dorletro.standard.dorletro.passenger
PROPS
