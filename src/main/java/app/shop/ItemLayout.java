/*
 * Builds rows of shop booster widgets from one Config per group and positions them each frame. The
 * constructor turns each group's animNames entries into widgets. It reads counts, badges and
 * paused flags from the entry text and from the group's tags and extraTags, and fills parallel
 * arrays indexed [group][item]. layoutItems works out a target point for each item from the four
 * boundary bones, or takes an anchor bone's position, then hands every point to its widget. The
 * draw methods and findAt walk the same arrays in group order, then item order.
 */
package app.shop;

import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LabeledBitmapObject;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.Config;

/**
 * Rows of {@link BoosterWidget}s placed between four boundary bones, or on per-item anchor bones.
 */
public class ItemLayout {

    //define X, Y in 100 unit = rectangle 1 span

    public float[] yOffsets;
    /**
     * Filled from Config in the constructor: yOffsets from speed, spacings from offsetY, xFactors
     * from radius and speeds from offsetX.
     */
    public float[] spacings;
    public float[] xFactors;
    public BoosterWidget[][] items;

    /**
     * Optional bone per item; when it is non-null, layoutItems uses its world position instead of
     * the computed slot.
     */
    public Bone[][] anchors;

    public float[] speeds;

    /**
     * Target points written by layoutItems and reused on each call rather than reallocated.
     */
    public Vector32[][] positions;
    public boolean[][] locked;
    public int[] levels;

    public Bone leftBone, rightBone, topBone, bottomBone;

    public ItemLayout(Config[] configs, Bone left, Bone right, Bone top, Bone bottom,
                      SpineAnimationPlayer rawPlayer) {
        int groupCount = configs.length;
        this.yOffsets = new float[groupCount];
        this.spacings = new float[groupCount];
        xFactors = new float[groupCount];
        items = new BoosterWidget[groupCount][];
        anchors = new Bone[groupCount][];
        speeds = new float[groupCount];
        positions = new Vector32[groupCount][];
        locked = new boolean[groupCount][];
        levels = new int[groupCount];

        this.leftBone = left;
        this.rightBone = right;
        this.topBone = top;
        this.bottomBone = bottom;

        GameAssets.loadPackBoosters();

        for (int g = 0; g < groupCount; g++) {
            yOffsets[g] = configs[g].speed;
            spacings[g] = configs[g].offsetY;
            xFactors[g] = configs[g].radius;
            speeds[g] = configs[g].offsetX;

            BitmapFont font = GameSettings.getFontByName(configs[g].label);

            // The item count comes from animNames, so tags and pauseOverrides are read with the
            // same index i.
            int itemCount = configs[g].animNames.length;

            anchors[g] = new Bone[itemCount];
            items[g] = new BoosterWidget[itemCount];
            positions[g] = new Vector32[itemCount];
            locked[g] = new boolean[itemCount];
            levels[g] = configs[g].level;

            String[] tags = configs[g].tags;
            String[] extraTags = configs[g].extraTags;

            String[] names = configs[g].animNames;
            for (int i = 0; i < names.length; i++) {
                // entries look like "name-count[-badge]"
                String[] parts = names[i].split("-");
                String name = parts[0];
                int count = 0;
                // normeTia and skinSubUnlock keep count 0. Any other name with a second
                // part must have a number there, or parseInt throws.
                if (!"normeTia".equals(name) && !"skinSubUnlock".equals(name) && parts.length > 1) {
                    count = Integer.parseInt(parts[1]);
                }

                boolean[] pauseOverrides;
                // Each extraTags entry becomes a flag that is true only for the text "true", in
                // any case; without extraTags every item gets false.
                if (extraTags != null && extraTags.length > 0) {
                    pauseOverrides = new boolean[extraTags.length];
                    for (int j = 0; j < pauseOverrides.length; j++) {
                        pauseOverrides[j] = Boolean.parseBoolean(extraTags[j]);
                    }
                } else {
                    pauseOverrides = new boolean[itemCount];
                    for (int j = 0; j < itemCount; j++) pauseOverrides[j] = false;
                }

                Bone anchorBone = null;
                // A single tag anchors every item in the group to the same bone; otherwise tags
                // needs one entry per item. findBone gives null for an unknown name, which leaves
                // the item on the computed slot.
                if (tags != null && tags.length > 0) {
                    anchorBone = tags.length == 1 ? rawPlayer.skeleton.findBone(tags[0]) : rawPlayer.skeleton.findBone(tags[i]);
                }
                anchors[g][i] = anchorBone;

                // gems entries add the group's count to the number in the entry, e.g. "gems-50"
                // with count 20 gives 70.
                if (name.equals("gems") && configs[g].count > 0) {
                    count += configs[g].count;
                }

                BoosterWidget widget;
                // Names containing customer in any case, unless they contain the lowercase text
                // more, get a thumbnail widget instead of the booster skeleton.
                if (name.toLowerCase().contains("customer") && !name.contains("more")) {
                    widget = new LabeledBitmapObject(name, null, count, GameAssets.loadCustomerThumbnail(name), 0.12f);
                } else {
                    widget = new BoosterWidget(name, null, count, count > 0, GameAssets.packBoostersSkeleton, levels[g]);
                }
                // At a count of 999 or more, an available widget shows a badge instead of the
                // number: the third dash part when present, else the default badge from
                // GameSettings.
                if (count >= 999 && widget.isAvailable()) {
                    String longBadge = GameSettings.boosterInfiniteTimePack;
                    if (parts.length >= 3) longBadge = parts[2];
                    widget.setLabelText(longBadge);
                    widget.useShortFormat = true;
                }

                // For energy names the label is the raw second dash part plus M, so those entries
                // need that part, e.g. "energy-5" shows 5M.
                if (count >= 999 && name.contains("temporaryRemoveAds")) {
                    widget.hasReward = false;
                    widget.paused = true;
                } else {
                    if (name.toLowerCase().contains("energy")) {
                        widget.setLabelText(parts[1] + "M");
                        widget.useShortFormat = true;
                    }
                }
                items[g][i] = widget;
                widget.setTextRenderer(font);
                positions[g][i] = new Vector32();

                // Items past the end of pauseOverrides fall back to its first flag.
                boolean hidePrice = pauseOverrides[i < pauseOverrides.length ? i : 0];
                if (hidePrice) {
                    widget.hasReward = false;
                    widget.paused = true;
                }
            }
        }
    }

