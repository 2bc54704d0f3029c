/*
 * Builds the Discover tab: a list of lines read from the database, where each line is either one
 * ad banner or one to four content tiles side by side. onViewCreated attaches the adapter and
 * calls loadContent, which runs loadRows on the disk thread pool. loadRows turns cursor records
 * into DiscoverItem objects and packs them into DiscoverRow groups, either in sort order or by the
 * comma-separated tile pattern from AppConfig. The result is posted through the Handler to the
 * adapter, whose getView inflates one tile per item and binds it with bindItem. The built rows are
 * cached together with the orientation flag they were made for.
 */
package app.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DatabaseHelper;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.PageAdBanner;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;

import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ResizableImageView;
import com.selbero.azimov.view.VideoView2;

import app.config.AppConfig;
import app.core.ThreadPools;
import app.events2.Nav;
import app.res.ColorResIds;
import app.res.DimenIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.screenview.DiscoverScreenView;
import app.screenview.ScreenViewTracker;
import app.social.types.LinkMode;
import app.util.AndroidUtils;
import app.util.ArrayUtils;
import app.util.ImageUtil;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.ReplaceInfoUtil;
import app.util.SqliteDb;
import app.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.SQLException;

public class DiscoverFragment extends BaseFragment {

    /**
     * Side padding of every line and top padding of the first line: 5 dp converted to pixels once
     * per instance.
     */
    private final int padding = AndroidUtils.dipToPixels(5);

    private static final String tag = "Discover_Fragment";
    /**
     * Orientation flag that rows was last built for; loadRows compares against it to decide
     * whether to rebuild. Starts false.
     */
    private boolean lastPortrait;
    /**
     * Created in onCreate, which runs on the main thread, so posts made to it from the disk pool
     * run there.
     */
    private Handler handler;
    /**
     * Cached result of loadRows, returned unchanged while the orientation flag stays the same.
     */
    private ArrayList<DiscoverRow> rows;
    /**
     * Gap in pixels between tiles, read from a dimension resource in onCreate and used as left and
     * bottom margins in getView.
     */
    private int spacing;
    /**
     * True when the event table has a left_image_url column; DiscoverItem then reads one more
     * cursor column as barColor.
     */
    private boolean showLeftImage;
    private DiscoverAdapter adapter;



    // ----------------------------------------------
    private DiscoverRow loadRow(boolean portrait, Iterator<DiscoverItem> it1, Iterator<DiscoverItem> it2) {
      // Drains it1 first and only then it2: it starts on it1 unless that is empty, and after each
      // item it goes back to it1 if it still has items. The loop takes 4 items in portrait and 2
      // otherwise, but items whose object is missing or inactive are consumed and dropped, so a
      // row can come out short or empty. Example: it1 holds one item and it2 five, portrait: the
      // row gets the it1 item and then three from it2.
      Iterator<DiscoverItem> it = it1;
      if (!it1.hasNext()) {
        it = it2;
      }
      DiscoverRow row = new DiscoverRow();
      for (int i = 0; i < (portrait ? 4 : 2); i++) {
        if (it.hasNext()) {
          DiscoverItem item = it.next();
          // only add items whose data object is loaded
          DataObject obj = item.dataObject;
          if (obj != null && obj.isActive()) {
            row.add(item);
          }
          it = it1.hasNext() ? it1 : it2;
        }
      }

      return row;
    }

  /**
   * Empty rows are discarded so the adapter does not receive them; items stays null until the
   * first add, hence both checks.
   */
  private void fillRow(boolean isPortrait, ArrayList<DiscoverRow> mRows, Iterator<DiscoverItem> idx1, Iterator<DiscoverItem> idx2) {
    // build one row and keep it if it is not empty
    DiscoverRow row = loadRow(isPortrait, idx1, idx2);
    if (row.items != null && !row.items.isEmpty()) {
      mRows.add(row);
    }
  }

  /**
   * Created lazily so onViewCreated and setAdapterItems share one adapter instance.
   */
  private DiscoverAdapter getAdapter() {
    if (adapter == null) {
      adapter = new DiscoverAdapter();
    }
    return adapter;
  }

    // ----------------------------------------------
    protected class DiscoverItem {
        public DataObject dataObject;
        public String title;
        public String imageUrl;
        public int type;
        public String backgroundColor;
        public String barColor; // read only when the event table has left_image_url

