package oms2015.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;

public class omsConnectivity {
    private Context context;
    /**
     * These flags are set anew by each isAvailable call.
     */
    private boolean wifi = false, mobile = false;
    
    public omsConnectivity(Context _context){
        context = _context;
        
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }
    
    public boolean isAvailable(){
        boolean ret = false;
        wifi = false;
        mobile = false;
        
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        // devices without a radio of a given type report null for it
        if(wifiNetwork != null && wifiNetwork.isConnected()){
            // Mobile is checked only when wifi is not connected, so one call sets at most one
            // flag. Wifi needs a connection, while mobile needs a connection or one in
            // progress.
            wifi = true;
        } else if(activeNetwork != null && activeNetwork.isConnectedOrConnecting()){
            mobile = true;
        }
        
        if(mobile || wifi){
            ret = true;
        }
        
        return ret;
    }

    /**
     * Re-runs isAvailable so the flags are updated first.
     */
    public boolean isWifi() {
        this.isAvailable();
        return wifi;
    }

    public boolean isGPRS() {
        this.isAvailable();
        return mobile;
    }
}
