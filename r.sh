# Unzips each AAR's classes into target/classes and links all resources with aapt2 into target/app.ap_ and R.
set -e; RES= PACKAGES=
cd target
for a in dependency/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  if [ -d $d/res ]; then
    aapt2 compile --dir $d/res -o $d.zip
    RES="$RES -R $d.zip" PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
aapt2 compile --dir ../src/main/res -o app.zip
aapt2 link -o app.ap_ -I /usr/share/android-framework-res/framework-res.apk --manifest ../src/main/AndroidManifest.xml $RES -R app.zip --auto-add-overlay --java r --extra-packages ${PACKAGES#:}
javac -d classes $(find r -name R.java)
