#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for; pom.xml runs it through exec-maven-plugin.

  android.py main  unpacks the runtime AARs (target/aar/main) into target/classes, links the app's
                   and the libraries' resources with Debian's aapt into target/android/resources.ap_,
                   and writes R for the app and for every library package into
                   target/generated-sources/r.
  android.py test  unpacks the test-scope AARs that main does not have into target/test-classes.

aapt v1 reads some aapt2-era library resources badly, so the unpacked copies are rewritten first.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

TARGET = "target"
UNPACKED = os.path.join(TARGET, "aar-unpacked")
ANDROID = os.path.join(TARGET, "android")
R_SOURCES = os.path.join(TARGET, "generated-sources", "r")
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.fendalix.testdraw"


def unpack_classes(aar, dest, out_dir):
    """Unzips one AAR to dest, then its classes.jar and libs/*.jar into out_dir."""
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    jars = [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar"))
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for name in z.namelist():
                    # Kotlin finds top-level functions (core-ktx's toUri ...) through the modules
                    if name.endswith(".kotlin_module") or (name.endswith(".class") and not name.startswith("META-INF/")):
                        z.extract(name, out_dir)


def aar_name(path):
    return os.path.splitext(os.path.basename(path))[0]


def rewrite_values(text, macros):
    text = re.sub(r"<macro\b[^>]*>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    # a format on an android: attr inside a styleable redefines a framework attr for aapt v1
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r'<dimen name="([^"]+)">([-0-9.]+)%</dimen>',
                  r'<item name="\1" type="fraction">\2%</item>', text)
    text = re.sub(r"\s*<attr name=\"android:lStar\"\s*/>", "", text)
    text = re.sub(r"\s*<item name=\"android:lStar\">[^<]*</item>", "", text)
    return text


def rewrite_res(res):
    """Rewrites one library's res folder in place so that aapt v1 links it."""
    for folder in glob.glob(os.path.join(res, "*")):
        m = re.search(r"-v(\d+)", os.path.basename(folder))
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(folder)
    macros, fractions = {}, set()
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        for name, value in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', text, re.S):
            macros[name] = value.strip()
        fractions.update(re.findall(r'<dimen name="([^"]+)">[-0-9.]+%</dimen>', text))
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
        new = re.sub(r"@dimen/([A-Za-z0-9_.]+)",
                     lambda m: ("@fraction/" if m.group(1) in fractions else "@dimen/") + m.group(1), new)
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            new = rewrite_values(new, macros)
        else:
            new = re.sub(r'(android:[A-Za-z_]+|app:[A-Za-z_]+)="@id/', r'\1="@+id/', new)
            new = re.sub(r'\s+android:lStar="[^"]*"', "", new)
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)


def read_symbols(path):
    """R.txt lines keyed by (type, name): value text."""
    symbols = {}
    with open(path, encoding="utf-8") as f:
        for line in f:
            parts = line.split(" ", 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = parts[3].strip()
    return symbols


def write_r(package, names, app_symbols):
    """Writes package.R with the names of a library's R.txt and the app's linked values."""
    by_type = {}
    for kind, rtype, name in names:
        value = app_symbols.get((rtype, name))
        if value is None and rtype == "styleable" and "_android_lStar" in name:
            value = app_symbols.get((rtype, name.replace("_android_lStar", "_lStar")))
        if value is None:
            value = "{ }" if kind == "int[]" else "0"
        by_type.setdefault(rtype, []).append("        public static %s %s = %s;" % (kind, name, value))
    folder = os.path.join(R_SOURCES, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
        f.write("package %s;\n\npublic final class R {\n" % package)
        for rtype, lines in by_type.items():
            f.write("    public static final class %s {\n%s\n    }\n" % (rtype, "\n".join(lines)))
        f.write("}\n")


def main_step():
    stamp = os.path.join(ANDROID, "stamp")
    inputs = ["pom.xml", "build/android.py", "src/main/AndroidManifest.xml"]
    inputs += [p for p in glob.glob("src/main/res/**", recursive=True)]
    if os.path.exists(stamp) and os.path.exists(os.path.join("target", "classes", "androidx")):
        if all(os.path.getmtime(p) <= os.path.getmtime(stamp) for p in inputs):
            return
    shutil.rmtree(UNPACKED, ignore_errors=True)
    shutil.rmtree(R_SOURCES, ignore_errors=True)
    os.makedirs(ANDROID, exist_ok=True)
    libraries = []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aar", "main", "*.aar"))):
        dest = os.path.join(UNPACKED, aar_name(aar))
        unpack_classes(aar, dest, os.path.join(TARGET, "classes"))
        libraries.append(dest)
    assets = os.path.join(ANDROID, "assets")
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
    for lib in libraries:
        res = os.path.join(lib, "res")
        if os.path.isdir(res) and os.listdir(res):
            rewrite_res(res)
            command += ["-S", res]
        if os.path.isdir(os.path.join(lib, "assets")):
            shutil.copytree(os.path.join(lib, "assets"), assets, dirs_exist_ok=True)
    os.makedirs(R_SOURCES, exist_ok=True)
    command += ["-A", assets, "-I", FRAMEWORK_RES, "-J", R_SOURCES,
                "--custom-package", APP_PACKAGE, "--output-text-symbols", ANDROID,
                "-F", os.path.join(ANDROID, "resources.ap_")]
    subprocess.run(command, check=True)
    app_symbols = read_symbols(os.path.join(ANDROID, "R.txt"))
    for lib in libraries:
        r_txt = os.path.join(lib, "R.txt")
        if not os.path.exists(r_txt) or os.path.getsize(r_txt) == 0:
            continue
        with open(os.path.join(lib, "AndroidManifest.xml"), encoding="utf-8") as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        with open(r_txt, encoding="utf-8") as f:
            names = [tuple(line.split(" ", 3)[:3]) for line in f if line.strip()]
        write_r(package, names, app_symbols)
    with open(stamp, "w"):
        pass


def test_step():
    main = {aar_name(p) for p in glob.glob(os.path.join(TARGET, "aar", "main", "*.aar"))}
    for aar in sorted(glob.glob(os.path.join(TARGET, "aar", "test", "*.aar"))):
        if aar_name(aar) not in main:
            unpack_classes(aar, os.path.join(UNPACKED, "test", aar_name(aar)),
                           os.path.join(TARGET, "test-classes"))


if __name__ == "__main__":
    main_step() if sys.argv[1:] == ["main"] else test_step()
