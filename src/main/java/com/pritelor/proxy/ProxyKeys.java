package com.pritelor.proxy;

/**
 * Fallback values of the proxy settings that {@link proxy.config.ProxyConfig} reads.
 */
public final class ProxyKeys {

    /** Path version of the proxy endpoints. */
    public static final String DEFAULT_VERSION = "v1";

    /** No built-in proxy host: the address comes from the setting API_EB_proxy_host. */
    public static final String DEFAULT_HOST = "";

    public static final String DEFAULT_ERROR_MESSAGE = "Something went wrong. Please try again later.";

    public static final String DEFAULT_MISSING_CLUSTER_GROUP_ERROR_TITLE = "Event not available";

    public static final String DEFAULT_MEETING_ORGANIZER_TITLE = "Organizer";

    public static final String DEFAULT_MEETING_PARTICIPANTS_TITLE = "Participants";

    public static final String DEFAULT_MEETING_STATUS_TITLE = "Status";

    /** Status names shown as they are sent. */
    public static final String DEFAULT_MEETING_STATUS_MAPPING = "{}";

    /** Drawable name of the meetings' top-right icon. */
    public static final String DEFAULT_MEETINGS_TOP_RIGHT_ICON_NAME = "meetings_top_right_icon";

    public static final String DEFAULT_REGISTRATION_ADD_SUCCESS_MESSAGE = "You are registered for this session.";

    public static final String DEFAULT_REGISTRATION_ADD_WAITLIST_MESSAGE = "You are on the waitlist for this session.";

    public static final String DEFAULT_REGISTRATION_FAILURE_MESSAGE = "The registration could not be completed.";

    public static final String DEFAULT_REGISTRATION_REMOVE_SUCCESS_MESSAGE = "Your registration was removed.";

    public static final String DEFAULT_REGISTRATION_PENDING_AFFIRMATIVE_TITLE = "Remove";

    public static final String DEFAULT_REGISTRATION_PENDING_NEGATIVE_TITLE = "Keep";

    public static final String DEFAULT_REGISTRATION_PENDING_REMOVAL_MESSAGE = "Do you want to remove this registration?";

    private ProxyKeys() {
    }
}
