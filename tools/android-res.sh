#!/usr/bin/env bash
# Runs at generate-sources, after maven-dependency-plugin copied the AARs into <build>/aar-files/.
# 1) AAR classes.jar (+ libs/*.jar) -> <build>/classes   2) aapt v1 -> R.java (app, alreadertest, every library) + resources.ap_
# 3) <build>/test-classes/com/android/tools/test_config.properties for Robolectric (binary resources)
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.vallezo.neverland.alreaderpro
EXTRA_APP_PKGS=com.obrovex.alreadertest          # the view-binding classes import this R
mkdir -p $T/classes $T/generated-sources/r $T/aar-res $T/test-classes/com/android/tools

S_ARGS=(-S src/main/res) ; PKGS=($EXTRA_APP_PKGS)
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar); [ -d "$d" ] || { mkdir -p "$d"; unzip -q -o "$f" -d "$d"; }
done
for d in $T/aar/*/ ; do
  d=${d%/}; name=$(basename "$d")
  if [[ $name == percent-28.* ]]; then     # com.android.support:percent, relocated to androidx.percentlayout (not on Central)
    [ -d $T/classes/androidx/percentlayout ] || java -cp "$T/tools/*" tools/Relocate.java "$d/classes.jar" $T/classes \
      android/support/percent/R=androidx/percentlayout/R android/support/percent/=androidx/percentlayout/widget/ \
      android/support/v4/view/=androidx/core/view/ android/support/annotation/=androidx/annotation/
    sed -i 's/package="android.support.percent"/package="androidx.percentlayout"/' "$d/AndroidManifest.xml"
  else
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qq -o "$j" -x 'META-INF/*' -d $T/classes || [ $? -eq 11 ]; }   # 11 = nothing excluded
  done
  fi
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
  if [ -d "$d/res" ]; then
    rm -rf "$T/aar-res/$name"; cp -r "$d/res" "$T/aar-res/$name"
    S_ARGS+=(-S "$T/aar-res/$name")
  fi
done
# aapt v1 accepts these library values only after these edits
find $T/aar-res -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e '/<macro /,/<\/macro>/d' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'

EXTRA=$(IFS=:; echo "${PKGS[*]}")
A_ARGS=(); [ -d src/main/assets ] && A_ARGS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${S_ARGS[@]}" "${A_ARGS[@]}" -I $FRAMEWORK \
  --custom-package $APP_PKG --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(readlink -f $T)/resources.ap_
android_custom_package=$APP_PKG
P
