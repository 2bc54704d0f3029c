/*
 * Resolves a boolean setting for a key from one of three sources: the app repository, a bool
 * resource or the key-value table. Each read takes a default and returns it unchanged, with the
 * found flag false, when the source lacks the key or holds text that is not a recognised boolean.
 * Text sources accept "1", "true" or "yes" as true and "0", "false" or "no" as false, ignoring
 * case.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model.KeyValueTable;
import com.selbero.azimov.model.ResourceUtils;

import app.core2.AppInfoRepository;
import app.util.AndroidUtils;
import app.util.LogUtil;

public class BooleanSettings implements ValueStore<Boolean> {

  private static final String TAG = "BooleanSettings";
  private static final String[] TRUE_VALUES = {"1", "true", "yes"};
  private static final String[] FALSE_VALUES = {"0", "false", "no"};
  private final Context context;

  private final KeyValueTable settings;
  private AppInfoRepository fallback;

  public BooleanSettings(Context context, KeyValueTable settings, AppInfoRepository fallback) {
    this.context = context;
    this.settings = settings;
    this.fallback = fallback;
  }

  @Override
  public Result<Boolean> readAppDatabase(String key, Boolean value) {
    if (fallback != null) {
      Result<String> databaseValue = fallback.findAppValue(key);
      if (databaseValue.isFound()) {
        boolean isValid = false;
        String value1 = databaseValue.getValue();
        // A present but empty or unrecognised value, such as "on", still returns here, but with
        // the default and isValid false.
        if (AndroidUtils.hasText(value1)) {
          for (String test : TRUE_VALUES) {
            if (value1.equalsIgnoreCase(test)) {
              value = true;
              isValid = true;
              break;
            }
          }

          if (!isValid) {
            for (String test : FALSE_VALUES) {
              if (value1.equalsIgnoreCase(test)) {
                value = false;
                isValid = true;
                break;
              }
            }
          }
        }
        return new Result<>(key, "app_database", value, isValid);
      }
    }
    return new Result<>(key, "app_database", value, false);
  }

  @Override
  public synchronized Result<Boolean> readResource(String key, Boolean value) {
    boolean didFind = false;
    int id = ResourceUtils.getIdentifier("bool", key);
    // Any resource match counts as found, and the resource's value replaces the default.
    if (id > 0) {
      value = context.getResources().getBoolean(id);
      didFind = true;
    }
    return new Result<>(key, "resource", value, didFind);
  }

  @Override
  public synchronized Result<Boolean> readDatabase(String key, Boolean value) {
    boolean didFind = false;
    if (settings != null && settings.isAvailable()) {
      try {
        String dbValue = settings.getValue(key);
        if (!TextUtils.isEmpty(dbValue)) {
          boolean isValid = false;
          for (String test : TRUE_VALUES) {
            if (dbValue.equalsIgnoreCase(test)) {
              value = true;
              isValid = true;
              break;
            }
          }

          // Only a match in one of the two lists sets didFind, so text like "maybe" returns the
          // default with didFind false.
          if (!isValid) {
            for (String test : FALSE_VALUES) {
              if (dbValue.equalsIgnoreCase(test)) {
                value = false;
                didFind = true;
                break;
              }
            }
          } else {
            didFind = true;
          }
        }
      } catch (KeyValueTable.KeyValueException e) {
        LogUtil.logVerbose(TAG, e.getMessage());
      }
    }

    return new Result<>(key, "database", value, didFind);
  }
}
