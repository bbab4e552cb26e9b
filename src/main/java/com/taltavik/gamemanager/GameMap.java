/*
 * Holds one loaded map and runs its per-frame update and paint passes. loadMap reads entity blocks
 * from ".map" text files or ".bin" compressed files, and createEntity turns each block into an
 * entity, collider, path or listener event. buildSpatialGrid then places statics, colliders and
 * game objects into a SpatialGrid sized from the MAPINFO bounds. Each frame, updateFrame updates
 * entities near the camera, removes finished ones and fills the paint lists, which paint,
 * paintForeground and paintOverlayList then draw in layers. Static fields act as registries shared
 * with other classes, and deallocateAll disposes them and then the current instance.
 */
package com.taltavik.gamemanager;

import app.camera.CameraController;
import app.entity.LockableEntity;
import collision.ColliderObject;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.DrawOrderProxy;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.MetaItemEntity;
import com.taltavik.newgameproject.SpawnWave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimationPlayer;
import autocomplete.DebugManager;
import debug.DebugOptions;
import autocomplete.DebugStats;
import app.objects.AnimationEntity;
import app.objects.BaseEntity;
import app.objects.ImageEntity;
import decoration.MovingSpineEntity;
import app.objects.SkeletonHolder;
import app.objects.SpineAnimationEntity;
import app.objects.TextEntity;
import app.objects.WaveEntity;
import enemies.CustomAnimEnemy;
import enemies.EnemyBase;
import app.entities.MapRouter;
import app.entities.StaminaGUIEntity;
import app.entities.TutorialFinger;
import entities.TutorialHost;
import food.FoodContainer;
import app.levelselect.LevelSelectScreen;
import hud.CrateCostText;
import app.hud.CrateLabel;
import hud.CrateNumberText;
import app.hud.EnergyStatusText;
import hud.InfoPanel;
import app.hud.ItemCountText;
import app.hud.ItemInfoText;
import hud.LevelNamePanel;
import hud.LowPanel;
import hud.RankText;
import app.hud.RechargeBarText;
import hud.RecommendedPanel;
import app.hud.SaveStatsText;
import hud.SelectionPanel;
import app.hud.StatValueText;
import app.hud.UnlockInfoPanel;
import hud.VeryLowPanel;
import hud.VictoryClipPoseEntity;
import hud.WeaponPartText;
import app.restaurant.UpgradeItemInfo;
import app.levelselect.LevelNode;
import levelselect.LevelSelectController;
import app.levelselect.RewardInteractable;
import effects.EffectLoader;
import app.core.GameMode;
import overlay.OverlayRenderer;
import app.screens.GameplayView;
import state.MapState;
import app.collections.CursorIterator;
import app.collections.InflatingLineReader;
import app.collections.LineReader;
import app.collections.ObjectArrayList;
import com.badlogic.gdx.utils.ObjectSet;
import app.collections.ObjectLinkedList;
import app.collections.PlainLineReader;
import app.collections.PlatformService2;
import app.shop2.EntityData;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.collections.TextFileLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Static fields stay set across instances until deallocateAll or resetStatics clears them.
 * Instance fields belong to the map that create() stores in instance.
 */
public class GameMap {
	/**
	 * Name-to-entity registry, filled by the create* methods and by createStaticLight;
	 * deallocateAll deallocates every non-null value in it.
	 */
	public static PropertyMap namedEntities;
	public static Array levelNodes;
	public static int levelCounter;
	public static ObjectArrayList interactables;
	/**
	 * Reward interactables in the order they were added; sortInteractables sorts them in place by
	 * rewardId and copies them into sortedInteractables.
	 */
	public static Array rewardInteractables;
	public static ObjectArrayList sortedInteractables;
	public static PropertyMap spawnWaves;
	public static PropertyMap gameObjectMap;
	public static PropertyMap spawnObjectMap;
	/**
	 * The four world rectangles below are recomputed from the camera view at the start of every
	 * updateFrame, so values read between frames describe the last frame.
	 */
	public static Bounds updateRect;
	public static Bounds soundRect;
	public static Bounds objectRemoveRect;
	public static Bounds bulletRemoveRect;
	/**
	 * Its id is set to 1001 in initCollections, and it bounds which entities are queued for
	 * painting.
	 */
	public static Bounds paintRect;
	public static String errorMessage;
	/**
	 * Grid cell indices refreshed each updateFrame; updateCells and paintCells may hold indices
	 * outside the grid, which the loops using them skip.
	 */
	public static int[] activeCells;
	public static int[] updateCells;
	public static int[] paintCells;
	public static LockableEntity activeLockable;
	public static ObjectArrayList guiElements;
	/**
	 * Added to touch coordinates in findTopEntityAt before hit testing; resetStatics sets it to a
	 * fixed value.
	 */
	public static Vector32 touchOffset = new Vector32();
	public static boolean updateOnlyTopGUI;
	public static ObjectArrayList sortedLevels;
	public static GameMap instance;

	public String folderName;
	public String mapFolder;
	public SpatialGrid grid;
	public ParticleSystem particleSystem;
	/**
	 * The value 101 sends most decorations to staticEntities and allows createDefaultBackdrop; 102
	 * skips package loading in loadMap.
	 */
	public int mapType;
	public int renderCount;
	public boolean disableAnimationSounds;
	public ObjectArrayList buildItems;
	public boolean dimBackground;
	public boolean highlightUpgradeable;
	public int paintListSize;
	public int totalPaintCount;
	/**
	 * Slot UID % length holds -1 when the entity is not yet queued for painting this frame,
	 * otherwise its UID; it has 10000 slots, so UIDs 5 and 10005 share slot 5.
	 */
	public int[] renderedUIDs;
	public Set objectSet;
	public int[] globalRenderedUIDs;
	public Set globalObjectSet;
	/**
	 * Collider map of the last cell scanned by a pick method; each pick overwrites it.
	 */
	public PropertyMap cellColliders;
	public ObjectArrayList extraEntities;
	public ObjectSet entityNames;
	public ObjectSet nameSet;
	public PropertyMap namedObjects;
	public ObjectArrayList miscObjects;
	public boolean skipForegroundImages;
	public ObjectArrayList extraList;
	public MapState mapState;
	public PropertyMap bitmapCache;
	public PropertyMap effectCache;
	public PropertyMap animationCache;
	public ObjectArrayList entityList;
	/**
	 * Scanned by findTopEntityAt for the topmost entity under a touch point.
	 */
	public ObjectLinkedList clickables;
	public ObjectArrayList colliders;
	public ObjectArrayList pendingList;
	public ObjectArrayList gameObjects;
	public ObjectArrayList guiList;
	public ObjectArrayList levelNodesToPaint;
	public ObjectArrayList buildItemsToPaint;
	public ObjectArrayList enemyList;
	public ObjectArrayList staticEntities;
	/**
	 * World-space entities queued this frame and sorted by drawOrder; guiPaintList and
	 * topGuiPaintList hold screen-space entities painted without camera offset.
	 */
	public ObjectArrayList paintList;
	public ObjectArrayList guiPaintList;
	public ObjectArrayList topGuiPaintList;
	/**
	 * Entities flagged isGlobalEntity, queued through addToSpecialList and painted after level
	 * nodes.
	 */
	public ObjectArrayList globalPaintList;
	public ObjectArrayList cachedPaintList;
	public PropertyMap paths;
	/**
	 * World position of the camera's top-left, subtracted from entity positions when painting;
	 * applyMapInfo sets it from the map bounds.
	 */
	public static Vector32 cameraOffset;
	public Vector32 secondaryOffset;
	public Bounds mapBounds;
	public String[] mapFiles;
	/**
	 * Per-frame set of UIDs already updated in the grid-cell pass, cleared at the end of that pass
	 * so each entity updates at most once.
	 */
	public PropertyMap updatedThisFrame = new PropertyMap();
	public PropertyMap mapAttributes = new PropertyMap();
	/**
	 * Guards deallocate against re-entry while a disposal is running.
	 */
	public boolean disposed = false;
	/**
	 * Reset to zero each updateFrame and incremented by updateGridCell for every cell of a global
	 * entity it processes.
	 */
	public int globalEntityCount = 0;
	public ObjectArrayList upgradeableItems = new ObjectArrayList();

	public GameMap() {
		// The top-GUI-only update filter is static, so each new map turns it off again.
		updateOnlyTopGUI = false;
	}

	public static GameMap create() {
		// Replaces instance without deallocating the previous map; call deallocateAll first to
		// release it.
		return instance = new GameMap();
	}

	public static GameMap getInstance() {
		return instance;
	}

	/**
	 * Releases the shared registries first and the current instance last, so instance.deallocate
	 * still runs after the static maps are gone.
	 */
	public static void deallocateAll() {
		Bitmap.disposeAllPackages();
		levelNodes = null;
		sortedLevels = null;
		interactables = null;
		rewardInteractables = null;
		sortedInteractables = null;
		if (namedEntities != null) {
			// Each non-null value is deallocated before the map is cleared and dropped, so the
			// registry never keeps references to deallocated entities.
			CursorIterator it = namedEntities.keys();
			while (it.advance()) {
				if (namedEntities.get((String) it.current()) != null) {
					((GameEntity) namedEntities.get((String) it.current()))._deallocateClass();
				}
			}
			namedEntities.clear();
		}
		namedEntities = null;

		if (spawnWaves != null) {
			CursorIterator it = spawnWaves.keys();
			while (it.advance()) {
				if (spawnWaves.get((String) it.current()) != null) {
					((SpawnWave) spawnWaves.get((String) it.current()))._deallocateClass();
				}
			}
			spawnWaves.clear();
		}
		spawnWaves = null;

		if (gameObjectMap != null) {
			CursorIterator it = gameObjectMap.keys();
			while (it.advance()) {
				if (gameObjectMap.get((String) it.current()) != null) {
					((AnimatedGameObject) gameObjectMap.get((String) it.current()))._deallocateClass();
				}
			}
			gameObjectMap.clear();
		}
		gameObjectMap = null;

		if (spawnObjectMap != null) {
			CursorIterator it = spawnObjectMap.keys();
			while (it.advance()) {
				if (spawnObjectMap.get((String) it.current()) != null) {
					((AnimatedGameObject) spawnObjectMap.get((String) it.current()))._deallocateClass();
				}
			}
			spawnObjectMap.clear();
		}
		spawnObjectMap = null;
		// Each rectangle is disposed before the field is nulled; a later updateFrame needs
		// initCollections to recreate them.
		if (updateRect != null) updateRect.dispose();
		updateRect = null;
		if (soundRect != null) soundRect.dispose();
		soundRect = null;
		if (objectRemoveRect != null) objectRemoveRect.dispose();
		objectRemoveRect = null;
		if (bulletRemoveRect != null) bulletRemoveRect.dispose();
		bulletRemoveRect = null;
		if (paintRect != null) paintRect.dispose();
		paintRect = null;
		activeCells = null;
		updateCells = null;
		paintCells = null;
		if (activeLockable != null) activeLockable._deallocateClass();
		activeLockable = null;
		if (guiElements != null) {
			for (int i = 0; i < guiElements.size(); i++) {
				if (guiElements.get(i) != null) {
					((GameEntity) guiElements.get(i))._deallocateClass();
				}
			}
			guiElements.clear();
		}
		guiElements = null;

		// Instance disposal comes last; instance is nulled even when it was already null.
		if (instance != null) instance.deallocate();
		instance = null;
	}

	public static void resetStatics() {
		// Unlike deallocateAll, this only drops references and disposes nothing. guiElements gets
		// a fresh empty list rather than null, and touchOffset gets a fixed value.
		namedEntities = null;
		spawnWaves = null;
		gameObjectMap = null;
		spawnObjectMap = null;
		updateRect = null;
		soundRect = null;
		objectRemoveRect = null;
		bulletRemoveRect = null;
		paintRect = null;
		errorMessage = null;
		activeCells = null;
		updateCells = null;
		paintCells = null;
		activeLockable = null;
		guiElements = new ObjectArrayList();
		touchOffset = new Vector32(-2713.0F, -737.0F, 0.0F);
		instance = null;
	}

