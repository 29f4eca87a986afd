#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes into target/classes and
# links their resources with the app's through aapt into target/resources.ap_ and R.java files.
set -euo pipefail
T=target; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/generated-sources/r
res="" pkgs=""
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    # aapt reads <item type="id"> but not the newer <id> tag.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${pkgs#:}:com.welvelix.common.ui:com.welvelix.common:com.welvelix.common.permissionguide:com.welvelix.common.appupdate:com.welvelix.feedback:com.welvelix.license"
# src/main/java/androidx/appcompat/R$string.java holds these same pinned ids; drop aapt's copy of that class.
python3 - "$T/generated-sources/r/androidx/appcompat/R.java" <<'PY'
import re, sys
p = sys.argv[1]; s = open(p).read()
s = re.sub(r'\n    public static final class string \{.*?\n    \}\n', '\n', s, flags=re.S)
open(p, 'w').write(s)
PY
