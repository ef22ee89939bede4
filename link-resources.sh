#!/usr/bin/env bash
# Links the app's resources with those of every AAR, as the Android build would, using Debian's aapt:
# puts each AAR's classes on the class path (<out>/classes, and <out>/aar-classes for Kotlin), writes R.java for the app, each AAR package and com.module,
# and the resource package <out>/resources.ap_ that Robolectric reads.
set -euo pipefail
out=${1:-target}
cd "$(dirname "$0")"
rm -rf $out/aar-res $out/generated-sources/r
mkdir -p $out/aar-res $out/generated-sources/r $out/classes
res_args=(-S src/main/res)
packages=com.module
for file in $out/aars/*.aar; do
  name=$(basename "$file" .aar); aar=$out/aars/$name
  rm -rf "$aar"; unzip -qo "$file" 'classes.jar' 'res/*' AndroidManifest.xml -d "$aar" 2>/dev/null || true
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $out/aar-classes && unzip -qo "$aar/classes.jar" -d $out/classes
  [ -d "$aar/res" ] || continue
  cp -r "$aar/res" "$out/aar-res/$name"
  res_args+=(-S "$out/aar-res/$name")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
done
# The AARs' values were written for a newer aapt: ids as <item>, no format on android: attrs inside a styleable,
# each attr once per styleable, and android:lStar (unknown to this framework) as a plain attr of the same R name.
find $out/aar-res -path '*/values*' -name '*.xml' -print0 | xargs -0 perl -0pi -e '
  s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar"/>}g;
  s{(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)}{
    my ($open, $body, $close) = ($1, $2, $3); my %seen;
    $body =~ s{(<attr\b[^>]*>)}{my $t = $1; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t}ge;
    $body =~ s{\s*<attr\b[^>]*?name="([^"]+)"[^>]*?/>}{$seen{$1}++ ? "" : $&}ge;
    "$open$body$close" }gse'
mkdir -p $out/aar-res/zz-lstar/values
echo '<resources><attr name="android_lStar" format="float"/></resources>' > $out/aar-res/zz-lstar/values/lstar.xml
res_args+=(-S $out/aar-res/zz-lstar)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$packages" -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r -F $out/resources.ap_
