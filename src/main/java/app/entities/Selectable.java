/*
 * Lets code position, scale, query and release a selectable element on screen.
 */
package app.entities;

public interface Selectable {

    void reset2();

    void setScale2(float scale);

    void setScaleStored(boolean z);

    float getHeight();

    boolean isDisabled();

    float getScreenY();

    boolean isFocused();

    float getScreenX();

    boolean isHidden();

    void release();
}
