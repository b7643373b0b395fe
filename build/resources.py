#!/usr/bin/env python3
"""Packs src/main/res and the manifest with Debian's aapt into target/resources.apk for Robolectric.

R.java stays the source of the ids: a values/public.xml is written into a copy of res/ with one
line for each resource of R.java that res/ ships, so aapt gives every resource the id R.java names.
The R.java that aapt makes is then compared with ours, and the build stops on any difference.
Robolectric's androidx.test parts come as aar files: their classes.jar is put in target/aar for
surefire's classpath.
Usage: resources.py TARGET_DIR MAVEN_REPOSITORY
"""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(root, "target"))
src_res = os.path.join(root, "src", "main", "res")
manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
r_java = os.path.join(root, "src", "main", "java", "ru", "ixrotor", "deplus", "R.java")
framework = "/usr/share/android-framework-res/framework-res.apk"


def read_r(text):
    ids, kind = {}, None
    for line in text.splitlines():
        m = re.search(r"class (\w+) \{", line)
        if m and m.group(1) != "R":
            kind = m.group(1)
        m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
        if m and kind:
            ids[(kind, m.group(1))] = int(m.group(2), 16)
    return ids


def shipped(res):
    have, in_values = set(), set()
    for folder in os.listdir(res):
        kind = folder.split("-")[0]
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            if kind == "values":
                text = open(path, encoding="utf-8").read()
                for tag, item in re.findall(r'<([\w-]+)\s+name="([\w.]+)"', text):
                    tag = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                    have.add((tag, item.replace(".", "_")))
                for item in re.findall(r'<item\s+type="id"\s+name="(\w+)"', text):
                    have.add(("id", item))
                    in_values.add(item)
            else:
                have.add((kind, name.split(".")[0]))
                if kind in ("layout", "menu"):
                    text = open(path, encoding="utf-8").read()
                    for item in re.findall(r'"@\+id/(\w+)"', text):
                        have.add(("id", item))
    return have, in_values


def main():
    ids = read_r(open(r_java, encoding="utf-8").read())
    res = os.path.join(target, "res")
    gen = os.path.join(target, "generated-r")
    shutil.rmtree(res, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    shutil.copytree(src_res, res)
    os.makedirs(gen)
    have, in_values = shipped(res)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for (kind, name), value in sorted(ids.items(), key=lambda e: e[1]):
        if (kind, name) in have:
            lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value))
    lines.append("</resources>")
    # aapt checks public lines before it reads the layouts' @+id, so the ids are declared too
    declared = ['    <item type="id" name="%s"/>' % name for kind, name in sorted(have)
                if kind == "id" and name not in in_values]
    os.makedirs(os.path.join(res, "values"), exist_ok=True)
    with open(os.path.join(res, "values", "public_ids.xml"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines[:2] + declared + lines[-1:]) + "\n")
    with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")
    apk = os.path.join(target, "resources.apk")
    subprocess.run(["aapt", "package", "-f", "-M", manifest, "-S", res, "-I", framework,
                    "-F", apk, "-J", gen], check=True)
    made = {}
    for dirpath, _, files in os.walk(gen):
        for name in files:
            if name == "R.java":
                made = read_r(open(os.path.join(dirpath, name), encoding="utf-8").read())
    wrong = ["%s.%s: 0x%08x, R.java 0x%08x" % (k[0], k[1], v, ids[k])
             for k, v in made.items() if k in ids and ids[k] != v]
    extra = ["%s.%s" % k for k in made if k not in ids]
    if wrong or extra:
        sys.exit("resources out of step with R.java:\n  " + "\n  ".join(wrong + ["not in R.java: " + e for e in extra]))
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    assets = os.path.join(root, "src", "main", "assets")
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n"
                "android_custom_package=ru.ixrotor.deplus\n" % (apk, manifest, assets))


def aar_classes():
    repo = sys.argv[2] if len(sys.argv) > 2 else os.path.expanduser("~/.m2/repository")
    for name, path in (("monitor", "androidx/test/monitor/1.8.0/monitor-1.8.0.aar"),
                       ("idling", "androidx/test/espresso/espresso-idling-resource/3.7.0/"
                                  "espresso-idling-resource-3.7.0.aar")):
        folder = os.path.join(target, "aar", name)
        os.makedirs(folder, exist_ok=True)
        with zipfile.ZipFile(os.path.join(repo, path)) as aar:
            aar.extract("classes.jar", folder)


main()
aar_classes()
