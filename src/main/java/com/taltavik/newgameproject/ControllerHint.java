/*
 * Builds an on-screen hint from map attributes. It holds two versions of one message: in one,
 * bracketed action names become blinking controller button images; in the other they become static
 * keyboard key images. loadFromData splits each message into text and key segments with
 * buildSegments, then gives each segment a horizontal center with layoutSegments. When
 * "showActionsInWorld" is set, it also makes one key animation per listed action, and paint draws
 * these centered on the hint's position. While a parent bone is set, update copies that bone's
 * world position and x scale every frame.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.collections.ObjectArrayList;
import autocomplete.DebugManager;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.platform.inputmapping.KeyBitmaps;
import com.taltavik.platform.inputmapping.KeyboardMapping;
import com.taltavik.platform.inputmapping.XboxMapping;

import java.io.IOException;

public class ControllerHint extends AnimatedGameObject {
    /**
     * Keyboard segments built from the "message" attribute, each a TextSegment or ImageSegment
     * with an x center from layoutSegments.
     */
    public ObjectArrayList text;
    /**
     * Controller segments built from "controllerMessage", or from "message" when that attribute is
     * absent.
     */
    public ObjectArrayList controllerText;
    public BitmapFont font;
    public boolean deallocating = false;
    public Bitmap blankKey;
    /**
     * Parsed from the comma-separated "actionToForce" attribute; stays null when the attribute is
     * missing.
     */
    public AG2Action[] forcedActions;
    /**
     * Both arrays are filled together in loadFromData with one entry per action in
     * "showActionsInWorld", so paint checks only keyboardAnimations for null.
     */
    public FrameAnimation[] keyboardAnimations;
    public FrameAnimation[] controllerAnimations;

    public ControllerHint(MapObjectData data) {
        super(8999, data);
        // blankKey has to be loaded before loadFromData, because the controller key animations
        // built there use it as their second frame.
        blankKey = new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/blank.png");
        loadFromData(data);
    }

    /**
     * Lets layoutSegments place text and key images in one row using only their width.
     */
    public interface LayoutItem {
        void setPosition(Vector32 newPosition);

        int getWidth();
    }

    public class TextSegment implements LayoutItem {
        public BitmapFont font;
        public String text;
        public int width;
        public Vector32 position;

        public TextSegment(String text, BitmapFont font) {
            this.text = text;
            this.font = font;
            this.width = font.getWidth(text);
        }

        @Override
        public void setPosition(Vector32 newPosition) {
            this.position = newPosition;
        }

        @Override
        public int getWidth() {
            return width;
        }
    }

    public class ImageSegment implements LayoutItem {
        public final Bitmap image;
        public Vector32 position;

        public ImageSegment(Bitmap image) {
            this.image = image;
        }

        @Override
        public void setPosition(Vector32 newPosition) {
            this.position = newPosition;

        }

        @Override
        public int getWidth() {
            return image.getWidth();
        }
    }

    public class AnimatedKeySegment extends ImageSegment {
        /**
         * Receives the position from setPosition; the inherited position field is left unset.
         */
        public Vector32 position3;
        public FrameAnimation animation;

        public AnimatedKeySegment(Bitmap image, Bitmap alternateImage) {
            super(null);
            animation = new FrameAnimation(null);
            // Alternates the key image and the blank image every 500 FrameAnimation time units, so
            // the button blinks.
            animation.addBitmapFrames(new Bitmap[] {image, alternateImage}, 500);
            animation.select(0, true, -1);
        }

        @Override
        public void setPosition(Vector32 newPosition) {
            this.position3 = newPosition;
        }

        @Override
        public int getWidth() {
            // The width comes from the animation's column count rather than an image, since the
            // superclass image is null here.
            return this.animation.getColumns();
        }
    }

    /**
     * Finds the image for an action's controller binding. A binding name such as "A,B" is cut to
     * its first entry. The name is looked up in XboxMapping.AxisInput and then in KeyboardMapping.
     * If both give -1, it is logged, and the xboxKeys lookup still runs with -1, returning null
     * unless that id is mapped.
     */
    public final Bitmap getControllerKey(AG2Action action) {
        String keyStr = GameGDX.inputHandler.getControllerKeyName(action);
        if (keyStr.length() > 1 && keyStr.contains(",")) {
            keyStr = GameUtils.splitString(keyStr, ",")[0];
        }
        Bitmap key = null;
        int code = XboxMapping.AxisInput.getID(keyStr);
        if (code == -1) {
            code = KeyboardMapping.getID(keyStr);
            if (code == -1) {
                DebugManager.logInfo("COULD NOT FIND XBOX KEY: " + keyStr);
            }
        }
        key = KeyBitmaps.xboxKeys.get(code, null);
        return key;
    }

    /**
     * Uses the same first-entry rule as getControllerKey, but the name goes through libGDX
     * Input.Keys.valueOf and the image comes from keyboardKeys, which gives null when no image is
     * stored for that code.
     */
    public final Bitmap getKeyboardKey(AG2Action action) {
        String keyStr = GameGDX.inputHandler.getKeyboardKeyName(action);
        int code = Input.Keys.valueOf(keyStr.length() > 1 && keyStr.contains(",") ? GameUtils.splitString(keyStr, ",")[0] : keyStr);
        return KeyBitmaps.keyboardKeys.get(code, null);
    }

    /**
     * Gives each item the x of its center, with the row starting at x = 0: each step adds half the
     * previous width plus half the current one. For widths 40 and 20, the centers are 20 and 20 +
     * 20 + 10 = 50. y is always 0.
     */
    public final void layoutSegments(ObjectArrayList layoutItems) {
        float x = 0;
        float width = 0;
        for (int i = 0; i < layoutItems.size(); i++) {
            LayoutItem item = (LayoutItem) layoutItems.get(i);
            x += width / 2 + item.getWidth() / 2f;
            item.setPosition(new Vector32(x, 0));
            width = item.getWidth();
        }
    }

    /**
     * Draws one cell image per animation in a row, centered horizontally on startX and vertically
     * on startY, with a 25-unit gap scaled like the images. totalWidth sums every scaled width
     * plus the gaps between neighbours. Each x steps by that entry's own width plus the gap. Two
     * 50-column animations at scale 1 give totalWidth 125, so they start at startX - 62.5 and
     * startX + 12.5.
     */
    public final void paintKeyAnimations(PolygonSpriteBatch spriteBatch, float startX, float startY, FrameAnimation[] anims) {
        float gap = 25f * this.getScaleX();
        float totalWidth = 0;
        for (int i = 0; i < anims.length; i++) {
            totalWidth += anims[i].getColumns() * this.getScaleX();
        }
        totalWidth = totalWidth + (gap * (anims.length - 1));
        for (int i = 0; i < anims.length; i++) {
            float x = startX + (((anims[i].getColumns() * this.getScaleX()) + gap) * i) - (totalWidth / 2);
            float y = startY - ((anims[i].getRows() * this.getScaleX()) / 2);
            Bitmap.drawBitmapScaled(spriteBatch, (anims[i].cells[anims[i].rows][anims[i].columns]).image, x, y, getScaleX());
        }
    }

    /**
     * Splits text at bracketed action names: "Press [Jump] now" gives the text "Press ", a key
     * segment for Jump, and the text " now". Text with no '[' gives one TextSegment, and the loop
     * body never runs. A leading '[' or a ']' at the very end yields an empty TextSegment.
     */
    public final ObjectArrayList buildSegments(String text, BitmapFont font, boolean forXBox) {
        ObjectArrayList segments = new ObjectArrayList();
        int indexStart = 0;
        int indexEnd = text.indexOf("[", indexStart);

        if (indexEnd == -1) {
            segments.add(new TextSegment(text, font));
        }
        int state = 0;
        while (indexEnd != -1 || indexEnd > segments.count() - 1) {
            // State 0 takes the text before '[' and then looks for the matching ']'; state 1 takes
            // the action name between them.
            if (state == 0) {
                String str = text.substring(indexStart, indexEnd);
                segments.add(new TextSegment(str, font));
                indexStart = indexEnd + 1;
                indexEnd = text.indexOf("]", indexStart);
                state = 1;
            } else {
                String str = text.substring(indexStart, indexEnd);
                AG2Action action = AG2Action.parseAction(str);
                Bitmap key = null;
                if (forXBox) {
                    key = getControllerKey(action);
                    // The controller version blinks between the key and blankKey; keyboard keys
                    // are static images.
                    segments.add(new AnimatedKeySegment(key, blankKey));
                } else {
                    key = getKeyboardKey(action);
                    segments.add(new ImageSegment(key));
                }
                indexStart = indexEnd + 1;
                indexEnd = text.indexOf("[", indexStart);
                // With no further '[', the rest of the string after ']' becomes the last segment
                // and the loop ends.
                if (indexEnd == -1) {
                    str = text.substring(indexStart, text.length());
                    segments.add(new TextSegment(str, font));
                    break;
                } else {
                    state = 0;
                }
            }
        }
        return segments;
    }

    /**
     * Reads the hint's attributes; it must run after blankKey is set, as the constructor does.
     */
    public final void loadFromData(MapObjectData data) {
        String message = (String) data.attributes.get("message");
        String controllerMessage = (String) data.attributes.get("controllerMessage");

        // A missing controller message reuses the keyboard one.
        controllerMessage = controllerMessage == null ? message : controllerMessage;

        String forcedActions = (String) data.attributes.get("actionToForce");
        if (forcedActions != null) {
            String[] actions = GameUtils.splitString(forcedActions, ",");
            this.forcedActions = new AG2Action[actions.length];
            for (int i = 0; i < this.forcedActions.length; i++) {
                this.forcedActions[i] = AG2Action.parseAction(actions[i]);
            }
        }
        try {
            // If the font cannot be read, the exception is only printed and font stays null.
            font = new BitmapFont("fonts/hudFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        controllerText = buildSegments(controllerMessage, font, true);
        text = buildSegments(message, font, false);
        layoutSegments(controllerText);
        layoutSegments(text);
        String withKeys = (String) data.attributes.getOrDefault("showActionsInWorld", null);
        if (withKeys != null) {
            String[] actions = GameUtils.splitString(withKeys, ",");
            controllerAnimations = new FrameAnimation[actions.length];
            keyboardAnimations = new FrameAnimation[actions.length];
            for (int i = 0; i < actions.length; i++) {
                AG2Action action = AG2Action.parseAction(actions[i]);
                // For each action, the controller animation gets two frames (key, then blank) and
                // blinks, while the keyboard animation gets a single frame.
                Bitmap key = getControllerKey(action);
                controllerAnimations[i] = new FrameAnimation(null);
                controllerAnimations[i].addBitmapFrames(new Bitmap[] {key, blankKey}, 500);
                controllerAnimations[i].select(0, true, -1);
                key = getKeyboardKey(action);
                keyboardAnimations[i] = new FrameAnimation(null);
                keyboardAnimations[i].addBitmapFrames(new Bitmap[] {key}, 500);
                keyboardAnimations[i].select(0, true, -1);
            }

        }

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry: if super._deallocateClass leads back here, the nested call
        // returns at once. The flag is cleared afterwards so a later call runs in full.
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSwitchEvent(Switch_v2 ownerSwitch, String event, float data) {
        switch (event) {
            case "activate":

                break;

        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector32 point) {
        if (keyboardAnimations != null) {
            // Draws the controller animations when GameGDX.inputActive is false and the keyboard
            // ones otherwise, placed at the object's position relative to point.
            FrameAnimation[] anims = !GameGDX.inputActive ? controllerAnimations : keyboardAnimations;
            paintKeyAnimations(spriteBatch, position.x - point.x, position.y - point.y, anims);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vector32 point) {

    }

    @Override
    public void updateObjectBounds() {
        // The bounds form a fixed 200 by 200 box centered on position, whatever the hint's drawn
        // size.
        left = position.x - 100;
        top = position.y - 100;
        bottom = position.y + 100;
        right = position.x + 100;
    }

    @Override
    public void update() {
        // Only the controller animations are refreshed; the keyboard ones have a single frame.
        if (controllerAnimations != null) {
            for (int i = 0; i < controllerAnimations.length; i++) {
                controllerAnimations[i].refresh();
            }
        }
        // When attached to a bone, the hint follows the bone's world position and x scale; that
        // scale also sizes the gap and key images in paintKeyAnimations.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            this.setScale(parentBone.getScaleX());
        }
    }

    @Override
    public void delayedUpdate() {


    }



    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

}
