/*
 * Shows the current user's id as an invite code with a QR code for an app download link that
 * carries that id, and lets the user share an invitation through a social share board.
 * onViewCreated finds the views and builds the share action, and onActivityCreated then fills in
 * the code and QR image, so the views exist before loadData writes to them. The invite button
 * opens the board; choosing a platform builds a web link whose title uses the user's display name
 * and whose description holds the invite code, and shares it with a listener that toasts the
 * outcome.
 */
package com.ralnoro.jms.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.model.User;
import com.ralnoro.jms.utils.QRUtil;
import com.ralnoro.jms.utils.SPCommonUtil;

public class MyInviteFragment extends Fragment implements View.OnClickListener {
	private Context mContext;
	private ShareAction mShareAction;
	private ImageView mIvAppQRCode;
	private TextView mTvInviteCode;
	private UMImage shareImage;

	/**
	 * Platforms offered on the share board, shown in this order.
	 */
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN,
			SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };
	private UMShareListener mUMShareListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Saved here because loadData and the share callbacks use it as their context.
		mContext = this.getActivity();
		return inflater.inflate(R.layout.fragment_my_invite, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mIvAppQRCode = view.findViewById(R.id.iv_app_qr_code);
		mTvInviteCode = view.findViewById(R.id.tv_invite_code);
		((Button) view.findViewById(R.id.btn_invite_friends))
				.setOnClickListener(this);
		initUMengShare();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_invite_friends:
			mShareAction.open();
			break;
		default:
			break;
		}
	}

	private void loadData() {
		// The user held by the app is tried first and the stored user info second.
		User user = Womedia.getInstance(mContext).getApp().getUser_2();
		if (user == null) {
			user = SPCommonUtil.getUserInfo(mContext);
		}
		String userId = user.getUser_id();
		mTvInviteCode.setText(userId);
		// The QR link carries the user id as a uid parameter, while the shared link leaves it out
		// and puts the id in the description instead.
		String url = "https://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.jms&uid="
				+ userId;
		//生成二维码
		Bitmap QRImage = QRUtil.createQRImage(mContext, url);
		mIvAppQRCode.setImageBitmap(QRImage);
	}

	private void initUMengShare() {
		// The user is read once here and captured by the board callback, so later shares use this
		// same user.
		final User user = Womedia.getInstance(mContext).getApp().getUser_2();
		mUMShareListener = new UMShareListener() {

			@Override
			public void onResult(SHARE_MEDIA arg0) {
				// Only success and error give feedback; cancelling or starting a share does
				// nothing.
				Womedia.getInstance(mContext).toast(R.string.share_suc_str);
			}

			@Override
			public void onError(SHARE_MEDIA arg0, Throwable arg1) {
				Womedia.getInstance(mContext).toast(R.string.share_fail_str);
			}

			@Override
			public void onCancel(SHARE_MEDIA arg0) {
			}

			@Override
			public void onStart(SHARE_MEDIA platform) {

			}

		};
		/** 友盟分享 */
		mShareAction = new ShareAction(getActivity()).setDisplayList(
				displaylist).setShareboardclickCallback(new ShareBoardlistener() {

			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				// Each tap on a platform builds a new share action for just that platform,
				// separate from the board action that opened the menu.
				String url = "https://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.jms";
				UMWeb web = new UMWeb(url);
				web.setTitle(user.getDisplay_name()+getString(R.string.invite_you_use_zswlmq));
				web.setThumb(shareImage);
				web.setDescription(getString(R.string.login_input_invite_code)
						+ user.getUser_id());
				ShareAction share = new ShareAction(getActivity()).withMedia(
						web).setPlatform(share_media).setCallback(
						mUMShareListener);
				share.share();
			}

		});
	}

}
