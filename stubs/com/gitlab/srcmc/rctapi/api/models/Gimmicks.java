// Stand-in for the RCT API's Gimmicks: what a trainer's Pokemon may use (dynamax, Z-moves; the
// tera type is not kept).
package com.gitlab.srcmc.rctapi.api.models;

public class Gimmicks {
    private final boolean dynamax;
    private final boolean zMove;

    public Gimmicks(String teraType, boolean dynamax, boolean zMove) {
        this.dynamax = dynamax;
        this.zMove = zMove;
    }

    public boolean isDynamax() {
        return dynamax;
    }

    public boolean isZMove() {
        return zMove;
    }
}
