/*
 * Full-screen alert that turns the screen on over the lock screen, sets the ringer to normal and,
 * while in the foreground, plays the default ringtone with a repeating vibration. Sound and
 * vibration start in onResume. They stop in onPause, onStop or onDestroy, or when the button is
 * pressed, which also closes the screen.
 */
package co.elnera.alio;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class NewAlida_Wifiwaring extends Activity {

	Vibrator vib;
	
	AudioManager audioManager;
	Ringtone alarmRingtone;
	
	Button bt_wifiw;
	TextView tv_wifiw_text1, tv_wifiw_text2, tv_wifiw_text3, tv_wifiw_text4;
	Typeface typeFace;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newalida_wifiwaring);
		typeFace = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
		bt_wifiw = (Button) findViewById(R.id.bt_wifiw);
		tv_wifiw_text1 = (TextView) findViewById(R.id.tv_wifiw_text1);
		tv_wifiw_text2 = (TextView) findViewById(R.id.tv_wifiw_text2);
		tv_wifiw_text3 = (TextView) findViewById(R.id.tv_wifiw_text3);
		tv_wifiw_text4 = (TextView) findViewById(R.id.tv_wifiw_text4);
		
		bt_wifiw.setTypeface(typeFace);
		tv_wifiw_text1.setTypeface(typeFace);
		tv_wifiw_text2.setTypeface(typeFace);
		tv_wifiw_text3.setTypeface(typeFace);
		tv_wifiw_text4.setTypeface(typeFace);
		
		// 진동 서비스를 정의하자.
		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// 무음모드, 진동모드인지 일반모드인지 확인할수있는객체
		 audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		 // Forces normal ringer mode so the ringtone sounds even when the phone is set to silent
		 // or vibrate; nothing here restores the earlier mode.
		 audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		 new RingtoneManager(this);
		 Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		 alarmRingtone = RingtoneManager.getRingtone(this, uri);
     
		
		// 잠금 화면 위에 표시하고 화면을 켜둔다
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		bt_wifiw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vib.cancel();
				alarmRingtone.stop();
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The pattern is off 100 ms, on 300 ms, off 100 ms, on 500 ms; repeat index 0 loops it
		// from the start until cancel is called.
		vib.vibrate(new long[] { 100, 300, 100, 500 }, 0);
		alarmRingtone.play();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		vib.cancel();
		alarmRingtone.stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here means leaving the screen silences it, and onResume starts both again on
		// return.
		vib.cancel();
		alarmRingtone.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
		vib.cancel();
		alarmRingtone.stop();
	}
	
}
