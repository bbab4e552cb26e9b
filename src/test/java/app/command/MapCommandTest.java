package app.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import app.economy.PlayerSettings;
import app.entity.LockableEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.newgameproject.Cutscene;
import com.taltavik.newgameproject.HeadlessGame;
import menu.OptionsScreen;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Map-scripted commands as a GUI map builds and taps them. */
class MapCommandTest {

    @AfterEach
    void leaveTheMap() {
        GameMap.instance = null;
    }

    /**
     * A map's guiGlobalAction runs its action on the GUI event that its toggle button's
     * "custom>triggerGUIEvent" sends, unless one of the toggles it checks is on.
     */
    @Test
    void aGuiGlobalActionRunsOnTheGuiEventWhileItsTogglesAreOff() {
        HeadlessGame.freshPlayer();
        GameMap map = GameMap.create();
        map.loadMap(100, new String[]{"maps/guiGlobalAction/guiGlobalAction.map|GUI"}, null, "", "gameData", new Cutscene());
        map.start();
        PlayerSettings.setSfxEnabled(true);

        HeadlessGame.tap("toggle");
        assertEquals(1f, PlayerSettings.getSfxVolume());
        HeadlessGame.tap("toggle");
        assertEquals(0f, PlayerSettings.getSfxVolume());
    }

    /**
     * The settings view (508) builds its buttons from its screen maps and refreshes them before their first frame;
     * a tap on its mute toggle, through the view's own press and release, still mutes the sounds.
     */
    @Test
    void theSettingsViewsMuteToggleTakesATap() {
        HeadlessGame.freshPlayer();
        PlayerSettings.setSfxEnabled(true);
        OptionsScreen settings = new OptionsScreen();
        LockableEntity toggle = (LockableEntity) GameMap.namedEntities.get("muteToggle");
        settings.onTouchDragged(0, (int) toggle.position.x, (int) toggle.position.y);
        settings.onTouchMoved(0, (int) toggle.position.x, (int) toggle.position.y);
        assertEquals(0f, PlayerSettings.getSfxVolume());
    }

    /** A button's "clearChildren>layer" detaches each of the layer's children from it. */
    @Test
    void clearChildrenDetachesEveryChildOfTheLayer() {
        HeadlessGame.freshPlayer();
        GameMap map = GameMap.create();
        map.loadMap(100, new String[]{"maps/guiGlobalAction/children.map|GUI"}, null, "", "gameData", new Cutscene());
        map.start();
        GameEntity layer = (GameEntity) GameMap.namedEntities.get("layer");
        assertEquals(4, layer.childrenList.size());

        HeadlessGame.tap("clear");
        assertNotSame(layer, ((GameEntity) GameMap.namedEntities.get("child1")).parent);
        assertNotSame(layer, ((GameEntity) GameMap.namedEntities.get("child2")).parent);
    }
}
