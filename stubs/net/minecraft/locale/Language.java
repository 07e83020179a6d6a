// Stand-in for Minecraft's language: the en_us lang files on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static Language instance;
    private final Map<String, String> texts = new HashMap<>();

    private Language() {
        // Only these namespaces load, in en_us; Minecraft reads every namespace in the chosen
        // locale.
        for (String ns : new String[]{"minecraft", "gtceu", "modern_terminal"}) {
            try {
                Enumeration<URL> urls = Language.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(r).getAsJsonObject().entrySet()
                                .forEach(e -> texts.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (IOException | RuntimeException e) {
                // A missing or broken file leaves its keys untranslated.
            }
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }
    public String getOrDefault(String key) { return texts.getOrDefault(key, key); }
}
