/*
 * Builds the tabbed content of a detail screen. setTabs reads the tabs for an object type and
 * records which section each details_display serial belongs to. setSections then sorts the detail
 * items into those sections and drops sections left empty, or holding only a banner whose image is
 * missing. createSectionView turns one section into a scrolling vertical list, cached per index.
 * setTabs must run before setSections, because setSections indexes into the lists setTabs builds.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.detail.BaseHeaderSection;
import app.detail.HeaderSection;
import app.res.DimenIds;
import app.res.ResourceIds;
import app.util.AndroidUtils;
import app.util.LogUtil;
import app.util.SqlQuery;

import com.selbero.azimov.Controller;
import com.selbero.azimov.view.ScrollContainer;

import app.items.DetailsItem;
import app.items.IndexedItem;
import app.navigation.LazyItem;
import app.items.SectionsController;

import net.sqlcipher.database.SQLiteException;

import bus.EventBus;

import events.ScrollEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DetailsTabControllerImpl implements SectionsController {

	/**
	 * A tab's serial and name, plus the expandable item whose title getTitle appends to the name.
	 */
	private class Section {
		private String serial;
		private String name;
		private DetailsItem firstItem;

		public Section(String name) {
			this("-1", name);
		}

		public Section(String serial, String name) {
			this.serial = serial;
			this.name = name;
		}

		private String getItemTitle() {
			return firstItem != null ? firstItem.getTitle() : "";
		}

		public String getSerial() {
			return serial;
		}

		public String getName() {
			return name;
		}

		public void setFirstItem(DetailsItem firstItem) {
			this.firstItem = firstItem;
		}
	}

	/**
	 * Parallel to sectionItems: the section at index i owns the item list at index i.
	 */
	List<Section> sections = new Vector<>();
	/**
	 * Keys are details_display serials as strings. Values are current section indexes; serials of
	 * removed sections map to -1.
	 */
	Map<String, Integer> sectionIndexByKey = new HashMap<>();
	List<List<DetailsItem>> sectionItems = new Vector<>();

	/**
	 * Built views keyed by section index. setSections empties this map so that views are rebuilt
	 * from the new items.
	 */
	Map<Integer, View> viewCache = new HashMap<>();

	/**
	 * Posts each vertical scroll offset to the event bus. A failure while posting is logged
	 * instead of being thrown out of the scroll callback.
	 */
	ScrollContainer.ScrollListener scrollListener = new ScrollContainer.ScrollListener() {
		@Override
		public void onScrollChanged(
				ScrollContainer scrollContainer, int x, int y, int lastX, int lastY) {

			try {
				EventBus.post(new ScrollEvent(y));
			} catch (Exception e) {
				LogUtil.logWarning(
						"DetailsTabControllerImpl", e.getMessage());
			}
		}
	};

	private final Context context;

	public DetailsTabControllerImpl() {
		context = Controller.getInstance();
	}

	private void clearItems() {
		for (List<DetailsItem> items : sectionItems) {
			items.clear();
		}
	}

	/**
	 * Removes index i from both lists and rewrites the map so it still points at the same
	 * sections. With a->0, b->1, c->2, removing 1 gives a->0, b->-1, c->1.
	 */
	private void removeSection(int i) {
		sectionItems.remove(i);
		sections.remove(i);
		for (Map.Entry<String, Integer> e : sectionIndexByKey.entrySet()) {
			if (e.getValue() == i) {
				e.setValue(-1);
			} else if (e.getValue() > i) {
				e.setValue(e.getValue() - 1);
			}
		}
	}

	private View createSpacer(int height) {
		View spacer = new View(context);
		spacer.setId(ResourceIds.detailsSpacer);
		spacer.setLayoutParams(new ViewGroup.LayoutParams(
				1, height));
		return spacer;
	}

	/**
	 * Resolves the item margin as dp, converts it to pixels and applies it to the left and right
	 * sides only.
	 */
	private void applyMargins(ViewGroup.MarginLayoutParams margins) {
		int k = AndroidUtils.dipToPixels(
				Theme.DimenBuilder.of(context)
						.setDefaultResource(DimenIds.detailsItemMargin).resolveFloat().intValue());

		margins.setMargins(k, 0, k, 0);
	}

	/**
	 * Starts a new HeaderSection when the item's title differs, ignoring case, from the current
	 * header's title. An item without a title is neither added nor starts a header. A LazyItem
	 * that opens a header is started and resumed here, which is why createSectionView skips it
	 * afterwards.
	 */
	private HeaderSection addSectionHeader(
			LinearLayout view, HeaderSection currentHeader, DetailsItem child) {
		HeaderSection result = currentHeader;
		String itemTitle = child.getTitle();
		if (TextUtils.isEmpty(itemTitle)) {
			return result;
		}
		if (!itemTitle.equalsIgnoreCase(currentHeader.getTitle())) {
			result = new HeaderSection();
			View v = result.getView(view);
			LinearLayout.LayoutParams hParams =
					new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			if (result.isClickable()) {
				applyMargins(hParams);
			}
			view.addView(v, hParams);

			if (child instanceof LazyItem) {
				LazyItem lazyChild = (LazyItem)child;
				lazyChild.onStart();
				lazyChild.onResume();
			}
		}
		result.addChild(child);
		return result;
	}

	@Override
	public void setSections(List<DetailsItem> items) {
		clearItems();
		viewCache.clear();

		for (DetailsItem item : items) {
			// Items are matched by id to details_display serials. An item with no tab entry goes
			// to section 0.
			Integer index = sectionIndexByKey.get("" + item.getItemId());
			if (index == null) {
				index = 0;
			}
			// its section was removed as empty
			if (index < 0) {
				continue;
			}
			try {
				// add item to the section it is assigned to
				sectionItems.get(index).add(item);
				// this item supplies the section's title
				if (item.isExpandable()) {
					sections.get(index).setFirstItem(item);
				}
			} catch (IndexOutOfBoundsException e) {
				LogUtil.logWarningOrError("DetailsTabControllerImpl",
						"IndexOutOfBoundsException", e);
			}
		}

		// remove empty sections and sections holding only a banner without an image
		for (int i = sectionItems.size() - 1; i >= 0; i--) {
			// Walking from the end means removeSection only shifts indexes this loop has already
			// visited.
			List<DetailsItem> sItems = sectionItems.get(i);
			// A lone banner is dropped only when it names an image key and its data object has no
			// value for that key. A banner without an image key stays.
			if (sItems.size() == 1 && sItems.get(0) instanceof BaseHeaderSection) {
				BaseHeaderSection banner = ((BaseHeaderSection)sItems.get(0));
				String imageSerial = banner.getImageKey();
				if (!TextUtils.isEmpty(imageSerial)) {
					if (TextUtils.isEmpty(banner.getDataObject().getDataExtension(imageSerial))) {
						removeSection(i);
					}
				}
			} else if (sItems.size() == 0) {
				removeSection(i);
			}
		}
	}

	@Override
	public View getSectionView(int index) {
		return viewCache.get(index);
	}

	@Override
	public void destroy() {
		sectionItems.clear();
		sectionIndexByKey.clear();
		scrollListener = null;
	}

	@Override
	public int getPositionForTab(String id) {
		for (int i = 0; i < sections.size(); i++) {
			if (sections.get(i).getSerial().equals(id)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void setTabs(String type) {
		SqlQuery sqlQuery = new SqlQuery();
		sqlQuery.appendSql(
				"SELECT ddt.serial, ddt.name, GROUP_CONCAT(dd.serial)");
		sqlQuery.appendSql(" FROM details_display_tabs ddt");
		sqlQuery.appendSql(" JOIN details_display dd");
		sqlQuery.appendSql(" ON dd.tabs_ref_uid = ddt.serial AND dd.type = ?");
		sqlQuery.appendSql(" GROUP BY ddt.serial ORDER BY ddt.sort_order");
		sqlQuery.addArg(type);
		// Appends to the existing lists. GROUP_CONCAT of dd.serial gives each tab's member serials
		// separated by commas. A query failure is only logged, and the fallback below then
		// applies.
		try {
			Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sqlQuery);
			int section = 0;
			while (cursor.moveToNext()) {
				String tabId = cursor.getString(0);
				String tabName = cursor.getString(1);
				sections.add(new Section(tabId, tabName));
				String[] detailSerials = cursor.getString(2).split(",");
				for (String id : detailSerials) {
					sectionIndexByKey.put(id, section);
				}
				sectionItems.add(new ArrayList<>());
				section++;
			}
			cursor.close();
		} catch (SQLiteException e) {
			LogUtil.logWarningOrError(
					"DetailsTabControllerImpl",
					"loadSections", e);
		}

		// without tabs, a single section receives all entries
		if (sections.isEmpty()) {
			// The fallback section has serial "-1", so an empty or failed query still gives one
			// section that takes every item.
			sections.add(new Section("Not shown"));
		}
		if (sectionItems.isEmpty()) {
			sectionItems.add(new ArrayList());
		}
	}

	@Override
	public int getCount() {
		return sectionItems.size();
	}

	@Override
	public View createSectionView(Context context, int index, int startPadding) {
		// One view per section index is built and reused until setSections clears the cache.
		View v = viewCache.get(index);
		if (v == null) {
			ScrollContainer sc = new ScrollContainer(context);
			sc.setFillViewport(true);

			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);

			List<DetailsItem> viewChildren = getSectionItems(index);
			HeaderSection currentHeader = new HeaderSection();

			// A lone IndexedItem takes the start padding as its own top offset. Otherwise a spacer
			// of that height goes first and scroll offsets are reported. root is new here, so the
			// spacer branch is taken whenever the first condition fails.
			if (viewChildren.size() == 1 &&
					viewChildren.get(0) instanceof IndexedItem) {
				((IndexedItem)viewChildren.get(0)).setTopOffset(startPadding);
			} else if (root.getChildCount() == 0 ||
					root.getChildAt(0).getId() != ResourceIds.detailsSpacer) {
				// pads the content by the start offset
				root.addView(createSpacer(startPadding));
				sc.setScrollViewListener(scrollListener);
			}

			for (DetailsItem item : viewChildren) {
				View sectionItem = item.getView(root);
				ViewGroup.LayoutParams params = sectionItem.getLayoutParams();
				// Items without layout params get full width and wrap-content height. Margins then
				// go only to clickable items whose params support them.
				if (params == null ) {
					params =
							new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				if (item.isClickable() && params instanceof ViewGroup.MarginLayoutParams) {
					applyMargins((ViewGroup.MarginLayoutParams)params);
				}
				HeaderSection previousHeader = currentHeader;
				if (item.isHeader()) {
					currentHeader = addSectionHeader(root, currentHeader, item);
				}
				root.addView(sectionItem, params);

				// An item that started a new header was already started by addSectionHeader.
				if (item instanceof LazyItem && currentHeader == previousHeader) {
					LazyItem lazyChild = (LazyItem)item;
					lazyChild.onStart();
					lazyChild.onResume();
				}
			}

			sc.addView(root);
			v = sc;
			viewCache.put(index, v);
		} else {
			// A cached view is detached from its old parent first, since an Android view can have
			// only one parent.
			ViewGroup p = (ViewGroup)v.getParent();
			if (p != null) {
				p.removeView(v);
			}
		}

		return v;
	}

	@Override
	public void setCurrentPosition(int index) {
		// The index must be valid in both lists; an out-of-range index is ignored.
		if (index >= 0 && index < sectionItems.size() && index < sections.size()) {
			for (DetailsItem item : sectionItems.get(index)) {
				item.onResume();
			}
		}
	}

	@Override
	public String getTitle(int index) {
		Section section = sections.get(index);
		// Joins the tab name and the expandable item's title with a space, e.g. "Info Keynote", or
		// "Info " when there is no such item.
		return section.getName() + " " + section.getItemTitle();
	}

	public List<DetailsItem> getSectionItems(int index) {
		return sectionItems.get(index);
	}
}
