#!/usr/bin/env python3
"""Android build steps that Maven lacks (there is no Android SDK here): puts the classes of the AAR
dependencies where javac and surefire see them, compiles the app's and the libraries' resources with
Debian's aapt into R and a resource apk, and tells Robolectric where the manifest and that apk are."""
import glob
import os
import re
import subprocess
import sys
import zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = sys.argv[1] if len(sys.argv) > 1 else os.path.join(root, 'target')
manifest = os.path.join(root, 'src', 'main', 'AndroidManifest.xml')
framework = '/usr/share/android-framework-res/framework-res.apk'
classes = os.path.join(target, 'classes')
resource_apk = os.path.join(target, 'resources.ap_')


def extract_classes(jar):
    with zipfile.ZipFile(jar) as z:
        for entry in z.namelist():
            if entry.endswith('.class') and 'module-info' not in entry and not entry.startswith('META-INF/'):
                z.extract(entry, classes)


def fix_resources(res, r_txt):
    # aapt of Android 10 refuses a few forms that newer AARs use
    for values in glob.glob(os.path.join(res, 'values*', '*.xml')):
        with open(values, encoding='utf-8') as f:
            text = f.read()
        fixed = re.sub(r'<id(\s+name="[^"]*")\s*/>', r'<item type="id"\1/>', text)
        fixed = re.sub(r'<attr format="[^"]*" (name="android:[^"]*")', r'<attr \1', fixed)
        if fixed != text:
            with open(values, 'w', encoding='utf-8') as f:
                f.write(fixed)
    if os.path.exists(r_txt) and glob.glob(os.path.join(res, 'layout*')):
        # layouts that name an id before the file that declares it: declare every id up front
        with open(r_txt) as f:
            ids = sorted({line.split()[2] for line in f if line.startswith('int id ')})
        with open(os.path.join(res, 'values', 'zz_declared_ids.xml'), 'w') as f:
            f.write('<resources>\n%s</resources>\n' % ''.join('<item type="id" name="%s"/>\n' % i for i in ids))


def main():
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(target, 'aar', '*.aar'))):
        out = os.path.join(target, 'aar-unpacked', os.path.basename(aar)[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out, [e for e in z.namelist() if not e.startswith('jni/')])
            for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
                if os.path.exists(jar):
                    extract_classes(jar)
            if os.path.isdir(os.path.join(out, 'res')):
                fix_resources(os.path.join(out, 'res'), os.path.join(out, 'R.txt'))
        if os.path.isdir(os.path.join(out, 'res')):
            res_dirs.append(os.path.join(out, 'res'))
        with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        if package not in packages:
            packages.append(package)

    gen = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(gen, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
               '-S', os.path.join(root, 'src', 'main', 'res')]
    for res in res_dirs:
        command += ['-S', res]
    command += ['-I', framework, '--extra-packages', ':'.join(packages), '-J', gen, '-F', resource_apk]
    subprocess.run(command, check=True)

    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=net.mivitia.smv\n'
                % (manifest, resource_apk))


main()
