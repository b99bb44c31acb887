#!/usr/bin/env bash
# Build the resource apk Robolectric reads, plus R classes for the AAR packages.
# usage: aapt-package.sh <basedir> <builddir>
# needs: aapt (Debian package "aapt"), unzip; the AARs unpacked by tools/aar.sh;
#        Debian's framework-res.apk (package "android-framework-res") as the framework.
set -euo pipefail
base=$1; build=$2
app_pkg=dev.msbs.cyclauncher
out=$build/aapt
gen=$build/generated-test-sources/aapt
framework=${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
test_manifest=$base/src/test/AndroidManifest.xml
[ -f "$test_manifest" ] || test_manifest=$manifest

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt" >&2; exit 1; }
rm -rf "$out/res" "$out/gen" "$gen"; mkdir -p "$out/res" "$out/gen" "$gen"

# AAR resources, staged; aapt2-only '<id name=".."/>' rewritten to aapt1's '<item type="id" .../>'
res_args=(-S "$base/src/main/res")
pkgs=()
for d in "$build"/aars-main/* "$build"/aars-test/*; do
  [ -d "$d" ] || continue
  name=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$out/res/$name"
    { grep -rlZ '<id ' "$out/res/$name" || true; } | xargs -0 -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
    # Debian's framework-res.apk is Android 10, which has no android:lStar (core's ColorStateListItem)
    { grep -rlZ 'android:lStar' "$out/res/$name" || true; } | xargs -0 -r sed -i '/<attr name="android:lStar"\/>/d'
    res_args+=(-S "$out/res/$name")
  fi
  # every AAR whose R.txt lists resources gets an R class of its own package
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

# the packaged manifest must be named AndroidManifest.xml
mkdir -p "$out/manifest"; cp "$test_manifest" "$out/manifest/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay \
  -M "$out/manifest/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$framework" \
  -J "$out/gen" --extra-packages "$extra" \
  -F "$out/resources.ap_"

# library R classes -> test sources; the app's own R stays the committed one
cp -r "$out/gen/." "$gen/"
app_r=$gen/${app_pkg//.//}/R.java
mv "$app_r" "$out/app-R.java"

# the committed R.java must agree with what aapt assigned (res/values/public.xml pins the ids)
ids() { # prints "type name decimal-value" for every non-styleable int field of an R.java
  local t="" line n v
  while IFS= read -r line; do
    if [[ $line =~ class\ ([a-z]+)\ *\{ ]]; then t=${BASH_REMATCH[1]}
    elif [[ $t != styleable && $line =~ int\ ([A-Za-z0-9_]+)\ *=\ *(0x[0-9a-fA-F]+|[0-9]+)\; ]]; then
      n=${BASH_REMATCH[1]}; v=${BASH_REMATCH[2]}; echo "$t $n $((v))"
    fi
  done < "$1" | sort
}
if ! missing=$(comm -23 <(ids "$base/src/main/java/${app_pkg//.//}/R.java") <(ids "$out/app-R.java")) || [ -n "$missing" ]; then
  echo "committed R.java disagrees with aapt (fix res/values/public.xml):" >&2; echo "$missing" >&2; exit 1
fi

# Robolectric finds this on the test class path
mkdir -p "$build/test-classes/com/android/tools"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$test_manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$app_pkg
PROPS
echo "aapt: $(basename "$out/resources.ap_") with ${#pkgs[@]} library R packages"