	/**
	 * Reads a MAPINFO block whose "vertices" value is "(x,y),(x,y)..." split on "),(", and whose
	 * "attributes" value is "k=v;k=v" split on ";" and "=".
	 */
	public final void applyMapInfo(PropertyMap entityDef) {
		String name = (String) entityDef.get("name");
		float[] offset = GameUtils.parseFloatList((String) entityDef.get("position"));
		String verticesStr = (String) entityDef.get("vertices");
		String vertSep = "),(";
		String[] vertStrings = GameUtils.splitByDelimiter(verticesStr, vertSep);
		float[][] vertices = GameUtils.parseFloatMatrix(vertStrings);
		String attributesStr = (String) entityDef.get("attributes");
		String attrSep = ";";
		String[] attrStrings = GameUtils.splitByDelimiter(attributesStr, attrSep);
		PropertyMap attributes = GameUtils.parseKeyValues(attrStrings, "=");
		// The bounds come from the min and max of the vertices plus the position offset. Vertices
		// (0,0),(100,50),(40,-20) with offset (10,5) give x 0..100 and y -20..50, so Bounds(10,
		// -15, 100, 70). At least one vertex is required.
		float minX = vertices[0][0];
		float maxX = minX;
		for (int i = 1; i < vertices.length; i++) {
			if (vertices[i][0] < minX) {
				minX = vertices[i][0];
			}
			if (vertices[i][0] > maxX) {
				maxX = vertices[i][0];
			}
		}
		float minY = vertices[0][1];
		float maxY = minY;
		for (int i = 1; i < vertices.length; i++) {
			if (vertices[i][1] < minY) {
				minY = vertices[i][1];
			}
			if (vertices[i][1] > maxY) {
				maxY = vertices[i][1];
			}
		}
		this.mapBounds = new Bounds(
				offset[0] + minX,
				offset[1] + minY,
				maxX - minX,
				maxY - minY);
		// The camera starts at the map's top-left corner.
		this.cameraOffset.x = this.mapBounds.getLeft();
		this.cameraOffset.y = this.mapBounds.getTop();
		// Replaces any earlier attributes, so levelType and the multiplier keys read later in
		// applyLevelSettings come from this block.
		this.mapAttributes = attributes;
	}

	/**
	 * Parses a mesh entity and registers it in staticEntities, which buildSpatialGrid puts in the
	 * grid, and under its name; it is not added to entityList.
	 */
	public final PausableEntity createStaticLight(PropertyMap data) {
		MapObjectData info = new MapObjectData();
		info.parseMeshObject(this, data);
		PausableEntity en = new PausableEntity(info);
		this.staticEntities.add(en);
		namedEntities.put(info.name, en);
		return en;
	}

	/**
	 * Advances construction on every build item that is under construction; nothing happens while
	 * buildItems is null.
	 */
	public void updatePendingBuilds() {
		for (int i = 0; buildItems != null && i < buildItems.size(); i++) {
			MetaItemEntity item = (MetaItemEntity) buildItems.get(i);
			if (item.isUnderConstruction()) {
				item.updateConstruction();
			}
		}
	}

	/**
	 * Refills and returns the caller's list, so one list can be reused every frame. Maxed,
	 * disabled and fully levelled items are skipped, and an item is kept only when
	 * checkAffordability returns 3 for its next level. For example, currentLevel 2 with levelCount
	 * 3 checks level 3, while currentLevel 3 is skipped.
	 */
	public ObjectArrayList collectReadyEntities(ObjectArrayList list) {
		list.clear();
		// Reads buildItems from the current instance, not from this object.
		ObjectArrayList items = getInstance().buildItems;
		for (int i = 0; i < items.size(); i++) {
			MetaItemEntity item = (MetaItemEntity) items.get(i);
			if (item.isMaxed() || !item.metaItemView.enabled) continue;
			int nextLevel = item.currentLevel + 1;
			if (item.currentLevel >= item.metaItemEntry.levelCount) continue;
			int status = item.metaItemEntry.getCost(nextLevel).checkAffordability(item.getLevelCoordinates(nextLevel));
			if (status != 3) continue;
			list.add(item);
		}
		return list;
	}

