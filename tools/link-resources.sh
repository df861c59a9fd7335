#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to target/aar (their classes into target/classes),
# compiles their resources and the app's with aapt2, links them against Debian's framework-res.apk
# into target/resources.ap_ and writes R.java into the app's package, the packages the app imports
# R from, and the libraries' own packages.
set -euo pipefail
aapt2=${1:-/usr/lib/android-sdk/build-tools/debian/aapt2}
framework=/usr/share/android-framework-res/framework-res.apk
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/res-flat $t/generated-sources/r
packages=com.tallavik.android.nabu.base:com.tallavik.android.nabu.ble:com.tallavik.android.nabu.controller
flats=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $t/classes -x 'META-INF/*' 2>/dev/null || true
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes -x 'META-INF/*' 2>/dev/null || true; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f $t/res-flat/$name.zip ] || "$aapt2" compile --dir "$dir/res" -o $t/res-flat/$name.zip
    flats+=(-R $t/res-flat/$name.zip)
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
rm -f $t/res-flat/app.zip
"$aapt2" compile --dir src/main/res -o $t/res-flat/app.zip
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $t/generated-sources/r && mkdir -p $t/generated-sources/r
"$aapt2" link -o $t/resources.ap_ -I $framework --manifest src/main/AndroidManifest.xml \
  --java $t/generated-sources/r --auto-add-overlay "${assets[@]}" "${flats[@]}" -R $t/res-flat/app.zip \
  --extra-packages "$packages"
