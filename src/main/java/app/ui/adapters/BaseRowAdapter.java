/*
 * Base cursor adapter for list rows that adds an optional "show more" cap, an alphabet section
 * index, tablet-landscape selection tracking, recycling keyed by layout, and theme-driven styling.
 * getView sends each position either to a freshly inflated show-more button (at the cap position
 * while limited) or to getRowView. getRowView positions the cursor, asks the subclass for a layout
 * id and drops recycled views built for a different layout before CursorAdapter calls newView and
 * bindView. newView inflates the row, attaches the click listener and a ViewHolder, and subclasses
 * then fill rows using helpers such as bindDetailsWithTitle. The indexer is rebuilt whenever
 * changeCursor or swapCursor receives a cursor, and the lastRow flag switches backgrounds, text
 * colors and header styling to the details variants.
 */
package app.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.ViewHolder;

import app.config.AppConfig;
import app.res.ColorResIds;
import app.res.DimenIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.res.VenueCategoryObject;
import app.util.AndroidUtils;
import app.util.AttendeeList;
import app.util.FileCache;
import app.util.ImageUtil;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.ViewUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * Subclasses must supply getLayoutId and may override getHeaderColumn, isDetailsEnabled and
 * onFileLoaded to add indexing, details colors and file handling.
 */
public abstract class BaseRowAdapter extends CursorAdapter implements FileCache.FileCallback, SectionIndexer {
    /**
     * Stays null until buildIndexer finds a usable column; while it is null the SectionIndexer
     * methods return 0 or an empty array.
     */
    private AlphabetIndexer indexer;
    /**
     * When true, rows, headers and the show-more button use the details background, text colors
     * and header prefix.
     */
    protected boolean lastRow;
    /**
     * Set only by onRowClick in tablet landscape; updateSelection compares each bound row's id
     * against it so the highlight follows the data rather than a recycled view.
     */
    private long selectedId;
    /**
     * Held weakly so a view that has left the list can still be collected; onRowClick checks get()
     * for null before clearing it.
     */
    private WeakReference<View> selectedView;
    /**
     * Passed to bindShowMoreButton: true shows the "show less" label and icon, false shows the
     * count of further rows.
     */
    protected boolean showLess = true;
    /**
     * Only caps the list when a cursor is present and it has more rows than getShowMoreLimit();
     * see isLimited.
     */
    protected boolean limited = false;
    /**
     * Horizontal margin in pixels, applied left and right to the row container, separator,
     * show-more row and header side padding; 0 leaves layouts untouched.
     */
    protected int margin = 0;
    private boolean indexEnabled = true;
    protected FragmentActivity activity;
    protected Context context;
    protected Cursor cursor;
    protected View.OnClickListener clickListener;
    /**
     * When true, newView inflates through a ContextThemeWrapper carrying the row theme.
     */
    protected boolean useTheme;

    /**
     * Called with the cursor on the row being shown, from getRowView and newView; the result is
     * stored on the view so recycled views of another layout are rejected.
     */
    protected abstract int getLayoutId(Cursor cursor);

    public BaseRowAdapter(Context context, Cursor cursor, View.OnClickListener clickListener) {
        super(context, cursor, 0);
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
        this.context = context;
        this.cursor = cursor;
        this.clickListener = clickListener;
    }

    public static int getShowMoreLimit() {
        return AppConfig.listShowMoreThreshold();
    }

    /**
     * Reads the position from the tag of the sibling just before the button; the prefix
     * "ShowMoreView" is 12 characters long. E.g. tag "ShowMoreView19" gives 19, so with 35 rows
     * the result is min(10, 35 - 20) = 10, and with 25 rows it is 5. Requires that preceding child
     * to exist and carry a String tag of that form.
     */
    public static int computeShowMoreCount(View view, ViewGroup viewGroup, int remaining) {
        int maxShowMore = 10;
        int indexOfChild = viewGroup.indexOfChild(view);
        View header = viewGroup.getChildAt(indexOfChild - 1);
        String tag = (String) header.getTag();
        // The row before the button is tagged "ShowMoreView" followed by its position
        int num = MathUtil.parseInt(tag.substring(12), 0);
        return Math.min(maxShowMore, remaining - (num + 1));
    }

