/*
 * Collects free-text feedback and sends it with the stored account id. The submit button checks
 * the network first, then rejects blank text, then beginCommit builds a JSON body and calls
 * DownloadDataService.feedbackSubmit. mHandler receives the outcome, shows a toast, and closes the
 * screen on success. mHandler is a field initializer, so it already exists when onCreate passes it
 * to the service in initTomlsManager, which must run before any submit.
 */
package com.quarotra.chemist.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quarotra.chemist.BaseActivity;
import com.quarotra.chemist.R;
import com.quarotra.chemist.util.DownloadDataService;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.SharedPrefenceUtil;
import com.quarotra.chemist.util.UtilService;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    private EditText suggestEt;

    private DownloadDataService downloadService;

    private String suggestStr;

    private Button submitBtn = null;

    @Override
    public void onCreate(Bundle bunlder) {
        super.onCreate(bunlder);
        setContentView(R.layout.feedback_layout);
        initTomlsManager();
        UtilService.initTitle(this, getString(R.string.feedback), null, null);
        suggestEt = (EditText) findViewById(R.id.suggest_et);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!UtilService.isNetworkAvailable(FeedbackActivity.this)) {
                    UtilService.checkNetWork(FeedbackActivity.this);
                } else {
                    suggestStr = suggestEt.getText().toString();
                    // Trimming rejects whitespace-only input: "   " trims to length 0 and shows
                    // the reminder toast instead of sending.
                    if (suggestStr.trim().length() < 1) {
                        UtilService.showToast(FeedbackActivity.this,
                                R.string.vaild_reminder);
                    } else {
                        beginCommit();
                    }
                }
            }
        });

    }

    private void initTomlsManager() {
        downloadService = new DownloadDataService(FeedbackActivity.this,
                mHandler);
    }

    private void beginCommit() {
        JSONObject object = new JSONObject();
        String accountStr = SharedPrefenceUtil.getPersonAccount(this);
        try {
            String accpuntId = SharedPrefenceUtil.getPersonIdInfo(this);
            object.put(Mycontants.NetOperaParam.feedback.getParam(), suggestStr);
            // A null stored id is sent as an empty string, so the account key is always present in
            // the body.
            object.put(Mycontants.NetOperaParam.account.getParam(), accpuntId == null ? "" : accpuntId);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        downloadService.feedbackSubmit(object, Mycontants.InterfaceTypeFlag.feedback_suggest);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UtilService.dismissLoadingDialog(progressDialog);
            int flag = msg.arg1;
            switch (flag) {
                // 失败
                case Mycontants.DOWNLOAD_FAILD:
                    UtilService.showToast(FeedbackActivity.this,
                            R.string.feedback_faild);
                    break;
                //成功
                case Mycontants.DOWNLOAD_SUCCESS:
                    // On success, what and obj come from the service's message. Only the toast and
                    // finish act on this outcome.
                    int request_code = msg.what;
                    String resultDatas = msg.obj.toString();
                    UtilService.showToast(FeedbackActivity.this,
                            R.string.feedback_sucdess);
                    // The screen closes only on success; on failure the typed text stays in place
                    // so it can be resent.
                    finish();

                    break;
                default:
                    break;
            }

        }
    };

}
