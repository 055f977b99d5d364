#!/bin/bash
# Prepares AAR dependencies for a plain Maven build (run by exec-maven-plugin in generate-sources).
#  - reads the AAR lists that maven-dependency-plugin:build-classpath wrote (Maven's resolution order)
#  - unpacks every AAR under target/aar/<name>/
#  - puts each main AAR's classes.jar (+ libs/*.jar) contents into target/classes, test-only AARs into target/test-classes
#  - runs aapt over src/main/res plus every AAR's res/ (first -S wins), generating R.java for the app and
#    every library package (--extra-packages) and the binary resource package target/resources.ap_
#  - writes com/android/tools/test_config.properties for Robolectric
#  - writes the app's BuildConfig (showAds) beside R
# usage: aar-prep.sh BASEDIR [MANIFEST]   (MANIFEST defaults to BASEDIR/src/main/AndroidManifest.xml)
set -euo pipefail
BASE=${1:?basedir}; T=${BUILD_DIR:-$BASE/target}
MANIFEST=${2:-$BASE/src/main/AndroidManifest.xml}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }

split() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN < <(split "$T/aar-main.txt")
mapfile -t ALL  < <(split "$T/aar-test.txt")

rm -rf "$T/aar" "$T/generated-sources/r" "$T/generated-test-resources/robolectric"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/generated-test-resources/robolectric/com/android/tools"

RES_ARGS=(); ASSET_ARGS=(); PKGS=()
unpack() { # $1 aar, $2 classes output dir; sets UNPACKED to the unpack dir
  local aar=$1 out=$2 name d
  name=$(basename "$aar" .aar); d=$T/aar/$name
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
  rm -f "$out"/META-INF/MANIFEST.MF "$out"/META-INF/*.SF "$out"/META-INF/*.RSA "$out"/META-INF/*.DSA
  UNPACKED=$d
}
declare -A IS_MAIN
for aar in "${MAIN[@]}"; do
  IS_MAIN[$aar]=1
  unpack "$aar" "$T/classes"; d=$UNPACKED
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then ASSET_ARGS+=(-A "$d/assets"); fi
done
for aar in "${ALL[@]}"; do
  [ -n "${IS_MAIN[$aar]:-}" ] || unpack "$aar" "$T/test-classes"
done

APP_ASSETS=(); [ -d "$BASE/src/main/assets" ] && APP_ASSETS=(-A "$BASE/src/main/assets")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
rm -f "$T/resources.ap_"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  "${APP_ASSETS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

cat > "$T/generated-sources/r/com/tallalix/music8d/BuildConfig.java" <<J
package com.tallalix.music8d;

public final class BuildConfig {
    public static final boolean showAds = true;
}
J

cat > "$T/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<P
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
P
echo "aar-prep: ${#MAIN[@]} main AARs, ${#ALL[@]} AARs in all, ${#PKGS[@]} with resources: $EXTRA"
