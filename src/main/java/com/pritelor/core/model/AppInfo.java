/*
 * Holds a snapshot of the app's info that is copied once from an AppInfoProvider.AppInfoBuilder
 * and never changes afterwards. Most getters return a stored field, often one field under two
 * names. The event-based keys (pid, user key, auth key, user id) all come down to the event code.
 * The web url and slug are read from the registration's raw JSON on each call, and the support
 * email from the settings. Equality and hashing cover the twenty stored fields, so two snapshots
 * built from the same values are interchangeable.
 */
package com.pritelor.core.model;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

import app.event.data.EventDto;

/**
 * A snapshot of the dynamic info of the app that {@link AppInfoProvider} publishes: the device, the
 * app's version, the current event (its code and its registration) and the database versions.
 */
public class AppInfo {

    /**
     * Every field is final and assigned only in the constructor, so new app info means a new
     * AppInfo built from a new builder.
     */
    private final String sdkLevel;
    private final String osVersion;
    private final String deviceId;
    private final String brand;
    private final String device;
    private final String model;
    private final String packageId;
    private final String productVersion;
    private final String environment;
    private final int applicationVersion;
    private final String appCode;
    private final String eventCode;
    private final EventDto event;
    private final String clusterGroup;
    private final Uri baseUrl;
    private final String attendeeGroupCode;
    private final String playstoreUpgradeUrl;
    private final String appstoreUpgradeUrl;
    private final int scheduleDbVersion;
    private final String attendeeDbVersion;

    /**
     * Each builder value is copied as it stands, nulls included; nothing is checked or given a
     * default here.
     */
    public AppInfo(AppInfoProvider.AppInfoBuilder builder) {
        sdkLevel = builder.getSdkLevel();
        osVersion = builder.getOsVersion();
        deviceId = builder.getDeviceId();
        brand = builder.getBrand();
        device = builder.getDevice();
        model = builder.getModel();
        packageId = builder.getPackageId();
        productVersion = builder.getProductVersion();
        environment = builder.getEnvironment();
        applicationVersion = builder.getApplicationVersion();
        appCode = builder.getAppCode();
        eventCode = builder.getEventCode();
        // The registration comes from the builder's device registration; event(), getEvent() and
        // getEventDto() all return this one field.
        event = builder.getDeviceRegistration();
        clusterGroup = builder.getClusterGroup();
        baseUrl = builder.getBaseUrl();
        attendeeGroupCode = builder.getAttendeeGroupCode();
        playstoreUpgradeUrl = builder.getPlaystoreUpgradeUrl();
        appstoreUpgradeUrl = builder.getAppstoreUpgradeUrl();
        scheduleDbVersion = builder.getScheduleDbVersion();
        attendeeDbVersion = builder.getAttendeeDbVersion();
    }

    public String getEventCode() {
        return eventCode;
    }

    /**
     * Returns the same field as getEventCode(); pairs such as appId/getAppCode and
     * deviceId/getDeviceId below likewise give one field under two names.
     */
    public String eventCode() {
        return eventCode;
    }

    /**
     * The id under which the event's data (favorites, answers, ...) is kept: the event code.
     */
    public String getPid() {
        return eventCode;
    }

    /**
     * The same as {@link #getPid()}, but never null.
     */
    public String getPidSafe() {
        return eventCode == null ? "" : eventCode;
    }

    /**
     * The registration of the current event, or null when none is known.
     */
    public EventDto event() {
        return event;
    }

    public EventDto getEvent() {
        return event;
    }

    public EventDto getEventDto() {
        return event;
    }

    public String getTitle() {
        // Uses the registration's title only when a registration exists and its title is
        // non-empty; with no registration, or an empty title, the event code is returned, which
        // may itself be null.
        return event != null && !TextUtils.isEmpty(event.getTitle()) ? event.getTitle() : eventCode;
    }

    public String getShortTitle() {
        // Because the short title is just the event code, getUserKey, getAuthKey and getUserId
        // below all return the same value as getPid().
        return eventCode;
    }

    /**
     * The key that the user's tokens and stores are kept under: the current event.
     */
    public String getUserKey() {
        return getShortTitle();
    }

    public String getAuthKey() {
        return getShortTitle();
    }

    public String getUserId() {
        return getShortTitle();
    }

