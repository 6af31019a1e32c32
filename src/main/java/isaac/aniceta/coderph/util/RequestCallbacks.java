package isaac.aniceta.coderph.util;

/** The result listeners of a ConfigRequest, called on the main thread. */
public interface RequestCallbacks {
    interface SuccessListener {
        void onSuccess(Object result);
    }

    interface ErrorListener {
        void onError(RequestError error);
    }
}
