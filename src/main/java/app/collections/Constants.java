package app.collections;

public abstract class Constants {

    /**
     * Public and not final, so any code can reassign it at runtime.
     */
    public static int ERROR_ID = 10021;

}
