/*
 * Draws a map-supplied string with a BitmapFont, either as one line or split into lines on a
 * literal backslash-n marker. The text is anchored at position by ratios taken from the map
 * bounds. onCreatedAllObjects links the entity to a named entity and reads its hide conditions,
 * update re-evaluates those conditions, and paint draws nothing while hide is set.
 */
package app.objects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.entities.GameStateCache;
import app.gameplay.LabeledEntity;
import app.shop2.ScaledVector;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.MapObjectData;

public class TextEntity extends GameEntity {
    public int red = 255, green = 255, blue = 255, alpha = 255;
    public BitmapFont font;

    public String text;
    public float xRatio, yRatio;

    public GameEntity linkedEntity;
    public String[] hideConditions;

    public boolean isMultiline;
    public String[] lines;

    public TextEntity(MapObjectData mapObjectData) {
        super(mapObjectData);
        font = mapObjectData.resource;
        text = (String) mapObjectData.attributes.getOrDefault("text", "No Text From Map");

        // Bounds must be set before computeOffsetRatios, which reads left, right, top and bottom.
        updateObjectBounds();
        computeOffsetRatios();

        if (GameSettings.isTestBuild) {
            if (text.contains("|") && text.replace(" ", "").length() > 1) {
                // In test builds the text must be digits plus one trailing character, such as
                // "100|". The digits are scaled and the text becomes that integer followed by
                // SEPARATOR. Anything other than digits before the last character makes parseInt
                // throw NumberFormatException.
                String value = text.replace(" ", "").substring(0, text.replace(" ", "").length() - 1);
                int intValue = (int) ScaledVector.scaleUnit(Integer.parseInt(value));
                text = intValue + BitmapFont.SEPARATOR;
            }
            text = text.replace("|", BitmapFont.SEPARATOR);
        }

        // The Java literal "\\n" is a backslash followed by n, not a newline, so only that
        // two-character marker in map text starts a new line.
        if (text.contains("\\n")) {
            isMultiline = true;
            lines = GameUtils.splitByDelimiter(text, "\\n");
        }
    }

    public final void computeOffsetRatios() {
        // Calculate horizontal ratio
        float width = Math.abs(left - right);
        // Bounds offsets of -50 and 50 around position give width 100 and xOffset 50, so xRatio is
        // 0.5 and paint centres the text on position.x. An offset under 0.1 snaps to 0, which
        // left-aligns the text. A zero width or height gives NaN or Infinity, not an exception.
        float xOffset = Math.abs(left - position.x);
        xRatio = (xOffset < 0.1 ? 0 : xOffset) / width;

        // Calculate vertical ratio
        float height = Math.abs(top - bottom);
        float yOffset = Math.abs(top - position.y);
        yRatio = yOffset / height;
    }

