/*
 * Shows the splash screen and decides where the app goes next. If ads are enabled and an ad unit
 * id is set, control passes to AdManager's splash ad. Otherwise, after one second, a remote
 * request fetches a service status, which is saved in AppPrefs. A status of 0, a null response, a
 * failed request or any parse error opens MyMusicActivity with a "noback" extra. Any other status
 * opens the main screen, or the terms screen if the terms have not been accepted yet.
 */
package com.solbevel.uzbekmuzika.surakahaba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import changeworld.ads.core.AdManager;
import changeworld.ads.core.AdSettings;
import changeworld.ads.core.DeviceInfo;

import com.google.gson.Gson;
import com.solbevel.uzbekmuzika.surakahaba.config.AppConfig;
import com.solbevel.uzbekmuzika.surakahaba.network.ServiceFactory;
import com.solbevel.uzbekmuzika.surakahaba.util.AppPrefs;
import com.solbevel.uzbekmuzika.surakahaba.util.DimenUtils;
import com.solbevel.uzbekmuzika.surakahaba.util.PayloadCodec;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends Activity {

	public static boolean splashShown=false;

	Handler handler=new Handler();

	Runnable statusRequestTask=new Runnable() {
		@Override
		public void run() {
			// Clears any further pending copies of this task so that the status is requested only
			// once.
			handler.removeCallbacks(this);
			fetchServiceStatus();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		if (AdSettings.getAdStatus(this) == 1
				&& AdSettings.getAdUnitId(this) != null && !AdSettings.getAdUnitId(this).equals("")) {
			AdManager.showSplashAd(this);
		}
		else{
			handler.postDelayed(statusRequestTask, 1000L);
		}
	}

	@Override
	public void onBackPressed() {
	}

	private void openMainActivity(){
		startActivity(new Intent(this, AppPrefs.isTermsAccepted(this) ? MainActivity.class : TermAndServiceActivity.class)
				.setAction(Intent.ACTION_GET_CONTENT));
		this.finish();
	}

	private void openMyMusicActivity(){
		Intent intent=new Intent(this, MyMusicActivity.class).setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("noback",1);
		startActivity(intent);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Stops a pending status request from firing after the activity is gone.
		handler.removeCallbacks(statusRequestTask);
		super.onDestroy();
	}

	/*** Remote Api request ***/
	/**
	 * Method to request through retrofit [asynchronously]
	 */
	private void fetchServiceStatus() {
		Callback<Object> callback = new Callback<Object>() {

			@Override
			public void success(Object object, Response response) {

				if(object==null){
					openMyMusicActivity();
					return;
				}

				// The parsed response object is turned back into JSON text so it can be converted
				// and decoded before JSONObject reads it.
				String jsonString = new Gson().toJson(object);

				try {

					JSONObject jsonObject= new JSONObject(PayloadCodec.decode(DimenUtils.convert(jsonString)));

					// optInt returns 0 when the key is missing, so a payload without
					// service_status leads to MyMusicActivity.
					int serviceStatus = jsonObject.optInt("service_status");

					AppPrefs.setServiceStatus(SplashActivity.this,serviceStatus);

					if(serviceStatus==0){
						openMyMusicActivity();
					}
					else {
						openMainActivity();
					}

				} catch (JSONException e) {
					openMyMusicActivity();
				} catch (Exception e) {
					openMyMusicActivity();
				}
			}

			@Override
			public void failure(RetrofitError error) {

				openMyMusicActivity();
			}
		};

		/**
		 * Create service with factory
		 */
		ServiceFactory.createService(true).getData("", AppConfig.CLIENT_ID, AppConfig.CLIENT_TYPE, "hot", 1, AppConfig.PAGE_SIZE,
				getPackageName(), DeviceInfo.getDeviceId(this), DeviceInfo.getCountry(this), callback);

	}

}
