package app.entities;

/**
 * Something a tutorial step can point at and drive: it reports its screen position, whether it is
 * running or done, and can be paused, sped up, pressed and released (TutorialFinger is one).
 */
public interface Cutscene {
    boolean isComplete();

    boolean isActive();

    float getX();

    float getY();

    float getZ();

    void setSpeed(float speed);

    void setPaused(boolean paused);

    boolean isPaused();

    void press();

    void release();
}
