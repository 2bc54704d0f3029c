/*
 * Holds twelve device and application properties of an Android client as immutable values behind
 * the ClientInfo getters. Values are collected through the nested builder's chained setters, and
 * build() passes them to the private constructor, so code outside this class can create an
 * instance only through the builder. Equality and hashing cover all twelve values, and a null
 * counts as a value of its own.
 */
package clientinfo;

/**
 * Android implementation of {@link ClientInfo}
 */
final class AndroidClientInfo extends ClientInfo {

    /**
     * Every field is final and assigned once in the constructor, and any of them is null if the
     * builder's setter for it was never called.
     */
    private final String manufacturer;
    private final String fingerprint;
    private final String osBuild;
    private final String locale;
    private final String country;
    private final String mccMnc;
    private final String model;
    /**
     * A boxed Integer, so it can stay null when unset, unlike an int.
     */
    private final Integer sdkVersion;
    private final String hardware;
    private final String device;
    private final String product;
    private final String applicationBuild;


    /**
     * Builder instance for {@link AndroidClientInfo}
     */
    final static class AndroidClientInfoBuilder extends ClientInfo.ClientInfoBuilder {
        /**
         * Builder fields start null, and each setter call overwrites them, so the last call for a
         * property wins.
         */
        private String manufacturer;
        private String fingerprint;
        private String osBuild;
        private String locale;
        private String country;
        private String mccMnc;
        private String model;
        private Integer sdkVersion;
        private String hardware;
        private String device;
        private String product;
        private String applicationBuild;

