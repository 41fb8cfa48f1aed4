/*
 * Lets the user pick an image from the system gallery, turns the returned content URI into a file
 * path, rejects files that are not images, and compresses the image with Luban into a cache folder
 * before reporting the new path. Calls must come in order: selectImage starts the picker with
 * request code 1, the calling Activity passes the result Intent to handleResult, and the path is
 * later delivered asynchronously to the listener. clearCache removes the compressed files.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.elnorio.mengmutong.util.MediaFileUtils;
import com.elnorio.mengmutong.util.UiHelper;

import java.io.File;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class SystemFileSelector {

	/**
	 * Static, so the listener of the most recently constructed selector receives results from
	 * every instance.
	 */
	private static OnFileSelectedListener listener;
	private String path;

	interface OnFileSelectedListener {
		void onFileSelected(String path);
	}

	public SystemFileSelector(OnFileSelectedListener listener) {
		SystemFileSelector.listener = listener;
	}

	public void selectImage(Context activity) {
		startPick(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	public void handleResult(Context activity, Intent data) {
		if (data == null) {
			return;
		}

		Uri uri = data.getData();
		if (uri == null) {
			return;
		}

		String[] columns = { MediaStore.MediaColumns.DATA };
		// Reads the file-system path from the media store's DATA column for the picked URI.
		Cursor cursor = activity.getContentResolver().query(uri, columns, null, null, null);
		if (cursor == null) {
			UiHelper.showToastOnce(activity.getApplicationContext(), "文件选择失败");
			return;
		}
		int columnIndex = cursor.getColumnIndex(columns[0]);
		// Null when the query returns no rows or lacks the column, which leads to the failure
		// toast below.
		String filePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
		cursor.close();

		Log.e("SystemFileSelector", "selectFile: filePath = " + filePath);
		if (TextUtils.isEmpty(filePath)) {
			UiHelper.showToastOnce(activity.getApplicationContext(), "文件选择失败");
			return;
		} else if (MediaFileUtils.getMediaType(filePath) != 2) {
			// 只支持图片
			UiHelper.showToastOnce(activity.getApplicationContext(), "不支持的文件格式");
			return;
		}

		compressFile(activity, filePath);
	}

	private void compressFile(final Context activity, String filePath) {
		// Files under 100 KB are left uncompressed, and the filter keeps GIFs (matched
		// case-insensitively) out of compression; Luban hands the original file on in both cases.
		Luban.with(activity.getApplicationContext())
				.load(filePath)
				.ignoreBy(100)
				.setTargetDir(getCacheDir())
				.setFocusAlpha(false)
				.filter(new CompressionPredicate() {
					@Override
					public boolean apply(String path) {
						return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
					}
				})
				.setCompressListener(new OnCompressListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(File file) {
						Log.e("SystemFileSelector", "onSuccess: file.getPath() = " + file.getPath());
						path = file.getPath();
						if (listener != null) {
							listener.onFileSelected(path);
						}
					}

					@Override
					public void onError(Throwable e) {
						Log.e("SystemFileSelector", "onError: " + e);
						UiHelper.showToastOnce(activity.getApplicationContext(), "文件选择失败");
					}
				}).launch();
	}

	/**
	 * Deletes only plain files in the cache folder and then the folder itself; a leftover
	 * subfolder keeps the folder from being deleted. getCacheDir recreates the folder first if it
	 * is missing.
	 */
	public static void clearCache() {
		File dir = new File(getCacheDir());
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isFile()) {
						file.delete();
					}
				}
			}
		}
		dir.delete();
	}

	private static String getCacheDir() {
		// Folder on external storage; mkdirs does nothing harmful when the folder already exists,
		// and its result is ignored.
		String dir = Environment.getExternalStorageDirectory() + "/Luban/image/";
		File mediaStorageDir = new File(dir);
		mediaStorageDir.mkdirs();
		return dir;
	}

	private void startPick(Context context, Uri uri) {
		try {
			// Needs an Activity context: any other Context fails the cast and ends in the toast
			// below, as does a device with no app able to pick.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setData(uri);
			((Activity)context).startActivityForResult(intent, 1);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("SystemFileSelector", "err message:" + e.getMessage());
			UiHelper.showToastOnce(context.getApplicationContext(), "文件无法访问");
		}
	}
}
