/*
 * Shares an image file or a text message through the Android system share chooser when the web
 * layer asks, and asks the share config for its data when the game initializes. onAction stores
 * the request in shareDlgAction and builds the message, drawing a random configured entry when
 * text is shared. Image shares move the file into the cache directory and keep it in newFile. Both
 * paths start the chooser with request code 9986; onActivityResult matches that code to reply
 * success to the stored request and delete the moved image, so the fields must be set before the
 * result comes back.
 */
package com.lanbero.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.content.FileProvider;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.action.ActivityCallback;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 接收到webview通知后的处理类
 */
public class ShareActionResponse extends ActionResponse implements ActivityCallback {
    private Action currentAction = null;
    private Action shareDlgAction = null;
    private String currentActionString = null;
    private String shareTypeNameEn = null;
    private String newPath;
    private File newFile;

    /**
     * Gives the singleton held by the base class, or null when that lookup throws any exception.
     */
    public static ShareActionResponse getInstance() {
        try {
            return getInstance(ShareActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    public ShareActionResponse() throws SingletonException {
    }

    @Override
    public void registerAction() {
        ShareActionResponse response = ShareActionResponse.getInstance();
        ActionCenter.getInstance().addAction("user-share-by-view", response);
        ActionCenter.getInstance().addAction("native-game-init", response);
    }

    /**
     * Scales Math.random() into [0, size) and truncates it, giving an index from 0 to size-1: for
     * size 3 and a draw of 0.7 this is 2.1, then 2. The break makes the loop body run exactly
     * once.
     */
    private int getRandom(int size) {
        double num = 0;
        while (0 >= num) {
            num = Math.random() * size;
            break;
        }
        return (int) num;
    }

    private void requestShareData(Action action) {
        // Runs for native-game-init; the action is not passed on, and the share config is called
        // with null.
        AppSDK.getInstance().getShareConfig().requestShareData(null);
    }

    /**
     * Logs one sdk_c_share event; a null pos becomes an empty string, and share_callback is added
     * only when the error text is not empty.
     */
    private void sendShareEvent(String state, String pos, String type, String err) {
        HashMap<String, Object> event = new HashMap<>();
        event.put("share_state", state);
        event.put("share_pos", pos == null ? "" : pos);
        event.put("share_type", type);
        if (!TextUtils.isEmpty(err)) {
            event.put("share_callback", err);
        }
        HTLogUtils.htLogEvent("sdk_c_share", event, null);
    }

    private void shareImageToSystem(String imagePath) {
        Activity act = AppSDK.getInstance().actContext;
        // The image is moved, not copied, to a timestamped name in the cache directory, and
        // newFile is kept so that onActivityResult can delete it later.
        File screenshot = new File(imagePath);
        //原路径的File
        String newImagePath = act.getCacheDir() + "/screenshot" + System.currentTimeMillis() + ".png";
        //新路径的File重命名
        screenshot.renameTo(newFile = new File(newImagePath));
        //分享新路径下的图片
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // Above API 23 the file goes out as a FileProvider content Uri, whose authority (package
        // name plus .fileProvider) has to match a declared provider or getUriForFile throws. Older
        // versions send a plain file Uri.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? FileProvider.getUriForFile(act, act.getPackageName() + ".fileProvider", newFile) : Uri.fromFile(newFile));
        act.startActivityForResult(Intent.createChooser(shareIntent, "Share:"), 9986);
    }

    private void shareToSystem(String message) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        AppSDK.getInstance().actContext.startActivityForResult(Intent.createChooser(shareIntent, "Share:"), 9986);
    }

    @Override
    public void onAction(Action action) {
        switch (action.action) {
            case "user-share-by-view": {
                // Kept for onActivityResult, which answers this action; a newer share request
                // replaces it.
                shareDlgAction = action;
                shareTypeNameEn = SafeMap.transformTo(action.extra, "shareTypeNameEn", null);
                String imagePath = SafeMap.transformTo(action.extra, "imagePath", "");
                String shareMessage = SafeMap.transformTo(action.extra, "shareTitle", "");
                if (!TextUtils.isEmpty(imagePath)) {
                    // 原生分享文字和图片
                    shareImageToSystem(imagePath);
                } else {
                    // Runs only when there is no image. A random entry for shareTypeNameEn gives
                    // the title when the request has none. Its link is appended when the message
                    // has no http text, so a title of Play now with link value L gives Play now L.
                    ArrayList<Map<String, Object>> shareList = AppSDK.getInstance().getShareConfig().getShareInfo(shareTypeNameEn);
                    if (shareList != null && shareList.size() > 0) {
                        int rand = getRandom(shareList.size());
                        Map<String, Object> item = shareList.get(rand);
                        if (TextUtils.isEmpty(shareMessage)) {
                            shareMessage = item == null ? "" : SafeMap.transformTo(item, "shareTitle", "");
                        }
                        if (!shareMessage.contains("http")) {
                            shareMessage += " " + (item == null ? "" : SafeMap.transformTo(item, "shareLinkUrl", ""));
                        }
                    }
                    // The message can only be empty here when there was no title and no list
                    // entry, because the append step leaves at least a space. The caller then gets
                    // error 100 and a fail event is logged.
                    if (TextUtils.isEmpty(shareMessage)) {
                        replyActionError(action.action, action.getTag(), 100, "no share message");
                        sendShareEvent("fail", null, shareTypeNameEn, "no share message");
                        return;
                    }
                    // 原生分享文字和图片
                    shareToSystem(shareMessage);
                    // Success is logged as soon as the chooser opens, before a target is picked;
                    // image shares log no event.
                    sendShareEvent("success", null, shareTypeNameEn, "");
                }
                break;
            }
        }
    }

    @Override
    public void onNativeAction(Action action) {
        switch (action.action) {
            case "native-game-init": {
                requestShareData(action);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replies success for any result code, cancel included; if no request was stored, the null
        // access is caught and nothing is replied or deleted.
        if (requestCode == 9986) {
            try {
                // 分享完成后回复给前端
                replyActionSuccess(shareDlgAction.action, shareDlgAction.getTag(), new HashMap<>());
                if (newFile != null && newFile.exists()) {
                    newFile.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy() {

    }

}
