// Stand-in for Minecraft's MobEntity (class_1308): a living entity with AI and persistence flags.
package net.minecraft;

public class class_1308 extends class_1309 {
    private boolean aiDisabled;
    private boolean persistent;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    // setAiDisabled
    public void method_5977(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
    }

    // setPersistent
    public void method_5971() {
        persistent = true;
    }
}
