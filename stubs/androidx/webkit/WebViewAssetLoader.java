/*
 * Sends urls on the asset domain to the first registered path prefix whose handler answers. It
 * also accepts http urls, unlike androidx.webkit, which allows only https unless the builder
 * allows http.
 */
package androidx.webkit;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx.webkit's WebViewAssetLoader (the library is not served here): serves files
 * for https://appassets.androidplatform.net/PATH/... urls from the handler registered for PATH.
 */
public final class WebViewAssetLoader {

    public static final String DEFAULT_DOMAIN = "appassets.androidplatform.net";

    /** Answers the requests under one path prefix. */
    public interface PathHandler {
        WebResourceResponse handle(String path);
    }

    private final List<String> paths;
    private final List<PathHandler> handlers;

    private WebViewAssetLoader(List<String> paths, List<PathHandler> handlers) {
        this.paths = paths;
        this.handlers = handlers;
    }

    /** The response for a url under a registered path, or null to let the WebView load it. */
    public WebResourceResponse shouldInterceptRequest(Uri url) {
        if (url == null || !DEFAULT_DOMAIN.equals(url.getAuthority())
                || !("https".equals(url.getScheme()) || "http".equals(url.getScheme()))) {
            return null;
        }
        String path = url.getPath();
        for (int i = 0; path != null && i < paths.size(); i++) {
            if (path.startsWith(paths.get(i))) {
                WebResourceResponse response = handlers.get(i).handle(path.substring(paths.get(i).length()));
                if (response != null) {
                    return response;
                }
            }
        }
        return null;
    }

    public static final class Builder {
        private final List<String> paths = new ArrayList<>();
        private final List<PathHandler> handlers = new ArrayList<>();

        /**
         * Any path is accepted here. androidx.webkit throws IllegalArgumentException unless the
         * path starts and ends with a slash.
         */
        public Builder addPathHandler(String path, PathHandler handler) {
            paths.add(path);
            handlers.add(handler);
            return this;
        }

        public WebViewAssetLoader build() {
            return new WebViewAssetLoader(paths, handlers);
        }
    }

    /** Serves the files of one folder of the app's internal storage. */
    public static final class InternalStoragePathHandler implements PathHandler {
        private final File directory;

        public InternalStoragePathHandler(Context context, File directory) {
            this.directory = directory;
        }

        @Override
        public WebResourceResponse handle(String path) {
            try {
                File file = new File(directory, path).getCanonicalFile();
                if (!file.getPath().startsWith(directory.getCanonicalPath() + File.separator) || !file.isFile()) {
                    return new WebResourceResponse(null, null, null);
                }
                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                return new WebResourceResponse(mime == null ? "text/plain" : mime, null, new FileInputStream(file));
            } catch (IOException e) {
                return new WebResourceResponse(null, null, null);
            }
        }
    }
}
