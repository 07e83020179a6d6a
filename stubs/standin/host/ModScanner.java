// Stand-in for FML's mod discovery (the host's part): finds annotated classes in the directory or jar that holds
// META-INF/neoforge.mods.toml, reading the class files' bytes so that nothing is loaded to find them.
package standin.host;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

final class ModScanner {
    private ModScanner() {}

    /** Names of the mod's classes whose bytes mention one of the annotations (the caller checks them loaded). */
    static Set<String> annotatedClasses(ClassLoader cl, Class<?>... annotations) throws IOException {
        List<String> descriptors = new ArrayList<>();
        for (Class<?> a : annotations) descriptors.add("L" + a.getName().replace('.', '/') + ";");
        Set<String> out = new LinkedHashSet<>();
        try {
            for (URL url : Collections.list(cl.getResources("META-INF/neoforge.mods.toml"))) {
                if (url.getProtocol().equals("jar")) {
                    Path jar = Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
                    try (FileSystem fs = FileSystems.newFileSystem(jar)) {
                        scan(fs.getPath("/"), descriptors, out);
                    }
                } else {
                    scan(Path.of(url.toURI()).getParent().getParent(), descriptors, out);
                }
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return out;
    }

    private static void scan(Path root, List<String> descriptors, Set<String> out) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(root)) {
            files = s.filter(p -> p.toString().endsWith(".class") && !p.endsWith("module-info.class")).toList();
        }
        for (Path p : files) {
            String bytes = new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1);
            // Matching descriptor text in raw bytes also picks classes that merely reference an
            // annotation, unlike FML, which reads class annotations with ASM.
            if (descriptors.stream().anyMatch(bytes::contains)) {
                String rel = root.relativize(p).toString().replace('\\', '/');
                out.add(rel.substring(0, rel.length() - ".class".length()).replace('/', '.'));
            }
        }
    }
}
