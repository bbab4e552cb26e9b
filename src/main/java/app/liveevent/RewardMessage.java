package app.liveevent;

import com.badlogic.gdx.utils.JsonValue;

/**
 * One text of a live-event panel, read from an event's "textToShow" or
 * "participationRewardMessage" block: the block's own name is the message type (the panel it
 * belongs to), the text id names the skeleton bone the text is drawn on, and the data gives the
 * text and the font. The data is either an object ({"text": ..., "font": ..., "scale": ...}) or a
 * single "font": "text" pair.
 */
public class RewardMessage {
    public String type;
    public String boneName;
    public String text;
    public String fontName;
    public float scale;

    public RewardMessage(JsonValue data, JsonValue textId, JsonValue character) {
        type = character.name;
        boneName = textId.name;
        if (data.isObject()) {
            text = data.getString("text", "");
            fontName = data.getString("font", textId.getString("font", null));
            scale = data.getFloat("scale", 1f);
        } else {
            text = data.asString();
            fontName = data.name;
            scale = 1f;
        }
    }
}
