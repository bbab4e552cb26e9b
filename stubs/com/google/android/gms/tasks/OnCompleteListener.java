// Stand-in for Google Play services tasks (com.google.android.gms.tasks), which no registry serves
// for plain Java: only the members the project calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
