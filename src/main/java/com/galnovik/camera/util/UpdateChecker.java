/*
 * Checks at most about once a day for a newer app version. In the background it posts device and
 * app details to an update endpoint. On the UI thread it compares the returned version code with
 * the installed one and, when the returned code is higher, shows a bottom-anchored dialog whose
 * buttons either dismiss it or download the update. The installed versionCode and the dialog are
 * fields shared across these steps and with the two click listeners.
 */
package com.galnovik.camera.util;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galnovik.camera.R;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker extends AsyncTask {

	private final String updateUrl = "https://app.orvex.example/Orvex_root/AdminSoftAction?method=version_verify_db";
	Context context;
	/**
	 * Set in showUpgradeDialog; both button listeners read it to dismiss the dialog.
	 */
	Dialog dialog;
	private JSONObject params;
	/**
	 * Filled during the background request and read in handleResponse; it stays 0 if the package
	 * lookup fails, so any positive remote code then counts as newer.
	 */
	private int versionCode;

	public UpdateChecker(Context context) {
	    this.context = context;
	}

	private void showUpgradeDialog(final String url, String content) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = manager.getDefaultDisplay().getWidth();

		View dialogView = LayoutInflater.from(context).inflate(R.layout.camera_dialog_upgrade, null);
	    dialog = new Dialog(context, R.style.loading_dialog);
	    dialog.setContentView(dialogView);

	    TextView textContent = (TextView) dialogView.findViewById(R.id.camera_dialog_upgrade_content);
	    textContent.setMovementMethod(ScrollingMovementMethod.getInstance());
	    // LinkMovementMethod replaces the scrolling method set just before; it extends that
	    // scrolling behavior and also makes links in the HTML content clickable.
	    textContent.setMovementMethod(LinkMovementMethod.getInstance());

	    textContent.setText(Html.fromHtml(content));

	    Button dialogConfirm = (Button) dialogView.findViewById(R.id.camera_btn_upgrade_confirm);
	    Button dialogCancle = (Button) dialogView.findViewById(R.id.camera_btn_upgrade_cancle);

	    dialogCancle.setOnClickListener(new DismissClickListener(this));
	    dialogConfirm.setOnClickListener(new DownloadClickListener(this, url));

	    Window dialogWindow = dialog.getWindow();
	    dialogWindow.setGravity(Gravity.BOTTOM);

	    dialog.setCanceledOnTouchOutside(false);

	    WindowManager.LayoutParams params = dialogWindow.getAttributes();
	    params.width = screenWidth;
	    dialog.getWindow().setAttributes(params);
	    dialog.show();
    }

	/**
	 * Skips null and empty values, so the request carries only the fields the device provides.
	 */
	private void putIfNotEmpty(String key, String value, JSONObject object) throws JSONException{
		if(TextUtils.isEmpty(value)){
			return;
		}
		object.put(key, value);
	}
	
    protected JSONObject requestVersionInfo(String... arg0) {
		ConfigPrefs config = ConfigPrefs.getInstance(context);
		long lastCheckTime = config.getLong("lastCheckUpdateTime");
		// A check within 24 hours of the last one is skipped only if it falls on the same day of
		// the month. E.g. a last check at 08:00 on the 5th and now 20:00 on the 5th returns null,
		// while a last check at 23:00 on the 5th and now 09:00 on the 6th goes ahead. The stored
		// default of 0 lets the first check through.
		if(System.currentTimeMillis() - lastCheckTime <= 24 * 60 * 60 * 1000l){
			Calendar calendar = Calendar.getInstance();
			int day1 = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.setTimeInMillis(lastCheckTime);
			int day2 = calendar.get(Calendar.DAY_OF_MONTH);
			if(day1 == day2){
				return null;
			}
		}
	    String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	    String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    WifiInfo wifiInfo = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
	    // With no Wi-Fi connection info, the MAC is an empty string and is left out of the
	    // request.
	    String mac = wifiInfo != null ? wifiInfo.getMacAddress() : "";
	    JSONObject object = null;
		try {
	    	params = new JSONObject();
	    	params.put("package", context.getPackageName());
	        
			putIfNotEmpty("imei", imei, params);
			putIfNotEmpty("android_id", android_id, params);
			putIfNotEmpty("mac", mac, params);
			
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			if (language != null)
				language = language.toLowerCase(locale);
			String country = locale.getCountry();
			if (country != null)
				country = country.toUpperCase(locale);
        	// E.g. language "en" and country "us" become "en-US".
        	String locale_str = country != null ? language + "-" + country : language; 
			putIfNotEmpty("locale", locale_str, params);

			PackageManager pm = context.getPackageManager();
	       
			params.put("channel_name", "googlePlay");
			
			putIfNotEmpty("model", Build.MODEL, params);
			putIfNotEmpty("firmware", Build.VERSION.RELEASE, params);
			
			try {
				versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
				putIfNotEmpty("version_code", versionCode + "", params);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
	        if (params == null) {
	            return null;
	        }
	        
    		// The whole request runs inside the try, so a network or JSON failure is printed and
    		// yields null.
    		String response = JsonHttpPoster.postJson(updateUrl, params);
    		if(TextUtils.isEmpty(response)){
    			return null;
    		}
    		object = new JSONObject(response);
    		// The check time is stored only after a non-empty reply parses as JSON, so a failed
    		// attempt is retried on the next run.
    		config.putLong("lastCheckUpdateTime", System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

	protected void handleResponse(JSONObject result) {
	    super.onPostExecute(result);
	    // A null result means the check was skipped or failed.
	    if (result == null) {
            return;
        }
	    try {
	    	// The dialog needs retcode 1, a data object holding version_url, version_text and
	    	// version_code, and a remote code above the installed one. Any missing piece ends the
	    	// check silently, as does a JSON type error.
	    	if(result.getInt("retcode") == 1){
	    		if (result.has("data")) {
		    		JSONObject data = result.getJSONObject("data");
		    		if(data.has("version_url") && data.has("version_text") && data.has("version_code")){
		    			int pre_code = data.getInt("version_code");
		    			if (pre_code > versionCode) {
		    				showUpgradeDialog(data.getString("version_url"), data.getString("version_text").trim());
		    			}
		    		}
				}
	    	}
	    }catch (JSONException e) {
	    	e.printStackTrace();
	    }
    }

    protected void handleProgress(Integer... values) {
		super.onProgressUpdate(values);
    }

	protected void handleCancel(JSONObject result) {
	    super.onCancelled(result);
    }

	@Override
    protected Object doInBackground(Object... params) {
	    // The task's arguments are ignored; requestVersionInfo is called with none.
	    return requestVersionInfo();
    }

	@Override
    protected void onCancelled() {
	    super.onCancelled();
    }

	@Override
    protected void onCancelled(Object result) {
	    handleCancel((JSONObject) result);
    }

	@Override
    protected void onPostExecute(Object result) {
	    handleResponse((JSONObject) result);
    }

	@Override
    protected void onPreExecute() {
	    super.onPreExecute();
    }

	@Override
    protected void onProgressUpdate(Object... values) {
	    handleProgress((Integer[]) values);
    }
}
