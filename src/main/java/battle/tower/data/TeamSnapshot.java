package battle.tower.data;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_7923;

/**
 * The team a player locked in. Holds copies with the party's UUIDs, so a later change to the party
 * (item, ability, species) shows up against these. Saved as the few fields the party check
 * compares; the copies are rebuilt from them after a reload.
 */
public class TeamSnapshot {
    private UUID playerId;
    private final List<Member> members = new ArrayList<>();
    private transient List<Pokemon> team;

    private static class Member {
        UUID uuid;
        String species;
        String heldItem;
        String ability;
    }

    public void captureTeam(List<Pokemon> pokemon, UUID playerId) {
        this.playerId = playerId;
        members.clear();
        team = new ArrayList<>();
        for (Pokemon original : pokemon) {
            team.add(new Pokemon().copyFrom(original));
            Member member = new Member();
            member.uuid = original.getUuid();
            member.species = original.getSpecies().getName();
            class_1799 item = original.heldItem();
            member.heldItem = item.method_7960() ? null : class_7923.field_41178.method_10221(item.method_7909()).toString();
            member.ability = original.getAbility().getName();
            members.add(member);
        }
    }

    public List<Pokemon> getOriginalTeam() {
        if (team == null) {
            // Loaded from disk: rebuild the copies from the saved fields.
            team = new ArrayList<>();
            for (Member member : members) {
                String properties = "species=" + member.species + " ability=" + member.ability
                        + (member.heldItem != null ? " held_item=" + member.heldItem : "");
                Pokemon pokemon = PokemonProperties.Companion.parse(properties, " ", "=").create();
                pokemon.setUuid(member.uuid);
                team.add(pokemon);
            }
        }
        return team;
    }
}
