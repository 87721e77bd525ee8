/*
 * Login screen of the SDK. It keeps the saved accounts in six ListOrderedMaps keyed by username
 * (name, password, phone, guest flag, a timeless flag and the dropdown label), loads them from the
 * account file at start-up and writes them back after each change. Logins and registrations post
 * to the auth host, and their callbacks send numbered messages to a MessageHandler. That handler
 * drives the chain login, config, home profile, welcome banner and close. Once a login completes,
 * the screen finishes itself unless the user is switching accounts.
 */
package com.calribex.calribex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calribex.app.lib.Rxmw;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.control.XmwLog;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.util.FileService;
import com.calribex.util.ListOrderedMap;
import com.calribex.util.MD5Ecnrypt;
import com.calribex.util.SimpleCrypto;
import com.calribex.util.WKDevice;
import com.calribex.view.WKDialog;
import com.calribex.view.XmwEditText;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XmwLoginActivity extends Activity {
	private static final String TAG = "XmwLoginActivity";

	private ProgressDialog m_Dialog;
	/**
	 * Name and password of the current account. They are set from the account file, a login or a
	 * registration, and auto-login uses them.
	 */
	private String rename = "";
	public String repass = "";
	private RelativeLayout rl_welcome, rl_update_user;
	/**
	 * The six account maps share the same keys. Several methods read them by position, so all of
	 * them must list their keys in the same order.
	 */
	private ListOrderedMap mUserNames;
	private ListOrderedMap mUserPhone;
	private ListOrderedMap mUsersetguest;
	private ListOrderedMap mUsertimeless;
	private ListOrderedMap mPasswords;
	/**
	 * Label for each account in the dropdown: the bound phone number when there is one, otherwise
	 * the username.
	 */
	private ListOrderedMap mMainNames;
	boolean isqie = false;
	/**
	 * Preferences that may hold a single account saved in the older format; getoldname reads them
	 * once.
	 */
	private SharedPreferences yxq_xmw_info;
	private WKDevice uuid;
	/**
	 * The MessageHandler that every callback posts to. It is created in onCreate before the
	 * account file is read, because reading it already posts message 30.
	 */
	private Handler handler;

	/**
	 * These URLs are built when the activity object is created, so the hosts in XmwTimeData must
	 * be set before the activity is launched.
	 */
	private String loginUrl = XmwTimeData.getInstance().ohost + "/oauth2/authorize";
	private String home = XmwTimeData.getInstance().ahost + "/users/home";

	
	private boolean islandscape = false;
	/**
	 * True while the user is switching accounts; message 15 then keeps the screen open instead of
	 * finishing it.
	 */
	private boolean isOnChange = false;

	private String deviceUrl = XmwTimeData.getInstance().ahost + "/devices";

	private boolean IS_GUEST = false;

	private boolean is_valid_mobile = false;
	/**
	 * The live instance, used as the context for dialogs and checked by the back key; onDestroy
	 * clears it only if no newer instance has replaced it.
	 */
	public static Context con;
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content view is set, and the content view
		// is set inside initXmwLoginActivity.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		Log.i(TAG, "----->login create");
		con=this;
		handler = new MessageHandler(this);
		yxq_xmw_info = getSharedPreferences("yxq_xmw_info", MODE_PRIVATE);
		uuid = new WKDevice(getApplicationContext());
		initXmwLoginActivity();
	}

	@SuppressLint("NewApi")
	private void initXmwLoginActivity() {
		final Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();
		// The launching intent is expected to carry extras: isLandScape fixes the orientation, and
		// themeStyle is optional.
		islandscape=bundle.getBoolean("isLandScape", false);
		XmwTimeData.getInstance().islandscape=islandscape;
		isqie = false;
		int themeStyle = bundle.getInt("themeStyle", -1);
		if(!islandscape){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

				setContentView(Rxmw.layout.xmw_c_user);
				initViews();
				
				// Only theme 2 changes the background; -1, used when the extra is absent, and any
				// other value keep the layout's own background.
				switch (themeStyle) {
				
				case 2:
					
					RelativeLayout user = findViewById(Rxmw.id.user_view);
					
					user.setBackgroundResource(Rxmw.drawable.xmw_nomalbg);
					
					break;



				default:
					break;
				}
			
		
		// Loads the saved accounts last, because that posts message 30, which may start auto-login
		// on the views just set up.
		initaccount();
	}
	

	/**
	 * Posts account and password to the OAuth authorize URL together with the SDK version and
	 * client id; agent_id is sent only when it is non-empty.
	 */
	private void doLogin(final String name, final String pwd) {
		Log.i(TAG, "调用doLogin");
		showloginAuto("登录中...");
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", name);
		params.put("password", pwd);
		params.put("version", XmwTimeData.getInstance().SDKVersion);
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		if (XmwTimeData.getInstance().agent_id != null
				&& !XmwTimeData.getInstance().agent_id.equalsIgnoreCase("")) {
			params.put("agent_id", XmwTimeData.getInstance().agent_id);
		}
		http.post(loginUrl, params, new StringResponseHandler() {
			@Override
			public void onResponse(String content, URL url, int code) {
				Log.i(TAG, "Login_content:" + content);
				switch (code) {
				case 200:
					try {
						JSONObject jsonObject = new JSONObject(content);
						String auth_code = jsonObject.optString(
								"authorization_code", "");

						XmwTimeData.getInstance().access_token_new = jsonObject
								.optString("token", "");
						String id = jsonObject.optString("id", "");
						if (!TextUtils.isEmpty(id)) {
							XmwTimeData.getInstance().accountId = id;
						}
						// Success needs a non-empty authorization_code; a 200 reply without one
						// counts as a failed login.
						if (!"".equalsIgnoreCase(auth_code)) {
							
							JSONObject json = new JSONObject();
							json.put("authorization_code", auth_code);

							// The working credentials go into the saved list and the file, via
							// updatausers, before message 12 hands the code to the callback.
							XmwConfigData.getInstance().account = name;
							rename = name;
							repass = pwd;
							updatausers(rename, repass);
							
							XmwTimeData.getInstance().account = name;
							xmw_settoken(rename, repass,
									XmwTimeData.getInstance().OAppId);
							// The JSON passed on holds only the authorization code, e.g.
							// {"authorization_code":"abc"}.
							Message msg = new Message();
							msg.what = 12;
							msg.obj = json.toString();
							handler.sendMessage(msg);
						} else {
							// Each failure hides the progress and shows its text through message
							// 81, which also returns to the login layout.
							dismissProcess();
							showMessage("登录失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dismissProcess();
						showMessage("登录失败");
					}
					break;
				case TIMEOUT:
					dismissProcess();
					showMessage("登录超时");
					break;
				case NO_CONNECTION:
					dismissProcess();
					showMessage("网络连接失败");
					break;
				default:
					dismissProcess();
					showMessage("登录失败");
					break;
				}
			}

		});
	}

	/**
	 * Dispatches on the result code, not the request code. 11 comes from a switch screen and saves
	 * the new credentials when both are given. 12 marks a finished login. 99 resets the local
	 * guest flag unless XmwTimeData still marks a guest. All three send message 15; other codes do
	 * nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 11: { // 切换界面完成
			Bundle bundle = data.getExtras();
			String newUser = bundle.getString("newUser");
			String newPsw = bundle.getString("newPsw");
			if (!TextUtils.isEmpty(newUser) && !TextUtils.isEmpty(newPsw)) {
				updatausers(newUser, newPsw);
			}
			handler.sendEmptyMessage(15);
		}
			break;
		case 12:// 登录完成
			handler.sendEmptyMessage(15);
			break;
		case 99:
			if (!XmwTimeData.getInstance().IS_GUEST)
				IS_GUEST = false;
			handler.sendEmptyMessage(15);
			break;
		}
	}

	/**
	 * The text goes through message 81 so that the toast and view switch run on the main thread
	 * even when called from network callbacks.
	 */
	private void showMessage(String text) {
		Message msg = new Message();
		msg.what = 81;
		msg.obj = text;
		handler.sendMessage(msg);
	}
	
	/**
	 * When XmwMatrix.isRonghe is set, this only hides XmwMatrix's progress. Otherwise access_token
	 * becomes account + "_" + EncodeMD5Hex(EncodeMD5Hex(account) + EncodeMD5Hex(password)) + "_" +
	 * clientId + "_" + agent_id, e.g. "u1_<hex>_7_3" for account "u1", client "7" and agent "3".
	 * The method then marks the login screen as closed and shows the floating button.
	 */
	public void xmw_settoken(String account, String password, String clientId) {
		if (XmwMatrix.getInstance().isRonghe) {
			XmwMatrix.getInstance().disprogress();
		} else {
			try {
				XmwTimeData.getInstance().access_token = account
						+ "_"
						+ MD5Ecnrypt.EncodeMD5Hex(MD5Ecnrypt
								.EncodeMD5Hex(account)
								+ MD5Ecnrypt.EncodeMD5Hex(password))
						+ "_" + clientId + "_" + XmwTimeData.getInstance().agent_id;
			} catch (Exception e) {
				Log.e("xmw_settoken : ", e.toString());
				e.printStackTrace();
			}
			XmwTimeData.getInstance().isLoginShow = false;
			XmwMatrix.getInstance().showXMWFloating();
		}
	}


	/**
	 * Posts 91 so that the progress indicator is shown on the main thread; dismissProcess posts 92
	 * for the same reason.
	 */
	public void showProcess(String str) {
		Message msg = new Message();
		msg.obj = str;
		msg.what = 91;
		handler.sendMessage(msg);
	}

	/**
	 * Runs on the main thread from message 91. The text is only printed; XmwMatrix shows the
	 * indicator itself.
	 */
	public void showProcess2(String str) {

		System.out.println("sdk tip2:" + str);
		XmwMatrix.getInstance().progress();
	}

	public void dismissProcess() {
		Message msg = new Message();
		msg.what = 92;
		handler.sendMessage(msg);
	}

	public void dismissProcess2() {
		XmwMatrix.getInstance().disprogress();
	}
	private void showloginAuto(String str) {
		if (m_Dialog == null) {
			showProcess(str);
		}
	}

	/**
	 * Hides the progress before finishing so the indicator does not outlive the screen.
	 */
	private void killMe() {
		dismissProcess();
		finish();
	}

	@SuppressLint("ResourceAsColor")
	private Handler createHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 12:
					Log.e("zwk", "登录成功！！！！！");
					XmwTimeData.getInstance().isLoginShow = false;
					XmwMatrix.getInstance().curcallback.onFinished(0,
							(String) msg.obj);
					handler.sendEmptyMessageDelayed(13, 2000);
					sendEmptyMessage(101);
					break;
				
				case 13:
					getConfig();
					break;
				case 14:
					if (!isOnChange) {
						killMe();
					}
					break;
				case 15:

					rl_welcome.setVisibility(View.GONE);
					rl_update_user.setVisibility(View.GONE);
					XmwMatrix.getInstance().showXMWFloating();
					if (!isOnChange) {
						killMe();
					}
					break;
					
				case 101:
					getDevices();
					break;
				case 20:
					SharedPreferences sp = getSharedPreferences("xmw",
							MODE_PRIVATE);
					String isqiehuan = sp.getString("isqiehuan", "0");
					if (isqiehuan.equalsIgnoreCase("1")) {
						sp.edit().putString("isqiehuan", "0").commit();
					}else{
					startLogin();
					}
					break;
				case 21:
					XmwTimeData.getInstance().isLoginShow = false;
					XmwMatrix.getInstance().curcallback.onFinished(99, "");
					killMe();
					break;
				case 30:
					LinearLayout more = findViewById(Rxmw.id.more_dl);

					if (more != null && mMainNames.size() > 0) {
						more.setVisibility(View.VISIBLE);
					} else if (more != null) {
						more.setVisibility(View.INVISIBLE);
					}
					if (is_toLogin) {
						is_toLogin = false;
						sendEmptyMessage(20);
					}
					break;
				case 81:
				{
					Log.i(TAG, "login fail 切换到提示重新登陆界面");
					
					final WKDialog d = new WKDialog(con,
							"温馨提示",
							(String) msg.obj);
					
					d.setButtonText("重新登录", "退出游戏");
			
					d.setCancelable(false);
					d.setPositiveButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							d.dismiss();
							Log.e(TAG, "System.exit(0)");
							android.os.Process.killProcess(android.os.Process
									.myPid());
							System.exit(0);
						}
					});
					d.setNegitiveButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							d.dismiss();
							doLogin(rename, repass);
						}
					});

					d.show();
				}
					break;
				
				case 90:
					initXmwLoginActivity();
					break;
				case 91:
					showProcess2((String) msg.obj);
					break;
				case 92:
					dismissProcess2();
					break;
					
				case 102:
					ExitGame();
					break;
				}
			}
		};
	}

	/**
	 * Reports this device for the logged-in account; any failure while gathering the values is
	 * printed, and no report is sent.
	 */
	public void getDevices() {
		try {
			String mac = getMac();
			String imei = uuid.getDeviceId();
			String model = android.os.Build.MODEL;
			String version_release = android.os.Build.VERSION.RELEASE;
			postDevices(XmwTimeData.getInstance().account, imei, mac, model,
					"android " + version_release);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the Wi-Fi MAC by running cat on the wlan0 sysfs file and keeping the first line,
	 * trimmed; no output, an empty line or an I/O error gives "cantget".
	 */
	private String getMac() {
		String macSerial = null;
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		if (macSerial == null) {
			macSerial = "cantget";
		} else if (macSerial.equalsIgnoreCase("")) {
			macSerial = "cantget";
		}
		return macSerial;
	}

	/**
	 * Sent with Bpost and an empty handler, so the reply is ignored and the login chain does not
	 * wait for it.
	 */
	private void postDevices(String account, String Imei, String mac,
			String devicename, String platform) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		params.put("account", account);
		params.put("imei", Imei);
		params.put("mac", mac);

		params.put("name", devicename);
		params.put("platform", platform);
		Log.e("postDevices", "client_id :" + XmwTimeData.getInstance().OAppId
				+ "\n" + "account :" + account + "\n" + "platform :" + platform
				+ "\n" + "imei :" + Imei + "\n" + "mac :" + mac + "\n"
				+ "name :" + devicename + "\n");
		http.Bpost(deviceUrl, params, new StringResponseHandler() {
			@Override
			public void onResponse(String content, URL url, int code) {
			}

		});

	}


	/**
	 * Second step of the login chain, reached from message 13. The reply fills XmwConfigData and
	 * XmwTimeData, and gethome follows whatever the status, so a failed config request still
	 * reaches the welcome banner.
	 */
	protected void getConfig() {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		params.put("agent_id", XmwTimeData.getInstance().agent_id);
		params.put("account", XmwTimeData.getInstance().account);
		http.Bpost(XmwTimeData.getInstance().ahost + "/config", params,
				new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						Log.e("config:", content);
						switch (code) {
						case 200:
							try {
								
								JSONObject jsonObject = new JSONObject(content);

								XmwConfigData.getInstance().real_name_auth = jsonObject
										.optString("real_name_auth", "");
								XmwConfigData.getInstance().force_real_name_auth = jsonObject
										.optString("force_real_name_auth", "");
								XmwTimeData.getInstance().has_set_pay_password = jsonObject
										.optString("has_set_pay_password", "");
								XmwTimeData.getInstance().required_pay_password = jsonObject
										.optString("required_pay_password", "0");
								XmwTimeData.getInstance().small_amount = jsonObject
										.optString("small_amount", "100");

								// weixin is read as a string and parsed again, and a missing key
								// gives "{}". isOld changes only when payment is non-empty, and
								// then it becomes true only for "weixin_new".
								JSONObject weixin = new JSONObject(
										jsonObject.optString("weixin", "{}"));
								if (!TextUtils.isEmpty(weixin
										.optString("payment"))) {
									if (weixin.optString("payment")
											.equals("weixin_new")) {
										XmwConfigData.getInstance().isOld = true;
									} else {
										XmwConfigData.getInstance().isOld = false;
									}
								}

								XmwConfigData.getInstance().buoy = jsonObject
										.optString("buoy", "0");
								XmwConfigData.getInstance().changeUser = jsonObject
										.optString("changeuser", "1");
								XmwConfigData.getInstance().deny_xmbpay = jsonObject
										.optString("deny_xmbpay", "0");

							} catch (JSONException e1) {
								// A parse error skips every field after the one that failed; those
								// fields keep their earlier values.
								e1.printStackTrace();
							}
							break;
						default:
							break;

						}
						gethome();
					}

				});
	}


	/**
	 * Writes the account file once more when there is a current account, so a removal made with
	 * removeAccount is kept as well.
	 */
	protected void onDestroy() {
		if (rename != "") {
			storeAccounts(rename);
		}
		dismissProcess();
		if (con == this) {
			con = null;
		}
		super.onDestroy();
	}

	/**
	 * Back is always consumed and never closes this screen. It only offers the exit dialog while a
	 * live instance exists and the login screen is marked as shown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			if(con!=null){
				if(XmwTimeData.getInstance().isLoginShow){
					ExitGame();
				}
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	/**
	 * Asks whether to quit: the positive listener exits the whole process, while the negative one
	 * only closes the dialog.
	 */
	private void ExitGame(){

		final WKDialog d = new WKDialog(con,
				"退出游戏",
				"是否退出游戏?");
		
		d.setButtonText("再玩一会", "退出游戏");

		d.setCancelable(false);
		d.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				System.exit(0);
			}
		});
		d.setNegitiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();				
			}
		});

		d.show();
	
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		dismissProcess();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Creates fresh maps each time the screen is set up, then fills them from the account file.
	 */
	private void initaccount() {
		mMainNames = new ListOrderedMap();
		mUserNames = new ListOrderedMap();
		mPasswords = new ListOrderedMap();
		mUserPhone = new ListOrderedMap();
		mUsersetguest = new ListOrderedMap();
		mUsertimeless = new ListOrderedMap();
		openfile();
	}
	
	private boolean is_toLogin = false;
	/**
	 * Auto-login runs only when at least one account is saved and a current name is known;
	 * otherwise the user logs in by hand.
	 */
	public void startLogin() {
		Log.i(TAG, "自动登录");
		if (mMainNames.size() > 0 && !rename.equalsIgnoreCase("")) {
			doLogin(rename, repass); // 点击游戏直接进游戏
		}
	}
	
	/**
	 * Rewrites the whole saved list through savefile, whatever name is given.
	 */
	public void storeAccounts(String un) {
		savefile();
	}



	/**
	 * Makes un the current account and adds or updates it. A new name gets phone, guest and
	 * timeless "0". An existing name keeps those three, gets the new password, and its dropdown
	 * label becomes the plain username. The method then posts 30 to refresh the dropdown and saves
	 * the file.
	 */
	public void updatausers(String un, String ps) {
		rename = un;
		repass = ps;

		if (mUserNames.getValue(un) == null) {
			mUserNames.put(un, un);
			mMainNames.put(un, un);
			mPasswords.put(un, ps);
			mUserPhone.put(un, "0");
			mUsersetguest.put(un, "0");
			mUsertimeless.put(un, "0");
		} else {
			mUserNames.put(un, un);
			mMainNames.put(un, un);
			mPasswords.put(un, ps);
		}
		handler.sendEmptyMessage(30);
		storeAccounts(un);
	}


	/**
	 * Binds a phone number. It first drops at most one saved account whose username equals Phone
	 * and at most one whose phone equals Phone (ignoring case). It then adds un as a guest ("1")
	 * with that phone, labelled with the phone unless Phone is "0". E.g. un "g1" with Phone
	 * "13800000000" appears as 13800000000 in the dropdown.
	 */
	public void updatausers(String un, String ps, String Phone) {
		rename = un;
		repass = ps;

		int i = 0;
		for (String x : mUserNames.getAllValueList()) {
			if (x.equalsIgnoreCase(Phone)) {
				// Every map is cleared through mUserNames' key at index i; mUserNames itself goes
				// last because the others are reached through it.
				mMainNames.remove(mUserNames.getValue(i));
				mUserPhone.remove(mUserNames.getValue(i));
				mPasswords.remove(mUserNames.getValue(i));
				mUsersetguest.remove(mUserNames.getValue(i));
				mUsertimeless.remove(mUserNames.getValue(i));
				mUserNames.remove(mUserNames.getValue(i));
				break;
			}
			i++;
		}
		i = 0;
		for (String x : mUserPhone.getAllValueList()) {
			if (x.equalsIgnoreCase(Phone)) {
				// The index comes from mUserPhone but is looked up in mUserNames, which relies on
				// both maps keeping the same order.
				mMainNames.remove(mUserNames.getValue(i));
				mUserPhone.remove(mUserNames.getValue(i));
				mPasswords.remove(mUserNames.getValue(i));
				mUsersetguest.remove(mUserNames.getValue(i));
				mUsertimeless.remove(mUserNames.getValue(i));
				mUserNames.remove(mUserNames.getValue(i));
				break;
			}
			i++;
		}
		mUserNames.put(un, un);
		mPasswords.put(un, ps);
		mUserPhone.put(un, Phone);
		mUsersetguest.put(un, "1");
		mUsertimeless.put(un, "0");
		if (!Phone.equals("0")) {
			mMainNames.put(un, Phone);
		} else {
			mMainNames.put(un, un);
		}
		handler.sendEmptyMessage(30);
		storeAccounts(un);
	}

	/**
	 * Drops the account at the given dropdown position from all six maps and refreshes the
	 * dropdown. The file is rewritten only on the next save, e.g. in onDestroy.
	 */
	public void removeAccount(int index) {
		mMainNames.remove(mUserNames.getValue(index));
		mUserPhone.remove(mUserNames.getValue(index));
		mPasswords.remove(mUserNames.getValue(index));
		mUsersetguest.remove(mUserNames.getValue(index));
		mUsertimeless.remove(mUserNames.getValue(index));
		mUserNames.remove(mUserNames.getValue(index));
		handler.sendEmptyMessage(30);
	}


	/**
	 * Writes getStringParams through FileService to the file named by XmwTimeData.userFileName.
	 */
	private void savefile() {
		FileService fileService = new FileService(getApplicationContext());
		fileService.saveToSDCard(XmwTimeData.getInstance().userFileName,
				getStringParams());
	}

	/**
	 * Serializes the data as {"name":rename,"pass":repass,"lists":"[...]"}, where lists is stored
	 * as a JSON string, not a nested array; openfile parses it back the same way. Values for each
	 * account are read by index, so the maps must share one order.
	 */
	public String getStringParams() {
		
		int tempnum = 0;
		JSONObject saved = new JSONObject();
		JSONArray lists = new JSONArray();
		JSONObject account;
		try {
			for (String x : mUserNames.getAllValueList()) {
				account = new JSONObject();
				account.put("name", x);
				account.put("pass", mPasswords.getValue(tempnum));
				account.put("phone", mUserPhone.getValue(tempnum));
				account.put("isguest", mUsersetguest.getValue(tempnum));
				account.put("timeless", mUsertimeless.getValue(tempnum));
				lists.put(account);
				tempnum++;
			}
			saved.put("name", rename);
			saved.put("pass", repass);
			saved.putOpt("lists", lists.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return saved.toString();
	}


	/**
	 * Imports a single account saved in yxq_xmw_info in the older format. The password is
	 * Base64-decoded, then passed through SimpleCrypto.des3DecodeECB. isnewsdk is set only after a
	 * successful import, so a failed import is tried again on the next start.
	 */
	private void getoldname() {
		// 判断是否已经从yxq_xmw_info读取过数据
		boolean isnewsdk = yxq_xmw_info.getBoolean("isnewsdk", false);
		if (!isnewsdk) {
			// 从yxq_xmw_info读取历史数据
			String Cname = yxq_xmw_info.getString("username", "");
			if (!"".equalsIgnoreCase(Cname)) {
				String Cpass;
				try {
					byte[] bytes = Base64.decode(
							yxq_xmw_info.getString("password", "").getBytes(
									"UTF-8"), Base64.DEFAULT);
					bytes = SimpleCrypto.des3DecodeECB(bytes);
					Cpass = new String(bytes, "UTF-8");
					mMainNames.put(Cname, Cname);
					mUserNames.put(Cname, Cname);
					mPasswords.put(Cname, Cpass);
					mUserPhone.put(Cname, "0");
					mUsersetguest.put(Cname, "0");
					mUsertimeless.put(Cname, "0");
					rename = Cname;
					repass = Cpass;
					yxq_xmw_info.edit().putBoolean("isnewsdk", true).commit();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Clears the maps, imports the legacy account and then reads the account file. A legacy entry
	 * comes first, and the file's name and pass then replace rename and repass. Without a file,
	 * the legacy account, if any, is the only one.
	 */
	private void openfile() {
		if (mUserNames != null && mPasswords != null) {
			mMainNames.clear();
			mUserNames.clear();
			mPasswords.clear();
			mUserPhone.clear();
			mUsersetguest.clear();
			mUsertimeless.clear();
		}
		// 读取文件数据
		FileService fileService = new FileService(getApplicationContext());
		String op = fileService
				.readFromSDCard(XmwTimeData.getInstance().userFileName);
		getoldname();
		if (op != null) {
			try {
				JSONObject jsonobj = new JSONObject(op);
				rename = jsonobj.optString("name", "");
				repass = jsonobj.optString("pass", "");
				// A missing lists key yields "", which JSONArray rejects. In that case rename and
				// repass still come from the file, but no list is loaded. A bad entry stops the
				// loop, and the entries read so far are kept.
				JSONArray jsonarray = new JSONArray(jsonobj.optString("lists"));
				String name, pass, phone, guest, timeless;
				int i = 0;
				while (i < jsonarray.length()) {
					name = jsonarray.getJSONObject(i).optString("name", "");
					pass = jsonarray.getJSONObject(i).optString("pass", "");
					phone = jsonarray.getJSONObject(i).optString("phone", "0");
					guest = jsonarray.getJSONObject(i).optString("isguest", "0");
					timeless = jsonarray.getJSONObject(i).optString("timeless",
							"0");
					mUserNames.put(name, name);
					mPasswords.put(name, pass);
					mUserPhone.put(name, phone);
					mUsersetguest.put(name, guest);
					mUsertimeless.put(name, timeless);
					// Phone "0" means no phone is bound.
					if (!phone.equals("0")) {
						mMainNames.put(name, phone);
					} else {
						mMainNames.put(name, name);
					}
					i++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Arms auto-login: message 30 sees this flag once, clears it and sends 20.
		is_toLogin = true;
		handler.sendEmptyMessage(30);
	}

	/**
	 * Third step of the login chain, reached from getConfig. The reply is handled like
	 * HomeResponseHandler's, plus UID and super_login, and every path sends 14 once for the
	 * welcome banner.
	 */
	private void gethome() {
		showProcess("获取信息..");

		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", XmwTimeData.getInstance().account);
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		http.Bget(home, params, new StringResponseHandler() {
			@Override
			public void onResponse(String content, URL url, int code) {
				dismissProcess();
				XmwLog.i("gethome_content:" + content);
				try {
					if (code == TIMEOUT
							|| code == NO_CONNECTION) {
						handler.sendEmptyMessage(14);
						return;
					} else {
						JSONObject jsonObject = new JSONObject(content);
						String isguest = jsonObject.optString("is_guest", "");
						String isvalidmobile = jsonObject.optString(
								"is_valid_mobile", "");
						XmwTimeData.getInstance().avatar = jsonObject
								.optString("avatar", "");
						XmwTimeData.getInstance().nickname = jsonObject
								.optString("nickname", "");
						XmwTimeData.getInstance().coin = jsonObject.optString(
								"coin", "");
						XmwTimeData.getInstance().mobile = jsonObject
								.optString("mobile", "");
						XmwTimeData.getInstance().adt_id = jsonObject
								.optString("id", "");
						XmwTimeData.getInstance().is_valid_mobile = jsonObject
								.optString("is_valid_mobile", "");
						// optInt reads the id as a number: id 42 or "42" gives "42", while a
						// missing or non-numeric id gives "0".
						XmwTimeData.getInstance().UID = String.valueOf(jsonObject
								.optInt("id", 0));

						if (isguest.equalsIgnoreCase("1")) {

							IS_GUEST = true;
							XmwTimeData.getInstance().IS_GUEST = true;
						} else {
							IS_GUEST = false;
							XmwTimeData.getInstance().IS_GUEST = false;
						}
						if (isvalidmobile.equalsIgnoreCase("1")) {
							is_valid_mobile = true;

						} else {
							is_valid_mobile = false;
						}
						XmwMatrix.getInstance().super_login();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(14);
			}
		});

	}

	
	/** Finds the banners and joins the login, register, help and switch-account views to their requests. */
	private void initViews() {
		rl_welcome = findViewById(Rxmw.id.rl_welcome);
		rl_update_user = findViewById(Rxmw.id.rl_update_user);
		final XmwEditText account = findViewById(Rxmw.id.xmw_account);
		final XmwEditText password = findViewById(Rxmw.id.xmw_password);
		final XmwEditText regAccount = findViewById(Rxmw.id.xmw_reg_account);
		final XmwEditText regPassword = findViewById(Rxmw.id.xmw_reg_password);
		final XmwEditText phone = findViewById(Rxmw.id.xmw_phone);
		final XmwEditText code = findViewById(Rxmw.id.xmw_code);
		findViewById(Rxmw.id.xmw_login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing isOnChange lets message 15 finish the screen after this login.
				if (filled(account, password)) {
					isOnChange = false;
					doLogin(account.getText().toString(), password.getText().toString());
				}
			}
		});
		findViewById(Rxmw.id.xmw_to_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchView(XmwLoginActivity.this, getRegisterLayoutId(XmwLoginActivity.this));
			}
		});
		findViewById(Rxmw.id.xmw_to_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(80);
			}
		});
		findViewById(Rxmw.id.xmw_register_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filled(regAccount, regPassword)) {
					String name = regAccount.getText().toString();
					String pwd = regPassword.getText().toString();
					ParamsWrapper params = new ParamsWrapper();
					params.put("account", name);
					params.put("password", pwd);
					// The typed name and password travel with the handler, which uses them on
					// success instead of reading them from the reply.
					register("/users", params, new RegisterResponseHandler(XmwLoginActivity.this, false, name, pwd));
				}
			}
		});
		findViewById(Rxmw.id.xmw_quick_register_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quick registration sends no fields of its own; register adds client_id and
				// agent_id, and the server returns the new credentials.
				register("/users/quick", new ParamsWrapper(),
						new RegisterResponseHandler(XmwLoginActivity.this, true, "", ""));
			}
		});
		findViewById(Rxmw.id.xmw_get_code_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View button) {
				if (filled(phone)) {
					ParamsWrapper params = new ParamsWrapper();
					params.put("mobile", phone.getText().toString());
					params.put("client_id", XmwTimeData.getInstance().OAppId);
					AsyncHttpConnection.getInstance().post(XmwTimeData.getInstance().ohost + "/verify_codes", params,
							new StringResponseHandler() {
								@Override
								protected void onResponse(String content, URL url, int code) {
									if (code == 200) {
										// On success the button goes to message 100, which
										// disables it for a 60-second countdown; any other status
										// is reported as a failed code request.
										handler.obtainMessage(100, button).sendToTarget();
									} else {
										showMessage("获取验证码失败");
									}
								}
							});
				}
			}
		});
		findViewById(Rxmw.id.xmw_phone_register_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filled(phone, code)) {
					ParamsWrapper params = new ParamsWrapper();
					params.put("mobile", phone.getText().toString());
					params.put("code", code.getText().toString());
					register("/users/mobile", params, new PhoneRegisterResponseHandler(XmwLoginActivity.this));
				}
			}
		});
		findViewById(Rxmw.id.xmw_switch_account_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets isOnChange so that a pending message 15 keeps the screen open. It then
				// passes the current name to changeusercallback and returns to the login layout.
				isOnChange = true;
				rl_welcome.setVisibility(View.GONE);
				XmwMatrix.getInstance().changeusercallback.onFinished(0, rename);
				switchView(XmwLoginActivity.this, getLoginLayoutId(XmwLoginActivity.this));
			}
		});
	}

	/** Shakes each empty field; true when none is empty. */
	private boolean filled(XmwEditText... fields) {
		boolean filled = true;
		for (XmwEditText field : fields) {
			if (field.getText().toString().trim().length() == 0) {
				field.setShakeAnimation();
				filled = false;
			}
		}
		return filled;
	}

	/**
	 * Shows the progress through message 1, adds client_id and agent_id to the caller's params,
	 * and posts to the auth host plus path, e.g. "/users".
	 */
	private void register(String path, ParamsWrapper params, StringResponseHandler responseHandler) {
		handler.obtainMessage(1, "注册中...").sendToTarget();
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		params.put("agent_id", XmwTimeData.getInstance().agent_id);
		AsyncHttpConnection.getInstance().post(XmwTimeData.getInstance().ohost + path, params, responseHandler);
	}

	/**
	 * Stores rename and repass, already set from a quick registration, in the saved list and the
	 * file.
	 */
	void saveXmwuserAndName() {
		updatausers(rename, repass);
	}

	static int getLoginLayoutId(XmwLoginActivity activity) {
		return Rxmw.id.xmw_login_layout;
	}

	static int getRegisterLayoutId(XmwLoginActivity activity) {
		return Rxmw.id.xmw_register_layout;
	}

	static int getHelpViewId(XmwLoginActivity activity) {
		return Rxmw.id.xmw_help_view;
	}

	/** Shows that one of the login, register and help views and hides the others. */
	static void switchView(XmwLoginActivity activity, int id) {
		for (int view : new int[] { getLoginLayoutId(activity), getRegisterLayoutId(activity), getHelpViewId(activity) }) {
			activity.findViewById(view).setVisibility(view == id ? View.VISIBLE : View.GONE);
		}
	}

	/** The welcome banner with the account's name, for two seconds before the screen closes (message 15). */
	static void showSwitchAccount(XmwLoginActivity activity, String name) {
		((TextView) activity.findViewById(Rxmw.id.xmw_welcome_name)).setText(name + "，欢迎回来");
		activity.rl_welcome.setVisibility(View.VISIBLE);
		activity.handler.sendEmptyMessageDelayed(15, 2000);
	}

	/**
	 * Message 7 logs in with rename and repass and then saves them.
	 */
	static void afterRegister(XmwLoginActivity activity) {
		activity.handler.sendEmptyMessage(7);
	}

	/**
	 * Message 4 shows the login layout and logs in; saving was already done by saveXmwuserAndName.
	 */
	static void afterQuickRegister(XmwLoginActivity activity) {
		activity.handler.sendEmptyMessage(4);
	}

	static void saveLogin(XmwLoginActivity activity, String name, String pwd) {
		activity.updatausers(name, pwd);
	}

	/**
	 * These package-level accessors let MessageHandler and the response handlers read and change
	 * the activity's private state.
	 */
	static Handler getHandler(XmwLoginActivity activity) {
		return activity.handler;
	}

	static void showProcess(XmwLoginActivity activity, String str) {
		activity.showProcess(str);
	}

	static void dismissProcess(XmwLoginActivity activity) {
		activity.dismissProcess();
	}

	static void showMessage(XmwLoginActivity activity, String msg) {
		activity.showMessage(msg);
	}

	static void doLogin(XmwLoginActivity activity, String name, String pwd) {
		activity.doLogin(name, pwd);
	}

	static void killMe(XmwLoginActivity activity) {
		activity.killMe();
	}

	static void initActivity(XmwLoginActivity activity) {
		activity.initXmwLoginActivity();
	}

	static String getRename(XmwLoginActivity activity) {
		return activity.rename;
	}

	static void setRename(XmwLoginActivity activity, String name) {
		activity.rename = name;
	}

	static RelativeLayout getRlWelcome(XmwLoginActivity activity) {
		return activity.rl_welcome;
	}

	static RelativeLayout getRlUpdateUser(XmwLoginActivity activity) {
		return activity.rl_update_user;
	}

	static boolean isOnChange(XmwLoginActivity activity) {
		return activity.isOnChange;
	}

	static ListOrderedMap getMainNames(XmwLoginActivity activity) {
		return activity.mMainNames;
	}

	static boolean isToLogin(XmwLoginActivity activity) {
		return activity.is_toLogin;
	}

	static void setToLogin(XmwLoginActivity activity, boolean toLogin) {
		activity.is_toLogin = toLogin;
	}

	static String getQqNumber(XmwLoginActivity activity) {
		return activity.getString(Rxmw.string.xmw_qq);
	}

	/**
	 * Changes only the activity's own flag; the response handler sets XmwTimeData.IS_GUEST itself.
	 */
	static void setGuest(XmwLoginActivity activity, boolean guest) {
		activity.IS_GUEST = guest;
	}

	static void setValidMobile(XmwLoginActivity activity, boolean validMobile) {
		activity.is_valid_mobile = validMobile;
	}

	/**
	 * Countdown on the get-code button, started by message 100 with 60000 ms in total and 1000 ms
	 * steps; the button stays disabled until onFinish.
	 */
	public class RephoneTimeCount extends CountDownTimer {
		
		public Button getCodeBtn;

		public RephoneTimeCount(long millisInFuture, long countDownInterval,
				Button getCodeBtn) {
			super(millisInFuture, countDownInterval);
			this.getCodeBtn = getCodeBtn;
		}

		@Override
		public void onFinish() {
			// 计时完毕时触发
			getCodeBtn.setText("获取验证码");
			getCodeBtn.setBackgroundResource(Rxmw.drawable.xmw_corner_blue);
			getCodeBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 计时过程显示
			getCodeBtn.setEnabled(false);
			getCodeBtn.setBackgroundResource(Rxmw.drawable.xmw_butbggray);
			// Shows the whole seconds left, rounded down: 59400 ms becomes "59秒".
			getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}

	}

}
