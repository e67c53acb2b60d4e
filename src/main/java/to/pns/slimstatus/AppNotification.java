/*
 * Runs a started service that keeps a notification showing the router's battery and radio levels.
 * A broadcast receiver watches screen on/off and Wi-Fi state changes. It calls start() only while
 * Wi-Fi is not disabled and the screen is on, and calls stop() otherwise. start() fetches once and
 * then every 5 seconds through SlimStatusReciver, whose worker thread calls onData; onData turns
 * the status fields into a message and an icon level for Notify. The timer field is the shared
 * state: stop() cancels it and marks the notification as stopped.
 */
package to.pns.slimstatus;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.Timer;
import java.util.TimerTask;

public class AppNotification extends Service implements SlimDataRecver {

	static final int NOTIFICATION_ID = 1119;
	
	BroadcastReceiver br;
	PendingIntent pi;
	NotificationManager manager;
	Notify mNotify;
	SlimStatusReciver sr = new SlimStatusReciver();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it is only started and stopped.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

        br = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
            	//区別のいらない設定だが
            	if(
            		intent.getAction().equals(Intent.ACTION_SCREEN_OFF) ||
            		intent.getAction().equals(Intent.ACTION_SCREEN_ON) ||
            		intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
	            	WifiManager wm =(WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	            	boolean flagWifi = (wm.getWifiState() != WifiManager.WIFI_STATE_DISABLED);
	            	PowerManager pm =(PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
	            	boolean flagPower = pm.isScreenOn();
	            	if(flagWifi && flagPower){
	            		start();
	            	}else{
	            		stop();
	            	}
            	}
            }
        };
        // The same receiver is registered under three filters; the single unregisterReceiver call
        // in onDestroy removes all three registrations.
        getApplicationContext().registerReceiver(br, new IntentFilter(Intent.ACTION_SCREEN_ON));
        getApplicationContext().registerReceiver(br, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        getApplicationContext().registerReceiver(br, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        
        manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        
        mNotify = new Notify(this, MainActivity.class, R.layout.status_layout, R.drawable.ic_launcher);
        mNotify.setRemoteText(R.id.textTitle, getString(R.string.app_name));
        mNotify.setRemoteImage(R.id.imageNotify, R.drawable.ic_launcher, 0);

        // Polling starts at once, before any screen or Wi-Fi broadcast has arrived.
        start();
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered first so that a late broadcast cannot restart the timer
		// after stop().
		getApplicationContext().unregisterReceiver(br);
		stop();
        manager.cancel(NOTIFICATION_ID);
		super.onDestroy();
	}

	Timer timer;
	
	void start(){
		sr.recvSlimStat(this);
		// Any running timer is cancelled first, so repeated start() calls, such as a screen-on
		// after a Wi-Fi change, never leave two timers polling.
		stop();
        timer = new Timer();
        final AppNotification notification = this;
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
            	sr.recvSlimStat(notification);
            }
        },
        1, 5 * 1000);
	}
	
	void stop(){
        // The stopped text is set only when a timer was running, so repeated stop() calls leave
        // the notification unchanged.
        if(timer != null){
        	timer.cancel();
        	timer = null;
        	setNotify("停止中", R.drawable.ic_launcher, 0);
        }
	}

	void setNotify(String msg, int icon, int iconLevel){
        mNotify.setRemoteText(R.id.textMsg, msg);
        mNotify.setIcon(icon, iconLevel);
	}
	
	@Override
	public void onData(SlimData sd) {
		if(sd != null){
			String BATTERY_RATE = sd.getStatus("system.status.BATTERY_RATE");
			String RSSI = sd.getStatus("wimax.status.link.RSSI");
			String CINR = sd.getStatus("wimax.status.link.CINR");
			// If any of the three fields is missing, control falls through to the "受信不可" text and
			// the launcher icon below.
			if(BATTERY_RATE != null && RSSI != null && CINR != null){
				int rssi = 0;
				int cinr = 0;
				int battery = 0;
				try{
					battery = Integer.parseInt(BATTERY_RATE);
					rssi = Integer.parseInt(RSSI);
					cinr = Integer.parseInt(CINR);
					//RSSI:-102 -> 0%, -52 -> 100%
					rssi = (rssi + 92 + 10) * 100/ 50;
					//CINR:0 -> 0%, 30 -> 100%
					cinr = (cinr * 100 + 5) / 30;
					if(rssi > 100)
						rssi = 100;
					if(cinr > 100)
						cinr = 100;
					if(rssi < 0)
						rssi = 0;
					if(cinr < 0)
						cinr = 0;
				}catch(NumberFormatException ex){
				}
				
				//電波
				int radio = rssi * cinr / 100;
				String text = "BATTERY:" + battery + "% 電波:" + radio + "%";
				// Example: RSSI -77 gives 50% and CINR 15 gives 50%, so radio is 25; with battery
				// 80 the level is 2*100+8+1 = 209, the SlimTest item for two radio bars and eight
				// battery bars.
				setNotify(text, R.drawable.ic_status, radio / 10 * 100 + battery / 10 + 1);
				return;
			}
		}
		//受信できない時
		mNotify.setRemoteText(R.id.textMsg, "受信不可");
		mNotify.setIcon(R.drawable.ic_launcher, 0);
    }
}
