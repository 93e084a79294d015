/*
 * Gathers app version, build and device details once per process into a lazily created singleton
 * that takes its context from BaseApplication. The constructor reads the package version and Build
 * fields straight away. setup() has to be called afterwards to start WebKit cookie syncing and
 * fill the telephony, Wi-Fi and time-zone fields. Those fields stay null unless READ_PHONE_STATE
 * has been granted by the time setup() runs.
 */
package com.garrovo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.webkit.CookieSyncManager;

import java.util.TimeZone;
import java.util.UUID;

import pub.devrel.easypermissions.EasyPermissions;

public class SystemSettings {
    private Context mContext;
    private static SystemSettings shareInstance = null ;

    private String m_appVersion;
    private String m_appVersionCode;
    private String m_deviceToken;
    private String m_macAddr;
    private String m_cellBrand;
    private String m_cellModel;
    private String m_simOperatorName;
    private String m_systemVersion;
    private String m_timeZone;

    private String m_equipmentId;

    final private String  	COOKIE_NAME_ID      = "ZhiHuiYan";

    // constructor
    private SystemSettings() {
        // BaseApplication.getInstance() must already return a context before the first
        // getInstance() call, because getManifest() on the next line uses it at once.
        this.mContext = BaseApplication.getInstance();
        getManifest();

        m_systemVersion = "android " + android.os.Build.VERSION.RELEASE ;
        m_cellBrand = android.os.Build.BRAND;
        m_cellModel = android.os.Build.MODEL;

        // A model of exactly "sdk" replaces "android <release>" with the plain string "sdk".
        if ( m_cellModel.equals("sdk") ) {
            m_systemVersion = m_cellModel;
        }
    }

    /**
     * Synchronized so that two threads racing on the first call still build only one instance,
     * which then lives for the rest of the process.
     */
    public static synchronized SystemSettings getInstance() {
        if ( shareInstance == null ) {
            shareInstance = new SystemSettings();
        }
        return shareInstance;
    }

    /**
     * Calling this again repeats the permission check, so fields missed for lack of
     * READ_PHONE_STATE are filled once it is granted.
     */
    public void setup() {
        // sync COOKIE between Android & WebKit
        CookieSyncManager.createInstance(this.mContext );

        // setup device information

        getDeviceInfo();

    }

    /**
     * The version code is turned into a string by concatenation, so 42 becomes "42". If the
     * package lookup fails, both version fields stay null.
     */
    private void getManifest() {
        try {
            PackageInfo packageInfo =  mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            this.m_appVersion = packageInfo.versionName;
            m_appVersionCode = ""+packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    private void getDeviceInfo() {
        // Every field set below depends on this check, so without the permission they all keep
        // their previous values, which are null on the first run.
        if(EasyPermissions.hasPermissions(mContext, Manifest.permission.READ_PHONE_STATE)){
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            m_equipmentId = tm.getDeviceId();
            final String tmDevice, tmSerial, androidId;
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = ""
                    + android.provider.Settings.Secure.getString(mContext
                    .getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            // The "" + prefixes above turn null results into "null", so hashCode() never sees
            // null. The high long is the widened ANDROID_ID hash, and the low long ORs the
            // device-id hash shifted into the upper 32 bits with the widened serial hash.
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            // The raw device id stored above is replaced by this UUID string, which also becomes
            // m_deviceToken.
            m_equipmentId = deviceUuid.toString();
            m_simOperatorName = tm.getSimOperator();
            // A null or empty operator code is stored as "none", so this field is never empty once
            // the block has run.
            if ((m_simOperatorName == null) || (m_simOperatorName.length() == 0)) {
                m_simOperatorName = "none";
            }

            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

            if (wifiManager != null) {
                WifiInfo wi = wifiManager.getConnectionInfo();

                if (wi != null) {
                    m_macAddr = wi.getMacAddress();
                }
            }

            // A missing MAC address is stored as an empty string instead of null.
            if (m_macAddr == null)
                m_macAddr = "";

            m_deviceToken = m_equipmentId;

            // Stores the zone ID, such as "Asia/Shanghai", rather than an offset.
            m_timeZone = TimeZone.getDefault().getID();
        }
    }
}
