/*
 * Passes an IapPack to a listener when an operation completes.
 */
package app.shop;

import food.IapPack;

public interface Callback {
    void onComplete(IapPack iapPack);
}
