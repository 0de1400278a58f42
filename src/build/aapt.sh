#!/usr/bin/env bash
# Build step that Maven runs before compiling. It unpacks the AARs that dependency:copy-dependencies left in
# TARGET/aar, puts their classes on the class path (test-only ones on the test class path), and in one run of
# Debian's aapt makes R for the app and for every AAR package with resources, and packs TARGET/resources.ap_
# with the same ids for Robolectric.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=(-S src/main/res)
packages=()
for aar in "$target"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/unpacked/$name"
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  classes="$target/test-classes"
  [ -e "$target/aar/main/$name.aar" ] && classes="$target/classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    # aapt1 rejects <id name="…"/> in values.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
