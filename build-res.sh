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
ASSETS=(); [ -d assets ] && ASSETS=(-A assets)
aapt2 link -I "$FRAMEWORK" --manifest AndroidManifest.xml --stable-ids target/res-build/stable-ids.txt \
    "${ASSETS[@]}" -o target/resources.ap_ target/res-build/res.zip
