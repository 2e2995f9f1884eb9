package battle.tower.entity;

import com.mojang.authlib.properties.Property;

import java.util.Collection;

import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * The visible tower trainer. The battle itself runs against a hidden dummy; this entity only
 * stands at the NPC spot with a name, a facing and a skin.
 */
public class BattleTowerTrainerEntity extends class_1314 {
    private String trainerName;
    /**
     * A skin name, or "__random__" for the client to pick one.
     */
    private String customSkin;
    /**
     * The owner's "textures" property, so the client can draw the trainer in the player's skin.
     */
    private Property ownerTexture;

    public BattleTowerTrainerEntity(class_1299<? extends BattleTowerTrainerEntity> type, class_1937 world) {
        super(type, world);
    }

    public void cacheOwnerTextureProperty(class_3222 player) {
        Collection<Property> textures = player.method_7334().getProperties().get("textures");
        this.ownerTexture = textures == null || textures.isEmpty() ? null : textures.iterator().next();
    }

    public void setTrainerName(String trainerName) {
        this.trainerName = trainerName;
        this.method_5665(class_2561.method_43470(trainerName));
        this.method_5880(true);
    }

    public void setEntityYaw(float yaw) {
        this.method_36456(yaw);
        this.method_5636(yaw);
        this.method_5847(yaw);
    }

    public void setCustomSkin(String customSkin) {
        this.customSkin = customSkin;
    }
}
