/*
 * Runs under Robolectric. Each test sets up simulated Android services through shadows, then
 * checks the exact text or value that the helpers in DeviceUtils, PackageUtils,
 * NetConnectivityUtil, TelephonyUtils and Util read from them. Tests cover screen configuration,
 * package version, Wi-Fi state, telephony state and the device ID, and the account e-mail.
 * Expected strings fix each label, its line breaks and its wording.
 */
package com.ixdarel.util.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import com.ixdarel.util.data.VersionInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * One simulated Application per test; the shadow changes below apply to its services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "large-hdpi")
    public void deviceDetailsNameScreenSizeAndDensity() {
        String details = DeviceUtils.getDeviceDetails(app);
        // contains is used because the details hold more lines than these two; passing details as
        // the message prints the whole text when the check fails.
        assertTrue(details, details.contains("Screen Size: SCREEN_SIZE_LARGE\nScreen Density: HDPI\n"));
    }

    @Test
    public void packageDetailsAndAppVersionComeFromThePackageManager() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The package info is changed and reinstalled so that the helpers read these values from
        // the package manager.
        info.versionName = "2.4.1";
        info.versionCode = 17;
        shadowOf(app.getPackageManager()).installPackage(info);

        assertEquals("\nPackage Details:\nPackage Name: " + app.getPackageName()
                + "\nVersion: 2.4.1\nVersion Code: 17\n", PackageUtils.getPackageDetails(app));
        // Util.getAppVersion is expected to return "2.4.1", and VersionInfo parses its third part
        // as the release, giving 1.
        assertEquals(1, new VersionInfo(Util.getAppVersion(app)).getRelease());
    }

    @Test
    public void wifiDetailsFollowTheWifiNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network that exists but is disconnected gives "Available: Yes" and "Connected:
        // No".
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        // The connected line has no trailing newline, unlike the unavailable form at 205, so both
        // texts are checked exactly.
        assertEquals("\nWifi Details:\nWifi Available: Yes\nWifi Connected: No", NetConnectivityUtil.getWifiDetails(app));

        // With no Wi-Fi network and no active network, Wi-Fi reports unavailable and
        // isNetworkAvailable is false.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("\nWifi Details:\nWifi Available: No\n", NetConnectivityUtil.getWifiDetails(app));
        assertFalse(NetConnectivityUtil.isNetworkAvailable(app));
    }

    @Test
    public void telephonyDetailsAndImeiComeFromTheTelephonyManager() {
        // The phone-state permission is granted so that the telephony helpers can read the device
        // ID and the other state set below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setNetworkOperatorName("Airtel");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setDataState(TelephonyManager.DATA_CONNECTED);
        shadowOf(tm).setDeviceId("356938035643809");

        // Data state and phone type are printed with spaces, while network type and SIM state keep
        // their underscored constant names.
        assertEquals("\nTelephony Details:\nData Connection State: DATA CONNECTED\nPhone Type: PHONE TYPE GSM\n"
                + "Network Type: NETWORK_TYPE_LTE\nNetwork Operator Name: Airtel\nSIM State: SIM_STATE_READY\n",
                TelephonyUtils.getTelephonyDetails(app));
        assertEquals("356938035643809", Util.getDeviceIMEI(app));
    }

    @Test
    public void emailIsTheFirstAccountNamedLikeAnEmail() {
        AccountManager accounts = AccountManager.get(app);
        // With no accounts at all, getEmail gives null.
        assertNull(Util.getEmail(app));
        // The first account's name is not an e-mail address, so it is skipped and the second one
        // is returned.
        shadowOf(accounts).addAccount(new Account("ada_handle", "com.twitter"));
        shadowOf(accounts).addAccount(new Account("ada@example.org", "com.google"));
        assertEquals("ada@example.org", Util.getEmail(app));
    }
}
