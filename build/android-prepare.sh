#!/usr/bin/env bash
# Unpacks the AARs and apklibs that maven-dependency-plugin copied into target/, puts their classes
# on the class paths and makes R.java and the resource apk with Debian's aapt.
# Usage: android-prepare.sh <target dir> <framework-res.apk> <output .ap_>
set -euo pipefail
target=$1 framework=$2 apk=$3
base=$(cd "$target/.." && pwd)
mkdir -p "$target/aar" "$target/apklib" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack_aar() { # aar file, folder for its classes
  local dir="$target/aar/$(basename "$1" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
  done
  return 0
}
for aar in "$target"/aars/compile/*.aar; do unpack_aar "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do
  [ -f "$target/aars/compile/$(basename "$aar")" ] || unpack_aar "$aar" "$target/test-classes"
done

for lib in viewpagerindicator pulltorefresh; do
  rm -rf "$target/apklib/$lib" && unzip -q -o "$target/apklibs/$lib.apklib" -d "$target/apklib/$lib"
done
# IcsLinearLayout does not compile against android-all; only these two indicators use it.
rm -f "$target"/apklib/viewpagerindicator/src/com/viewpagerindicator/{IcsLinearLayout,TabPageIndicator,IconPageIndicator}.java

res=() packages=()
for dir in "$target"/aar/*/ "$target"/apklib/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -A "$base/src/main/assets" -S "$base/src/main/res" "${res[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$apk"
