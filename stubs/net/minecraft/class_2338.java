// Stand-in for Minecraft's BlockPos (class_2338): integer block coordinates.
package net.minecraft;

/**
 * Unlike Minecraft's BlockPos, this does not extend Vec3i, so only these getters exist.
 */
public class class_2338 {
    private final int x;
    private final int y;
    private final int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // ofFloored(Vec3d)
    public static class_2338 method_49638(class_243 pos) {
        return new class_2338((int) Math.floor(pos.field_1352), (int) Math.floor(pos.field_1351), (int) Math.floor(pos.field_1350));
    }

    // getX
    public int method_10263() {
        return x;
    }

    // getY
    public int method_10264() {
        return y;
    }

    // getZ
    public int method_10260() {
        return z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2338 other && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }
}
