package entities;

import app.entities.TutorialFinger;

/**
 * Holds the tutorial being shown, so map GUI events reach it.
 */
public class TutorialHost {
    public static TutorialFinger activeTutorial;
}
