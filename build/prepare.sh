#!/usr/bin/env bash
# Runs in generate-sources (pom.xml): unpacks the AARs, lays out the sources named in build-list.txt,
# and has aapt make R and the resources .ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar-res $T/generated-sources/r $T/test-classes/com/android/tools

# 1. each AAR: classes.jar into target/classes, res/ for aapt, its package for --extra-packages
packages=(tw.drasavia jp.drasavia.common com.milevo.mobill.api)
resdirs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    # an AAR built against the support library gets its references rewritten to androidx (Jetifier)
    if [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -ac 'android/support/' >/dev/null; then
      java -cp "$T/jetifier/*" build/Jetify.java "$dir/classes.jar" "$dir/jetified.jar" && mv "$dir/jetified.jar" "$dir/classes.jar"
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d $T/classes 2>/dev/null || true
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# 2. the build list: the files of src/main/java that are compiled
rm -rf $T/app-src; mkdir -p $T/app-src
{ grep -v '^\s*\(#\|$\)' build-list.txt || true; } | while read -r f; do
  mkdir -p "$T/app-src/$(dirname "$f")"
  ln -s "$PWD/src/main/java/$f" "$T/app-src/$f"
done

# 3. R for every package, and the resources .ap_
extra=$(IFS=:; echo "${packages[*]}")
rm -rf $T/generated-sources/r/*
aapt package -f --auto-add-overlay --no-version-vectors -m -J $T/generated-sources/r -F $T/resources.ap_ \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" )

cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=jp.drasavia.plus
$( [ -d src/main/assets ] && echo "android_merged_assets=$PWD/src/main/assets" )
EOP
