package isaac.aniceta.coderph.util;

/** Why a ConfigRequest failed. */
public class RequestError extends Exception {
    public RequestError(String message, Throwable cause) {
        super(message, cause);
    }
}
