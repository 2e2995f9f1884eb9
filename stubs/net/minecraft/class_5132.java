// Stand-in for Minecraft's DefaultAttributeContainer (class_5132): only its Builder is named, and
// the stand-in keeps no attribute values.
package net.minecraft;

public class class_5132 {
    // Builder
    public static class class_5133 {
    }
}
