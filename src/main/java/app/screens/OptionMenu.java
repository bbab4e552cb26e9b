/*
 * GuiPanel subclass that adds nothing, passing its three arguments straight to GuiPanel.
 */
package app.screens;

import com.taltavik.newgameproject.shop.CrateShopState;
import app.gui.GuiPanel;

public class OptionMenu extends GuiPanel {

	public OptionMenu(int visibility, String[] disallowed, CrateShopState skipOverview) {
		super(visibility, disallowed, skipOverview);
	}
}
