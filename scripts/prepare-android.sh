#!/usr/bin/env bash
# Puts the support AARs' classes on the class path, makes R with Debian's aapt, writes
# Robolectric's test config, and makes the stand-in server's TLS key (see README).
set -euo pipefail
target="$1"; password="$2"
top="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/tmp" "$target/stubs"

res_args=(); packages=()
for aar in "$target"/aars/*.aar; do
  name="$(basename "$aar" .aar)"; dir="$target/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; fi
  case "$name" in
    androidx.test*) out="$target/test-classes" ;;
    *) out="$target/classes" ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  case "$name" in androidx.test*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
  -A "$top/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.gl9.cloudBrowser
PROPS

if [ ! -f "$target/stubs/server.p12" ]; then
  names="dns:api.example,dns:feedback-service.example,dns:config-host.example,dns:suggest.example,dns:api.seniverse.com,dns:localhost,ip:127.0.0.1"
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" \
    -ext "san=$names" -keystore "$target/stubs/server.p12" -storetype PKCS12 \
    -storepass "$password" -keypass "$password" >/dev/null 2>&1
  keytool -exportcert -alias stubs -keystore "$target/stubs/server.p12" -storepass "$password" \
    -file "$target/stubs/server.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stubs -file "$target/stubs/server.cer" \
    -keystore "$target/stubs/trust.p12" -storetype PKCS12 -storepass "$password" >/dev/null 2>&1
fi
