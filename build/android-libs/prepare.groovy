// Unpacks the AARs that build/pom copied, jetifies the one built on the old support library,
// puts their classes on the class path and links all resources with Debian's aapt into R.java
// (app and library packages) and resources.ap_ for Robolectric.
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor
import groovy.ant.AntBuilder
import groovy.xml.XmlSlurper

def base = new File(project.basedir, '../..').canonicalFile
def out = new File(project.build.directory)
def ant = new AntBuilder()
ant.project.buildListeners.each { it.messageOutputLevel = 1 }

def unpack(AntBuilder ant, File dir, File x, File classes) {
    def names = []
    dir.listFiles().findAll { it.name.endsWith('.aar') }.sort().each { aar ->
        def to = new File(x, aar.name - '.aar')
        ant.unzip(src: aar, dest: to, overwrite: false)
        ant.unzip(dest: classes, overwrite: false) {
            fileset(dir: to, includes: 'classes.jar,libs/*.jar')
            patternset { exclude(name: 'META-INF/**') }
        }
        names << to
    }
    names
}

// recyclerview-swipe 1.1.4 is built on android.support: rewrite it to androidx as Android's build does
def swipe = new File(out, 'aar').listFiles().find { it.name.startsWith('recyclerview-swipe') }
if (swipe != null) {
    def jet = new File(out, 'aar-jet/' + swipe.name)
    if (!jet.exists()) {
        Processor.getField('Companion').get(null).createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
            .transform2([new FileMapping(swipe, jet)] as Set, false, false)
    }
    ant.copy(file: jet, tofile: swipe, overwrite: true)
}

def classes = new File(out, 'classes')
def libs = unpack(ant, new File(out, 'aar'), new File(out, 'aar-x'), classes)
def testAars = new File(out, 'aar-test')
if (testAars.exists()) unpack(ant, testAars, new File(out, 'aar-x'), new File(out, 'test-aar-classes'))

// aapt v1 rejects three things in these AARs' res: fix a copy of each res folder
def resDirs = [], packages = []
libs.each { lib ->
    def res = new File(lib, 'res')
    packages << new XmlSlurper().parse(new File(lib, 'AndroidManifest.xml')).@package.text()
    if (!res.exists() || res.list().length == 0) return
    def fixed = new File(lib, 'res-fixed')
    if (!fixed.exists()) {
        ant.copy(todir: fixed) { fileset(dir: res) }
        fixed.eachFileRecurse { f ->
            if (!f.name.endsWith('.xml')) return
            def t = f.getText('UTF-8'), o = t
            if (f.parentFile.name.startsWith('values')) {
                t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                t = t.replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
                t = t.replaceAll(/<attr format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
            } else {
                t = t.replaceAll(/"@id\//, '"@+id/')
            }
            if (t != o) f.write(t, 'UTF-8')
        }
    }
    resDirs << fixed
}

def gen = new File(out, 'generated-sources/r')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', "$base/src/main/AndroidManifest.xml", '-S', "$base/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-I', project.properties['framework.res'], '-A', "$base/src/main/assets", '-J', gen.path,
        '--extra-packages', packages.unique().findAll { it != 'com.lanlevan.myweather' }.join(':'),
        '-F', new File(out, 'resources.ap_').path]
def p = cmd.collect { it.toString() }.execute()
p.waitForProcessOutput(System.out, System.err)
if (p.exitValue() != 0) throw new RuntimeException('aapt failed: ' + cmd.join(' '))
