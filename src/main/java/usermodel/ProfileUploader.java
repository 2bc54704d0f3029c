package usermodel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Single;

import push.tags.PushTagService;

/**
 * Stores the user's roles and hands their names to the push service as "role" tags.
 */
public class ProfileUploader {
    private final UserStorage storage;
    private final PushTagService pushTagService;

    public ProfileUploader(UserStorage storage, PushTagService pushTagService) {
        this.storage = storage;
        this.pushTagService = pushTagService;
    }

    /** Emits true once the items are stored and tagged. */
    public Single<Boolean> uploadProfile(long actor, List<ListItem> items) {
        return storage.saveItems(actor, items).toSingleDefault(Boolean.TRUE).doOnSuccess(done -> {
            if (pushTagService != null) {
                Set<String> roles = new HashSet<>();
                for (ListItem item : items) {
                    roles.add(item.getName());
                }
                pushTagService.setTagValues("role", roles);
            }
        });
    }
}
