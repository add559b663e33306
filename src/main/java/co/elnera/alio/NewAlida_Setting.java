/*
 * Shows a settings screen with four on/off switches, stores each switch as "Y" or "N" in the
 * "PrefName" preferences and reports them to the server. onCreate binds the views, applies the two
 * fonts and shows the app version. onResume copies the stored values onto the switches, then
 * attaches one shared listener. Each toggle writes its own key and starts a DBConnectTask, which
 * posts all four values with the stored user id and pid and collects the reply in getMsg on a
 * background thread. onPostExecute treats an empty reply as a failed save.
 */
package co.elnera.alio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.Switch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

// 설정 페이지

public class NewAlida_Setting extends Activity{
	
	public static Context mContext;
	RelativeLayout re_setting_back; // 뒤로가기
	TextView tv_setting_title, tv_setting_text3, tv_setting_text4, tv_setting_text5, tv_setting_text6, // 폰트적용
			tv_setting_text7, tv_setting_text8, tv_setting_text9, tv_setting_text10, tv_setting_text11, tv_setting_text12;
	Typeface typeface, typeface2;
	Switch sw_setting2, sw_setting3, sw_setting4, sw_setting5;
	SharedPreferences prefs; // 프리퍼런스
	SharedPreferences.Editor editor;
	/**
	 * Latest task started by a toggle; replaced on every change and set to null when a run
	 * finishes.
	 */
	DBConnectTask mssqltask;
	/**
	 * Reply body of the current run, built up in doInBackground and read in onPostExecute; an
	 * empty string there means the save failed.
	 */
	String getMsg = "";
	/**
	 * Stays null when the package lookup below fails.
	 */
	String appVer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newalida_setting);
		mContext = this;
		
		// 프리퍼런스
		prefs = getSharedPreferences("PrefName", Activity.MODE_PRIVATE);
		// 폰트
		typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
		typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");
		// 뒤로가기
		re_setting_back = (RelativeLayout) findViewById(R.id.re_setting_back);
		tv_setting_title = (TextView) findViewById(R.id.tv_setting_title);
		tv_setting_title.setTypeface(typeface2);
		re_setting_back.setOnClickListener(BackPageClick);

		tv_setting_text3 = (TextView) findViewById(R.id.tv_setting_text3);
		tv_setting_text4 = (TextView) findViewById(R.id.tv_setting_text4);
		tv_setting_text5 = (TextView) findViewById(R.id.tv_setting_text5);
		tv_setting_text6 = (TextView) findViewById(R.id.tv_setting_text6);
		tv_setting_text7 = (TextView) findViewById(R.id.tv_setting_text7);
		tv_setting_text8 = (TextView) findViewById(R.id.tv_setting_text8);
		tv_setting_text9 = (TextView) findViewById(R.id.tv_setting_text9);
		tv_setting_text10 = (TextView) findViewById(R.id.tv_setting_text10);
		tv_setting_text11 = (TextView) findViewById(R.id.tv_setting_text11);
		tv_setting_text12 = (TextView) findViewById(R.id.tv_setting_text12);
		
		tv_setting_text3.setTypeface(typeface);
		tv_setting_text4.setTypeface(typeface2);
		tv_setting_text5.setTypeface(typeface);
		tv_setting_text6.setTypeface(typeface2);
		tv_setting_text7.setTypeface(typeface);
		tv_setting_text8.setTypeface(typeface2);
		tv_setting_text9.setTypeface(typeface);
		tv_setting_text10.setTypeface(typeface2);
		tv_setting_text11.setTypeface(typeface);
		tv_setting_text12.setTypeface(typeface);
		
		// 앱 버전 가져오기
		PackageInfo packageInfo;
		// On NameNotFoundException the stack trace is printed and the version label keeps its
		// layout text.
		try {
			packageInfo  = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			Log.i("version", packageInfo.versionName);
			appVer = packageInfo.versionName;
			tv_setting_text12.setText("현재버전 " + appVer);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		sw_setting2 = (Switch) findViewById(R.id.sw_setting2);
		sw_setting3 = (Switch) findViewById(R.id.sw_setting3);
		sw_setting4 = (Switch) findViewById(R.id.sw_setting4);
		sw_setting5 = (Switch) findViewById(R.id.sw_setting5);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only the exact value "Y" checks a switch; a key never written reads as "" and, like "N",
		// leaves it off. Keys are numbered one lower than the switches, so setting1 drives
		// sw_setting2.
		if(prefs.getString("setting1", "").equals("Y")){
			sw_setting2.setChecked(true);
		} else{
			sw_setting2.setChecked(false);
		}
		
		if(prefs.getString("setting2", "").equals("Y")){
			sw_setting3.setChecked(true);
		} else{
			sw_setting3.setChecked(false);
		}
		
		if(prefs.getString("setting3", "").equals("Y")){
			sw_setting4.setChecked(true);
		} else{
			sw_setting4.setChecked(false);
		}
		
		if(prefs.getString("setting4", "").equals("Y")){
			sw_setting5.setChecked(true);
		} else{
			sw_setting5.setChecked(false);
		}
		Log.d("test", "순서");
		// The listener is attached after the states are set, so on the first resume the setChecked
		// calls above have no listener to reach and start no server post.
		sw_setting2.setOnCheckedChangeListener(settingcheck);
		sw_setting3.setOnCheckedChangeListener(settingcheck);
		sw_setting4.setOnCheckedChangeListener(settingcheck);
		sw_setting5.setOnCheckedChangeListener(settingcheck);
		
	}
	
	// 스위치 온오프
	Switch.OnCheckedChangeListener settingcheck = new Switch.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(Switch changedSwitch, boolean checked) {
			// Reads isChecked rather than the checked argument; commit writes synchronously, so
			// the key holds the new value before the task started below reads it back.
			if(changedSwitch == sw_setting2){ // msgRecieve 설정 스위치
				if(sw_setting2.isChecked()){
					Log.d("Test", "ON");
					editor = prefs.edit();
					editor.putString("setting1", "Y");
					editor.commit();
				} else{
					Log.d("Test","off");
					editor = prefs.edit();
					editor.putString("setting1", "N");
					editor.commit();
				}
			} else if(changedSwitch == sw_setting3){ // call 설정 스위치
				if(sw_setting3.isChecked()){
					Log.d("Test", "ON");
					editor = prefs.edit();
					editor.putString("setting2", "Y");
					editor.commit();
				} else{
					Log.d("Test","off");
					editor = prefs.edit();
					editor.putString("setting2", "N");
					editor.commit();
				}
			} else if(changedSwitch == sw_setting4){ // alarm 설정 스위치
				if(sw_setting4.isChecked()){
					Log.d("Test", "ON");
					editor = prefs.edit();
					editor.putString("setting3", "Y");
					editor.commit();
				} else{
					Log.d("Test","off");
					editor = prefs.edit();
					editor.putString("setting3", "N");
					editor.commit();
				}
			} else if(changedSwitch == sw_setting5){ // 진동 사용 스위치
				if(sw_setting5.isChecked()){
					Log.d("Test", "ON");
					editor = prefs.edit();
					editor.putString("setting4", "Y");
					editor.commit();
				} else{
					Log.d("Test","off");
					editor = prefs.edit();
					editor.putString("setting4", "N");
					editor.commit();
				}
			}
			
			// A toggle of any switch starts a new task that sends all four current values, not
			// just the one that changed.
			mssqltask = new DBConnectTask();
			mssqltask.execute();
			Log.d("Test","실행");
			Log.d("test", prefs.getString("setting4", ""));
			
		}
	};
	
	// 뒤로가기 클릭 
	View.OnClickListener BackPageClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	
	
	// 설정값 서버 전송
	private class DBConnectTask extends AsyncTask<Void, Integer, Void>{
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			//데이터 받아오기
			HttpURLConnection conn = null;
			try {
				//데이터를 넣기위해 URL과 메소드명을 파라미터로 보내준다.
				
				URL imgUrl = new URL(NewAlida_Url.DEVICESETTING);
				
				// This is a system property, so it turns off connection reuse for the whole
				// process, not only this request.
				System.setProperty("http.keepAlive", "false");
				
				// 접속 시도부터 연결까지 7초 내에 안되면 갈아버림
				conn = (HttpURLConnection) imgUrl.openConnection();
				// Connect and read each get 7000 ms; a timeout throws into the catch below, getMsg
				// stays empty and the user sees the failure toast.
				conn.setConnectTimeout(7000);
				conn.setReadTimeout(7000);
				
				conn.setRequestMethod("POST");//요청방식은 POST로
				conn.setDoInput(true);//데이터 수신 모드로 설정
				conn.setDoOutput(true);//데이터 출력 모드로 설정
				
				// Keys missing from the preferences go out as empty parameters, e.g. vibe= when
				// setting4 was never set.
				Uri.Builder builder = new Uri.Builder()  //데이터를 보내주기위한 빌더 설정
				.appendQueryParameter("userid", prefs.getString("aotocheckid", ""))
				.appendQueryParameter("pid", prefs.getString("pid", ""))
				.appendQueryParameter("msgRecieve", prefs.getString("setting1", ""))
				.appendQueryParameter("call", prefs.getString("setting2", ""))
				.appendQueryParameter("alarm", prefs.getString("setting3", ""))
				.appendQueryParameter("vibe", prefs.getString("setting4", ""));
				
				// Yields the percent-encoded form body userid=...&pid=...&msgRecieve=Y&..., which
				// is written as the POST body in UTF-8.
				String query = builder.build().getEncodedQuery();//인코딩
				
				//아웃풋 스트림 생성 값을 쓰기 위한 버퍼라이터를 생성하고 보내준다.
				OutputStream os = conn.getOutputStream();
				
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				
				writer.write(query);
				writer.flush();
				writer.close();
				os.close();
				
				Log.d("test응답", conn.getResponseCode() + "//");
				
				// Only a 200 reply is read; any other code, e.g. 500, leaves getMsg empty and so
				// counts as a failed save.
				if(conn.getResponseCode()== HttpURLConnection.HTTP_OK){ // 웹으로 연결됬으면
					
					BufferedReader reader = null;
					reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));

					String strBuf = null; // 문자로 읽기 위한 변수
					// readLine drops line breaks, so a two-line reply "OK" and "1" becomes "OK1".
					while((strBuf = reader.readLine()) != null){
						// 변수에 읽어드린 데이터를 합친다.
						getMsg = getMsg + strBuf;
					}	
					
					reader.close();
					
				}			
				conn.disconnect();
				
			} catch (Exception e) {
				Log.d("test에러메세지", e + "");
				conn.disconnect();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mssqltask = null;
			
			Log.i("getMsg", "" + getMsg);
			// Any non-empty reply counts as success, whatever its content; only an empty one shows
			// the toast.
			if(getMsg.equals("")){ // 서버에 보내지 못함: 서버의 설정은 그대로다
				Toast.makeText(NewAlida_Setting.this, "설정 저장 실패, 다시 시도해주세요", Toast.LENGTH_LONG).show();
			}
			// getMsg is an activity field shared by all runs, so it is reset here to keep one
			// reply from being prefixed to the next.
			getMsg = "";
		}
	}
	
}
