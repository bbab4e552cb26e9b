/*
 * Shows a skeleton-animated panel where the player picks between local and cloud progress, then
 * passes the choice to CloudSyncClient. The constructor reads the playerInfo JSON from the view
 * parameters. If any data entry names a bone, those keys are drawn on their bones with per-entry
 * fonts; otherwise both data lists become text rows that layout() places under two card bones.
 * Animation completions drive the flow: enter, an idle loop, a button click started in touchUp,
 * then exit. The static progressDialog is shared with handleSyncError, which closes the screen
 * when a cloud sync fails.
 */
package app.sync;

import analytics.Analytics;
import app.collections2.ObjectMap;
import app.engine.AnimationIds;
import app.engine.AnimationOption;
import app.engine.App;
import app.engine.BaseView;
import app.engine.Debug;
import app.engine.FontAsset;
import app.engine.Playback;
import app.engine.SkeletonAnimationListener;
import app.skeleton.SkeletonAnimator;
import app.skeleton.SkeletonAsset;
import app.skeleton.SkeletonBone;
import app.skeleton.SkeletonHitTester;
import app.util.LayoutUtils;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class CloudSyncConflictScreen extends BaseView implements SkeletonAnimationListener {
    /**
     * One data entry drawn directly on a named skeleton bone, with the font that getFont loaded
     * for it.
     */
    public class SyncBoneEntry {
        public String key;
        public SkeletonBone bone;
        public FontAsset font;
    }

    public final SkeletonAsset skeleton;
    public SkeletonAnimator animState;

    public SkeletonBone card1Bone, card2Bone;
    public final SkeletonBone lastPlayedBone1, lastPlayedBone2, panelBone;
    public float gapBetweenInfo = 30f;
    public float infoScale = 1f;
    public float lastPlayedScale = 1f;
    /**
     * Progress dialog opened when the cloud option is chosen; static so that handleSyncError,
     * which has no screen instance, can dismiss it.
     */
    public static Playback progressDialog;

    public SkeletonHitTester skeletonHitTester;

    public final int screenWidth, screenHeight;

    public final JsonValue playerInfo;

    public ArrayList<SyncBoneEntry> conflictEntries;

    /**
     * Filled only when no entry maps to a bone; each item is a "key value" string from
     * toStringList.
     */
    public ArrayList<String> localInfoStrings;
    public ArrayList<String> cloudInfoStrings;

    public ArrayList<InfoText> topInfos;
    public ArrayList<InfoText> bottomInfos;

    /**
     * Set when a button click animation completes and read when the exit animation completes; null
     * until then.
     */
    public String syncMode; // either device or cloud

    /**
     * Optional overrides for the asset paths; when null, the constructor falls back to the bundled
     * default paths.
     */
    public static String skeletonPath;
    public static String fontPath;

    /**
     * These ids both start animations and are matched against the value passed to
     * animationStateCompleteOfSkeleton.
     */
    public int button1ClickId = AnimationIds.idOf("button1_click"),
            button2ClickId = AnimationIds.idOf("button2_click"),
            panelEnterId = AnimationIds.idOf("panel_enter"),
            panelIdleId = AnimationIds.idOf("panel_idle"),
            panelExitId = AnimationIds.idOf("panel_exit");

    public CloudSyncConflictScreen(ObjectMap stateParams) {
        super("ViewCloudSyncConflict", 13, stateParams);

        // Reads the static override through this; the local variable then shadows the static field
        // for the rest of the constructor.
        String skeletonPath = this.skeletonPath == null ?
                "donotdelete/userPromptCloudSyncSkeleton" : this.skeletonPath;

        skeleton = new SkeletonAsset(skeletonPath, 0.8f);
        animState = new SkeletonAnimator(this, skeleton);

        screenWidth = App.platform.getScreenWidth();
        screenHeight = App.platform.getScreenHeight();

        animState.setAnimation(panelEnterId, false);

        // Centres the skeleton using integer division, so a screen 1081 pixels wide puts it at x
        // 540.
        animState.skeleton.setX(screenWidth / 2);
        animState.skeleton.setY(screenHeight / 2);

        animState.update();
        animState.update();

        card1Bone = animState.skeleton.findBone("card1");
        card2Bone = animState.skeleton.findBone("card2");
        lastPlayedBone1 = animState.skeleton.findBone("lastPlayed1");
        lastPlayedBone2 = animState.skeleton.findBone("lastPlayed2");
        panelBone = animState.skeleton.findBone("panel");

        skeletonHitTester = new SkeletonHitTester(animState.skeleton);

        // Gap and scale settings are loaded here, before layout() calls buildInfoLabels, which
        // reads them.
        loadScaleSettings();

        // Expects the "json" parameter to hold a playerInfo object whose currentData and cloudData
        // are arrays of key/value entries.
        playerInfo = ((JsonValue) stateParams.get("json")).get("playerInfo");
        JsonValue currentData = playerInfo.get("currentData");
        JsonValue cloudData = playerInfo.get("cloudData");

        conflictEntries = new ArrayList<>();

        // Both lists feed a single conflictEntries list, with local entries first.
        loadBones(currentData, conflictEntries);
        loadBones(cloudData, conflictEntries);

        // Any bone-mapped entry switches the screen to per-bone drawing, so the info strings and
        // the shared fontLoader are never set up; draw and layout test the same size to stay on
        // that path.
        if (conflictEntries.size() > 0)
            return;

        localInfoStrings = toStringList(currentData);
        cloudInfoStrings = toStringList(cloudData);

        // A font load failure is only printed, which leaves fontLoader null.
        try {
            String fontZipPath = this.fontPath != null ?
                    this.fontPath : "donotdelete/userPromptCloudSyncSkeleton/font/fonts";
            fontLoader = new FontAsset(fontZipPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fonts loaded by getFont, keyed by font name; this screen owns them and releases them in
     * dispose.
     */
    public ObjectMap fontCache = new ObjectMap();
    public FontAsset fontLoader;

    /**
     * Turns one card's strings into positioned labels, working on a copy so the stored list keeps
     * its Last Played line across repeated layout() calls. Example: ["Last Played 2d", "Level 12",
     * "Coins 40"] with a lastPlayed bone gives one label bound to that bone at lastPlayedScale,
     * plus two labels at the card bone's x with y values from spreadPositions using
     * gapBetweenInfo.
     */
    public final ArrayList<InfoText> buildInfoLabels(ArrayList<String> entries, SkeletonBone bone, SkeletonBone lastPlayedBone) {
        ArrayList<String> other = copyStrings(entries);
        ArrayList<InfoText> infoTextList = new ArrayList<>();

        if (lastPlayedBone != null) {
            for (int i = 0; i < other.size(); i++) {
                String entry = other.get(i);
                // Only the first matching string is moved; without a lastPlayed bone, it stays as
                // an ordinary row.
                if (entry.contains("Last Played")) {
                    InfoText infoText = new InfoText(entry);
                    infoText.bone = lastPlayedBone;
                    infoText.scale = lastPlayedScale;
                    infoTextList.add(infoText);
                    other.remove(i);
                    break;
                }
            }
        }

        float bottomY = bone.getY();

        float[] yPositions = LayoutUtils.spreadPositions(bottomY, other.size(), gapBetweenInfo);

        // One label per returned y position, each drawn at infoScale at these fixed coordinates.
        for (int i = 0; i < yPositions.length; i++) {
            InfoText infoText = new InfoText(other.get(i));
            infoText.x = bone.getX();
            infoText.y = yPositions[i];
            infoText.scale = infoScale;
            infoTextList.add(infoText);
        }

        return infoTextList;
    }

    public final ArrayList<String> copyStrings(ArrayList<String> entries) {
        ArrayList<String> other = new ArrayList<>(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            other.add(entries.get(i));
        }
        return other;
    }

    /**
     * Flattens a JSON array of key/value objects into strings joined by one space, so key "Level"
     * with value "12" gives "Level 12".
     */
    public final ArrayList<String> toStringList(JsonValue data) {
        int size = data.size;
        ArrayList<String> list = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            JsonValue element = data.get(i);
            String key = element.get("key").asString();
            String value = element.get("value").asString();
            list.add(key + " " + value);
        }

        return list;
    }

    /**
     * Loads a font on its first request and caches it. On IOException the error is printed, null
     * is returned and nothing is cached, so a later call tries again.
     */
    public final FontAsset getFont(String fontName) {
        FontAsset fontLoader = (FontAsset) fontCache.get(fontName);

        if (fontLoader == null) {
            try {
                fontLoader = new FontAsset("donotdelete/userPromptCloudSyncSkeleton/" + fontName + "/fonts");
                fontCache.put(fontName, fontLoader);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fontLoader;
    }

    /**
     * Entries without a bone field are skipped; an entry that has one must also carry key and
     * font.
     */
    public final void loadBones(JsonValue data, ArrayList<SyncBoneEntry> dst) {
        for (int i = 0; i < data.size; i++) {
            JsonValue entry = data.get(i);
            if (!entry.has("bone"))
                continue;

            String key = entry.get("key").asString();
            String boneName = entry.get("bone").asString();
            String fontName = entry.get("font").asString();

            SyncBoneEntry syncBoneEntry = new SyncBoneEntry();
            syncBoneEntry.key = key;
            syncBoneEntry.bone = animState.skeleton.findBone(boneName);
            syncBoneEntry.font = getFont(fontName);

            dst.add(syncBoneEntry);
        }
    }

    /**
     * A missing settings map or missing keys keep the defaults of 30, 1 and 1; a value that is not
     * a float makes Float.parseFloat throw NumberFormatException.
     */
    public final void loadScaleSettings() {
        Map<String, String> settings = App.platform.getSettings();
        if (settings == null)
            return;

        if (settings.containsKey("gapBetweenInfoStrings")) {
            gapBetweenInfo = Float.parseFloat(settings.get("gapBetweenInfoStrings"));
        }

        if (settings.containsKey("infoStringScale")) {
            infoScale = Float.parseFloat(settings.get("infoStringScale"));
        }

        if (settings.containsKey("lastPlayedStringScale")) {
            lastPlayedScale = Float.parseFloat(settings.get("lastPlayedStringScale"));
        }
    }

    @Override
    public void dispose() {
        // Releases every cached font, then the shared font, then the skeleton; fontCache is left
        // null afterwards.
        if (fontCache != null) {
            Object[] keys = fontCache.keys();
            for (int i = 0; i < keys.length; i++) {
                FontAsset fontLoader = (FontAsset) fontCache.get((String) keys[i]);
                if (fontLoader != null) {
                    fontLoader.dispose();
                }
            }
        }
        fontCache = null;
        if (fontLoader != null) {
            fontLoader.dispose();
        }
        skeleton.dispose();
    }

    @Override
    public void animationEventOfSkeleton(int trackindex, float trackTime, String animationName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackindex, int index) {
    }

    /**
     * Each branch reacts to the animation that just finished. For the device choice it logs the
     * selection and plays exit, and only after exit completes does it send the request and close.
     * For the cloud choice it logs the selection, marks the request active, shows a cancellable
     * progress dialog, sends at once and then plays exit; when exit completes with cloud selected,
     * nothing more happens here.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        if (trackIndex == panelEnterId) {
            animState.setAnimation(panelIdleId, true);
        } else if (trackIndex == button1ClickId) {
            syncMode = "device";
            animState.setAnimation(panelExitId, false);
            saveSelection(syncMode);
        } else if (trackIndex == button2ClickId) {
            syncMode = "cloud";
            saveSelection(syncMode);
            SyncRequest si = (SyncRequest) params.get("sendPrefsInfo");
            si.source = syncMode;
            si.active = true;
            AnimationOption cancelOption = new AnimationOption("Cancel");
            // Cancelling only clears the active flag on the shared request object.
            cancelOption.onSelect = () -> {
                si.active = false;
            };
            progressDialog = App.platform.showDialog("Please Wait",
                    "Syncing Data..", true, cancelOption);
            CloudSyncClient.sendPrefsInfo(si);
            animState.setAnimation(panelExitId, false);
        } else if (trackIndex == panelExitId && syncMode.equals("device")) {
            SyncRequest si = (SyncRequest) params.get("sendPrefsInfo");
            si.source = syncMode;
            si.active = true;
            CloudSyncClient.sendPrefsInfo(si);
            App.closeCurrentView();
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public void draw(PolygonSpriteBatch batch) {
        SkeletonAnimator.draw(batch, animState.skeleton);

        // Hit boxes are outlined as the Debug.hitBoxes setting allows.
        skeletonHitTester.drawDebug(batch, Debug.hitBoxes);

        // In bone-mapped mode each key is drawn on its bone and the info labels are skipped;
        // entries whose font failed to load are left out.
        if (conflictEntries.size() > 0) {
            for (int i = 0; i < conflictEntries.size(); i++) {
                SyncBoneEntry entry = conflictEntries.get(i);
                if (entry.font != null)
                    entry.font.drawOnBone(batch, entry.key, entry.bone);
            }

            return;
        }

        // Labels exist only after layout() has run; both cards scale with the panel bone, so the
        // text follows the panel animation.
        if (topInfos != null) {
            for (int i = 0; i < topInfos.size(); i++) {
                InfoText text = topInfos.get(i);
                text.draw(batch, fontLoader, panelBone.getScale());
            }
        }

        if (bottomInfos != null) {
            for (int i = 0; i < bottomInfos.size(); i++) {
                InfoText text = bottomInfos.get(i);
                text.draw(batch, fontLoader, panelBone.getScale());
            }
        }
    }

    @Override
    public boolean touchDown(int pointer, float screenX, float screenY) {
        // Claims the touch only while the panel idles, so taps during the enter, click or exit
        // animations are not taken.
        return animState.getCurrentAnimation() == panelIdleId;
    }

    @Override
    public boolean touchUp(int pointer, float screenX, float screenY) {
        // Starting a click animation leaves the idle state, so the first recognised tap blocks any
        // further taps.
        if (animState.getCurrentAnimation() == panelIdleId) {
            String hittenPart = skeletonHitTester.hitTest(screenX, screenY);

            if (hittenPart.equals("button1_box")) {
                animState.setAnimation(button1ClickId, false);
            } else if (hittenPart.equals("button2_box")) {
                animState.setAnimation(button2ClickId, false);
            }
        }

        return false;
    }

    @Override
    public void layout() {
        // Labels are rebuilt from the current bone positions on every layout call.
        if (conflictEntries.size() <= 0) {
            topInfos = buildInfoLabels(localInfoStrings, card1Bone, lastPlayedBone1);
            bottomInfos = buildInfoLabels(cloudInfoStrings, card2Bone, lastPlayedBone2);
        }
        animState.update();
        skeletonHitTester.update();
    }

    /**
     * Sends the choice and the full playerInfo JSON as one analytics event.
     */
    public final void saveSelection(String syncMode) {
        ObjectMap params = new ObjectMap();
        params.put("selectedData", syncMode);
        params.put("playerInfoJson", playerInfo.toString());
        Analytics.logEvent("cloudSyncConflictUserSelectedData", params, false);
    }

    /**
     * Acts only on a failed cloud sync while this screen's progress dialog is open. It dismisses
     * and clears that dialog, closes the screen if it is still current, and shows an error dialog.
     */
    public static void handleSyncError(SyncRequest callbackInfo) {
        if (callbackInfo == null ||
                callbackInfo.source == null ||
                !callbackInfo.source.equals("cloud") ||
                progressDialog == null) {
            return;
        }

        progressDialog.dismiss();
        progressDialog = null;

        if (App.currentView instanceof CloudSyncConflictScreen) {
            App.closeCurrentView();
        }

        App.platform.showDialog("Error", "Progress Sync Failed", false, new AnimationOption("OK"));
    }
}
