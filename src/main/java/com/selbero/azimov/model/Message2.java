/*
 * Holds one social message for display: sender, text, two media slots, comment entries, tags, a
 * label, and the attendees who liked it. The constructor checks LikeStore for a like record. If a
 * local change for this message is still unsynced, it adds or removes the current user from the
 * attendee list and adjusts the like count, so the view shows that change before the server does.
 * setLiked applies later toggles the same way, and Attendee is the parcelable liker entry.
 */
package com.selbero.azimov.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.events2.Picture;
import com.selbero.azimov.services.AttendeeService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import common.Item;

public class Message2 implements Item {

    private final String uuid;
    private com.selbero.azimov.model.Attendee sender;
    private Date timestamp;
    private final String text;
    private final List<ListEntry> items;
    private Picture firstMedia;
    private Picture secondMedia;
	private String summary;
    private int totalCount;
	private boolean flagged;
    private final boolean shareable;
	private int likeCount;
	private boolean notLiked = false;
    private final List<String> tags;
    private String label;
	private final List<Attendee> attendees;

    public Message2(String uuid, String text, com.selbero.azimov.model.Attendee from, Date timestamp,
                    int likeCount, int commentCount, Picture firstMedia,
                    Picture secondMedia, String summary, List<Attendee> attendees,
                    List<ListEntry> items, boolean flagged, List<String> tags, boolean shareable, String label) {
        this.uuid = uuid;
        this.text = text;
        this.sender = from;
        this.timestamp = timestamp;
        this.firstMedia = firstMedia;
        this.secondMedia = secondMedia;
        // A null or empty summary is stored as an empty string.
        this.summary = TextUtils.isEmpty(summary) ? "" : summary;

        // Null lists become empty lists. A non-null list is kept as given, so the like adjustments
        // below also change the caller's list.
        if (attendees == null) {
            attendees = new ArrayList<>();
        }

        if (items == null) {
            items = new ArrayList<>();
        }

        this.attendees = attendees;
        this.items = items;
        this.flagged = flagged;
        this.likeCount = likeCount;
        this.totalCount = commentCount;
        this.tags = tags;
        this.shareable = shareable;
        this.label = label;

        // notLiked is true unless the store holds a like for this message.
        notLiked = !LikeStore.getInstance().hasLikeRecord(this.uuid);

        // The current user is matched with getVersion() as attendeeId. Attendee equality uses only
        // that id, so the name does not affect contains or remove.
        Attendee me = new Attendee();
        DataObject user = AttendeeService.getInstance().getAttendee();

        if (user != null) {
            me.attendeeId = user.getVersion();
            me.userName = user.name();

            // Only a like still waiting to sync is applied on top of the passed-in data. Example:
            // the list holds the user, likeCount is 4, and a pending unlike exists, so the user is
            // removed and the count becomes 3. Here the count never drops below 0.
            if (LikeStore.getInstance().isLiked(this.uuid)) {
                if (notLiked) {
                    if (this.attendees.remove(me)) {
                        if (this.likeCount > 0) {
                            this.likeCount--;
                        }
                    }
                } else {
                    // The contains check stops a pending like from being counted twice when the
                    // list already has the user.
                    if (!this.attendees.contains(me)) {
                        this.attendees.add(me);
                        this.likeCount++;
                    }
                }
            }

        }
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * totalCount starts from the comment count passed in, so it can differ from getItemCount.
     */
    public void addItem(ListEntry item) {
		items.add(item);
        totalCount++;
    }

    public long getSenderId() {
        return sender.getVersion();
    }

    public String getSenderPicture() {
        return sender.getPictureUrl();
    }

    public String getSenderName() {
        return sender.name();
    }

    /**
     * An index outside the list returns null instead of throwing.
     */
    public ListEntry getItem(int index) {
        if (items.size() > index && index >= 0) {
            return items.get(index);
        }

        return null;
    }

	public int getTotalCount() {
		return totalCount;
	}

    public List<String> getTags() {
        return tags;
    }

    public String getLabel() {
        return label;
    }

    public Picture getSecondMedia() {
        return secondMedia;
    }

	public int getLikeCount() {
		return likeCount;
	}

	public List<Attendee> getAttendees() {
		return attendees;
	}

    public int getItemCount() {
        return items.size();
    }

    public String getText() {
        return text;
    }

    public Picture getFirstMedia() {
        return firstMedia;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isSenderVisible() {
        return sender.hasSerial();
    }

    public boolean isNotLiked() {
        return notLiked;
    }

    public boolean isShareable() {
        return shareable;
    }

    public void setSecondMedia(Picture secondMedia) {
        this.secondMedia = secondMedia;
    }

    public void setFirstMedia(Picture firstMedia) {
        this.firstMedia = firstMedia;
    }

    public void setLiked(boolean liked) {
        Attendee me = new Attendee();
        DataObject user = AttendeeService.getInstance().getAttendee();

        // With no current attendee nothing changes, including notLiked.
        if (user != null) {
            me.attendeeId = user.getVersion();
            me.userName = user.name();

            // Only a real change moves the count: liking while not liked adds the user, and
            // unliking while liked removes them. Repeating the current value changes nothing.
            if (liked && notLiked) {
                this.attendees.add(me);
                this.likeCount++;
            } else if (!liked && !notLiked) {
                this.attendees.remove(me);
                this.likeCount--;
            }

            this.notLiked = !liked;
        }
    }

    /**
	 * User who liked this message
	 */
	public static class Attendee implements Parcelable {

		public long attendeeId;
		public String userName;
		public boolean included = true;

		public Attendee() {}

        @Override
        public boolean equals(Object obj) {
            // Equality and hashCode both use attendeeId alone.
            return obj instanceof Attendee && ((Attendee) obj).attendeeId == attendeeId;
        }

        @Override
        public int hashCode() {
            return Long.valueOf(attendeeId).hashCode();
        }

        @Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Write order must match the read order in the Parcel constructor. included is not
			// written, so it is true after unparcelling.
			dest.writeString(this.userName);
			dest.writeLong(this.attendeeId);
		}

		protected Attendee(Parcel in) {
			this.userName = in.readString();
			this.attendeeId = in.readLong();
		}

		public static final Creator<Attendee> CREATOR = new Creator<Attendee>() {
			@Override
			public Attendee createFromParcel(Parcel source) {
				return new Attendee(source);
			}

			@Override
			public Attendee[] newArray(int size) {
				return new Attendee[size];
			}
		};
	}
}
