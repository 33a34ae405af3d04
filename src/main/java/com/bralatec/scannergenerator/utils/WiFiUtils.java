/*
 * Joins a Wi-Fi network from an SSID, a hidden flag, an authentication name and a password, and
 * reports progress and outcome in toasts. Each connectToWiFi call first registers a broadcast
 * receiver. On Android Q and later it then files a NetworkRequest built from a
 * WifiNetworkSpecifier, and the shared networkCallback binds the process to the network once it is
 * available. On older versions it adds and enables a WifiConfiguration. The receiver judges
 * success by comparing the connected SSID with ssidName, shows the result and then unregisters
 * itself. Permission helpers ask for and check the three Wi-Fi permissions under
 * REQUEST_WIFI_ACCESS.
 */
package com.bralatec.scannergenerator.utils;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bralatec.scannergenerator.R;
import com.bralatec.scannergenerator.parser.WiFiConfiguration;

public class WiFiUtils {

    public Context context;
    public BroadcastReceiver mReceiver;
    public final WifiManager wifiManager;
    public final ConnectivityManager cm;

    /**
     * Holds the last toast shown so showToast can cancel it, which keeps only the newest message
     * on screen.
     */
    public Toast toast;
    /**
     * SSID of the most recent attempt, read later by the receiver; each call overwrites it, so a
     * result is always compared against the latest request.
     */
    public String ssidName;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public final static int REQUEST_WIFI_ACCESS = 1209;

