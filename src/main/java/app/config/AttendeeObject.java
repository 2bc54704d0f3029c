/*
 * Static reads of the about screen's feedback and support mail texts and its info text from the
 * event's settings; the private constructor keeps the class from being instantiated.
 */
package app.config;

import app.res.Settings;

/**
 * The event's texts for the about screen's mails and info row, read from its settings.
 */
public final class AttendeeObject {

    private AttendeeObject() {
    }

    public static String getFeedbackMessage() {
        return Settings.getNonNullString("CONFIG_about_feedback_message", "");
    }

    public static String getFeedbackSubject() {
        return Settings.getNonNullString("CONFIG_about_feedback_subject", "");
    }

    public static String getFeedbackEmail() {
        return Settings.getNonNullString("CONFIG_about_feedback_email", "");
    }

    public static String getSupportSubject() {
        return Settings.getNonNullString("CONFIG_about_support_subject", "");
    }

    public static String getInfoText() {
        // Unlike the four getters above, this one passes Settings no fallback value.
        return Settings.getString("CONFIG_about_info_text");
    }
}
