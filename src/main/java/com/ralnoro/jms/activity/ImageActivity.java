/*
 * Shows a WomediaPhotoPreview filling the screen and loads the image from the "url" extra; with a
 * missing or empty url the preview shows without loading.
 */
package com.ralnoro.jms.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralnoro.jms.view.WomediaPhotoPreview;

public class ImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WomediaPhotoPreview imageView = new WomediaPhotoPreview(this);		
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			imageView.loadImage(url);
		}
		setContentView(imageView);
	}
}
