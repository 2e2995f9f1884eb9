// Stand-in for Minecraft's scoreboard Team (class_268): a colour.
package net.minecraft;

public class class_268 {
    private class_124 color;

    class_268() {
    }

    // setColor
    public void method_1141(class_124 color) {
        this.color = color;
    }
}