    public String getWebUrl() {
        return eventValue("web_url");
    }

    public String getWebSlug() {
        return eventValue("web_slug");
    }

    /**
     * Parses the registration's JSON again on every call, since nothing is cached. It gives null
     * when there is no registration, the JSON text is empty or cannot be parsed, or the key is
     * absent or JSON null.
     */
    private String eventValue(String key) {
        if (event == null || TextUtils.isEmpty(event.getJson())) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(event.getJson());
            // The has check avoids the exception that getString throws for a missing key, and the
            // isNull check makes a JSON null come back as Java null instead of text; any other
            // value, such as a number, is returned as its string form.
            return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The address of the event's support (setting CONFIG_support_email), or null.
     */
    public String getSupportEmail() {
        // Read from the settings at call time rather than from the snapshot, so it takes no part
        // in equals or hashCode and can differ between calls on the same instance.
        return app.res.Settings.getString("CONFIG_support_email");
    }

    public String getAppCode() {
        return appCode;
    }

    public String appId() {
        return appCode;
    }

    public String getClusterGroup() {
        return clusterGroup;
    }

    public String eventbaseCluster() {
        return clusterGroup;
    }

    public String getAttendeeGroupCode() {
        return attendeeGroupCode;
    }

    public String clientCode() {
        return attendeeGroupCode;
    }

    public Uri getBaseUrl() {
        return baseUrl;
    }

    public String getPlaystoreUpgradeUrl() {
        return playstoreUpgradeUrl;
    }

    public String getAppstoreUpgradeUrl() {
        return appstoreUpgradeUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String deviceId() {
        return deviceId;
    }

    public String getDeviceManufacturer() {
        return brand;
    }

    public String getDeviceName() {
        return device;
    }

    public String device() {
        return device;
    }

    public String getDeviceModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String platformVersion() {
        return osVersion;
    }

    public String getSdkLevel() {
        return sdkLevel;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String productVersion() {
        return productVersion;
    }

    /**
     * The app's version name.
     */
    public String getAppVersion() {
        return environment;
    }

    /**
     * The app's version code.
     */
    public int build() {
        return applicationVersion;
    }

    public int getScheduleDbVersion() {
        return scheduleDbVersion;
    }

    public int scheduleDbVersion() {
        return scheduleDbVersion;
    }

    public String getAttendeeDbVersion() {
        return attendeeDbVersion;
    }

    public String attendeeDbVersion() {
        return attendeeDbVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppInfo)) return false;
        AppInfo that = (AppInfo) o;
        // Compares the two int fields with == and the other eighteen with Objects.equals, so two
        // null values count as equal. The registration is compared through EventDto's own equals.
        return applicationVersion == that.applicationVersion
                && scheduleDbVersion == that.scheduleDbVersion
                && Objects.equals(sdkLevel, that.sdkLevel)
                && Objects.equals(osVersion, that.osVersion)
                && Objects.equals(deviceId, that.deviceId)
                && Objects.equals(brand, that.brand)
                && Objects.equals(device, that.device)
                && Objects.equals(model, that.model)
                && Objects.equals(packageId, that.packageId)
                && Objects.equals(productVersion, that.productVersion)
                && Objects.equals(environment, that.environment)
                && Objects.equals(appCode, that.appCode)
                && Objects.equals(eventCode, that.eventCode)
                && Objects.equals(event, that.event)
                && Objects.equals(clusterGroup, that.clusterGroup)
                && Objects.equals(baseUrl, that.baseUrl)
                && Objects.equals(attendeeGroupCode, that.attendeeGroupCode)
                && Objects.equals(playstoreUpgradeUrl, that.playstoreUpgradeUrl)
                && Objects.equals(appstoreUpgradeUrl, that.appstoreUpgradeUrl)
                && Objects.equals(attendeeDbVersion, that.attendeeDbVersion);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the twenty fields that equals compares, so equal snapshots get equal
        // hashes; a field added to one method must be added to the other as well.
        return Objects.hash(sdkLevel, osVersion, deviceId, brand, device, model, packageId, productVersion,
                environment, applicationVersion, appCode, eventCode, event, clusterGroup, baseUrl,
                attendeeGroupCode, playstoreUpgradeUrl, appstoreUpgradeUrl, scheduleDbVersion, attendeeDbVersion);
    }
}
