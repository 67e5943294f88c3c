#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AndroidX/Material AARs, adapts their
# resources for Debian's aapt 1, links the app's resources into R.java and resources.ap_, and writes
# Robolectric's test_config.properties.
set -euo pipefail
base=$1; out=$base/target/android; gen=$base/target/generated-sources/r
rm -rf "$out/classes" "$out/res" "$gen"; mkdir -p "$out/classes" "$out/res" "$out/testconfig/com/android/tools" "$gen"
res_args=(); pkgs=()
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar); tmp=$out/unpack/$name
  rm -rf "$tmp"; mkdir -p "$tmp"; unzip -q -o "$aar" -d "$tmp"
  [[ -f $tmp/classes.jar ]] && unzip -q -o "$tmp/classes.jar" -d "$out/classes"
  for lib in "$tmp"/libs/*.jar; do [[ -f $lib ]] && unzip -q -o "$lib" -d "$out/classes"; done
  if [[ -d $tmp/res ]] && [[ -n $(ls -A "$tmp/res") ]]; then
    mv "$tmp/res" "$out/res/$name"
    find "$out/res/$name" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    find "$out/res/$name" -path '*/values*/*.xml' -exec perl -0pi -e 's{(<declare-styleable.*?</declare-styleable>)}{my $s=$1; $s=~s/<attr\s+format="[^"]*"\s+(name="android:)/<attr $1/g; $s=~s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; $s}gse' {} +
    find "$out/res/$name" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$out/res/$name")
  fi
  if [[ -s $tmp/R.txt ]]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res_args[@]}" \
  -J "$gen" --extra-packages "$extra" -F "$out/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$out/resources.ap_" \
  "$base/src/main/AndroidManifest.xml" > "$out/testconfig/com/android/tools/test_config.properties"
