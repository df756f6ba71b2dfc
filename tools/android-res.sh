#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (after maven-dependency-plugin
# copied every AAR to target/aar-files/):
#  1. unzips each AAR to target/aar/<name>/ and its classes.jar + libs/*.jar
#     into target/classes, so javac, kotlinc and the test class path see them;
#  2. runs Debian's aapt (v1) over the app's res + every AAR's res against the
#     API 29 framework-res.apk: the app's R.java (final ids) and a resource APK
#     (target/android-res.apk) that Robolectric loads in binary mode;
#  3. writes each library's R.java (symbols from its R.txt, values from the app R).
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
AAR_FILES=$OUT/aar-files
AAR_DIR=$OUT/aar
GEN=$OUT/generated-sources/r
CLASSES=$OUT/classes
APK=$OUT/android-res.apk

command -v "$AAPT" >/dev/null || { echo "aapt not found (apt-get install aapt)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing (apt-get install android-framework-res? it comes with aapt's package set)" >&2; exit 1; }

mkdir -p "$AAR_DIR" "$CLASSES"
rm -rf "$GEN"; mkdir -p "$GEN"

res_args=()
pkgs=()
for aar in "$AAR_FILES"/*.aar; do
  name=$(basename "$aar" .aar)
  d=$AAR_DIR/$name
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -d "$CLASSES"
    done
    rm -f "$CLASSES"/META-INF/MANIFEST.MF "$CLASSES"/META-INF/*.SF "$CLASSES"/META-INF/*.RSA "$CLASSES"/META-INF/*.DSA
    # aapt2-era values that aapt1 rejects, rewritten on the unpacked copy:
    #  <id name="x"/>                           -> <item type="id" name="x"/>
    #  <attr format="float" name="android:x"/>  -> <attr name="android:x"/>  (a reference, not a redefinition)
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -type f -exec sed -i -E \
        -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
    #  resource dirs for API 30+ (-v30, -v31, ...): they may use framework attrs/resources the
    #  API 29 framework-res.apk lacks; at run time the base/lower-API variants are used instead
    if [ -d "$d/res" ]; then
      find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended \
        -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
    fi
    #  forward references "@id/x" in layouts etc. (aapt1 needs the id to exist) -> "@+id/x"
    if [ -d "$d/res" ]; then
      find "$d/res" -type f -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && [ -s "$d/R.txt" ] && pkgs+=("$pkg=$d/R.txt")
  fi
done

app_res=()
[ -d "$BASE/src/main/res" ] && app_res=(-S "$BASE/src/main/res")
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
app_pkg=$(grep -o 'package="[^"]*"' "$BASE/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)

"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -J "$GEN" -F "$APK" ${AAPT_EXTRA_ARGS:-}
echo "android-res: APK $(stat -c %s "$APK") bytes"

# Library R classes: only the symbols in each AAR's R.txt, with the app's final values
# (aapt's --extra-packages would instead copy the whole app R, ~2 MB, into every package).
java "$(dirname "$0")/LibraryR.java" "$GEN/${app_pkg//.//}/R.java" "$GEN" "${pkgs[@]}"

# View bindings: one class per layout (com.<app>.databinding.*Binding), as the Android plugin makes them.
java "$(dirname "$0")/ViewBindingGen.java" "$BASE/src/main/res/layout" "$GEN" "$app_pkg"
