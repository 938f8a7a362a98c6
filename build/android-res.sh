#!/usr/bin/env bash
# Android resource step of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs listed by maven-dependency-plugin, compiles src/main/res with Debian's aapt (v1) into R.java
# and the binary resources apk Robolectric loads, writes each library's R, and puts the AARs' classes on the
# class path (target/classes, target/test-classes for test-only AARs).
set -euo pipefail
: "${BASEDIR:?}" "${BUILD_DIR:?}" "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
cd "$BASEDIR"
A="$BUILD_DIR/android"; GEN="$BUILD_DIR/generated-sources/aapt"

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK_RES" ] || ! command -v unzip >/dev/null; then
  if [ "$(id -u)" = 0 ] && [ -z "${ANDROID_RES_NO_INSTALL:-}" ]; then
    DEBIAN_FRONTEND=noninteractive apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res unzip
  else
    echo "android-res.sh: needs aapt, android-framework-res and unzip (apt-get install aapt android-framework-res unzip)" >&2; exit 1
  fi
fi

# AAR lists (build-classpath writes no trailing newline)
read_list() { [ -f "$1" ] && { cat "$1"; echo; } | tr ':' '\n' | grep -E '\.aar$' || true; }
mapfile -t MAIN < <(read_list "$A/aar-main.txt")
mapfile -t TEST < <(read_list "$A/aar-test.txt")

stamp="$(printf '%s\n' "${MAIN[@]}" "--" "${TEST[@]}" | md5sum | cut -d' ' -f1)"
if [ "$(cat "$A/aar.stamp" 2>/dev/null)" != "$stamp" ]; then
  rm -rf "$A/exploded" "$BUILD_DIR/classes" "$BUILD_DIR/test-classes"
fi
mkdir -p "$A/exploded" "$GEN" "$BUILD_DIR/classes" "$BUILD_DIR/test-classes" "$A/ids/values"

explode() { # $1 prefix, $2 index, $3 aar
  local name; name="$(basename "$3" .aar)"; local d="$A/exploded/$1-$(printf %03d "$2")-$name"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -q -o "$3" -d "$d"
    if [ -d "$d/res" ]; then
      # aapt2-only constructs -> aapt v1 equivalents
      find "$d/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r perl -0pi -e '
        s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/(<attr\s+)format="[^"]*"\s+(name="android:[^"]+")/$1$2/g;
        s/(<attr\s+name="android:[^"]+")\s+format="[^"]*"/$1/g;
        s/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;'
    fi
  fi
  echo "$d"
}
RES_ARGS=(); i=0; MAIN_DIRS=(); TEST_DIRS=()
for aar in "${MAIN[@]}"; do i=$((i+1)); d="$(explode main $i "$aar")"; MAIN_DIRS+=("$d"); [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res"); done
i=0; for aar in "${TEST[@]}"; do i=$((i+1)); TEST_DIRS+=("$(explode test $i "$aar")"); done

# aapt v1 rejects forward @id references: declare every referenced id in a lowest-priority overlay
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  { grep -rhoE '@\+?id/[A-Za-z0-9_.]+' src/main/res "${MAIN_DIRS[@]/%//res}" 2>/dev/null || true; } | sed -E 's/@\+?id\///' | sort -u |
    sed -E 's/.*/<item type="id" name="&"\/>/'
  echo '</resources>'; } > "$A/ids/values/aapt1_ids.xml"

ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -S "$A/ids" \
  "${ASSETS[@]}" -I "$FRAMEWORK_RES" -m -J "$GEN" --output-text-symbols "$A" -F "$A/resources.ap_"

# one R per library package, holding the symbols of its R.txt with the app's final values
perl -e '
  my ($rtxt, $gen, @dirs) = @ARGV; my %val;
  open my $f, "<", $rtxt or die; while (<$f>) { chomp; my ($t,$ty,$n,$v) = split / /, $_, 4; $val{"$ty $n"} = [$t,$v]; }
  for my $d (@dirs) {
    next unless -s "$d/R.txt"; open my $m, "<", "$d/AndroidManifest.xml" or next; local $/; my $x = <$m>;
    my ($pkg) = $x =~ /package="([^"]+)"/ or next; next if $pkg eq "com.ralvibex.client.android";
    open my $r, "<", "$d/R.txt"; local $/ = "\n"; my %by;
    while (<$r>) { chomp; my ($t,$ty,$n) = split / /; my $v = $val{"$ty $n"} or next;
      push @{$by{$ty}}, "    public static final $v->[0] $n = $v->[1];\n"; }
    (my $p = $pkg) =~ s/\./\//g; system("mkdir", "-p", "$gen/$p");
    open my $o, ">", "$gen/$p/R.java"; print $o "package $pkg;\n\npublic final class R {\n";
    for my $ty (sort keys %by) { my %seen; print $o "  public static final class $ty {\n", grep(!$seen{$_}++, @{$by{$ty}}), "  }\n"; }
    print $o "}\n";
  }' "$A/R.txt" "$GEN" "${MAIN_DIRS[@]}"

# the AARs' classes onto the class paths
if [ "$(cat "$A/aar.stamp" 2>/dev/null)" != "$stamp" ]; then
  for d in "${MAIN_DIRS[@]}"; do for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && [ "$(unzip -Z1 "$j" 2>/dev/null | wc -l)" -gt 0 ] && unzip -q -o "$j" -d "$BUILD_DIR/classes"; done; done
  for d in "${TEST_DIRS[@]}"; do for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && [ "$(unzip -Z1 "$j" 2>/dev/null | wc -l)" -gt 0 ] && unzip -q -o "$j" -d "$BUILD_DIR/test-classes"; done; done
  echo "$stamp" > "$A/aar.stamp"
fi
exit 0
