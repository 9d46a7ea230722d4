# Unpacks the AARs that Maven copied to target/aar, puts their classes in target/classes, and
# links their resources with the app's: aapt writes every R class to target/r and the resource
# APK that Robolectric reads (named in test_config.properties).
set -e
t=$PWD/target
mkdir -p $t/r $t/classes $t/test-classes/com/android/tools
S= P=
for a in $t/aar/*.aar; do
  d=${a%.aar}
  mkdir -p $d
  (cd $d; jar xf $a)
  (cd $t/classes; jar xf $d/classes.jar)
  if [ -d $d/res ]; then S="$S -S $d/res"; fi
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets -J $t/r -F $t/resources.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.evvimex.meuguia
END