    /**
     * Returns the first widget whose hitTest accepts the point, scanning groups then items;
     * returns null when none does.
     */
    public BoosterWidget findAt(float x, float y) {
        for (int g = 0; g < items.length; g++) {
            for (BoosterWidget w : items[g]) {
                if (w.hitTest(x, y)) return w;
            }
        }
        return null;
    }

    public void drawAll(PolygonSpriteBatch batch) {
        for (int g = 0; g < items.length; g++)
            for (int i = 0; i < items[g].length; i++) items[g][i].drawWithOverlay(batch);

        // With top-level debug on, letters mark the four boundary bones so their world positions
        // can be checked.
        boolean debug = DebugManager.topLevelDebug;
        if (debug) {
            float lx = leftBone.getWorldX(), ly = leftBone.getWorldY();
            float rx = rightBone.getWorldX(), ry = rightBone.getWorldY();
            float tx = topBone.getWorldX(), ty = topBone.getWorldY();
            float bx = bottomBone.getWorldX(), by = bottomBone.getWorldY();

            Bitmap.drawTextCenteredScaled(batch, "L", lx, ly, Vector32.ZERO, 0.7f);
            Bitmap.drawTextCenteredScaled(batch, "R", rx, ry, Vector32.ZERO, 0.7f);
            Bitmap.drawTextCenteredScaled(batch, "T", tx, ty, Vector32.ZERO, 0.7f);
            Bitmap.drawTextCenteredScaled(batch, "B", bx, by, Vector32.ZERO, 0.7f);
        }

    }

    public void drawOverlay(PolygonSpriteBatch batch) {
        for (int g = 0; g < items.length; g++)
            for (int i = 0; i < items[g].length; i++) items[g][i].drawContent(batch);
    }

    public void drawBackground(PolygonSpriteBatch batch) {
        for (int g = 0; g < items.length; g++)
            for (int i = 0; i < items[g].length; i++) items[g][i].drawSkeletonOnly(batch);
    }

    /**
     * Runs in two passes, so every target is computed before any widget moves; deltaSec scales
     * each group's speed for placeAt.
     */
    public void layoutItems(float deltaSec) {
        for (int g = 0; g < items.length; g++) {
            // Example: left at 100 and right at 300 give spanX 200 and xMidBase 200; xFactor 0.5
            // moves the centre to 250 (1 would reach the right bone), and spacing 10 gives
            // spacingX 20.
            float spanX = rightBone.getWorldX() - leftBone.getWorldX();
            float xMidBase = leftBone.getWorldX() + spanX / 2;
            float xFactor = xFactors[g];
            float spacingX = spacings[g] * spanX / 100;

            float xMid = xMidBase + spanX * 0.5f * xFactor;
            float[] xs = GameUtils.centeredOffsets(xMid, items[g].length, spacingX);

            for (int i = 0; i < items[g].length; i++) {
                Vector32 pos = positions[g][i];
                // yOffsets is a percentage of the top-to-bottom distance: top 500, bottom 100 and
                // yOffset 25 give 500 - 400 * 0.25 = 400.
                float spanY = bottomBone.getWorldY() - topBone.getWorldY();
                float yTarget = topBone.getWorldY() + spanY * yOffsets[g] / 100;
                float xVal = 0;
                // If centeredOffsets returns fewer entries than there are items, the index throws,
                // the trace is printed and xVal stays 0.
                try {
                    xVal = xs[i];
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Bone anchor = anchors[g][i];
                // An anchor bone overrides both coordinates and ignores the group's spacing and
                // offsets.
                if (anchor != null) {
                    xVal = anchor.getWorldX();
                    yTarget = anchor.getWorldY();
                }
                pos.setXY(xVal, yTarget);
            }
        }

        for (int g = 0; g < items.length; g++) {
            for (int i = 0; i < items[g].length; i++) {
                Vector32 pos = positions[g][i];
                items[g][i].placeAt(pos.x, pos.y, speeds[g] * deltaSec);
            }
        }
    }

}
