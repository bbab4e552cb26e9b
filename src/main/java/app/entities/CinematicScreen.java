/*
 * A cinematic screen built on AnimationListener: the constructor registers cinematic asset
 * references and clears the current mission, createViews fills the inherited name lists for
 * toggle, multi-state and plain buttons, and the input overrides redirect toggle clicks and touch
 * targets to specific named buttons before falling back to the parent behaviour. onExit clears the
 * static playing flag and resets booster counters unless the pending screen id is 500.
 */
package app.entities;

import app.collections.ObjectArrayList;
import app.gui.GuiPanel;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.GameIds.CinematicNodes;

public class CinematicScreen extends AnimationListener {
    public static boolean cinematicPlaying=false;
    public CinematicScreen() {
        super(514);
        // Comma-separated references, each joining the prefix playCinematic to a node name with
        // '>', parsed into the inherited assetReferences with a null second argument.
        assetReferences = GameUtils.parseAssetReferences("playCinematic>Cinematic_Node.003,playCinematic>Cinematic_Node.001,playCinematic>Cinematic_Node.007,playCinematic>Cinematic_Node.018,playCinematic>Cinematic_Node.020,playCinematic>s_Cinematic_Node.28621,playCinematic>s_Cinematic_Node.001", null);
        LevelManager.currentMission = null;
    }

    public static void init()
    {

    }

    @Override
    public void onTouch(int x, int y) {
        super.onTouch(x, y);
    }

    @Override
    public void handleToggleClick() {
        // Finds the first card-slot button that is visible, inside screenBounds and whose string
        // form contains s_GUI_ButtonToggle.001; that one is reset and released and the parent
        // handler is skipped. A null list or no match falls through to super.handleToggleClick.
        ObjectArrayList s = cardSlot.getButtons();
        if(s != null){
            for (int i = 0; i < s.size(); i++) {
                if(!((Selectable) s.get(i)).isHidden() && screenBounds.contains((Selectable) s.get(i))){
                    if(((Selectable) s.get(i)).toString().contains("s_GUI_ButtonToggle.001")){
                        ((Selectable) s.get(i)).reset2();
                        ((Selectable) s.get(i)).release();
                        return;
                    }
                }
            }
        }
        super.handleToggleClick();
    }

    /**
     * Reentrancy guard for refreshSafe: while the parent refresh is running, a nested call returns
     * at once instead of starting another refresh.
     */
    public boolean updating = false;
    @Override
    public void refreshSafe() {
        if(updating)
            return;
        updating = true;
        super.refreshSafe();
        updating = false;
    }

    @Override
    public void createViews() {
        // the node table instance is never set, so this call dereferences null
        panel = new GuiPanel(2007, ((CinematicNodes) null).getScreenMapFiles(viewId), this);
        // Name of the button the panel treats as its default.
        defaultButtonName = "survivalOptionPanel_GUI_Button.001";
        toggleButtons.add("s_button_1");
        multiStateButtons.add("s_GUI_MultiStateButton.003");
        multiStateButtons.add("s_GUI_MultiStateButton.022");
        multiStateButtons.add("s_GUI_MultiStateButton.001");
        multiStateButtons.add("s_GUI_MultiStateButton.043");
        multiStateButtons.add("s_GUI_MultiStateButton.068");
        multiStateButtons.add("s_GUI_MultiStateButton.044");
        multiStateButtons.add("s_GUI_MultiStateButton.075");
        multiStateButtons.add("s_GUI_MultiStateButton.017");
        multiStateButtons.add("s_GUI_MultiStateButton");
        multiStateButtons.add("s_GUI_MultiStateButton.011");
        multiStateButtons.add("s_GUI_MultiStateButton.035");
        multiStateButtons.add("s_GUI_MultiStateButton.065");
        multiStateButtons.add("s_GUI_MultiStateButton.034");
        multiStateButtons.add("s_GUI_MultiStateButton.060");

        // Plain buttons, kept apart from the toggle and multi-state lists so the panel can give
        // each kind its own handling.
        buttons.add("s_GUI_Button.35882");
        buttons.add("s_GUI_Button.35885");
        buttons.add("s_GUI_Button.35883");
        buttons.add("s_GUI_Button.35884");
        buttons.add("s_GUI_Button.001");
        buttons.add("s_GUI_Button.009");
    }

    @Override
    public void onExit() {
        // Cleared before super.onExit, so the static flag already reads false while the parent's
        // exit logic runs.
        cinematicPlaying = false;
        super.onExit();
        // Booster counters are kept only when the next screen id is 500; any other pending id
        // clears them.
        if(getPendingId() != 500)
            LevelManager.clearBoosterCounters();
    }

    @Override
    public void checkToggleButton() {
        // When the touch target is hidden or outside screenBounds and its name contains
        // s_GUI_MultiStateButton.053, selection moves to s_button_1; a null target or any other
        // case leaves the selection unchanged.
        Selectable m = cardSlot.getTouchTarget();
        if (m != null) {
            if ((m.isHidden() || !screenBounds.contains(m))  && m.toString().contains("s_GUI_MultiStateButton.053")){
                cardSlot.select("s_button_1");
            }
        }
    }
}
