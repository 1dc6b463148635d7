/*
 * Collects a name and id number, posts them with the stored uniqueId to the authentication API,
 * and answers the action from the server's response. An error code yields an error reply;
 * otherwise the stored session info is marked real-named with the returned birthday and a success
 * reply carries the same values. The dialog closes after either reply, while a network failure
 * only shows a toast.
 */
package com.lanbero.realname.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alipay.antiaddiction.AuthenticationRequest;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.R;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.CheckRealNameData;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.realname.RealNameActionResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Name and id number, sent to the anti-addiction server. The action is answered once, on the
 * server's answer, and the dialog then closes; after a network failure it stays open for a retry.
 */
public class RealNameAuthDialog extends Dialog {

    /**
     * The action that each server answer replies to, using its action name and tag.
     */
    private final Action mAction;
    private final EditText mName;
    private final EditText mIdNumber;

    public RealNameAuthDialog(Action action) {
        super(AppSDK.getInstance().getActContext());
        mAction = action;
        setTitle(R.string.sdk_real_name_title);
        setContentView(R.layout.sdk_dialog_real_name_auth);
        mName = findViewById(R.id.real_name_name);
        mIdNumber = findViewById(R.id.real_name_id_number);
        findViewById(R.id.real_name_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Runs on each press of the submit button.
     */
    private void submit() {
        String name = mName.getText().toString().trim();
        String idNumber = mIdNumber.getText().toString().trim();
        // Fields are trimmed first, so whitespace-only input counts as empty and sends no request.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
            Toast.makeText(getContext(), R.string.sdk_real_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // When no info is stored, the request still goes out with a fallback uniqueId.
        EnvCombSdkInfo info = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
        Map<String, Object> json = new HashMap<>();
        json.put("uniqueId", info != null ? info.getUniqueId() : "");
        json.put("name", name);
        json.put("idNumber", idNumber);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(new AuthenticationRequest())
                .json(json)
                .request(new OnHttpListener<HttpData<CheckRealNameData>>() {
                    @Override
                    public void onSucceed(HttpData<CheckRealNameData> result) {
                        // A null result or missing meta is handled as success, not as an error.
                        HttpData.Meta meta = result == null ? null : result.getMeta();
                        if (meta != null && meta.getErrCode() != 0) {
                            // The stored info is left unchanged on an error reply.
                            RealNameActionResponse.getInstance().replyActionError(mAction.action,
                                    mAction.getTag(), meta.getErrCode(), meta.getMessage());
                        } else {
                            CheckRealNameData data = result == null ? null : result.getData();
                            String birthday = data != null ? data.getBirthday() : null;
                            // The stored info is read again when the answer arrives and saved back
                            // with both fields; when nothing is stored, only the reply carries
                            // them.
                            EnvCombSdkInfo stored = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
                            if (stored != null) {
                                stored.setRealName(true);
                                stored.setBirthday(birthday);
                                Utils.setObjectByKey("sdk_last_info", stored);
                            }
                            Map<String, Object> reply = new HashMap<>();
                            reply.put("realName", true);
                            // The birthday is null when the response has no data.
                            reply.put("birthday", birthday);
                            RealNameActionResponse.getInstance().replyActionSuccess(mAction.action,
                                    mAction.getTag(), reply);
                        }
                        // Closing here, after either reply, leaves each server answer with one
                        // reply to the action.
                        dismiss();
                    }

                    @Override
                    public void onFail(Exception e) {
                        // The dialog stays open and the action gets no reply, so the user can
                        // submit again.
                        Toast.makeText(getContext(), R.string.sdk_real_name_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
