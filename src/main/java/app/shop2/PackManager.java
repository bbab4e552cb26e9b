/*
 * Tracks shop packs through several lists. packStore holds stored packs by key, pendingList holds
 * packs waiting, queuedPacks holds packs cleared to show, and activePacks holds those on offer
 * now. refreshTimedPacks picks the daily id from table entry 13 and the weekend id from entry 14,
 * keeps the rotation indexes and dates in preferences, and passes the chosen title to grantPack.
 * loadPacks turns queued and then active packs into a grid of SpriteNodes that drawPacks and
 * handleTouch use. setScrollPos must record the touch-down x before handleTouch runs, so a tap can
 * be told from a drag.
 */
package app.shop2;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.entities.OverlayScreen;
import app.entities.AnimationListener;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.SoundManager;
import firebase.PoolObjectTracker;

/**
 * Manages shop packs. Rotates a daily pack every 48 hours and a weekend pack on Saturdays and Sundays.
 */

public abstract class PackManager {
    /**
     * Values are read as ShopEvent in titleForItem, and elsewhere as ShopPack only after an
     * instanceof check.
     */
    public static PropertyMap packStore;
    public static BitmapFont packFont;
    /**
     * fadeIn is started by a pack tap and blocks further taps while it runs.
     */
    public static FrameTimer fadeIn;
    public static FrameTimer fadeOut;
    public static int gridCols;
    public static int gridRows;
    /**
     * Holds the x given to setScrollPos; handleTouch compares each tap's x against it.
     */
    public static int pageIndex;
    /**
     * Packs move from pendingList to queuedPacks in checkPending. queuedPacks stays null until the
     * first move, while pendingList and activePacks are read without null checks.
     */
    public static ObjectArrayList pendingList;
    public static ObjectArrayList queuedPacks;
    public static ObjectArrayList activePacks;
    public static String dailyPackKey;
    public static String weekKey;
    /**
     * Grid nodes built by loadPacks; null until the first load.
     */
    public static SpriteNode[] packs;

    static {
        fadeIn = new FrameTimer(0.5F);
        fadeOut = new FrameTimer(2.0F);
        dailyPackKey = "dailyPackLastInt";
        weekKey = "weekLastInt";
    }

    public static void refreshTimedPacks() {
        // On first run the mark is set to now, so elapsed starts at 0 and the first daily pack
        // waits a full period.
        if (PreferencesStore.getString("IAP_PURCHASED_TIME_LAST", null) == null) {
            PreferencesStore.putString("IAP_PURCHASED_TIME_LAST", PlatformService2.getTimeMillis() + "");
        }

        long elapsed = PlatformService2.getTimeMillis() - Long.parseLong(PreferencesStore.getString("IAP_PURCHASED_TIME_LAST", String.valueOf(PlatformService2.getTimeMillis())));

        String[] packIds;
        // 172800000 ms is 48 hours. The mark restarts from the current time rather than from the
        // old mark, so a late launch pushes back the next rotation.
        if (elapsed >= 172800000L) {

            PreferencesStore.putString("IAP_PURCHASED_TIME_LAST", PlatformService2.getTimeMillis() + "");
            // The stored index defaults to -1, so the first rotation picks entry 0 and wraps to 0
            // after the last one. With 3 ids the order runs 0, 1, 2, 0.
            int dailyIndex = Integer.parseInt(PreferencesStore.getString(dailyPackKey, "-1"));
            dailyIndex++;
            packIds = (String[]) Config.packTable.lookup("13");
            if (dailyIndex >= packIds.length) {
                PreferencesStore.putString(dailyPackKey, "0");
                dailyIndex = 0;
            } else {
                PreferencesStore.putString(dailyPackKey, "" + dailyIndex);
            }

            grantPack(getPackTitle(packIds[dailyIndex]));
        }
        if (PlatformService2.getDayOfWeek() == 0 || PlatformService2.getDayOfWeek() == 6) {
            if (!PreferencesStore.getString("weekdayPackDate", "").equalsIgnoreCase(PlatformService2.getTodayDate())) {
                // Requiring the saved date to be neither today nor yesterday grants one pack per
                // weekend: a Saturday grant also blocks Sunday.
                if (!PreferencesStore.getString("weekdayPackDate", "").equalsIgnoreCase(PlatformService2.getYesterdayDate())) {
                    int weekdayIndex = Integer.parseInt(PreferencesStore.getString(weekKey, "-1"));
                    weekdayIndex++;
                    packIds = (String[]) Config.packTable.lookup("14");
                    if (weekdayIndex >= packIds.length) {
                        PreferencesStore.putString(weekKey, "0");
                        weekdayIndex = 0;
                    } else {
                        PreferencesStore.putString(weekKey, "" + weekdayIndex);
                    }


                    grantPack(getPackTitle(packIds[weekdayIndex]));
                    // The date is saved only after a grant, and the two checks above compare
                    // against it.
                    PreferencesStore.putString("weekdayPackDate", PlatformService2.getTodayDate());
                }
            }
        }
    }

