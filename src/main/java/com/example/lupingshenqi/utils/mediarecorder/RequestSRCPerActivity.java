/*
 * Shows a dialog-sized activity that asks the user for screen-capture permission. onCreate sets
 * the window width and shows the request text. 500 ms later it launches the platform capture
 * intent, obtained by reflection, but only if ProjectionHelper.decrementStartCount reports a
 * pending start. onActivityResult closes the activity and hands the result to
 * ProjectionHelper.createProjection, which informs whichever recorder registered the listener.
 */
package com.example.lupingshenqi.utils.mediarecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.DensityUtil;
import com.example.lupingshenqi.utils.ReflectUtils;
import com.example.lupingshenqi.utils.ToastUtils;

public class RequestSRCPerActivity extends Activity {
	private static final String TAG = RequestSRCPerActivity.class.getName();
	
	private Object projectionService;
	
	private Handler handler = new Handler();
	
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // finish only schedules the close, so the rest of this method still runs, and the dialog
        // goes away whatever the outcome.
        finish();
        // Any other request code is reported as a failure to the current ProjectionHelper listener.
        if(requestCode != VideoRecorderFor21.RECORDER_REQUEST_CODE) {
        	ProjectionHelper.notifyFailed();
        	return;
        }
        // createProjection has already told the listener about a failure, so this branch only
        // logs.
        if(ProjectionHelper.createProjection(this.getApplicationContext(), resultCode, data)){
        	Log.v(TAG, "projection create Succeed");
        	ToastUtils.show(this, R.string.toast_get_videorecorder_permission_success);
        } else {
			Log.v(TAG, "projection create Failed");
		}
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	Log.v(TAG, "onConfigurationChanged");
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics mDisplay = DensityUtil.getDisplayMetrics(this);
		int mDisplayWidth = mDisplay.widthPixels;
		// Uses the shorter side so the dialog fits either orientation; on a 1920x1080 landscape
		// screen the base is 1080, and if 60 dp is 180 px the window is 900 px wide.
		if(mDisplay.widthPixels > mDisplay.heightPixels){
			mDisplayWidth = mDisplay.heightPixels;
		}
		
        getWindow().setLayout(mDisplayWidth - DensityUtil.dip2px(this, 60.0F), LayoutParams.WRAP_CONTENT);
		setContentView(R.layout.request_scr_permission);
		TextView tipsTitle = (TextView) findViewById(R.id.dialog_title);
		tipsTitle.setText(R.string.text_request_scr_permission);

		try {
			Log.v(TAG, "SCR Activity onCreate...");
		
			projectionService = ReflectUtils.getSystemService(this, "MEDIA_PROJECTION_SERVICE");
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The counter check runs inside the delayed runnable, so an onCreate with no
					// matching increment finds the count at zero and requests nothing.
					if(ProjectionHelper.decrementStartCount()){
						Log.v(TAG, "startActivityForResult go here");
						try {
							Intent captureIntent = (Intent) projectionService.
									getClass().
									getMethod("createScreenCaptureIntent").
									invoke(projectionService);
							startActivityForResult(captureIntent, VideoRecorderFor21.RECORDER_REQUEST_CODE);
						} catch (Exception e) {
							e.printStackTrace();
							Log.v(TAG, "Exception: " + e.getMessage());
						}
					}
				}
			}, 500);
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.v(TAG, "Exception: " + e1.getMessage());
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "SCR Activity onDestroyed...");
	}
}
