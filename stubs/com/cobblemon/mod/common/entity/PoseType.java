// Stand-in for Cobblemon's PoseType: how a Pokemon entity is posed.
package com.cobblemon.mod.common.entity;

public enum PoseType {
    STAND, HOVER
}
