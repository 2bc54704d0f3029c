/*
 * Resolves a long setting for a key from the app repository, a string resource or the key-value
 * table, parsing the stored text as a signed decimal long. Each read returns the caller's default
 * with the found flag false when the source lacks the key or its text fails to parse.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model.KeyValueTable;
import com.selbero.azimov.model.ResourceUtils;

import app.core2.AppInfoRepository;
import app.util.AndroidUtils;
import app.util.LogUtil;

public class LongSettings implements ValueStore<Long> {
  private final Context context;
  private final KeyValueTable settings;
  private AppInfoRepository fallback;

  public LongSettings(Context context, KeyValueTable settings, AppInfoRepository fallback) {
    this.context = context;
    this.settings = settings;
    this.fallback = fallback;
  }

  @Override
  public synchronized Result<Long> readAppDatabase(String key, Long value) {
    if (fallback != null) {
      Result<String> databaseValue = fallback.findAppValue(key);
      if (databaseValue.isFound()) {
        // A present but unparseable value, such as "12.0", returns the default with isValid false.
        boolean isValid = false;
        if (AndroidUtils.hasText(databaseValue.getValue())) {
          try {
            value = Long.parseLong(databaseValue.getValue());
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
  public synchronized Result<Long> readResource(String key, Long value) {
    boolean didFind = false;
    // The long comes from a string resource parsed with Long.valueOf; empty or unparseable text
    // leaves the default and reports not found.
    final int id = ResourceUtils.getIdentifier("string", key);

    if (id > 0) {
      final String string = context.getResources().getString(id);
      if (!TextUtils.isEmpty(string)) {
        try {
          value = Long.valueOf(string);
          didFind = true;
        } catch (NumberFormatException e) {
        }
      }
    }

    return new Result<>(key, "resource", value, didFind);
  }

  @Override
  public synchronized Result<Long> readDatabase(String key, Long value) {
    boolean didFind = false;
    if (settings != null && settings.isAvailable()) {
      try {
        final String dbValue = settings.getValue(key);
        if (!TextUtils.isEmpty(dbValue)) {
          // Values outside the long range throw here too, so they return the default with didFind
          // false; table errors are logged.
          value = Long.valueOf(dbValue);
          didFind = true;
        }
      } catch (NumberFormatException e) {
      } catch (KeyValueTable.KeyValueException ex) {
        LogUtil.logVerbose("LongSettings", ex.getMessage());
      }
    }

    return new Result<>(key, "database", value, didFind);
  }
}
