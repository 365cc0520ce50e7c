/*
 * Lets the signed-in user enter an invite code, by typing it or by scanning a QR code, and submits
 * it with their user id to the invitation endpoint. The scan icon starts CaptureActivity for a
 * result. onActivityResult passes a successful scan to scanResult, which checks the link prefix
 * and fills the text field. Each text change enables the submit button only while the field is
 * non-empty. Submitting sends a GET and shows the outcome as a toast.
 */
package com.ralnoro.jms.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.model.BaseData;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.zxing.activity.CaptureActivity;

public class InputInviteFragment extends Fragment implements View.OnClickListener,TextWatcher {

    /**
     * Ties the scanner's result back to this fragment in onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN_QR = 2223;
    /**
     * Set from getActivity() in onCreateView and used by the click handler and the HTTP callbacks
     * for intents and toasts.
     */
    private Context mContext;
    private EditText mEtInputInvite;
    private Button mBtnSubmit;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        return inflater.inflate(R.layout.fragment_input_invite, container, false);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("test", "test");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView iv_qrCode = view.findViewById(R.id.iv_qr_code);
        mEtInputInvite = view.findViewById(R.id.et_input_invite);
        mBtnSubmit = view.findViewById(R.id.btn_submit);

        iv_qrCode.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mEtInputInvite.addTextChangedListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled scan, is ignored before data is
        // read.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == REQUEST_CODE_SCAN_QR) {
            // Reads the scanned text from the "result" extra and hands it to scanResult.
            scanResult(data.getStringExtra("result"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_qr_code:
                Intent intent = new Intent(mContext, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN_QR);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
            case R.id.btn_submit:
                submitInviteCode();
                break;
        }
    }
    
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * Runs after every edit, so clearing the field disables submit and typing any character
	 * enables it; setText in scanResult triggers it as well.
	 */
	public void afterTextChanged(Editable s) {
		if(TextUtils.isEmpty(s.toString())){
			mBtnSubmit.setEnabled(false);
		}else{
			mBtnSubmit.setEnabled(true);
		}
	}

    /**
     * Sends the field's text as entered, without trimming, with the user id of the app's stored
     * user; both are passed to getUrl as query parameters.
     */
    private void submitInviteCode() {
        String inviteCode = mEtInputInvite.getText().toString();
        String user_id = Womedia.getInstance(mContext).getApp().getUser_2().getUser_id();

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("action", "add");
        params.put("yqm", inviteCode);
        params.put("uid", user_id);
        params.put("db", "jamus");
        String url = Womedia.getInstance(mContext).getApp().getUrl("http://m.newsportal.example/api/c/yaoqing.ashx", params);

        HttpUtils httpUtils = HttpUtilsClient.getHttpClient(mContext);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    BaseData data = JsonParser.parseJsonStrToBean(responseInfo.result, BaseData.class);
                    String msg;
                    // Error "0" shows the fixed success text; otherwise the server's data field
                    // becomes the message. If parsing returns null, data.getData() throws, and the
                    // empty catch ends the callback with no toast.
                    if (data != null && "0".equals(data.getError())) {
                        msg = getString(R.string.submit_success);
                    } else {
                        msg = data.getData();
                    }
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                // Shows the message the HTTP library supplies for the failure.
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Expects a non-null string. For a link that matches the prefix, only what follows "&uid=" is
     * kept, so a scan ending in "&uid=ABC123" puts ABC123 in the field.
     */
    private void scanResult(String result) {
        // 二维码内容须以应用下载链接开头，"&uid="之后的内容作为邀请码
        if (!result.startsWith("https://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.jms")) {
            Toast.makeText(mContext, R.string.please_scan_zswlmq_qr_code, Toast.LENGTH_SHORT).show();
        } else {
            // The prefix above and "&uid=" (MyInviteFragment's QR link) take 62 characters.
            result = result.substring(62);
            // Only fills the field; the user still has to press submit, which this setText has
            // just enabled if the code is non-empty.
            mEtInputInvite.setText(result);
        }
    }

}
