/*
 * Stand-in for Urban Airship's config options: the values the app gives at take-off, kept as given
 * (no push service is reached with them here).
 */
package com.urbanairship;

public class AirshipConfigOptions {

    /**
     * appKey and appSecret always hold the production values here, even when inProduction is
     * false, unlike Urban Airship, whose options hold the key and secret of the mode in use.
     */
    public final String appKey;
    public final String appSecret;
    public final String developmentAppKey;
    public final String developmentAppSecret;
    public final String[] allowedTransports;
    public final boolean inProduction;
    public final boolean analyticsEnabled;
    public final int logLevel;
    public final String notificationChannel;
    public final int notificationIcon;
    public final int notificationLargeIcon;
    public final String fcmSenderId;

    private AirshipConfigOptions(Builder builder) {
        appKey = builder.appKey;
        appSecret = builder.appSecret;
        developmentAppKey = builder.developmentAppKey;
        developmentAppSecret = builder.developmentAppSecret;
        allowedTransports = builder.allowedTransports;
        inProduction = builder.inProduction;
        analyticsEnabled = builder.analyticsEnabled;
        logLevel = builder.logLevel;
        notificationChannel = builder.notificationChannel;
        notificationIcon = builder.notificationIcon;
        notificationLargeIcon = builder.notificationLargeIcon;
        fcmSenderId = builder.fcmSenderId;
    }

    public static class Builder {
        private String appKey;
        private String appSecret;
        private String developmentAppKey;
        private String developmentAppSecret;
        /**
         * By default no transport is allowed here, unlike Urban Airship, whose default allows its
         * push transports.
         */
        private String[] allowedTransports = new String[0];
        private boolean inProduction;
        /**
         * Analytics starts off here, unlike Urban Airship, where it is on unless turned off.
         */
        private boolean analyticsEnabled;
        private int logLevel;
        private String notificationChannel;
        private int notificationIcon;
        private int notificationLargeIcon;
        private String fcmSenderId;

        public Builder setProductionAppKey(String key) {
            appKey = key;
            return this;
        }

        public Builder setProductionAppSecret(String secret) {
            appSecret = secret;
            return this;
        }

        public Builder setDevelopmentAppKey(String key) {
            developmentAppKey = key;
            return this;
        }

        public Builder setDevelopmentAppSecret(String secret) {
            developmentAppSecret = secret;
            return this;
        }

        public Builder setAllowedTransports(String[] transports) {
            allowedTransports = transports;
            return this;
        }

        public Builder setInProduction(boolean production) {
            inProduction = production;
            return this;
        }

        public Builder setAnalyticsEnabled(boolean enabled) {
            analyticsEnabled = enabled;
            return this;
        }

        public Builder setProductionLogLevel(int level) {
            logLevel = level;
            return this;
        }

        public Builder setNotificationChannel(String channel) {
            notificationChannel = channel;
            return this;
        }

        public Builder setNotificationIcon(int icon) {
            notificationIcon = icon;
            return this;
        }

        public Builder setNotificationLargeIcon(int icon) {
            notificationLargeIcon = icon;
            return this;
        }

        public Builder setFcmSenderId(String senderId) {
            fcmSenderId = senderId;
            return this;
        }

        /** Builds the options; a production config needs its key and secret. */
        public AirshipConfigOptions build() {
            String key = inProduction ? appKey : developmentAppKey;
            String secret = inProduction ? appSecret : developmentAppSecret;
            if (key == null || key.isEmpty() || secret == null || secret.isEmpty()) {
                throw new IllegalArgumentException("The app key and secret of the " + (inProduction ? "production" : "development") + " mode must be set");
            }
            return new AirshipConfigOptions(this);
        }
    }
}
