#!/usr/bin/env bash
# The Android part of the Maven build, which Maven has no plug-in for here:
#  - unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes into
#    target/classes and mends the parts of their res/ that Debian's aapt 1 can't read;
#  - runs aapt on src/main/res and every AAR's res: the R classes go to
#    target/generated-sources/r-app (the app's two) and r-libs (the AARs'), the resources and
#    assets to target/resources.apk, which Robolectric loads.
# Usage: android-res.sh <framework-res.apk>, from the project's root.
set -euo pipefail
framework=$1
t=target
ex=$t/aar-x
gen=$t/generated-sources
rm -rf "$ex" "$t/r-all" "$gen/r-app" "$gen/r-libs"
mkdir -p "$ex" "$t/classes" "$t/r-all" "$gen/r-app" "$gen/r-libs"

resargs=()
pkgs=com.dallatix.utilities
for aar in "$t"/aars/*.aar; do
    d=$ex/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true
    done
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    # Folders for API levels above the framework aapt knows (29) need attributes it lacks.
    find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
    # <macro> values (material) are put in place of their @macro/ uses.
    perl -0777 -i -pe '
        BEGIN { for my $f (glob("'"$d"'/res/values*/*.xml")) { open my $h, "<", $f; local $/; my $s = <$h>;
                while ($s =~ m{<macro name="([^"]+)">([^<]*)</macro>}g) { $m{$1} = $2 } } }
        s{\@macro/([\w.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge;
        s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;
        s{<id name=}{<item type="id" name=}g;
        s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g;
        s{<attr format="[^"]*" (name="android:[^"]+")}{<attr $1}g;
        s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;
        s{<dimen name="([^"]+)">([-0-9.]+%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
    ' $(find "$d/res" -name '*.xml')
    find "$d/res" -name '*.xml' -not -path '*/values*' -exec perl -i -pe 's|"\@id/|"\@+id/|g' {} +
    resargs+=(-S "$d/res")
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${resargs[@]}" "${assets[@]}" \
    -J "$t/r-all" -F "$t/resources.apk" --extra-packages "$pkgs"

# The R files carry long javadoc: drop the comments. Kotlin is given only the app's two.
find "$t/r-all" -name R.java -exec perl -0777 -i -pe 's|/\*.*?\*/||gs; s|^\s*\n||mg' {} +
for p in com/dallatix/ironvalley com/dallatix/utilities; do
    mkdir -p "$gen/r-app/$p"
    mv "$t/r-all/$p/R.java" "$gen/r-app/$p/R.java"
done
cp -r "$t/r-all/." "$gen/r-libs/"
