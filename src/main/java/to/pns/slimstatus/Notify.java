/*
 * Keeps one ongoing notification whose custom layout shows the texts and the single image recorded
 * here. Each setter stores its value and calls post, which rebuilds the whole RemoteViews from
 * that state and reposts under AppNotification.NOTIFICATION_ID, so changing one text keeps the
 * others and the image. Tapping the notification opens the activity class given to the
 * constructor.
 */
package to.pns.slimstatus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.RemoteViews;

//サービスの通知(一つだけ)
class Notify {
	Context mContext;
	int mLayoutId;
	Notification.Builder mBuilder;
	NotificationManager mManager;
	/**
	 * Keyed by view id; setting the same id again replaces its text.
	 */
	SparseArray<String> mTexts = new SparseArray<String>();
	int mImageId;
	int mImageDrawableId;
	int mImageLevel;

	Notify(Context context, Class<?> activity, int layoutId, int iconId){
		mContext = context;
		mLayoutId = layoutId;
		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, activity), 0);
		mBuilder = new Notification.Builder(context)
			.setSmallIcon(iconId)
			.setContentIntent(pi)
			.setOngoing(true);
		mManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	void setRemoteText(int viewId, String text){
		mTexts.put(viewId, text);
		post();
	}

	void setRemoteImage(int viewId, int drawableId, int level){
		mImageId = viewId;
		mImageDrawableId = drawableId;
		mImageLevel = level;
		post();
	}

	void setIcon(int iconId, int level){
		mBuilder.setSmallIcon(iconId, level);
		post();
	}

	//RemoteViewsは変更のたびに作り直す(同じものに積むと通知が大きくなり続ける)
	void post(){
		RemoteViews views = new RemoteViews(mContext.getPackageName(), mLayoutId);
		for(int i = 0; i < mTexts.size(); i++){
			views.setTextViewText(mTexts.keyAt(i), mTexts.valueAt(i));
		}
		// A view id of 0 means no image has been set yet, so the layout's own image stays.
		if(mImageId != 0){
			views.setImageViewResource(mImageId, mImageDrawableId);
			views.setInt(mImageId, "setImageLevel", mImageLevel);
		}
		mBuilder.setContent(views);
		mManager.notify(AppNotification.NOTIFICATION_ID, mBuilder.build());
	}
}
