package com.ralnoro.jms.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scan screen. There is no camera here, so the preview is a placeholder and the code is read
 * with ZXing from a picture the user picks. The decoded text goes back as the "result" extra with
 * RESULT_OK.
 */
@ContentView(R.layout.activity_capture)
public class CaptureActivity extends Activity {
	private static final int REQUEST_PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout from @ContentView and binds the @OnClick handler, so it must run before
		// any view is used.
		ViewUtils.inject(this);
	}

	@OnClick(R.id.capture_pick)
	public void onClick(View v) {
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request, or a result without a URI leaves the screen as it is.
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Bitmap bitmap = null;
		// Any failure opening or reading the picture leaves bitmap null. That is reported the same
		// way as a picture without a code.
		try {
			Uri uri = data.getData();
			InputStream in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String text = bitmap == null ? null : decode(bitmap);
		if (text == null) {
			Womedia.getInstance(this).toast(R.string.capture_no_code);
			return;
		}
		// The caller reads the decoded text from the "result" extra.
		setResult(RESULT_OK, new Intent().putExtra("result", text));
		finish();
		// Runs after finish and replaces the default closing transition.
		overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
	}

	/** The text of the QR code (or other barcode) in the picture, or null when none is found. */
	public static String decode(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// One int per pixel: a 1000x1000 picture needs 1,000,000 ints, about 4 MB.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER gives up speed for a better chance of finding a code in an arbitrary photo.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
		} catch (NotFoundException e) {
			// A picture with no readable code gives null rather than an exception.
			return null;
		}
	}
}
