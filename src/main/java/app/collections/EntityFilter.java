/*
 * Declares separate accept and reject tests for a SpriteNode.
 */
package app.collections;

import com.taltavik.gamemanager.SpriteNode;

public interface EntityFilter {
    boolean accepts(SpriteNode entity);
    boolean rejects(SpriteNode entity);
}
