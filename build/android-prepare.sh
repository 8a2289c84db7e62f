#!/usr/bin/env bash
# Unpacks every AAR copied to target/aars (main: classes into target/classes; test: into
# target/test-classes), then links the app's resources with the AARs' through aapt, writing
# one R per package and the resource APK that Robolectric loads.
set -euo pipefail
framework="$1"
t=target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/aapt" "$t/aar"
res_args=()
packages=()
for scope in main test; do
  dest="$t/classes"; [ "$scope" = test ] && dest="$t/test-classes"
  for aar in "$t"/aars/"$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$t/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
      done
    fi
    if [ "$scope" = main ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
done
packages+=(tv.privatix.switchepg)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$t/generated-sources/aapt" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=tv.calnoria.calnoria
PROPS
