#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to <build dir>/aars, puts their classes into
# <build dir>/classes, and links their resources with the app's by aapt2 into
# <build dir>/resources.ap_, generating R for the app and for each library package under
# <build dir>/generated-sources/r.
set -euo pipefail
build=${1:-target}
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$build/aar" "$build/res-flat" "$build/generated-sources/r"
mkdir -p "$build/aar" "$build/res-flat" "$build/classes" "$build/generated-sources/r"
links=() packages=()
for aar in "$build"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$build/aar/$name"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$build/classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$build/res-flat/$name.zip"
    links+=(-R "$build/res-flat/$name.zip")
  fi
done
aapt2 compile --dir src/main/res -o "$build/res-flat/app.zip"
aapt2 link --auto-add-overlay -I "$framework" --manifest src/main/AndroidManifest.xml -A src/main/assets \
  "${links[@]}" "$build/res-flat/app.zip" --java "$build/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -o "$build/resources.ap_"
