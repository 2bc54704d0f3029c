/*
 * Loads a bitmap for a key from stored bytes in the key-value table, falling back to a drawable
 * resource of that name. It then shrinks the image to fit the requested width and height, keeping
 * its aspect ratio, and returns null if neither source yields an image.
 */
package app.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selbero.azimov.model.KeyValueTable;
import com.selbero.azimov.model.ResourceUtils;

public class BitmapLoader {
  private final Context context;
  private final KeyValueTable settings;

  public BitmapLoader(Context context, KeyValueTable settings) {
    this.context = context;
    this.settings = settings;
  }

  public synchronized Bitmap loadBitmap(String key, int width, int height) {
    Bitmap bitmapREVIEW = null;
    if (settings != null && settings.isAvailable()) {
      // Any exception here leaves the bitmap null, so the drawable lookup still runs.
      try {
        byte[] bytes = settings.getBlobValue(key);
        bitmapREVIEW = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      } catch (Exception e) {
      }
    }

    if (bitmapREVIEW == null) {
      int resId = ResourceUtils.getIdentifier("drawable", key);

      if (resId != 0) {
        bitmapREVIEW = BitmapFactory.decodeResource(context.getResources(), resId);
      }
    }

    // scale bitmap to the request size
    if (bitmapREVIEW != null) {
      int mWidth = bitmapREVIEW.getWidth();
      int mHeight = bitmapREVIEW.getHeight();
      if (mWidth > width || mHeight > height) {
        // Cross-multiplies to compare aspect ratios: fitting 400x200 into 100x100 gives 40000 >=
        // 20000, so height becomes 200*100/400 = 50 and the result is 100x50. Images that already
        // fit are returned as they are and never enlarged.
        if (mWidth * height >= mHeight * width) {
          // keep aspect ratio but scale down based on width
          height = mHeight * width / mWidth;
        } else {
          // keep aspect ratio but scale down based on height
          width = mWidth * height / mHeight;
        }
        bitmapREVIEW = Bitmap.createScaledBitmap(bitmapREVIEW, width, height, true);
      }
    }
    return bitmapREVIEW;
  }
}
