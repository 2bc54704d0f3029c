/*
 * Resolves an integer setting for a key from the app repository, an integer resource or the
 * key-value table. Each read returns the caller's default with the found flag false when the
 * source lacks the key or holds text that is not a whole number in int range.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model.KeyValueTable;
import com.selbero.azimov.model.ResourceUtils;

import app.core2.AppInfoRepository;
import app.util.AndroidUtils;
import app.util.LogUtil;

public class IntegerSettings implements ValueStore<Integer> {
  private final Context context;
  private final KeyValueTable settings;
  private AppInfoRepository fallback;

  public IntegerSettings(Context context, KeyValueTable settings, AppInfoRepository fallback) {
    this.context = context;
    this.settings = settings;
    this.fallback = fallback;
  }

  @Override
  public synchronized Result<Integer> readAppDatabase(String key, Integer value) {
    if (fallback != null) {
      Result<String> databaseValue = fallback.findAppValue(key);
      if (databaseValue.isFound()) {
        boolean isValid = false;
        if (AndroidUtils.hasText(databaseValue.getValue())) {
          try {
            // Text beyond int range, such as "3000000000", or with a fraction, such as "1.5",
            // throws and leaves isValid false.
            value = Integer.parseInt(databaseValue.getValue());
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
  public synchronized Result<Integer> readResource(String key, Integer value) {
    boolean didFind = false;
    final int id = ResourceUtils.getIdentifier("integer", key);

    // The integer resource is typed, so unlike the text sources any match is used directly and
    // counts as found.
    if (id > 0) {
      value = context.getResources().getInteger(id);
      didFind = true;
    }
    return new Result<>(key, "resource", value, didFind);
  }

  @Override
  public synchronized Result<Integer> readDatabase(String key, Integer value) {
    boolean didFind = false;
    if (settings != null && settings.isAvailable()) {
      try {
        String dbValue = settings.getValue(key);
        if (!TextUtils.isEmpty(dbValue)) {
          // A parse failure skips both assignments and returns the default as not found; table
          // errors are logged verbosely.
          value = Integer.valueOf(dbValue);
          didFind = true;
        }
      } catch (NumberFormatException e) {
      } catch (KeyValueTable.KeyValueException ex) {
        LogUtil.logVerbose("IntegerSettings", ex.getMessage());
      }
    }

    return new Result<>(key, "database", value, didFind);
  }
}
