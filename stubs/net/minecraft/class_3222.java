// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player with a profile; it records
// the messages it is sent and moves between worlds when teleported.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final GameProfile profile;
    private final List<class_2561> messages = new ArrayList<>();

    // server: the world's server
    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    // sendMessage
    public void method_43496(class_2561 message) {
        messages.add(message);
    }

    // host-side: every message sent to this player, oldest first
    public List<class_2561> getMessages() {
        return messages;
    }

    // getServerWorld
    public class_3218 method_51469() {
        return (class_3218) world;
    }

    // teleport(world, x, y, z, yaw, pitch): leaves the old world for the target one
    public void method_14251(class_3218 target, double x, double y, double z, float yaw, float pitch) {
        if (target != world) {
            world.entities.remove(this);
            world = target;
            target.entities.add(this);
        }
        method_5814(x, y, z);
        method_36456(yaw);
        method_5847(yaw);
        method_36457(pitch);
    }

    // getGameProfile
    public GameProfile method_7334() {
        return profile;
    }

    // getName: the profile name
    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    // getNameForScoreboard: the profile name
    @Override
    public String method_5820() {
        return profile.getName();
    }
}