        /**
         * Fixed column layout: 0 and 1 build the object, 2 is the title, 3 the image, 5 the type
         * and 6 the background. Column 7 is read only when showLeftImage is set.
         */
        private DiscoverItem(Cursor cs) {
            // The object is built from columns 0 and 1 and is checked for null later: pattern mode
            // skips such items and loadRow drops them.
            dataObject = DataObject.createFromCode(cs.getString(0), cs.getInt(1));
            title = cs.getString(2);
            imageUrl = cs.getString(3);
            // column 4 is read but not used
            cs.getString(4);
            type = cs.getInt(5);
            backgroundColor = cs.getString(6);
            // showLeftImage is a field of the fragment, so it must be set before any cursor is
            // read; onViewCreated sets it before calling loadContent.
            if (showLeftImage) {
                barColor = cs.getString(7);
            }
        }
    }

    /**
     * A group of items shown together on one list line; getView treats a group holding a single
     * type 3 item as an ad line.
     */
    private class DiscoverRow {
        private ArrayList<DiscoverItem> items;

        /**
         * The list is allocated on the first add with room for four, the most a portrait row takes
         * in loadRow.
         */
        public void add(DiscoverItem item) {
            if (items == null) {
                items = new ArrayList(4);
            }

            items.add(item);
        }
    }

    /**
     * Feeds the ListView one DiscoverRow per position and builds each line's child views afresh in
     * getView.
     */
    private class DiscoverAdapter extends BaseAdapter {

      /**
       * Holds DiscoverRow objects; starts empty so getCount returns 0 before the first load
       * finishes.
       */
      private List items = Collections.emptyList();

      /**
       * The banner title serves as the link target: a value starting with / is posted as in-app
       * navigation, anything else goes to openUrl. Errors while posting are logged, not rethrown.
       * The view argument is not used.
       */
      private void onAdClick(PageAdBanner ad, View view){
        String deepLinkUrl = ad.getTitle();
        if(deepLinkUrl!=null && deepLinkUrl.startsWith("/")) {
          try {
            ReplaceInfoUtil.postInfo(new Nav(deepLinkUrl));
          }catch (Exception e){
            LogUtil.logDebug(tag, "Discover ad clicked"+ e.getMessage());
          }
        }else {
          AndroidUtils.openUrl(getAppContext(), ad.getTitle());
        }
      }

        /**
         * Replaces the whole list and asks the ListView to redraw; reached through the Handler
         * post in buildRows, so it runs on the main thread.
         */
        public void setItems(List items) {
            this.items = items;

            notifyDataSetChanged();
        }

