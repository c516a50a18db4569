import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step run by Maven (antrun): does for AAR dependencies what the Android Gradle plugin would.
 * Unpacks each AAR of target/aars (main) and target/aars-test (test only), rewrites those built on the
 * old support library to AndroidX (Jetifier), mends what Debian's aapt v1 rejects in their resources,
 * puts their classes into target/classes or target/test-classes, runs aapt on the app's res plus every
 * AAR's res (R.java, R.txt, resources.ap_), and writes an R class for each library package.
 * Usage: java AarBuild.java BASEDIR
 */
public class AarBuild {
    static final String APP_PACKAGE = "com.velvania.velvania";
    static final Set<String> NO_R = Set.of(APP_PACKAGE, "com.google.android.gms.nearby");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Path unpacked = target.resolve("aar");
        List<Path> mainAars = unpackAll(target.resolve("aars"), unpacked, target.resolve("classes"));
        unpackAll(target.resolve("aars-test"), unpacked, target.resolve("test-classes"));
        runAapt(base, target, mainAars);
        writeLibraryRs(target, mainAars);
    }

    static List<Path> unpackAll(Path aarDir, Path unpacked, Path classes) throws Exception {
        List<Path> dirs = new ArrayList<>();
        if (!Files.isDirectory(aarDir)) return dirs;
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            Path done = dir.resolve(".done");
            if (!Files.exists(done) || Files.getLastModifiedTime(done).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                deleteTree(dir);
                Path source = aar;
                if (usesSupportLibrary(aar)) {
                    source = unpacked.resolve(name + "-jetified.aar");
                    jetify(aar, source);
                }
                unzip(source, dir);
                mendResources(dir.resolve("res"));
                Files.writeString(done, "");
            }
            unzipClasses(dir, classes);
            dirs.add(dir);
        }
        return dirs;
    }

    static boolean usesSupportLibrary(Path aar) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            ZipEntry classesJar = zip.getEntry("classes.jar");
            if (classesJar == null) return false;
            byte[] jar = zip.getInputStream(classesJar).readAllBytes();
            Path tmp = Files.createTempFile("classes", ".jar");
            try {
                Files.write(tmp, jar);
                try (ZipFile inner = new ZipFile(tmp.toFile())) {
                    boolean androidx = inner.stream().anyMatch(e -> e.getName().startsWith("androidx/"));
                    if (androidx) return false;
                    for (ZipEntry e : Collections.list(inner.entries())) {
                        if (!e.getName().endsWith(".class")) continue;
                        String text = new String(inner.getInputStream(e).readAllBytes(), StandardCharsets.ISO_8859_1);
                        if (text.contains("android/support/")) return true;
                    }
                }
            } finally {
                Files.delete(tmp);
            }
        }
        return false;
    }

    static void jetify(Path from, Path to) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform(Set.of(new FileMapping(from.toFile(), to.toFile())), false);
    }

    /** aapt v1 rejects <id name=../> in values, format on android: attrs in declare-styleable, and forward @id/ in layouts. */
    static void mendResources(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).toList();
        }
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            String text = Files.readString(f, StandardCharsets.UTF_8);
            String mended = text;
            if (dir.startsWith("values")) {
                mended = mended.replaceAll("<id\\s+name=", "<item type=\"id\" name=");
                Matcher attr = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*>").matcher(mended);
                StringBuilder sb = new StringBuilder();
                while (attr.find()) {
                    attr.appendReplacement(sb, Matcher.quoteReplacement(attr.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                }
                mended = attr.appendTail(sb).toString();
            } else if (dir.startsWith("layout")) {
                mended = mended.replace("\"@id/", "\"@+id/");
            }
            if (!mended.equals(text)) Files.writeString(f, mended, StandardCharsets.UTF_8);
        }
    }

    static void unzipClasses(Path dir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        for (Path jar : jars) unzip(jar, classes);
    }

    static void runAapt(Path base, Path target, List<Path> aars) throws Exception {
        Path gen = target.resolve("generated-sources/r");
        Path symbols = target.resolve("r-symbols");
        Path assets = target.resolve("merged-assets");
        deleteTree(gen);
        deleteTree(assets);
        Files.createDirectories(gen);
        Files.createDirectories(symbols);
        Files.createDirectories(assets);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        for (Path aar : aars) {
            if (Files.isDirectory(aar.resolve("res"))) {
                cmd.add("-S");
                cmd.add(aar.resolve("res").toString());
            }
            if (Files.isDirectory(aar.resolve("assets"))) copyTree(aar.resolve("assets"), assets);
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) copyTree(base.resolve("src/main/assets"), assets);
        cmd.addAll(List.of("-A", assets.toString(), "-J", gen.toString(), "--output-text-symbols", symbols.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /** Each library's R holds the names of its own R.txt with the values aapt gave them for the app. */
    static void writeLibraryRs(Path target, List<Path> aars) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(target.resolve("r-symbols/R.txt"))) {
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) values.put(parts[1] + " " + parts[2], line);
        }
        Map<String, TreeMap<String, TreeSet<String>>> packages = new TreeMap<>();
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        for (Path aar : aars) {
            Path rtxt = aar.resolve("R.txt");
            if (!Files.exists(rtxt) || Files.size(rtxt) == 0) continue;
            Matcher m = pkg.matcher(Files.readString(aar.resolve("AndroidManifest.xml")));
            if (!m.find() || NO_R.contains(m.group(1))) continue;
            TreeMap<String, TreeSet<String>> types = packages.computeIfAbsent(m.group(1), k -> new TreeMap<>());
            for (String line : Files.readAllLines(rtxt)) {
                String[] parts = line.split(" ", 4);
                if (parts.length == 4 && values.containsKey(parts[1] + " " + parts[2])) {
                    types.computeIfAbsent(parts[1], k -> new TreeSet<>()).add(parts[2]);
                }
            }
        }
        for (Map.Entry<String, TreeMap<String, TreeSet<String>>> e : packages.entrySet()) {
            StringBuilder java = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeSet<String>> type : e.getValue().entrySet()) {
                java.append("  public static final class ").append(type.getKey()).append(" {\n");
                for (String name : type.getValue()) {
                    String[] parts = values.get(type.getKey() + " " + name).split(" ", 4);
                    String value = parts[0].equals("int[]") ? "new int[] " + parts[3] : parts[3];
                    java.append("    public static final ").append(parts[0]).append(' ').append(name)
                            .append(" = ").append(value).append(";\n");
                }
                java.append("  }\n");
            }
            java.append("}\n");
            Path file = target.resolve("generated-sources/r/" + e.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, java.toString());
        }
    }

    static void unzip(Path zipFile, Path into) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                Path out = into.resolve(e.getName()).normalize();
                if (!out.startsWith(into.normalize()) || e.getName().matches("META-INF/[^/]*\\.(SF|RSA|DSA|MF)")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.toList()) {
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Collections.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
