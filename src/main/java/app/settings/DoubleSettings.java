/*
 * Resolves a double setting for a key from the app repository, a string resource or the key-value
 * table, parsing the stored text as a double. Each read starts from the caller's default and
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

public class DoubleSettings implements ValueStore<Double> {
  private final Context context;
  private final KeyValueTable settings;
  private AppInfoRepository fallback;

  public DoubleSettings(Context context, KeyValueTable settings, AppInfoRepository fallback) {
    this.context = context;
    this.settings = settings;
    this.fallback = fallback;
  }

  @Override
  public synchronized Result<Double> readAppDatabase(String key, Double value) {
    if (fallback != null) {
      Result<String> databaseValue = fallback.findAppValue(key);
      if (databaseValue.isFound()) {
        // A present but unparseable value such as "abc" still ends the lookup here, returning the
        // default with isValid false.
        boolean isValid = false;
        if (AndroidUtils.hasText(databaseValue.getValue())) {
          try {
            value = Double.parseDouble(databaseValue.getValue());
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
  public synchronized Result<Double> readResource(String key, Double value) {
    boolean didFind = false;
    // Reads a string resource and parses it; an empty or unparseable string leaves the default and
    // reports not found.
    final int id = ResourceUtils.getIdentifier("string", key);
    if (id > 0) {
      final String string = context.getResources().getString(id);
      if (!TextUtils.isEmpty(string)) {
        try {
          value = Double.valueOf(string);
          didFind = true;
        } catch (NumberFormatException e) {
        }
      }
    }
    return new Result<>(key, "resource", value, didFind);
  }

  @Override
  public synchronized Result<Double> readDatabase(String key, Double value) {
    boolean didFind = false;
    if (settings != null && settings.isAvailable()) {
      try {
        String dbValue = settings.getValue(key);
        if (!TextUtils.isEmpty(dbValue)) {
          // If parsing throws, the assignment never happens, so the default comes back with
          // didFind false; table errors are logged instead.
          value = Double.valueOf(dbValue);
          didFind = true;
        }
      } catch (NumberFormatException e) {
      } catch (KeyValueTable.KeyValueException ex) {
        LogUtil.logVerbose("DoubleSettings", ex.getMessage());
      }
    }

    return new Result<>(key, "database", value, didFind);
  }
}
