package app.liveevent;

import app.collections.ObjectArrayList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.platform.SpineAnimationPlayer;

/**
 * The texts of one live-event panel: every message of the given type (the panel name) for the
 * event's current stage, each drawn centred on the panel skeleton's bone of the same name, in the
 * event's font for it. A checkpoint panel also keeps the checkpoint it shows.
 */
public class TaskEventView {
    public LiveEvent event;
    public CheckpointReward checkpoint;
    public String type;
    public SpineAnimationPlayer panel;
    public ObjectArrayList messages;

    public TaskEventView(LiveEvent event, String type, SpineAnimationPlayer panel) {
        this.event = event;
        this.type = type;
        this.panel = panel;
        this.messages = event.getRewardsOfType(type);
    }

    public TaskEventView(CheckpointReward checkpoint, LiveEvent event, String type, SpineAnimationPlayer panel) {
        this(event, type, panel);
        this.checkpoint = checkpoint;
    }

    public void render(PolygonSpriteBatch batch, float scale) {
        if (panel == null || panel.skeleton == null) return;
        for (int i = 0; i < messages.size(); i++) {
            RewardMessage message = (RewardMessage) messages.get(i);
            Bone bone = panel.skeleton.findBone(message.boneName);
            // A panel skeleton without the message's bone leaves that text out.
            if (bone == null || message.text == null) continue;
            BitmapFont font = LiveEventManager.getEventTexture(event, message.fontName);
            if (font == null) continue;
            font.drawCentered(batch, message.text, bone.getWorldX(), bone.getWorldY(), bone.getScaleX() * scale * message.scale);
        }
    }
}
