/*
 * Holds the device and app context that the event classes embed as their "device" object when
 * serialized with Gson. DeviceInfoBuilder collects fourteen values through chained setters, and
 * build() passes them to the private constructor. That constructor also sets envType from the
 * test-server setting at that moment. A few getters expose ip, language, country and version
 * names, and the builder itself can report its country before build() is called.
 */
package com.cs.glive.common.analytics;

import com.cs.glive.test.config.TestServerConfig;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @SerializedName("did")
    private String did;
    @SerializedName("dtype")
    private int dtype;  //设备类型
    @SerializedName("lang")
    private String lang;  //语言
    @SerializedName("country")
    private String country;
    @SerializedName("channel")
    private String channel;
    @SerializedName("ip")
    private String ip;
    @SerializedName("isp")
    private String isp;
    @SerializedName("net_type")
    private String netType;
    @SerializedName("phone_model")
    private String phoneModel;  //手机型号
    @SerializedName("app_version_number")
    private int appVersionNumber;   //app版本号
    @SerializedName("app_version_name")
    private String appVersionName;  //app版本名
    @SerializedName("system_version_name")
    private String systemVersionName;  //系统版本名
    @SerializedName("city")
    private String city;   //城市
    @SerializedName("region_name")
    private String regionName;
    @SerializedName("env_type")
    private int envType;   //env_type:1 release环境 2 调试环境

    /**
     * envType has no builder setter and is fixed here from TestServerConfig.isTestServer(). Two
     * objects built from the same builder can therefore differ if that setting changes between
     * build() calls. The result is stored, not re-read when the object is serialized. dtype and
     * appVersionNumber are written as 0 when never set.
     */
    private DeviceInfo(DeviceInfoBuilder builder) {
        this.did = builder.did;
        this.dtype = builder.dtype;
        this.lang = builder.lang;
        this.country = builder.country;
        this.channel = builder.channel;
        this.ip = builder.ip;
        this.isp = builder.isp;
        this.netType = builder.netType;
        this.phoneModel = builder.phoneModel;
        this.appVersionNumber = builder.appVersionNumber;
        this.appVersionName = builder.appVersionName;
        this.systemVersionName = builder.systemVersionName;
        this.city = builder.city;
        this.regionName = builder.regionName;
        // A true result gives 2, and anything else gives 1, so envType is never left at its
        // default 0.
        if (TestServerConfig.isTestServer())
            this.envType = 2;
        else
            this.envType = 1;
    }

    /**
     * Lists every field except envType, so this output does not show the environment value that
     * Gson will write.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "did='" + did + '\'' +
                ", dtype=" + dtype +
                ", lang='" + lang + '\'' +
                ", country='" + country + '\'' +
                ", channel='" + channel + '\'' +
                ", ip='" + ip + '\'' +
                ", isp='" + isp + '\'' +
                ", netType='" + netType + '\'' +
                ", phoneModel='" + phoneModel + '\'' +
                ", appVersionNumber=" + appVersionNumber +
                ", appVersionName='" + appVersionName + '\'' +
                ", systemVersionName='" + systemVersionName + '\'' +
                ", city='" + city + '\'' +
                ", regionName='" + regionName + '\'' +
                '}';
    }

    /**
     * Every field starts as null or 0. Gson's defaults omit the null ones, so unset strings vanish
     * from the device object, while unset ints still appear as 0.
     */
    public static final class DeviceInfoBuilder {
        private String did;
        private int dtype;
        private String lang;
        private String country;
        private String channel;
        private String ip;
        private String isp;
        private String netType;
        private String phoneModel;
        private int appVersionNumber;
        private String appVersionName;
        private String systemVersionName;
        private String city;
        private String regionName;

        public DeviceInfoBuilder setDid(String did) {
            this.did = did;
            return this;
        }

        public DeviceInfoBuilder setDtype(int dtype) {
            this.dtype = dtype;
            return this;
        }

        public DeviceInfoBuilder setLang(String lang) {
            this.lang = lang;
            return this;
        }

        public DeviceInfoBuilder setAppVersionNumber(int appVersionNumber) {
            this.appVersionNumber = appVersionNumber;
            return this;
        }

        public DeviceInfoBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        public DeviceInfoBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public DeviceInfoBuilder setIp(String ip) {
            this.ip = ip;
            return this;
        }

        public DeviceInfoBuilder setIsp(String isp) {
            this.isp = isp;
            return this;
        }

        public DeviceInfoBuilder setNetType(String netType) {
            this.netType = netType;
            return this;
        }

        public DeviceInfoBuilder setPhoneModel(String phoneModel) {
            this.phoneModel = phoneModel;
            return this;
        }

        public DeviceInfoBuilder setAppVersionName(String appVersionName) {
            this.appVersionName = appVersionName;
            return this;
        }

        public DeviceInfoBuilder setSystemVersionName(String systemVersionName) {
            this.systemVersionName = systemVersionName;
            return this;
        }

        public DeviceInfoBuilder setCity(String city) {
            this.city = city;
            return this;
        }

        public DeviceInfoBuilder setRegionName(String regionName) {
            this.regionName = regionName;
            return this;
        }

        public DeviceInfo build() {
            return new DeviceInfo(this);
        }

        /**
         * Returns the country set on this builder so far, or null if setCountry has not been
         * called. It reads builder state only, so no DeviceInfo needs to exist yet.
         */
        public String getCountry() {
            return country;
        }
    }

    /**
     * Getters exist only for ip, lang, country, appVersionName and systemVersionName. The other
     * fields are reachable only by reflection, such as Gson.
     */
    public String getIp(){return ip;}

    public String getLang() {
        return lang;
    }

    public String getCountry() {
        return country;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getSystemVersionName() {
        return systemVersionName;
    }
}
