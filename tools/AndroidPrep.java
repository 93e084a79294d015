// Build step run by exec-maven-plugin: Maven puts no AAR on a class path, so this unpacks each
// AAR that dependency:copy-dependencies left in target/aars (classes.jar and libs/*.jar into
// target/classes) and runs Debian's aapt on the app's and the libraries' resources, which makes
// R for the app and each library and the resource package that Robolectric loads.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidPrep {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]), srcMain = Paths.get(args[1]);
        String frameworkRes = args[2];
        Path classes = target.resolve("classes"), exploded = target.resolve("aars-exploded");
        Files.createDirectories(classes);
        List<Path> aars = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(target.resolve("aars"), "*.aar")) {
            ds.forEach(aars::add);
        }
        // androidx core also holds a few android.support.v4 classes: the support copies must win,
        // so androidx AARs are unpacked first and the others over them.
        aars.sort(Comparator.comparing((Path p) -> !isAndroidx(p)).thenComparing(Path::toString));
        List<String> resArgs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        packages.add("com.garrovo.android");
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = exploded.resolve(name);
            unzip(aar, dir);
            Path jar = dir.resolve("classes.jar");
            if (Files.exists(jar)) unzip(jar, classes);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                    for (Path l : ds) unzip(l, classes);
                }
            }
            Path res = dir.resolve("res");
            // androidx res clashes with the support library's attributes: not merged.
            if (!isAndroidx(aar) && Files.isDirectory(res) && res.toFile().list().length > 0) {
                resArgs.add("-S");
                resArgs.add(res.toString());
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", srcMain.resolve("AndroidManifest.xml").toString(),
                "-S", srcMain.resolve("res").toString()));
        cmd.addAll(resArgs);
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-I", frameworkRes,
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
    }

    static boolean isAndroidx(Path aar) {
        return aar.getFileName().toString().startsWith("androidx.");
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
