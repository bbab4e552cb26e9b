package hud;

import app.objects.TextEntity;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;

/**
 * The level name shown in game (data "inGameRank" or "levelName").
 */
public class RankText extends TextEntity {

    public RankText(MapObjectData mapObjectData) {
        super(mapObjectData);
    }

    @Override
    public void update() {
        if (hideUpdateAndPaint) return;
        // Set before super.update, so each frame shows the current level.
        LevelInfo level = LevelManager.getCurrentLevel();
        if (level != null) {
            setText(level.getTitle());
        }
        super.update();
    }
}
