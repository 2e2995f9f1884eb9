package battle.tower.data;

import battle.tower.config.BattleTowerConfig;

/**
 * One player's tower state, saved as JSON by TowerDataManager.
 */
public class PlayerTowerData {
    private boolean partyLockedIn;
    private boolean runActive;
    private int currentFloor = 1;
    private int currentStreak;
    private int bestFloor;
    private int battlePoints;
    // Epoch millis before which no new run may start.
    private long cooldownEndsAt;
    private TeamSnapshot teamSnapshot;
    private BattleSettings battleSettings;
    // Only set by editing the saved file: the next solo battle fights this trainer.
    private String forcedTeamName;

    public boolean isRunActive() {
        return runActive;
    }

    public boolean isPartyLockedIn() {
        return partyLockedIn;
    }

    public void lockInTeam(TeamSnapshot snapshot, BattleSettings settings) {
        this.teamSnapshot = snapshot;
        this.battleSettings = settings;
        this.partyLockedIn = true;
    }

    /**
     * Drops the locked team and its settings.
     */
    public void clearPendingRun() {
        partyLockedIn = false;
        teamSnapshot = null;
        battleSettings = null;
    }

    public void startRun() {
        runActive = true;
        currentFloor = 1;
        currentStreak = 0;
        bestFloor = Math.max(bestFloor, currentFloor);
    }

    public void onWin() {
        currentFloor++;
        currentStreak++;
        bestFloor = Math.max(bestFloor, currentFloor);
    }

    public int onLoss() {
        return endRun();
    }

    public int forfeitRun() {
        return endRun();
    }

    /**
     * Ends the run, releases the team and starts the cooldown. Pays one BP per floor cleared.
     */
    private int endRun() {
        int earned = Math.max(0, currentFloor - 1);
        battlePoints += earned;
        runActive = false;
        clearPendingRun();
        cooldownEndsAt = System.currentTimeMillis() + BattleTowerConfig.get().runCooldownSeconds * 1000L;
        return earned;
    }

    /**
     * Seconds left before a new run may start, rounded up; 0 when none.
     */
    public int getRemainingCooldown() {
        long left = cooldownEndsAt - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + 999) / 1000);
    }

    public int getCurrentFloor() {
        return currentFloor;
    }

    public int getCurrentStreak() {
        return currentStreak;
    }

    public TeamSnapshot getTeamSnapshot() {
        return teamSnapshot;
    }

    public BattleSettings getBattleSettings() {
        return battleSettings;
    }

    public String consumeForcedTeamName() {
        String name = forcedTeamName;
        forcedTeamName = null;
        return name;
    }

    public int getBattlePoints() {
        return battlePoints;
    }

    public int getBestFloor() {
        return bestFloor;
    }
}
