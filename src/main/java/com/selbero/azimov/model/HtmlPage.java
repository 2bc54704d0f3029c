/*
 * Loads a page's name and HTML content by serial, and keeps a cache directory for page files. At
 * construction it picks one of two hydrators, depending on whether the page_image table exists.
 * The image variant reads every linked image row and puts each image path in place of its
 * {:page_img_N:} placeholder in the content.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.text.TextUtils;

import app.util.FileUtil;
import app.util.SqliteDb;

import com.selbero.azimov.Controller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;

/**
 * Html page datamodel from database
 * Also can replace placeholders for images {:page_img_<image_serial>:} inside the content using database page_image
 */
public class HtmlPage extends DataObject {

    private String content;
    private final ObjectHydrator simpleQuery = new ObjectHydrator("SELECT " +
            "name, content FROM page WHERE page.serial = ?1 ") {
        @Override
        protected void fill(DataObject obj, Cursor cursor) throws SQLException {
            HtmlPage pp = (HtmlPage) obj;
            pp.name = SqliteDb.getStringOrDefault(cursor, 0, null);
            pp.content = SqliteDb.getStringOrDefault(cursor, 1, null);
        }
    };
    private final ObjectHydrator imageQuery = new ObjectHydrator("SELECT " +
            "name, content, page_image.serial, page_image.image FROM page " +
            "LEFT JOIN page_image ON page.serial=page_image.page_serial " +
            "where page.serial = ?1 ") {
        @Override
        protected void fill(DataObject obj, Cursor cursor) throws SQLException {
            HtmlPage pp = (HtmlPage) obj;
            pp.name = SqliteDb.getStringOrDefault(cursor, 0, null);
            pp.content = SqliteDb.getStringOrDefault(cursor, 1, null);


            // The current row is read here before any moveToNext, and the loop below reads the
            // rest; the LEFT JOIN gives one row even for a page with no images.
            int serial = cursor.getInt(2);
            String imagePath = cursor.getString(3);

            List<PageImage> pageImages = new ArrayList();
            pageImages.add(new PageImage(serial, imagePath));

            while (cursor.moveToNext()) {
                serial = cursor.getInt(2);
                imagePath = cursor.getString(3);

                pageImages.add(new PageImage(serial, imagePath));
            }

            // Each image swaps its placeholder for its path, e.g. serial 12 turns {:page_img_12:}
            // into the stored image path.
            if (!TextUtils.isEmpty(pp.content)) {
                for (PageImage pi : pageImages) {
                    pp.content = pi.replacePlaceholder(HtmlPage.this.content);
                }
            }
        }
    };

    private DataObject.ObjectHydrator query = null;

    /**
     * Constructor
     *
     * @param serial the serial
     */
    public HtmlPage(long serial) {
        super(serial);
        // The choice is made once per object, using the cached table check.
        boolean imagesExist = SqliteDb.tableExistsCached(DatabaseHelper.getDatabase(), "page_image");
        if (imagesExist) {
            query = imageQuery;
        } else {
            query = simpleQuery;
        }
    }

    /**
     * Clear the temp cache
     */
    public static void clearCache() {
        // Delete recursively
        FileUtil.deleteRecursively(getCacheDir());
    }

    /**
     * Returns the cache directory to be used
     *
     * @return the dir
     */
    public static File getCacheDir() {
        // Creates html_pages under the app cache directory when missing; the mkdirs result is not
        // checked.
        String filesDir = Controller.getAppContext().getCacheDir().toString() + File.separator;
        File extMedia = new File(filesDir, "html_pages");
        if (!extMedia.exists()) {
            extMedia.mkdirs();
        }
        return extMedia;
    }

    /**
     * DataObject load fields
     */
    @Override
    final protected void loadFields() {
        query.hydrate(this);
    }

    /**
     * Returns a reference to where the html page file is in the cache folder
     *
     * @return the html file
     */
    public File getHtmlFile() {
        // The file name is the object's version followed by .html, inside the cache directory.
        return new File(getCacheDir(), getVersion() + ".html");
    }

    /**
     * Return the html content
     *
     * @return the content
     */
    public String getContent() {
        ensureLoaded();

        return content;
    }

    @Override
    public String getTableName() {
        return "page";
    }

    private class PageImage {
        private int imageSerial;
        private String imagePath;

        public PageImage(int imageSerial, String imagePath) {
            this.imageSerial = imageSerial;
            this.imagePath = imagePath;

        }

        private String placeholder() {
            return "{:page_img_" + this.imageSerial + ":}";
        }


        public String replacePlaceholder(String originalString) {
            // A row with no image path, such as the single row for a page without images, leaves
            // the text unchanged.
            if (imagePath != null) {
                return originalString.replace(placeholder(), imagePath);
            } else {
                return originalString;
            }
        }
    }
}