    /**
     * True when the pack's id is in neither activePacks nor queuedPacks, and always true when both
     * are empty. A null first id returns false. An exception falls through to the size test, which
     * is then false because the list is not empty.
     */
    public static boolean canShowPack(ShopPack pack) {
        ObjectArrayList candidates = new ObjectArrayList();

        for (int i = 0; i < activePacks.size(); ++i) {
            PoolObjectTracker.track(activePacks.get(i));
            candidates.add(((ShopPack) activePacks.get(i)).id);
        }

        if (queuedPacks != null) {
            for (int i = 0; i < queuedPacks.size(); ++i) {
                PoolObjectTracker.track(queuedPacks.get(i));
                candidates.add(((ShopPack) queuedPacks.get(i)).id);
            }
        }

        if (candidates.size() > 0) {
            try {
                if (candidates.get(0) != null) {
                    return !candidates.contains(pack.id);
                }
                return false;
            } catch (Exception e) {
            }
        }

        return candidates.size() == 0;
    }

    /**
     * Moves every pending pack that canShowPack allows into queuedPacks. Because canShowPack also
     * reads queuedPacks, a second pending pack with an id already moved stays pending.
     */
    public static void checkPending() {
        try {
            if (pendingList.size() <= 0) {
                return;
            }

            for (int i = 0; i < pendingList.size(); ++i) {
                PoolObjectTracker.track(pendingList.get(i));
                if (canShowPack((ShopPack) pendingList.get(i))) {
                    PoolObjectTracker.track(pendingList.get(i));
                    // Passing i-- hands over the current index and revisits the same index on the
                    // next pass, so an entry that moves into the freed slot is not skipped.
                    movePendingToQueue(i--);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when packStore is empty, otherwise the title that titleForItem finds for the
     * item id.
     */
    public static String getPackTitle(String str) {
        Object[] keys = packStore.keyArray();
        if (keys.length > 0) {
            PoolObjectTracker.track(packStore.get((String) keys[0]));
            return titleForItem(str);
        }

        return null;
    }

    /**
     * Also stores the returned pack in current.
     */
    public static ShopPack getCurrentPack() {
        if (activePacks.size() > 0) {
            PoolObjectTracker.track(activePacks.get(0));
            return current = (ShopPack) activePacks.get(0);
        }

        return null;
    }

    /**
     * Queued packs fill the grid first, then active ones. The grid size and the array are kept in
     * gridCols, gridRows and packs for drawPacks and handleTouch.
     */
    public static SpriteNode[] loadPacks(int cols, int rows) {
        try {
            gridCols = cols;
            gridRows = rows;
            ObjectArrayList nodes = new ObjectArrayList();
            if (queuedPacks != null && queuedPacks.size() > 0) {
                PoolObjectTracker.track(queuedPacks.get(0));
                addPackNodes(nodes, queuedPacks);
            }

            if (activePacks.size() > 0 && activePacks.size() > 0) {
                PoolObjectTracker.track(activePacks.get(0));
                addPackNodes(nodes, activePacks);
            }

            packs = new SpriteNode[nodes.size()];

            for (int i = 0; i < nodes.size(); ++i) {
                packs[i] = (SpriteNode) nodes.get(i);
            }

            return packs;
        } catch (Exception e) {
            // On any failure, stored packs are reset, both lists are cleared, the two pack
            // preferences are removed and an empty grid is returned.
            CursorIterator cursor = packStore.iterator2();
            if (cursor.advance()) {
                PoolObjectTracker.track(packStore.get((String) cursor.current()));
                resetStoredPacks();
            }

            if (queuedPacks != null) {
                queuedPacks.clear();
            }
            activePacks.clear();
            packs = new SpriteNode[0];
            PreferencesStore.remove("ACTIVE_PACK");
            PreferencesStore.remove("LAST_CHANCE_PACK");
            return packs;
        }
    }

    /**
     * With no active packs every node reads LAST CHANCE; otherwise activePackTitle picks the text.
     */
    public static String getLastChanceTitle(String str) {
        if (activePacks.size() > 0) {
            PoolObjectTracker.track(activePacks.get(0));
            return activePackTitle(str);
        }

        return "LAST CHANCE";
    }

    /**
     * Passing true hides every node and false shows them. Nothing happens before the first
     * loadPacks.
     */
    public static void setPacksEnabled(boolean disabled) {
        if (packs == null) {
            return;
        }

        for (int i = 0; i < packs.length; ++i) {
            SpriteNode node = packs[i];
            if (node != null) {
                node.visible = !disabled;
            }
        }

    }

    /**
     * Drops packs matching the id or item from both lists. The packs grid keeps its nodes until
     * loadPacks runs again.
     */
    public static void clearPackState(String str) {
        if (activePacks.size() > 0) {
            PoolObjectTracker.track(activePacks.get(0));
            removePack(activePacks, str);
        }

        if (queuedPacks != null && queuedPacks.size() > 0) {
            PoolObjectTracker.track(queuedPacks.get(0));
            removePack(queuedPacks, str);
        }

    }

    public static void drawPacks(PolygonSpriteBatch batch) {
        try {
            if (activePacks.size() > 0 || queuedPacks.size() > 0) {
                if (packs == null || packs.length <= 0) {
                    return;
                }

                SpriteNode[] nodes = packs;
                int count = nodes.length;

                for (int i = 0; i < count; ++i) {
                    SpriteNode node = nodes[i];
                    if (node != null) {
                        node.drawWithDebug(batch);
                        if (node.visible) {
                            // The title is centred above the node at 0.9 scale. x is the node x
                            // minus 0.45 times the text width, and y is the node y plus half the
                            // scaled height of its first frame.
                            packFont.drawScaled(batch, getLastChanceTitle(node.text), node.getX() - packFont.getWidth(getLastChanceTitle(node.text)) * 0.9F / 2.0F, node.getY() + node.frames[0].getHeight() * node.scaleX * 0.5F, 0.9F);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setScrollPos(int x, int y) {
        // Only x is kept; y is ignored.
        pageIndex = x;
    }

    public static void handleTouch(int x, int y) {
        try {
            // ignore touches that ended a horizontal drag
            if (Math.abs(x - pageIndex) > 15) {
                return;
            }

            // While fadeIn runs, or while an OverlayScreen is already shown, further taps are
            // dropped so only one pack opens at a time.
            if (fadeIn.isRunning()) {
                return;
            }

            // If the current canvas is not an AnimationListener, the cast throws and the catch
            // below swallows the touch.
            if (((AnimationListener) GameManager.currentCanvas).currentOverlay instanceof OverlayScreen) {
                return;
            }

            if (packs == null || packs.length <= 0) {
                return;
            }

            SpriteNode[] nodes = packs;
            int count = nodes.length;

            for (int i = 0; i < count; ++i) {
                SpriteNode node = nodes[i];
                // The loop does not stop at a hit, so overlapping nodes each play the sound, fire
                // the event and show the overlay.
                if (node.containsPoint(x, y)) {

                    SoundManager.setSoundLooping(157, false);
                    OverlayScreen overlay = AnimationListener.activeOverlay;
                    if (overlay != null) {
                        PoolObjectTracker.track(packStore.get(node.text));
                        overlay.onEvent(null);
                    }

                    fadeIn.start();
                    ((AnimationListener) GameManager.currentCanvas).showOverlay(AnimationListener.activeOverlay);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False when packStore is empty; otherwise true when any stored ShopPack is marked shown.
     */
    public static boolean checkPendingPurchase(AnimationListener screen) {
        CursorIterator cursor = packStore.iterator2();
        if (cursor.advance()) {
            PoolObjectTracker.track(packStore.get((String) cursor.current()));
            return hasShownPack();
        }

        return false;
    }

    public static void onPackReady(String str) {
        boolean enabled = GameSettings.packsEnabled;
    }

    public static void grantPack(String str) {
        boolean enabled = GameSettings.packsEnabled;
    }

    /** The active pack last handed out by getCurrentPack; the overlay resets it when it closes. */
    public static ShopPack current;

    /** A pending pack that may be shown now moves to the queue. */
    public static void movePendingToQueue(int index) {
        // queuedPacks is created on first use, which is why its other readers check it for null.
        if (queuedPacks == null) {
            queuedPacks = new ObjectArrayList();
        }
        queuedPacks.add(pendingList.get(index));
        pendingList.removeAt(index);
    }

    /** Title of the stored pack that sells the item, or null. */
    public static String titleForItem(String itemId) {
        // Keys are scanned in packStore order and the first match wins. A null itemId never
        // matches.
        Object[] keys = packStore.keyArray();
        for (int i = 0; i < keys.length; i++) {
            ShopEvent pack = (ShopEvent) packStore.get((String) keys[i]);
            if (pack != null && itemId != null && itemId.equals(pack.itemId)) {
                return pack.title;
            }
        }
        return null;
    }

    /** One grid node per pack, laid out in gridCols columns; the node's text is the pack id. */
    public static void addPackNodes(ObjectArrayList nodes, ObjectArrayList packList) {
        // Cells tile the screen. With 3 columns on a 900-wide screen each cell is 300 wide, and
        // the fifth node (index 4) is centred at x 450 in row 1. Zero columns fall back to 1, and
        // zero rows to one full-height row.
        int cols = gridCols > 0 ? gridCols : 1;
        int cellWidth = GameManager.screenWidth / cols;
        int cellHeight = gridRows > 0 ? GameManager.screenHeight / gridRows : GameManager.screenHeight;
        for (int i = 0; i < packList.size(); i++) {
            ShopPack pack = (ShopPack) packList.get(i);
            if (pack.isExpired()) {
                continue;
            }
            // The index comes from nodes.size(), so the active packs continue the grid after the
            // queued ones. Expired packs take no cell.
            int index = nodes.size();
            SpriteNode node = SpriteNode.createText(index, pack.id, (index % cols) * cellWidth + cellWidth / 2,
                    (index / cols) * cellHeight + cellHeight / 2, cellWidth, cellHeight);
            node.text = pack.id;
            nodes.add(node);
        }
    }

    /** Every stored pack counts as not shown again. */
    public static void resetStoredPacks() {
        // Values that are not ShopPack are skipped.
        for (CursorIterator cursor = packStore.iterator2(); cursor.advance(); ) {
            Object pack = packStore.get((String) cursor.current());
            if (pack instanceof ShopPack) {
                ((ShopPack) pack).reset();
            }
        }
    }

    /** "LAST CHANCE" for the active pack of that id when it is in its last chance, else its title. */
    public static String activePackTitle(String id) {
        for (int i = 0; i < activePacks.size(); i++) {
            ShopPack pack = (ShopPack) activePacks.get(i);
            // The first active pack with that id that is not in its last chance gives the title. A
            // missing id also yields LAST CHANCE.
            if (pack.id.equals(id) && !pack.lastChance) {
                return pack.title;
            }
        }
        return "LAST CHANCE";
    }

    /** Removes the packs of that id or item from the list. */
    public static void removePack(ObjectArrayList packList, String id) {
        // Walks backward so each removal only shifts entries that have already been visited.
        for (int i = packList.size() - 1; i >= 0; i--) {
            ShopPack pack = (ShopPack) packList.get(i);
            if (pack.id.equals(id) || id.equals(pack.itemId)) {
                packList.removeAt(i);
            }
        }
    }

    /** True while a stored pack is open in the overlay, waiting to be bought. */
    public static boolean hasShownPack() {
        for (CursorIterator cursor = packStore.iterator2(); cursor.advance(); ) {
            Object pack = packStore.get((String) cursor.current());
            if (pack instanceof ShopPack && ((ShopPack) pack).shown) {
                return true;
            }
        }
        return false;
    }
}

