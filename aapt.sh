#!/bin/bash
# Unpacks the AAR dependencies that Maven copied into target/aar, puts their classes on the class path
# (target/classes, or target/test-classes for test-only ones) and builds R.java and the resource APK with aapt.
set -e
aar=target/aar
mkdir -p target/generated-sources/r target/classes target/test-classes
res=(); pkgs=()
for f in $aar/*.aar; do
  d=${f%.aar}; unzip -qo "$f" -d "$d"
  case $d in *androidx.test*) t=target/test-classes;; *) t=target/classes;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t -x 'META-INF/*' 2>/dev/null || true
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages $extra} \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
