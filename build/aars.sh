#!/usr/bin/env bash
# Build step run by Maven (antrun, phase initialize): unpacks the AARs that maven-dependency-plugin
# copied, puts their classes on the class paths, and lets Debian's aapt make R and resources.ap_.
set -euo pipefail
fw="$1"
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/unpacked
res_args=() pkgs=()
for kind in aars test-aars; do
  out=$t/classes; [ $kind = test-aars ] && out=$t/test-classes
  for aar in $t/$kind/*/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/unpacked/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$aar" -d "$d"
      # aapt v1 takes no <id name=".."/> in values: write them as items.
      if [ -d "$d/res" ]; then
        grep -rl '<id name=' "$d/res" | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' || true
      fi
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d $out; fi
    done
    # The old support library is there for its classes alone: its res clashes with androidx core.
    if [ $kind = aars ] && ! grep -q 'package="android.support' "$d/AndroidManifest.xml"; then
      if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.quabelio.miparte
P
