/*
 * Base for the app's activities. On create it colors the navigation bar and registers with
 * AppManager, on destroy it unregisters again, and its base context is wrapped with the stored
 * language. Subclasses open other screens through the startNextActivity overloads, which all
 * funnel into one method that sets flags and then applies a numbered enter/exit animation.
 * Permission and activity results go to callbacks registered per request code beforehand, and only
 * when they succeed. Server error JSON is turned into alert dialogs through ErrorCode and
 * DialogFactory.
 */
package com.alvalio.hookup.dating.trans.Base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.DialogFactory;
import com.alvalio.hookup.dating.trans.Utils.LocaleHelper;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.network.ErrorCode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
	/**
	 * Callbacks keyed by request code; an entry stays after it fires, so registering the same code
	 * again replaces it.
	 */
	private Map<Integer, OnRequestPermissionCallBack> permissionCallBackMap;
	private Map<Integer, OnActivityResultCallback> activityResultCallbackMap;
	/**
	 * A subclass may set this before super.onCreate; 0 means unset and falls back to white, so a
	 * fully transparent color cannot be chosen.
	 */
	protected int envColor = 0;

	public BaseActivity() {
		this.permissionCallBackMap = new HashMap<Integer, OnRequestPermissionCallBack>();
		this.activityResultCallbackMap = new HashMap<Integer, OnActivityResultCallback>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.envColor == 0) {
			this.envColor = getResources().getColor(R.color.white);
		}
		UiViewHelper.setNavigationBarColor(this, this.envColor);
		// Paired with the removal in onDestroy, so AppManager tracks only activities between
		// create and destroy.
		AppManager.getAppManager().addActivity(this);
	}

	public void registerPermissionRequestCallback(int requestCode, OnRequestPermissionCallBack callBack) {
		if (permissionCallBackMap == null) {
			permissionCallBackMap = new HashMap<Integer, OnRequestPermissionCallBack>();
		}
		permissionCallBackMap.put(Integer.valueOf(requestCode), callBack);
	}

	public void registerActivityResultCallback(int requestCode, OnActivityResultCallback callback) {
		if (activityResultCallbackMap == null) {
			activityResultCallbackMap = new HashMap<Integer, OnActivityResultCallback>();
		}
		this.activityResultCallbackMap.put(Integer.valueOf(requestCode), callback);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The callback fires only if every result is granted and at least one result exists; for
		// grantResults {0, -1} the flag becomes false and nothing is called, and an empty array (a
		// cancelled request) is also ignored.
		boolean allPermissionsGranted = true;
		for (int grantResult : grantResults) {
			allPermissionsGranted = allPermissionsGranted && (grantResult == PackageManager.PERMISSION_GRANTED);
		}
		if (grantResults.length > 0 && allPermissionsGranted) {
			OnRequestPermissionCallBack callback = permissionCallBackMap != null ? permissionCallBackMap.get(requestCode) : null;
			if (callback != null)
				callback.onPermissionReqeusted(requestCode);
		}
	}

	protected void setTransition(Transition transition) {
		// requestFeature must run before any content is added to the window, so call this before
		// setContentView or the platform throws.
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		getWindow().setEnterTransition(transition);
		getWindow().setReenterTransition(transition);
		getWindow().setExitTransition(transition);
		getWindow().setReturnTransition(transition);
	}

	/**
	 * onCreate调用之前调用 在子类中重写方法必须调用 super.attachBaseContext(newBase)
	 * 才能同步生效。
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// The stored "lang_key" value picks the locale, so resources loaded by this activity use
		// the app's chosen language.
		super.attachBaseContext(LocaleHelper.setLocale(newBase, PreferenceUtil.getSharedPreference("lang_key")));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void setTransition() {
		this.setTransition(new Fade());
	}

	public void finishAndBack() {
		// Unlike finish(), this lets the window's return transition set by setTransition play
		// before the activity closes.
		finishAfterTransition();
	}

	public void setNextActivityTransition(int animOrientation) {
		// Each case passes an enter and an exit animation to overridePendingTransition; a value
		// outside 0 to 10 matches no case and the system default animation stays.
		switch (animOrientation) {
			case 0: // no anim
				overridePendingTransition(R.anim.no_anim,R.anim.no_anim);
				break;
			case 1: // Horizontal
				overridePendingTransition(R.anim.enter_left,R.anim.exit_left);
				break;
			case 2: //Vertical
				overridePendingTransition(R.anim.popmenu_up,R.anim.no_anim);
				break;
			case 3:
				overridePendingTransition(R.anim.no_anim,R.anim.popmenu_down);
				break;
			case 4:
				overridePendingTransition(R.animator.turn_in_right,R.animator.turn_out_left);
				break;
			case 5:
				overridePendingTransition(R.animator.turn_in_left,R.animator.turn_out_right);
				break;
			case 6:
				overridePendingTransition( R.anim.enter_left,R.anim.fade_out);
				break;
			case 7:
				overridePendingTransition( R.anim.fade_in_center,R.anim.fade_out);
				break;
			case 8:
				overridePendingTransition(R.anim.no_anim,R.anim.exit_right);
				break;
			case 9:
				overridePendingTransition(R.anim.enter_left,R.anim.no_anim);
				break;
			case 10:
				overridePendingTransition(R.anim.no_anim,R.anim.fade_out);
				break;
		}
	}

	public void startNextActivity(Intent intent, int animOrientation, int intentFlags) {
		// setFlags replaces any flags already on the intent, so values of 0 or below keep the
		// caller's flags unchanged.
		if(intentFlags > 0){
			startActivity(intent.setFlags(intentFlags));
		}else{
			startActivity(intent);
		}
		// overridePendingTransition only takes effect when called right after startActivity, hence
		// this order.
		setNextActivityTransition(animOrientation);
	}

	public void startNextActivity(Intent intent, int animOrientation) {
		// Defaults to REORDER_TO_FRONT, so an activity already in the task is brought forward
		// instead of created again.
		startNextActivity(intent, animOrientation, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}

	public void startNextActivity(Intent intent) {
		// Defaults to animation 1, the horizontal enter_left/exit_left pair.
		startNextActivity(intent, 1);
	}

	public void startNextActivity(Context ctx, Class<?> cls, int animOrientation, int intentFlags) {
		this.startNextActivity(new Intent(ctx, cls), animOrientation, intentFlags);
	}

	/**
	 * Switch new Activity
	 * @param ctx
	 * @param cls
	 * @param animOrientation view the method setNextActivityTransition
	 */
	public void startNextActivity(Context ctx, Class<?> cls, int animOrientation) {
		this.startNextActivity(new Intent(ctx, cls), animOrientation);
	}

	/**
	 * Switch new Activity
	 * @param ctx
	 * @param cls
	 */
	public void startNextActivity(Context ctx, Class<?> cls) {
		// Chain: animation 1, then the Intent overload, which adds REORDER_TO_FRONT.
		this.startNextActivity(ctx, cls, 1);
	}

	public void startNextActivityForResult(Intent intent, int reqCode, int animOrientation) {
		this.startActivityForResult(intent, reqCode);
		setNextActivityTransition(animOrientation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is dispatched; cancelled results and unregistered codes go straight to
		// super.
		if ((resultCode == RESULT_OK) && activityResultCallbackMap.containsKey(requestCode)) {
			activityResultCallbackMap.get(requestCode).onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void showErrorMessage(String tag,int defaultMessage,JSONObject resJson) {

	}

	public void showErrorMessage(String tag,String defaultMessage,JSONObject resJson){
		Log.e(tag,String.valueOf(resJson));
		// A JSON "code" is mapped to a string resource via ErrorCode and shown; otherwise the
		// caller's default text is shown.
		if(resJson!=null&&resJson.has("code")){
			int code =resJson.optInt("code");
			int messeage = ErrorCode.getErrorMessageResource(code);
			showAlert(getResources().getString(messeage));


			Log.d("ERROR_CODE", code + "");
		}else{
			showAlert(defaultMessage);
		}
	}

	public void showErrorMessage(JSONObject resJson) {

		if(resJson!=null&&resJson.has("code")){
			int code =resJson.optInt("code");
			int messeage = ErrorCode.getErrorMessageResource(code);
			// Only code 1007 shows a dialog, and that dialog closes this activity; other codes are
			// only logged.
			if(code==1007){
				dialog(getResources().getString(messeage));
			}
			Log.d("ERROR_CODE", code + "");
		}
	}


	private void dialog(String messeage){
		DialogFactory.showAlertDialog(this, messeage, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closes the activity when the dialog's listener runs.
				finish();
			}
		},null);
	}

	public void showAlert(String messeage){
		DialogFactory.showAlertDialog(this,messeage);
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config=new Configuration();
		// setToDefaults sets values such as fontScale to 1, and each call applies this default
		// configuration to the resources before returning them.
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics() );
		return res;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
