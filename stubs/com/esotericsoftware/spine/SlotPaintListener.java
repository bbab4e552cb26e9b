// Stand-in for the skeleton runtime's slot paint hook, which the real Spine runtime lacks:
// com.taltavik.platform.GameSkeletonRenderer calls it after drawing the slot it is set on.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector32;

public interface SlotPaintListener {
    void paintSlot(Slot slot, PolygonSpriteBatch batch, Vector32 offset);
}
