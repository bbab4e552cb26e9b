package app.command;

import app.entity.EntityGroup;
import app.entity.LockableEntity;
import com.taltavik.gamemanager.GameMap;

/**
 * One scripted action of a map button or trigger, written in the map data as "name>binding"
 * (GameUtils.parseAssetReferences splits the list). create picks the command by name; any other
 * name is a UI action, whose handler reads the name as its argument and the binding as the action
 * (e.g. "setCurrentControlMapping>controller").
 */
public abstract class Command {

    public abstract void execute(GameMap parent, LockableEntity entity);

    public static Command create(String name, String binding, LockableEntity entity) {
        if (name.equals("changeView")) return new ChangeViewCommand(binding);
        if (name.equals("enable")) return new EnableEntityCommand(binding);
        if (name.equals("clearChildren")) return new ClearChildrenCommand(binding);
        if (name.equals("resetNode")) return new ResetNodeCommand(binding);
        if (name.equals("keyBind")) return new KeyBindCommand(binding);
        if (name.equals("releaseKeys")) return new EntityGroup(binding);
        return new UiActionCommand(name, binding);
    }
}
