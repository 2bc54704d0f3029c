/*
 * Resolves a float setting for a key from the app repository, a string resource or the key-value
 * table, parsing the stored text as a float. Each read starts from the caller's default and
 * returns it with the found flag false whenever the source lacks the key or its text does not
 * parse.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model.KeyValueTable;
import com.selbero.azimov.model.ResourceUtils;

import app.core2.AppInfoRepository;
import app.util.AndroidUtils;
import app.util.LogUtil;

public class FloatSettings implements ValueStore<Float> {
  private final Context context;
  private final KeyValueTable settings;
  private AppInfoRepository fallback;

  public FloatSettings(Context context, KeyValueTable settings, AppInfoRepository fallback) {
    this.context = context;
    this.settings = settings;
    this.fallback = fallback;
  }

  @Override
  public synchronized Result<Float> readAppDatabase(String key, Float value) {
    if (fallback != null) {
      Result<String> databaseValue = fallback.findAppValue(key);
      if (databaseValue.isFound()) {
        boolean isValid = false;
        if (AndroidUtils.hasText(databaseValue.getValue())) {
          try {
            // Text beyond float range does not throw: "1e40" parses to infinity and is reported as
            // valid, while "abc" throws and leaves the default.
            value = Float.parseFloat(databaseValue.getValue());
            isValid = true;
          } catch (NumberFormatException e) {
          }
        }
        return new Result<>(key, "app_database", value, isValid);
      }
    }
    return new Result<>(key, "app_database", value, false);
  }

  @Override
  public synchronized Result<Float> readResource(String key, Float value) {
    boolean didFind = false;
    // The float is read from a string resource and parsed; empty or unparseable text leaves the
    // default with didFind false.
    final int id = ResourceUtils.getIdentifier("string", key);
    if (id > 0) {
      final String string = context.getResources().getString(id);
      if (!TextUtils.isEmpty(string)) {
        try {
          value = Float.valueOf(string);
          didFind = true;
        } catch (NumberFormatException e) {
        }
      }
    }
    return new Result<>(key, "resource", value, didFind);
  }

  @Override
  public synchronized Result<Float> readDatabase(String key, Float value) {
    boolean didFind = false;
    if (settings != null && settings.isAvailable()) {
      try {
        String dbValue = settings.getValue(key);
        if (!TextUtils.isEmpty(dbValue)) {
          // A NumberFormatException skips both the assignment and the found flag, so the caller's
          // default comes back unchanged.
          value = Float.valueOf(dbValue);
          didFind = true;
        }
      } catch (NumberFormatException e) {
      } catch (KeyValueTable.KeyValueException ex) {
        LogUtil.logVerbose("FloatSettings", ex.getMessage());
      }
    }

    return new Result<>(key, "database", value, didFind);
  }
}
