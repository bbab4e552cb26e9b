/*
 * Turns map objects, given as PropertyMaps, into game entities and registers them in the GameMap's
 * per-map lists and its static lookup tables. onWaveStart parses the properties into a
 * MapObjectData, skips the object on low-end devices, and hands it to spawnEntity. spawnEntity
 * builds the entity in createEntityByName by matching the object name against substrings. onEvent
 * handles level-select areas, camera nodes, switches and sound, music and cinematic triggers, and
 * onEventEnd builds GUI widgets. onEntityAttach swaps a BaseEntity whose subType is "moving" for a
 * RotatingPlatform, and spawnGameObjectAt builds properties in code and feeds them through
 * onWaveStart.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CameraController2;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.HelpText;
import com.taltavik.gamemanager.PausableEntity;
import com.taltavik.gamemanager.SingletonEntity;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.WaveListener;

import app.audio.MusicTrigger;
import app.audio.SoundTrigger;
import bars.LargeBar;
import bars.SmallBar;
import app.entity.ActionButton;
import app.entity.LockableEntity;
import buttons.MultiStateButton;
import buttons.ShopCategoryButton;
import buttons.SimpleButton;
import buttons.ToggleButton;
import food.Customer;
import food.CustomerSpawner;
import food.Dustbin;
import food.FoodContainer;
import app.camera.AutoScrollNode;
import app.camera.CameraController;
import cinematic.CinematicNode;
import cinematic.CinematicRegistry;
import collision.ColliderObject;
import autocomplete.DebugManager;
import enemies.EnemyBase;
import app.economy.ExplosiveObject;
import app.economy.PlayerEntity;
import app.levelselect3.LevelArea;
import app.levelselect3.LevelAreaRegistry;
import menu.DailyPackDisplay;
import app.entities.InfoEntity;
import app.entities.StatusEntity;
import app.entities.SurvivalMapEntity;
import app.entities.TutorialActionTrigger;
import app.objects.BaseEntity;
import app.objects.RotatingPlatform;
import app.objects.SkeletonHolder;
import app.screens.GameplayView;
import shop.ConfirmationButton;
import shop.EquipButton;
import shop.PurchaseButton;
import shop.UpgradeButton;
import app.tutorial.TutorialOverlay;
import app.collections.CursorIterator;
import app.collections.PropertyMap;
import app.collections.TextFileLoader;
import app.levelselect.LevelNode;
import app.levelselect.LevelSelectScreen;
import app.levelselect.RestaurantButton;
import app.levelselect.RewardInteractable;
import app.levelselect.TaskSlider;

public class Cutscene implements WaveListener {

    public int state = 0;

    /**
     * Appends to the map's gameObjects list without checking whether the object is already there.
     */
    public static void addGameObject(GameMap mapInstance, AnimatedGameObject gameObject) {
        mapInstance.gameObjects.add(gameObject);
    }

    /**
     * Every entity goes into entityList, but it is added to the static GameMap.namedEntities table
     * only when a name is given.
     */
    public static void addEntityNamed(GameMap mapInstance, GameEntity entity, String entityName) {
        mapInstance.entityList.add(entity);

        if(entityName != null) {
            GameMap.namedEntities.put(entityName, entity);
        }
    }

    /**
     * Unlike addEntityNamed, the name is stored even when it is null, and the entity's gameObject
     * is added too when it has one.
     */
    public static void registerEntity(GameMap mapInstance, GameEntity entity, String entityName, PropertyMap attributes) {
        GameMap.namedEntities.put(entityName, entity);
        mapInstance.entityList.add(entity);

        AnimatedGameObject gameObject = entity.gameObject;
        if(gameObject != null) {
            mapInstance.gameObjects.add(gameObject);
        }
    }

    /**
     * The entity itself, not its gameObject field, is added to gameObjects, so the cast throws
     * ClassCastException for any entity that is not an AnimatedGameObject.
     */
    public static void addEntityAndGameObject(GameMap mapInstance, GameEntity entity, String entityName) {
        addEntityNamed(mapInstance, entity, entityName);
        addGameObject(mapInstance, (AnimatedGameObject)entity);
    }

    @Override
    public void onWaveStart(GameMap mapInstance, PropertyMap propertyMap) {
        MapObjectData mapObjectData = new MapObjectData();
        mapObjectData.parseBasicObject(mapInstance, propertyMap);
        //ignoring gameobjects from mappack in low end device
        if(mapObjectData.lowEndDevice) return;
        this.spawnEntity(mapInstance, mapObjectData);
    }

    @Override
    public void onEntityAttach(GameMap mapInstance, GameEntity entity) {
        boolean isPausable = entity instanceof PausableEntity;

        // Only BaseEntity instances whose subType attribute equals "moving", ignoring case, are
        // changed. Every other attached entity is left as it is.
        if(entity instanceof BaseEntity) {
            BaseEntity baseEntity = (BaseEntity)entity;
            String subType = (String)baseEntity.entityMapInfo.attributes.get("subType");
            if(subType != null) {
                if(subType.equalsIgnoreCase("moving")) {
                    this.applyMovingPath(mapInstance, baseEntity);
                }
            }
        }
    }

    @Override
    public void onRender(ColliderObject renderableObject, PropertyMap propertyMap) {

    }

    @Override
    public void onEvent(GameMap mapInstance, PropertyMap propertyMap, String event) {
        MapObjectData mapObjectData = new MapObjectData();
        mapObjectData.parseBasicObject(mapInstance, propertyMap);
        // The name is upper-cased once so each check can compare it with an upper-cased literal.
        // oName keeps the original case for the registries that key on the real name. Branches are
        // tried in order and the first match wins, so a CAMNODE object whose name also contains
        // "Switch" builds a camera node, not a switch.
        String name = mapObjectData.name.toUpperCase();
        String oName = mapObjectData.name;

        // Objects whose name contains "cameraBound", ignoring case, are skipped entirely here.
        if(!name.contains("cameraBound".toUpperCase())) {

            if(name.contains("testConvex".toUpperCase())) {
                String verticesText = (String)propertyMap.get("vertices");
                String edgesText = (String)propertyMap.get("edges");
                // The vertex and edge texts are split on the "),(" separator between groups, and
                // each group is parsed into a row of floats before the hull and winding are
                // computed.
                String [] vertexGroups = GameUtils.splitByDelimiter(verticesText, "),(");
                String [] edgeGroups = GameUtils.splitByDelimiter(edgesText, "),(");
                float[][] vertices = GameUtils.parseFloatMatrix(vertexGroups);
                float[][] edges = GameUtils.parseFloatMatrix(edgeGroups);
                float[][] convex = GameUtils.convexHull(vertices, edges);
                GameUtils.polygonWinding(convex);
            } else if(name.contains("levelAnimation".toUpperCase())) {
                String scaleText = (String)propertyMap.get("scale");
                GameUtils.parseFloatList(scaleText);
            } else if(name.contains("levelSelectArea".toUpperCase())) {
                float[] mapobjectbounds = GameUtils.parseFloatList((String)propertyMap.get("bounds"));
                // The bounds are offsets from the object's position, in the order left, top,
                // right, bottom. For example, parsed bounds of [-10,-5,10,5] at position (100,200)
                // give left 90, right 110, top 195 and bottom 205.
                float mleft = mapobjectbounds[0]+mapObjectData.position[0];
                float mright = mapobjectbounds[2]+mapObjectData.position[0];
                float mtop = mapobjectbounds[1]+mapObjectData.position[1];
                float mbottom = mapobjectbounds[3]+mapObjectData.position[1];

                // The levelID attribute must hold an integer. If it is missing or not numeric,
                // Integer.parseInt throws NumberFormatException.
                int levelID = Integer.parseInt((String)mapObjectData.attributes.get("levelID"));
                LevelArea area = new LevelArea(mapObjectData, levelID, mleft, mright, mtop, mbottom);

                LevelAreaRegistry.areas.add(area);

                // The area is stored under the upper-cased name, unlike the cinematic node below,
                // which is stored under oName.
                GameMap.namedEntities.put(name, area);
            } else if(mapObjectData.type.equalsIgnoreCase("CAMNODE")) {
                // Within CAMNODE objects, names containing "TeleportNode" go to addExitNode and
                // names containing "LevelSelectNode" go to addTeleportNode. Every other camera
                // node is added with addNode.
                if(name.contains("TeleportNode".toUpperCase())) {
                    CameraController.addExitNode(mapObjectData.position, propertyMap);
                } else if(name.contains("LevelSelectNode".toUpperCase())) {
                    CameraController.addTeleportNode(mapObjectData.position, propertyMap);
                } else {
                    CameraController.addNode(mapObjectData.position, propertyMap);
                }
            } else if(mapObjectData.type.equalsIgnoreCase("CAMRECT")) {
                CameraController.addGroup(mapObjectData.position, propertyMap);
            } else if(name.contains("Switch".toUpperCase())) {
                this.createSwitch(mapInstance, mapObjectData);
            } else if(GameUtils.equalsIgnoreCaseText(event, "soundNode")) {
                SoundTrigger trigger = new SoundTrigger(mapObjectData);
                addEntityNamed(mapInstance, trigger, oName);
            } else if(GameUtils.equalsIgnoreCaseText(event, "musicNode")) {
                MusicTrigger trigger = new MusicTrigger(mapObjectData);
                // The music trigger is also stored in the textureAtlas field of the GameMap
                // singleton, replacing whatever that field held before.
                GameMap.getInstance().textureAtlas = trigger;
                addEntityNamed(mapInstance, trigger, oName);
            } else if(event.equalsIgnoreCase("cinematicNode") || name.contains("Animation_Node".toUpperCase()) || name.contains("Cinematic_Node".toUpperCase())) {
                // A cinematic node is registered with CinematicRegistry and namedEntities only. It
                // is not added to the map's entityList.
                CinematicNode trigger = new CinematicNode(oName, mapObjectData.position, mapObjectData.bounds, mapObjectData.attributes, mapInstance, mapObjectData);

                CinematicRegistry.register(trigger);

                GameMap.namedEntities.put(oName, trigger);
            }
        }
    }

    @Override
    public void onEventEnd(GameMap mapInstance, PropertyMap propertyMap, String event) {
        MapObjectData mapObjectData = new MapObjectData();

        // The event is compared exactly with the upper-case literal, so only "GUI_BUTTON_ANIMATED"
        // in that exact case is parsed as a sprite object. createGuiComponent compares
        // case-insensitively, so an event such as "gui_button_animated" is parsed as a basic
        // object but still built as an animated button.
        if(!event.equals("GUI_Button_Animated".toUpperCase())) {
            mapObjectData.parseBasicObject(mapInstance, propertyMap);
        } else {
            mapObjectData.parseSpriteObject(mapInstance, propertyMap);
        }

        GameEntity entity = this.createGuiComponent(mapInstance, mapObjectData, event);
        // Lockable widgets are also added to the map's clickables list. A null entity fails
        // instanceof, so it never gets here.
        if(entity instanceof LockableEntity) {
            LockableEntity e = (LockableEntity)entity;
            mapInstance.clickables.add(e);
        }

        // GUI kinds that createGuiComponent does not recognise give null and are skipped. create()
        // runs only after the entity and its gameObject are registered.
        if(entity != null) {
            registerEntity(mapInstance, entity, mapObjectData.name, mapObjectData.attributes);
            entity.create();
        }
    }

    public final GameEntity createEnemyAnim(GameMap mapInstance, MapObjectData mapObjectData) {
        GameEntity entity = null;
        // Only names containing "enemyCustomAnim", ignoring case, produce an entity. create() is
        // called here, before spawnEntity registers it.
        if(mapObjectData.name.toUpperCase().contains("enemyCustomAnim".toUpperCase())) {
            entity = GameMap.getInstance().createEnemyAnimation(mapObjectData.properties);
        }

        if(entity != null) {
            entity.create();
            // spawnEntity registers it in entityList. "Enemy" names without "enemyCustomAnim"
            // produce null.
            return entity;
        } else {
            return null;
        }
    }

    public final void spawnEntity(GameMap mapInstance, MapObjectData mapObjectData) {
        // createEntityByName returns null both for unknown names and for kinds it already
        // registered itself, so spawnEntity adds nothing further for them. Exceptions thrown while
        // building, such as a failed parseInt, are outside the try and reach the caller.
        GameEntity entity = this.createEntityByName(mapInstance, mapObjectData);
        if(entity == null) return;

        try {
            // An entity with a parentWave attribute goes only into the static name and gameObject
            // tables, not into entityList or gameObjects. A failure after the first put is
            // printed, and the entity is left partly registered.
            if(entity.entityMapInfo.attributes.containsKey("parentWave")) {
                GameMap.namedEntities.put(entity.entityMapInfo.name, entity);
                GameMap.gameObjectMap.put(entity.entityMapInfo.name, entity.gameObject);
            } else {
                registerEntity(mapInstance, entity, mapObjectData.name, mapObjectData.attributes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void spawnGameObjectAt(GameMap mapInstance, String filepath, float x, float y) {

        // Float concatenation keeps the decimal point, so x = 10 and y = 20 give the position
        // "(10.0,20.0,15)".
        String position = x + "," + y + ",15";

        PropertyMap px = new PropertyMap();
        // The file path becomes the object name, so createEntityByName picks the entity kind by
        // matching substrings of the path.
        px.put("name", filepath);
        px.put("rotation", "(0,0,0");
        px.put("bounds", "(-30,-30,30,30)");
        px.put("scale", "(1,1,1");


        String attributes = "";
        if (filepath.endsWith(".csv")) {
            PropertyMap attrs = TextFileLoader.loadProperties(filepath);
            CursorIterator<String> as = attrs.iterator2();

            // Each key read from the CSV is written as key=value followed by ";". The trailing
            // separator is dropped below.
            while (as.advance()) {
                attributes = attributes + as.current() + "=" + attrs.get(as.current()) + ";";
            }

            // Example: a CSV holding hp=5 and speed=2 gives "hp=5;speed=2". An empty CSV leaves
            // attributes as "", as for any other file.
            px.put("attributes", attributes.isEmpty() ? "" : attributes.substring(0, attributes.length() - 1));//remove last ";"
        } else {
            px.put("attributes", "");
        }
        px.put("position", "(" + position + ")");
        px.put("type", "gameObject");
        // Going through onWaveStart means the low-end-device skip and the normal spawn path apply
        // to objects built in code too.
        onWaveStart(mapInstance, px);
    }

    public final GameEntity createSwitch(GameMap mapInstance, MapObjectData mapObjectData) {
        Switch_v2 switch_v2 = new Switch_v2(mapObjectData);

        // Both branches register the switch the same way. With a parentWave attribute it is also
        // put in gameObjectMap under its own entityMapInfo name. onCreate runs only after
        // registration.
        if(switch_v2.entityMapInfo.attributes.containsKey("parentWave")) {
            registerEntity(mapInstance, switch_v2, mapObjectData.name, mapObjectData.attributes);
            GameMap.gameObjectMap.put(switch_v2.entityMapInfo.name, switch_v2.gameObject);
        } else {
            registerEntity(mapInstance, switch_v2, mapObjectData.name, mapObjectData.attributes);
        }
        switch_v2.onCreate();
        return switch_v2;
    }

    public final GameEntity createGuiComponent(GameMap mapInstance, MapObjectData mapObjectData, String componentName) {
        GameEntity entity;
        PropertyMap properties = mapObjectData.attributes;
        // The map file's directory is stored as mapDataPath in the object's own attributes, since
        // properties refers to the same PropertyMap. If mapPath has no "/", lastIndexOf returns -1
        // and substring throws StringIndexOutOfBoundsException.
        String h = mapObjectData.mapPath.substring(0, mapObjectData.mapPath.lastIndexOf("/"));
        properties.put("mapDataPath", h);
        // The animated check has to come before the plain "GUI_Button" check, because every
        // animated-button name also contains "GUI_BUTTON". The animated branch reads
        // animationPaths[0], so it needs at least one animation path.
        if(componentName.toUpperCase().contains("GUI_Button_Animated".toUpperCase())) {
            SkeletonHolder animationFile = GameMap.getInstance().getAnimationFile(mapObjectData.animationPaths[0], mapObjectData.mapPath);

            if(mapObjectData.attributes.containsKey("shopCategory")) {
                entity = new ShopCategoryButton(animationFile, mapObjectData, 2, 1006);
            } else {
                entity = new ActionButton(animationFile, mapObjectData, 2, 1006);
            }

        } else if(componentName.toUpperCase().contains("GUI_Button".toUpperCase())) {
            entity = new SimpleButton(mapObjectData, 1, 1001);
        } else if(componentName.toUpperCase().contains("GUI_Toggle_Button".toUpperCase())) {
            entity = new ToggleButton(mapObjectData, 1, 1002);
        } else if(componentName.toUpperCase().contains("GUI_Text")) {
             entity = null;
        } else if(componentName.toUpperCase().contains("GUI_MultiStateButton".toUpperCase())) {
            // Without a subType the widget is a MultiStateButton. A subType not listed here falls
            // out of the inner checks and gives null. These branches return straight away instead
            // of reaching the shared return at the end.
            String subType = (String)mapObjectData.attributes.getOrDefault("subType", null);

            if(subType ==null) {
                return new MultiStateButton(mapObjectData, 1, 1005);
            } else {
                if(subType.equals("upgrades")) {
                    return new UpgradeButton(mapObjectData, 1, 1003);
                } else if(subType.equals("confirmationButton")) {
                    return new ConfirmationButton(mapObjectData, 1, 1004);
                } else if(subType.equals("purchaseAndUnlock")) {
                    return new PurchaseButton(mapObjectData, 1, 1004);
                } else if(subType.equals("equip")) {
                    return new EquipButton(mapObjectData, 1, 1008);
                }
            }
            entity = null;
        } else if(!componentName.toUpperCase().contains("GUI_Button_Animated") && !componentName.toUpperCase().contains("GUI_Toggle_Button_Animated") && componentName.toUpperCase().contains("GUI_Bar".toUpperCase())) {
            // The bar size depends on the texture count: 3 textures give a SmallBar and 4 give a
            // LargeBar.
            if(mapObjectData.textures.length <= 3) {
                return new SmallBar(mapObjectData);
            } else {
                return new LargeBar(mapObjectData);
            }
        } else {
            return null;
        }

        return entity;
    }

    /**
     * The branches are tried in order and the first name substring that matches decides, ignoring
     * case. For example, "EnemyWave1" contains "ENEMY", so it reaches the enemy branch and never
     * the wave branch. Empty branches such as the waveCounter one still claim their names, so a
     * "waveCounter" object is never built as a SpawnWave. Branches that register or store their
     * object themselves return null, so spawnEntity does not register it a second time.
     */
    public GameEntity createEntityByName(GameMap mapInstance, MapObjectData mapObjectData) {
        if(mapObjectData.name.toUpperCase().contains("EmptyObject".toUpperCase())) {
            return new PathMovingHazard(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("BulletSpawner".toUpperCase())) {

        } else if(mapObjectData.name.toUpperCase().contains("scrollObject".toUpperCase())) {
            // The TaskSlider is stored only as the level-select screen's active overlay, and the
            // method returns null for it.
            LevelSelectScreen.activeOverlay = new TaskSlider(802, mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("level".toUpperCase())) {
            // The name must be "level." followed by an integer. For example, "level.12" gives 12,
            // which is at most 320, so a LevelNode is built for non-meta users. Higher numbers,
            // and meta users, give null. Any other name containing "level" makes parseInt throw
            // NumberFormatException.
            if (Integer.parseInt(mapObjectData.name.replace("level." , "")) <= 320  && !GameSettings.isMetaUser) {
                LevelNode e = new LevelNode(801, mapObjectData);
                GameMap.levelNodes.add(e);
                return e;
            }
        } else if(mapObjectData.name.toUpperCase().contains("metaItem".toUpperCase())) {
            // The build item goes into guiList and buildItems here and is also returned, so
            // spawnEntity adds it to entityList as well. A null from the factory skips both lists.
            GameEntity entity = GameMap.getInstance().createBuildItem(mapObjectData.properties);
            if(entity != null) {
                mapInstance.guiList.add(entity);
                mapInstance.buildItems.add(entity);
            }
            return entity;
        } else if(mapObjectData.name.toUpperCase().contains("restaurant".toUpperCase())) {
            GameEntity entity = new RestaurantButton(803, mapObjectData);
            // The restaurant button is recorded in the singleton's spawnedEntities as well as
            // being returned for normal registration.
            GameMap.getInstance().spawnedEntities.add(entity);
            return entity;
        } else if(mapObjectData.name.toUpperCase().contains("interactableObject".toUpperCase())) {
            GameEntity entity = new RewardInteractable(804, mapObjectData);
            GameMap.interactables.add(entity);
            return entity;
        }  else if(mapObjectData.name.toUpperCase().contains("checkPoint".toUpperCase())) {
            return new CheckpointTrigger(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("dailyPackDisplay".toUpperCase())) {
            return new DailyPackDisplay(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("menuLootCrateDisplay".toUpperCase())) {
            return new StatusEntity(mapObjectData);
        }  else if(mapObjectData.name.toUpperCase().contains("smallHealthBar".toUpperCase())) {
            return new HealthBarObject(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("skillDisplayObject".toUpperCase())) {
            return new InfoEntity(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("sideMissionSpot".toUpperCase())) {
            SurvivalMapEntity entity = new SurvivalMapEntity(mapObjectData);
            // The name is copied onto the entity before it is added to the side-mission registry.
            entity.name = mapObjectData.name;
            LevelAreaRegistry.entities.add(entity);
            return entity;
        } else if(mapObjectData.name.toUpperCase().contains("guiGlobalAction".toUpperCase())) {
            return new TutorialActionTrigger(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("CustomVFX".toUpperCase())) {
            return new ParticleBoneObject(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("DamagingObject".toUpperCase())) {
            return new DamagingObject(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("CafeCustomerQueue".toUpperCase())) {
            return new Customer(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("CustomerSpawner".toUpperCase())) {
            return new CustomerSpawner(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("waitressDestination".toUpperCase())) {
            return new WaitressTargetLink(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("ObjectBottom".toUpperCase())) {
            return new BelongsToObject(mapObjectData);
        }  else if(mapObjectData.name.toUpperCase().contains("CafeFoodContainer".toUpperCase())) {
            // The factory's result is returned as is. A null result means spawnEntity registers
            // nothing.
            return GameMap.getInstance().createFoodContainer(mapObjectData.properties);
        } else if(mapObjectData.name.toUpperCase().contains("CafeChef".toUpperCase())) {

        } else if(mapObjectData.name.toUpperCase().contains("CafeDrinkContainer".toUpperCase())) {
            return new FoodContainer(null, mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("CafeTable".toUpperCase())) {

        } else if(mapObjectData.name.toUpperCase().contains("Enemy".toUpperCase())) {
            return createEnemyAnim(mapInstance, mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("player".toUpperCase()) && !mapObjectData.name.toUpperCase().contains("spawnPoint".toUpperCase())) {
            DebugManager.logInfo("player found");
            // The player is not built when the first map file's name contains "playerGuns".
            // mapFiles needs at least one entry.
            if(!mapInstance.mapFiles[0].contains("playerGuns")) {
                PlayerEntity player = new PlayerEntity(mapObjectData);
                // The player is set up fully here: created, reset, loaded from the map data, given
                // its draw order and index 1, then added to the entity manager and the map and
                // attached to the tutorial overlay. Null is returned, so spawnEntity adds nothing
                // more.
                player.create();
                player.reset();
                player.loadFromEntityInfo(mapObjectData, true);
                player.initDrawOrder();
                player.setPlayerIndex(1);

                GameplayView.entityManager.add(player);
                addEntityAndGameObject(mapInstance, player, mapObjectData.name);
                TutorialOverlay.attach(player, player.controllerIndex);

                // Four animation updates run on whichever player GameplayView.getPlayer() returns,
                // once the new player has been added.
                GameplayView.getPlayer().animation.update();
                GameplayView.getPlayer().animation.update();
                GameplayView.getPlayer().animation.update();
                GameplayView.getPlayer().animation.update();
                return null;
            } else return null;
        } else if(mapObjectData.name.toUpperCase().contains("Wave_Manager".toUpperCase())) {
            // The wave manager is created and added to entityList, namedEntities and gameObjects
            // directly, and null is returned so spawnEntity skips it.
            WaveManager waveManager = new WaveManager(mapObjectData);
            waveManager.create();

            addEntityNamed(mapInstance, waveManager, mapObjectData.name);
            mapInstance.gameObjects.add(waveManager);
            return null;
        } else if(mapObjectData.name.toUpperCase().contains("AdditiveObjectManager".toUpperCase())) {
            return new DrawOrderProxy(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("FormationAttack".toUpperCase())) {
            // While interstitials are suppressed, a FormationAttack object gives null and nothing
            // is spawned.
            if(!GameSettings.isInterstitialSuppressed) {
                return new FormationAttackObject(mapObjectData);
            }
        } else if(mapObjectData.name.toUpperCase().contains("GlobalObject".toUpperCase())) {
            // The object returned by CameraController2.getInstance is registered by spawnEntity
            // under this map object's name.
            return CameraController2.getInstance(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("directionPointer".toUpperCase())) {
            return new DirectionPointer(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("slowMoDrawOrder".toUpperCase())) {
            return new SingletonEntity(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("DustBin".toUpperCase())) {
            return new Dustbin(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("waveCounter".toUpperCase())) {

        } else if(mapObjectData.name.toUpperCase().contains("wave".toUpperCase())) {
            // The wave is only stored in GameMap.spawnWaves under its name. It is not added to
            // entityList, and null is returned.
            SpawnWave spawnWave = new SpawnWave(mapObjectData);
            GameMap.spawnWaves.put(mapObjectData.name, spawnWave);
        } else if(mapObjectData.name.toUpperCase().contains("SpawnPoint".toUpperCase()) && !mapObjectData.name.toUpperCase().contains("player".toUpperCase())) {
            // The spawn point is registered here and also recorded in spawnObjectMap. The method
            // then falls through to return null.
            SpawnPoint spawnPoint = new SpawnPoint(mapObjectData);
            addEntityNamed(mapInstance, spawnPoint, mapObjectData.name);
            GameMap.spawnObjectMap.put(mapObjectData.name, spawnPoint);
        } else if(mapObjectData.name.toUpperCase().contains("GridBlocker".toUpperCase())) {
            return new InteractiveObject(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("SimpleObject".toUpperCase())) {
            return new CameraFollowObject(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("TutorialMessage".toUpperCase())) {
            return new ControllerHint(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("CameraObject".toUpperCase())) {
            return new LetterboxCamera(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("HelpText".toUpperCase())) {
            return new HelpText(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("RewardBasket".toUpperCase())) {
            return new ChildrenTriggeredSwitch(113, mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("ExplosiveObject".toUpperCase())) {
            return new ExplosiveObject(421, mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("DecorationTruck".toUpperCase())) {
            return new VehicleObject(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("Switch".toUpperCase())) {
            // createSwitch registers and creates the switch, and the branch falls through to
            // return null so spawnEntity does not register it again.
            this.createSwitch(mapInstance, mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("CameraAutoScroll".toUpperCase())) {
            return new AutoScrollNode(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("BubbleGenerator".toUpperCase())) {
            return new BubbleEmitter(mapObjectData);
        } else if(mapObjectData.name.toUpperCase().contains("parachute".toUpperCase())) {
            Parachute parachute = new Parachute(mapObjectData);
            addEntityNamed(mapInstance, parachute, mapObjectData.name);
            mapInstance.gameObjects.add(parachute);
            return null;
        } else if(mapObjectData.name.toUpperCase().contains("ObjectSpawner".toUpperCase())) {
            // The spawner goes into entityList and gameObjects but not into namedEntities, so it
            // cannot be looked up by name.
            ObjectSpawner objectSpawner = new ObjectSpawner(mapObjectData);

            mapInstance.entityList.add(objectSpawner);
            mapInstance.gameObjects.add(objectSpawner);
            return null;
        }
        return null;
    }

    public final void applyMovingPath(GameMap mapInstance, BaseEntity entity) {
        // Each setting is read as a string with a default, except rotationType, which stays null
        // when absent. Float.parseFloat and Integer.parseInt below throw on values that are not
        // numeric.
        String startAngle = (String)entity.entityMapInfo.attributes.getOrDefault("startAngle", "0");
        String destinationAngle = (String)entity.entityMapInfo.attributes.getOrDefault("destinationAngle", "360");
        String angularVelocity = (String)entity.entityMapInfo.attributes.getOrDefault("angularVelocity", "0");
        String rotationType = (String)entity.entityMapInfo.attributes.get("rotationType");

        String speed = (String)entity.entityMapInfo.attributes.getOrDefault("speed", "0");
        String pathType = (String)entity.entityMapInfo.attributes.getOrDefault("pathType", "loop");
        String stopTimer = (String)entity.entityMapInfo.attributes.getOrDefault("stopTimer", "0");
        String stopDivisions = (String)entity.entityMapInfo.attributes.getOrDefault("stopDivisions", "1");

        RotatingPlatform rotatingPlatform = new RotatingPlatform(entity.entityMapInfo);

        rotatingPlatform.name = entity.name;
        // The platform is given the same position object as the old entity, so the two share it.
        // startPosition copies the x and y values instead.
        rotatingPlatform.position = entity.position;

        rotatingPlatform.startPosition.x = rotatingPlatform.position.x;
        rotatingPlatform.startPosition.y = rotatingPlatform.position.y;

        rotatingPlatform.setPreviousPosition(rotatingPlatform.position.x, rotatingPlatform.position.y);

        rotatingPlatform.drawOrder = entity.drawOrder;
        // Two setScale calls copy the entity's X scale and then its Y scale, each time keeping the
        // platform's other axis.
        rotatingPlatform.setScale(entity.getScaleX(), rotatingPlatform.getScaleY());
        rotatingPlatform.setScale(rotatingPlatform.getScaleX(), entity.getScaleY());
        rotatingPlatform.rotation = entity.rotation;

        // The lockX attribute sets lockXFlag and lockY sets lockYFlag, while staticX and staticY
        // set the lockX and lockY fields. Only the exact lowercase "true" turns a flag on.
        rotatingPlatform.lockXFlag = ((String)entity.entityMapInfo.attributes.getOrDefault("lockX","false")).equals("true");
        if(entity.entityMapInfo.attributes.containsKey("dontRotateWithParent")) {
            rotatingPlatform.lockRotation = true;
        }
        rotatingPlatform.lockYFlag = ((String)entity.entityMapInfo.attributes.getOrDefault("lockY","false")).equals("true");
        rotatingPlatform.lockX = ((String)entity.entityMapInfo.attributes.getOrDefault("staticX", "false")).equals("true");
        rotatingPlatform.lockY = ((String)entity.entityMapInfo.attributes.getOrDefault("staticY", "false")).equals("true");

        rotatingPlatform.left = entity.left;
        rotatingPlatform.right = entity.right;
        rotatingPlatform.bottom = entity.bottom;
        rotatingPlatform.top = entity.top;

        // The old entity is removed and the platform is appended, so the platform ends up last in
        // entityList. It also replaces the old entity's entry in namedEntities under the same
        // name.
        mapInstance.entityList.remove(entity);
        mapInstance.entityList.add(rotatingPlatform);

        GameMap.namedEntities.put(rotatingPlatform.name, rotatingPlatform);

        rotatingPlatform.setParentName(entity.entityMapInfo.attributes);
        rotatingPlatform.setSweepParameters(Float.parseFloat(startAngle), Float.parseFloat(destinationAngle), Float.parseFloat(angularVelocity));
        rotatingPlatform.setPauseDuration(Integer.parseInt(stopTimer));

        int stop = Integer.parseInt(stopDivisions);
        // pauseAngleStep is the sweep span divided into stopDivisions steps. If sweepStartAngle
        // and sweepTargetAngle hold 0 and 360, a stopDivisions of 4 gives 90. A stopDivisions of 0
        // gives float division by zero, so the step becomes Infinity, or NaN when the span is 0.
        rotatingPlatform.pauseAngleStep = (float) Math.abs(rotatingPlatform.sweepStartAngle - rotatingPlatform.sweepTargetAngle) / stop;

        rotatingPlatform.setMovementSpeed(Float.parseFloat(speed));

        // "pingPong" selects path mode 1 and "once" selects mode 2. Any other value, including the
        // default "loop", leaves the platform's own path mode unchanged.
        if(pathType.equalsIgnoreCase("pingPong")) {
            rotatingPlatform.setPathMode(1);
        } else if(pathType.equalsIgnoreCase("once")) {
            rotatingPlatform.setPathMode(2);
        }

        if(rotationType != null) {
            if(rotationType.equalsIgnoreCase("once")) {
                rotatingPlatform.setRotationMode(2);
            } else if(rotationType.equalsIgnoreCase("pingPong")) {
                rotatingPlatform.setRotationMode(1);
            } else if(rotationType.equalsIgnoreCase("loop")) {
                rotatingPlatform.setRotationMode(3);
            } else if(rotationType.equalsIgnoreCase("path")) {
                rotatingPlatform.setRotationMode(4);
            }
        } else {
            // Without a rotationType, the sweep parameters are reset to zero after pauseAngleStep
            // has been computed, so the step keeps the value derived from the attributes.
            rotatingPlatform.setSweepParameters(0, 0, 0);
        }

        GameMap.namedEntities.put(rotatingPlatform.name, rotatingPlatform);

        // create() runs last, after every position, lock, sweep, pause, speed and mode setting has
        // been applied.
        rotatingPlatform.create();
    }
}