    public WiFiUtils(Context context) {
        this.context = context;
        // WifiManager is fetched through the application context, while the ConnectivityManager
        // comes from the given context.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void showToast(String msg){
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * strEncryption must match a WiFiConfiguration.Authentication constant name exactly: valueOf
     * is case-sensitive, so "WPA" works but "wpa" throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public void connectToWiFi(String ssid, boolean isHidden, String strEncryption, String password) {
        this.ssidName = ssid;
        registerReceiver();

        // From Q on, apps cannot switch Wi-Fi on, so the user is asked to do it and the method
        // returns, leaving the receiver from the previous step registered.
        if (!wifiManager.isWifiEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                showToast(context.getString(R.string.turn_on_wifi_message));
                return;
            } else {
                wifiManager.setWifiEnabled(true);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // set up the WifiNetworkSpecifier builder based on user's input
            WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder();
            builder.setSsid(ssid);
            builder.setIsHiddenSsid(isHidden);

            WiFiConfiguration.Authentication encryption = WiFiConfiguration.Authentication.valueOf(strEncryption);
            switch (encryption) {
                case WPA:
                    builder.setIsEnhancedOpen(false);
                    builder.setWpa2Passphrase(password);
                    break;
                case nopass:
                    // An open network is requested as a plain open one, not Enhanced Open (OWE),
                    // so no passphrase is set.
                    builder.setIsEnhancedOpen(false);
                    break;
                case WEP:
                    builder.setIsEnhancedOpen(false);
                    builder.setWpa2Passphrase(password);
                    break;
            }

            WifiNetworkSpecifier specifier = builder.build();
            NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
            requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            requestBuilder.setNetworkSpecifier(specifier);
            NetworkRequest request = requestBuilder.build();
            // The same callback object is passed on every call. ConnectivityManager rejects a
            // callback that is still registered, so the previous request is released first; one
            // that is no longer registered throws here, and there is nothing to release.
            try {
                cm.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException notRegistered) {
                // nothing to release
            }
            // The system asks the user to approve the network; on success it calls
            // networkCallback.onAvailable.
            cm.requestNetwork(request, networkCallback);
        } else {
            // old version
            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = "\"" + ssid + "\"";   // Please note the quotes. String should contain ssid in quotes
            conf.hiddenSSID = isHidden;

            WiFiConfiguration.Authentication authentication = WiFiConfiguration.Authentication.valueOf(strEncryption);
            switch (authentication) {
                case WEP:
                    // A key in quotes is read as an ASCII string rather than hex digits.
                    conf.wepKeys[0] = "\"" + password + "\"";
                    conf.wepTxKeyIndex = 0;
                    conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    break;
                case WPA:
                    // A quoted value is taken as a passphrase, not a raw hex key.
                    conf.preSharedKey = "\"" + password + "\"";
                    break;
                case nopass:
                    conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    break;
            }

            // addNetwork returns -1 on failure; in that case nothing is enabled, no "Connecting"
            // toast appears, and the receiver stays registered.
            int netId = wifiManager.addNetwork(conf);
            if (netId == -1) {
                String msg = "Failed to connect " + ssid + "(-1 error)";
                showToast(msg);
                return;
            }
            // Passing true disables the other configured networks, so the device tries this one.
            wifiManager.enableNetwork(netId, true);
        }

        // This is reached only after a Q+ request or a network added and enabled. The outcome is
        // reported later by the callback or the receiver.
        String msg = "Connecting to " + ssid;
        showToast(msg);
    }

    /**
     * One instance serves every request. Only onAvailable is overridden, so a lost or unavailable
     * network produces no message.
     */
    public ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            showToast("onAvailable: " + network);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Sends this process's traffic over the requested network instead of the system
                // default.
                cm.bindProcessToNetwork(network);
            }
        }
    };

    /**
     * Returns true when no request is needed (before M, or when isPermissionGranted already
     * holds). Otherwise it starts the permission request and returns false, and the answer arrives
     * in the activity's onRequestPermissionsResult.
     */
    public boolean grantAccessWifi(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isPermissionGranted()) {
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_WIFI_STATE,
                                Manifest.permission.CHANGE_WIFI_STATE,
                                Manifest.permission.CHANGE_NETWORK_STATE},
                        REQUEST_WIFI_ACCESS);
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    public boolean isPermissionGranted() {
        // Returns false only when all three permissions are denied. For example, with
        // ACCESS_WIFI_STATE granted and the other two denied, it returns true.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            Log.e("DB", "PERMISSION GRANTED");
            return true;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WIFI_ACCESS:
                // Reads the arrays by position, in the order requested in grantAccessWifi; the
                // toast appears only when all three entries match and are granted.
                if (permissions[0].equals(Manifest.permission.ACCESS_WIFI_STATE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[1].equals(Manifest.permission.CHANGE_WIFI_STATE)
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        if (permissions[2].equals(Manifest.permission.CHANGE_NETWORK_STATE)
                                && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                            showToast("Permission access wifi granted");
                        }
                    }
                }
        }
    }

    public void registerReceiver() {
        // Allows at most one receiver at a time, so repeated connect calls reuse the existing one
        // until a result removes it.
        if (context != null && mReceiver == null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    Log.e("WifiUtils", "onReceiver : " + intent.getAction());
                    // The state from before the attempt that a sticky broadcast brings at once is
                    // no result.
                    if (isInitialStickyBroadcast())
                        return;
                    // Only connectivity broadcasts carry this extra. Supplicant-state broadcasts
                    // have none and take the else branch.
                    final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                    if (networkInfo != null) {
                        if (networkInfo.isConnected()) {
                            // Wifi is connected. The SSID is reported in quotes.
                            String msg;
                            // getSSID wraps the name in quotes, so ssidName is quoted before
                            // comparing; with ssidName Home the check is against "\"Home\"". A
                            // connection to any other network counts as a failure.
                            if (wifiManager.getConnectionInfo().getSSID().equals("\"" + ssidName + "\"")) {
                                msg = "Connected to " + ssidName;
                            } else {
                                String NOT_CONNECTED = "Failed to connect";
                                msg =  NOT_CONNECTED + " " + ssidName;
                            }

                            showToast(msg);
                            unregisterReceiver();
                        }
                    } else {
                        // the supplicant reported an error for the connection attempt
                        if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                                && intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR)) {
                            // A supplicant error ends the attempt, so the failure is shown and the
                            // receiver removed, like after a connect.
                            String msg = "Failed to connect " + ssidName;
                            showToast(msg);
                            unregisterReceiver();
                        }
                    }

                    // The receiver is removed once a result is shown; intermediate states such as
                    // scanning or a disconnect keep it for the result that follows.
                }
            };
            // These are system broadcasts, which a LocalBroadcastManager never carries.
            context.registerReceiver(mReceiver, filter);
            Log.e("WifiUtils", "registerReceiver : ");
        }
    }

    public void unregisterReceiver() {
        // The guard makes a second call harmless, and clearing mReceiver lets registerReceiver
        // create a new receiver for the next attempt.
        if (context != null && mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
            Log.e("WifiUtils", "unregisterReceiver : ");
        }
    }
}
