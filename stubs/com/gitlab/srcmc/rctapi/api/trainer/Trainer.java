// Stand-in for the RCT API's Trainer: a party that can take part in a battle.
package com.gitlab.srcmc.rctapi.api.trainer;

public abstract class Trainer {
}
