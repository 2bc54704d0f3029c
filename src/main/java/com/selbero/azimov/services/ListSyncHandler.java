/*
 * Fetches meetings from the product's extra sync source and mirrors them into local storage. sync
 * builds the source's request and attaches an object or an array callback, according to the
 * response type the source declares. The callback passes non-null payloads to the computation
 * pool, where the source's parser turns them into Meeting objects. storeItems then saves those
 * objects, prunes stored items whose version is not in the new set, and posts a ListsChangedEvent
 * on the main thread. With meetings disabled, sync skips the network and runs the same prune call
 * with an empty id list.
 */
package com.selbero.azimov.services;

import app.config.AppConfig;
import app.core.ThreadPools;
import events.ListsChangedEvent;
import app.ui.ItemCursorLoader;
import app.util.AndroidUtils;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Meeting;

import sync.SyncSource;

import bus.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListSyncHandler implements app.components.Component {

    public enum ResponseType {
        OBJECT,
        ARRAY,
    }

    public void sync() {
        // When meetings are disabled, the prune runs on the disk pool with an empty id list, the
        // same call storeItems makes for a successful but empty result.
        if (!AppConfig.isMeetingsEnabled()) {
            // ensure that we clean up the list item table if it is present
            ThreadPools.getDiskPool().executeRunnable(ListSyncHandler::clearTimestamp);
            return;
        }

        SyncSource source = Product.getInstance().createExtraService();

        // Without a source, nothing is requested and nothing is pruned.
        if (source != null) {
            ApiRequest request = source.createRequest();
            ResponseType responseType = source.getResponseType();

            switch (responseType) {
                case OBJECT:
                    request.withObjectCallback((success, api, json) -> handleObject(source, success, api, json));
                    break;
                case ARRAY:
                    request.withArrayCallback((success, api, json) -> handleArray(source, success, api, json));
                    break;
            }

            request.enqueue();
        }

    }

    private void handleObject(SyncSource source, boolean success, ApiRequest api, JSONObject json) {
        // A null payload stops here, so nothing is saved, pruned or announced; the success flag is
        // passed on and checked only in storeItems.
        if (json == null) {
            return;
        }

        ThreadPools.getComputationPool()
                .executeRunnable(() -> processObject(source, success, json));
    }

    private void handleArray(SyncSource source, boolean success, ApiRequest api, JSONArray array) {
        if (array == null) {
            return;
        }

        ThreadPools.getComputationPool()
                .executeRunnable(() -> processArray(source, success, array));
    }



    private static void notifyListsChanged() {
        EventBus.post(new ListsChangedEvent());
    }

    private void processObject(SyncSource source, boolean success, JSONObject json) {
        List<Meeting> holders = source.createParser().parseObject(json);
        storeItems(success, holders);
    }

    private void processArray(SyncSource source, boolean success, JSONArray json) {
        List<Meeting> holders = source.createParser().parseArray(json);
        storeItems(success, holders);
    }

    public void storeItems(boolean success, List<Meeting> holders) {
        // Example: holders with versions 3, 7 and 9 are each saved, then only "3,7,9" is kept; a
        // failed sync or a null list leaves storage untouched.
        if (success && holders != null) {
            StringBuilder existingIdsBuilder = new StringBuilder();
            for (int i = 0; i < holders.size(); ++i) {
                Meeting holder = holders.get(i);
                holder.save();

                if (existingIdsBuilder.length() > 0) {
                    existingIdsBuilder.append(",");
                }
                existingIdsBuilder.append(holder.getVersion());
            }

            new ItemCursorLoader().deleteExcept(existingIdsBuilder.toString());

            // Let anyone know this list is now available
            AndroidUtils.runOnMainThread(ListSyncHandler::notifyListsChanged);
        }
    }

    private static void clearTimestamp() {
        new ItemCursorLoader().deleteExcept("");
    }
}
