package battle.tower.battle;

import battle.tower.BattleTower;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_3222;

/**
 * One boss fought by several players at once. Each participant has an own battle against the
 * same boss Pokemon; the damage done in any of them is taken from one shared health pool, and
 * the boss is refilled while the pool lasts. The pool at zero is a win for everyone; when every
 * participant is out (lost or forfeited), the fight is lost.
 */
public class BossInstance {

    private static final Map<UUID, BossInstance> BY_BATTLE = new HashMap<>();

    private final UUID instanceId = UUID.randomUUID();
    private final int floor;
    private final String bossName;
    private final List<class_3222> participants;
    private final PokemonEntity bossEntity;
    private final Map<UUID, PokemonBattle> battles = new LinkedHashMap<>();
    private final Set<UUID> endedBattles = new HashSet<>();
    private final Set<UUID> outPlayers = new HashSet<>();
    private float remainingHp;
    private Consumer<Boolean> onEnd;
    private boolean finished;

    /**
     * baseEntityHp is the boss Pokemon's own max health; the refill uses the Pokemon's current
     * max health, so it is not kept.
     */
    public BossInstance(int floor, String bossName, float sharedMaxHp, float baseEntityHp,
                        List<class_3222> participants, PokemonEntity bossEntity) {
        this.floor = floor;
        this.bossName = bossName;
        this.remainingHp = sharedMaxHp;
        this.participants = List.copyOf(participants);
        this.bossEntity = bossEntity;
    }

    public void addBattle(UUID battleId, PokemonBattle battle) {
        battles.put(battleId, battle);
        BY_BATTLE.put(battleId, this);
    }

    public static BossInstance getForBattle(UUID battleId) {
        return BY_BATTLE.get(battleId);
    }

    public UUID getInstanceId() {
        return instanceId;
    }

    public void setOnEnd(Consumer<Boolean> onEnd) {
        this.onEnd = onEnd;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Runs every live instance once (server tick).
     */
    public static void tickAll() {
        for (BossInstance instance : new LinkedHashSet<>(BY_BATTLE.values())) {
            instance.tick();
        }
    }

    private void tick() {
        if (!finished && drainBossDamage()) {
            win(null);
        }
    }

    /**
     * Ends the battles started so far and removes the boss, without calling back.
     */
    public void abortStartup() {
        finished = true;
        endRemainingBattles();
        close();
    }

    /**
     * That participant's battle ends, the manager ends their run as a loss, and the participant
     * is out.
     */
    public void forfeitByPlayer(UUID playerId) {
        if (finished) {
            return;
        }
        for (Map.Entry<UUID, PokemonBattle> entry : battles.entrySet()) {
            if (playerId.equals(playerIdOf(entry.getValue())) && endedBattles.add(entry.getKey())) {
                entry.getValue().end();
            }
        }
        for (class_3222 participant : participants) {
            if (participant.method_5667().equals(playerId)) {
                BattleTowerManager.onBattleLoss(participant);
            }
        }
        markOut(playerId);
    }

    /**
     * One of this instance's battles was won by a side. A boss win puts that participant out. A
     * player win (the boss fainted there) takes the boss's lost health from the pool; the fight is
     * won when the pool is empty, else that participant is out.
     */
    public void onBattleVictory(BattleVictoryEvent event) {
        PokemonBattle battle = event.getBattle();
        if (finished || !endedBattles.add(battle.getBattleId())) {
            return;
        }
        boolean playersWon = event.getWinners().stream().anyMatch(actor -> actor instanceof PlayerBattleActor);
        if (playersWon && drainBossDamage()) {
            win(battle);
        } else {
            markOut(playerIdOf(battle));
        }
    }

    /**
     * Takes the health the boss lost since the last check from the pool and refills the boss while
     * the pool lasts. True when the pool is empty.
     */
    private boolean drainBossDamage() {
        Pokemon boss = bossEntity.getPokemon();
        int lost = boss.getMaxHealth() - boss.getCurrentHealth();
        if (lost <= 0) {
            return false;
        }
        remainingHp = Math.max(0, remainingHp - lost);
        if (remainingHp > 0) {
            boss.setCurrentHealth(boss.getMaxHealth());
        }
        return remainingHp <= 0;
    }

    private void win(PokemonBattle decidingBattle) {
        BattleTower.LOGGER.info("[BossBattle] {} defeated on floor {} (instance {})", bossName, floor, instanceId);
        finished = true;
        if (decidingBattle != null) {
            endedBattles.add(decidingBattle.getBattleId());
        }
        for (PokemonBattle battle : battles.values()) {
            BattleTowerManager.captureGiratinaPhase1Teams(battle, participants.get(0).method_5682());
        }
        endRemainingBattles();
        close();
        if (onEnd != null) {
            onEnd.accept(true);
        }
    }

    private void markOut(UUID playerId) {
        if (playerId != null) {
            outPlayers.add(playerId);
        }
        for (class_3222 participant : participants) {
            if (!outPlayers.contains(participant.method_5667())) {
                return;
            }
        }
        finished = true;
        endRemainingBattles();
        close();
        if (onEnd != null) {
            onEnd.accept(false);
        }
    }

    private void endRemainingBattles() {
        for (Map.Entry<UUID, PokemonBattle> entry : battles.entrySet()) {
            if (endedBattles.add(entry.getKey())) {
                entry.getValue().end();
            }
        }
    }

    // Removes the boss entity and the battle id lookups.
    private void close() {
        if (!bossEntity.method_31481()) {
            bossEntity.method_31472();
        }
        BY_BATTLE.values().removeIf(instance -> instance == this);
    }

    private static UUID playerIdOf(PokemonBattle battle) {
        for (BattleActor actor : battle.getActors()) {
            if (actor instanceof PlayerBattleActor) {
                return actor.getUuid();
            }
        }
        return null;
    }
}
