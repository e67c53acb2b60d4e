/*
 * Drives the app under Robolectric on the JVM and prints what it shows; SlimStatusTest reuses its
 * helpers. idle repeatedly runs queued main-looper work in real time so results posted from
 * background threads land; rows turns a ListView into one text line per row, header included;
 * notifyText inflates the posted notification to read its message.
 */
package to.pns.slimstatus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/*
 * The app's start here: Robolectric is its host. It brings MainActivity up, creates the service that the
 * activity started, presses the button named by -Dclick (buttonShutdown, buttonReboot), lets the polls land
 * for a few seconds, prints both lists and the notification's text, and ends.
 * mvn -q test -Dtest=Launch -Drouter=127.0.0.1:8080 [-Dclick=buttonShutdown]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric only records the start request, so the service is created here by hand; null
		// means the activity asked for none, as when the saved SERVICE setting is false.
		Intent service = shadowOf(activity).getNextStartedService();
		if(service != null)
			Robolectric.buildService(AppNotification.class, service).create();
		String click = System.getProperty("click");
		if(click != null)
			activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName())).performClick();
		idle(3000);
		System.out.print(rows(activity.mModelList) + "\n" + rows(activity.mClientList) + "\n");
		System.out.println("notification: " + notifyText(activity));
	}

	static void idle(long millis) throws InterruptedException {
		// Sleeping 20 ms between idles gives other threads time to post; with millis of zero or
		// less nothing runs.
		for(long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
	}

	//表の各行を "セル | セル" で
	static String rows(ListView list){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < list.getChildCount(); i++){
			ViewGroup row = (ViewGroup)list.getChildAt(i);
			for(int j = 0; j < row.getChildCount(); j++)
				sb.append(j == 0 ? "" : " | ").append(((TextView)row.getChildAt(j)).getText().toString().replace("\n", " "));
			sb.append("\n");
		}
		return sb.toString();
	}

	static Notification notification(Context context){
		return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(AppNotification.NOTIFICATION_ID);
	}

	static String notifyText(Context context){
		Notification n = notification(context);
		if(n == null)
			return null;
		// apply builds real views from the RemoteViews, so this is the text the layout shows; null
		// means nothing is posted under that id.
		return ((TextView)n.contentView.apply(context, null).findViewById(R.id.textMsg)).getText().toString();
	}
}
