# Unpacks the aars' classes and the PullToRefresh apklib, merges their resources, runs aapt 1 and writes Robolectric's test_config.properties.
set -e
T=target; mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools $T/aar-res
S="-S src/main/res"; P=""
for a in $T/aar/*.aar; do
  n=$(basename $a .aar)
  unzip -p "$a" classes.jar > $T/tmp.jar && (cd $T/classes && unzip -qo ../tmp.jar)
  rm -rf $T/aar-res/$n; mkdir -p $T/aar-res/$n; (cd $T/aar-res/$n && unzip -qo ../../aar/$n.aar 'res/*' AndroidManifest.xml 2>/dev/null || true)
  [ -d $T/aar-res/$n/res ] && S="$S -S $T/aar-res/$n/res"
  pk=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar-res/$n/AndroidManifest.xml | head -1); [ -n "$pk" ] && P="$P:$pk"
done
for a in $T/aar-test/*.aar; do [ -e $T/aar/${a##*/} ] || { unzip -p "$a" classes.jar > $T/tmp.jar && (cd $T/test-classes && unzip -qo ../tmp.jar); }; done
rm -rf $T/ptr; mkdir -p $T/ptr; (cd $T/ptr && unzip -qo ../apklib/*.apklib)
S="$S -S $T/ptr/res"; P="$P:com.handmark.pulltorefresh.library"
find $T/aar-res $T/ptr/res -path "*values*" -name "*.xml" -exec sed -i -E 's|<id name="([^"]*)" */>|<item type="id" name="\1"/>|g' {} +
aapt package -f -m -M src/main/AndroidManifest.xml $S -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --auto-add-overlay --extra-packages ${P#:}
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ralnoro.jms
P
