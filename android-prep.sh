#!/bin/bash
# android-prep.sh TARGET_DIR SRC_MAIN FRAMEWORK_RES_APK
# 1. unpacks every aar copied by maven-dependency-plugin (target/aar-files/{main,test});
#    their classes.jar are exploded into target/classes (main) or target/test-classes (test).
# 2. aapt2-compiles the app's res and every aar's res, links them against framework-res,
#    writes R.java for the app and each library package and target/resources.ap_ .
set -euo pipefail
# The Kotlin Android Extensions plugin is built for the embeddable compiler; kotlin-maven-plugin runs the plain one.
echo "rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1" > "$1/kae/rules.txt"
java -jar /usr/share/java/jarjar.jar process "$1/kae/rules.txt" "$1/kae/kae.jar" "$1/kae/kae-relocated.jar"
libs=(); pkgs=()
T=$1; SRC=$2; FW=$3
AARS=$T/aars; FLAT=$T/aapt2-flat; GEN=$T/generated-sources/r
rm -rf "$AARS" "$FLAT" "$GEN"; mkdir -p "$AARS" "$FLAT" "$GEN" "$T/classes" "$T/test-classes"
shopt -s nullglob
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in "$T/aar-files/$kind"/*.aar; do
    n=$(basename "$aar" .aar); d=$AARS/$n; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d" 'classes.jar' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
    [ $kind = main ] || continue
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    aapt2 compile --dir "$d/res" -o "$FLAT/$n.zip"
    libs+=(-R "$FLAT/$n.zip")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
# androidx.test carries Kotlin 2 module metadata that Kotlin 1.7 cannot read; its Kotlin facades are not used.
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF" "$T"/test-classes/META-INF/*.kotlin_module
aapt2 compile --dir "$SRC/res" -o "$FLAT/app.zip"
extra=$(IFS=:; echo "com.bridaro.businesstreasure:${pkgs[*]}")
aapt2 link -I "$FW" --manifest "$SRC/AndroidManifest.xml" \
  --min-sdk-version 21 --target-sdk-version 29 \
  --auto-add-overlay "${libs[@]}" "$FLAT/app.zip" \
  --java "$GEN" --extra-packages "$extra" \
  -o "$T/resources.ap_"
echo "android-prep: linked ${#pkgs[@]} libraries with res -> $T/resources.ap_"
