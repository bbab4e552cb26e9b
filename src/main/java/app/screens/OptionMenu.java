package app.screens;

import com.taltavik.newgameproject.shop.CrateShopState;
import menus.MenuBase;

/**
 * Passes every argument to MenuBase unchanged and adds no behaviour of its own.
 */
public class OptionMenu extends MenuBase {

	public OptionMenu(int visibility, String[] disallowed, CrateShopState skipOverview) {
		super(visibility, disallowed, skipOverview);
	}
}
