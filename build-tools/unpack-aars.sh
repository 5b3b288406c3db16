#!/usr/bin/env bash
# Unpacks the AARs that dependency:copy-dependencies put in target/aars: their classes go to
# target/aar-classes and are copied into target/classes (javac and surefire read them there), their res is compiled with the app's by aapt
# into R classes (target/generated-sources/r) and a resources file Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aars-unpacked" "$T/aar-classes" "$T/classes" "$T/generated-sources/r"
res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aars-unpacked/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d "$T/aar-classes"
    done
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case "$pkg" in
    ''|android.support.graphics.drawable|com.google.android.gms.plus) ;;
    *) packages+=("$pkg") ;;
  esac
done
[ -f "$T/classes/.aar-classes" ] || { cp -r "$T/aar-classes/." "$T/classes/" && touch "$T/classes/.aar-classes"; }
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -m -f --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_" -I "$FW"
