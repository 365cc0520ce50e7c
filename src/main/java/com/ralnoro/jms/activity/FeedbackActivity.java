/*
 * Lets the user send a feedback message with contact details and closes the screen on success. The
 * submit click first checks that both trimmed fields are non-empty, contact first, and only then
 * calls submit, which sends them as query parameters of a GET request. The integer "error" field
 * of the JSON reply decides the outcome: 0 thanks the user and finishes with a slide-out
 * animation, while any other value shows the server's "data" string as a toast.
 */
package com.ralnoro.jms.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.collection.ArrayMap;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.utils.HttpUtilsClient;

import org.json.JSONObject;

@ContentView(R.layout.activity_feedback_layout)
public class FeedbackActivity extends ActionBarBaseActivity {

    @ViewInject(R.id.contact_information_ed)
    private EditText contact_information_ed;
    @ViewInject(R.id.content_ed)
    private EditText content_ed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        settingActionBar();
    }

    /**
     * The back arrow closes the screen with the slide-out animation; the right button stays
     * hidden.
     */
    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        right.setVisibility(View.GONE);
        right.setImageResource(R.drawable.submit_icon);
        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(R.string.feedback);
    }

    @OnClick(R.id.submit_tv)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_tv:
                // Trimming makes whitespace-only input count as empty, so the checks below reject
                // it.
                String contactInformation = contact_information_ed.getText().toString().trim();
                String content = content_ed.getText().toString().trim();
                // Contact is checked first, so when both fields are empty only the contact toast
                // appears.
                if (TextUtils.isEmpty(contactInformation)) {
                    Womedia.getInstance(this).toast(R.string.contact_type_alert);
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    Womedia.getInstance(this).toast(R.string.content_null_alert);
                    return;
                }
                submit(contactInformation, content);
                break;
        }
    }

    /**
     * <p>
     * 分享建议
     * <p>
     */
    private void submit(String contactInformation, String content) {
        // The values travel as URL query parameters built by getUrl; no request body is sent.
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("action", "add");
        params.put("tel", contactInformation);
        params.put("con", content);
        params.put("db", "jamus");
        String url = Womedia.getInstance(this).getApp().getUrl("http://m.campusnews.example/api/c/feedback.ashx", params);

        HttpUtils http = HttpUtilsClient.getHttpClient(this);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // getInt throws if the key is missing or not numeric, which ends in the
                    // json_error toast.
                    int statusCode = object.getInt("error");
                    if (statusCode == 0) {
                        Womedia.getInstance(FeedbackActivity.this).toast(R.string.feedback_thanks);
                        finish();
                        overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
                    } else {
                        // For a non-zero code the reply's "data" field is read as the message to
                        // show the user.
                        String message = object.getString("data");
                        Womedia.getInstance(FeedbackActivity.this).toast(message);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(FeedbackActivity.this).toast(R.string.json_error);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The screen stays open with the typed text kept, so the user can submit again.
                Womedia.getInstance(FeedbackActivity.this).toast(R.string.http_error);
            }
        });
    }

}
