/*
 * Binds event type cursor rows into list rows with a title, subtitle, event count, thumbnail,
 * favorite control, optional top-right image and a background style, reading every value by its
 * column position in the EventType projection. bindView reads the row's values first and then
 * calls the bind helpers in a fixed order. bindGroupingRow chooses between grouped details, a
 * single detail or favorite-tier headers, based on useGrouping, groupKey and showDateHeaders. All
 * rows share one RowImageLoader and one cached placeholder drawable, and the loader is told about
 * new views, getView calls and each bind. getHeaderColumn and bindDateHeader move the shared
 * cursor for a moment and return it to its position.
 */
package app.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.data2.IndexFavoritesDao;
import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.PluralRes;
import app.res.ResourceIds;
import app.util.ArrayUtils;
import app.util.LogUtil;
import app.util.ViewUtil;

import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying a list of category rows
 */
public class IndexWithSubtitlesAdapter extends BaseRowAdapter {
	
    /**
     * Default row click handler; the row tag holds the event type serial.
     */
    private static void toggleFavoriteFromTag(View v){
    	// The tag must be a non-null Long; any other tag makes the cast or the unboxing throw.
    	long tag_id = (Long) v.getTag();
    	// Builds an EventType from the serial and calls its scheduleLoad; the click does nothing
    	// else here.
    	EventType ev = new EventType(tag_id);
    	ev.scheduleLoad();
    }

    /**
     * Set by loadDefaultImage on first use and then reused for every later row, whatever that
     * row's event type is.
     */
    protected Drawable defaultImage;

    /**
     * One loader serves all rows: bindView resets it, newView reports each created view and
     * getView reports each requested row.
     */
    private RowImageLoader imageLoader = new RowImageLoader();

    /**
     * Allows us to determine if we should use the name_index field to sort sections
     */
    protected boolean useNameIndex = true;

    /**
     * Column index of the top right image
     */
    protected int topRightImageColumn;

    /**
     * Key handed to bindDetails when grouping is on, or to bindSingleDetail when grouping is off
     * and the key is not empty.
     */
    protected String groupKey;
    /**
     * Set by the grouping constructor or by setGrouped, and read by bindGroupingRow on every bind.
     */
    protected boolean useGrouping;
    /**
     * Only has an effect when grouping is off and groupKey is empty.
     */
    protected boolean showDateHeaders;
    
    /**
     * Column names passed to bindDetails when grouping. The list starts with the group name
     * column, then the category name column if enabled, and prependColumn can add more at the
     * front.
     */
    protected List<String> columns;

	/**
	 * Gets the section header column. The default behaviour is to group by name_index, enabled
	 * with useNameIndex
	 */
	@Override
	protected int getHeaderColumn(Cursor c) {
		// Stays false for a null or empty cursor, so in that case the name_index column is used
		// whenever useNameIndex is on.
		boolean hasSortOrder = false;
		if (null != c) {
			// Saved so that probing the first row leaves the caller's position unchanged.
			int pos = c.getPosition();
			if (c.moveToFirst()) {

				// Only the first row decides. A non-empty sort_order there hands the choice of
				// header column to the base class.
				hasSortOrder = !TextUtils.isEmpty(c.getString(EventType.projection.indexOfName("event_type.sort_order")));
			}
			// Cursor.move is relative. After a successful moveToFirst the cursor is at 0, so
			// moving by pos returns it to the saved position, including -1.
			c.move(pos);
		}
		// Example: an empty sort_order in the first row with useNameIndex true gives the
		// name_index column; a sort_order of "3" falls through to super.
		if (!hasSortOrder && useNameIndex) {
			return EventType.projection.indexOfName("event_type.name_index");
		}
		return super.getHeaderColumn(c);
	}
	
	@Override
	protected int getLayoutId(Cursor cursor) {
		// Every row uses this one layout, whatever the cursor holds.
		return LayoutIds.indexWithSubtitlesRow;
	}
	
	/**
	 * Prepends a column, moving this item to the first position
	 */
	public void prependColumn(String newColumn) {
		int pos = 0;
		// Index 0 makes the new column the first one bindDetails receives; a column already in the
		// list is not checked for and is added again.
		columns.add(pos, newColumn);
	}

