/*
 * Declares an empty abstract class with no fields or methods.
 */
package org.lwjgl.system;

public abstract class v_2 {

}
