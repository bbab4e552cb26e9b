/*
 * Single-method callback interface that receives one untyped data object.
 */
package food;

public interface Callback {
    void accept(Object data);
}
