// Stand-in for Minecraft's Text (class_2561): literal and translatable text, read as a plain string.
package net.minecraft;

public interface class_2561 {
    // literal(String)
    static class_5250 method_43470(String text) {
        return new class_5250(text, null, new Object[0]);
    }

    // translatable(key, args...)
    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    String getString();
}
