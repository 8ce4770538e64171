#!/bin/bash
# Compiles res/ and assets/ with Debian's aapt2 into target/resources.ap_, pinning every id
# to the value in the hand-written src/main/java/com/torvitec/R.java (aapt2's --stable-ids).
set -e
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p target/res-build
awk '/static final class/ {t=$5} /static final int [A-Za-z_0-9]+=0x/ {split($5,a,"="); sub(/;.*/,"",a[2]); print "com.torvitec:" t "/" a[1] " = " a[2]}' \
    src/main/java/com/torvitec/R.java > target/res-build/stable-ids.txt
rm -f target/res-build/res.zip
aapt2 compile --dir res -o target/res-build/res.zip
# The assets, plus the winads offer wall's layouts: it inflates them from assets/winads/offers/
# with openXmlResourceParser, which reads compiled XML only, so winads/layout/ is compiled and
# linked into a scratch apk first and its res/layout/ files join the assets.
rm -rf target/res-build/assets target/res-build/winads
mkdir -p target/res-build/assets/winads/offers target/res-build/winads
[ -d assets ] && cp -r assets/. target/res-build/assets/
echo '<manifest package="winads.layouts"/>' > target/res-build/winads/AndroidManifest.xml
aapt2 compile --dir winads -o target/res-build/winads/res.zip
aapt2 link -I "$FRAMEWORK" --manifest target/res-build/winads/AndroidManifest.xml --min-sdk-version 8 \
    -o target/res-build/winads/layouts.apk target/res-build/winads/res.zip
python3 -c 'import sys, zipfile, os; z = zipfile.ZipFile(sys.argv[1])
for n in z.namelist():
    if n.startswith("res/layout/"): open(os.path.join(sys.argv[2], os.path.basename(n)), "wb").write(z.read(n))' \
    target/res-build/winads/layouts.apk target/res-build/assets/winads/offers
aapt2 link -I "$FRAMEWORK" --manifest AndroidManifest.xml --stable-ids target/res-build/stable-ids.txt \
    -A target/res-build/assets -o target/resources.ap_ target/res-build/res.zip
