package common;

import java.util.Map;

/**
 * Receives the fields a form or login step gathered, or the message of why it could not.
 */
public interface ParamsCallback {
    void onParams(Map<String, String> params);

    void onError(String message);
}