    public void setHidden(boolean b) {
        hide = b;
        // Only a linked entity whose ID is 348 is hidden or shown along with this text.
        if(linkedEntity != null && linkedEntity.ID==348){
            linkedEntity.hide = b;
        }
    }

    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        // Null becomes empty text. Line data is rebuilt only when the text actually changes, and
        // text without the marker turns multiline mode off.
        if (!this.text.equals(text)) {
            this.text = text;
            if (text.contains("\\n")) {
                isMultiline = true;
                lines = GameUtils.splitByDelimiter(text, "\\n");
            } else {
                isMultiline = false;
                lines = null;
            }
        }

    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds other) {
        return shouldUpdateObject(other);
    }


    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (entityMapInfo.attributes.containsKey("belongsTo")) {
            // The link is resolved here, once every map object exists. A LabeledEntity also gets a
            // back-reference and supplies the initial text.
            linkedEntity = (GameEntity) GameMap.namedEntities.get((String) entityMapInfo.attributes.get("belongsTo"));
            if(linkedEntity instanceof LabeledEntity ){
                LabeledEntity labeledEntity = (LabeledEntity)linkedEntity;
                labeledEntity.textEntity = this;
                setText(labeledEntity.getLabelValue()+"");
            }
        }

        String hideCondition = (String) entityMapInfo.attributes.get("hideCondition");
        if (hideCondition != null) {
            hideConditions = GameUtils.splitString(hideCondition, "\\|");
        }
        if (GameSettings.isTestBuild) {
            if (entityMapInfo.attributes.containsKey("isStaminaRelated")) {
                // Test-build stamina entities stay hidden for good, since with no conditions
                // update never changes hide.
                hideConditions = null;
                hide = true;
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraOffset) {

        if (hide) return;

        if (isMultiline) {
            for (int i = 0; i < lines.length; i++) {
                // Each line is shifted left by its own width times xRatio, and line i is moved i
                // times 1.5 font heights along y. With a font height of 20 and scaleY 1, the lines
                // are 30 units apart.
                font.drawStretched(lines[i], polygonSpriteBatch,
                        position.x - font.getWidth(lines[i]) * getScaleX() * xRatio - cameraOffset.x,
                        position.y - (yRatio * font.getHeight() * getScaleY()) + (i * 1.5f * font.getHeight() * getScaleY()) - cameraOffset.y,
                        red, green, blue, alpha, getScaleX(), getScaleY());
            }
        } else {
            font.drawStretched(text, polygonSpriteBatch,
                    position.x - font.getWidth(text) * getScaleX() * xRatio - cameraOffset.x,
                    position.y - (yRatio * font.getHeight() * getScaleY()) - cameraOffset.y,
                    red, green, blue, alpha, getScaleX(), getScaleY());
        }
    }

    public boolean isDeallocating = false;

    @Override
    public void _deallocateClass() {
        // The flag makes a nested call return at once, so a cycle back through linkedEntity cannot
        // recurse without end. The linked entity is torn down together with this one, and the flag
        // is cleared after the superclass teardown.
        if (isDeallocating) return;
        isDeallocating = true;
        if (font != null) {
            font.dispose();
        }
        font = null;
        if (linkedEntity != null) {
            linkedEntity._deallocateClass();
        }
        linkedEntity = null;
        lines = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void update() {
        if (hideConditions != null) {
            for (int i = 0; i < hideConditions.length; i++) {
                // The assignment keeps the result of each condition tried, and the loop stops at
                // the first true one. So hide is true if any condition holds and false otherwise;
                // with conditions a and b where only b holds, hide ends true after two checks.
                if (hide = GameStateCache.checkCondition(null, hideConditions[i])) {
                    break;
                }
            }
        }

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateObjectBounds() {
        left = position.x + entityMapInfo.bounds[0];
        top = position.y + entityMapInfo.bounds[1];
        right = position.x + entityMapInfo.bounds[2];
        bottom = position.y + entityMapInfo.bounds[3];
    }

    @Override
    public void animationEvent(int trackIndex, float time, String s) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean shouldUpdateObject(Bounds cameraBounds) {
        // special conditions for Updating GUI entities;
        if (this.isGUIEntity) {
            // GUI entities ignore cameraBounds and test their anchor against the screen. After
            // subtracting GameMap.cameraOffset, the anchor must lie strictly between 0 and
            // screenWidth and between 0 and screenHeight.
            float entityX = position.x;
            if (entityX - GameMap.cameraOffset.x < GameManager.screenWidth && entityX - GameMap.cameraOffset.x > 0) {
                float entityY = position.y;
                return entityY - GameMap.cameraOffset.y < GameManager.screenHeight && entityY - GameMap.cameraOffset.y > 0;
            }
            return false;
        }
        // Other entities need the anchor x strictly between the camera's left and right, plus a
        // vertical overlap between their top-bottom span and the camera's; the text's horizontal
        // extent is not considered.
        float entityX = this.position.x;
        if (entityX > cameraBounds.left && entityX < cameraBounds.right) {
            if (top < cameraBounds.bottom) {
                return bottom > cameraBounds.top;
            }
            return false;
        }
        return false;
    }
}
