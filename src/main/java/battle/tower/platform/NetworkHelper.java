/*
 * Builds server-to-client packets from server state, either the player's tower data or the shared
 * list of active players, and sends each only to the given player.
 */
package battle.tower.platform;

import battle.tower.data.ActivePlayerTracker;
import battle.tower.data.PlayerTowerData;
import battle.tower.data.TowerDataManager;
import battle.tower.network.BattleTowerNetwork;

import net.minecraft.class_3222;

public class NetworkHelper {

    public static void sendDataToClient(class_3222 player) {
        // getPlayerData loads from disk on first use, so this call can create a cache entry.
        PlayerTowerData data = TowerDataManager.getPlayerData(player.method_5667());
        // The cooldown is sent as seconds left at send time, rounded up, so it goes stale on the
        // client after receipt.
        BattleTowerNetwork.sendToPlayer(player, new BattleTowerNetwork.TowerDataPayload(
            data.isPartyLockedIn(),
            data.isRunActive(),
            data.getCurrentFloor(),
            data.getCurrentStreak(),
            data.getBestFloor(),
            data.getBattlePoints(),
            data.getRemainingCooldown()
        ));
    }

    public static void sendActivePlayersToClient(class_3222 player) {
        BattleTowerNetwork.sendToPlayer(player,
            new BattleTowerNetwork.ActivePlayersPayload(ActivePlayerTracker.getActivePlayers()));
    }
}
