/*
 * Background service that, once started, keeps trying to send all pending orders on a timer until
 * sending succeeds or no network connection is found.
 */
package app.oms2015;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import oms2015.lib.network.TransferOrder;
import oms2015.lib.network.omsConnectivity;

public class MyService extends Service {
    private static final String TAG = "PowerSFA-MyService";
    Timer timer;

    @Override
    public void onCreate() {
         
    }
 
    @Override
    public void onDestroy() {
    	timer.cancel();
    }
         
    @Override
    public void onStart(Intent intent, int startid) {
    	// Cancels any timer from an earlier start so that repeated starts do not stack periodic
    	// tasks.
    	if (timer != null) timer.cancel();
    	timer = new Timer();
        // The first attempt runs after 2 seconds and later ones every 600000 ms (10 minutes). A
        // failed sendAllOrder leaves the timer running for the next attempt.
        timer.schedule(new TimerTask(){
        		public void run() {
        			omsConnectivity conn = new omsConnectivity(main.getContext());
        			
        			// With no connection the user gets a toast and the service stops itself
        			// instead of retrying.
        			if(!conn.isAvailable()){
        				main.ToastMsg("GPRS, WiFi холболт олдсонгүй");
        				MyService.this.onDestroy();
        				stopSelf();
        			}
        			else{
						TransferOrder t = new TransferOrder(main.getContext());
						if(t.sendAllOrder()) {
							MyService.this.onDestroy();
							stopSelf();
						}
        			}
        }    },2000, 600000);    
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
 
}
