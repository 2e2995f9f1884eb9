// Stand-in for the RCT API's Gimmicks: what a trainer's Pokemon may use (tera type or null,
// dynamax, Z-moves).
package com.gitlab.srcmc.rctapi.api.models;

public class Gimmicks {
    private final String teraType;
    private final boolean dynamax;
    private final boolean zMove;

    public Gimmicks(String teraType, boolean dynamax, boolean zMove) {
        this.teraType = teraType;
        this.dynamax = dynamax;
        this.zMove = zMove;
    }

    public String getTeraType() {
        return teraType;
    }

    public boolean isDynamax() {
        return dynamax;
    }

    public boolean isZMove() {
        return zMove;
    }
}
