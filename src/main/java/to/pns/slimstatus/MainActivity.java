/*
 * Shows the router status screen: a table of model information, a table of connected Wi-Fi
 * clients, and a control panel for shutdown and reboot. While the activity is resumed, a timer
 * asks SlimStatusReciver for the status every second. The result arrives on a worker thread, and
 * onData posts it to the main thread through handler before touching the tables. The stored
 * password and the service switch are read from AppDB in onCreate and written back when the user
 * changes them; the switch also starts or stops AppNotification.
 */
package to.pns.slimstatus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements SlimDataRecver, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	Handler handler;
	/**
	 * Rows 0 to 6 of this table are, in order, MODEL, BATTERY, RSSI, CINR, RS*CI, IP and UPTIME.
	 * onData and clearRouterInfo both address them by these indexes, so adding a row means
	 * updating both.
	 */
	ListView mModelList;
	/**
	 * This table is rebuilt from scratch on every update, with one row per Wi-Fi client.
	 */
	ListView mClientList;
    Timer timer;
    SlimStatusReciver sr = new SlimStatusReciver();
    
    private boolean mEnableService;
	private String mPass;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LinearLayout mainLayout = findViewById(R.id.mainLayout);

        mModelList = new ListView(this);
        mModelList.addHeader("INFO");
        mModelList.addHeader("VALUE");
        mModelList.addItem("MODEL");
        mModelList.addItem("BATTERY");
        mModelList.addItem("RSSI");
        mModelList.addItem("CINR");
        mModelList.addItem("RS*CI");
        mModelList.addItem("IP");
        mModelList.addItem("UPTIME");
        // Setting the value column to empty text keeps the rows blank until the first status
        // arrives.
        clearRouterInfo();
        LinearLayout.LayoutParams param = 
    			new LinearLayout.LayoutParams(
       					LinearLayout.LayoutParams.MATCH_PARENT,
        				LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(mModelList, param);

        float scale = getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams param1 = 
    			new LinearLayout.LayoutParams(
       					LinearLayout.LayoutParams.MATCH_PARENT,
        				LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 20dp top margin is converted to pixels using the screen density; for example, it
        // becomes 40px at density 2.0.
        param1.setMargins(0, (int)(20 * scale), 0 ,0);
        mClientList = new ListView(this);
        mClientList.addHeader("WIFI CLIENT");
        mClientList.addHeader("IP/MAC");
        mainLayout.addView(mClientList, param1);
        
        Button button;
        button = findViewById(R.id.buttonShutdown);
        button.setOnClickListener(this);
        button = findViewById(R.id.buttonReboot);
        button.setOnClickListener(this);
        button = findViewById(R.id.buttonControl);
        button.setOnClickListener(this);
        button = findViewById(R.id.buttonStatus);
        button.setOnClickListener(this);
        
        AppDB db = new AppDB(this);
        mPass = db.getSetting("PASSWORD");
        mEnableService = db.getSetting("SERVICE", true);
        db.close();
        
        // With no stored password, both the text box and the requests default to admin.
        if(mPass == null)
        	mPass = "admin";
        EditText editText = findViewById(R.id.editPass);
        editText.setText(mPass);
        
        CheckBox checkBox;
        checkBox = findViewById(R.id.checkBox1);
        // The stored state is applied before the listener is attached, so restoring it does not
        // fire onCheckedChanged, rewrite the setting or restart the service.
        checkBox.setChecked(mEnableService);
        checkBox.setOnCheckedChangeListener(this);


        setMode(0);
        
        AdView adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The service is started here only when enabled; the check box handler starts or stops it
        // on later changes.
        if(mEnableService){
            Intent i = new Intent(getApplicationContext(), AppNotification.class);
            startService(i);
        }
        
        // handler is created in onCreate, which runs before onResume starts the timer, so onData
        // never posts to a null handler.
        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
	@Override
    protected void onResume(){
        // Polls every second only while the activity is visible; onPause cancels this timer, and
        // each resume builds a new one.
        timer = new Timer();
        final MainActivity activity = this;
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
            	sr.recvSlimStat(activity);
            }
        },
        1,1000);
		super.onResume();
	}

	@Override
	protected void onPause(){
        if(timer != null){
        	timer.cancel();
        	timer = null;
        }
		super.onPause();
	}

	@Override
	public void onData(final SlimData sd) {
		// onData runs on SlimStatusReciver's worker thread, so all view updates are posted to the
		// main thread.
		handler.post(new Runnable() {
			public void run() {
				mClientList.clear();
				if(sd != null){
					String PRODUCT_NAME = sd.getStatus("system.status.PRODUCT_NAME");
					String BATTERY_RATE = sd.getStatus("system.status.BATTERY_RATE");
					String UPTIME_SEC = sd.getStatus("system.status.UPTIME_SEC");
					String RSSI = sd.getStatus("wimax.status.link.RSSI");
					String CINR = sd.getStatus("wimax.status.link.CINR");
					int rssi = 0;
					int cinr = 0;
					// A missing or non-numeric RSSI or CINR makes parseInt throw, which leaves any
					// value not yet parsed at 0; the clamping below then keeps both percentages
					// within 0 to 100.
					try{
						rssi = Integer.parseInt(RSSI);
						//RSSI:-102 -> 0%, -52 -> 100%
						rssi = (rssi + 92 + 10) * 100/ 50;
						cinr = Integer.parseInt(CINR);
						//CINR:0 -> 0%, 30 -> 100%
						cinr = (cinr * 100 + 5) / 30;
					}catch(NumberFormatException ex){
					}
					if(rssi > 100)
						rssi = 100;
					if(cinr > 100)
						cinr = 100;
					if(rssi < 0)
						rssi = 0;
					if(cinr < 0)
						cinr = 0;
					
					String IP_ADDR = sd.getStatus("wimax.status.device.IP_ADDR");
					
					mModelList.setItem(0, 1, PRODUCT_NAME);
					mModelList.setItem(1, 1, BATTERY_RATE + "%");
					mModelList.setItem(2, 1, RSSI + "db(" + rssi + "%)");
					mModelList.setItem(3, 1, CINR + "db(" + cinr + "%)");
					// RS*CI multiplies the two percentages: 50% RSSI and 50% CINR show 25%, the
					// same radio value AppNotification draws.
					mModelList.setItem(4, 1, String.valueOf(rssi * cinr / 100) + "%");
					mModelList.setItem(5, 1, IP_ADDR);
					mModelList.setItem(6, 1, UPTIME_SEC);
					
					SlimData sdWifi = sd.getSD("wifi.station");
					if(sdWifi != null){
						ArrayList<SlimData> sdChild = sdWifi.getChild();
			        	for(SlimData c : sdChild){
			        		String name = c.getName();
			        		// Only children of wifi.station whose names start with an underscore
			        		// count as clients, and a row is added only when host name, IP and MAC
			        		// are all present.
			        		if(name.charAt(0) == '_'){
			        			String WIFI_NAME = c.getStatus("HOST_NAME");
			        			String WIFI_IP = c.getStatus("IP_ADDR");
			        			String WIFI_MAC = c.getStatus("MAC_ADDR");
			        			if(WIFI_NAME != null && WIFI_IP != null && WIFI_MAC != null){
				        			// addItem returns the new row's index, which is then used to
				        			// fill that row's second column.
				        			int index = mClientList.addItem(WIFI_NAME);
				        			mClientList.setItem(index, 1, WIFI_IP + "\n" + WIFI_MAC);
			        			}
			        		}
			        	}
					}
				}else{
					// A failed fetch blanks the model table; the client table was already cleared
					// above.
					clearRouterInfo();
				}
			}
		});
	}
	
	void clearRouterInfo(){
		mModelList.setItem(0, 1, "");
		mModelList.setItem(1, 1, "");
		mModelList.setItem(2, 1, "");
		mModelList.setItem(3, 1, "");
		mModelList.setItem(4, 1, "");
		mModelList.setItem(5, 1, "");
		mModelList.setItem(6, 1, "");
	}
	
	/**
	 * Mode 0 shows the status view and highlights the status button, and mode 1 shows the control
	 * view and highlights the control button. Any other value hides both views and highlights
	 * neither button.
	 */
	void setMode(int mode){
		findViewById(R.id.statusView).setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.controlView).setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		final int activeBackColor = 0xFF444444;
		final int ncBackColor = 0xFF222222;
		final int activeTextColor = Color.WHITE;
		final int ncTextColor = 0xFF666666;
		findViewById(R.id.buttonStatus).setBackgroundColor(mode == 0 ? activeBackColor : ncBackColor);
		((Button)findViewById(R.id.buttonStatus)).setTextColor(mode == 0 ? activeTextColor : ncTextColor);
		findViewById(R.id.buttonControl).setBackgroundColor(mode == 1 ? activeBackColor : ncBackColor);
		((Button)findViewById(R.id.buttonControl)).setTextColor(mode == 1 ? activeTextColor : ncTextColor);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.buttonStatus){
			setMode(0);
		} else if (view.getId() == R.id.buttonControl){
			setMode(1);
		} else if (view.getId() == R.id.buttonShutdown){
			EditText editText = findViewById(R.id.editPass);
			String text = editText.getText().toString();
			// A changed password is saved before the request is sent, so the box shows it again on
			// the next launch.
			if(mPass.equals(text) == false){
				mPass = text;
				AppDB db = new AppDB(this);
				db.setSetting("PASSWORD", text);
				db.close();
			}
			SlimReader sr = new SlimReader();
			sr.shutdown(mPass);
			// The toast appears at once, because the request runs on SlimReader's own thread and
			// its outcome is never reported back.
			Toast.makeText(this, "Shutdown...", Toast.LENGTH_SHORT).show();
		} else if (view.getId() == R.id.buttonReboot){
			EditText editText = findViewById(R.id.editPass);
			String text = editText.getText().toString();
			if(mPass.equals(text) == false){
				mPass = text;
				AppDB db = new AppDB(this);
				db.setSetting("PASSWORD", text);
				db.close();
			}
			SlimReader sr = new SlimReader();
			sr.reboot(mPass);
			Toast.makeText(this, "Reboot...", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The choice is saved before the service is started or stopped, so onCreate restores the
		// same state on the next launch.
		mEnableService = isChecked;
		AppDB db = new AppDB(this);
		db.setSetting("SERVICE", isChecked);
		db.close();
		Intent i = new Intent(this, AppNotification.class);
		if(isChecked){
			startService(i);
		}else{
			stopService(i);
		}
	}

}
