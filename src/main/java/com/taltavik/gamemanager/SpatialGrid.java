package com.taltavik.gamemanager;

import app.camera.CameraController;
import collision.ColliderObject;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * The map split into equal cells (at most MAX_CELLS per side), so that picking, updating and
 * painting only look at the cells near a point or the camera. An entity or collider is filed in
 * every cell its bounds touch; GameEntity.cellID lists a moving entity's cells.
 */
public class SpatialGrid {
    private static final float CELL_SIZE = 1024f;
    private static final int MAX_CELLS = 64;
    public final float left, top, cellWidth, cellHeight;
    public final int columns, rows;
    public GridCell[] cells;

    public SpatialGrid(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.columns = Math.max(1, Math.min(MAX_CELLS, (int) Math.ceil(width / CELL_SIZE)));
        this.rows = Math.max(1, Math.min(MAX_CELLS, (int) Math.ceil(height / CELL_SIZE)));
        this.cellWidth = Math.max(1f, width / columns);
        this.cellHeight = Math.max(1f, height / rows);
        cells = new GridCell[columns * rows];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                float cellLeft = left + c * cellWidth;
                float cellTop = top + r * cellHeight;
                cells[r * columns + c] = new GridCell(r * columns + c, cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight);
            }
        }
    }

    public GridCell getCell(int index) {
        return cells[index];
    }

    /** The index of the cell holding the point, or -1 outside the grid. */
    public int getCellIndex(float x, float y) {
        int c = (int) Math.floor((x - left) / cellWidth);
        int r = (int) Math.floor((y - top) / cellHeight);
        if (c < 0 || c >= columns || r < 0 || r >= rows) {
            return -1;
        }
        return r * columns + c;
    }

    /** The indices of the cells touching the rectangle, clipped to the grid. */
    public int[] getCellIndicesInRect(float rectLeft, float rectRight, float rectTop, float rectBottom) {
        int c0 = Math.max(0, (int) Math.floor((rectLeft - left) / cellWidth));
        int c1 = Math.min(columns - 1, (int) Math.floor((rectRight - left) / cellWidth));
        int r0 = Math.max(0, (int) Math.floor((rectTop - top) / cellHeight));
        int r1 = Math.min(rows - 1, (int) Math.floor((rectBottom - top) / cellHeight));
        if (c1 < c0 || r1 < r0) {
            return new int[0];
        }
        int[] indices = new int[(c1 - c0 + 1) * (r1 - r0 + 1)];
        int n = 0;
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                indices[n++] = r * columns + c;
            }
        }
        return indices;
    }

    /** The cells under the camera view. */
    public int[] getActiveCellIndices() {
        return getCellIndicesScaled(1f, 1f);
    }

    /** The cells under the camera view scaled about its centre. */
    public int[] getCellIndicesScaled(float scaleX, float scaleY) {
        float centerX = (CameraController.getLeft() + CameraController.getRight()) / 2f;
        float centerY = (CameraController.getTop() + CameraController.getBottom()) / 2f;
        float halfWidth = (CameraController.getRight() - CameraController.getLeft()) * scaleX / 2f;
        float halfHeight = (CameraController.getBottom() - CameraController.getTop()) * scaleY / 2f;
        return getCellIndicesInRect(centerX - halfWidth, centerX + halfWidth, centerY - halfHeight, centerY + halfHeight);
    }

    /** Files a static entity in the cells its bounds touch, for the whole map. */
    public void addEntity(GameEntity entity) {
        entity.updateObjectBounds();
        int[] indices = getCellIndicesInRect(entity.left, entity.right, entity.top, entity.bottom);
        for (int index : indices) {
            cells[index].addStaticEntity(entity);
        }
    }

    public void addCollider(ColliderObject collider) {
        int[] indices = getCellIndicesInRect(collider.left, collider.right, collider.top, collider.bottom);
        for (int index : indices) {
            cells[index].addCollider(collider);
        }
    }

    /** Files the collider again after it moved. */
    public void updateCollider(ColliderObject collider) {
        for (GridCell cell : cells) {
            cell.removeCollider(collider);
        }
        addCollider(collider);
    }

    /** Moves a game object to the cells its current bounds touch. */
    public void updateEntity(GameEntity entity) {
        if (entity.gameObject == null) {
            return;
        }
        if (entity.cellID != null) {
            for (int index : entity.cellID) {
                if (index >= 0 && index < cells.length) {
                    cells[index].removeGameObject(entity);
                }
            }
        }
        entity.updateObjectBounds();
        int[] indices = getCellIndicesInRect(entity.left, entity.right, entity.top, entity.bottom);
        if (indices.length == 0) {
            // Outside the grid: the entity keeps one out-of-range cell, which GameMap treats as
            // leaving the map.
            entity.cellID = new int[]{-1};
            return;
        }
        for (int index : indices) {
            cells[index].addGameObject(entity);
        }
        entity.cellID = indices;
    }

    /** Outlines the cells (debug). */
    public void paintDebug(PolygonSpriteBatch batch, Vector32 offset) {
        for (GridCell cell : cells) {
            Bitmap.drawRectOutlineFloat(batch, cell.left - offset.x, cell.top - offset.y, cellWidth, cellHeight, 255, 255, 0, 120, 1);
        }
    }

    public void dispose() {
        for (GridCell cell : cells) {
            cell.dispose();
        }
        cells = new GridCell[0];
    }

    /** Works out the cells the entity's bounds touch (entity.cellID) without filing it anywhere. */
    public void register(GameEntity entity) {
        entity.updateObjectBounds();
        entity.cellID = getCellIndicesInRect(entity.left, entity.right, entity.top, entity.bottom);
    }
}
