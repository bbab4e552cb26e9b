package food;

import com.taltavik.gamemanager.InstancePool;

/**
 * The pool of dish objects; GameplayView drops it at the start and end of a level.
 */
public class Dish {
    public static InstancePool pool;
}
