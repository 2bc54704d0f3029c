package app.contract;

/**
 * Told the height of an ad banner each time its layout changes it.
 */
public interface BannerHeightListener {
    void onHeightChanged(int height);
}
