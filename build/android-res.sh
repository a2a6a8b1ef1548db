#!/usr/bin/env bash
# Android resources and AARs for a Maven build without the Android Gradle plugin.
#   1. unpacks every AAR Maven resolved (lists written by dependency:build-classpath) into target/android/aar/,
#      and their classes.jar (+ libs/*.jar) into target/classes (test-only AARs: target/test-classes);
#   2. runs aapt (v1) over src/main/res and each AAR's res/ (app first = highest priority):
#      R.java for the app package, the extra packages and every AAR package -> target/generated-sources/r,
#      compiled resources -> target/android/resources.ap_ (Robolectric's android_resource_apk).
# usage: android-res.sh BASEDIR BUILDDIR EXTRA_PACKAGES(colon-separated) FRAMEWORK_RES_APK R_PACKAGE
set -euo pipefail

basedir=$1
build=$2
extra_packages=$3
framework=$4
r_package=$5

gen=$build/android
rdir=$build/generated-sources/r
manifest=$basedir/src/main/AndroidManifest.xml
mkdir -p "$gen/aar" "$rdir" "$build/classes" "$build/test-classes"

paths() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t main_aars < <(paths "$gen/aar-main.txt")
mapfile -t all_aars < <(paths "$gen/aar-all.txt")

declare -A is_main=()
for a in "${main_aars[@]}"; do is_main[$a]=1; done

res_args=()
packages=()
[ -n "$extra_packages" ] && packages+=("$extra_packages")

for aar in "${all_aars[@]}"; do
  # <last group segment>_<artifactId-version>, e.g. core_core-1.6.0, material_material-1.4.0
  name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")_$(basename "$aar" .aar)
  dir=$gen/aar/$name
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # AAR resources are written for aapt2; make them acceptable to aapt v1:
    #  <id name="x"/>                       -> <item name="x" type="id"/>
    #  <attr format="f" name="android:x"/>  -> <attr name="android:x"/> (v1 reads a format as a redefinition)
    #  "@id/x" (forward reference, fine for aapt2) -> "@+id/x" in layouts, menus, xml, ...
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.unpacked"
  fi
  if [ -n "${is_main[$aar]:-}" ]; then dest=$build/classes; else dest=$build/test-classes; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
  done
  # resources and R classes only for main (compile/runtime) AARs
  if [ -n "${is_main[$aar]:-}" ]; then
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  fi
done

extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$rdir"
mkdir -p "$rdir"
assets=()
[ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")
cmd=(aapt package -f -m --auto-add-overlay
  -M "$manifest"
  -I "$framework"
  -S "$basedir/src/main/res" "${res_args[@]}"
  "${assets[@]}"
  -J "$rdir"
  --custom-package "$r_package"
  --extra-packages "$extra"
  -F "$gen/resources.ap_")
"${cmd[@]}"

# Robolectric's android_merged_manifest (no manifest merging is done: the app's own manifest)
cp "$manifest" "$gen/AndroidManifest.xml"
