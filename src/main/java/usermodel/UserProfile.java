/*
 * Holds the signed-in user's profile as mutable fields that a subclass fills through the
 * constructor and callers change through setters. Metadata is not a constructor argument, so it
 * stays null until setMetadata is called. Equality and the hash code cover all nine fields, so two
 * profiles match only when every field, metadata included, is equal.
 */
package usermodel;

import java.util.Map;
import java.util.Objects;

/**
 * The signed-in user's profile: names, pictures, email, extra fields (metadata), whether it is
 * active and how its details are shown. A null field is one that is not known.
 */
public abstract class UserProfile {
    private String firstName;
    private String lastName;
    private String profileName;
    private String pictureUrl;
    private String pictureBigUrl;
    private String email;
    /**
     * Null until set; setMetadata stores the caller's map itself, so later changes to that map
     * show here.
     */
    private Map<String, String> metadata;
    /**
     * Boolean rather than boolean so that null can mean the state is not known; Objects.equals
     * treats null and false as different.
     */
    private Boolean active;
    private String displayType;

    protected UserProfile(String firstName, String lastName, String profileName, String pictureUrl,
                          String pictureBigUrl, String email, Boolean active, String displayType) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.profileName = profileName;
        this.pictureUrl = pictureUrl;
        this.pictureBigUrl = pictureBigUrl;
        this.email = email;
        this.active = active;
        this.displayType = displayType;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPictureBigUrl() {
        return pictureBigUrl;
    }

    public void setPictureBigUrl(String pictureBigUrl) {
        this.pictureBigUrl = pictureBigUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An instanceof test rather than a class check, so profiles of different subclasses with
        // the same field values are equal.
        if (!(o instanceof UserProfile)) {
            return false;
        }
        UserProfile p = (UserProfile) o;
        // Objects.equals lets two null fields match; metadata is compared as a Map, entry by
        // entry.
        return Objects.equals(firstName, p.firstName) && Objects.equals(lastName, p.lastName)
                && Objects.equals(profileName, p.profileName) && Objects.equals(pictureUrl, p.pictureUrl)
                && Objects.equals(pictureBigUrl, p.pictureBigUrl) && Objects.equals(email, p.email)
                && Objects.equals(metadata, p.metadata) && Objects.equals(active, p.active)
                && Objects.equals(displayType, p.displayType);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal profiles share a hash code. Because setters
        // change those fields, the hash changes after a setter runs, which matters while the
        // profile is held in a hash set or used as a map key.
        return Objects.hash(firstName, lastName, profileName, pictureUrl, pictureBigUrl, email, metadata, active, displayType);
    }
}
