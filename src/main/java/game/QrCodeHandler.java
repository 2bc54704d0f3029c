package game;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.config.SemanticsStrings;
import app.util.AndroidUtils;
import app.util.ApiSupport;
import toast.Analytics;

/**
 * Sends a game code that was scanned or typed in as a CODE action, and shows the game's answer to it.
 */
public class QrCodeHandler {

    public void handle(String code) {
        if (!ApiSupport.isNetworkAvailable()) {
            Analytics.toast().setMessage(SemanticsStrings.gameActionScannerOfflineAlertMessage()).show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        GameManager.getInstance().trackWithCallback(ActionType.CODE, params, (success, info) -> {
            if (!TextUtils.isEmpty(info)) {
                AndroidUtils.runOnMainThread(() -> Analytics.toast().setMessage(info).show());
            }
        });
    }
}