	/**
	 * Needs activeCells from a prior updateFrame. An exception stops the scan, and the entities
	 * collected up to that point are still returned.
	 */
	public ObjectArrayList getVisibleEntities() {
		ObjectArrayList visibleEntities = new ObjectArrayList();
		try {
			for (int i = 0; i < activeCells.length; i++) {
				PropertyMap cellObstacles = this.grid.getCell(activeCells[i]).getObstacles();
				CursorIterator it = cellObstacles.keys();
				while (it.advance()) {
					Integer key = (Integer) it.current();
					GameEntity obstacle = (AnimatedGameObject) cellObstacles.get(key);
					// A linear contains check removes duplicates, because an obstacle that spans
					// several cells is listed in each of them.
					if (visibleEntities.contains(obstacle))
						continue;
					// An obstacle counts as visible when either horizontal edge lies within the
					// camera's x range or either vertical edge lies within its y range; each axis
					// is tested on its own.
					if (obstacle.left >= CameraController.getLeft() && obstacle.left <= CameraController.getRight() || obstacle.right >= CameraController.getLeft()
							&& obstacle.right <= CameraController.getRight() || obstacle.top >= CameraController.getTop() && obstacle.top <= CameraController.getBottom()
							|| obstacle.bottom >= CameraController.getTop() && obstacle.bottom <= CameraController.getBottom()) {
						visibleEntities.add((AnimatedGameObject) cellObstacles.get(key));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return visibleEntities;
	}

	public PropertyMap getCellAt(float x, float y) {
		// Returns null for points outside the grid rather than clamping to an edge cell.
		int index = this.grid.getCellIndex(x, y);
		if (index >= 0 && index <= (this.grid.cells).length - 1) return this.grid.getCell(index).getColliders();
		return null;
	}

	/**
	 * A null result tells the caller to build a default entity. "playerSkin" always gets the
	 * default, and "victoryClipPose" in lite mode also does. A non-null result is returned to
	 * createDecorationAnimation as is, without being added to any list or to namedEntities.
	 */
	public SpineAnimationEntity createSpecialDecoration(SkeletonHolder skeleton, MapObjectData data) {
		// A block without a "data" attribute returns null before any string comparison.
		if (data.attributes.get("data") == null) return null;
		String extraData = (String) data.attributes.getOrDefault("data", "");
		if (extraData.equals("playerSkin")) return null;
		extraData = (String) data.attributes.get("data");
		if (extraData.equals("victoryClipPose")) {
			if (GameSettings.isLiteMode) return null;
			return new VictoryClipPoseEntity(skeleton, data);
		}

		return null;
	}

	public final ImageEntity createDecorationByData(MapObjectData data) {
		// Name checks run before any data check, so a name containing "TextBoxForSideMissions"
		// wins whatever "data" holds. The first matching rule decides the type.
		if (data.name.contains("TextBoxForSideMissions")) return new GoalTextEntity(data);
		if (data.name.contains("GoldRewardsForSurvival")) return new EntityData(data);
		String extraData = (String) data.attributes.getOrDefault("data", "");
		if (extraData.contains("playerInfo") || extraData.contains("itemInfo")) return new InfoPanel(data);
		if (extraData.contains("adDownload")) return new AdStatusEntity(data);
		if (extraData.contains("selectionPanel")) return new SelectionPanel(data);
		// A "panel" name yields LevelNamePanel only with a levelName attribute; otherwise control
		// falls through to the data checks.
		if (data.name.contains("panel"))
			if (data.attributes.containsKey("levelName")) return new LevelNamePanel(data);
		if (data.attributes.containsKey("data"))
			if (((String) data.attributes.get("data")).contains("recommeded")) return new RecommendedPanel(data);
		if (data.attributes.containsKey("data"))
			if (((String) data.attributes.get("data")).contains("veryLow")) return new VeryLowPanel(data);
		if (data.attributes.containsKey("data"))
			if (((String) data.attributes.get("data")).contains("low")) return new LowPanel(data);
		// Null tells createDecorationImage to build StaminaGUIEntity or a plain ImageEntity.
		return null;
	}

	public final TextEntity createTextInfo(MapObjectData data) {
		// A missing "data" attribute becomes "", which matches no rule, so the method returns
		// null.
		String extraData = (String) data.attributes.getOrDefault("data", "");
		if (extraData.equals("staminaStatusText")) return new EnergyStatusText(data);
		if (extraData.equals("noOfStaminaText")) return new ItemCountText(data);
		if (extraData.equals("weaponPartOfSelectedItem")) return new WeaponPartText(data);
		if (extraData.equals("staminaBarCompletionTime")) return new RechargeBarText(data);
		if (extraData.equals("lootCrateRemainingTime")) return new CrateLabel(data);
		if (extraData.equals("crateCost")) return new CrateCostText(data);
		if (extraData.equals("crateNumber")) return new CrateNumberText(data);
		// Only "itemRC" is compared without regard to case; the other exact keys must match case
		// exactly.
		if (extraData.toUpperCase().equals("itemRC".toUpperCase())) return new StatValueText(data);
		// The contains checks run in order, so a value containing both "playerInfo" and "itemInfo"
		// becomes SaveStatsText.
		if (extraData.contains("playerInfo")) return new SaveStatsText(data);
		if (extraData.contains("itemInfo")) return new ItemInfoText(data);
		if (extraData.contains("unlockRankInfo") || extraData.contains("itemPriceAndUnlockRank") || extraData.contains("itemPriceAndPurchaseInfo") || extraData.contains("itemSpeedBuild")) {
			return new UnlockInfoPanel(data);
		}
		if (extraData.contains("inGameRank") || extraData.contains("levelName")) return new RankText(data);
		return null;
	}

	public Bounds getMapBounds() {
		return this.mapBounds;
	}

	/**
	 * Needs activeCells from updateFrame. Only CustomAnimEnemy instances with HP above zero whose
	 * left or right edge lies in the camera's x range are returned, each at most once.
	 */
	public ObjectArrayList getVisibleEnemies() {
		ObjectArrayList visibleEnemies = new ObjectArrayList();
		for (int i = 0; i < activeCells.length; i++) {
			PropertyMap cellObjects = this.grid.getCell(activeCells[i]).getGameObjects();
			CursorIterator it = cellObjects.keys();
			while (it.advance()) {
				Integer key = (Integer) it.current();
				GameEntity obstacle = (AnimatedGameObject) cellObjects.get(key);
				if (obstacle instanceof CustomAnimEnemy && !visibleEnemies.contains(obstacle) && (obstacle.left >= CameraController.getLeft() && obstacle.left <= CameraController.getRight()
						|| obstacle.right >= CameraController.getLeft() && obstacle.right <= CameraController.getRight()) && obstacle.currentHP > 0.0F) {
					visibleEnemies.add((AnimatedGameObject) cellObjects.get(key));
				}
			}
		}

		return visibleEnemies;
	}

	/**
	 * Both special data values build a CustomAnimEnemy. A null result, including "victoryClipPose"
	 * in lite mode, makes createEnemyAnimation build a default CustomAnimEnemy.
	 */
	public CustomAnimEnemy createSpecialEnemy(SkeletonHolder skeleton, MapObjectData data) {
		if (data.attributes.get("data") == null) return null;
		if (((String) data.attributes.getOrDefault("data", "")).equals("playerSkin")) return new CustomAnimEnemy(skeleton, data);
		if (((String) data.attributes.get("data")).equals("victoryClipPose")) {
			if (GameSettings.isLiteMode) return null;
			return new CustomAnimEnemy(skeleton, data);
		}
		return null;
	}

	public ObjectArrayList getSortedInteractables() {
		return sortedInteractables;
	}

	public ObjectArrayList getSortedLevels() {
		return sortedLevels;
	}

	/**
	 * Matches the entry name case-insensitively and returns the first match, or null. buildItems
	 * must be non-null.
	 */
	public MetaItemEntity findBuildItem(String name) {
		for (int i = 0; i < buildItems.size(); i++) {
			MetaItemEntity item = (MetaItemEntity) buildItems.get(i);
			if (item.metaItemEntry.name.equalsIgnoreCase(name)) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Recreates every collection without disposing the old contents. Call deallocate or
	 * deallocateAll first when reloading.
	 */
	public final void initCollections() {
		levelCounter = 0;
		levelNodes = new Array<>();
		sortedLevels = new ObjectArrayList();
		interactables = new ObjectArrayList();
		this.buildItems = new ObjectArrayList();
		rewardInteractables = new Array<>();
		sortedInteractables = new ObjectArrayList();
		this.levelNodesToPaint = new ObjectArrayList();
		this.buildItemsToPaint = new ObjectArrayList();
		this.extraList = new ObjectArrayList();
		this.nameSet = new ObjectSet();
		this.extraEntities = new ObjectArrayList();
		guiElements = new ObjectArrayList();
		this.bitmapCache = new PropertyMap();
		this.effectCache = new PropertyMap();
		this.animationCache = new PropertyMap();
		this.entityList = new ObjectArrayList();
		this.staticEntities = new ObjectArrayList();
		this.colliders = new ObjectArrayList();
		this.clickables = new ObjectLinkedList();
		this.pendingList = new ObjectArrayList();
		this.gameObjects = new ObjectArrayList();
		this.paintList = new ObjectArrayList();
		this.guiPaintList = new ObjectArrayList();
		this.topGuiPaintList = new ObjectArrayList();
		this.globalPaintList = new ObjectArrayList();
		this.cachedPaintList = new ObjectArrayList();
		this.guiList = new ObjectArrayList();
		this.objectSet = new HashSet<>();
		this.enemyList = new ObjectArrayList();
		namedEntities = new PropertyMap();
		gameObjectMap = new PropertyMap();
		spawnWaves = new PropertyMap();
		spawnObjectMap = new PropertyMap();
		this.paths = new PropertyMap();
		this.entityNames = new ObjectSet();
		OverlayRenderer.reset();
		// cameraOffset is static, so this resets the offset seen by every reader.
		this.cameraOffset = new Vector32(0.0F, 0.0F);
		this.secondaryOffset = new Vector32(0.0F, 0.0F);
		// Placeholder bounds stay in use until a MAPINFO block replaces them through applyMapInfo.
		this.mapBounds = new Bounds(-9.999999E06F, -9.999999E06F, 9.999999E06F, 9.999999E06F);
		updateRect = new Bounds();
		soundRect = new Bounds();
		objectRemoveRect = new Bounds();
		bulletRemoveRect = new Bounds();
		paintRect = new Bounds();
		paintRect.setId(1001);
		this.namedObjects = new PropertyMap();
		this.miscObjects = new ObjectArrayList();

		if (GameSettings.isDebugBuild) {
		}
	}

	/**
	 * Each path may carry a "|" suffix that marks its entities as GUI entities. For example,
	 * "/maps/l1/a.map|gui" becomes mapFiles entry "maps/l1/a.map" with the GUI flag set, and loads
	 * the package "maps/l1/gameData".
	 */
	public void loadMap(
			final int mapType,
			String[] mapPaths,
			Bitmap[] bitmaps,
			String folderName,
			String mapFolder,
			WaveListener listener) {
		this.skipForegroundImages = false;
		this.mapType = mapType;
		this.mapFiles = new String[mapPaths.length];
		boolean[] isGUIEntity = new boolean[mapPaths.length];
		for (int i = 0; i < mapPaths.length; i++) {
			// The leading slash is stripped in place, so the caller's array is changed too.
			if (mapPaths[i].startsWith("/"))
				mapPaths[i] = mapPaths[i].substring(1);
			String[] mapConfig = mapPaths[i].split("\\|");
			this.mapFiles[i] = mapConfig[0];
			if (mapConfig.length > 1) {
				isGUIEntity[i] = true;
			}
			// Packages load before parsing so entity creation can find its images. Each path must
			// contain a "/" here, or substring gets index -1.
			if (mapType != 102 && !Bitmap.skipPackageLoading) {
				String packageFolder = this.mapFiles[i];
				int lastIndexOf = packageFolder.lastIndexOf("/");
				packageFolder = packageFolder.substring(0, lastIndexOf);
				Bitmap.loadPackage(packageFolder + "/gameData");
			}
		}

		LevelSelectController.logTime("[PGMAP] Bitmap.loadPackage");

		// Collections are rebuilt only after packages load and before parsing, because
		// loadEntityDefinitions and createEntity fill them.
		this.initCollections();

		String[] mapsFiles = this.mapFiles;
		ObjectArrayList entitiesToLoad = loadEntityDefinitions(mapsFiles, isGUIEntity);
		LevelSelectController.logTime("[PGMAP] loadEntitiesToLoadList");

		// With no entities, populateInformation never runs, so grid and particleSystem stay unset
		// and updateFrame or paint would fail on them.
		if (entitiesToLoad.size() == 0) {
			return;
		}

		this.populateInformation(
				entitiesToLoad,
				bitmaps,
				folderName,
				mapFolder,
				listener);
		LevelSelectController.logTime("[PGMAP] populateInformation");
	}

	/**
	 * Among colliders in the touched cell that contain the point, the deepest wins. The first one
	 * found wins ties, because only a strictly greater depth replaces it.
	 */
	public ColliderObject pickEntity(float x, float y, int flags) {
		ColliderObject bestEntity = null;
		int cellID = this.grid.getCellIndex(x, y);
		if (cellID < 0 || cellID > (this.grid.cells).length - 1) return null;
		this.cellColliders = this.grid.getCell(cellID).getColliders();
		CursorIterator pickEntity = this.cellColliders.keys();
		while (pickEntity.advance()) {
			Integer entityKey = (Integer) pickEntity.current();
			ColliderObject entity = (ColliderObject) this.cellColliders.get(entityKey);
			// A collider whose collisionFlags share any bit with flags is skipped; flags 0
			// excludes nothing.
			if ((entity.collisionFlags & flags) != 0) continue;
			if (entity.containsPoint(x, y)) {
				// Hit coordinates are written on every containing collider, not only on the one
				// returned.
				entity.hitX = x;
				entity.hitY = y;
				if (bestEntity == null) {
					bestEntity = entity;
					continue;
				}
				if (entity.getDepth() > bestEntity.getDepth()) {
					bestEntity = entity;
				}
			}
		}
		return bestEntity;
	}

	public ColliderObject pickEntityCached(float x, float y, int flags, ColliderObject cachedEntity) {
		// The cached collider is checked first and without the flags filter, so it can win even
		// when its flags would exclude it below.
		if (cachedEntity != null && cachedEntity.containsPoint(x, y)) {
			cachedEntity.hitX = x;
			cachedEntity.hitY = y;
			return cachedEntity;
		}
		ColliderObject bestEntity = null;
		int cellID = this.grid.getCellIndex(x, y);
		if (cellID < 0 || cellID > (this.grid.cells).length - 1) return null;
		this.cellColliders = this.grid.getCell(cellID).getColliders();
		CursorIterator pickEntity = this.cellColliders.keys();
		while (pickEntity.advance()) {
			Integer entityKey = (Integer) pickEntity.current();
			ColliderObject entity = (ColliderObject) this.cellColliders.get(entityKey);
			if ((entity.collisionFlags & flags) != 0) continue;
			if (entity.containsPoint(x, y)) {
				entity.hitX = x;
				entity.hitY = y;
				if (bestEntity == null) {
					bestEntity = entity;
					continue;
				}
				if (entity.getDepth() > bestEntity.getDepth()) {
					bestEntity = entity;
				}
			}
		}
		return bestEntity;
	}

	/**
	 * Same as pickEntityCached, but no collider is ever excluded by collision flags.
	 */
	public ColliderObject pickEntityAny(float x, float y, ColliderObject cachedEntity) {
		if (cachedEntity != null && cachedEntity.containsPoint(x, y)) {
			cachedEntity.hitX = x;
			cachedEntity.hitY = y;
			return cachedEntity;
		}
		ColliderObject bestEntity = null;
		int cellID = this.grid.getCellIndex(x, y);
		if (cellID < 0 || cellID > (this.grid.cells).length - 1) return null;
		this.cellColliders = this.grid.getCell(cellID).getColliders();
		CursorIterator pickEntity = this.cellColliders.keys();
		while (pickEntity.advance()) {
			Integer entityKey = (Integer) pickEntity.current();
			ColliderObject entity = (ColliderObject) this.cellColliders.get(entityKey);
			if (entity.containsPoint(x, y)) {
				entity.hitX = x;
				entity.hitY = y;
				if (bestEntity == null) {
					bestEntity = entity;
					continue;
				}
				if (entity.getDepth() > bestEntity.getDepth()) {
					bestEntity = entity;
				}
			}
		}
		return bestEntity;
	}

	/**
	 * Looks at the first item marked isFirstUpgrade. With none, it returns true. It returns false
	 * while that item is at level 0, or at level 1 and still under construction.
	 */
	public boolean hasPendingBuild() {
		MetaItemEntity pendingItem = null;
		for (int i = 0; buildItems != null && i < buildItems.size(); i++) {
			MetaItemEntity candidate = (MetaItemEntity) buildItems.get(i);
			if (!candidate.metaItemEntry.isFirstUpgrade) continue;
			pendingItem = candidate;
			break;
		}
		if (pendingItem == null) return true;
		if (pendingItem.currentLevel == 0) return false;
		if (pendingItem.currentLevel == 1 && pendingItem.isUnderConstruction()) return false;
		return true;
	}

	/**
	 * Hides the indicator on the first item that is under construction and ready, and reports
	 * whether one was found.
	 */
	public boolean activateReadyEntity() {
		for (int i = 0; buildItems != null && i < buildItems.size(); i++) {
			MetaItemEntity item = (MetaItemEntity) buildItems.get(i);
			if (!item.isUnderConstruction()) continue;
			if (!item.metaItemView.isReady()) continue;

			item.metaItemView.showIndicator = false;
			return true;
		}
		return false;
	}

	/**
	 * Counterpart of activateReadyEntity that acts on the first item still under construction but
	 * not ready.
	 */
	public boolean activateIdleEntity() {
		for (int i = 0; buildItems != null && i < buildItems.size(); i++) {
			MetaItemEntity item = (MetaItemEntity) buildItems.get(i);
			if (!item.isUnderConstruction()) continue;
			if (item.metaItemView.isReady()) continue;

			item.metaItemView.showIndicator = false;
			return true;
		}
		return false;
	}

	public boolean hasQueuedEntity() {
		// buildItems must be non-null here, unlike the loops above that check for null.
		ObjectArrayList items = this.buildItems;
		for (int i = 0; i < items.size(); i++) {
			MetaItemEntity item = (MetaItemEntity) items.get(i);
			if (item.hasQueuedUpgrade()) return true;
		}
		return false;
	}

	/**
	 * Disposes cached bitmaps, fonts and skeletons, then colliders, entities, paths, geometry,
	 * grid and particles. Fields are nulled after disposal so later calls find nothing to release.
	 */
	public void deallocate() {
		if (disposed) return;
		disposed = true;

		if (bitmapCache != null) {
			CursorIterator it = bitmapCache.keys();
			while (it.advance()) {
				if (bitmapCache.get((String) it.current()) != null) {
					((Bitmap) bitmapCache.get((String) it.current())).dispose();
				}
			}
			bitmapCache.clear();
		}
		// Build items are only dropped here; they are not deallocated.
		this.buildItems = null;
		bitmapCache = null;
		if (effectCache != null) {
			CursorIterator it = effectCache.keys();
			while (it.advance()) {
				if (effectCache.get((String) it.current()) != null) {
					((BitmapFont) effectCache.get((String) it.current())).dispose();
				}
			}
			effectCache.clear();
		}
		effectCache = null;
		if (animationCache != null) {
			CursorIterator it = animationCache.keys();
			while (it.advance()) {
				if (animationCache.get((String) it.current()) != null) {
					((SkeletonHolder) animationCache.get((String) it.current())).dispose();
				}
			}
			animationCache.clear();
		}
		this.levelNodesToPaint = null;
		this.buildItemsToPaint = null;
		animationCache = null;
		this.entityList = null;
		this.clickables = null;
		if (this.colliders != null) {
			for (int i = 0; i < this.colliders.size(); i++) {
				if (this.colliders.get(i) != null) {
					((ColliderObject) this.colliders.get(i)).dispose();
				}
			}
			this.colliders.clear();
		}
		this.colliders = null;
		if (this.pendingList != null) {
			this.pendingList.clear();
		}
		this.pendingList = null;
		if (this.gameObjects != null) {
			for (int i = 0; i < this.gameObjects.size(); i++) {
				if (this.gameObjects.get(i) != null) {
					((AnimatedGameObject) this.gameObjects.get(i))._deallocateClass();
				}
			}
			this.gameObjects.clear();
		}
		this.gameObjects = null;
		if (this.guiList != null) {
			for (int i = 0; i < this.guiList.size(); i++) {
				if (this.guiList.get(i) != null) {
					((GameEntity) this.guiList.get(i))._deallocateClass();
				}
			}
			this.guiList.clear();
		}
		this.guiList = null;
		if (this.enemyList != null) {
			for (int i = 0; i < this.enemyList.size(); i++) {
				if (this.enemyList.get(i) != null) {
					((EnemyBase) this.enemyList.get(i))._deallocateClass();
				}
			}
			this.enemyList.clear();
		}
		this.enemyList = null;
		if (this.staticEntities != null) {
			for (int i = 0; i < this.staticEntities.size(); i++) {
				if (this.staticEntities.get(i) != null) {
					((GameEntity) this.staticEntities.get(i))._deallocateClass();
				}
			}
			this.staticEntities.clear();
		}
		this.staticEntities = null;
		// Paint lists are dropped without clearing; they only hold entities owned by the lists
		// disposed above.
		this.paintList = null;
		this.guiPaintList = null;
		this.topGuiPaintList = null;
		if (this.paths != null) {
			CursorIterator it = this.paths.keys();
			while (it.advance()) {
				if (this.paths.get((String) it.current()) != null) {
					((PathWay) this.paths.get((String) it.current())).dispose();
				}
			}
			this.paths.clear();
		}
		this.paths = null;
		if (this.cameraOffset != null) {
			this.cameraOffset.dispose();
		}
		this.cameraOffset = null;
		if (this.secondaryOffset != null) {
			this.secondaryOffset.dispose();
		}
		this.secondaryOffset = null;
		if (this.mapBounds != null) {
			this.mapBounds.dispose();
		}
		this.mapBounds = null;
		this.mapAttributes = null;
		if (this.grid != null) {
			this.grid.dispose();
		}
		this.grid = null;
		if (this.particleSystem != null) {
			this.particleSystem.dispose();
		}
		this.particleSystem = null;
		this.objectSet = null;
		if (this.cellColliders != null) {
			CursorIterator it = this.cellColliders.keys();
			while (it.advance()) {
				if (this.cellColliders.get((Integer) it.current()) != null) {
					((ColliderObject) this.cellColliders.get((Integer) it.current())).dispose();
				}
			}
			this.cellColliders.clear();
		}
		this.cellColliders = null;
		if (this.extraEntities != null) {
			for (int i = 0; i < this.extraEntities.size(); i++) {
				if (this.extraEntities.get(i) != null) {
					((GameEntity) this.extraEntities.get(i))._deallocateClass();
				}
			}
			this.extraEntities.clear();
		}
		this.extraEntities = null;

		disposed = false;
	}

	/**
	 * Builds the path from the folder of projectSpinePath plus mapFolder plus name.
	 * "assets/lv/l1.map" with mapFolder "anim" and name "spine/hero" gives
	 * "assets/lv/anim/spine/hero", and the scale is looked up under "hero", defaulting to 1. The
	 * name must contain a "/".
	 */
	public final SkeletonHolder loadSkeleton(SkeletonHolder holder, String name, String projectSpinePath) {
		DebugManager.logInfo("Loading: " + name);
		String spinePath = projectSpinePath.substring(0, projectSpinePath.lastIndexOf('/')) + "/" + this.mapFolder + "/" + name;
		String[] splitedName = name.split("/");
		if (GameAssets.configStrings.get(splitedName[1]) != null) {
			return new SkeletonHolder(spinePath, Float.parseFloat((String) GameAssets.configStrings.get(splitedName[1])));
		} else {
			return new SkeletonHolder(spinePath, 1.0F);
		}
	}

	/**
	 * Runs the first MAPINFO block before everything else so that level type and multipliers are
	 * known when the other entities are created.
	 */
	public final void applyLevelSettings(
			WaveListener listener,
			ObjectArrayList entitiesToLoad) {

		// map info is created first so the level attributes are known before the other entities
		for (int i = 0; i < entitiesToLoad.size(); i++) {
			if (((String) ((PropertyMap) entitiesToLoad.get(i)).get("type")).trim().toUpperCase().equals("MAPINFO")) {
				createEntity(listener, (PropertyMap) entitiesToLoad.get(i));
				// Removing the handled block changes the caller's list, so the loop below does not
				// apply that block again.
				entitiesToLoad.removeAt(i);
				break;
			}
		}

		// Without a levelType, currentLevelId keeps its previous value. "air" gives 22, "water"
		// gives 11, and any other value gives 33.
		if (this.mapAttributes != null) if (this.mapAttributes.get("levelType") != null) {
			if (((String) this.mapAttributes.get("levelType")).equalsIgnoreCase("air")) {
				LevelManager.currentLevelId = 22;
			} else if (((String) this.mapAttributes.get("levelType")).equalsIgnoreCase("water")) {
				LevelManager.currentLevelId = 11;
			} else {
				LevelManager.currentLevelId = 33;
			}
		}

		GameMode mission = LevelManager.currentMission;
		// Missions that use global multipliers take them from the current map router entry.
		// Otherwise map attributes apply, defaulting to 5 for cash and 1 for xp.
		if (mission != null && mission.useGlobalMultipliers) {
			ComboManager.setOffsetX(MapRouter.currentMap.cashMultiplier);
			ComboManager.setOffsetY(MapRouter.currentMap.xpMultiplier);
		} else {
			ComboManager.setOffsetX(Float.parseFloat((String) this.mapAttributes.getOrDefault("cashMultiplier", "5")));
			ComboManager.setOffsetY(Float.parseFloat((String) this.mapAttributes.getOrDefault("xpMultiplier", "1")));
		}
		// Remaining blocks are created in file order, so later blocks can rely on entities
		// registered by earlier ones.
		for (int i = 0; i < entitiesToLoad.size(); i++) {
			this.createEntity(listener, (PropertyMap) entitiesToLoad.get(i));
		}
	}

	/**
	 * Returns one PropertyMap per entity block across all files, each tagged with its source path.
	 * On an error, the blocks read so far are returned and errorMessage is set.
	 */
	public final ObjectArrayList loadEntityDefinitions(String[] mapDefinitionFile, boolean[] isGUIEntity) {
		ObjectArrayList entityList = new ObjectArrayList();
		LineReader fr = null;
		try {
			String text;
			String text_backup;
			for (int i = 0; i < mapDefinitionFile.length; i++) {

				DebugManager.logInfo("loadEntitiesToLoadList : " + mapDefinitionFile[i]);

				// Both spellings are derived so that either extension works: "lvl.bin" gives
				// mapFile "lvl.map". The plain text file is used when it exists, otherwise the
				// compressed ".bin" file.
				String binFile = mapDefinitionFile[i].replace(".map", ".bin");
				String mapFile = mapDefinitionFile[i].replace(".bin",
						".map");

				if (TextFileLoader.exists(mapFile)) {
					DebugManager.logMessage("Loading..." + mapFile, (short) 64);
					fr = new PlainLineReader(mapFile);
				} else {
					DebugManager.logMessage("Loading..." + binFile, (short) 64);
					fr = new InflatingLineReader(binFile);
				}

				runLoop:
				while (true) {

					text = fr.readLine();

					if (text == null) {
						DebugManager.logInfo("closing Reader");
						fr.close();
						break runLoop;
					}

					// each entity is a block of "key:value" lines between these two markers
					if (text.trim().equals("") || !text.trim().equals("=====###=====")) {
						continue;
					}

					// A block may hold at most 100 lines before the end marker; a longer one
					// throws into the catch below.
					String[] variables = new String[100];
					int counter = 0;

					while (true) {
						text_backup = fr.readLine();
						// A file that ends before the end marker makes readLine return null here,
						// and the resulting exception ends loading of this and all later files.
						if (text_backup.trim().equals("=====***=====")) {
							String[] truncatedVariables = new String[counter];
							System.arraycopy(variables, 0, truncatedVariables, 0, counter);

							// Lines are split on ":" into key-value pairs, then the source path is
							// added under "mapPath".
							PropertyMap p = GameUtils.parseKeyValues(truncatedVariables, ":");
							p.put("mapPath", mapDefinitionFile[i]);
							entityList.add(p);
							// The flag is put after the map is already in the list; it is the same
							// map object, so the entry sees it.
							if (isGUIEntity[i])
								p.put("isGUIEntity", "true");
							break;
						}

						variables[counter] = text_backup;
						counter++;
					}
				}
			}
		} catch (Exception e) {
			// Failures are logged and the open reader is closed. The partial list is still
			// returned, and errorMessage tells callers that loading failed.
			StackTraceElement[] ste = e.getStackTrace();
			DebugManager.logInfo("EXCEPTION CAUGHT: " + e.getMessage());

			for (int i = 0; i < ste.length; i++)
				DebugManager.logInfo("" + ste[i]);
			if (fr != null) {
				try {
					DebugManager.logInfo("closing Reader");
					fr.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

			errorMessage = e.getMessage();
			e.printStackTrace();
		}
		DebugManager.logInfo("loadEntitiesToLoadList size : " + entityList.size());
		return entityList;
	}

	/**
	 * Forwards to the particle system with its extra flag set to false. particleSystem exists only
	 * after populateInformation.
	 */
	public void addParticle(String animName, int tdx, Vector32 pos, Vector32 dir, int animationState, int reqIndex, int side, float speed, boolean isLooping, float scale, BitmapFont effect) {
		this.particleSystem.addParticle(animName, tdx, pos, dir, animationState, reqIndex, side, speed, isLooping, scale, false, effect);
	}

	/**
	 * Draws world layers in order: paintList entities, build item bases, build item tops with
	 * optional dimming, level nodes in three passes, global entities, cached entities, debug
	 * overlays and finally colliders.
	 */
	public void paint(PolygonSpriteBatch gLSpriteBatch) {
		if (DebugManager.topLevelDebug) {
			DebugStats.setStat("total entities", "" + this.entityList.size());
			if (this.mapType == 101 && LevelManager.getCurrentLevel() != null)
				DebugStats.setStatNumber("map ", LevelManager.getCurrentLevel().getLevelNumber());

		}

		// Counts world and global entries before removed entities are skipped.
		this.totalPaintCount = this.paintList.size() + this.globalPaintList.size();
		this.levelNodesToPaint.clear();
		this.buildItemsToPaint.clear();
		for (int i = 0; i < this.paintList.size(); i++) {
			GameEntity gameEntity = (GameEntity) this.paintList.get(i);
			if (!gameEntity.shouldRemove()) {

				// Level nodes are not painted here; they are collected and painted after build
				// items so they appear above them.
				if (gameEntity.levelSelectButton != null) {
					this.levelNodesToPaint.add((LevelNode) gameEntity);
				} else {
					// Build items draw through paintEntity here and also get their base and top
					// passes below.
					if (gameEntity instanceof MetaItemEntity)
						this.buildItemsToPaint.add((MetaItemEntity) gameEntity);

					gameEntity.paintEntity(gLSpriteBatch, this.cameraOffset);
					if (DebugManager.topLevelDebug && (!PlatformService2.isDesktop() || !DebugOptions.hideDebugOverlay))
						gameEntity.entityPaintDebug(gLSpriteBatch, this.cameraOffset);
					if (DebugManager.topLevelDebug && DebugManager.showEntityProperties) {
						Vector32 pos = gameEntity.position;
						float x = gameEntity.position.x - this.cameraOffset.x;
						float y = pos.y - this.cameraOffset.y - 100.0F;
						CursorIterator it = gameEntity.entityProperiesDebug.cursor();
						while (it.advance()) {
							String str = (String) it.current();
							Bitmap.drawTextScaled(gLSpriteBatch, str, x, y, 0.9F);
							y -= 25.0F;
						}
					}

					if (DebugManager.entityNames && gameEntity.name != null && gameEntity.position != null) {
						Bitmap.drawTextAt(gLSpriteBatch, gameEntity.name, gameEntity.position.x - (gameEntity.right - gameEntity.left) / 2.0F, gameEntity.position.y, this.cameraOffset);
					}
				}
			}
		}

		for (int i = 0; i < this.buildItemsToPaint.size(); i++) {
			((MetaItemEntity) this.buildItemsToPaint.get(i)).paintBase(gLSpriteBatch, this.cameraOffset);
		}
		// When highlighting, items that are not upgradeable draw under the dimming rectangle and
		// upgradeable ones draw above it, so they stand out.
		if (this.highlightUpgradeable) {
			// upgradeable items are drawn above the dimming layer, the rest below it
			ObjectArrayList triggeredItems = collectReadyEntities(this.upgradeableItems);

			for (int i = 0; i < this.buildItemsToPaint.size(); i++) {
				MetaItemEntity gameEntity = (MetaItemEntity) this.buildItemsToPaint.get(i);
				if (!triggeredItems.contains(gameEntity))
					gameEntity.paintTop(gLSpriteBatch, this.cameraOffset);
			}

			// Darkness follows the smoothed scale: 0.5 gives alpha 85, 1.0 gives 0 (no dimming),
			// 0.0 gives 170.
			int fadeValue = (int) ((1.0F - GameGDX.instance.smoothedScale) * 170.0F);

			// The rectangle extends 500 pixels past every screen edge so it still covers the
			// screen under offsets.
			Bitmap.drawPixelColored(gLSpriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, fadeValue);

			for (int i = 0; i < this.buildItemsToPaint.size(); i++) {
				MetaItemEntity gameEntity = (MetaItemEntity) this.buildItemsToPaint.get(i);
				if (triggeredItems.contains(gameEntity))
					gameEntity.paintTop(gLSpriteBatch, this.cameraOffset);
			}
		} else {
			if (this.dimBackground) {
				Bitmap.drawPixelColored(gLSpriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, (int) ((1.0F - GameGDX.instance.smoothedScale) * 170.0F));
			}

			for (int i = 0; i < this.buildItemsToPaint.size(); i++) {
				MetaItemEntity gameEntity = (MetaItemEntity) this.buildItemsToPaint.get(i);
				gameEntity.paintTop(gLSpriteBatch, this.cameraOffset);
			}
		}


		// Three separate passes keep every overlay above all nodes and every key above all
		// overlays.
		for (int i = 0; i < this.levelNodesToPaint.size(); i++)
			((LevelNode) this.levelNodesToPaint.get(i)).paint(gLSpriteBatch, this.cameraOffset);

		for (int i = 0; i < this.levelNodesToPaint.size(); i++)
			((LevelNode) this.levelNodesToPaint.get(i)).drawOverlay(gLSpriteBatch, this.cameraOffset);

		for (int i = 0; i < this.levelNodesToPaint.size(); i++)
			((LevelNode) this.levelNodesToPaint.get(i)).drawKey(gLSpriteBatch, this.cameraOffset);

		for (int i = 0; i < this.globalPaintList.size(); i++) {
			GameEntity gameEntity = (GameEntity) this.globalPaintList.get(i);
			if (!gameEntity.shouldRemove()) {
				gameEntity.paintEntity(gLSpriteBatch, this.cameraOffset);
				if (DebugManager.topLevelDebug && (!PlatformService2.isDesktop() || !DebugOptions.hideDebugOverlay))
					gameEntity.entityPaintDebug(gLSpriteBatch, this.cameraOffset);
				if (DebugManager.topLevelDebug && DebugManager.showEntityProperties) {
					Vector32 pos = gameEntity.position;
					float x = gameEntity.position.x - this.cameraOffset.x;
					float y = pos.y - this.cameraOffset.y - 100.0F;
					CursorIterator it = gameEntity.entityProperiesDebug.cursor();
					while (it.advance()) {
						String str = (String) it.current();
						Bitmap.drawTextScaled(gLSpriteBatch, str, x, y, 0.9F);
						y -= 25.0F;
					}
				}

				if (DebugManager.entityNames && gameEntity.name != null && gameEntity.position != null)
					Bitmap.drawTextAt(gLSpriteBatch, gameEntity.name, gameEntity.position.x, gameEntity.position.y, this.cameraOffset);
			}
		}

		for (int i = 0; i < this.cachedPaintList.size(); i++) {
			GameEntity gameEntity = (GameEntity) this.cachedPaintList.get(i);
			if (!gameEntity.shouldRemove()) {

				gameEntity.paintFromCache(gLSpriteBatch, this.cameraOffset);
				if (DebugManager.topLevelDebug && (!PlatformService2.isDesktop() || !DebugOptions.hideDebugOverlay))
					gameEntity.entityPaintDebug(gLSpriteBatch, this.cameraOffset);
			}
		}

		if (DebugManager.topLevelDebug) {
			OverlayRenderer.drawOverlay(gLSpriteBatch, this.cameraOffset);
			OverlayRenderer.drawLabels(gLSpriteBatch, this.cameraOffset);
		}

		if (PlatformService2.isDesktop() && DebugManager.topLevelDebug) {
			if (!DebugOptions.hideDebugOverlay) {
				updateRect.drawDebug(gLSpriteBatch, "updateRect", this.cameraOffset, 0, 255, 0, 255, CameraController.pixelScale);
				soundRect.drawDebug(gLSpriteBatch, "soundRect", this.cameraOffset, 0, 255, 255, 255, CameraController.pixelScale);
				paintRect.drawDebug(gLSpriteBatch, "paintRect", this.cameraOffset, 0, 255, 0, 255, CameraController.pixelScale);
				objectRemoveRect.drawDebug(gLSpriteBatch, "objectRemoveRect", this.cameraOffset, 255, 0, 0, 255, CameraController.pixelScale);
				bulletRemoveRect.drawDebug(gLSpriteBatch, "bulletRemoveRect", this.cameraOffset, 255, 0, 0, 255, CameraController.pixelScale);
			}
		}
		if (DebugManager.showGrid)
			this.grid.paintDebug(gLSpriteBatch, this.cameraOffset);
		// Colliders are painted on every call, whatever the debug flags are.
		paintColliders(gLSpriteBatch);

	}

	/**
	 * Queues an entity at most once per frame into the top GUI, GUI or world list, chosen by its
	 * layer flags with top GUI first.
	 */
	public void addToRenderList(GameEntity gameEntity) {
		// a slot holding -1 means the entity has not been queued for painting this frame
		if (renderedUIDs[gameEntity.UID % renderedUIDs.length] == -1) {
			if (gameEntity.drawOnGUILayerOnTopOfScreens) {
				this.topGuiPaintList.add(gameEntity);
			} else if (gameEntity.drawOnGUILayer) {
				this.guiPaintList.add(gameEntity);
			} else {
				this.paintList.add(gameEntity);
			}

			renderedUIDs[gameEntity.UID % renderedUIDs.length] = gameEntity.UID;
			if (DebugManager.topLevelDebug) {
				DebugStats.trackEntity(gameEntity);
			}
		}
	}

	public void paintColliders(PolygonSpriteBatch gLSpriteBatch) {
		int count = this.colliders.size();
		for (int i = 0; i < count; i++) {
			((ColliderObject) this.colliders.get(i)).paint(gLSpriteBatch, this.cameraOffset);
		}

	}

	public void addToGuiList(GameEntity data) {
		// Linear check that keeps one entry per entity.
		if (!this.guiList.contains(data))
			this.guiList.add(data);
	}

	public void paintEmpty(PolygonSpriteBatch gLSpriteBatch) {
	}

	public void addEntity(GameEntity e) {
		// Entities added after the grid exists are placed in it at once; earlier ones wait for
		// buildSpatialGrid.
		this.entityList.add(e);
		if (this.grid != null)
			this.grid.updateEntity(e);
	}

	/**
	 * The GUI list is painted once and then emptied, so callers must add entries again each frame.
	 */
	public void paintObjects(PolygonSpriteBatch gLSpriteBatch, Vector32 offset) {
		if (this.guiList == null)
			return;

		GameplayView view = GameplayView.getInstance();
		if (view != null) {
			// While text keys are pending, nothing is painted: each entry's ignore flag is reset
			// and the list is cleared.
			if (GameplayView.getInstance().pendingTextKeys.size() > 0) {
				for (int i = 0; i < this.guiList.size(); i++) {
					((GameEntity) this.guiList.get(i)).ignoreGUIListFlagAfterAdding = false;
				}

				this.clearGuiList();
				return;
			}
		}
		for (int i = 0; i < this.guiList.size(); i++) {
			((GameEntity) this.guiList.get(i)).paint(gLSpriteBatch, offset);
		}

		this.clearGuiList();

	}

	public void onUpdateEnd() {
	}

	public void paintForeground(PolygonSpriteBatch gLSpriteBatch) {

		// Particles go down first so screen-space GUI entities draw over them. All entries here
		// use a zero offset because they are in screen space.
		this.particleSystem.paint(gLSpriteBatch);
		for (int i = 0; i < this.guiPaintList.size(); i++) {
			GameEntity gameEntity = (GameEntity) this.guiPaintList.get(i);
			if (!gameEntity.shouldRemove()) {

				gameEntity.paintEntity(gLSpriteBatch, Vector32.ZERO);
				if (DebugManager.topLevelDebug && (!PlatformService2.isDesktop() || !DebugOptions.hideDebugOverlay))
					gameEntity.entityPaintDebug(gLSpriteBatch, Vector32.ZERO);
				if (DebugManager.topLevelDebug && DebugManager.showEntityProperties) {
					Vector32 pos = gameEntity.position;
					float x = gameEntity.position.x;
					float y = pos.y - 100.0F;
					CursorIterator it = gameEntity.entityProperiesDebug.cursor();
					while (it.advance()) {
						String str = (String) it.current();
						Bitmap.drawTextScaled(gLSpriteBatch, str, x, y, 0.9F);
						y -= 25.0F;
					}
				}

				if (DebugManager.entityNames && gameEntity.name != null && gameEntity.position != null)
					Bitmap.drawTextAt(gLSpriteBatch, gameEntity.name,
							gameEntity.position.x - (gameEntity.right - gameEntity.left) / 2.0F,
							gameEntity.position.y,
							Vector32.ZERO);
			}
		}
	}

	public void updateEntityBounds(GameEntity en) {
		// Recomputes bounds and, for grid-tracked game objects only, updates the grid cells.
		en.updateObjectBounds();
		if (en.gameObject != null)
			this.grid.updateEntity(en);
	}

	public void paintOverlayList(PolygonSpriteBatch gLSpriteBatch) {
		// The null check lets this run after deallocate has dropped the list.
		for (int i = 0; this.topGuiPaintList != null && i < this.topGuiPaintList.size(); i++) {
			GameEntity gameEntity = (GameEntity) this.topGuiPaintList.get(i);
			if (!gameEntity.shouldRemove()) {

				gameEntity.paintEntity(gLSpriteBatch, Vector32.ZERO);
				if (DebugManager.topLevelDebug && (!PlatformService2.isDesktop() || !DebugOptions.hideDebugOverlay))
					gameEntity.entityPaintDebug(gLSpriteBatch, Vector32.ZERO);
				if (DebugManager.topLevelDebug && DebugManager.showEntityProperties) {
					Vector32 pos = gameEntity.position;
					float x = gameEntity.position.x;
					float y = pos.y - 100.0F;
					CursorIterator it = gameEntity.entityProperiesDebug.cursor();
					while (it.advance()) {
						String str = (String) it.current();
						Bitmap.drawTextScaled(gLSpriteBatch, str, x, y, 0.9F);
						y -= 25.0F;
					}
				}

				if (DebugManager.entityNames && gameEntity.name != null && gameEntity.position != null)
					Bitmap.drawTextAt(gLSpriteBatch, gameEntity.name,
							gameEntity.position.x - (gameEntity.right - gameEntity.left) / 2.0F,
							gameEntity.position.y,
							Vector32.ZERO);
			}
		}
	}

	public void addEntityName(GameEntity en) {
		this.entityNames.add(en.name);
	}

	/**
	 * Pre-loaded bitmaps seed the cache by name so getBitmap returns them without loading.
	 * Entities are created before the grid is built because buildSpatialGrid reads the collections
	 * they fill.
	 */
	public final void populateInformation(final ObjectArrayList entitiesToLoad, Bitmap[] bitmaps, String packFolder, String mapFolder, WaveListener listener) {

		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.length; i++) {
				Bitmap bmp = bitmaps[i];
				String name = bmp.getName();
				this.bitmapCache.put(name, bmp);
			}
		}

		// Dots are removed, so "a.b" becomes "ab"; getBitmap uses the result as a name suffix.
		this.folderName = packFolder.replace(".", "");
		this.mapFolder = mapFolder;
		applyLevelSettings(listener, entitiesToLoad);

		buildSpatialGrid();
		this.particleSystem = new ParticleSystem();
	}

	/**
	 * Global counterpart of addToRenderList; it uses globalRenderedUIDs and globalPaintList.
	 */
	public final void addToSpecialList(GameEntity gameEntity) {
		if (globalRenderedUIDs[gameEntity.UID % globalRenderedUIDs.length] == -1) {
			this.globalPaintList.add(gameEntity);

			globalRenderedUIDs[gameEntity.UID % globalRenderedUIDs.length] = gameEntity.UID;
			if (DebugManager.topLevelDebug) {
				DebugStats.trackEntity(gameEntity);
			}
		}
	}

	/**
	 * Quicksort over [left, right] inclusive, using the middle element's drawOrder as pivot; left
	 * 0 and right 4 pick index 2. The sort is not stable, so entities with equal drawOrder can
	 * change relative order between frames.
	 */
	public void sortByDrawOrder(int left, int right, ObjectArrayList array) {
		int i = left;
		int j = right;
		GameEntity p = (GameEntity) array.get((right - left) / 2 + left);
		while (i <= j) {
			while (((GameEntity) array.get(i)).drawOrder < p.drawOrder) {
				i++;
			}
			while (((GameEntity) array.get(j)).drawOrder > p.drawOrder) {
				j--;
			}
			if (i <= j) {
				swapEntries(i, j, array);
				i++;
				j--;
			}
		}
		// Each side is recursed into only while it holds two or more elements.
		if (left < j) {
			sortByDrawOrder(left, j, array);
		}
		if (i < right) {
			sortByDrawOrder(i, right, array);
		}

	}

	/**
	 * Tells every entity, static entity and wave that creation has finished, then adds the
	 * backdrop if needed and sorts levels and interactables. Exceptions are swallowed only for
	 * entityList entries.
	 */
	public void createAllObjects() {
		for (int i = 0; i < this.entityList.size(); i++) {

			try {
				if (this.entityList.get(i) != null)
					((GameEntity) this.entityList.get(i)).createdAllObjects();
			} catch (Exception e) {
				if (DebugManager.topLevelDebug)
					e.printStackTrace();
			}

		}

		for (int i = 0; i < this.staticEntities.size(); i++) {

			((GameEntity) this.staticEntities.get(i)).createdAllObjects();
		}
		CursorIterator it = spawnWaves.keys();
		while (it.advance()) {
			String key = (String) it.current();
			SpawnWave wave = (SpawnWave) spawnWaves.get(key);
			wave.createdAllObjects();
		}


		BaseEntity.resetCreated();
		// The backdrop is added only on 101 maps that have entities but no draw-order proxies yet.
		if (this.entityList.size() != 0 && this.mapType == 101 && DrawOrderProxy.drawOrderList.size() == 0)
			createDefaultBackdrop();
		this.sortLevels();
		this.sortInteractables();
	}

	/**
	 * Cached by name. The file comes from mapFolder next to dirPath. On failure it returns null
	 * and sets errorMessage.
	 */
	public BitmapFont loadEffect(String name, String dirPath) {
		BitmapFont effect = null;
		try {
			effect = (BitmapFont) effectCache.get(name);
			if (effect == null) {
				String gameFolder = dirPath;
				int lastIndexOf = gameFolder.lastIndexOf('/');
				gameFolder = gameFolder.substring(0, lastIndexOf);
				effect = new BitmapFont(gameFolder + "/" + this.mapFolder + "/" + name);
				effectCache.put(name, effect);
				return effect;
			}
		} catch (Exception e) {
			DebugManager.logInfo("================= exception message: " + e.getMessage());
			errorMessage = e.getMessage();
		}

		return effect;
	}

	/**
	 * Returns the clickable under the touch point with the highest z. Screen coordinates are
	 * shifted by touchOffset and truncated to int before the test.
	 */
	public LockableEntity findTopEntityAt(int mx, int my) {
		if (this.clickables == null) return null;

		int px = (int) (mx + GameMap.touchOffset.x);
		int py = (int) (my + GameMap.touchOffset.y);

		LockableEntity best = null;

		for (CursorIterator it = new CursorIterator(this.clickables.getElements()); it.advance(); ) {
			LockableEntity e = (LockableEntity) it.current();

			// entities without a collider are only pickable for these three IDs
			if (e.collider != null || e.ID == 1006 || e.ID == 1007 || e.ID == 1009) {
				if (e.containsPoint(px, py)) {
					// A best entity without a collider is replaced by any later hit. Otherwise the
					// new entity wins only with a greater z: its own position z when it has no
					// collider, its collider z when it has one.
					if (best == null || best.collider == null
							|| (e.collider == null && e.position.z > best.collider.position[2])
							|| (e.collider != null && e.collider.position[2] > best.collider.position[2]))
						best = e;
				}
			}
		}

		return best;
	}

	/**
	 * Loads or reuses a skeleton cached under animDirName. On failure, it shows a dialog unless
	 * strict mode is on and returns null, which callers pass to entity constructors.
	 */
	public SkeletonHolder getAnimationFile(String animDirName, String assetPath) {
		String s;

		if (animDirName.startsWith("/"))
			s = animDirName.substring(1, animDirName.length() - 1);
		else
			s = animDirName;
		if (s.endsWith("/"))
			s = s.substring(0, s.length() - 1 - 1);
		try {

			SkeletonHolder skeletonHolder = (SkeletonHolder) animationCache.get(animDirName);
			if (skeletonHolder == null) {
				skeletonHolder = this.loadSkeleton(new SkeletonHolder(), animDirName, assetPath);
				animationCache.put(animDirName, skeletonHolder);
				skeletonHolder.setPath(animDirName);
			}
			return skeletonHolder;
		} catch (Exception e) {

			if (!GameSettings.isStrictMode)
				PlatformService2.showOkDialog("FILE NOT FOUND", assetPath + "\n" + animDirName);
			e.printStackTrace();
			return null;
		}

	}


	public final void clearGuiList() {
		this.guiList.clear();
	}

	/**
	 * Looks up a bitmap by name in the cache, otherwise loads it from mapFolder next to dirPath,
	 * and returns null on failure. dirPath must contain a "/" when the bitmap is not cached.
	 */
	public Bitmap getBitmap(String name, String dirPath) {
		Bitmap bitmap = null;

		String path = dirPath;
		if (path != null) {
			// A texture override registered for the full png path replaces that path before the
			// existence checks.
			if (Bitmap.textureOverrides.containsKey(path.substring(0, path.lastIndexOf('/')) + "/" + this.mapFolder + "/" + name + ".png")) {
				path = Bitmap.textureOverrides.get(path.substring(0, path.lastIndexOf('/')) + "/" + this.mapFolder + "/" + name + ".png");
			} else {
				path = path.substring(0, path.lastIndexOf('/')) + "/" + this.mapFolder + "/" + name + ".png";
			}
		} else {
			path = "";
		}

		boolean folderNamePrefixed = false;
		try {

			bitmap = (Bitmap) this.bitmapCache.get(name);
			if (bitmap == null) {
				// images missing from the atlas and the file system are looked up with the folder suffix
				if (!Bitmap.hasAtlasRegion(path) && !TextFileLoader.exists(path)) {
					name = name + "." + this.folderName;
					folderNamePrefixed = true;
				}

				String gameFolder = dirPath;
				int lastIndexOf = gameFolder.lastIndexOf('/');
				gameFolder = gameFolder.substring(0, lastIndexOf);
				bitmap = new Bitmap(gameFolder + "/" + this.mapFolder + "/" + name);

				// Suffixed images and plain images get different wrap modes.
				if (folderNamePrefixed)
					bitmap.setWrap(1, 1);
				else
					bitmap.setWrap(2, 2);
				// The suffix is removed from the cache key, so the next lookup of "tree" finds the
				// bitmap loaded as "tree.pack".
				this.bitmapCache.put(name.replace("."
						+ this.folderName, ""), bitmap);
				return bitmap;
			}

		} catch (Exception e) {
			DebugManager.logInfo("================= exception message: " + e.getMessage());
			e.printStackTrace();
			errorMessage = e.getMessage();
		}

		return bitmap;
	}

	/**
	 * Adds two draw-order proxies one z step below and one above the player, both with base draw
	 * order 10. GameplayView.getPlayer() must not be null.
	 */
	public final void createDefaultBackdrop() {
		// The holder carries identity rotation and scale and an opaque white tint, with the
		// player's x and y as position.
		MapObjectData holder = new MapObjectData();
		holder.rotation = new float[3];
		holder.scale = new float[]{1.0F, 1.0F, 1.0F};
		holder.tintColor = new float[]{255.0F, 255.0F, 255.0F, 255.0F};
		holder.attributes = new PropertyMap();
		holder.position = new float[3];
		holder.position[0] = GameplayView.getPlayer().getPosition().x;
		holder.position[1] = GameplayView.getPlayer().getPosition().y;
		holder.position[2] = GameplayView.getPlayer().getZ() - 1.0F;

		GameEntity backdrop = new DrawOrderProxy(holder);
		GameMap.getInstance().entityList.add(backdrop);
		backdrop.baseDrawOrder = 10.0F;

		holder.position = new float[3];
		holder.position[0] = GameplayView.getPlayer().getPosition().x;
		holder.position[1] = GameplayView.getPlayer().getPosition().y;
		holder.position[2] = GameplayView.getPlayer().getZ() + 1.0F;
		backdrop = new DrawOrderProxy(holder);
		GameMap.getInstance().entityList.add(backdrop);
		backdrop.baseDrawOrder = 10.0F;
	}

	/**
	 * Removes the entity from the per-cell lists of its current cells when it needs a new cell or
	 * is being removed. An out-of-range cell marks it for removal (except ID 100) and stops at
	 * once, so later cells are not processed.
	 */
	public void updateGridCell(GameEntity gameEntity) {
		if (gameEntity.cellID != null) {
			for (int i = 0; i < gameEntity.cellID.length; i++) {
				if (gameEntity.shouldUpdateGridCell() || gameEntity.shouldRemove()) {

					// Counted once for each cell visited, so a global entity in three cells adds
					// 3.
					if (gameEntity.isGlobalEntity) globalEntityCount++;
					if (gameEntity.cellID[i] < 0 || gameEntity.cellID[i] > (this.grid.cells).length - 1) {
						if (gameEntity.ID != 100) {
							gameEntity.setRemove(true);
						}
						return;
					}
					if (gameEntity.ID == 309) this.grid.getCell(gameEntity.cellID[i]).getSpecialObjects().remove(gameEntity.UIDInteger);
					if (gameEntity.isEnemy)
						this.grid.getCell(gameEntity.cellID[i]).getEnemies().remove(gameEntity);
					if (gameEntity.gameObject != null) {
						this.grid.getCell(gameEntity.cellID[i]).getUpdateObjects().remove(gameEntity.UIDInteger);
						this.grid.getCell(gameEntity.cellID[i]).getGameObjects().remove(gameEntity.UIDInteger);
					}
				}
			}
		}
	}

	/**
	 * Returns null when the current restaurant has no upgrade item named by "itemName" or when the
	 * entity reports itself invalid. The result is not added to buildItems here.
	 */
	public MetaItemEntity createBuildItem(PropertyMap mapData) {
		DebugManager.logInfo("createBuildItem: " + (String) mapData.get("name"));
		MapObjectData holder = new MapObjectData();
		holder.parseSpriteObject(this, mapData);
		if (UpgradeItemInfo.getItem(LevelSelectScreen.getInstance().currentRestaurant.getRestaurantIndex(), (String) holder.attributes.get("itemName")) == null) return null;
		MetaItemEntity en = new MetaItemEntity(holder, holder.animationPaths);
		if (en.isInvalid) return null;
		return en;
	}

	/**
	 * Each item either applies its queued upgrade or, failing that, detaches its overlay; items
	 * with neither are left alone.
	 */
	public void updateBuildItems() {
		for (int i = 0, len = buildItems.size(); i < len; i++) {
			MetaItemEntity obj = (MetaItemEntity) buildItems.get(i);
			if (obj.hasQueuedUpgrade()) obj.applyQueuedUpgrade();
			else if (obj.hasOverlay()) obj.detachOverlay();
		}
	}

	/**
	 * Parses position, a four-value "bounds" list, "vertices" and "edges" split on "),(", and
	 * "k=v;" attributes. createPolygonCollider then registers the collider in colliders.
	 */
	public final ColliderObject createCollider(PropertyMap data) {

		String name = (String) data.get("name");
		String p = (String) data.get("position");
		float[] offset = GameUtils.parseFloatList(p);
		String b = (String) data.get("bounds");
		float[] bounds = GameUtils.parseFloatList(b);
		String v = (String) data.get("vertices");
		String vSep = "),(";
		String[] vstr = GameUtils.splitByDelimiter(v, vSep);
		float[][] vertices = GameUtils.parseFloatMatrix(vstr);
		String e = (String) data.get("edges");
		String eSep = "),(";
		String[] estr = GameUtils.splitByDelimiter(e, eSep);
		float[][] edges = GameUtils.parseFloatMatrix(estr);
		String a = (String) data.get("attributes");
		String aSep = ";";
		String[] astr = GameUtils.splitByDelimiter(a, aSep);
		PropertyMap attributes = GameUtils.parseKeyValues(astr, "=");
		ColliderObject c = createPolygonCollider(name, offset, bounds, vertices, edges, attributes);

		return c;
	}

	public final void buildSpatialGrid() {

		// Hierarchy, paths, colliders, overlay and waves are wired before the grid is built, while
		// all entity collections are complete.
		SceneHierarchy.setupHierarchy(entityList, namedEntities,
			staticEntities, gameObjectMap);
		PathWay.attachAll(paths);
		ColliderObject.registerColliders(colliders);

		OverlayRenderer.initialize();

		WaveManager.initWaveEntities(spawnWaves);
		WaveManager.initSpawnPoints(spawnObjectMap);

		SpawnWave.initWaves(gameObjectMap);

		// The grid spans mapBounds, so MAPINFO must be applied first for the grid to match the
		// level.
		this.grid = new SpatialGrid(mapBounds.getLeft(), mapBounds.getTop(), mapBounds.getWidth(), mapBounds.getHeight());

		for (int i = 0; i < staticEntities.size(); i++) {
			// Static entities whose bounds fall outside the map are left out of the grid and only
			// logged.
			if (((GameEntity) staticEntities.get(i)).areObjectBoundsInsideRect(this.mapBounds)) {
				this.grid.addEntity((GameEntity) staticEntities.get(i));
			} else {
				DebugManager.writeLog(" Ignoring  " + ((GameEntity) staticEntities.get(i)).name, (short) 1, "\u001b[30m", "\u001b[46m");
			}
		}
		// The cell reset runs after static entities are added and before colliders and game
		// objects.
		for (int i = 0; i < this.grid.cells.length; i++)
			this.grid.cells[i].reset();


		for (int i = 0; i < this.colliders.size(); i++)
			this.grid.addCollider((ColliderObject) this.colliders.get(i));

		for (int i = 0; i < this.gameObjects.size(); i++) {
			if (((AnimatedGameObject) this.gameObjects.get(i)).ID == 9991)
				DebugManager.logInfo("This is Wrong");
			((AnimatedGameObject) this.gameObjects.get(i)).updateObjectBounds();
			((AnimatedGameObject) this.gameObjects.get(i)).gameObject = (AnimatedGameObject) this.gameObjects.get(i);
			this.grid.updateEntity((GameEntity) this.gameObjects.get(i));
		}

		// Both UID tables start at -1 so every entity can be queued on the first frame.
		renderedUIDs = new int[10000];
		for (int i = 0; i < renderedUIDs.length; i++)
			renderedUIDs[i] = -1;

		this.globalObjectSet = new HashSet<>();
		globalRenderedUIDs = new int[10000];
		for (int i = 0; i < globalRenderedUIDs.length; i++) {
			globalRenderedUIDs[i] = -1;
		}

	}

	/**
	 * Replaces the vertices with their convex hull. The bounds are offset plus dim: offset
	 * (100,50) with dim (-10,-20,30,40) gives left 90, top 30, right 130, bottom 90.
	 */
	public final ColliderObject createPolygonCollider(String name, float[] offset, float[] dim, float[][] vertices, float[][] edges, PropertyMap data) {

		vertices = GameUtils.convexHull(vertices, edges);
		float left = offset[0] + dim[0];
		float top = offset[1] + dim[1];
		float right = offset[0] + dim[2];
		float bottom = offset[1] + dim[3];
		ColliderObject col = new ColliderObject(name, offset, vertices, left, right, top, bottom, data);

		if (!GameUtils.isSimplePolygon(col, 15)) {
			DebugManager.logInfo("Collision poly " + name + " may cause problems in collision detection due to it's complex shape");
		}
		// Non-simple shapes are logged above and flagged here, using the same test with 15 as its
		// second argument.
		col.isComplexShape = !GameUtils.isSimplePolygon(col, 15);
		this.colliders.add(col);

		return col;
	}

	/**
	 * Sorts by ascending rewardId and appends to sortedInteractables without clearing it, so each
	 * call after initCollections adds the whole list again.
	 */
	public final void sortInteractables() {
		rewardInteractables.sort(new Comparator() {
			public int compareRewards(RewardInteractable g1, RewardInteractable g2) {
				if (g1.rewardId == g2.rewardId) return 0;
				else if (g1.rewardId > g2.rewardId) return 1;
				else return -1;
			}

			@Override
			public int compare(Object obj1, Object obj2) {

				return compareRewards((RewardInteractable) obj1, (RewardInteractable) obj2);
			}
		});

		for (int i = 0; i < rewardInteractables.size; i++) {
			sortedInteractables.add((RewardInteractable) rewardInteractables.get(i));
		}
		DebugManager.logInfo("sorted interactable objects");
	}

	/**
	 * Timeline effects branch off first. Otherwise a special decoration, if one exists, is
	 * returned without being registered anywhere. Default entities go to lists according to
	 * "subType" and mapType and are registered by name.
	 */
	public GameEntity createDecorationAnimation(PropertyMap data) {

		MapObjectData info = new MapObjectData();
		info.parseSpriteObject(this, data);
		if (info.attributes.get("isTimelineFX") != null) {
			return createDecorationTimelineFx(info);
		}
		String name = (String) data.get("name");
		DebugManager.logInfo("createDecorationAnimation: " + name);
		SkeletonHolder skeleton = getAnimationFile(info.animationPaths[0], info.mapPath);
		SpineAnimationEntity en = createSpecialDecoration(skeleton, info);
		if (en == null) {
			String animationType = (String) info.attributes.getOrDefault("subType", "---");
			animationType = animationType.toLowerCase();
			// Moving entities are put in both entityList and staticEntities; other default
			// entities go to exactly one of them.
			if (animationType.equals("moving")) {
				en = new MovingSpineEntity(skeleton, info);
				this.entityList.add(en);
				this.staticEntities.add(en);
			} else {
				en = new SpineAnimationEntity(skeleton, info);
				if (this.mapType == 101) {
					this.staticEntities.add(en);
				} else {
					this.entityList.add(en);
				}
			}
			namedEntities.put(name, en);
		}
		return en;
	}

	/**
	 * Sorts level nodes by ascending levelNumber and appends them to sortedLevels, which
	 * initCollections empties.
	 */
	public final void sortLevels() {
		levelNodes.sort(new Comparator() {
			public int compareLevels(LevelNode g1, LevelNode g2) {
				if (g1.levelNumber == g2.levelNumber) return 0;
				else if (g1.levelNumber > g2.levelNumber) return 1;
				else return -1;
			}

			@Override
			public int compare(Object obj1, Object obj2) {
				return compareLevels((LevelNode) obj1, (LevelNode) obj2);
			}
		});

		for (int i = 0; i < levelNodes.size; i++) {
			sortedLevels.add((LevelNode) levelNodes.get(i));
		}
		DebugManager.logInfo("sorted levels");
	}

	/**
	 * Returns null for images skipped on lite level-select clouds, on low-end flags, on foreground
	 * layers when foreground images are skipped, or on storage conditions. The packing mode is
	 * reset on every return path.
	 */
	public ImageEntity createDecorationImage(PropertyMap data) {
		if (this.mapType == 101) {
			Bitmap.setPacking(Bitmap.Packing.DEFAULT);
		}
		String name = (String) data.get("name");
		MapObjectData info = new MapObjectData();
		info.parseBasicObject(this, data);
		if (GameSettings.isLiteMode && info.mapPath.contains("LevelSelectScreen"))
			if (name.contains("cloud")) {
				Bitmap.resetPacking();
				return null;
			}
		// When skipForegroundImages is set, images at z 18 or above are dropped.
		if ((info.lowEndDevice || (this.skipForegroundImages && info.position[2] >= 18.0F))) {
			Bitmap.resetPacking();
			return null;
		}
		if (info.attributes.containsKey("showWhen")) {
			String key = (String) info.attributes.get("showWhen");
			// "showWhen" needs its storage key to be present, and "hideWhen" needs it to be
			// absent.
			if (PreferencesStore.getString(key, null) == null) {
				DebugManager.logInfo(name + " not initializing because storage doesn't have the key " + key);
				Bitmap.resetPacking();
				return null;
			}

		}


		if (info.attributes.containsKey("hideWhen")) {
			String key = (String) info.attributes.get("hideWhen");
			if (PreferencesStore.getString(key, null) != null) {
				DebugManager.logInfo(name + " not initializing because storage have the key " + key);
				Bitmap.resetPacking();
				return null;
			}

		}

		ImageEntity en = createDecorationByData(info);
		if (en == null) {
			if (info.properties.containsKey("isGUIEntity")) {
				en = new StaminaGUIEntity(info);
			} else {
				en = new ImageEntity(info);
			}
		}
		namedEntities.put(name, en);
		// On 101 maps, and for non-panel images from the level select screen, entities go to
		// staticEntities; others go to entityList.
		if (this.mapType == 101 || (info.mapPath.contains("LevelSelectScreen") && !name.contains("panel"))) {
			this.staticEntities.add(en);
		} else {
			this.entityList.add(en);
		}
		Bitmap.resetPacking();
		return en;
	}

	public final void sortPaintList() {
		// Sorting an empty list is skipped because the quicksort reads index right, which would be
		// -1.
		if (this.paintList.size() > 0) sortByDrawOrder(0, this.paintList.size() - 1, this.paintList);
	}

	/**
	 * Moving polygons are updated through entityList and are not registered by name; all others
	 * are named statics.
	 */
	public BaseEntity createDecorationPolygon(PropertyMap data) {
		if (this.mapType == 101) {
			Bitmap.setPacking(Bitmap.Packing.DEFAULT);
		}
		String name = (String) data.get("name");
		MapObjectData info = new MapObjectData();
		info.parseMeshObject(this, data);
		BaseEntity en = new BaseEntity(info);
		if (info.attributes != null) {
			String type = (String) info.attributes.get("subType");
			if (type != null) {
				if (type.equalsIgnoreCase("moving")) {
					this.entityList.add(en);
					Bitmap.resetPacking();
					return en;
				}
			}
		}
		namedEntities.put(name, en);
		this.staticEntities.add(en);
		Bitmap.resetPacking();
		return en;
	}

	public final void swapEntries(int index1, int index2, ObjectArrayList col) {
		// Swaps in the backing items list directly.
		Collections.swap(col.items, index1, index2);
	}

	/**
	 * Text entities always get a name entry. They go to staticEntities on 101 maps and to
	 * entityList otherwise.
	 */
	public final TextEntity createDecorationText(PropertyMap data) {
		MapObjectData info = new MapObjectData();
		info.parseBasicObject(this, data);
		String name = info.name;
		TextEntity en = createTextInfo(info);
		if (en == null) {
			en = new TextEntity(info);
		}
		if (this.mapType != 101) {
			this.entityList.add(en);
		} else {
			this.staticEntities.add(en);
		}
		namedEntities.put(name, en);
		return en;

	}

	/**
	 * Sends the event to every non-null entity in entityList and then to the active tutorial, if
	 * any. After deallocate, entityList is null and nothing is sent.
	 */
	public void notifyGuiEvent(int eventId) {
		if (this.entityList == null) return;
		CursorIterator it = new CursorIterator(this.entityList.toArray());
		while (it.advance()) {
			GameEntity entity = (GameEntity) it.current();
			if (entity != null) {
				entity.onGUIExternalEvent(eventId);
			}
		}

		TutorialFinger tutorial = TutorialHost.activeTutorial;
		if (tutorial != null) {
			tutorial.onGUIExternalEvent(eventId);
		}
	}

	/**
	 * Moving effects become WaveEntity in both entityList and staticEntities; others become
	 * AnimationEntity routed by mapType. All are registered by name.
	 */
	public GameEntity createDecorationTimelineFx(MapObjectData info) {
		AnimationEntity en;
		String name = info.name;
		DebugManager.logInfo("createDecorationTimelineFX: " + name);
		String animationType = (String) info.attributes.getOrDefault("subType", "---");
		animationType = animationType.toLowerCase();
		if (animationType.equals("moving")) {
			en = new WaveEntity(info);
			this.entityList.add(en);
			this.staticEntities.add(en);
		} else {
			en = new AnimationEntity(info);
			if (this.mapType == 101) {
				this.staticEntities.add(en);
			} else {
				this.entityList.add(en);
			}
		}
		namedEntities.put(name, en);
		return en;

	}

	/**
	 * Rebuilds the per-frame rectangles and cell lists, updates or sleeps each entity in
	 * entityList, runs a deduplicated update over grid cells, refills the paint lists and sorts
	 * paintList. It must run before paint in the same frame.
	 */
	public void updateFrame() {
		// The camera's top-left of the previous and of this frame (scrolling textures follow the move).
		this.lastCameraPos.set(this.currentCameraPos);
		if (cameraOffset != null) this.currentCameraPos.set(cameraOffset);

		if (DebugManager.topLevelDebug) {
			DebugStats.updateCount = 0;
			DebugStats.paintedEntities.clear();
			DebugStats.updatedEntities.clear();
		}

		// Paint lists are emptied first; entities are re-queued below as they pass the paint
		// rectangle.
		this.paintList.clear();
		this.guiPaintList.clear();
		this.topGuiPaintList.clear();
		this.globalPaintList.clear();
		this.cachedPaintList.clear();
		this.extraEntities.clear();
		this.renderCount = 0;

		// Without a camera rectangle, the frame is logged and skipped, and the paint lists stay
		// empty.
		if (CameraController.camRect == null) {
			PlatformService2.logException("CamNull ", new NullPointerException());
			return;
		}
		CameraController.copyViewTo(updateRect);
		CameraController.scaleRect(updateRect);
		// Update area is 1.8 times the view, sound area 1.01 times its current scale, removal area
		// 1.2 (1.3 for mission id 1002), bullet area 0.97 wide, paint area 1.3 by 1.1.
		updateRect.setScale(1.8F, 1.8F);

		CameraController.copyViewTo(soundRect);
		CameraController.scaleRect(soundRect);
		soundRect.setScale(soundRect.getScaleX() * 1.01F, soundRect.getScaleY() * 1.01F);

		CameraController.copyViewTo(objectRemoveRect);
		CameraController.scaleRect(objectRemoveRect);
		GameMode mission = LevelManager.currentMission;
		if (mission != null && mission.id == 1002)
			objectRemoveRect.setScale(1.3F, 1.3F);
		else
			objectRemoveRect.setScale(1.2F, 1.2F);

		CameraController.copyViewTo(bulletRemoveRect);
		CameraController.scaleRect(bulletRemoveRect);
		bulletRemoveRect.setScaleX(0.97F);

		CameraController.copyViewTo(paintRect);
		paintRect.setScale(1.3F, 1.1F);

		activeCells = this.grid.getActiveCellIndices();
		// Update cells use the x scale for both axes.
		updateCells = this.grid.getCellIndicesScaled(updateRect.getScaleX(), updateRect.getScaleX());
		paintCells = this.grid.getCellIndicesScaled(paintRect.getScaleX(), paintRect.getScaleY());

		// with the debug overlay hidden on desktop, update and paint exactly the visible screen area
		if (PlatformService2.isDesktop() && DebugOptions.hideDebugOverlay) {
			float leftX = GameUtils.toWorldX(0.0F);
			float rightX = GameUtils.toWorldX(GameManager.screenWidth);
			float topY = GameUtils.toWorldY(0.0F);
			float bottomY = GameUtils.toWorldY(GameManager.screenHeight);

			float widthX = (rightX - leftX);

			updateRect.setScaleX(widthX / updateRect.getWidth());
			paintRect.setScaleX(widthX / paintRect.getWidth());
			updateRect.left = leftX;
			updateRect.right = rightX;
			updateRect.top = topY;
			updateRect.bottom = bottomY;

			paintRect.left = leftX;
			paintRect.right = rightX;
			paintRect.top = topY;
			paintRect.bottom = bottomY;

			updateCells = this.grid.getCellIndicesInRect(leftX, rightX, topY, bottomY);
			paintCells = this.grid.getCellIndicesInRect(leftX, rightX, topY, bottomY);
		}
		// entityList is locked during the loop and unlocked after sorting; lock and unlock must
		// stay paired.
		this.entityList.lock();
		this.globalEntityCount = 0;


		GameEntity gameEntity;
		for (int i = 0; i < this.entityList.size(); i++) {
			gameEntity = (GameEntity) this.entityList.get(i);
			if (gameEntity != null) {
				try {
					// Resetting the slot first lets the entity be queued again this frame.
					if (!gameEntity.isGlobalEntity)
						renderedUIDs[gameEntity.UID % renderedUIDs.length] = -1;
					else
						globalRenderedUIDs[gameEntity.UID % globalRenderedUIDs.length] = -1;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Entities in the update area and not disabled are updated; the others may be
				// removed, put to sleep, or have their bounds initialised once.
				if (gameEntity.shouldUpdateObject(updateRect) && !gameEntity.isDisabled) {

					// Entities that were idle last frame are woken before their grid cell and
					// update are handled.
					if (!gameEntity.wasUpdatedLastFrame()) {
						gameEntity.wakeUp();
					}
					updateGridCell(gameEntity);

					if (this.disableAnimationSounds) {
						AnimationController animation = gameEntity.animation;
						if (animation != null) {
							SpineAnimationPlayer skeletonBridge = animation.skeletonBridge;
							if (skeletonBridge != null) {
								skeletonBridge.soundsEnabled = false;
							}
						}
					}

					// In strict mode, update exceptions propagate; otherwise they are logged and
					// the loop moves on to the next entity.
					if (GameSettings.isStrictMode) {
						if (!PlatformService2.isDesktop() || !DebugOptions.hideDebugOverlay) {
							// When updateOnlyTopGUI is set, only top-screen GUI entities update.
							// With the desktop overlay hidden, no entity in this loop updates.
							if (updateOnlyTopGUI && gameEntity.drawOnGUILayerOnTopOfScreens) {
								gameEntity.updateEntity();

							} else if (!updateOnlyTopGUI) {
								gameEntity.updateEntity();
							}
						}
					} else {
						try {
							if (!PlatformService2.isDesktop() || !DebugOptions.hideDebugOverlay) {
								if (updateOnlyTopGUI && gameEntity.drawOnGUILayerOnTopOfScreens) {
									gameEntity.updateEntity();

								} else if (!updateOnlyTopGUI) {
									gameEntity.updateEntity();
								}
							}
						} catch (Exception e) {
							if (GameSettings.printStackTraces) {
								e.printStackTrace();
							}
							PlatformService2.logException("EntityException", e);
						}
					}
					if (DebugManager.topLevelDebug) {
						DebugStats.updateCount++;
						DebugStats.trackUpdate(gameEntity);
					}

					// After removeAt the index steps back so the entity that shifted into slot i
					// is not skipped.
					if (gameEntity.shouldRemove()) {
						gameEntity.destroy();
						this.entityList.removeAt(i);

						i--;
						if (gameEntity.gameObject != null) {

							gameEntity.gameObject.removeChildrenOnSelfRemove();
							this.gameObjects.remove(gameEntity.gameObject);
						}

					} else {

						// Surviving entities inside the paint area are queued, then their bounds
						// and grid cells are refreshed.
						if (gameEntity.areObjectBoundsInsideRect(paintRect)) {
							if (!gameEntity.isGlobalEntity) {

								addToRenderList(gameEntity);
							} else {
								addToSpecialList(gameEntity);
							}
						}

						gameEntity.updateObjectBounds();
						if (gameEntity.gameObject != null)
							this.grid.updateEntity(gameEntity);
					}

				} else {

					// Entities removed outside the update area have their grid cells cleaned after
					// removal. Updated ones had updateGridCell called before their update.
					if (gameEntity.shouldRemove()) {
						gameEntity.destroy();
						this.entityList.removeAt(i);

						i--;
						if (gameEntity.gameObject != null) {

							gameEntity.gameObject.removeChildrenOnSelfRemove();
							this.gameObjects.remove(gameEntity.gameObject);
						}
						updateGridCell(gameEntity);

					} else if (gameEntity.wasUpdatedLastFrame()) {
						gameEntity.sleep();
						gameEntity.initialBoundsUpdated = true;
						gameEntity.updateObjectBounds();
					} else {
						if (!gameEntity.initialBoundsUpdated) {
							gameEntity.initialBoundsUpdated = true;
							gameEntity.updateObjectBounds();
						}
					}

				}
			}
		}


		if (!PlatformService2.isDesktop() || !DebugOptions.hideDebugOverlay)
			OverlayRenderer.update();

		GridCell cell;

		// entities stored in grid cells are updated at most once per frame
		for (int ci : updateCells) {
			if (ci < 0 || ci > (this.grid.cells).length - 1) continue;
			cell = this.grid.getCell(ci);

			for (int i = 0; i < cell.getUpdateEntityCount(); i++) {
				gameEntity = cell.getUpdateEntity(i);
				gameEntity.updateObjectBounds();

				if (gameEntity.areObjectBoundsInsideRect(updateRect)) {
					if (this.updatedThisFrame.get(gameEntity.getUID()) == null) {
						this.updatedThisFrame.put(gameEntity.getUID(), 1);
						gameEntity.updateEntity();
					}
				}
			}
		}

		this.updatedThisFrame.clear();

		// Static entities get their slots reset only here, so the paint-cell pass below can queue
		// them.
		for (int i = 0; i < this.staticEntities.size(); i++) {
			GameEntity staticEntity = (GameEntity) this.staticEntities.get(i);
			renderedUIDs[staticEntity.UID % renderedUIDs.length] = -1;
		}

		for (int ci : paintCells) {

			if (ci < 0 || ci > (this.grid.cells).length - 1) continue;
			cell = this.grid.getCell(ci);

			for (int i = 0; i < cell.getPaintEntityCount(); i++) {
				gameEntity = cell.getPaintEntity(i);
				if (gameEntity.areObjectBoundsInsideRect(paintRect)) {
					addToRenderList(gameEntity);
				}
			}
		}
		// Only the world list is sorted; the GUI lists keep insertion order.
		sortPaintList();

		this.entityList.unlock();

		this.paintListSize = this.paintList.size();
		// onUpdateEnd runs on maps other than 101; 101 maps load effects instead.
		if (this.mapType != 101) {
			onUpdateEnd();
		} else {
			EffectLoader.loadAll();
		}


	}

	/**
	 * Builds a CustomAnimEnemy, special or default; the result is not added to any list here.
	 */
	public GameEntity createEnemyAnimation(PropertyMap data) {

		CustomAnimEnemy en;
		DebugManager.logInfo("createEnemyCustomAnimation: " + (String) data.get("name"));
		MapObjectData info = new MapObjectData();
		info.parseSpriteObject(this, data);
		SkeletonHolder skeleton = getAnimationFile(info.animationPaths[0], info.mapPath);
		en = createSpecialEnemy(skeleton, info);
		((String) info.attributes.getOrDefault("subType", "---")).toLowerCase();
		if (en == null) {
			en = new CustomAnimEnemy(skeleton, info);
		}
		return en;
	}

	/**
	 * The name must match a build item, or the call fails on r. The matched item is refreshed with
	 * false. When it is a first upgrade at level 1, every other item is refreshed with true;
	 * otherwise only its children whose requiredLevel equals its level are.
	 */
	public void highlightBuildItem(String name) {
		MetaItemEntity r = GameMap.getInstance().findBuildItem(name);
		boolean iHaveOverride = r.currentLevel == 1 && r.metaItemEntry.isFirstUpgrade;

		for (int i = 0; i < buildItems.size(); i++) {
			MetaItemEntity entity = (MetaItemEntity) buildItems.get(i);
			if (entity == r) {
				entity.metaItemView.refresh(false);
			} else {
				if (iHaveOverride) {
					entity.metaItemView.refresh(true);
				} else {
					if (entity.parentItem == r && r.currentLevel == entity.metaItemEntry.requiredLevel) {
						entity.metaItemView.refresh(true);
					}
				}
			}
		}
	}

	/**
	 * Dispatches on the trimmed, upper-cased "type". Entities built here get create() and then the
	 * listener's attach callback. Spawn, wave, collider, camera and unknown types go to the
	 * listener only, so a null listener ignores them.
	 */
	public final void createEntity(WaveListener listener, PropertyMap data) {

		String type = (String) data.get("type");
		type = type.trim();
		type = type.toUpperCase();

		DebugManager.logInfo("createEntity:: type:" + type + ", name:" + (String) data.get("name"));
		PlatformService2.keepAlive();

		// Blocks carrying a "lowEndDevice" key are skipped, whatever its value.
		if (data.containsKey("lowEndDevice")) {
			return;
		}

		switch (type) {

			// A MAPINFO block reaching here is applied again and replaces the bounds and
			// attributes.
			case "MAPINFO":
				applyMapInfo(data);
				break;

			case "PATH": {
				PathWay path = new PathWay(data);
				this.paths.put(path.name, path);
				break;
			}
			case "DECORATIONIMAGE": {
				GameEntity entity = createDecorationImage(data);
				if (entity == null) {
					break;
				}
				entity.create();
				if (listener != null) {
					listener.onEntityAttach(this, entity);
				}
				break;
			}

			case "SPAWNPOINTPLAYER":
			case "SPAWNPOINT":
			case "GAMEOBJECT": {
				if (listener != null) {
					listener.onWaveStart(this, data);
				}
				break;
			}
			case "WAVE_MANAGER":
			case "WAVE": {
				if (listener != null) {
					listener.onWaveStart(this, data);
				}
				break;
			}
			case "STATICLIGHT": {
				GameEntity entity = createStaticLight(data);
				entity.create();
				if (listener != null)
					listener.onEntityAttach(this, entity);
				break;
			}
			case "DECORATIONPOLYGON": {
				GameUtils.parseKeyValues(GameUtils.splitByDelimiter((String) data.get("attributes"), ";"), "=");
				GameEntity entity = createDecorationPolygon(data);

				if (entity == null) {
					break;
				}
				entity.create();
				if (listener != null) {
					listener.onEntityAttach(this, entity);
				}
				break;
			}
			case "DECORATIONTEXT": {
				GameEntity entity = createDecorationText(data);
				entity.create();
				if (listener != null)
					listener.onEntityAttach(this, entity);
				break;
			}
			case "DECORATIONANIMATION": {
				GameEntity entity = createDecorationAnimation(data);
				entity.create();
				if (listener != null) {
					listener.onEntityAttach(this, entity);
				}
				break;
			}

			case "COLLIDER": {
				ColliderObject entity = createCollider(data);
				if (listener != null)
					listener.onRender(entity, data);
				break;
			}
			case "CAMNODE": {
				if (listener != null)
					listener.onEvent(this, data, type);
				break;
			}
			case "CAMRECT": {
				if (listener != null)
					listener.onEvent(this, data, type);
				break;
			}
			case "CINEMATICNODE": {
				if (listener != null)
					listener.onEvent(this, data, type);
				break;
			}
			default:


				// Unknown types containing "GUI" go to onEventEnd, all others to onEvent.
				if (type.contains("GUI")) {
					if (listener != null) {
						listener.onEventEnd(this, data, type);
					}
				} else {
					if (listener != null)
						listener.onEvent(this, data, type);
				}
				break;

		}
	}

	public void stopParticles() {
		// Safe to call before populateInformation or after deallocate, since a null particle
		// system is skipped.
		if (this.particleSystem != null) {
			this.particleSystem.stopAll();
		}
	}

	public GameEntity createFoodContainer(PropertyMap data) {
		DebugManager.logInfo("createFoodContainer: " + (String) data.get("name"));
		MapObjectData info = new MapObjectData();
		info.parseSpriteObject(this, data);
		String[] animationPaths = info.animationPaths;
		// Blocks without animation paths give the container a null skeleton.
		SkeletonHolder skeleton = animationPaths != null ? getAnimationFile(animationPaths[0], info.mapPath) : null;
		return new FoodContainer(skeleton, info);
	}

	public static boolean updating;
	public static int entityCounter;
	public ObjectArrayList pathFindingObjects = new ObjectArrayList();
	public ObjectArrayList movedObjects = new ObjectArrayList();
	public ObjectArrayList spawnedEntities = new ObjectArrayList();
	/**
	 * currentCameraPos and lastCameraPos are the only camera positions shifted each frame by
	 * updateFrame.
	 */
	public Vector32 currentCameraPos = new Vector32();
	public Vector32 lastCameraPos = new Vector32();
	public Vector32 cameraTarget = new Vector32();
	/** The music trigger of the map (set by the wave listener). */
	public GameEntity textureAtlas;

	/**
	 * The methods below delegate one-to-one to the methods above.
	 */
	public static GameMap getCurrent() {
		return getInstance();
	}

	public static GameMap obtain() {
		return create();
	}

	public static void unloadAll() {
		deallocateAll();
	}

	public void start() {
		// Must follow loadMap, since it finalises the entities, levels and interactables that
		// loadMap created.
		createAllObjects();
	}

	public void unload() {
		deallocate();
	}

	public void paint2(PolygonSpriteBatch batch) {
		paint(batch);
	}

	public ObjectArrayList getVisibleObstacles() {
		return getVisibleEntities();
	}

	/** Map interaction waits while the first build is pending (hasPendingBuild is false then). */
	public boolean isInteractionLocked() {
		return !hasPendingBuild();
	}

	public BitmapFont getSound(String name, String dirPath) {
		return loadEffect(name, dirPath);
	}

	public void preUpdate() {
		updateFrame();
	}

	public void postUpdate() {
		onUpdateEnd();
	}

	public ObjectArrayList getObjects() {
		return gameObjects;
	}

	public void draw(PolygonSpriteBatch batch) {
		paint(batch);
	}

	public void drawEntities(PolygonSpriteBatch batch) {
		paintForeground(batch);
	}

	public void drawTop(PolygonSpriteBatch batch) {
		paintOverlayList(batch);
	}
}
