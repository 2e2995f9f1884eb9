// Stand-in for Minecraft's Identifier (class_2960): a namespace and a path, checked like the real one.
package net.minecraft;

public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        if (!namespace.matches("[a-z0-9._-]*") || !path.matches("[a-z0-9/._-]*")) {
            // This throws IllegalArgumentException where Minecraft throws its own
            // InvalidIdentifierException.
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in identifier: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    // of(namespace, path)
    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    // of("ns:path"); without a colon the namespace is "minecraft"
    public static class_2960 method_60654(String id) {
        // A leading colon leaves an empty namespace here, while Minecraft's falls back to
        // "minecraft". For example, ":stone" gives ":stone" instead of "minecraft:stone".
        int colon = id.indexOf(':');
        return colon < 0 ? new class_2960("minecraft", id) : new class_2960(id.substring(0, colon), id.substring(colon + 1));
    }

    // getNamespace
    public String method_12836() {
        return namespace;
    }

    // getPath
    public String method_12832() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }
}
