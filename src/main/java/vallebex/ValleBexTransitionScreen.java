package vallebex;

import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameScreen;

/**
 * The screen between the food match mode and the game, built with the other food match screens
 * when food match is available.
 */
public class ValleBexTransitionScreen extends GameScreen {

	public ValleBexTransitionScreen(BaseGameView owner) {
		super(23213, owner, "ScreenValleBexToGameTransition");
	}
}
