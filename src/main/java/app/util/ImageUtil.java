package app.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ModelSetup;
import com.selbero.azimov.model.ResourceUtils;

import app.core.ThreadPools;
import app.res.StringRes;
import common.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers: loads images into views and bitmaps (through Glide, preferring the file cache),
 * decodes and scales, blurs and rounds bitmaps, keeps loaded bitmaps in memory, builds the camera
 * and gallery intents, and draws QR codes.
 */
public final class ImageUtil {

    private static final String TAG = "ImageUtil";

    /** Loaded and blurred bitmaps by url or key, measured in kilobytes. */
    private static final LruCache<String, Bitmap> bitmapCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 16)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getAllocationByteCount() / 1024;
                }
            };

    private ImageUtil() {
    }

    /** A width and a height in pixels. */
    public static class ImageSize {
        private final int width;
        private final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** The camera intent and the file it writes to, or an error message when there is none. */
    public static class CameraIntentResult {
        public final Intent intent;
        public final File file;
        public final String errorMessage;

        CameraIntentResult(Intent intent, File file, String errorMessage) {
            this.intent = intent;
            this.file = file;
            this.errorMessage = errorMessage;
        }
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Loads an image, given as a url, a file path or a drawable name, into an image view, with a
     * placeholder while it loads and when it fails.
     */
    public static final class ImageRequest {
        private final ImageView view;
        private final String source;
        private Drawable placeholder;
        private int placeholderRes;
        private ViewUtil.PlaceholderType placeholderSpec;
        private boolean noAnimation;
        private ResultCallback onComplete;
        private ResultCallback onSuccess;

        private ImageRequest(ImageView view, String source) {
            this.view = view;
            this.source = source;
        }

        public static ImageRequest createFromString(ImageView view, String source) {
            return new ImageRequest(view, source);
        }

        public ImageRequest setPlaceholder(Drawable placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public ImageRequest setPlaceholderRes(int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        public ImageRequest setPlaceholderSpec(ViewUtil.PlaceholderType placeholderSpec) {
            this.placeholderSpec = placeholderSpec;
            return this;
        }

        public ImageRequest setNoAnimation(boolean noAnimation) {
            this.noAnimation = noAnimation;
            return this;
        }

        /** Told true or false when the load ends either way. */
        public ImageRequest setOnComplete(ResultCallback onComplete) {
            this.onComplete = onComplete;
            return this;
        }

        /** Told true when the image has loaded. */
        public ImageRequest setOnSuccess(ResultCallback onSuccess) {
            this.onSuccess = onSuccess;
            return this;
        }

        public void load() {
            if (view == null) {
                return;
            }
            Context context = view.getContext();
            Drawable shown = placeholder;
            if (shown == null && placeholderRes != 0) {
                shown = ContextCompat.getDrawable(context, placeholderRes);
            }
            if (shown == null && placeholderSpec != null) {
                shown = ViewUtil.getPlaceholder(context, placeholderSpec);
            }

            Object model = toModel(source);
            if (model == null) {
                Glide.with(view).clear(view);
                view.setImageDrawable(shown);
                finish(false);
                return;
            }

            RequestBuilder<Drawable> request = Glide.with(view).load(model).placeholder(shown).error(shown);
            if (noAnimation) {
                request = request.dontAnimate();
            }
            request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object m, Target<Drawable> target, boolean isFirstResource) {
                    finish(false);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object m, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    finish(true);
                    return false;
                }
            }).into(view);
        }

        private void finish(boolean success) {
            if (success && onSuccess != null) {
                onSuccess.onResult(true);
            }
            if (onComplete != null) {
                onComplete.onResult(success);
            }
        }
    }

    /**
     * Loads a url (or file path or drawable name) into a bitmap of at most the given size. The
     * callback is told loaded=true when the bitmap came from memory at once, on the calling
     * thread, and false when it was loaded later, on the main thread (with null on failure).
     */
    public static final class UrlBitmapLoader {
        private final String url;
        private final FileCache.BitmapCallback callback;
        private int width = Target.SIZE_ORIGINAL;
        private int height = Target.SIZE_ORIGINAL;

        private UrlBitmapLoader(String url, FileCache.BitmapCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        public static UrlBitmapLoader create(String url, FileCache.BitmapCallback callback) {
            return new UrlBitmapLoader(url, callback);
        }

        public UrlBitmapLoader setSize(int width, int height) {
            if (width > 0 && height > 0) {
                this.width = width;
                this.height = height;
            }
            return this;
        }

        public void execute() {
            Bitmap cached = getCachedBitmap(url);
            if (cached != null) {
                callback.onBitmapLoaded(url, cached, true);
                return;
            }
            final Object model = toModel(url);
            AndroidUtils.runOnMainThread(() -> {
                if (model == null) {
                    callback.onBitmapLoaded(url, null, false);
                    return;
                }
                Glide.with(Controller.getAppContext()).asBitmap().load(model)
                        .into(new CustomTarget<Bitmap>(width, height) {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                bitmapCache.put(url, resource);
                                callback.onBitmapLoaded(url, resource, false);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                callback.onBitmapLoaded(url, null, false);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            });
        }
    }

    /**
     * What Glide loads for a source text: the cached file of a url that the file cache holds, the
     * url itself, a file for a path, or the drawable of that name. Null for no source.
     */
    private static Object toModel(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        if (AndroidUtils.isHttpUrl(source)) {
            FileCache cache = FileCache.getInstance();
            return cache.hasFile(source) ? cache.getCachedFile(source) : source;
        }
        if (source.startsWith("/")) {
            return new File(source);
        }
        if (source.contains(":")) {
            return Uri.parse(source);
        }
        int id = ResourceUtils.getIdentifier("drawable", source);
        return id != 0 ? (Object) id : source;
    }

    public static Bitmap getCachedBitmap(String url) {
        return TextUtils.isEmpty(url) ? null : bitmapCache.get(url);
    }

    /** Drops the bitmaps in memory, here and in Glide. */
    public static void clearCache() {
        bitmapCache.evictAll();
        AndroidUtils.runOnMainThread(() -> Glide.get(Controller.getAppContext()).clearMemory());
    }

    /**
     * Reads a drawable resource of that name, or the file of that url (downloading it into the
     * file cache), off the main thread; the callback is told on the main thread, null on failure.
     */
    public static void loadLocalBitmap(final String nameOrUrl, final BitmapCallback callback) {
        ThreadPools.getDiskPool().executeRunnable(() -> {
            Bitmap bitmap = null;
            int id = TextUtils.isEmpty(nameOrUrl) ? 0 : ResourceUtils.getIdentifier("drawable", nameOrUrl);
            if (id != 0) {
                bitmap = BitmapFactory.decodeResource(Controller.getAppContext().getResources(), id);
            } else if (AndroidUtils.isHttpUrl(nameOrUrl)) {
                File file = FileCache.getInstance().fetchFile(nameOrUrl);
                if (file != null) {
                    bitmap = BitmapFactory.decodeFile(file.getPath());
                }
            }
            final Bitmap result = bitmap;
            AndroidUtils.runOnMainThread(() -> callback.onBitmapReady(result));
        });
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** The memory a drawable's pixels take, in bytes (4 a pixel when it holds no bitmap). */
    public static long getDrawableByteCount(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap().getAllocationByteCount();
        }
        return drawable == null ? 0 : 4L * Math.max(drawable.getIntrinsicWidth(), 1) * Math.max(drawable.getIntrinsicHeight(), 1);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static ImageSize getScreenSize() {
        DisplayMetrics metrics = Controller.getAppContext().getResources().getDisplayMetrics();
        return new ImageSize(metrics.widthPixels, metrics.heightPixels);
    }

    /** The largest power of two that keeps the image at least as large as the size asked for. */
    private static int sampleSize(BitmapFactory.Options bounds, ImageSize size) {
        int sample = 1;
        if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
            while (bounds.outWidth / (sample * 2) >= size.getWidth()
                    && bounds.outHeight / (sample * 2) >= size.getHeight()) {
                sample *= 2;
            }
        }
        return sample;
    }

    public static Bitmap decodePath(String path, ImageSize size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeFileDefaultSize(File file) {
        return file == null ? null : decodePath(file.getPath(), getScreenSize());
    }

    public static Bitmap decodeUri(Uri uri, ImageSize size) {
        if (uri == null) {
            return null;
        }
        Context context = Controller.getAppContext();
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options, size);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            LogUtil.logWarning(TAG, "decodeUri: " + e.getMessage());
            return null;
        }
    }

    public static Bitmap decodeUriDefaultSize(Uri uri) {
        return decodeUri(uri, getScreenSize());
    }

    /** The file path of a picked gallery image, or null when the provider gives none. */
    public static String getGalleryPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = Controller.getAppContext().getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            LogUtil.logWarning(TAG, "getGalleryPath: " + e.getMessage());
        }
        return null;
    }

    /** Writes the bitmap as a JPEG into the cache folder and returns its path, or null. */
    public static String saveBitmapToFile(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(ModelSetup.getCachePath(Controller.getAppContext()), "image_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            LogUtil.logWarning(TAG, "saveBitmapToFile: " + e.getMessage());
            return null;
        }
    }

    public static void openImagePicker(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    /** An intent for the camera to take a picture into a new file of the cache folder. */
    public static CameraIntentResult createCameraIntent(Context context, String title) {
        File file = new File(ModelSetup.getCachePath(context), "camera_" + System.currentTimeMillis() + ".jpg");
        Intent capture = AndroidUtils.createImageCaptureIntent(context, file);
        if (capture == null) {
            return new CameraIntentResult(null, null, context.getString(StringRes.cameraUnavailable));
        }
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return new CameraIntentResult(Intent.createChooser(capture, title), file, null);
    }

    /** The bitmap cropped to a centred square and drawn as a circle. */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    public static Bitmap blur(Context context, Bitmap bitmap, String url, Integer radius) {
        return blurBitmap(context, bitmap, url, radius);
    }

    /**
     * A blurred copy of the bitmap (a box blur of the given radius, run on a quarter-size copy),
     * kept in memory under the key and the radius.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, String key, Integer radius) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int r = Math.max(1, (radius != null ? radius : 10) / 4);
        String cacheKey = key != null ? "blur_" + key + "_" + r : null;
        Bitmap cached = cacheKey != null ? bitmapCache.get(cacheKey) : null;
        if (cached != null) {
            return cached;
        }

        int w = Math.max(1, bitmap.getWidth() / 4);
        int h = Math.max(1, bitmap.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h, r, true);
        boxBlur(pixels, w, h, r, false);
        small.setPixels(pixels, 0, w, 0, 0, w, h);

        if (cacheKey != null) {
            bitmapCache.put(cacheKey, small);
        }
        return small;
    }

    /** One pass of a box blur along the rows (horizontal) or the columns. */
    private static void boxBlur(int[] pixels, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * w + i : i * w + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = line[k];
                    a += Color.alpha(c);
                    red += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
                pixels[horizontal ? l * w + i : i * w + l] = Color.argb(a / n, red / n, g / n, b / n);
            }
        }
    }

    /** A QR code of the text, black on white, or null when there is no text or it cannot be encoded. */
    public static Drawable generateQrDrawable(String text, int width, int height) {
        if (TextUtils.isEmpty(text) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            return toDrawable(Controller.getAppContext(), bitmap);
        } catch (WriterException | IllegalArgumentException e) {
            LogUtil.logWarning(TAG, "generateQrDrawable: " + e.getMessage());
            return null;
        }
    }
}