	/**
	 * Default Constructor with clickListener
	 */
	public IndexWithSubtitlesAdapter(FragmentActivity activity, View.OnClickListener clickListener) {
		super(activity, null, clickListener);
		this.activity = activity;
        // The capacity of 2 matches the most default columns the constructor adds.
        columns = new ArrayList<String>(2);
        columns.add("event_type_event_type_category_links__group_name");
        // The category name column is used only when subcategory list headers are enabled;
        // bindSubtitle checks the same flag before reading it.
        if (AppConfig.isSubcategoryListHeadersEnabled()) {
            columns.add("event_type_category__name");
        }

		// Looked up in eventProjection(), unlike the other columns, which come from
		// EventType.projection. A result of 0 or -1 makes bindView pass a null image name.
		topRightImageColumn = EventType.eventProjection().indexOfName("event_type.top_right_image_url");
	}

	public IndexWithSubtitlesAdapter(FragmentActivity fragment) {
		// With no listener from the caller, a row click goes to toggleFavoriteFromTag, which reads
		// the serial from the row tag.
		this(fragment, view -> toggleFavoriteFromTag(view));
	}

	/**
	 * Optional constructor that allows you to determine if grouping is on
	 */
	public IndexWithSubtitlesAdapter(FragmentActivity activity, boolean useGrouping) {
		// Chains through the one-argument constructor, so it keeps the default click listener;
		// only the grouping flag differs.
		this(activity);
		this.activity = activity;
        this.useGrouping = useGrouping;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// The image loader is reset after the base bind and before this row asks it to load
		// anything.
		super.bindView(view, context, cursor);
		
		// reset the image loader
		imageLoader.reset();

		ViewHolder holder = getViewHolder(view);
		
		// collect the data we need
		long eventTypeSerial = cursor.getLong(EventType.projection.indexOfName("_id"));
		String eventTypeName = cursor.getString(EventType.projection.indexOfName("event_type.name"));
		String pictureUrl = cursor.getString(EventType.projection.indexOfName("event_type.picture_url"));
		// A display_style of 1 selects the tile background in bindStatusIcon; any other value
		// selects the normal row background.
		boolean isTileStyle = cursor.getInt(EventType.projection.indexOfName("event_type.display_style")) == 1;
		String detailsDisplayType = cursor.getString(EventType.projection.indexOfName("event_type.details_display_type"));
        EventType eventType = new EventType(eventTypeSerial);
        // A column index of 0 is treated like a missing column and gives a null image name to
        // bindRightImage.
        String topRightImageUrl = (topRightImageColumn > 0) ? cursor.getString(topRightImageColumn) : null;
				
		// set info on the view
		bindRowTag(view, eventTypeSerial);

        // Through bindDateHeader this may move the cursor, but the cursor is back on this row
        // before bindSubtitle and bindEventCount read more columns from it.
        bindGroupingRow(context, view, cursor, eventTypeSerial);
		bindFavorite(view, eventType);
		// bind event type name
		TextView textView = (TextView) holder.findView(ResourceIds.title);
		setRowText(textView, eventTypeName);
		bindSubtitle(holder, cursor);
		bindEventCount(context, holder, cursor);
		bindImage(context, holder, eventType, pictureUrl, detailsDisplayType);
		// set the row background
		bindStatusIcon(holder, isTileStyle);
		bindRightImage(context, holder, topRightImageUrl);
	}