    /**
     * Column 0 is never indexed, so the default -1 from getHeaderColumn builds nothing; when no
     * column qualifies, any earlier indexer is kept. Sections are a space followed by A to Z.
     */
    private void buildIndexer(Cursor cursor) {
        int indexColumn = getHeaderColumn(cursor);
        if (indexColumn > 0 && this.indexEnabled) {
            this.indexer = new AlphabetIndexer(cursor, indexColumn, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
    }

    /**
     * True only when a cap actually hides rows: with a threshold of 20, a cursor of exactly 20
     * rows is not limited.
     */
    private boolean isLimited() {
        return this.limited && getCursor() != null && super.getCount() > getShowMoreLimit();
    }

    /**
     * The button sits directly after the last visible data row. With a threshold of 20 and 50
     * rows, position 20 is the button, matching getCount's 21.
     */
    private boolean isShowMorePosition(int position) {
        return isLimited() && position == Math.min(super.getCount(), getShowMoreLimit());
    }

    /**
     * Clears the limit so getCount returns every row after notifyDataSetChanged. The tag is set
     * after bindShowMoreButton because that call resets the tag to null.
     */
    private void onShowMoreClick(ViewGroup viewGroup, Context context, View view) {
        int moreCount = computeShowMoreCount(view, viewGroup, getCursor().getCount());
        this.showLess = true;
        this.limited = false;
        bindShowMoreButton(context, view, this.showLess, moreCount);
        if (moreCount > 0) {
            view.setTag("ShowMoreButton" + moreCount);
        } else {
            view.setTag("ShowLessButton");
        }
        notifyDataSetChanged();
    }

    /**
     * The listener runs first in every case; the selection bookkeeping follows only in tablet
     * landscape. The previous view is unselected before the new one is marked, and the id read
     * from the clicked view's tag is remembered for updateSelection.
     */
    private void onRowClick(View.OnClickListener clickListener, View view) {
        clickListener.onClick(view);
        if (AndroidUtils.isTabletLandscape()) {
            WeakReference<View> weakReference = this.selectedView;
            if (weakReference != null && weakReference.get() != null) {
                this.selectedView.get().setSelected(false);
                this.selectedView.clear();
            }
            view.setSelected(true);
            this.selectedView = new WeakReference<>(view);
            this.selectedId = getRowId(view);
        }
    }

    /**
     * Resets the view's tag to null, so callers that need a tag must set it afterwards, as
     * onShowMoreClick does.
     */
    public static void bindShowMoreButton(Context context, View view, boolean showLess, int thresh) {
        TextView textView = view.findViewById(ResourceIds.showMoreLabel);
        ImageView imageView = view.findViewById(ResourceIds.showMoreIcon);
        if (showLess) {
            textView.setText(context.getString(StringRes.showLess));
            imageView.setImageResource(DrawableResIds.iconShowLess);
        } else {
            textView.setText(context.getString(StringRes.showMoreCount, Integer.valueOf(thresh)));
            imageView.setImageResource(DrawableResIds.iconShowMore);
        }
        view.setTag(null);
    }

    /**
     * Tries the keys in order and stops at the first that yields a non-empty title, so headerTitle
     * must start empty. Returns the column of the last key whose column was found, even if its
     * value was empty, or -1. E.g. keys ["a","b"] with "a" empty and "b" = "Room 1" appends "Room
     * 1" and returns b's column.
     */
    private int buildHeaderTitle(Cursor cursor, StringBuilder headerTitle, List<String> viewHeaderKey) {
        int indexToUse = -1;
        for (int x = 0; x < viewHeaderKey.size() && TextUtils.isEmpty(headerTitle); x++) {
            String keyIndex = viewHeaderKey.get(x);
            if (!TextUtils.isEmpty(keyIndex)) {
                try {
                    // getColumnIndexOrThrow throws for an unknown column; the catch logs it and
                    // the loop moves on to the next key.
                    int columnIndex = cursor.getColumnIndexOrThrow(keyIndex);
                    if (columnIndex > -1) {
                        indexToUse = columnIndex;
                        String newTitle = cursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(newTitle)) {
                            headerTitle.append(newTitle);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.logDebug("com.selbero.azimov.adapter.RowAdapter", "Error in getHeaderTitleAndIndex");
                }
            }
        }
        return indexToUse;
    }

    /**
     * A closed cursor is not moved and leaves the layout id at -1.
     */
    public View getRowView(int position, View convertView, ViewGroup parent) {
        int layoutId = -1;
        if (!getCursor().isClosed()) {
            getCursor().moveToPosition(position);
            layoutId = getLayoutId(getCursor());
        }
        // A recycled view whose stored layout id differs is dropped, so CursorAdapter inflates a
        // new one through newView.
        if (convertView != null && getRowTag(convertView) != layoutId) {
            convertView = null;
        }
        View rowView = super.getView(position, convertView, parent);
        // The position tag lets computeShowMoreCount read how many rows precede the button.
        if (isLimited()) {
            rowView.setTag("ShowMoreView" + position);
        }
        return rowView;
    }

    /**
     * Only a positive Long tag counts as an id; other tags, such as the "ShowMoreView" strings,
     * and non-positive values give -1.
     */
    protected long getRowId(View view) {
        Object tag = view.getTag();
        if (!(tag instanceof Long)) {
            return -1;
        }
        long id = ((Long) tag).longValue();
        if (id > 0) {
            return id;
        }
        return -1;
    }

    /**
     * Inflated anew on every call rather than recycled. The count offered is min(10, rows -
     * threshold): 50 rows with threshold 20 gives 10, and 25 rows gives 5.
     */
    public View createShowMoreView(ViewGroup parent) {
        Context viewContext = parent.getContext();
        View showMoreView = LayoutInflater.from(viewContext).inflate(LayoutIds.showMoreRow, parent, false);
        View row = getRowContainer(showMoreView);
        ViewGroup rowGroup = (ViewGroup) row;
        if (!(this.margin == 0 || rowGroup.getLayoutParams() == null || !(rowGroup.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))) {
            ((ViewGroup.MarginLayoutParams) rowGroup.getLayoutParams()).setMargins(this.margin, 0, this.margin, 0);
        }
        if (this.lastRow) {
            // A themed state-list drawable is preferred; the details row background is the
            // fallback.
            Drawable background = Theme.getStateListDrawable("details_row_bg_last", true);
            if (background == null) {
                background = Theme.getDrawableResource(viewContext, DrawableResIds.rowBackgroundDetails);
            }
            if (background != null) {
                ResourceUtils.setBackground(row, background);
            }
        }
        if (this.lastRow) {
            TextView labelText = showMoreView.findViewById(ResourceIds.showMoreLabel);
            Integer labelColor = Theme.ColorBuilder.of(viewContext).setDefaultResource(ColorResIds.primaryText).resolveColorOrDefault();
            if (labelColor != null) {
                labelText.setTextColor(labelColor.intValue());
            }
        }
        int moreCount = Math.min(10, getCursor().getCount() - getShowMoreLimit());
        bindShowMoreButton(viewContext, showMoreView, this.showLess, moreCount);
        // The listener captures parent so computeShowMoreCount can find the row before the button.
        showMoreView.setOnClickListener(view -> onShowMoreClick(parent, viewContext, view));
        return showMoreView;
    }

    /**
     * The holder is stored by createViewHolder under viewHolderTag; views made by neither newView
     * nor attachContent have none.
     */
    protected ViewHolder getViewHolder(View view) {
        return (ViewHolder) view.getTag(ResourceIds.viewHolderTag);
    }

    /**
     * A Drawable or null goes to ResourceUtils.setBackground, an Integer is treated as a resource
     * id, and any other type is ignored.
     */
    protected void setRowBackground(View view, Object background) {
        if (view != null) {
            if (background != null && !(background instanceof Drawable)) {
                if (background instanceof Integer) {
                    view.setBackgroundResource((Integer) background);
                }
            } else {
                ResourceUtils.setBackground(view, (Drawable) background);
            }
        }
    }

    protected void setRowImage(Bitmap bitmap, ImageView imageView, Drawable fallback) {
        if (imageView != null) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageDrawable(fallback);
            }
        }
    }

    protected void loadRowImage(ImageView imageView, String url, Drawable placeholder) {
        ImageUtil.ImageRequest.createFromString(imageView, url).setPlaceholder(placeholder).load();
    }

    protected void setRowText(TextView textView, String text) {
        setStyledText(textView, text, null, null);
    }

    /**
     * Color and drawable are applied only when non-null, so on a recycled row a color set by an
     * earlier bind stays in place unless a new one is passed.
     */
    protected void setStyledText(TextView textView, String text, Integer color, Drawable drawable) {
        if (textView != null) {
            textView.setText(text);
            if (color != null) {
                textView.setTextColor(color.intValue());
            }
            if (drawable != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

    /**
     * Walks the row's view tree and keys each view by its id, then stores the holder on the row so
     * getViewHolder can find it.
     */
    public ViewHolder createViewHolder(View rowView) {
        ViewHolder holder = new ViewHolder();
        new AttendeeList().forEachView(rowView, new AttendeeList.ViewVisitor() {
            @Override
            public void visit(View view) {
                holder.put(view.getId(), view);
            }
        });
        rowView.setTag(ResourceIds.viewHolderTag, holder);
        return holder;
    }

    protected void setVisible(View view, boolean visible) {
        if (view != null) {
            // 0 and 8 are View.VISIBLE and View.GONE, so hidden views take no space.
            view.setVisibility(visible ? 0 : 8);
        }
    }

    /**
     * Uses the same rule as bindView: only a non-zero margin, and only on MarginLayoutParams.
     */
    protected void applyMargin(ViewGroup viewGroup) {
        if (this.margin != 0 && viewGroup != null && viewGroup.getLayoutParams() != null && (viewGroup.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            ((ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams()).setMargins(this.margin, 0, this.margin, 0);
        }
    }

    /**
     * showLess is set to the opposite of limited, so a newly capped list offers more rows rather
     * than fewer.
     */
    public void setLimited(boolean limited) {
        this.limited = limited;
        this.showLess = !limited;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Set on the row container, or on the row itself when it has none; with a null listener
     * nothing is attached.
     */
    protected void bindClickListener(View view, View.OnClickListener clickListener) {
        ViewGroup rowGroup = (ViewGroup) getRowContainer(view);
        if (clickListener != null) {
            rowGroup.setOnClickListener(clicked -> onRowClick(clickListener, clicked));
        }
    }

    /**
     * Read only by buildIndexer, so it takes effect at the next changeCursor or swapCursor.
     */
    public void setIndexEnabled(boolean indexEnabled) {
        this.indexEnabled = indexEnabled;
    }

    /**
     * With a real id, the selected state is always rewritten, which clears a stale highlight left
     * on a recycled view.
     */
    protected void updateSelection(View view, long eventId) {
        if (eventId != -1) {
            getRowContainer(view).setSelected(this.selectedId == eventId);
        }
    }

    /**
     * The selected flag picks the details color; when the theme resolves no color, the text keeps
     * its current color.
     */
    public void applyDimTextColor(TextView textView, Context context, boolean selected) {
        if (textView != null) {
            int colorId = selected ? ColorResIds.secondaryTextDetails : ColorResIds.secondaryText;
            Integer textColor = Theme.ColorBuilder.of(context).setDefaultResource(colorId).resolveColorOrDefault();
            if (textColor != null) {
                textView.setTextColor(textColor.intValue());
            }
        }
    }

    public void setDefaultTextColor(TextView textView, Context context) {
        applyTextColor(textView, context, false);
    }

    @Override // androidx.cursoradapter.widget.CursorAdapter
    public void changeCursor(Cursor cursor) {
        if (cursor != null) {
            buildIndexer(cursor);
        }
        super.changeCursor(cursor);
    }

    public void applyTextColor(TextView textView, Context context, boolean selected) {
        if (textView != null) {
            int colorId = selected ? ColorResIds.primaryTextDetails : ColorResIds.primaryText;
            Integer textColor = Theme.ColorBuilder.of(context).setDefaultResource(colorId).resolveColorOrDefault();
            if (textColor != null) {
                textView.setTextColor(textColor.intValue());
            }
        }
    }

    public void enableLastRow() {
        this.lastRow = true;
    }

    /**
     * Tagging the container as well matters because bindClickListener attaches clicks to it and
     * onRowClick reads the id from the clicked view's tag.
     */
    protected void bindRowTag(View view, Object value) {
        View container = view.findViewById(ResourceIds.rowContainer);
        if (container != null) {
            container.setTag(value);
        }
        view.setTag(value);
        updateSelection(view, getRowId(view));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        view.setVisibility(View.VISIBLE);
        View row = getRowContainer(view);
        ViewGroup rowGroup = (ViewGroup) row;
        if (!(this.margin == 0 || rowGroup.getLayoutParams() == null || !(rowGroup.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))) {
            ((ViewGroup.MarginLayoutParams) rowGroup.getLayoutParams()).setMargins(this.margin, 0, this.margin, 0);
        }
        View theView = view.findViewById(ResourceIds.rowSeparator);
        if (!(this.margin == 0 || theView == null || theView.getLayoutParams() == null || !(theView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))) {
            ((ViewGroup.MarginLayoutParams) theView.getLayoutParams()).setMargins(this.margin, 0, this.margin, 0);
        }
        Drawable background = getRowBackground(context);
        if (background != null) {
            ResourceUtils.setBackground(row, background);
        }
        if (this.lastRow) {
            styleRow(view, context);
        }
    }

    @Override
    public int getCount() {
        if (isLimited()) {
            return Math.min(super.getCount(), getShowMoreLimit()) + 1;
        }
        return super.getCount();
    }

    @Override // android.widget.SectionIndexer
    public int getPositionForSection(int section) {
        try {
            if (this.indexer != null) {
                return this.indexer.getPositionForSection(section);
            }
            return 0;
        } catch (Exception e) {
            LogUtil.logTraceOrError("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", e);
            return 0;
        }
    }

    @Override // android.widget.SectionIndexer
    public int getSectionForPosition(int position) {
        try {
            if (this.indexer != null) {
                return this.indexer.getSectionForPosition(position);
            }
            return 0;
        } catch (Exception e) {
            LogUtil.logTraceOrError("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", e);
            return 0;
        }
    }

    @Override // android.widget.SectionIndexer
    public Object[] getSections() {
        try {
            if (this.indexer != null) {
                return this.indexer.getSections();
            }
            return new Object[0];
        } catch (Exception e) {
            LogUtil.logTraceOrError("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", e);
            return new Object[0];
        }
    }

    @Override // androidx.cursoradapter.widget.CursorAdapter, android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        return isShowMorePosition(position) ? createShowMoreView(parent) : getRowView(position, convertView, parent);
    }

    @Override // androidx.cursoradapter.widget.CursorAdapter
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater inflater;
        FragmentActivity activity = this.activity;
        if (activity != null) {
            inflater = LayoutInflater.from(activity);
        } else {
            inflater = LayoutInflater.from(this.context);
        }
        if (this.useTheme) {
            inflater = inflater.cloneInContext(new ContextThemeWrapper(context, VenueCategoryObject.rowTheme));
        }
        View view = inflater.inflate(getLayoutId(cursor), viewGroup, false);
        bindClickListener(view, this.clickListener);
        createViewHolder(view);
        // Stored for getRowTag, which getRowView compares to decide whether a recycled view can be
        // reused.
        view.setTag(ResourceIds.layoutIdTag, Integer.valueOf(getLayoutId(cursor)));
        return view;
    }

    @Override // androidx.cursoradapter.widget.CursorAdapter
    public Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            buildIndexer(cursor);
        }
        return super.swapCursor(cursor);
    }

    /**
     * Subclasses return true to make styleRow pick the details color variants.
     */
    protected boolean isDetailsEnabled() {
        return false;
    }

    /**
     * Readies a row view that a subclass built itself: its click listener and its view holder.
     */
    protected void attachContent(View view) {
        bindClickListener(view, this.clickListener);
        createViewHolder(view);
    }

    /**
     * Views without the layout tag, such as those readied by attachContent, report 0.
     */
    protected int getRowTag(View view) {
        Object tag = view.getTag(ResourceIds.layoutIdTag);
        if (tag != null) {
            return ((Integer) tag).intValue();
        }
        return 0;
    }

    /**
     * Title, name and heading get primary colors, the other text fields get dim ones, and the
     * separator is painted with the theme separator color; fields missing from the layout are
     * skipped.
     */
    public void styleRow(View view, Context context) {
        boolean detailsEnabled = isDetailsEnabled();
        applyTextColor((TextView) view.findViewById(ResourceIds.titleText), context, detailsEnabled);
        applyTextColor((TextView) view.findViewById(ResourceIds.nameText), context, detailsEnabled);
        applyTextColor((TextView) view.findViewById(ResourceIds.headingText), context, detailsEnabled);
        applyDimTextColor((TextView) view.findViewById(ResourceIds.subtitleText), context, detailsEnabled);
        applyDimTextColor((TextView) view.findViewById(ResourceIds.secondSubtitleText), context, detailsEnabled);
        applyDimTextColor((TextView) view.findViewById(ResourceIds.dateText), context, detailsEnabled);
        applyDimTextColor((TextView) view.findViewById(ResourceIds.descriptionText), context, detailsEnabled);
        applyDimTextColor((TextView) view.findViewById(ResourceIds.locationText), context, detailsEnabled);
        View lastDetailSeparator = view.findViewById(ResourceIds.rowSeparator);
        if (lastDetailSeparator != null) {
            Integer linkTextColor = Theme.ColorBuilder.of(context).setDefaultResource(ColorResIds.separator).resolveColorOrDefault();
            if (linkTextColor != null) {
                lastDetailSeparator.setBackgroundColor(linkTextColor.intValue());
            }
        }
    }

    /**
     * Same as bindDetailsWithTitle with no subtitle.
     */
    protected void bindDetails(Context context, View view, Cursor cursor, List<String> keys, String title) {
        bindDetailsWithTitle(context, view, cursor, keys, title, null);
    }

    /**
     * The header is hidden first and shown again only for the first row, or when this row's keyed
     * title differs from the previous row's. E.g. titles "A","A","B" give headers at positions 0
     * and 2. If no key column exists, only the first row can get a header.
     */
    protected void bindDetailsWithTitle(Context context, View view, Cursor cursor, List<String> keys, String title, String subtitle) {
        LinearLayout headerGroup = (LinearLayout) getViewHolder(view).get(ResourceIds.headerContainer);
        if (headerGroup != null) {
            boolean showHeader = false;
            setVisible(headerGroup, false);
            int position = cursor.getPosition();
            StringBuilder headerTitle = new StringBuilder();
            int index = buildHeaderTitle(cursor, headerTitle, keys);
            if (position <= 0) {
                showHeader = true;
            } else if (index > -1) {
                // The cursor is stepped back one row and then restored, so the caller finds it on
                // the same row afterwards.
                cursor.moveToPosition(position - 1);
                StringBuilder prevHeaderTitle = new StringBuilder();
                buildHeaderTitle(cursor, prevHeaderTitle, keys);
                showHeader = !prevHeaderTitle.toString().equals(headerTitle.toString());
                cursor.moveToPosition(position);
            }
            if (showHeader) {
                headerGroup.removeAllViews();
                if (!TextUtils.isEmpty(headerTitle)) {
                    ViewUtil.HeaderBuilder sectionHeader = ViewUtil.HeaderBuilder.create(context, headerTitle.toString()).setSidePadding(this.margin);
                    if (this.lastRow) {
                        sectionHeader.setStartText("details_");
                        sectionHeader.setTopMargin(context.getResources().getDimensionPixelSize(DimenIds.headerTopMargin));
                    }
                    headerGroup.addView(sectionHeader.build(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    setVisible(headerGroup, true);
                } else if (position <= 0 && !TextUtils.isEmpty(title)) {
                    View header;
                    if (!TextUtils.isEmpty(subtitle)) {
                        header = ViewUtil.createTitleRow(context, title, subtitle);
                    } else {
                        ViewUtil.HeaderBuilder sectionHeader2 = ViewUtil.HeaderBuilder.create(context, title).setSidePadding(this.margin);
                        if (this.lastRow) {
                            sectionHeader2.setStartText("details_");
                            sectionHeader2.setTopMargin(context.getResources().getDimensionPixelSize(DimenIds.headerTopMargin));
                        }
                        header = sectionHeader2.build();
                    }
                    headerGroup.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    setVisible(headerGroup, true);
                }
            }
        }
    }

    /**
     * Every bind empties the header group, and only the first row with a non-empty title gets a
     * header added and shown.
     */
    protected void bindSingleDetail(Context context, View view, Cursor cursor, String title) {
        LinearLayout headerGroup = (LinearLayout) getViewHolder(view).get(ResourceIds.headerContainer);
        if (headerGroup != null) {
            headerGroup.removeAllViews();
            if (cursor.getPosition() <= 0 && !TextUtils.isEmpty(title)) {
                ViewUtil.HeaderBuilder sectionHeader = ViewUtil.HeaderBuilder.create(context, title).setSidePadding(this.margin);
                if (this.lastRow) {
                    sectionHeader.setStartText("details_");
                }
                headerGroup.addView(sectionHeader.build(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                setVisible(headerGroup, true);
            }
        }
    }

    protected Drawable getRowBackground(Context context) {
        if (this.lastRow) {
            return Theme.getDrawableResource(context, DrawableResIds.rowBackgroundDetails);
        }
        return Theme.getDrawableResource(context, DrawableResIds.rowBackground);
    }

    @Override
    public void onFileLoaded(String url, File file, String identifier, boolean fromMemory) {
    }

    /**
     * Falls back to the row itself when the layout has no container, so callers never receive
     * null.
     */
    protected View getRowContainer(View view) {
        View container = view.findViewById(ResourceIds.rowContainer);
        return container != null ? container : view;
    }

    /**
     * The default -1 means no indexer is built; subclasses return a column index above 0 to enable
     * one.
     */
    protected int getHeaderColumn(Cursor cursor) {
        return -1;
    }
}
