package battle.tower.battle;

/**
 * Battle gimmicks unlock by floor: each is allowed from its first floor on.
 */
public class GimmickRestrictions {

    public enum Gimmick {
        TERA(10),
        DYNAMAX(20),
        Z_MOVE(5);

        private final int firstFloor;

        Gimmick(int firstFloor) {
            this.firstFloor = firstFloor;
        }
    }

    public static boolean isGimmickAllowed(int floor, Gimmick gimmick) {
        return floor >= gimmick.firstFloor;
    }
}
