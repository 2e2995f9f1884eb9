// Stand-in for Minecraft's scoreboard Team (class_268): a colour and its members.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class class_268 {
    final Set<String> members = new LinkedHashSet<>();
    private class_124 color;

    class_268() {
    }

    // setColor
    public void method_1141(class_124 color) {
        this.color = color;
    }

    // host-side
    public Set<String> getPlayerList() {
        return Collections.unmodifiableSet(members);
    }
}
