/*
 * Holds one scope's tags in load order, lets callers select or deselect them, and passes each
 * change to registered listeners. The constructor fills the set from TagStore for the scope.
 * saveSelection stores the full set locally, sends the selected names to the API as JSON and, when
 * the server reports success, records them as subscribed. search builds a ranked SQL tag lookup
 * wrapped in a cursor loader.
 */
package app.ui;

import android.content.Context;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.SubscribedTags;
import com.selbero.azimov.model.TagStore;
import com.selbero.azimov.services.ApiService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.config.AppConfig;
import core.Tag;
import app.ui.TagsController;
import core.TagsListener;
import database.DatabaseProvider;
import util.Logger;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the set of tags for a scope and submits the selected ones.
 */
public class TagsControllerImpl implements TagsController {

	/**
	 * LinkedHashSet keeps first-insertion order, which getSelectedTags and saveSelection follow;
	 * duplicates are judged by Tag.equals.
	 */
	private Set<Tag> tags = new LinkedHashSet<>();
	private List<TagsListener> listeners = new ArrayList<>();
	private String scope;

	public TagsControllerImpl(String scope) {
		this.scope = scope;
		loadTags();
	}

	private void loadTags() {
		TagStore tagStore = new TagStore();
		tags.addAll(tagStore.load(scope));
	}

	/**
	 * A null result counts as failure; only true saves the names.
	 */
	private static void onTagsSubmitted(String names, Boolean success) {
		if (success != null && success) {
			new SubscribedTags().save(names);
		}
	}

	/**
	 * Listeners receive the live set, not a copy.
	 */
	private void notifyListeners() {
		for (TagsListener listener : listeners) {
			listener.onTagsChanged(tags);
		}
	}

	@Override
	public Collection<Tag> getSelectedTags() {
		Collection<Tag> selected = new ArrayList<>();
		for (Tag tag : tags) {
			if (tag.isSelected()) {
				selected.add(tag);
			}
		}
		return selected;
	}

	@Override
	public c1.b_2 search(String text) {
		Context context = Controller.getAppContext();
		SQLiteDatabase database = DatabaseProvider.getDatabase();
		// Without a database an empty loader is returned and no query is built.
		if (database == null) {
			return SqlCursorLoader.empty(context);
		}
		SqlQuery query = new SqlQuery();
		// Exact and whole-word matches score higher than plain substring matches.
		query.setSql("SELECT serial as _id, LIKE(?, tag) * 300 + LIKE(?, tag) * 140 + LIKE(?, tag) * 120 + LIKE(?, tag) * 80 + LIKE(?, tag) * 75 + LIKE(?, tag) * 50 + LIKE(?, tag) * 25 + 0 AS bonus FROM tag WHERE ((tag LIKE ?)) ORDER BY bonus DESC, tag ASC, serial ASC LIMIT ?");
		// Arguments bind in order: seven weighted LIKE(?, tag) patterns (exact 300, leading word
		// 140, inner word 120, trailing word 80, prefix 75, suffix 50, substring 25), then the
		// WHERE pattern, then the LIMIT. LIKE(x, tag) means tag LIKE x, so weights add up: for
		// text run, tag run fast scores 140+75+25=240, tag run scores 300+75+50+25=450.
		query.addArg(text);
		query.addArg(text + " %");
		query.addArg("% " + text + " %");
		query.addArg("% " + text);
		query.addArg(text + "%");
		query.addArg("%" + text);
		query.addArg("%" + text + "%");
		query.addArg("%" + text + "%");
		query.addArg(AppConfig.getTagSearchLimit());
		return new SqlCursorLoader(context, query, database);
	}

	@Override
	public boolean hasSelectedTags() {
		return !getSelectedTags().isEmpty();
	}

	@Override
	public void addListener(TagsListener listener) {
		listeners.add(listener);
	}

	@Override
	public void deselectTag(Tag tag) {
		// Deselects every tag with a matching name; listeners are notified even when none matched.
		for (Tag existing : tags) {
			if (existing.getName().equals(tag.getName())) {
				existing.setSelected(false);
			}
		}
		notifyListeners();
	}

	@Override
	public void selectTag(Tag tag) {
		// add returns false when an equal tag is already stored; then every stored tag with that
		// name is marked selected. A newly added tag keeps the selected flag it came with.
		if (!tags.add(tag)) {
			for (Tag existing : tags) {
				if (existing.getName().equals(tag.getName())) {
					existing.setSelected(true);
				}
			}
		}
		notifyListeners();
	}

	@Override
	public void saveSelection() {
		// The whole set, selected or not, is stored before the request is built.
		new TagStore().save(tags);
		StringBuilder builder = new StringBuilder();
		JSONArray array = new JSONArray();
		for (Tag tag : getSelectedTags()) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			array.put(tag.getName());
			builder.append(tag.getName());
		}
		// Example: selected a and b give names a,b and body {"tags":["a","b"]}; with none selected
		// both are empty.
		String names = builder.toString();
		JSONObject object = new JSONObject();
		try {
			object.put("tags", array);
			ApiService.getInstance().putTags(object, success -> onTagsSubmitted(names, success));
		} catch (JSONException e) {
			Logger.error("TagsControllerImpl", e.getMessage());
		}
	}

	@Override
	public void removeListener(TagsListener listener) {
		listeners.remove(listener);
	}

}
