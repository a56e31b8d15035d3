#!/bin/sh
# unpacks the support AARs, puts their classes on the class path and makes R and the resources apk with aapt
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r
for a in $t/aar/*.aar; do
    n=$(basename $a .aar)
    rm -rf $t/aar/$n
    unzip -q -o $a -d $t/aar/$n
    unzip -q -o $t/aar/$n/classes.jar -d $t/classes
done
S=$(for d in $t/aar/*/res; do [ -d $d ] && printf ' -S %s' $d; done)
P=$(for m in $t/aar/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' $m; done | sort -u | tr '\n' ':')
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages ${P}com.talbevel.chatlibrary
