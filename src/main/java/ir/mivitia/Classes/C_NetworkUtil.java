package ir.mivitia.Classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class C_NetworkUtil {
    public static final int TYPE_NOT_CONNECTED = 0, TYPE_WIFI = 1, TYPE_MOBILE = 2, TYPE_OTHER = 3;

    // 0 with no connection, else the kind of the active connection
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return TYPE_NOT_CONNECTED;
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return TYPE_WIFI;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE)
            return TYPE_MOBILE;
        return TYPE_OTHER;
    }
}
