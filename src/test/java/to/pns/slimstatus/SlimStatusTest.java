/*
 * Checks the app end to end under Robolectric. Before each test a RouterStub on a free loopback
 * port serves stubs/router/status.json with the password "secret", and the router system property
 * points the app at it; after each test the activity, service and server are shut down. Tests that
 * rely on background polling use waitFor, which pumps the main looper until a condition holds or
 * five seconds pass, while parser and capping tests feed JSON straight to SlimReader or onData.
 */
package to.pns.slimstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import stub.RouterStub;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SlimStatusTest {
	/**
	 * Top of the range: RSSI -40 and CINR 40 both show 100%, with battery at 100.
	 */
	static final String STRONG = "{\"system\":{\"status\":{\"BATTERY_RATE\":\"100\"}},"
			+ "\"wimax\":{\"status\":{\"link\":{\"RSSI\":\"-40\",\"CINR\":\"40\"}}}}";

	RouterStub router;
	ActivityController<MainActivity> activity;
	ServiceController<AppNotification> service;
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startRouter() throws IOException {
		// Port 0 lets the system pick a free port, which is read back for the router property.
		router = new RouterStub(0, "secret", Path.of("stubs/router/status.json"));
		router.start();
		System.setProperty("router", "127.0.0.1:" + router.server.getLocalPort());
	}

	@After
	public void stopAll() throws IOException {
		// Either may be null when a test used none; a test that destroys its service itself sets
		// the field back to null.
		if(activity != null)
			activity.pause().stop().destroy();
		if(service != null)
			service.destroy();
		// Some tests already closed the server to make the router unreachable; closing a closed
		// ServerSocket has no effect.
		router.server.close();
	}

	MainActivity open(){
		activity = Robolectric.buildActivity(MainActivity.class).setup();
		return activity.get();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each 20 ms idle and again in the assert, so one met
		// right at the deadline still passes; if never met, the assert fails after about five
		// seconds.
		for(long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; )
			Launch.idle(20);
		assertTrue(done.getAsBoolean());
	}

	static SlimData read(String json){
		// Feeds the JSON as UTF-8 bytes straight to the parser, with no network involved.
		return new SlimReader().getData(new BufferedInputStream(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))));
	}

	String setting(String name){
		// AppDB always opens app.db, so this reads the same rows the activity writes.
		AppDB db = new AppDB(app);
		String value = db.getSetting(name);
		db.close();
		return value;
	}

	@Test
	public void statusScreenShowsTheRouterAndClearsWhenUnreachable() throws Exception {
		MainActivity main = open();
		// Waits for the second client row so both tables come from a finished poll.
		waitFor(() -> Launch.rows(main.mClientList).contains("laptop"));
		// RS*CI 30% matches the RSSI 60% times the CINR 50%.
		assertEquals("INFO | VALUE\nMODEL | ROUTER-01\nBATTERY | 80%\nRSSI | -72db(60%)\nCINR | 15db(50%)\n"
				+ "RS*CI | 30%\nIP | 192.0.2.10\nUPTIME | 3600\n", Launch.rows(main.mModelList));
		assertEquals("WIFI CLIENT | IP/MAC\nphone | 192.168.100.2 00:11:22:33:44:55\n"
				+ "laptop | 192.168.100.3 66:77:88:99:AA:BB\n", Launch.rows(main.mClientList));
		// With the server closed the next poll fails; the model table then keeps its labels with
		// empty values and the client table keeps only its header.
		router.server.close();
		waitFor(() -> Launch.rows(main.mModelList).contains("MODEL | \n"));
		assertEquals("WIFI CLIENT | IP/MAC\n", Launch.rows(main.mClientList));
	}

	@Test
	public void tabsShowOnePageAndColourTheActiveTab(){
		MainActivity main = open();
		// The active tab is painted 0xFF444444 and the inactive one 0xFF222222, and only the
		// chosen page stays visible.
		main.findViewById(R.id.buttonControl).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.statusView).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.controlView).getVisibility());
		assertEquals(0xFF444444, ((ColorDrawable)main.findViewById(R.id.buttonControl).getBackground()).getColor());
		main.findViewById(R.id.buttonStatus).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.statusView).getVisibility());
		assertEquals(0xFF222222, ((ColorDrawable)main.findViewById(R.id.buttonControl).getBackground()).getColor());
	}

	@Test
	public void shutdownAndRebootLogInAndSendTheCommand() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The router prints whether it carried out or refused a command on System.out, so that is
		// captured here and restored in finally even if an assertion fails.
		System.setOut(new PrintStream(out, true));
		try{
			MainActivity main = open();
			((EditText)main.findViewById(R.id.editPass)).setText("secret");
			main.findViewById(R.id.buttonShutdown).performClick();
			assertEquals("Shutdown...", ShadowToast.getTextOfLatestToast());
			waitFor(() -> out.toString().contains("router: carried out hibernation"));
			main.findViewById(R.id.buttonReboot).performClick();
			assertEquals("Reboot...", ShadowToast.getTextOfLatestToast());
			waitFor(() -> out.toString().contains("router: carried out system_reboot"));
		}finally{
			System.setOut(stdout);
		}
		// The typed password ends up saved under PASSWORD.
		assertEquals("secret", setting("PASSWORD"));
	}

	@Test
	public void checkBoxSavesAndSwitchesTheService(){
		MainActivity main = open();
		// With no saved setting the activity starts AppNotification on launch; each click of
		// checkBox1 stops or starts it and saves SERVICE as false or true.
		assertEquals(AppNotification.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		main.findViewById(R.id.checkBox1).performClick();
		assertEquals(AppNotification.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertEquals("false", setting("SERVICE"));
		main.findViewById(R.id.checkBox1).performClick();
		assertNotNull(shadowOf(main).getNextStartedService());
		assertEquals("true", setting("SERVICE"));
	}

	@Test
	public void notificationShowsBatteryAndRadioAndStopsWithTheScreen() throws Exception {
		// Created without any activity, the service polls the router on its own.
		service = Robolectric.buildService(AppNotification.class).create();
		waitFor(() -> "BATTERY:80% 電波:30%".equals(Launch.notifyText(app)));
		assertEquals(R.drawable.ic_status, Launch.notification(app).icon);
		// 309 equals 3*100+8+1 here, with 30% radio and 80% battery; the full case in the capping
		// test gives 1011, or 10*100+10+1.
		assertEquals(3 * 100 + 8 + 1, Launch.notification(app).iconLevel);
		// The power manager is made non-interactive before the screen-off broadcast, after which
		// the text becomes 停止中.
		shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor(() -> "停止中".equals(Launch.notifyText(app)));
		// The server is closed before the screen comes back on, so the resumed poll fails, the
		// text becomes 受信不可 and the icon falls back to ic_launcher.
		router.server.close();
		shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		waitFor(() -> "受信不可".equals(Launch.notifyText(app)));
		assertEquals(R.drawable.ic_launcher, Launch.notification(app).icon);
		// Destroying the service removes its notification; clearing the field keeps stopAll from
		// destroying it twice.
		service.destroy();
		service = null;
		assertNull(Launch.notification(app));
	}

	@Test
	public void settingsSurviveARestart(){
		MainActivity main = open();
		// An empty database shows admin as the password.
		assertEquals("admin", ((EditText)main.findViewById(R.id.editPass)).getText().toString());
		AppDB db = new AppDB(main);
		db.setSetting("PASSWORD", "other");
		db.setSetting("SERVICE", false);
		db.close();
		// The first activity is destroyed and its recorded service starts cleared, so the second
		// launch is judged alone and, with SERVICE false, must start nothing.
		activity.pause().stop().destroy();
		shadowOf(app).clearStartedServices();
		main = open();
		assertEquals("other", ((EditText)main.findViewById(R.id.editPass)).getText().toString());
		assertFalse(((CheckBox)main.findViewById(R.id.checkBox1)).isChecked());
		assertNull(shadowOf(main).getNextStartedService());
	}

	@Test
	public void statusIconCoversEveryLevel(){
		Drawable icon = app.getDrawable(R.drawable.ic_status);
		// Every level up to 1011, the level shown at full battery and signal, must map to a
		// drawable.
		for(int level = 0; level <= 1011; level++){
			icon.setLevel(level);
			assertNotNull("level " + level, icon.getCurrent());
		}
	}

	@Test
	public void adBannerIsLoaded(){
		// Only AdView.loadAd sets this text, so the check shows the activity requested an ad.
		assertEquals("AD", ((TextView)open().findViewById(R.id.ad_view)).getText().toString());
	}

	@Test
	public void getDataReadsNestedObjectsAndSkipsUnquotedValues(){
		// The unquoted number under a.n reads as an empty string, and keys after it still parse.
		SlimData sd = read("{\"a\":{\"b\":\"1\",\"n\":5,\"c\":\"2\"},\"d\":\"3\"}");
		assertEquals("1", sd.getStatus("a.b"));
		assertEquals("", sd.getStatus("a.n"));
		assertEquals("2", sd.getStatus("a.c"));
		assertEquals("3", sd.getStatus("d"));
		// Input cut off after a complete pair, at a comma, a key or a colon keeps the pair already
		// read.
		for(String cut : new String[]{"", ",", ",\"b\"", ",\"b\":"})
			assertEquals("1", read("{\"a\":\"1\"" + cut).getStatus("a"));
		// Empty input gives no SlimData at all, while an unknown key or a path below a plain value
		// gives null.
		assertNull(read(""));
		assertNull(sd.getStatus("a.x"));
		assertNull(sd.getStatus("x.b"));
		assertNull(sd.getSD("a.b.c"));
		// The unquoted n still counts as one of a's three children.
		assertEquals(3, sd.getSD("a").getChild().size());
	}

	@Test
	public void loginWithAWrongPasswordGetsNoKey(){
		assertNull(new SlimReader().login("wrong"));
		assertNotNull(new SlimReader().login("secret"));
	}

	@Test
	public void percentagesAreCappedAndSetTheIconLevel() throws Exception {
		MainActivity main = open();
		// The activity is paused and the service stopped before data is fed by hand, and 300 ms of
		// idling runs whatever was already queued.
		activity.pause();
		service = Robolectric.buildService(AppNotification.class).create();
		service.get().stop();
		Launch.idle(300);
		main.onData(read(STRONG));
		service.get().onData(read(STRONG));
		Launch.idle(20);
		assertTrue(Launch.rows(main.mModelList).contains("RSSI | -40db(100%)\nCINR | 40db(100%)\nRS*CI | 100%\n"));
		assertEquals("BATTERY:100% 電波:100%", Launch.notifyText(app));
		assertEquals(1011, Launch.notification(app).iconLevel);
		// RSSI -110 and CINR -3 are both below the range, so each caps at 0%; the quoted "40"
		// keeps the second replace off other digits.
		String weak = STRONG.replace("-40", "-110").replace("\"40\"", "\"-3\"");
		main.onData(read(weak));
		service.get().onData(read(weak));
		Launch.idle(20);
		assertTrue(Launch.rows(main.mModelList).contains("RSSI | -110db(0%)\nCINR | -3db(0%)\nRS*CI | 0%\n"));
		assertEquals("BATTERY:100% 電波:0%", Launch.notifyText(app));
		// An empty object has none of the fields and shows as 受信不可.
		service.get().onData(read("{}"));
		assertEquals("受信不可", Launch.notifyText(app));
	}
}