	/**
	 * Shows a favorite-tier header above a row when it is the first row, or when its active state
	 * from IndexFavoritesDao differs from the previous row's state; otherwise the header is
	 * hidden. Example: states 2, 2, 1 give headers on rows 0 and 2 only. Layouts without a
	 * dateHeader view are left unchanged.
	 */
	protected void bindDateHeader(final View view, final Cursor cursor, long eventTypeSerial) {
		ViewHolder holder = getViewHolder(view);
		LinearLayout mDateHeaderLayout = (LinearLayout) holder.findView(ResourceIds.dateHeader);

		if (mDateHeaderLayout != null) {
			int currentPosition = cursor.getPosition();
			int mActiveState = IndexFavoritesDao.getActiveState(eventTypeSerial);
			boolean isNewHeader = false;
			if (currentPosition <= 0) {
				isNewHeader = true;
			} else {
				// compare with the previous row's state
				cursor.moveToPrevious();
				long prevEventTypeSerial = cursor.getLong(EventType.projection.indexOfName("_id"));
				int prevActiveState = IndexFavoritesDao.getActiveState(prevEventTypeSerial);
				isNewHeader = prevActiveState != mActiveState;
				// Restoring the position is required because the later bind helpers read the
				// current row from this same cursor.
				cursor.moveToPosition(currentPosition);
			}
			if (isNewHeader) {
				// Cleared first so a recycled row does not keep its old header next to the new
				// one.
				mDateHeaderLayout.removeAllViews();
				// The text is the tier label, a space and the numeric active state.
				String headerString = SemanticsStrings.favoriteDegreeTier() + " " + mActiveState;

				ViewUtil.HeaderBuilder headerBuilder = ViewUtil.HeaderBuilder.create(context, headerString).setSidePadding(margin);
				mDateHeaderLayout.addView(headerBuilder.build(), new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				setVisible(mDateHeaderLayout, true);
			} else {
				setVisible(mDateHeaderLayout, false);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Passes the convertView it was given, not the returned view, so the loader gets null when
		// the list offered no view for reuse.
		imageLoader.onRowView(convertView);
		return v;
	}

    /**
     * Gets the default image, that is used if a row image
     * does not exist.
     */
	protected Drawable loadDefaultImage(Context context, EventType eventType) {
        // Cached on first call. The placeholder for the first bound row's object type is then used
        // for all rows.
        if (defaultImage == null) {
            defaultImage = ViewUtil.getPlaceholder(context, eventType.getObjectType());
        }
		return defaultImage;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);
		// Tells the loader about each freshly built row view, after the base class has created it.
		imageLoader.onNewView();
		return v;
	}
	
	public void setGroupKey(String groupKey) {
		this.groupKey = groupKey;
	}
	
	protected void bindEventCount(Context context, ViewHolder holder, Cursor cursor) {
		TextView mTextView = (TextView) holder.findView(ResourceIds.subtitle2);

        // Every branch ends by setting the visibility, so a recycled row does not keep showing an
        // old count.
        if (AppConfig.isShowIndexRowSubtitle2()) {
            int eventCount = 0;
            if (AppConfig.isShowIndexRowSubtitle2() && AppConfig.isIndexShowEventCount()) {
                eventCount = cursor.getInt(EventType.projection.indexOfName("'event_type.event_count'"));
            }

            // Example: with both flags on, a count of 3 shows the plural text for 3, and a count
            // of 0 hides the view.
            if (eventCount > 0 && AppConfig.isIndexShowEventCount()) {
                String eventText = context.getResources().getQuantityString(PluralRes.eventCount,
                        eventCount, eventCount);
                setRowText(mTextView, eventText);
                setVisible(mTextView, true);
            } else {
                setVisible(mTextView, false);
            }
        } else {
            setVisible(mTextView, false);
        }
	}
	
	protected void bindFavorite(final View view, final EventType eventType) {
		FavoriteView favoriteView = view.findViewById(ResourceIds.favorite);
		// Passes an empty string, the activity, and whether the favorite separator is enabled for
		// "index".
		favoriteView.bindWithSeparatorRefresh(eventType, "", activity, AppConfig.isFavoriteSeparatorEnabledFor("index"));
	}

	/**
	 * Grouping takes priority, then a non-empty groupKey, then favorite-tier headers if
	 * showDateHeaders is set.
	 */
	protected void bindGroupingRow(Context context, View view, Cursor cursor, long eventTypeSerial) {
		if (useGrouping) {
			if (TextUtils.isEmpty(groupKey)) {
                // The default is stored in the field and stays there, so if grouping is turned off
                // later, this adapter takes the single-detail branch instead of date headers.
                groupKey = SemanticsStrings.searchIndexHeaderM();
			}
			bindDetails(context, view, cursor, columns, groupKey);
		} else if (!TextUtils.isEmpty(groupKey)) {
			bindSingleDetail(context, view, cursor, groupKey);
		} else {
			if (showDateHeaders) {
				bindDateHeader(view, cursor, eventTypeSerial);
			}
		}
	}
	
	/**
	 * Both branches set a background, so a recycled tile row goes back to the normal background.
	 */
	protected void bindStatusIcon(ViewHolder holder, boolean isTileStyle) {
		View coloredLayout = holder.findView(ResourceIds.rowLayout);
		if (isTileStyle) {
			// apply the tile background
			Drawable bg = Theme.DrawableBuilder.of(context)
					.setDefaultResource(ColorResIds.tileBackground)
					.build();

			setRowBackground(coloredLayout, bg);
		} else {
			// simply reset the background
			setRowBackground(coloredLayout, getRowBackground(context));
		}
	}

	public void setGrouped(boolean isGrouped) {
		useGrouping = isGrouped;
	}

	public void setUseNameIndex(boolean useNameIndex) {
		this.useNameIndex = useNameIndex;
	}

	public void setShowDateHeaders(boolean showDateHeaders) {
		this.showDateHeaders = showDateHeaders;
	}
	
	/**
	 * Picks the subtitle in this order: event_type.subtitle, then the entity_name column if the
	 * cursor has it, then the de-duplicated subcategory names. An empty result hides the view.
	 */
	protected void bindSubtitle(ViewHolder holder, Cursor cursor) {
		// Subcategory
		int subcategoryNameIndex = EventType.projection.indexOfName("event_type_category__name");
		String subcategory_names = null;
		// A result of -1 means the projection lacks the column. The names are read only when
		// subcategory list headers are enabled.
		if (-1 != subcategoryNameIndex && AppConfig.isSubcategoryListHeadersEnabled()){
			subcategory_names = cursor.getString(subcategoryNameIndex);
		}

		TextView mTextView = (TextView) holder.findView(ResourceIds.subtitle);

		if (AppConfig.isShowIndexRowSubtitle()) {
			String subtitle = "";
			String mEntityName = null;
			int idx = -1;
			try {
				// getColumnIndexOrThrow throws when the cursor has no entity_name column. The
				// catch only logs, so idx stays -1 and the entity name stays null.
				idx = cursor.getColumnIndexOrThrow("entity_name");
			} catch (Exception e) {
				LogUtil.logDebug("IndexWithSubtitlesAdapter",
						"Error in setSubtitle");
			}
			if (idx > -1) {
				mEntityName = cursor.getString(idx);
			}
			String eventTypeSubtitle = cursor.getString(EventType.projection.indexOfName("event_type.subtitle"));
			if (TextUtils.isEmpty(eventTypeSubtitle)) {
				if (!TextUtils.isEmpty(mEntityName)) {
					subtitle = mEntityName;
				} else if (!TextUtils.isEmpty(subcategory_names)) {
					// First add all subcategory names
					for (String name : subcategory_names.split(",")) {
						// except duplicates of event_type_category__name
						String[] array = subtitle.split(",");
						// The candidate is trimmed, but the existing parts are split on commas
						// without trimming. Example: "A,B,A" gives "A", then "A, B", and the last
						// "A" matches the first part and is skipped.
						if (!ArrayUtils.containsString(array, name.trim(), true)) {
							// A separator is added only after text that is already there, so the
							// first name has no leading comma.
							subtitle = (!TextUtils.isEmpty(subtitle))
									? subtitle + ", "
									: "";

							subtitle += name;
						}
					}
				}
			} else {
				subtitle = eventTypeSubtitle;
			}
			if (!TextUtils.isEmpty(subtitle)) {
				setRowText(mTextView, subtitle);
				setVisible(mTextView, true);
			} else {
				setVisible(mTextView, false);
			}
		} else {
			setVisible(mTextView, false);
		}
	}

	protected void bindImage(Context context, ViewHolder holder, EventType eventType, String pictureUrl, String detailsDisplayType) {
		ImageView imageView = (ImageView) holder.findView(ResourceIds.image);
		// A layout without an image view skips this. Otherwise the thumbnail's visibility follows
		// the details display type, and the shared loader fills it with the picture or the cached
		// placeholder.
		if (imageView != null) {
			// bind image
            if (AppConfig.isShowRowThumbnailFor(detailsDisplayType)) {
                setVisible(imageView, true);
                imageLoader.load(eventType.getVersion(), imageView, pictureUrl,
                        loadDefaultImage(context, eventType));
            } else {
                setVisible(imageView, false);
            }
		}
	}
	
	protected void bindRightImage(Context c, ViewHolder holder, String topRightImageUrl) {
	    // The top_right_image_url value is looked up as a drawable by name. When no drawable comes
	    // back, the container is hidden.
	    Drawable drawable = ResourceUtils.getDrawableByName(c, topRightImageUrl);
        View rightImageContainer = holder.findView(ResourceIds.topRightImage);
	    if (drawable != null) {
            setVisible(rightImageContainer, true);
	        // The cast needs the topRightImage view to be an ImageView.
	        setRowImage(null, (ImageView) rightImageContainer, drawable);
	    } else {
            setVisible(rightImageContainer, false);
        }
	}

}
