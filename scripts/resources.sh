#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aars-*,
# runs Debian's aapt over the app's and the AARs' resources (R.java for every package and
# target/app.ap_) and writes Robolectric's test_config.properties.
set -euo pipefail
T=$PWD/target
rm -rf "$T/aar" "$T/r" && mkdir -p "$T/aar" "$T/r" "$T/classes" "$T/test-classes/com/android/tools"
res=(-S src/main/res) pkgs=()
for kind in main test; do
  out=$T/classes && [ $kind = test ] && out=$T/test-classes
  for aar in "$T/aars-$kind"/*.aar; do
    [ -f "$aar" ] || continue
    d=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ $kind = main ] && [ -d "$d/res" ]; then
      # aapt1 reads no <id name="x"/>
      { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
# android:lStar (API 31) is unknown to the API 29 framework-res.apk: declare it with its real id.
L=$T/lstar && mkdir -p "$L/res/values"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$L/res/values/attrs.xml"
echo '<manifest package="android"/>' > "$L/AndroidManifest.xml"
aapt package -f -x -M "$L/AndroidManifest.xml" -S "$L/res" -F "$L/lstar.apk"
# aapt warns once per use of lStar that it lies past API 29's attributes: leave those lines out.
{ aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -I "$L/lstar.apk" "${res[@]}" -J "$T/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/app.ap_" 2>&1 1>&3 | { grep -vE 'beyond type entryCount|entry count inconsistent' >&2 || true; }; } 3>&1
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.chad.turkiyetakvimi
PROPS
