/*
 * Resolves a string setting for a key from the app repository, a string resource or the key-value
 * table without any parsing. The caller's default is passed through when a source is unavailable.
 */
package app.settings;

import android.content.Context;

import com.selbero.azimov.model.KeyValueTable;
import com.selbero.azimov.model.ResourceUtils;

import app.core2.AppInfoRepository;
import app.util.LogUtil;

public class StringSettings implements ValueStore<String> {
  private final Context context;
  private final KeyValueTable settings;
  private AppInfoRepository fallback;

  public StringSettings(Context context, KeyValueTable settings, AppInfoRepository fallback) {
    this.context = context;
    this.settings = settings;
    this.fallback = fallback;
  }

  @Override
  public Result<String> readAppDatabase(String key, String value) {
    if (fallback != null) {
      // The repository's result is returned as it is, so its source label and found flag come from
      // the repository and the default is ignored.
      return fallback.findAppValue(key);
    }
    return new Result<>(key, "app_database", value, false);
  }

  @Override
  public synchronized Result<String> readResource(String key, String value) {
    boolean didFind = false;
    final int id = ResourceUtils.getIdentifier("string", key);
    if (id > 0) {
      value = context.getString(id);
      didFind = true;
    }
    return new Result<>(key, "resource", value, didFind);
  }

  @Override
  public synchronized Result<String> readDatabase(String key, String value) {
    boolean didFind = false;
    if (settings != null && settings.isAvailable()) {
      try {
        // Whatever getValue returns, even an empty string, is reported as found; only a
        // KeyValueException keeps the default.
        value = settings.getValue(key);
        didFind = true;
      } catch (KeyValueTable.KeyValueException e) {
        LogUtil.logVerbose("StringSettings", e.getMessage());
      }
    }

    return new Result<>(key, "database", value, didFind);
  }
}
