package presentation;

import android.net.Uri;
import android.text.TextUtils;

import app.event.EventGroup;
import app.event.data.EventDto;
import app.multievent.MultiEventComponent;

import event.EventHeaderItem;
import event.EventItem;
import event.EventViewModel;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the list entry of an event: its texts, its date in the device's time zone, its pictures
 * and login flag from the event's app info, and whether this app version can open it.
 */
public class ListPresenterImpl implements ListPresenter {

    private final MultiEventComponent component;

    public ListPresenterImpl(MultiEventComponent component) {
        this.component = component;
    }

    @Override
    public EventItem convert(EventDto event) {
        ZoneId zone = ZoneId.systemDefault();
        ZonedDateTime start = ZonedDateTime.ofInstant(
                Instant.ofEpochMilli(event.getDate() != null ? event.getDate().getTime() : 0L), zone);
        JSONObject info = parseInfo(event.getJson());
        // An event that needs a newer app version than this one cannot be opened.
        boolean active = !component.getCatalogSource().test(event);
        return new EventViewModel(event.getId(), event.getTitle(), event.getLocation(), start, start, zone,
                toUri(info.optString("picture_url")), toUri(info.optString("picture_big_url")),
                active, info.optBoolean("CONFIG_authorize_mandatory", false));
    }

    @Override
    public EventItem convertGroup(EventGroup group) {
        return new EventHeaderItem(group.getTitle());
    }

    private static JSONObject parseInfo(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                // no app info to read
            }
        }
        return new JSONObject();
    }

    private static Uri toUri(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }
}
