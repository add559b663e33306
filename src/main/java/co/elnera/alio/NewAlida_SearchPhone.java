/*
 * Shows a full-screen alert that plays the default ringtone and vibrates in a loop, turning the
 * screen on and appearing over the lock screen. onResume starts both, and tapping bt_vok, pausing,
 * stopping or destroying the activity stops them.
 */
package co.elnera.alio;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class NewAlida_SearchPhone extends Activity {
	Ringtone alarmRingtone;
	AudioManager audioManager = null;
	Vibrator vib=null;
	Button bt_vok;
	TextView tv_search;
	Typeface typeFace;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.newalida_searchphone);

		bt_vok = (Button) findViewById(R.id.bt_vok);

		typeFace=Typeface.createFromAsset(getAssets(),
				"NanumGothic.ttf");
		tv_search=(TextView)findViewById(R.id.tv_search);
		tv_search.setTypeface(typeFace);
		bt_vok.setTypeface(typeFace);
		
		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The ringer is switched to normal mode so the ringtone can sound even if the device was
		// silent or on vibrate.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		new RingtoneManager(this);
		alarmRingtone = RingtoneManager.getRingtone(this,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		
		// 잠금 화면 위에서도 화면을 켜고 표시한다.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		);
		
		bt_vok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
							vib.cancel();
							alarmRingtone.stop();
							finish();
				}
			});

	}
	
	protected void onResume() {
		super.onResume();
		// Pattern 설정 대로 진동

		vib.vibrate(new long[] { 100, 300, 100, 500 }, 0);
		
		alarmRingtone.play();
		
	}

	/**
	 * Stopping in onPause, onStop and onDestroy silences the alert however the screen is left.
	 * onResume starts it again when the screen returns.
	 */
	protected void onStop() {
		super.onStop();
		vib.cancel();
		alarmRingtone.stop();
	}

	protected void onPause() {
		super.onPause();
		vib.cancel();
		alarmRingtone.stop();
	}

	protected void onDestroy() {
		super.onDestroy();
		vib.cancel();
		alarmRingtone.stop();
	}
}
