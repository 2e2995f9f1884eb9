// Stand-in for the RCT API's TrainerPlayer: a player fighting with their party.
package com.gitlab.srcmc.rctapi.api.trainer;

import net.minecraft.class_3222;

public class TrainerPlayer extends Trainer {
    private final class_3222 player;

    public TrainerPlayer(class_3222 player) {
        this.player = player;
    }

    public class_3222 getPlayer() {
        return player;
    }
}
