package com.lanbero.realname.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.R;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.AlertInfo;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.realname.RealNameActionResponse;

/**
 * The server's anti-addiction alert. Only its button closes it; the action, when there is one, is
 * answered with the alert.
 */
public class AntiAddictionDialog extends Dialog {

    public AntiAddictionDialog(final Action action, final AlertInfo alertInfo) {
        super(AppSDK.getInstance().getActContext());
        // The alert's own title is in the layout, so the window has none.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sdk_dialog_anti_addiction);
        setCancelable(false);
        ((TextView) findViewById(R.id.anti_addiction_title)).setText(alertInfo.getTitle());
        ((TextView) findViewById(R.id.anti_addiction_text)).setText(alertInfo.getContent());
        findViewById(R.id.anti_addiction_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (action != null) {
                    RealNameActionResponse.getInstance().replyActionSuccess(action.action,
                            action.getTag(), Utils.objectToMap(alertInfo));
                }
            }
        });
    }
}
