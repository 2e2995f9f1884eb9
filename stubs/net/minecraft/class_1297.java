// Stand-in for Minecraft's Entity (class_1297): keeps its world, position, facing, velocity,
// name, flags and removed state.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_1297 {
    public boolean field_6037; // velocityModified
    public boolean field_5960; // noClip

    final class_1299<?> type;
    class_1937 world;
    UUID uuid = UUID.randomUUID();
    private final class_2945 dataTracker = new class_2945();
    private class_243 pos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    private float bodyYaw;
    private float headYaw;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean silent;
    private boolean invisible;
    private boolean customNameVisible;
    private boolean removed;
    private class_2561 customName;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    // getUuid
    public UUID method_5667() {
        return uuid;
    }

    // getName: the custom name, else the type's id
    public class_2561 method_5477() {
        // Without a custom name this gives the type id as literal text, unlike Minecraft, which
        // gives the type's translatable name.
        return customName != null ? customName : class_2561.method_43470(type.id);
    }

    // getServer
    public MinecraftServer method_5682() {
        return world == null ? null : world.server;
    }

    // getWorld
    public class_1937 method_37908() {
        return world;
    }

    // getPos
    public class_243 method_19538() {
        return pos;
    }

    // getX
    public double method_23317() {
        return pos.field_1352;
    }

    // getZ
    public double method_23321() {
        return pos.field_1350;
    }

    // getYaw
    public float method_36454() {
        return yaw;
    }

    // getPitch
    public float method_36455() {
        return pitch;
    }

    // setYaw
    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    // setPitch
    void method_36457(float pitch) {
        this.pitch = pitch;
    }

    // setBodyYaw
    public void method_5636(float bodyYaw) {
        this.bodyYaw = bodyYaw;
    }

    // setHeadYaw
    public void method_5847(float headYaw) {
        this.headYaw = headYaw;
    }

    // setPosition
    public void method_5814(double x, double y, double z) {
        pos = new class_243(x, y, z);
    }

    // setInvulnerable
    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    // setNoGravity
    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    // setSilent
    public void method_5803(boolean silent) {
        this.silent = silent;
    }

    // setInvisible
    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    // setCustomName
    public void method_5665(class_2561 name) {
        customName = name;
    }

    // setCustomNameVisible
    public void method_5880(boolean visible) {
        customNameVisible = visible;
    }

    // getDataTracker
    public class_2945 method_5841() {
        return dataTracker;
    }

    // getNameForScoreboard
    public String method_5820() {
        return uuid.toString();
    }

    // addVelocity
    public void method_5762(double x, double y, double z) {
        velocity = velocity.method_1019(new class_243(x, y, z));
    }

    // isRemoved
    public boolean method_31481() {
        return removed;
    }

    // discard
    public void method_31472() {
        // This only sets the removed flag and the entity stays in its world's list, unlike
        // Minecraft, where discarding also takes it out of the world.
        removed = true;
    }
}
