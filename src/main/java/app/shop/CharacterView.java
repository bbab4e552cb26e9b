package app.shop;

import com.esotericsoftware.spine.Bone;
import game.hud.GameHud;

/**
 * Where rewards gather on the gameplay screen when no result screen offers its own bone.
 */
public abstract class CharacterView {

    /** The HUD's coin bone, or null before the HUD is built. */
    public static Bone getDefaultBone() {
        return GameHud.coinBone;
    }
}