        /**
         * Adds video to the ad container
         * @param container ad container
         * @param videoUrl video url
         */
        public void addVideo(LinearLayout container, String videoUrl) {
            // Full width with wrapped height; the URL is set before the view is added to the
            // container.
            VideoView2 video = new VideoView2(getAppContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            video.setLayoutParams(lp);
            video.setVideo(videoUrl);
            container.addView(video);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every third position (0, 3, 6, ...) reports type 0 and the rest type 1; both types
            // produce a LinearLayout, so recycling is handled the same way for each.
            return position % 3 == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DiscoverRow row = (DiscoverRow) getItem(position);
            LinearLayout view;
            // A recycled line is emptied and its background cleared so tiles and colours from its
            // previous row do not carry over.
            if (convertView instanceof LinearLayout) {
                view = (LinearLayout) convertView;
                view.removeAllViews();
                ResourceUtils.setBackground(view, null);
            } else {
                view = new LinearLayout(getActivity());
                view.setOrientation(LinearLayout.HORIZONTAL);
            }
            // Only the first line gets top padding, so the lines below stack without extra gaps.
            if(position == 0){
                view.setPadding(padding, padding, padding, 0);
            }else {
                view.setPadding(padding, 0, padding, 0);
            }

            // A line counts as an ad only when it holds exactly one item and that item's type is
            // 3.
            boolean ad = row.items.size() == 1 && row.items.get(0).type == 3;
            if (ad) {
                DiscoverItem item = row.items.get(0);
                // If the ad item's object is not a PageAdBanner, the line stays empty and gets no
                // click handler.
                if (item.dataObject instanceof PageAdBanner) {
                  // banner
                  PageAdBanner banner = (PageAdBanner) item.dataObject;

                  if (!TextUtils.isEmpty(item.backgroundColor)) {
                    Integer color = ViewUtil.parseHexColor(item.backgroundColor);
                    if (color != null) {
                      view.setBackgroundColor(color);
                    }
                  }

                    // setup the ad view
                    String type = banner.getFieldValue("ad_type");  // discover_anim, discover_video or other
                    String url = banner.getPictureUrl();
                    // Three ways to show the picture, chosen by ad_type: discover_anim shows a
                    // drawable looked up by the URL string, discover_video adds a VideoView2, and
                    // any other type needs a URL starting with http and loads it over the network.
                    // A URL that fits none of these adds no view, but the click handler is still
                    // set.
                    if (!TextUtils.isEmpty(url)) {
                        if (TextUtils.equals(type, "discover_anim")) {
                            ImageView mImageView = new ImageView(getAppContext());
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            mImageView.setLayoutParams(lp);
                            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            Drawable frames = ResourceUtils.getDrawableByName(getAppContext(), url);
                            mImageView.setImageDrawable(frames);

                            view.addView(mImageView);
                        }else if(TextUtils.equals(type, "discover_video")){
                            addVideo(view, url);
                        } else if (url.startsWith("http")) {
                            ImageView image = new ImageView(getAppContext());
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            image.setLayoutParams(lp);
                            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            // The drawable looked up by name is set before the request loads the
                            // URL into the same view.
                            Drawable frames = ResourceUtils.getDrawableByName(getAppContext(), url);
                            image.setImageDrawable(frames);
                            ImageUtil.ImageRequest req = ImageUtil.ImageRequest.createFromString(image, url);
                            req.load();
                            view.addView(image);
                        }
                    }

                    view.setOnClickListener(v -> {
                      onAdClick(banner, v);
                    });
                }
            } else {
                // One tile view per item, each with width 0 and weight 1 so the tiles share the
                // line's width equally; the first tile has no left margin, and every tile gets the
                // spacing below it.
                if (view.getChildCount() == 0) {
                    for (int i = 0; i < row.items.size(); i++) {
                        View rowView = LayoutInflater.from(requireContext()).inflate(LayoutIds.discover_item, view, false);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                        if (i == 0) {
                            lp.setMargins(0, 0, 0, spacing);
                        } else {
                            lp.setMargins(spacing, 0, 0, spacing);
                        }

                        view.addView(rowView, lp);
                    }
                }

                // numColumns picks the image ratio for bindItem: 2 when the row holds as many
                // items as columns, 1 otherwise. Example: in portrait columns is 1, so a one-tile
                // row binds with the double ratio and a four-tile row with the single one; in
                // landscape a two-tile row uses the double ratio.
                int columns = getOrientation() == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
                int numColumns = 1;
                if (row.items.size() == columns) {
                    numColumns = 2;
                }

                for (int i = 0; i < view.getChildCount(); i++) {
                    View rowV = view.getChildAt(i);
                    DiscoverItem item = row.items.get(i);
                    FavoriteView btn = rowV.findViewById(ResourceIds.discover_favorite);
                    btn.bind(item.dataObject, "btn_discover_favorite", getActivity());
                    // The colour goes on the whole line, so with several tiles the last item with
                    // a parsable colour wins.
                    if (!TextUtils.isEmpty(item.backgroundColor)) {
                        Integer color = ViewUtil.parseHexColor(item.backgroundColor);
                        if (color != null) {
                            view.setBackgroundColor(color);
                        }
                    }

                    bindItem(rowV, item, numColumns);
                }
            }

            return view;
        }
    }

