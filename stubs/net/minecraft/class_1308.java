// Stand-in for Minecraft's MobEntity (class_1308): a living entity with AI and persistence flags.
package net.minecraft;

public class class_1308 extends class_1309 {
    private boolean aiDisabled;
    private boolean persistent;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    // createMobAttributes
    public static class_5132.class_5133 method_26828() {
        return new class_5132.class_5133();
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
