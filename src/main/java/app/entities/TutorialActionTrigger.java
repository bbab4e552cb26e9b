/*
 * A map object that runs a list of Commands, parsed from its map properties, against the GameMap
 * singleton. Both lists, the actions and the toggle buttons to check, are read in
 * onCreatedAllObjects, because the buttons are looked up by name in GameMap.namedEntities and must
 * already exist. Actions run on every cinematic event, and on GUI event 8000 only when none of the
 * listed toggles is on.
 */
package app.entities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import cinematic.Cinematic;
import app.command.Command;
import buttons.ToggleButton;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;

public class TutorialActionTrigger extends AnimatedGameObject {
    public Command[] actions;
    public ToggleButton[] toggleButtons;
    public boolean deallocating = false;

    public TutorialActionTrigger(MapObjectData entityMapInfo){
        super(100, entityMapInfo);
    }

    private Command[] parseActions(String actionString) {
        // For null or "" a zero-length array is returned, so runActions loops zero times.
        if(actionString == null || actionString.equals("")) return new Command[0];// return empty to prevent NPE
        // The format is comma-separated segments, each split on '>', with the first two parts
        // given to Command.create. For example, "a>b,c>d" gives two commands, built from ("a","b")
        // and ("c","d").
        String[] segments = GameUtils.splitString(actionString, ",");
        Command[] commands = new Command[segments.length];
        for (int i = 0; i < segments.length; i++) {
            String[] commandData = GameUtils.splitString(segments[i], ">");
            commands[i] = Command.create(commandData[0], commandData[1], null);
        }
        return commands;
    }

    // runs the actions only when none of the checked toggle buttons is toggled
    public void checkToggles(){
        // With no "toggleButtonsToCheck" property the array stays null, so the GUI event never
        // runs the actions.
        if(toggleButtons == null) return;
        for(int i = 0; i < toggleButtons.length; i++){
            // The first toggled button ends the check, so a single toggled button is enough to
            // block the actions.
            if(toggleButtons[i].toggled){
                return;
            }
        }
        runActions();
    }

    public final void runActions(){
        // The array is null until onCreatedAllObjects has run, and null again after
        // _deallocateClass.
        if(actions == null) return;
        for(int i = 0; i < actions.length; i++){
            // Commands run in the order they appear in the string.
            actions[i].execute(GameMap.getInstance(), null);
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update(){

    }
    @Override
    public void _deallocateClass() {
        // The flag keeps a nested call from releasing twice, and both arrays are only dropped
        // because their items belong to the map.
        if(deallocating) return;
        deallocating = true;
        actions = null;
        toggleButtons = null;
        super._deallocateClass();
        deallocating = false;

    }

    @Override
    public void deallocate() {

    }





    /** The map's GUI event ("triggerGUIEvent") checks the toggles. */
    @Override
    public void onGUIExternalEvent(int eventId) {
        // 8000 is the same id that TutorialFinger's constructor passes to notifyGuiEvent, and
        // every other id is ignored without calling super.
        if (eventId == 8000) checkToggles();
    }

    @Override
    public void onCinematicEvent(String eventID, String[] events, Cinematic listener) {
        super.onCinematicEvent(eventID, events, listener);
        // The actions run for any cinematic event, whatever eventID is, after the base handling.
        runActions();
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        actions = parseActions((String) entityMapInfo.properties.get("action"));
        String toggleA = (String)entityMapInfo.properties.get("toggleButtonsToCheck");
        if(toggleA != null){
            String[] toggleNames = GameUtils.splitString(toggleA, ",");
            toggleButtons = new ToggleButton[toggleNames.length];
            for(int i = 0; i < toggleNames.length; i++){
                // Each name must match a map entity exactly, and that entity is cast to
                // ToggleButton.
                toggleButtons[i] = (ToggleButton) GameMap.namedEntities.get(toggleNames[i]);
            }
        }

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraOffset) {

    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTrackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {

    }
}
