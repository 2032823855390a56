# Unpacks each AAR dependency's classes into target/classes and makes R and the resource package with aapt.
set -e
mkdir -p target/aar target/classes target/generated-sources/r
res=; pkgs=
for f in $(tr : ' ' < target/deps.txt); do
	case $f in *.aar)
		d=target/aar/$(basename $f .aar)
		unzip -qo $f -d $d
		unzip -qo $d/classes.jar -d target/classes
		[ -d $d/res ] && res="$res -S $d/res"
		pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml);;
	esac
done
aapt package -f -m --auto-add-overlay --extra-packages ${pkgs#:} -M src/main/AndroidManifest.xml -S src/main/res $res \
	-I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
