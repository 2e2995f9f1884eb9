// Stand-in for Architectury's PlayerEvent: a player leaving the server.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.class_3222;

public interface PlayerEvent {
    Event<PlayerQuit> PLAYER_QUIT = EventFactory.createLoop(PlayerQuit.class);

    interface PlayerQuit {
        void quit(class_3222 player);
    }
}
