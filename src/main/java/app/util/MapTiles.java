package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import com.selbero.azimov.model.ModelSetup;

import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

public class MapTiles {

    /**
     * Gets the folder where map overlays are stored, creating it if it does not exist
     * @param cxt the context used to resolve the files path
     * @return the overlays folder path, ending with a separator
     */
    public static String getOverlaysFolder(Context cxt) {
        // The trailing separator lets callers append a file name directly.
        String path = ModelSetup.getFilesPath(cxt) + File.separator + "overlays" + File.separator;
        File temp = new File(path);
        if (!temp.exists()) {
            // A failed mkdirs is only logged; the path is still returned, so callers must cope
            // with a missing folder.
            if (!temp.mkdirs()) {
                LogUtil.logWarning("com.selbero.azimov.util.MapOverlaysUtils",
                        "getOverlaysFolder failed to create folder");
                LogUtil.logDebug("com.selbero.azimov.util.MapOverlaysUtils", "\t" + path);
            }
        }
        return path;
    }

    private static byte[] createBlankTileBytes() {
        int tileSize = 256;

        // RGB_565 has no alpha channel, so the tile is fully opaque white.
        Bitmap blankBitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(blankBitmap);
        canvas.drawColor(Color.WHITE);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here.
        blankBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bitmapdata = stream.toByteArray();

        // Clean up
        blankBitmap.recycle();

        return bitmapdata;
    }

    /**
     * Position and zoom are ignored; every tile is the same blank image.
     */
    private static Tile createTileFromBytes(
            final byte[] bytes, final int x, final int y, final int zoom) {
        final int TILE_SIZE = 256;
        return new Tile(TILE_SIZE, TILE_SIZE, bytes);
    }

    /**
     * Adds an overlay to the map whose tiles are read from the supplied folder,
     * laid out as zoom/x/y.png with the y axis flipped
     * @param map the map to add the overlay to
     * @param folderName the folder that the tiles are located in
     * @return the map overlay
     */
   public static TileOverlay createFileOverlay(GoogleMap map, String folderName) {

        final int TILE_SIZE = 256;
        final String URL_FORMAT = "file://" + folderName + "/%d/%d/%d.png";

        UrlTileProvider TILE_PROVIDER =
                new UrlTileProvider(TILE_SIZE, TILE_SIZE) {
                    @Override
                    public synchronized URL getTileUrl(int x, int y, int zoom) {
                        // Flips the row from the map's top-origin y to the folder's bottom-origin
                        // y, e.g. zoom 2, y 0 gives row 3. Locale.US keeps the digits ASCII in the
                        // path.
                        final String s = String.format(Locale.US, URL_FORMAT, zoom, x, (1 << zoom) - y - 1);
                        URL url;
                        try {
                            url = new URL(s);
                        } catch (MalformedURLException e) {
                            // A file URL built from a path and integers is not expected to be
                            // malformed, so this is treated as unreachable.
                            throw new AssertionError(e);
                        }
                        return url;
                    }
                };

        return map.addTileOverlay(new TileOverlayOptions().tileProvider(TILE_PROVIDER));
    }

   public static TileOverlay createBlankOverlay(GoogleMap map) {
        // Encoded once and shared by every tile the layer requests.
        final byte[] bytes = createBlankTileBytes();
        final TileProvider TILE_PROVIDER =
                (x, y, zoom) -> createTileFromBytes(bytes, x, y, zoom);

        return map.addTileOverlay(new TileOverlayOptions().tileProvider(TILE_PROVIDER));
    }

}
