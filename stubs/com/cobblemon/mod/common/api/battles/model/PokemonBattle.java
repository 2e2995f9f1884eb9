// Stand-in for Cobblemon's PokemonBattle: two sides fighting. end() stops it quietly; the host,
// playing the battle engine, decides it with winWith, which fires BATTLE_VICTORY.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final BattleFormat format;
    private final BattleSide side1;
    private final BattleSide side2;
    private boolean ended;

    public PokemonBattle(BattleFormat format, BattleSide side1, BattleSide side2) {
        this.format = format;
        this.side1 = side1;
        this.side2 = side2;
        for (BattleActor actor : getActors()) {
            actor.setBattle(this);
        }
    }

    public UUID getBattleId() {
        return battleId;
    }

    public BattleFormat getFormat() {
        return format;
    }

    public BattleSide getSide1() {
        return side1;
    }

    public BattleSide getSide2() {
        return side2;
    }

    public List<BattleActor> getActors() {
        List<BattleActor> actors = new ArrayList<>(List.of(side1.getActors()));
        actors.addAll(List.of(side2.getActors()));
        return actors;
    }

    // host-side (also read by BattleRegistry)
    public Set<UUID> getPlayerUuids() {
        Set<UUID> players = new HashSet<>();
        for (BattleActor actor : getActors()) {
            if (actor instanceof PlayerBattleActor) {
                players.add(actor.getUuid());
            }
        }
        return players;
    }

    public boolean isEnded() {
        return ended;
    }

    public void end() {
        if (!ended) {
            ended = true;
            BattleRegistry.INSTANCE.closeBattle(this);
        }
    }

    // host-side: the battle engine's verdict. Ends the battle, then posts BATTLE_VICTORY.
    public void winWith(BattleSide winners) {
        // Once the battle has ended, through end() or an earlier verdict, further calls return
        // here. As a result this stub posts BATTLE_VICTORY at most once per battle.
        if (ended) {
            return;
        }
        BattleSide losers = winners == side1 ? side2 : side1;
        end();
        CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(this, List.of(winners.getActors()), List.of(losers.getActors())));
    }
}
