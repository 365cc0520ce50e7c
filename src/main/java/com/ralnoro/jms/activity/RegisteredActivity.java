/*
 * Collects a nickname, email and password, requires each to be non-empty after trimming, and posts
 * them as a registration request. On success the email and password go back to the caller. The
 * left and right image views and actionBarTitle come from ActionBarBaseActivity. settingActionBar
 * shows them and sends both clicks to onClick. A reply whose "error" is 0 finishes with RESULT_OK.
 * Any other error value shows the reply's "data" text as a toast. progressDialog is created on the
 * first request and reused on later ones.
 */
package com.ralnoro.jms.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.collection.ArrayMap;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.utils.HttpUtilsClient;

import org.json.JSONObject;

/**
 * <p>
 * 描述:注册界面
 * </p>
 */
@ContentView(R.layout.activity_registered_layout)
public class RegisteredActivity extends ActionBarBaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.nickname_et)
	private EditText nickname_et;
	
	@ViewInject(R.id.emaill_et)
	private EditText emaill_et;
	
	@ViewInject(R.id.password_et)
	private EditText password_et; 
	
	/**
	 * 页面初始化
	 * @param savedInstanceState 保存页面信息
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the EditText fields, which stay null until this runs, so it must precede any click
		// handling.
		ViewUtils.inject(this);
		settingActionBar();
	}
	
	/**
	 * 设置ActionBar
	 */
	private void settingActionBar(){
		// left and right belong to the base activity. Here they become a back button and a submit
		// button, both handled by onClick.
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(this);
		
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.submit_icon);
		right.setOnClickListener(this);
		
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(R.string.registered_str);
	}

	/**
     * 处理返回和提交注册的点击
     * @param v 界面控件对象
     */
	@Override
	public void onClick(View v) {
		// Matches R.id.left_image and R.id.right_image, so it depends on left and right carrying
		// those ids. Clicks on any other view do nothing.
		switch(v.getId()){
		case R.id.left_image:
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			break;
		case R.id.right_image:
			// The fields are checked in the order nickname, email, password, and the first empty
			// one shows its alert and stops. For example, an empty nickname with an empty email
			// shows only the nickname alert. Because of the trim, a field of only spaces counts as
			// empty.
			String nickname = nickname_et.getText().toString().trim();
			if(TextUtils.isEmpty(nickname)){
				Womedia.getInstance(this).toast(R.string.nickname_null_alert);
				return;
			}
			
			final String email = emaill_et.getText().toString().trim();
			if(TextUtils.isEmpty(email)){
				Womedia.getInstance(this).toast(R.string.email_null_alert);
				return;
			}
			
			// The password is trimmed too, so leading and trailing spaces never reach the server
			// or the returned result.
			final String password = password_et.getText().toString().trim();
			if(TextUtils.isEmpty(password)){
				Womedia.getInstance(this).toast(R.string.password_null_alert);
				return;
			}
			
			register(nickname, email, password);
			break;
		}
	}
	
	private void register(String nickname, final String email, final String password){
		// The action, nickname, email and db entries are handed to getUrl to build the request
		// address. This map is separate from the POST body.
		ArrayMap<String, Object> map = new ArrayMap<String, Object>();
		map.put("action", "register");
		map.put("nickname", nickname);
		map.put("user_email", email);
		// The password goes in a POST body, never in the URL's query string.
		RequestParams body = new RequestParams();
		body.addBodyParameter("user_pass", password);
		map.put("db", "jamus");
		String url = Womedia.getInstance(this).getApp().getUrl("http://m.newsportal.example/api/c/login.ashx", map);
		
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.POST, url, body, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException exception, String msg) {
				Womedia.getInstance(RegisteredActivity.this).toast(R.string.http_error);
				// Closes the dialog that onStart opened.
				progressDialog.dismiss();
			}

			@Override
			public void onStart() {
				// Reuses the existing dialog on later submits instead of creating a new one each
				// time.
				if(progressDialog == null){
					progressDialog = ProgressDialog.show(RegisteredActivity.this, null, "正在注册...");
				}else{
					progressDialog.setMessage("正在注册...");
					progressDialog.show();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// The reply must be JSON with an integer "error" and a string "data". A
					// missing key or a non-JSON body throws, and the catch shows json_error.
					int error = json.getInt("error");
					String data = json.getString("data");
					
					if(error==0){
						// Returns the launching intent itself, so the caller gets its own extras
						// back plus "emaill" and "password". The caller must read the key spelled
						// "emaill".
						Intent intent = getIntent();
						intent.putExtra("emaill", email);
						intent.putExtra("password", password);
						setResult(RESULT_OK, intent);
						finish();
						overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
					}else{
						Womedia.getInstance(RegisteredActivity.this).toast(data);
					}
				} catch (Exception e) {
					Womedia.getInstance(RegisteredActivity.this).toast(R.string.json_error);
				}finally{
					// Runs after every outcome of onSuccess, including a parse failure, so the
					// dialog never stays open there.
					progressDialog.dismiss();
				}
			}
		});
	}

}
