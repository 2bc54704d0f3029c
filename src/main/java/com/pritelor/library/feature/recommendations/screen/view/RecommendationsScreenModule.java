/*
 * Builds a header view and appends it to a given container, choosing a header model by a lookup
 * key. The key is the screen key or, when filters exist, the first filter's type joined to its
 * subtype by an underscore. A hidden model suppresses the header. Otherwise the text is the
 * model's text or else the provider's instructions title, with an optional image above it.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.recommendations2.HeaderProvider;
import app.util.AndroidUtils;
import app.util.ImageUtil;
import header.HeaderModel;
import recommendations.TagFilter;

/**
 * The header of the recommendations screen: the instructions, or the configured header of the
 * screen's object type (type, or type_subtype), with its image.
 */
public class RecommendationsScreenModule {
    private final HeaderProvider headerProvider;

    public RecommendationsScreenModule(HeaderProvider headerProvider) {
        this.headerProvider = headerProvider;
    }

    public void bindHeader(String screenKey, List<TagFilter> filters, ViewGroup group) {
        // A null container means there is nothing to attach to, so no lookup is done.
        if (group == null) {
            return;
        }
        String type = screenKey;
        // Only the first filter counts. For example, type "event" with subtype "talk" gives the
        // key "event_talk", and a null subtype gives "event".
        if (!filters.isEmpty()) {
            TagFilter filter = filters.get(0);
            type = filter.getSubtype() == null ? filter.getType() : filter.getType() + "_" + filter.getSubtype();
        }
        HeaderModel model = headerProvider.getHeader(type);
        // A missing model still produces a header with the instructions title; only a model marked
        // hidden returns early.
        if (model != null && model.getHidden()) {
            return;
        }
        LinearLayout header = new LinearLayout(group.getContext());
        header.setOrientation(LinearLayout.VERTICAL);
        int padding = AndroidUtils.dipToPixels(12);
        header.setPadding(padding, padding, padding, padding);
        // The image is full width and fixed at 120 dp tall. It is added before the text, so it
        // sits on top in the vertical layout.
        if (model != null && AndroidUtils.hasText(model.getImageUrl())) {
            ImageView image = new ImageView(group.getContext());
            header.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dipToPixels(120)));
            ImageUtil.ImageRequest.createFromString(image, model.getImageUrl()).load();
        }
        TextView text = new TextView(group.getContext());
        text.setText(model != null && AndroidUtils.hasText(model.getText()) ? model.getText() : headerProvider.getInstructionsTitle());
        header.addView(text);
        // Each call adds a new header view, so calling it twice on the same group adds two.
        group.addView(header);
    }
}
