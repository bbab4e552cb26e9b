package callback;

/**
 * Answer of an asynchronous request: onSuccess with the values it produced, onFailure with what
 * went wrong.
 */
public interface ResultCallback {
    void onSuccess(String... values);

    void onFailure(String... reasons);
}
