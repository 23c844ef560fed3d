# Unpacks each AAR (classes into target/classes) and runs aapt once over the app's, the
# stand-ins' and every AAR's resources, making an R for the app and for each AAR's package.
set -e
cd "$(dirname "$0")"
res=(-S src/main/res)
[ -d stubs/res ] && res+=(-S stubs/res)
pk=()
mkdir -p target/classes
for f in target/aar/*.aar; do
  d=${f%.aar}
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$f")")
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../../$d/classes.jar")
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# stand-ins (stubs/java) that read their own layouts, colours and attrs from stubs/res
[ -d stubs/res ] && pk+=(libs.mjn.prettydialog com.github.aakira.expandablelayout com.alirezaafkar.sundatepicker
  com.theartofdev.edmodo.cropper com.universalvideoview com.jaiselrahman.filepicker)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pk[*]}")" -F target/resources.ap_
