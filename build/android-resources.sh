#!/usr/bin/env bash
# Build step that Gradle's Android plugin would do: unpacks the androidx AARs that Maven copied to
# target/aars (classes onto the class paths, resources aside), packages the app's resources,
# manifest and assets with aapt, generates the libraries' R classes (the app's own R.java files
# are committed), and tells Robolectric where the packaged app is.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
X=$T/aar-unpacked
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$X" "$T/generated-sources/r" "$T/merged"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/merged"

res=() packages=()
for aar in "$T"/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  dir=$X/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  dest=$T/classes
  [ "$scope" = test ] && dest=$T/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  if [ -d "$dir/res" ]; then
    # Debian's aapt knows neither <id name=""/> nor android:lStar.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
    res+=(-S "$dir/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

# The test rule's host activity (ui-test-manifest) joins the app's manifest.
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  src/main/AndroidManifest.xml > "$T/merged/AndroidManifest.xml"
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$T/merged/AndroidManifest.xml" -S src/main/res "${res[@]}" -A src/main/assets -I "$FRAMEWORK" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$T/generated-sources/r" -F "$T/merged/resources.ap_"
rm -rf "$T/generated-sources/r/com/example/lyra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/merged/resources.ap_
android_merged_manifest=$T/merged/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.example.lyra.vega
PROPS