    /**
     * Falls back to portrait when the fragment has no activity.
     */
    private int getOrientation() {
        return getActivity() != null ? getActivity().getResources().getConfiguration().orientation : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The category is read on the calling thread and the database work then runs on the disk pool.
     * With a null database nothing loads and the list keeps its current rows.
     */
    private void loadContent(SqliteDb db) {
        String category = this.getNavigation().getGroupId();
        if (db != null) {
            ThreadPools.getDiskPool().executeRunnable(() -> buildRows(db, category));
        }

    }

  private List<DiscoverRow> loadRows(SqliteDb db, String category) {
    // check if orientation changed
    boolean isPortrait = (AndroidUtils.isLandscapeMode(getActivity(), getLinkMode()));
    // Same flag plus cached rows returns the cached list, so setLinkMode can call this again
    // without a new query.
    if (lastPortrait == isPortrait && rows != null) {
      // no change, no need to reload the rows
      return rows;
    }
    // store the new orientation
    lastPortrait = isPortrait;
    Cursor mCursor = null;

    try {
      try {
        // Queries links for this category first; an SQLException switches to the general discover
        // objects query, and a null cursor from that ends the load.
        mCursor = DataObject.queryDiscoverLinks(db, category);
      } catch (SQLException e) {
        mCursor = DataObject.queryDiscoverObjects(db);
        if (mCursor == null) {
          return null;
        }
      }

      int numRows = mCursor.getCount();
      // An empty result returns null, so buildRows posts nothing and the list keeps what it
      // showed; rows keeps its old value while lastPortrait already holds the new flag.
      if (numRows == 0) {
        return null;
      }

      // Rows are rebuilt into the shared field, which is also the cache for the next call.
      rows = new ArrayList<>();
      String pattern = AppConfig.discoverTilePattern();
      // sort_order keeps cursor order and packs tiles greedily into numElements column slots per
      // row.
      if (TextUtils.equals(pattern, "sort_order")) {
        // sort by default sort order
        int numElements = isPortrait ? 4 : 2;
        DiscoverRow row = null;
        int currCol = 0;

        while(mCursor.moveToNext()) {
          DiscoverItem offsetItem = new DiscoverItem(mCursor);
          // Type 3 closes any open row and takes a row of its own; currCol resets so the next tile
          // starts a fresh row.
          if (offsetItem.type == 3) {
            // ad item, goes in its own line
            if (row != null) {
              rows.add(row);
            }

            row = new DiscoverRow();
            row.add(offsetItem);
            rows.add(row);
            row = null;
            currCol = 0;
          } else {
            // Type 1 takes one slot and type 2 takes two; an item that does not fit flushes the
            // current row and opens a new one with currCol set to its width. Example in portrait
            // (4 slots): after 1, 1, 1 currCol is 3, so a type 2 item (needs currCol below 3)
            // starts a new row with currCol 2.
            if (offsetItem.type == 1 || offsetItem.type == 2) {
              // item with a fixed width of one or two columns
              if (row == null) {
                row = new DiscoverRow();
              }

              if (offsetItem.type == 1 && currCol < numElements) {
                row.add(offsetItem);
                ++currCol;
              } else if (offsetItem.type == 2 && currCol < numElements - 1) {
                row.add(offsetItem);
                currCol += 2;
              } else {
                rows.add(row);
                row = new DiscoverRow();
                row.add(offsetItem);
                currCol = offsetItem.type;
              }
            } else if (offsetItem.type == 0) {
              // item with a random width
              if (row == null) {
                row = new DiscoverRow();
              }

              // Type 0 gets its width here and its type field is overwritten: with two or more
              // free slots a coin flip picks 1 or 2, with one free slot it becomes 1, and with
              // none the row is flushed and the coin flip opens the new row. Types outside 0 to 3
              // are dropped.
              if (currCol < numElements - 1) {
                double v = Math.random();
                if (v < 0.5D) {
                  offsetItem.type = 1;
                  row.add(offsetItem);
                  ++currCol;
                } else {
                  offsetItem.type = 2;
                  row.add(offsetItem);
                  currCol += 2;
                }
              } else if (currCol < numElements) {
                offsetItem.type = 1;
                row.add(offsetItem);
                ++currCol;
              } else {
                rows.add(row); // flush current row
                row = new DiscoverRow();
                double v = Math.random();
                if (v < 0.5D) {
                  offsetItem.type = 1;
                  row.add(offsetItem);
                  currCol = 1;
                } else {
                  offsetItem.type = 2;
                  row.add(offsetItem);
                  currCol = 2;
                }
              }
            }
          }
        }

        // The last, partly filled row is kept as well.
        if (row != null) {
          rows.add(row);
        }

        mCursor.close();
      } else {
        // Pattern mode: items are bucketed by column 5 (0 singles, 1 halfs, 2 full, 3 adverts),
        // then rows come from walking the pattern tokens in order, pass after pass.
        String[] patterns = pattern.split(",");
        ArrayList<DiscoverItem> singles = new ArrayList(numRows);
        ArrayList<DiscoverItem> halfs = new ArrayList(numRows);
        ArrayList<DiscoverItem> full = new ArrayList(numRows);
        ArrayList<DiscoverItem> advert = new ArrayList(numRows);

        while (mCursor.moveToNext()) {
          DiscoverItem item = new DiscoverItem(mCursor);
          // skip items without a data object
          if (item.dataObject == null) continue;

          // Reads column 5 again rather than item.type; values outside 0 to 3 drop the item.
          switch (mCursor.getInt(5)) {
            case 0:
              singles.add(item);
              break;
            case 1:
              halfs.add(item);
              break;
            case 2:
              full.add(item);
              break;
            case 3:
              // add to ads list
              advert.add(item);
              break;
          }
        }

        mCursor.close();
        Iterator<DiscoverItem> idx_half = halfs.iterator();
        Iterator<DiscoverItem> idx_full = full.iterator();
        Iterator<DiscoverItem> idx_single = singles.iterator();
        Iterator<DiscoverItem> idx_ad = advert.iterator();
        // A bucket keeps the outer loop running only if its number appears among the tokens;
        // singles keep it running regardless, since they fill in for halfs and full items.
        boolean hasHalfs = ArrayUtils.contains(patterns, String.valueOf(1));
        boolean hasFull = ArrayUtils.contains(patterns, String.valueOf(2));
        boolean hasAds = ArrayUtils.contains(patterns, String.valueOf(3));
        int safeCounter = 0;

        for (; (hasHalfs && idx_half.hasNext() || hasFull && idx_full.hasNext() || hasAds && idx_ad.hasNext() || idx_single.hasNext());
             ++safeCounter) {
          // safety guard against looping forever
          if (safeCounter > 250) {
            // The cap allows 251 passes. It ends cases the condition cannot end, such as a pattern
            // of only 3 with singles left: no step takes singles, so hasNext stays true.
            break;
          }

          String[] patternsArray = patterns;
          int len = patterns.length;

          for (int idx = 0; idx < len; ++idx) {
            String pattern_val = patternsArray[idx];
            // Each token adds at most one row per pass; numbers other than 1, 2 and 3 add nothing.
            switch (MathUtil.parseInt(pattern_val, 1)) {
              case 1:
                // Half row: halfs first, topped up from singles, up to 4 items in portrait or 2
                // otherwise, with missing or inactive objects dropped.
                fillRow(isPortrait, rows, idx_half, idx_single);
                break;
              case 2:
                // if no more full items, fall back to the singles
                Iterator<DiscoverItem> it = idx_full.hasNext() ? idx_full : idx_single;
                // A full row holds one item, plus a second in portrait, taken from full while it
                // lasts and then from singles.
                if (it.hasNext()) {
                  DiscoverRow row = new DiscoverRow();
                  row.add(it.next());
                  if (isPortrait && it.hasNext()) {
                    row.add(idx_full.hasNext() ? idx_full.next() : idx_single.next());
                  }
                  rows.add(row);
                }
                break;
              case 3:
                // Each ad gets its own row, which getView draws as a banner line.
                if (idx_ad.hasNext()) {
                  // one at row
                  DiscoverRow row = new DiscoverRow();
                  row.add(idx_ad.next());
                  rows.add(row);
                }
            }
          }
        }
      }

      // Returned and also kept in rows for the cache check.
      return rows;
    } finally {
      // Closes the cursor on every exit, including the early null returns.
      if (mCursor != null) {
        mCursor.close();
      }
    }
  }

    /**
     * Runs on the disk pool; the result reaches the adapter only through handler, so the ListView
     * changes on the main thread.
     */
    private void buildRows(SqliteDb db, String category){
        List<DiscoverRow> discoverRows = loadRows(db, category);
        if(discoverRows!=null){
            handler.post(() -> {
                setAdapterItems(discoverRows);
            });
        }
    }

    private void setAdapterItems(List items){
        getAdapter().setItems(items);
    }

    // ----------------------------------------------
    private void onItemClick(DiscoverItem item, View view) {
        // Tiles bound by bindItem come here, while ad lines use onAdClick. Banners open their
        // title as a web link, skipped when empty; any other object gets scheduleLoad.
        if (item.dataObject instanceof PageAdBanner) {
            PageAdBanner banner = (PageAdBanner) item.dataObject;
            String adUrl = banner.getTitle();
            if (!TextUtils.isEmpty(adUrl)) {
                AndroidUtils.WebLinkOpener.forUrl(getActivity(), adUrl).open();
            }
        } else {
            item.dataObject.scheduleLoad();
        }
    }

    // ----------------------------------------------
    private void bindItem(View view, DiscoverItem item, int numColumns) {
        // A missing item or object leaves the inflated tile unbound.
        if (item != null && item.dataObject != null) {
            ResizableImageView image = view.findViewById(ResourceIds.discover_image);
            // numColumns 1 picks the single ratio string and anything else the double one; the
            // image view keeps that fixed ratio.
            int key = numColumns == 1 ? StringRes.discover_ratio_single : StringRes.discover_ratio_double;
            image.setFixedRatioFromString(getString(key));
            // A themed placeholder is set first and also passed to the request as its placeholder,
            // so the tile shows it while the picture loads.
            Drawable frames = Theme.DrawableBuilder.of(getAppContext()).setDefaultResource(DrawableResIds.discover_placeholder).build();
            image.setImageDrawable(frames);
            ImageUtil.ImageRequest req = ImageUtil.ImageRequest.createFromString(image, item.imageUrl).setPlaceholder(frames).setNoAnimation(false);
            req.load();
            TextView title = view.findViewById(ResourceIds.discover_title);
            if (!TextUtils.isEmpty(item.title)) {
                title.setText(item.title);
            } else {
                // With no title, the text view's background is removed instead.
                ResourceUtils.setBackground(title, (Drawable) null);
            }

            View colorBar = view.findViewById(ResourceIds.discover_color_bar);
            bindBadgeColor(item, colorBar);

            // discover badge if event_type
            View badge = view.findViewById(ResourceIds.discover_badge);
            // The badge shows only for an object of type event_type that has a background colour
            // and a non-null badge_text field; otherwise it is hidden. The cast to EventType
            // relies on that type check.
            if(item.dataObject.getType().equals("event_type") && !TextUtils.isEmpty(item.backgroundColor)){
                badge.setVisibility(View.VISIBLE);
                TextView badgeText = badge.findViewById(ResourceIds.discover_badge_text);
                EventType eventType = (EventType) item.dataObject;
                String text = eventType.getFieldValue("badge_text");
                if(text !=null){
                    badgeText.setText(text);
                }else {
                    badge.setVisibility(View.GONE);
                }
            }else {
                badge.setVisibility(View.GONE);
            }

            view.setOnClickListener(v -> {
                onItemClick(item, v);
            });
        }
    }

    private void bindBadgeColor(DiscoverItem item, View colorBar){
        Integer color = null;
        // The bar is shown only when barColor parses as a hex colour; a null, empty or unparsable
        // value hides it. barColor stays null when showLeftImage is false.
        if (!TextUtils.isEmpty(item.barColor)) {
            color = ViewUtil.parseHexColor(item.barColor);
            if (color != null) {
                colorBar.setBackgroundColor(color);
                colorBar.setVisibility(View.VISIBLE);
            }
        }

        if (color == null) {
            colorBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the rows when the link mode changes after the view exists; loadRows hands back the
     * cached rows if its orientation flag is unchanged.
     */
    @Override
    public void setLinkMode(LinkMode linkMode) {
        super.setLinkMode(linkMode);

        View mView = getView();
        if (mView != null) {
            loadContent(DatabaseHelper.getDatabase());
        }
    }

    // ----------------------------------------------
    protected void postDiscoverEvent() {
        // Tracked on each resume, only while navigation and a context are available.
        if (getNavigation() != null && getContext() != null) {
          DiscoverScreenView screenView = new DiscoverScreenView(getNavigation());
          ScreenViewTracker.trackScreenView(screenView);
        }
    }

    // ----------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Spacing and handler are set here, before onViewCreated starts the background load that
        // uses them.
        int resValue = DimenIds.discover_spacing;
        spacing = (int)this.getResources().getDimension(resValue);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_discover, container, false);
    }

    // ----------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        postDiscoverEvent();
    }

    // ----------------------------------------------
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Themed background for the whole screen.
        Drawable background = Theme.DrawableBuilder.of(getAppContext()).setDefaultResource(ColorResIds.discover_background).build();
        ResourceUtils.setBackground(view, background);
        ListView list = view.findViewById(ResourceIds.discover_list);
        list.setAdapter(getAdapter());
        SqliteDb db = DatabaseHelper.getDatabase();
        // Decides whether DiscoverItem reads column 8 as the bar colour. Set before loadContent
        // starts building the rows in the background.
        this.showLeftImage = SqliteDb.fieldExists(db, "event", "left_image_url");
        loadContent(db);
    }

}
