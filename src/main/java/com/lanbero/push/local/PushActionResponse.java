/*
 * Handles the game's push-related actions dispatched by ActionCenter: requesting and checking
 * notification permission, opening notification settings, fetching a push template's data from the
 * server, and scheduling or cancelling local notifications through MyNotification. Replies go back
 * through replyActionSuccess and replyActionError with the action's name and tag. As an activity
 * callback it also turns a pending launch bundle from a tapped notification into a delayed
 * push-handle-message reply and a click log event on resume.
 */
package com.lanbero.push.local;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.action.ActivityCallback;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.request.api.GetPushMessageApi;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class PushActionResponse extends ActionResponse implements ActivityCallback {
	private final static String LOG_TAG = "PushActionResponse";
	/**
	 * Set in registerAction. It is true when the optional push manager class is on the classpath,
	 * which leaves the four game-facing push actions unregistered here.
	 */
	private boolean xgPushSupported = false;

	public PushActionResponse() throws ActionResponse.SingletonException {
	}

	/**
	 * POST_NOTIFICATIONS is a runtime permission only above S_V2 (API 33 and up), so older
	 * versions request nothing.
	 */
	private void requestNotificationPermission(Action pushAction){
    	Activity currentActivity = AppSDK.getInstance().getActContext();
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2){
			ActivityCompat.requestPermissions(currentActivity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 10010);
		}
	}

	private void checkPermission(Action pushAction){
		// Overwrites the action's extra with a fresh map holding only isOpen and replies with it.
		pushAction.extra = new HashMap<String,Object>();
    	pushAction.extra.put("isOpen",isNotificationEnabled());
		replyActionSuccess(pushAction.action, pushAction.getTag(), pushAction.extra);
	}

	private void fetchPushData(Action pushAction){
    	String templateId = SafeMap.transformTo(pushAction.extra,"templateId","");
    	// A missing or empty templateId fails at once with code 1, and no request is sent.
    	if (TextUtils.isEmpty(templateId)){
			replyActionError(pushAction.action,pushAction.getTag(),1,"NO TEMPLATE ID");
    		return;
		}
		EasyHttp.get(AppSDK.getInstance().getActivityLifecycle())
				.api(new GetPushMessageApi(templateId))
				.request(new OnHttpListener<HttpData<Map<String, Object>>>() {
					// Error codes are 2 for success without data, the server's errCode and message
					// when meta reports non-zero, and 3 when meta is missing. Code 4 is used both
					// for a null result and for a network failure.
					@Override
					public void onSucceed(HttpData<Map<String, Object>> result) {
						if (result!=null){
							if (result.getMeta()!=null&&result.getMeta().getErrCode() == 0){
								if (result.getData()!=null){
									replyActionSuccess(pushAction.action, pushAction.getTag(), result.getData());
								}
								else {
									replyActionError(pushAction.action,pushAction.getTag(),2,"NO DETAIL DATA");
								}
							}
							else {
								replyActionError(pushAction.action,pushAction.getTag(),
										result.getMeta()!=null?result.getMeta().getErrCode():3,
										result.getMeta()!=null?result.getMeta().getMessage():"Error No Message");
							}

						}
						else {
							replyActionError(pushAction.action,pushAction.getTag(),4,"NO DATA");
						}
					}

					@Override
					public void onFail(Exception e) {
						replyActionError(pushAction.action,pushAction.getTag(),4,"NETWORK ERROR:"+e.getMessage());
					}
				});

	}

    private void openNotificationSettings(Action pushAction) {
    	try {
			//open-app-setting-uri:app-settings:notifications
			String schemeUrl = SafeMap.transformTo(pushAction.extra, "schemeUrl", "");
			// Only the exact value "app-settings:notifications" opens the app's notification
			// settings screen. No reply is sent either way, and exceptions are swallowed.
			if ("app-settings:notifications".equals(schemeUrl)) {
				Activity currentActivity = AppSDK.getInstance().getActContext();

				//尝试打开系统设置中的通知配置
				Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
				intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, currentActivity.getPackageName());
				currentActivity.startActivity(intent);
			}
        } catch(Exception ignored) {};
	}

	@Override
	public void registerAction() {
		// The local-notification actions and native-game-init are always registered; the other
		// four only when that class is absent.
		xgPushSupported = Utils.isSupportClass("com.tencent.android.tpush.XGPushManager");

		PushActionResponse instance = PushActionResponse.getInstance();

		if (!xgPushSupported) {
			ActionCenter.getInstance().addAction("weibo-user-profile-page", instance);
			ActionCenter.getInstance().addAction("push-check-permission", instance);
			ActionCenter.getInstance().addAction("push-start-notifi", instance);
			ActionCenter.getInstance().addAction("push-get-data", instance);
		}

        ActionCenter.getInstance().addAction("push-add-localnotifi", instance);
        ActionCenter.getInstance().addAction("push-remove-localnotifi", instance);
        ActionCenter.getInstance().addAction("push-remove-all-localnotifi", instance);
        ActionCenter.getInstance().addAction("native-game-init",instance);
	}

	/**
	 * Returns the registered singleton, or null if the base lookup throws.
	 */
	public static PushActionResponse getInstance() {
		try {
			return PushActionResponse.getInstance(PushActionResponse.class);
		} catch (Exception ignored) {
			
		}
		return null;
	}

	private boolean isNotificationEnabled() {
    	Activity currentActivity = AppSDK.getInstance().getActContext();
		// On API 33 and up this checks the runtime permission and also stores the "notice" flag as
		// true. Below that it asks whether the app's notifications are enabled.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2){
			Utils.putPreBoolean("notice",true);
			return ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;

		} else {
			return NotificationManagerCompat.from(currentActivity).areNotificationsEnabled();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onResume(Activity activity) {
		Bundle pushExtras = AppSDK.PUSH_TYPE;
		// AppSDK.PUSH_TYPE is cleared before posting, so later resumes don't replay the same
		// launch. The task runs 20 seconds later on the main thread.
		if (pushExtras != null){
			AppSDK.PUSH_TYPE = null;
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String,Object> map = new HashMap<>();
						Log.i("devuser", "run: "+pushExtras.get("pushType"));
						Log.i("devuser", "run: "+pushExtras.get("templateId"));
						String templateId = pushExtras.get("templateId")!=null? (String) pushExtras.get("templateId"):"";
						// When the bundle has no templateId, the pushType code is matched against
						// the stored template map to recover the key. With no activity or no
						// pushType the task ends without a reply.
						if (TextUtils.isEmpty(templateId)){
							Log.i("devuser", "run: templateId is null of bundle");
							Activity activity = AppSDK.getInstance().actContext;
							if (activity==null || pushExtras.get("pushType")==null){
								return;
							}
							// The cast unboxes an Integer; any other type throws and is swallowed
							// below.
							int pushId = (int) pushExtras.get("pushType");
							String templateData = Utils.getPushString(activity);
							Map<String, Integer> templates = Utils.simpleJsonStrToMap(templateData);
							for (Map.Entry<String, Integer> templateInfo : templates.entrySet()) {
								int num = templateInfo.getValue();
								if (num == pushId){
									templateId = templateInfo.getKey();
								}
							}
						}
						Log.i("devuser", "run: templateId="+templateId);
						// Replies on push-handle-message with tag 2 and logs the same map as
						// sdk_push_click. templateId stays empty if no stored code matched.
						map.put("isLauch",true);
						map.put("templateId",templateId);
						PushActionResponse.getInstance().replyActionSuccess("push-handle-message", 2, map);
						HTLogUtils.htLogEvent("sdk_push_click", map,null);
					}catch (Exception ignored){
					}
				}
			},20*1000);
		}
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onAction(Action act) {
		//提供给游戏接口
		switch (act.action) {
			// The settings case is keyed under the profile-page action name. The three
			// local-notification cases hand straight to MyNotification and send no reply.
			case "push-start-notifi":
				requestNotificationPermission(act);
				break;
			case "push-check-permission":
				checkPermission(act);
				break;
			case "weibo-user-profile-page":
				openNotificationSettings(act);
				break;
			case "push-get-data":
				fetchPushData(act);
				break;
			case "push-remove-localnotifi":
                MyNotification.cancelNotification(SafeMap.transformTo(act.extra,"templateId", ""));
				break;
			case "push-remove-all-localnotifi":
				MyNotification.cancelAllNotifications();
				break;
			case "push-add-localnotifi":
                MyNotification.scheduleNotification(AppSDK.getInstance().actContext,act);
				break;
			default:
		}
	}

	@Override
	public void onNativeAction(Action act) {
		// native-game-init arrives here rather than in onAction and cancels the notifications kept
		// in the older map.
		switch (act.action) {
			case "native-game-init":
				MyNotification.cancelOlderNotifications();
				break;
			default:


		}
	}
}
