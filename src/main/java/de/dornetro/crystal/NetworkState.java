/*
 * Constructing an instance samples the device. hasPhone is true unless the phone type is none, and
 * wifiConnected reflects the wifi network's connection. Both fields are static, so each new
 * instance overwrites the values other classes read.
 */
package de.dornetro.crystal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

class NetworkState {

	static boolean hasPhone;
    static boolean wifiConnected;

    public NetworkState ( Context context ) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = telephony.getPhoneType();
        hasPhone =  (phoneType != TelephonyManager.PHONE_TYPE_NONE);

        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        wifiConnected  = wifi.isConnected();

    }

}
