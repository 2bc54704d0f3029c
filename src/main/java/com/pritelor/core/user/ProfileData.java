package com.pritelor.core.user;

import usermodel.UserProfile;

/**
 * A user profile built from known values (the attendee record or stored preferences).
 */
public class ProfileData extends UserProfile {
    public ProfileData(String firstName, String lastName, String profileName, String pictureUrl,
                       String pictureBigUrl, String email, Boolean active, String displayType) {
        super(firstName, lastName, profileName, pictureUrl, pictureBigUrl, email, active, displayType);
    }
}
