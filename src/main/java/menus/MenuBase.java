package menus;

import com.taltavik.newgameproject.shop.CrateShopState;

/**
 * A menu built from map files, shown by a crate shop view: its id, the map files its screen
 * layout is read from, and the view that owns it.
 */
public class MenuBase {
    public int id;
    public String[] mapFiles;
    public CrateShopState owner;

    public MenuBase(int id, String[] mapFiles, CrateShopState owner) {
        this.id = id;
        this.mapFiles = mapFiles;
        this.owner = owner;
    }
}
