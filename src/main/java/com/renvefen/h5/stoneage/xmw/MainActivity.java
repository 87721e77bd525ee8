/*
 * Hosts an H5 game in an X5WebView and connects it to the XmwMatrix SDK. onCreate shows a loading
 * view and checks four runtime permissions; only when all are granted does gameStart build the web
 * view, load the game page and expose MJavascriptInterface to page script as "android". The page
 * then drives the SDK through login, regsuccess, pay and upRole, and SDK results return to the
 * page by evaluating javascript:javaCallBack({...}) with a "func" key. Lifecycle, intent,
 * activity-result and permission events are forwarded to XmwMatrix, and the back key starts the
 * SDK exit flow.
 */
package com.renvefen.h5.stoneage.xmw;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.QbSdk;
import com.calribex.control.XmwMatrix;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.model.GameRoleInfo;
import com.calribex.model.PayInfo;
import com.renvefen.h5.stoneage.xmw.utils.X5WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity  {
	/**
	 * This activity itself, set in onCreate and passed to the SDK and the web view.
	 */
	Context mContext;

	private static Activity thisObj;

	/**
	 * Set to true only when initcallback receives code 0.
	 */
	boolean init;

	// webView
	X5WebView mwebView;
	private View bottonView;
	/**
	 * Set once gameStart has run; onResume reads it to tell whether the activity is still waiting
	 * on permissions.
	 */
	private boolean gameInit;
	AlertDialog mPermissionDialog;
	/**
	 * All four are requested together; mPermissionList only records which ones are not yet
	 * granted.
	 */
	String []permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_SMS
	};
	List<String> mPermissionList = new ArrayList<>();
	/**
	 * Matched in onRequestPermissionsResult so only this activity's own request decides whether
	 * the game starts.
	 */
	private final int mRequestCode = 100;
	/**
	 * Filled by pay() from the page's JSON and then passed to the SDK by xmwPay.
	 */
	private PayInfo payInfo;

	@Override
	protected void onCreate(Bundle bundle) {

		super.onCreate(bundle);
		getWindow().getDecorView().setBackgroundColor(Color.BLACK);
		// Loading layout shown over the black background until the page calls regsuccess.
		bottonView = LayoutInflater.from(this).inflate(R.layout.activity_load, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addContentView(bottonView, params);

		mContext = this;
		thisObj = this;
		gameInit = false;
		// With every permission already granted this goes straight to gameStart; otherwise the
		// flow continues in onRequestPermissionsResult.
		myRequetPermission();
	}

	/**
	 * Both the direct path and the permission-result path can reach this method, so the gameInit
	 * flag makes sure the web view is built only once.
	 */
	private void gameStart() {
		if (gameInit) {
			return;
		}
		gameInit = true;

		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {


			@Override
			public void onViewInitFinished(boolean isX5Core) {
				Log.d("app", " onViewInitFinished is " + isX5Core);

				// The web view is created inside the callback, after the SDK has settled whether
				// the X5 core is in use.
				mwebView = new X5WebView(mContext, null);

				String channleName = getString(R.string.channel_name);
				System.out.printf("channleName:" + channleName);
				// The channel_name string resource is sent to the page twice, as channelName and
				// as td_channelid.
				mwebView.loadUrl("https://cdn.example/stoneage_android_test/index1.html?os=x5_android&pf=xmw&channelName=" + channleName+"&"+"td_channelid=" + channleName);
				MJavascriptInterface mji = new MJavascriptInterface(mContext);
				// Page script reaches the annotated methods of mji through the name "android", for
				// example android.login().
				mwebView.addJavascriptInterface(mji, "android");

				// The web view replaces the activity's content and fills it.
				setContentView(mwebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}

			@Override
			public void onCoreInitFinished() {
			}
		};
		// x5内核初始化接口: X5 calls back only its first caller, and APPAplication has called it already
		if (QbSdk.getIsInitX5Environment()) {
			cb.onViewInitFinished(QbSdk.isX5Core());
		} else {
			QbSdk.initX5Environment(getApplicationContext(), cb);
		}
	}

	/**
	 * Codes other than 0 are ignored. mwebView already exists here, because this callback follows
	 * initxmw, which only the loaded page can trigger through regsuccess.
	 */
	public XmwIDispatcherCallback initcallback = new XmwIDispatcherCallback() {  //初始化sdk
		@Override
		public void onFinished(int code, String data) {
			if (code == 0) { //初始化成功
				init = true;
				JSONObject info = new JSONObject();
				try {
					info.put("func", "initSuccess");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				String params = info.toString();
				System.out.println(params);
				// The JSON text is inlined as a script object literal, giving
				// javascript:javaCallBack({"func":"initSuccess"}).
				mwebView.loadUrl("javascript:javaCallBack(" + params + ")");
			}
		}
	};


	/**
	 * Logs every result; the checks for 99, 1 and 0 each return with nothing further, and no
	 * branch calls back into the page.
	 */
	public XmwIDispatcherCallback paycallback = new XmwIDispatcherCallback() {  //支付回调
		@Override
		public void onFinished(int code, String data) {
			System.out.println("code:" + code + " data:" + data);
			Log.e("XMW_TAG","code:" + code + " data:" + data);
			if (code == 99) {
				return;
			}

			if (code == 1) {
				return;
			}

			if (code == 0) {
				return;
			}
		}
	};

	public void initxmw() {  //初始化sdk

		XmwMatrix.getInstance().initxmw(mContext, initcallback, false);
		// Whatever code it receives, the change-user callback tells the page changeUserSuccess.
		XmwMatrix.getInstance().setChangeUserCallBack(new XmwIDispatcherCallback() {
			@Override
			public void onFinished(int code, String data) {
				Log.e("ChangeUserCallBack : ", "error_code : " + code + ":  data : " + data);
				JSONObject info = new JSONObject();
				try {
					info.put("func", "changeUserSuccess");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				String params = info.toString();
				System.out.println(params);
				mwebView.loadUrl("javascript:javaCallBack(" + params + ")");
			}
		});

	}

	public void xmwPay() { // 发起支付

		XmwMatrix.getInstance().invokePay(mContext, paycallback, payInfo);

	}

	/**
	 * Code 99 is dropped. Otherwise data is parsed as JSON, and only a non-empty
	 * authorization_code reaches the page; malformed data is caught and logged.
	 */
	public XmwIDispatcherCallback logincallback = new XmwIDispatcherCallback() {  // 登录回调
		@Override
		public void onFinished(int code, String data) {
			if (code == 99) {
				return;
			}

			try {
				JSONObject dataObj = new JSONObject(data);
				String authorization_code = dataObj.optString("authorization_code", "");
				if (!"".equalsIgnoreCase(authorization_code)) {
					JSONObject params = new JSONObject();
					try {
						params.put("func", "loginSuccess");
						params.put("auth_code", authorization_code);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Concatenation uses params.toString(), e.g.
					// javascript:javaCallBack({"func":"loginSuccess","auth_code":"abc"}).
					mwebView.loadUrl("javascript:javaCallBack(" + params + ")");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	public void loginXmw() {  //登录SDK

		XmwMatrix.getInstance().invokeLogin(mContext, logincallback, false);
	}



	public class MJavascriptInterface {

		private Context NContext;

		public MJavascriptInterface(Context context) {
			NContext = context;
		}

		@JavascriptInterface
		public void login() { //登录
			loginXmw();
		}
		@JavascriptInterface
		public void loadComplete() { //加载成功的时候调用

		}
		@JavascriptInterface
		public void regsuccess() { //SDK初始化
			// Hides the loading overlay before starting SDK initialization.
			bottonView.setVisibility(View.GONE);
			initxmw();
		}
		/**
		 * str is a JSON object with keys such as serial, amount, notify_url and the app_* fields;
		 * optString turns any missing key into "". Each call replaces payInfo with a new object.
		 */
		@JavascriptInterface
		public void pay(String str) { //SDK支付
			try {
				JSONObject data = new JSONObject(str);
				String serial = data.optString("serial");
				String amount = data.optString("amount");
				String appSubject = data.optString("app_subject");
				String appDescription = data.optString("app_description");
				String appExt1 = data.optString("app_ext1");
				String appExt2 = data.optString("app_ext2");
				String appOrderId = data.optString("app_order_id");
				String appUserId = data.optString("app_user_id");
				String notify_url = data.optString("notify_url");

				payInfo = new PayInfo();
				payInfo.setPurchase_serial(serial);
				payInfo.setAmount(amount);
				payInfo.setNotify_url(notify_url);

				payInfo.setApp_subject(appSubject);
				payInfo.setApp_description(appDescription);
				payInfo.setApp_ext1(appExt1);
				payInfo.setApp_ext2(appExt2);
				payInfo.setApp_order_id(appOrderId);
				payInfo.setApp_user_id(appUserId);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			xmwPay();

		}
		@JavascriptInterface
		public void upRole(String str) { //上传游戏角色信息接口

			try {
				JSONObject data = new JSONObject(str);
				String roleId = data.optString("roleId");
				String serverId = data.optString("serverId");
				String serverName = data.optString("serverName");
				String roleName = data.optString("roleName");
				String roleLevel = data.optString("roleLevel");
				String vip = data.optString("vip");
				String gold = data.optString("gold");
				String diamond = data.optString("diamond");
				String type = data.optString("type");

				GameRoleInfo gameRoleInfo = new GameRoleInfo();
				gameRoleInfo.setAccountid(roleId);
				gameRoleInfo.setServerid(serverId);
				gameRoleInfo.setServername(serverName);
				gameRoleInfo.setRolename(roleName);
				gameRoleInfo.setRolelv(roleLevel);
				gameRoleInfo.setRolevip(vip);
				gameRoleInfo.setGold(gold); //游戏币
				gameRoleInfo.setDiamond(diamond);
				gameRoleInfo.setProfession(""); //职业


				if (type.equals("upLevel")) { //更新角色信息
					XmwMatrix.getInstance().upDataRole(gameRoleInfo);
				} else { // 设置框架角色信息
					XmwMatrix.getInstance().setGameRole(gameRoleInfo);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void sendToNative() {


		}

	}

	/**
	 * Every lifecycle, intent, result and permission callback below is also forwarded to
	 * XmwMatrix.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		XmwMatrix.getInstance().onPause(MainActivity.this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		XmwMatrix.getInstance().onResume(MainActivity.this);
		// The dialog exists but is not showing only after the user has tapped one of its buttons,
		// so permissions are checked again; the prompt repeats until all are granted.
		if (!gameInit && mPermissionDialog != null && !mPermissionDialog.isShowing()) {
			myRequetPermission(); // back from the settings that the permission dialog opened
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed here, and exit is handed to the SDK through close().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		XmwMatrix.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		XmwMatrix.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResult);
		XmwMatrix.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResult);
		// A single denied permission brings up the dialog. If no entry is denied, including an
		// empty grantResult array, gameStart runs.
		if (mRequestCode == requestCode) {
			boolean hasDenied = false;
			for (int i = 0; i < grantResult.length; i++) {
				if (grantResult[i] == PackageManager.PERMISSION_DENIED) {
					hasDenied = true;
				}
			}

			if (hasDenied) {
				showPermissionDialog();
			}else {
				gameStart();
			}
		}
	}

	private void myRequetPermission() {
		mPermissionList.clear();
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);
			}
		}
		// 需要权限
		if (mPermissionList.size() > 0) {
			// Requests the full permissions array, not only the entries in mPermissionList.
			ActivityCompat.requestPermissions(this, permissions, mRequestCode);
		}else {
			gameStart();
		}
	}

	private void showPermissionDialog() {
		// Built on first use and reused on later denials.
		if (mPermissionDialog == null) {
			mPermissionDialog = new AlertDialog.Builder(this)
					.setMessage("已禁用权限，请手动授予")
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelPermissionDialog();
							// Opens the system app-details screen for the package named by
							// mPackName.
							Uri packageURI = Uri.parse("package:" + mPackName);
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
							startActivity(intent);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelPermissionDialog();
						}
					})
					.create();
		}
		mPermissionDialog.show();
	}

	private void cancelPermissionDialog() {
		mPermissionDialog.cancel();
	}



	/**
	 * Package name placed in the settings URI by the permission dialog.
	 */
	String mPackName = "com.tencent.tmgp.sqsdxh";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XmwMatrix.getInstance().onDestroy(MainActivity.this);
	}

	/**
	 * Code 0 ends the process; codes 1 and others are only logged, and the app keeps running.
	 */
	public XmwIDispatcherCallback exitcallback = new XmwIDispatcherCallback() {
		@Override
		public void onFinished(int code, String data) {
			if(code == 0){
				System.out.println("code:" + code + "data:" + data);
				try {
					Process.killProcess(Process.myPid());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(code == 1){
				System.out.println("code:" + code + "data:" + data);
			}else{
				System.out.println("code:" + code + "data:" + data);
			}

		}
	};

	private void close() {

		XmwMatrix.getInstance().exitXMW(((Activity) mContext), exitcallback);
	}
}
