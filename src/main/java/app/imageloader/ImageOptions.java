package app.imageloader;

/**
 * Image options.
 */
public final class ImageOptions {

    private final int height;
    private final int width;

    private final String url;
    private final int placeholderRes;

    private final ImageLoader.LoadCallback callback;

    /**
     * Returns a builder.
     *
     * @param url The image URL.
     * @return The builder.
     */
    public static Builder builder(String url) {
        return new Builder(url);
    }

    public ImageLoader.LoadCallback getCallback() {
        return callback;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public String getUrl() {
        return url;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Copies builder state, so later builder changes do not alter built options.
     */
    private ImageOptions(Builder builder) {
        this.url = builder.url;
        this.placeholderRes = builder.placeholder;
        this.callback = builder.callback;
        this.width = builder.width;
        this.height = builder.height;
    }

    public final static class Builder {

        private final String url;

        /**
         * -1 means no resize requested; passed as-is as the target size.
         */
        private int width = -1;
        private int height = -1;
        /**
         * 0 means no placeholder; ImageRequest then clears the view instead.
         */
        private int placeholder;

        private ImageLoader.LoadCallback callback;

        /**
         * A null url makes the request fetch nothing.
         */
        private Builder(String url) {
            this.url = url;
        }

        /**
         * Request a resize for the original image.
         *
         * @param width The image width.
         * @param height The image height.
         * @return The builder.
         */
        public Builder resize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Set a placeholder.
         *
         * @param resId The Drawable res id for the placeholder.
         * @return The builder
         */
        public Builder placeholder(int resId) {
            this.placeholder = resId;
            return this;
        }

        /**
         * Builds the image options.
         *
         * @return The image options.
         */
        public ImageOptions build() {
            // Each call returns a new instance, so the builder can be reused.
            return new ImageOptions(this);
        }
    }
}
