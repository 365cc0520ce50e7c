/*
 * Settings screen with four actions: log out, open the about screen, open feedback, and clear the
 * cache after a confirm dialog. The buttons are bound by annotation injection in onCreateView and
 * all route to one onClick that switches on the view id. Clearing the cache runs deleteFolder on
 * the save directory, which hands a single file to deleteFile and a directory to deleteDirectory;
 * deleteDirectory walks it depth first, removing files and subfolders before the folder itself.
 */
package com.ralnoro.jms.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.WomediaConstants;
import com.ralnoro.jms.activity.AboutMeActivity;
import com.ralnoro.jms.activity.FeedbackActivity;
import com.ralnoro.jms.utils.SPCommonUtil;

import java.io.File;

public class MySettingFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_setting_layout, container, false);
		// Binds the @OnClick handler below; without it no button reacts.
		ViewUtils.inject(this, view);

		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@OnClick({ R.id.logout_tv, R.id.clear_cache_tv, R.id.about_we_tv,R.id.feedback_tv })
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.logout_tv: // 注销
			// Logging out clears both the stored user info and the user held by the app, then
			// closes the host activity with a slide-out.
			SPCommonUtil.saveUserInfo(getActivity(), null);
			Womedia.getInstance(getActivity()).getApp().setUser(null);
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			break;
		case R.id.about_we_tv: // 关于我们
			startActivity(new Intent(getActivity(), AboutMeActivity.class));
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.no_change);
			break;
		case R.id.feedback_tv:
			startActivity(new Intent(getActivity(),FeedbackActivity.class));
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			break;
		case R.id.clear_cache_tv: // 清除缓存
			
			showDialog();
			break;
		default:
			break;
		}

	}

	private void showDialog() {
		AlertDialog ald = new AlertDialog.Builder(getActivity())
		.setTitle("是否清空缓存")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the confirm button deletes; cancel just closes the dialog.
				deleteFolder(WomediaConstants.SAVE_DIR);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		ald.show();
	    
	}

	/**
	 * Returns false when the path does not exist, otherwise the result of deleting it as a file or
	 * as a whole directory tree.
	 */
	private boolean deleteFolder(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 判断文件是否存在
		if (!file.exists()) {
			return flag;
		} else {
			// 判断是否为文件
			if (file.isFile()) {
				// 为文件时调用删除文件方法
				return deleteFile(sPath);
			} else {
				// 为目录时调用删除目录方法
				return deleteDirectory(sPath);
			}
		}
	}

	/**
	 * Returns false when the path is missing or is not a plain file.
	 */
	private boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且存在则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}
	/**
	 * The directory itself is removed as well as its contents, so the save directory is gone
	 * afterwards, not just emptied.
	 */
	private boolean deleteDirectory(String sPath) {
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		// Stops at the first file or subfolder that fails; the entries already removed stay
		// removed and the method returns false without trying to delete this folder.
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} // 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}
}
