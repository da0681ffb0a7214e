#!/usr/bin/env bash
# Build steps Maven has no plugin for: unpack the AARs, link the Android resources with Debian's aapt2
# (R classes and the resource table that Robolectric reads), and make the synthetic-views compiler plugin.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target="$root/target"
libs="$root/maven/libs/target"
aar="$libs/aar"
framework=/usr/share/android-framework-res/framework-res.apk

# 1. The AARs: their classes into the libs module's output (the app's class path), their resources compiled once.
mkdir -p "$aar/x" "$aar/flat" "$libs/classes"
packages=""
flats=()
for f in "$aar"/files/*.aar; do
  name=$(basename "$f" .aar)
  dir="$aar/x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$f" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$libs/classes" -x 'META-INF/*' 2>/dev/null || true
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$aar/flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$aar/flat/$name.zip"
    flats+=("-R" "$aar/flat/$name.zip")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done

# 2. The app's resources, linked over the libraries' against Android's framework resources.
rm -rf "$target/generated-sources/r" "$target/app-res.zip"
mkdir -p "$target/generated-sources/r"
aapt2 compile --dir "$root/src/main/res" -o "$target/app-res.zip"
assets=()
[ -d "$root/src/main/assets" ] && assets=("-A" "$root/src/main/assets")
aapt2 link -I "$framework" --manifest "$root/src/main/AndroidManifest.xml" --auto-add-overlay \
  "${flats[@]}" -R "$target/app-res.zip" "${assets[@]}" \
  --java "$target/generated-sources/r" --extra-packages "com.obnoria.module$packages" \
  -o "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.obnoria.hyxad
PROPS

# 3. kotlin-android-extensions for the unshaded compiler that kotlin-maven-plugin runs.
[ -f "$target/kae/kae-unshaded.jar" ] || mvn -q -f "$root/maven/kae/pom.xml" -Dout="$target/kae" package
