#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks the AARs that Maven resolved, puts their classes
# where javac and surefire see them, and links every resource set with aapt into R classes and
# target/resources.ap_, which Robolectric reads through test_config.properties.
set -e
cd "$(dirname "$0")/.."
out=target/aars
mkdir -p "$out" target/classes target/test-classes/com/android/tools target/generated-sources/r
res=(-S src/main/res)
assets=()
packages=()
unpack() { # aar, class folder
  local dir="$out/$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
}
runtime=$(tr ':' '\n' < target/aars-runtime.txt)
for aar in $runtime; do unpack "$aar" target/classes; done
for aar in $(tr ':' '\n' < target/aars-test.txt); do
  grep -qxF "$aar" <<< "$runtime" || (dir="$out/$(basename "$aar" .aar)"; [ -d "$dir" ] || { unzip -q -o "$aar" -d "$dir"; unzip -q -o "$dir/classes.jar" -d target/test-classes; })
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=br.com.obvono.android
PROPS
