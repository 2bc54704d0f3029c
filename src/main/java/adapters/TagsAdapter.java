/*
 * Holds a copy of a tag collection and shows it as RecyclerView rows. Each row displays a tag's
 * name and, when tapped, asks the TagsView to open the list for that tag's id. setTags fills the
 * list that getItemCount and onBindViewHolder read, so rows come only from that copy.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.res.LayoutIds;
import app.res.ResourceIds;
import tags.Tag;
import tags.TagsView;

/**
 * The rows of an attendee's tags: each shows the tag's name and opens the tag's list when tapped.
 */
public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.TagHolder> {

    private final TagsView view;
    private final List<Tag> tags = new ArrayList<>();

    public TagsAdapter(TagsView view) {
        this.view = view;
    }

    public void setTags(Collection<Tag> tags) {
        // Clearing first makes each call a full replacement; a null collection leaves the list
        // empty instead of failing.
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.tagRow, parent, false));
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        Tag tag = tags.get(position);
        holder.name.setText(tag.getName());
        // The listener captures this row's tag, so a recycled holder gets a fresh listener for its
        // new tag on every bind.
        holder.itemView.setOnClickListener(v -> view.openTagList(tag.getId()));
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        final TextView name;

        TagHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(ResourceIds.tagName);
        }
    }
}
