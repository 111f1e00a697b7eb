#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar, puts their classes on the
# class paths and lets Debian's aapt generate every R (the app's, the parts', the libraries') with
# one set of ids, plus target/resources.ap_ for Robolectric.
set -eu
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
pkgs="com.gardevik.im:com.cydelix.tangmeeting"
res="-S src/main/res"
for a in $T/aar/*.aar; do
  [ -e "$a" ] || continue
  d="${a%.aar}"
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -q -o "$a" -d "$d"; fi
  case "$(basename "$d")" in
    androidx.test*) dest=$T/test-classes ;;
    *) dest=$T/classes ;;
  esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res="$res -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -F $T/resources.ap_ \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets $res --extra-packages "$pkgs"
