/*
 * Collects a category, text and pictures for a report and posts them in one request. Each picked
 * picture is first copied into the cache directory so the upload works from plain files, and a
 * thumbnail is added to the picture row. release checks the text, sends the text fields as URL
 * parameters and the files as multipart parts, and disables the submit button until the request
 * ends.
 */
package com.ralnoro.jms.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.adapter.ReleasPopAdapter;
import com.ralnoro.jms.model.User;
import com.ralnoro.jms.utils.DensityUtil;
import com.ralnoro.jms.utils.HttpUtilsClient;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 发布爆料：选类别（弹窗列表）、填内容、添加图片，提交到 baoliao.ashx（action=add）。
 * 文字参数照其他接口放在地址里，图片作为文件 pic0、pic1… 以 multipart POST 上传。成功后 RESULT_OK 返回
 */
@ContentView(R.layout.activity_release_people_voice)
public class ReleasePeopleVoiceActivity extends ActionBarBaseActivity {
	/**
	 * Request code for the image picker; onActivityResult ignores other codes.
	 */
	private static final int PICK_PHOTO_REQUEST = 1;

	@ViewInject(R.id.voice_cart_tv)
	private TextView voice_cart_tv;
	@ViewInject(R.id.voice_content_et)
	private EditText voice_content_et;
	@ViewInject(R.id.voice_pics_ll)
	private LinearLayout voice_pics_ll;
	private PopupWindow popupWindow;
	/** 已选图片（复制到缓存目录的文件） */
	private List<File> pics = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(v -> {
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
		});
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.submit_icon);
		right.setOnClickListener(v -> release());
		actionBarTitle.setText(R.string.release_people_voice);
		// Starts on the first category, so a category is sent even if the user never opens the
		// list.
		voice_cart_tv.setText(getResources().getStringArray(R.array.release_voice_carts)[0]);
	}

	@OnClick({R.id.voice_cart_tv, R.id.add_pic_tv})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.voice_cart_tv:
				showCartPop();
				break;
			case R.id.add_pic_tv:
				// Any app offering images can answer, and each pick adds one picture.
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO_REQUEST);
				break;
		}
	}

	private void showCartPop() {
		// Built once and reused, with its width taken from the category text at first show.
		if (popupWindow == null) {
			ListView listView = (ListView) LayoutInflater.from(this).inflate(R.layout.release_people_voice_pop_layout, null);
			final ReleasPopAdapter adapter = new ReleasPopAdapter(this);
			adapter.setList(Arrays.asList(getResources().getStringArray(R.array.release_voice_carts)));
			listView.setAdapter(adapter);
			listView.setOnItemClickListener((parent, view, position, id) -> {
				voice_cart_tv.setText(adapter.getItem(position));
				// The field is set by the time this runs, since the listener fires only after the
				// popup exists.
				popupWindow.dismiss();
			});
			popupWindow = new PopupWindow(listView, voice_cart_tv.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// Focusable (the last constructor argument) plus outside-touchable lets a tap outside
			// dismiss it.
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.showAsDropDown(voice_cart_tv);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_PHOTO_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
			addPic(data.getData());
		}
	}

	/**
	 * 把所选图片复制到缓存目录，加到待上传列表，并在“+”前显示缩略图
	 */
	private void addPic(Uri uri) {
		// Named by the current count, so the third picture becomes voice_pic_2.jpg. A failed copy
		// adds nothing, so the next pick reuses that name.
		File file = new File(getCacheDir(), "voice_pic_" + pics.size() + ".jpg");
		try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			// Copies in 8 KiB chunks until read returns 0 or -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		} catch (Exception e) {
			// On any failure, including a provider that gives no stream, nothing is added, so the
			// list and the thumbnails stay in step.
			return;
		}
		pics.add(file);
		ImageView iv = new ImageView(this);
		// A 70dp square with an 8dp gap, converted to pixels for this screen.
		int size = DensityUtil.dip2px(this, 70);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.rightMargin = DensityUtil.dip2px(this, 8);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageURI(Uri.fromFile(file));
		// Inserted before the last child, so each new picture follows the earlier ones and stays
		// ahead of that last child.
		voice_pics_ll.addView(iv, voice_pics_ll.getChildCount() - 1, params);
	}

	private void release() {
		String content = voice_content_et.getText().toString().trim();
		// Trimmed first, so text of only spaces counts as empty.
		if (TextUtils.isEmpty(content)) {
			Womedia.getInstance(this).toast(R.string.release_content_null_alert);
			return;
		}
		User user = Womedia.getInstance(this).getApp().getUser_2();
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("action", "add");
		// Without a logged-in user, an empty id is sent.
		params.put("user_id", user == null ? "" : user.getUser_id());
		params.put("cart", voice_cart_tv.getText().toString());
		params.put("content", content);
		params.put("db", "jamus");
		String url = Womedia.getInstance(this).getApp().getUrl("http://m.nmun.cn/api/c/baoliao.ashx", params);
		RequestParams body = new RequestParams();
		for (int i = 0; i < pics.size(); i++) {
			// Part names follow list order, pic0 for the first file; with no pictures the body has
			// no parts.
			body.addBodyParameter("pic" + i, pics.get(i));
		}
		// Disabled so a second tap can't send a duplicate while this request runs; both callbacks
		// turn it back on.
		right.setClickable(false);
		progressDialog = ProgressDialog.show(this, null, getString(R.string.sending));
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.POST, url, body, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.dismiss();
				right.setClickable(true);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if (json.getInt("error") == 0) {
						Womedia.getInstance(ReleasePeopleVoiceActivity.this).toast(R.string.submit_success);
						// RESULT_OK tells the caller a report was added.
						setResult(RESULT_OK);
						finish();
						overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
					} else {
						// Shows the server's "data" text when present, otherwise the generic
						// failure string.
						Womedia.getInstance(ReleasePeopleVoiceActivity.this).toast(json.optString("data", getString(R.string.release_fail)));
					}
				} catch (Exception e) {
					// The button was already re-enabled above, so the user can retry.
					Womedia.getInstance(ReleasePeopleVoiceActivity.this).toast(R.string.json_error);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				right.setClickable(true);
				Womedia.getInstance(ReleasePeopleVoiceActivity.this).toast(R.string.http_error);
			}
		});
	}
}
