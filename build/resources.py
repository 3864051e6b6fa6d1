#!/usr/bin/env python3
"""Build step (generate-sources), called by pom.xml: resources.py BASEDIR TARGET

1. Unpacks the AARs that maven-dependency-plugin copied to TARGET/aars/{main,test}: classes.jar and libs/*.jar
   into TARGET/classes (test AARs into TARGET/test-classes), res/ and the manifests for aapt.
2. Rewrites the AAR resources that Debian's aapt (v1) does not take: <id name=".."/> and android:lStar.
3. Merges the <application> children of the AAR manifests into the app manifest.
4. Runs aapt: the app's R (TARGET/generated-sources/r), R.txt, and the resource apk TARGET/aapt/resources.ap_.
5. Writes an R class for each AAR package from the AAR's R.txt with the final ids.
6. Writes com/android/tools/test_config.properties (read by Robolectric) into TARGET/test-classes.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.galtetia.vcom"
ANDROID = "http://schemas.android.com/apk/res/android"
TOOLS = "http://schemas.android.com/tools"
NAME = "{%s}name" % ANDROID

base, target = sys.argv[1], sys.argv[2]
work = os.path.join(target, "aapt")
gen = os.path.join(target, "generated-sources", "r")


def unpack(kind, classes_dir):
    """Unpacks each AAR of target/aars/KIND; returns the unpacked folders."""
    folders = []
    os.makedirs(classes_dir, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(target, "aars", kind, "*.aar"))):
        out = os.path.join(work, kind, os.path.basename(aar)[:-4])
        stamp = os.path.join(out, ".unpacked")
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith("META-INF/")])
            open(stamp, "w").close()
        folders.append(out)
    return folders


def rewrite_res(aar_dir):
    """Copy of the AAR's res/ that aapt v1 takes, or None when it has none."""
    src = os.path.join(aar_dir, "res")
    if not os.path.isdir(src) or not os.listdir(src):
        return None
    dst = os.path.join(aar_dir, "res-aapt")
    shutil.rmtree(dst, ignore_errors=True)
    shutil.copytree(src, dst)
    for path in glob.glob(os.path.join(dst, "values*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
        new = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item name="\1" type="id"/>', new)
        new = new.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)
    return dst


def key(element):
    return element.tag, element.get(NAME)


def clean(element, package):
    """Drops tools: attributes and fills in ${applicationId}."""
    for e in element.iter():
        for a in list(e.attrib):
            if a.startswith("{%s}" % TOOLS):
                del e.attrib[a]
            else:
                e.attrib[a] = e.attrib[a].replace("${applicationId}", package)
    return element


def merge_manifest(aar_dirs):
    ET.register_namespace("android", ANDROID)
    ET.register_namespace("tools", TOOLS)
    tree = ET.parse(os.path.join(base, "src", "main", "AndroidManifest.xml"))
    root = tree.getroot()
    package = root.get("package", APP_PACKAGE)
    app = root.find("application")
    for d in aar_dirs:
        manifest = os.path.join(d, "AndroidManifest.xml")
        if not os.path.exists(manifest):
            continue
        lib_app = ET.parse(manifest).getroot().find("application")
        if lib_app is None:
            continue
        for child in lib_app:
            child = clean(child, package)
            same = [e for e in app if key(e) == key(child)]
            if not same:
                app.append(child)
                continue
            # the same component in several AARs (e.g. ComponentDiscoveryService): join their children
            have = {key(e) for e in same[0]}
            for sub in child:
                if key(sub) not in have:
                    same[0].append(sub)
    out = os.path.join(work, "AndroidManifest.xml")
    tree.write(out, encoding="utf-8", xml_declaration=True)
    return out


def read_symbols(path):
    """R.txt lines by (type, name) -> (java type, value)."""
    symbols = {}
    with open(path, encoding="utf-8") as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_library_r(aar_dirs, app_symbols):
    by_package = {}
    for d in aar_dirs:
        r_txt = os.path.join(d, "R.txt")
        manifest = os.path.join(d, "AndroidManifest.xml")
        if not os.path.exists(r_txt) or not os.path.getsize(r_txt) or not os.path.exists(manifest):
            continue
        package = ET.parse(manifest).getroot().get("package")
        if not package or package == APP_PACKAGE:
            continue
        by_package.setdefault(package, set()).update(read_symbols(r_txt))
    for package, names in by_package.items():
        types = {}
        for (rtype, name) in sorted(names):
            if (rtype, name) in app_symbols:
                types.setdefault(rtype, []).append((name,) + app_symbols[(rtype, name)])
        lines = ["/* Generated by build/resources.py from the AAR's R.txt and aapt's ids. */",
                 "package %s;" % package, "", "public final class R {"]
        for rtype in sorted(types):
            lines.append("    public static final class %s {" % rtype)
            for name, jtype, value in types[rtype]:
                if jtype == "int[]":
                    value = "{ %s }" % value.strip("{} ")
                    value = "{}" if value == "{  }" else value
                lines.append("        public static %s %s = %s;" % (jtype, name, value))
            lines.append("    }")
        lines.append("}")
        out = os.path.join(gen, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, "w", encoding="utf-8") as f:
            f.write("\n".join(lines) + "\n")


def main():
    main_aars = unpack("main", os.path.join(target, "classes"))
    unpack("test", os.path.join(target, "test-classes"))

    res_dirs = [os.path.join(base, "src", "main", "res")]
    res_dirs += [r for r in (rewrite_res(d) for d in main_aars) if r]
    assets = os.path.join(work, "assets")
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets)
    for d in [os.path.join(base, "src", "main", "assets")] + [os.path.join(a, "assets") for a in main_aars]:
        if os.path.isdir(d):
            shutil.copytree(d, assets, dirs_exist_ok=True)

    manifest = merge_manifest(main_aars)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(work, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK, "-A", assets, "-J", gen,
           "--output-text-symbols", work, "-F", apk]
    for d in res_dirs:
        cmd += ["-S", d]
    if subprocess.run(cmd).returncode != 0:
        sys.exit("aapt failed (see its errors above)")

    write_library_r(main_aars, read_symbols(os.path.join(work, "R.txt")))

    config = os.path.join(target, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\n" % os.path.abspath(manifest))
        f.write("android_merged_assets=%s\n" % os.path.abspath(assets))
        f.write("android_resource_apk=%s\n" % os.path.abspath(apk))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main()
