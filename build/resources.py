#!/usr/bin/env python3
"""Build step run by Maven (generate-sources), from the project root.

Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes.jar and libs/*.jar
go into target/classes (those of the tests' own AARs into target/test-classes), their res/ is compiled with Debian's aapt2 and linked with the app's own
res/, manifest and assets into target/resources.ap_, with R classes for the app, the other R
packages the code imports and every AAR. Robolectric finds the result through
com/android/tools/test_config.properties on the test class path.

aapt2 of Debian (10.0) links against API 29, so a few AAR resources are rewritten on the way:
values of API 31+ folders are skipped, Material's <macro> entries are inlined and android:lStar
becomes a local attr.
"""
import glob
import os
import re
import shutil
import subprocess
import zipfile

ROOT = os.getcwd()
TARGET = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
ASSETS = os.path.join(ROOT, 'src/main/assets')
APP_RES = os.path.join(ROOT, 'src/main/res')
# R packages the code imports besides the app's own (org.albevo.ovpn keeps its own R$drawable).
CODE_PACKAGES = ['com.fast.secure.free.facade', 'com.fast.secure.free.trojan',
                 'com.fast.secure.free.flagkit', 'com.albevo.rate', 'com.albevo.common']
API31_PLUS = re.compile(r'-v3\d\b')


def run(*args):
    subprocess.run(args, check=True)


def unpack(aar, into):
    if os.path.isdir(into):
        return
    with zipfile.ZipFile(aar) as z:
        z.extractall(into)


def extract_classes(aar_dir, classes):
    jars = [os.path.join(aar_dir, 'classes.jar')] + glob.glob(os.path.join(aar_dir, 'libs', '*.jar'))
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for name in z.namelist():
                    if name.endswith('.class'):
                        z.extract(name, classes)


def collect_macros(res_dirs):
    macros = {}
    for res in res_dirs:
        for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f).read()):
                macros[name] = value.strip()
    for name in macros:  # macros may name other macros
        while macros[name].startswith('@macro/'):
            macros[name] = macros[macros[name][len('@macro/'):]]
    return macros


def rewrite(src, dst, macros):
    """Copies an AAR's res/ folder with the rewrites that aapt2 10 needs."""
    for folder in os.listdir(src):
        if API31_PLUS.search(folder):
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, f)
            out = os.path.join(dst, folder, f)
            if not f.endswith('.xml'):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
            text = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], text)
            text = text.replace('<attr name="android:lStar"/>', '<attr format="float" name="android_lStar"/>')
            open(out, 'w', encoding='utf-8').write(text)


def main():
    classes = os.path.join(TARGET, 'classes')
    os.makedirs(classes, exist_ok=True)
    work = os.path.join(TARGET, 'aar')
    aars = sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar')))
    dirs = []
    for aar in aars:
        d = os.path.join(work, os.path.basename(aar)[:-4])
        unpack(aar, d)
        extract_classes(d, classes)
        dirs.append(d)
    # AARs that only the tests use (Robolectric's androidx.test) give their classes to the tests.
    main_aars = {os.path.basename(a) for a in aars}
    for aar in glob.glob(os.path.join(TARGET, 'test-aars', '*.aar')):
        if os.path.basename(aar) not in main_aars:
            d = os.path.join(TARGET, 'test-aar', os.path.basename(aar)[:-4])
            unpack(aar, d)
            extract_classes(d, os.path.join(TARGET, 'test-classes'))
    macros = collect_macros([os.path.join(d, 'res') for d in dirs])

    flat = os.path.join(TARGET, 'flat')
    os.makedirs(flat, exist_ok=True)
    packages = list(CODE_PACKAGES)
    overlays = []
    for d in dirs:
        package = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read()).group(1)
        packages.append(package)
        res = os.path.join(d, 'res')
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        zip_path = os.path.join(flat, os.path.basename(d) + '.zip')
        if not os.path.isfile(zip_path):
            fixed = os.path.join(d, 'res-fixed')
            shutil.rmtree(fixed, ignore_errors=True)
            rewrite(res, fixed, macros)
            run('aapt2', 'compile', '--dir', fixed, '-o', zip_path)
        overlays.append(zip_path)
    app_zip = os.path.join(flat, 'app.zip')
    if os.path.exists(app_zip):
        os.remove(app_zip)
    run('aapt2', 'compile', '--dir', APP_RES, '-o', app_zip)
    overlays.append(app_zip)

    r_dir = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    apk = os.path.join(TARGET, 'resources.ap_')
    args = ['aapt2', 'link', '-o', apk, '-I', FRAMEWORK, '--manifest', MANIFEST, '--auto-add-overlay',
            '--java', r_dir, '--extra-packages', ':'.join(sorted(set(packages))), '--no-version-vectors',
            '--warn-manifest-validation']  # this aapt2 (API 29) doesn't know <queries> (API 30)
    if os.path.isdir(ASSETS):
        args += ['-A', ASSETS]
    for o in overlays:
        args += ['-R', o]
    run(*args)

    config = os.path.join(TARGET, 'robolectric-config', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % MANIFEST)
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_merged_assets=%s\n' % ASSETS)
        f.write('android_custom_package=fast.secure.free.proxy.yolo.vpn\n')


if __name__ == '__main__':
    main()
