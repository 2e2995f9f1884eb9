// Stand-in for Minecraft's MutableText (class_5250): a literal or a translatable text. A
// translatable one is resolved through assets/<namespace>/lang/en_us.json on the class path,
// where the namespace is the key's part before the first dot.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_5250 implements class_2561 {
    private static final Map<String, Map<String, String>> LANG = new ConcurrentHashMap<>();

    private final String literal;
    private final String key;
    private final Object[] args;

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    // formatted(Formatting); formatting does not change getString(), so it is not kept
    public class_5250 method_27692(class_124 formatting) {
        return this;
    }

    // formatted(Formatting...)
    public class_5250 method_27695(class_124... formattings) {
        return this;
    }

    @Override
    public String getString() {
        if (key == null) {
            return literal;
        }
        String pattern = lang(key.split("\\.", 2)[0]).getOrDefault(key, key);
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof class_2561 text ? text.getString() : args[i];
        }
        try {
            // Java's formatter here accepts any conversion, such as %d or %.2f, unlike Minecraft's
            // translatable text, which takes only %s, %n$s and %% and treats anything else as an
            // invalid pattern.
            return String.format(pattern, values);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    // host-side: the translation key, null for a literal
    public String getKey() {
        return key;
    }

    private static Map<String, String> lang(String namespace) {
        return LANG.computeIfAbsent(namespace, ns -> {
            Map<String, String> entries = new HashMap<>();
            try {
                Enumeration<URL> files = class_5250.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        Map<String, String> read = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
                        if (read != null) {
                            entries.putAll(read);
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the lang file of " + ns, e);
            }
            return entries;
        });
    }
}
