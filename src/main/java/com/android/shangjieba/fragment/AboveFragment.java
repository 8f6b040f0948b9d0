/*
 * Hosts a tab bar of three image buttons that swap child fragments into one frame, a fourth button
 * that toggles the host activity's sliding menu, and a self-update check. On creation it reads the
 * installed version code, fetches a JSON version record in an AsyncTask and, when the server's
 * code is higher, sometimes offers an update dialog. Accepting the dialog starts a background
 * thread that downloads the APK to external storage and checks that its package name and
 * signatures match the installed app. Only a matching file is handed to the system installer; a
 * mismatched file is deleted.
 */
package com.android.shangjieba.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.android.shangjieba.R;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.util.JSONUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AboveFragment extends BaseFragment {
	private ImageButton radioBtn1, radioBtn2, radioBtn3, radioBtn4;
	private View mView;
	/**
	 * Starts true and only ContentTask clears it, when the server's version code exceeds
	 * versionCode, so the dialog path stays closed unless a newer code was parsed.
	 */
	private boolean isNewVersion = true;
	private int versionCode;// 当前版本版本号
	private int curVersionCode;// 服务器版本号版本号
	private String curVersionName;// 服务器版本名称
	private String downloadUrl;
	private String feature;// apk更新特征
	/**
	 * Set in init after task.execute. This still happens before it is needed, because
	 * onPostExecute is posted to the main thread, and that thread is still running init.
	 */
	private Runnable compare;// 比较版本，服务器答复后运行

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.above_fragment, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shows the first tab's fragment before any button is pressed.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.above_frame, new Tabbar1Fragment()).commit();
		Log.d("测试", "AboveFragment调用SurroundFragment");
		// The order matters: findView fills the button fields that setListener uses, and init
		// starts the version check. An exception in any step is only printed and skips the steps
		// after it.
		try {
			findView();
			init();
			setListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	private void findView() {
		radioBtn1 = (ImageButton) mView.findViewById(R.id.above_btn1);
		radioBtn2 = (ImageButton) mView.findViewById(R.id.above_btn2);
		radioBtn3 = (ImageButton) mView.findViewById(R.id.above_btn3);
		radioBtn4 = (ImageButton) mView.findViewById(R.id.above_btn4);
	}

	private void init() {
		// 获取当前应用的版本号
		try {
			// If the package lookup throws, versionCode stays 0, so any positive server code
			// counts as newer.
			versionCode = getVersionCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// 获取服务器版本号
			String url = "https://api.example:8080/about/version.json?";
			ContentTask task = new ContentTask();
			// An AsyncTask instance can execute only once, so each check builds a new ContentTask.
			task.execute(new String[] { url });
			compare = new Runnable() {

				@Override
				public void run() {
					// 比较
					if (!isNewVersion) {
						// Math.random()*100 truncates to 0..99. Of these, 15 values (0, 7, ...,
						// 98) are multiples of 7, so an outdated install sees the dialog on about
						// 15% of checks.
						int random = (int) (Math.random() * 100);
						Log.d("测试", "随机数=" + random);
						if (random % 7 == 0) {
							showUpdataDialog();
						}
					}
				}
			};

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private int getVersionCode() throws Exception {
		// 包管理器
		PackageManager packageManager = getActivity().getPackageManager();
		// Flag 0 requests no extra package details; only versionCode is read.
		PackageInfo packInfo = packageManager.getPackageInfo(getActivity()
				.getPackageName(), 0);
		return packInfo.versionCode;
	}

	/**
	 * 升级对话框
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
		// ContentTask fills curVersionName and feature before it runs compare, so the dialog shows
		// the server's values.
		builer.setTitle("版本升级" + curVersionName);
		builer.setMessage(feature);
		// 立即更新
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 下载apk，apk链接地址，downloadUrl
				downLoadApk();
			}
		});
		// 下次再说
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * 下载新版本apk
	 */
	protected void downLoadApk() {
		// 进度条对话框
		final ProgressDialog pd;
		// The progress dialog is shown on the UI thread, while the download and install run on the
		// new thread below.
		pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(downloadUrl, pd);
					// Waits one second after the download finishes, before verification and
					// install.
					sleep(1000);
					// hasSameSignature returns false for a null file, which means storage was not
					// mounted, so nothing is installed. The delete runs only for a downloaded file
					// that failed the check.
					if (hasSameSignature(file)) {
						installApk(file);
					} else if (file != null) {
						file.delete();
					}
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss(); // 下载失败也结束掉进度条对话框
				}
			}
		}.start();
	}

	/**
	 * 从服务器上下载最新的apk
	 */
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话标示SD卡存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Reached only when external storage is mounted; otherwise null is returned and the
			// caller installs nothing.
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取到文件大小
			pd.setMax(conn.getContentLength());
			// HttpURLConnection reports -1 from getContentLength when the server sends no length,
			// and that is the max set above.
			InputStream is = conn.getInputStream();
			// The file is always update.apk in the storage root, so each download overwrites the
			// previous one.
			File file = new File(Environment.getExternalStorageDirectory(),
					"update.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			try {
				// Reads in 1 KB chunks, and total is the running byte count; for example, after
				// three full chunks the progress is 3072.
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					pd.setProgress(total);
				}
			} finally {
				// Closes both streams and disconnects even when a read or write throws; the
				// exception still reaches downLoadApk, which dismisses the dialog.
				fos.close();
				bis.close();
				is.close();
				conn.disconnect();
			}
			return file;
		} else {
			return null;
		}
	}

	/**
	 * 校验下载的apk与当前应用包名及签名一致
	 */
	private boolean hasSameSignature(File file) {
		if (file == null) {
			return false;
		}
		PackageManager pm = getActivity().getPackageManager();
		String packageName = getActivity().getPackageName();
		// getPackageArchiveInfo parses the APK file without installing it, and GET_SIGNATURES asks
		// it for the signing certificates.
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// Rejects archives that cannot be parsed, that carry no signatures, or that name a
		// different package.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !packageName.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares entry by entry in order, so both arrays must have the same
			// length and equal signatures at each index.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装apk
	 */
	protected void installApk(File file) {
		// ACTION_VIEW with the package-archive MIME type asks the system to open the file in its
		// package installer.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private void setListener() {
		// Each of the three tab buttons shows its selected drawable and turns off its own clicks,
		// so a second tap does not rebuild the same fragment. It then resets the other two buttons
		// and replaces the child fragment in above_frame.
		radioBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radioBtn1.setImageResource(R.drawable.a_1);
				radioBtn1.setClickable(false);
				radioBtn2.setImageResource(R.drawable.b_0);
				radioBtn2.setClickable(true);
				radioBtn3.setImageResource(R.drawable.c_0);
				radioBtn3.setClickable(true);
				getChildFragmentManager().beginTransaction()
						.replace(R.id.above_frame, new Tabbar1Fragment())
						.commit();

			}
		});
		radioBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radioBtn1.setImageResource(R.drawable.a_0);
				radioBtn1.setClickable(true);
				radioBtn2.setImageResource(R.drawable.b_1);
				radioBtn2.setClickable(false);
				radioBtn3.setImageResource(R.drawable.c_0);
				radioBtn3.setClickable(true);
				getChildFragmentManager().beginTransaction()
						.replace(R.id.above_frame, new Tabbar2Fragment())
						.commit();

			}
		});

		radioBtn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radioBtn1.setImageResource(R.drawable.a_0);
				radioBtn1.setClickable(true);
				radioBtn2.setImageResource(R.drawable.b_0);
				radioBtn2.setClickable(true);
				radioBtn3.setImageResource(R.drawable.c_1);
				radioBtn3.setClickable(false);
				getChildFragmentManager().beginTransaction()
						.replace(R.id.above_frame, new Tabbar3Fragment())
						.commit();

			}
		});

		radioBtn4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast throws ClassCastException if the host activity is not a
				// BaseSlidingFragmentActivity.
				BaseSlidingFragmentActivity ba = (BaseSlidingFragmentActivity) getActivity();
				ba.toggle();

			}
		});

	}

	private class ContentTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; the raw response string goes unchanged to onPostExecute.
			String result = JSONUtil.connectionForResult(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					// 获取json的最外层数据{}
					int resultInt = new JSONObject(result).getInt("result");
					// The version fields are read and compare is run only when the result field is
					// 0. Each field is read by parsing the whole string into a new JSONObject.
					if (resultInt == 0) {
						// 获取服务器的当前版本号
						String curCodeString = new JSONObject(result)
								.getString("code").trim();
						curVersionCode = Integer.parseInt(curCodeString);
						// 获取更新对话框中用到的curVersionName
						curVersionName = new JSONObject(result)
								.getString("version").trim();
						// 获取apk下载地址downUrl
						downloadUrl = new JSONObject(result).getString(
								"download_url").trim();
						// 更新描述信息feature
						feature = new JSONObject(result).getString("feature")
								.trim();
						// 比较
						if (curVersionCode > versionCode) {
							// For example, server code 12 against installed 11 clears the flag,
							// while equal codes leave it true.
							isNewVersion = false;
						}
						// The comparison runs here, once the server's answer is in.
						compare.run();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.d("测试", "AboveFragment结束！");
		super.onDestroy();
	}

}