        /**
         * Each setter stores the value without checks and returns this builder as the base builder
         * type, so calls chain until build().
         */
        @Override
        public ClientInfo.ClientInfoBuilder setManufacturer(final String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        @Override
        public ClientInfo.ClientInfoBuilder setFingerprint(final String fingerprint) {
            this.fingerprint = fingerprint;
            return this;
        }

        @Override
        public ClientInfo.ClientInfoBuilder setOsBuild(final String osBuild) {
            this.osBuild = osBuild;
            return this;
        }

        @Override
        public ClientInfo.ClientInfoBuilder setLocale(final String locale) {
            this.locale = locale;
            return this;
        }

        @Override
        public ClientInfo.ClientInfoBuilder setCountry(final String country) {
            this.country = country;
            return this;
        }

        @Override
        public ClientInfo.ClientInfoBuilder setMccMnc(final String mccMnc) {
            this.mccMnc = mccMnc;
            return this;
        }

        @Override
        public ClientInfo.ClientInfoBuilder setModel(final String model) {
            this.model = model;
            return this;
        }

        @Override
        public ClientInfo.ClientInfoBuilder setSdkVersion(final Integer sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        @Override
        public ClientInfo.ClientInfoBuilder setHardware(final String hardware) {
            this.hardware = hardware;
            return this;
        }

        @Override
        public ClientInfo.ClientInfoBuilder setDevice(final String device) {
            this.device = device;
            return this;
        }

        @Override
        public ClientInfo.ClientInfoBuilder setProduct(final String product) {
            this.product = product;
            return this;
        }

        @Override
        public ClientInfo.ClientInfoBuilder setApplicationBuild(final String applicationBuild) {
            this.applicationBuild = applicationBuild;
            return this;
        }

        /**
         * Arguments are matched by position in the constructor's order, which differs from the
         * field order. Eleven of them are Strings, so swapping two would still compile and mix up
         * the values. Each call makes a new instance from the builder's current values, so the
         * builder can be reused.
         */
        @Override
        public ClientInfo build() {
            return new AndroidClientInfo(
                    sdkVersion, model, hardware, device, product,
                    osBuild, manufacturer, fingerprint, locale, country, mccMnc, applicationBuild
            );
        }
    }

    /**
     * Private, so instances come only through the builder; each argument is copied into its field
     * unchecked.
     */
    private AndroidClientInfo(
            final Integer sdkVersion, final String model,
            final String hardware, final String device,
            final String product, final String osBuild,
            final String manufacturer, final String fingerprint,
            final String locale, final String country,
            final String mccMnc,  final String applicationBuild) {
        this.sdkVersion = sdkVersion;
        this.model = model;
        this.hardware = hardware;
        this.device = device;
        this.product = product;
        this.osBuild = osBuild;
        this.manufacturer = manufacturer;
        this.fingerprint = fingerprint;
        this.locale = locale;
        this.country = country;
        this.mccMnc = mccMnc;
        this.applicationBuild = applicationBuild;
    }

    /**
     * The getters return the stored references unchanged, including null.
     */
    @Override
    public String getManufacturer() {
        return this.manufacturer;
    }

    @Override
    public String getFingerprint() {
        return this.fingerprint;
    }

    @Override
    public String getOsBuild() {
        return this.osBuild;
    }

    @Override
    public String getLocale() {
        return this.locale;
    }

    @Override
    public String getCountry() {
        return this.country;
    }

    @Override
    public String getMccMnc() {
        return this.mccMnc;
    }

    @Override
    public String getModel() {
        return this.model;
    }

    @Override
    public Integer getSdkVersion() {
        return this.sdkVersion;
    }

    @Override
    public String getHardware() {
        return this.hardware;
    }

    @Override
    public String getDevice() {
        return this.device;
    }

    @Override
    public String getProduct() {
        return this.product;
    }

    @Override
    public String getApplicationBuild() {
        return this.applicationBuild;
    }

    @Override
    public String toString() {
        // String concatenation renders unset values as the text null.
        return "AndroidClientInfo{" +
                "sdkVersion=" + sdkVersion +
                ", model=" + model +
                ", hardware=" + hardware +
                ", device=" + device +
                ", product=" + product +
                ", osBuild=" + osBuild +
                ", manufacturer=" + manufacturer +
                ", fingerprint=" + fingerprint +
                ", locale=" + locale +
                ", country=" + country +
                ", mccMnc=" + mccMnc +
                ", applicationBuild=" + applicationBuild +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        // The same instance is equal at once, without comparing fields.
        if (o == this) return true;
        // Any ClientInfo is accepted, not just this class, and its values are read through its
        // getters. Another ClientInfo subclass that returns the same twelve values therefore
        // compares equal from this side.
        if (o instanceof ClientInfo) {
            ClientInfo that = (ClientInfo) o;
            // Each property is compared null-safely: two nulls match, a null and a non-null do
            // not, and otherwise equals decides. The chain stops at the first mismatch.
            return (this.sdkVersion == null ? that.getSdkVersion() == null : this.sdkVersion.equals(that.getSdkVersion()))
                    && (this.model == null ? that.getModel() == null : this.model.equals(that.getModel()))
                    && (this.hardware == null ? that.getHardware() == null : this.hardware.equals(that.getHardware()))
                    && (this.device == null ? that.getDevice() == null : this.device.equals(that.getDevice()))
                    && (this.product == null ? that.getProduct() == null : this.product.equals(that.getProduct()))
                    && (this.osBuild == null ? that.getOsBuild() == null : this.osBuild.equals(that.getOsBuild()))
                    && (this.manufacturer == null ? that.getManufacturer() == null : this.manufacturer.equals(that.getManufacturer()))
                    && (this.fingerprint == null ? that.getFingerprint() == null : this.fingerprint.equals(that.getFingerprint()))
                    && (this.locale == null ? that.getLocale() == null : this.locale.equals(that.getLocale()))
                    && (this.country == null ? that.getCountry() == null : this.country.equals(that.getCountry()))
                    && (this.mccMnc == null ? that.getMccMnc() == null : this.mccMnc.equals(that.getMccMnc()))
                    && (this.applicationBuild == null ? that.getApplicationBuild() == null : this.applicationBuild.equals(that.getApplicationBuild()));
        }
        // Null and objects that are not ClientInfo fail the instanceof test and end here.
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the twelve fields in the same order as equals by multiplying by 1000003 and
        // XOR-ing in each hash, with int overflow wrapping. A null adds 0 but still takes its
        // multiply, so the same value in a different field gives a different result. For example,
        // h is 1000003 after the first multiply, and an sdkVersion of 30 (Integer hash 30) makes
        // it 1000003 ^ 30 = 1000029.
        int h = 1;
        h *= 1000003;
        h ^= (sdkVersion == null) ? 0 : sdkVersion.hashCode();
        h *= 1000003;
        h ^= (model == null) ? 0 : model.hashCode();
        h *= 1000003;
        h ^= (hardware == null) ? 0 : hardware.hashCode();
        h *= 1000003;
        h ^= (device == null) ? 0 : device.hashCode();
        h *= 1000003;
        h ^= (product == null) ? 0 : product.hashCode();
        h *= 1000003;
        h ^= (osBuild == null) ? 0 : osBuild.hashCode();
        h *= 1000003;
        h ^= (manufacturer == null) ? 0 : manufacturer.hashCode();
        h *= 1000003;
        h ^= (fingerprint == null) ? 0 : fingerprint.hashCode();
        h *= 1000003;
        h ^= (locale == null) ? 0 : locale.hashCode();
        h *= 1000003;
        h ^= (country == null) ? 0 : country.hashCode();
        h *= 1000003;
        h ^= (mccMnc == null) ? 0 : mccMnc.hashCode();
        h *= 1000003;
        h ^= (applicationBuild == null) ? 0 : applicationBuild.hashCode();
        return h;
    }
}
