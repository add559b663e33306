/*
 * Runs the device registration screen and a three-stage server exchange that follows from it.
 * onCreate shows the id, phone, net and gcm intent extras with a typing animation, reads the app
 * version, takes the battery percentage from one battery broadcast, and looks up the Wi-Fi network
 * info. Pressing the register button sets networkcheck to 1 and starts DBConnectTask. Each stage's
 * onPostExecute either starts the next stage (1 to 2 through JsonProcessing, then 2 to 3) or
 * leaves the screen. The shared fields are networkcheck, which picks the stage, and getMsg, which
 * holds the response. Stage 3 opens NewAlida_MainFrame; a refused registration returns to
 * NewAlida_Login through PageOut.
 */
package co.elnera.alio;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NewAlida_Register extends Activity {

	/**
	 * Holds the response body of the stage now running, with its lines joined and no separator
	 * between them. It is cleared after each stage so the next response does not pile onto the
	 * previous one.
	 */
	String getMsg = "";
	Button bt_register;
	TextView tv_register_text1,tv_register_text3,tv_register_text5,
			 tv_register_text7,tv_register_text9,tv_register_text10;
	TypeWriter tv_register_text2,tv_register_text4,tv_register_text6,
	 tv_register_text8;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	Loading_Dialog loading_dialog;
	Intent geti;
	ConnectivityManager cManager;
	NetworkInfo wifi;
	PackageInfo packageInfo;
	private static final String TAG = "RegisterPage";
	/**
	 * bValue is the battery percentage as text, set by mBRBattery. appVer is the package
	 * versionName, or null if the lookup fails. wifistate is "Y" or "N" and is set in
	 * JsonProcessing. All three are sent only in stage 2.
	 */
	String bValue,appVer,wifistate;
	int networkcheck; // 1. 단말기 등록 2. 단말기 상태 체크 3. 단말기 설정 세팅
	Typeface typeface,typeface2;
	DBConnectTask mssqltask;
	RelativeLayout re_register_webpage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        setContentView(R.layout.newalida_register);
        
        // This store keeps pid from a successful registration (stage 2 and 3 read it back), the
        // four setting flags, and "aotocheck", which PageOut writes.
        prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
        geti = getIntent();
        
        typeface = Typeface.createFromAsset(getAssets(),"NanumGothic.ttf");
        typeface2 = Typeface.createFromAsset(getAssets(),"NanumGothicBold.ttf");
        
        tv_register_text1 = (TextView)findViewById(R.id.tv_register_text1);
        tv_register_text3 = (TextView)findViewById(R.id.tv_register_text3);
        tv_register_text5 = (TextView)findViewById(R.id.tv_register_text5);
        tv_register_text7 = (TextView)findViewById(R.id.tv_register_text7);
        tv_register_text9 = (TextView)findViewById(R.id.tv_register_text9);
        tv_register_text10 = (TextView)findViewById(R.id.tv_register_text10);
        
        tv_register_text2 = (TypeWriter)findViewById(R.id.tv_register_text2);
        tv_register_text4 = (TypeWriter)findViewById(R.id.tv_register_text4);
        tv_register_text6 = (TypeWriter)findViewById(R.id.tv_register_text6);
        tv_register_text8 = (TypeWriter)findViewById(R.id.tv_register_text8);
        
        
        tv_register_text1.setTypeface(typeface2);
        tv_register_text2.setTypeface(typeface2);
        tv_register_text3.setTypeface(typeface2);
        tv_register_text4.setTypeface(typeface2);
        tv_register_text5.setTypeface(typeface2);
        tv_register_text6.setTypeface(typeface2);
        tv_register_text7.setTypeface(typeface2);
        tv_register_text8.setTypeface(typeface2);
        tv_register_text9.setTypeface(typeface);
        tv_register_text10.setTypeface(typeface);
        
        
        // Each TypeWriter gets a slightly longer delay, from 100 to 130 ms per character, so the
        // four values type out at different paces.
        tv_register_text2.setCharacterDelay(100);
        tv_register_text2.animateText(geti.getStringExtra("id"));
        tv_register_text4.setCharacterDelay(110);
        tv_register_text4.animateText(geti.getStringExtra("phone"));
        tv_register_text6.setCharacterDelay(120);
        tv_register_text6.animateText(geti.getStringExtra("net"));
        tv_register_text8.setCharacterDelay(130);
        tv_register_text8.animateText(geti.getStringExtra("gcm"));
        
        
        bt_register = (Button)findViewById(R.id.bt_register);
        bt_register.setTypeface(typeface2);
        
        re_register_webpage = (RelativeLayout)findViewById(R.id.re_register_webpage);
        
        bt_register.setOnClickListener(RegisterClickPage);
        
        re_register_webpage.setOnClickListener(RegisterClickPage);
		try {
			// versionName is kept for the stage-2 "version" parameter. If NameNotFoundException is
			// caught, appVer keeps its default null.
			packageInfo = getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0);
			Log.i("version", packageInfo.versionName);
			appVer = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
		// at once. The receiver acts on only three of the five actions, and the low and okay
		// handlers are empty.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
		intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
		intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		registerReceiver(mBRBattery, intentFilter);
		
		cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// The Wi-Fi NetworkInfo is fetched once here. JsonProcessing reads it later to decide
		// wifistate, and the null check there covers devices with no Wi-Fi network info.
		wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	}
	
	BroadcastReceiver mBRBattery = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals(Intent.ACTION_BATTERY_CHANGED))
				onBatteryChanged(intent);
		 
			if (action.equals(Intent.ACTION_BATTERY_LOW))
				onBatteryLow();
			 
			if (action.equals(Intent.ACTION_BATTERY_OKAY))
				onBatteryOk();
		}
		
		public void onBatteryChanged(Intent intent) {
			int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// The level is multiplied before it is divided so integer division keeps the
			// precision. For level 1 and scale 3 this gives 100/3 = 33, while 1/3*100 would give
			// 0. With no extras the defaults give 0*100/100 = 0.
			int percentage = (100 * batteryLevel / batteryScale);
			bValue = String.valueOf(percentage);
			Log.d("RegisterPage","단말기 등록할때 베터리 버전 체크"+bValue+"//"+appVer);
			
			// 배터리 값은 한 번만 필요하므로 바로 해제한다.
			try
			{
				// Only one reading is kept. A second call, for example from a broadcast already
				// queued, would throw IllegalArgumentException because the receiver is already
				// gone, so that exception is swallowed.
				unregisterReceiver(mBRBattery);
			}
			catch(IllegalArgumentException e)
			{
			}
		}
		
		public void onBatteryLow() {
 
			}
		public void onBatteryOk() {
			}
	};
	
	/**
	 * One listener serves both views and switches on the view id. The button starts registration,
	 * and the layout opens a web page through ACTION_VIEW.
	 */
	View.OnClickListener RegisterClickPage=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.bt_register:
				Log.d("RegisterPage","단말기 등록 부분"+geti.getStringExtra("id")+"//"+
									geti.getStringExtra("phone")+"//"+
									geti.getStringExtra("net")+"//"+
									geti.getStringExtra("gcm")+
									geti.getStringExtra("model"));
				// The dialog cannot be cancelled, so the back key cannot dismiss it while stage 1
				// runs. Only the stage-1 branch of onPostExecute dismisses it.
				loading_dialog=new Loading_Dialog(NewAlida_Register.this);
				loading_dialog.setCancelable(false);
				loading_dialog.show();
				networkcheck=1;
				mssqltask = new DBConnectTask();
				mssqltask.execute();
				break;
				
			case R.id.re_register_webpage:
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.smsportal.example"));
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}; 
	public class Loading_Dialog extends Dialog {

		Context mContext = null;
		TextView tv_loading;

		public Loading_Dialog(Context context) {
			super(context);

			mContext = context;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(R.layout.loading_dialog);

			tv_loading = (TextView)findViewById(R.id.tv_loading);
			tv_loading.setTypeface(typeface);
			tv_loading.setText("등록중입니다.");
		}
	}
	/**
	 * An AsyncTask instance can run only once, so every stage builds a new DBConnectTask.
	 * doInBackground picks the endpoint and form fields from networkcheck, and onPostExecute, on
	 * the UI thread, acts on getMsg and may start the next stage.
	 */
	private class DBConnectTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// 단말기 등록 하기
			if(networkcheck==1){
				HttpURLConnection conn=null;
				try 
				{
					URL imgUrl = new URL(NewAlida_Url.DEVICEREGISTER);
					// This sets a system property that turns off HTTP connection reuse for the
					// whole process, so every request opens its own connection.
					System.setProperty("http.keepAlive", "false");  
					conn = (HttpURLConnection) imgUrl.openConnection();
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					// appendQueryParameter percent-encodes each value, and getEncodedQuery gives
					// "userid=...&phone=..." text. That text is then written as the UTF-8 POST
					// body.
					Uri.Builder builder = new Uri.Builder()
					        .appendQueryParameter("userid", geti.getStringExtra("id"))
					        .appendQueryParameter("phone", geti.getStringExtra("phone"))
					        .appendQueryParameter("network", geti.getStringExtra("net"))
					        .appendQueryParameter("device", geti.getStringExtra("gcm"))
					        .appendQueryParameter("model", geti.getStringExtra("model"));
					String query = builder.build().getEncodedQuery();
					OutputStream os = conn.getOutputStream();

					BufferedWriter writer = new BufferedWriter(
					        new OutputStreamWriter(os, "UTF-8"));
					writer.write(query);
					writer.flush();
					writer.close();
					os.close();
					Log.d("RegisterPage","단말기 등록 응답 : "+conn.getResponseCode()+"//");

					// A body is read only for HTTP 200. On any other code, or an exception, getMsg
					// stays empty and JsonProcessing then fails to parse it.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {  
						BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
						String line;
						while ((line = reader.readLine()) != null) { // 위에 선언한 getMsg에 서버에서 갔다준 값을 받아와서 담는다.
							getMsg = getMsg + line;
						}
						reader.close(); // 작업이 끝난 BufferedReader는 BufferedWriter와 마찬가지로 close()로 닫아준다.
					}
					
					 conn.disconnect();
				} 
				catch (Exception e) {
					Log.d("RegisterPage","단말기 등록 응답 에러메세지 : "+e.getMessage());
					conn.disconnect();
				}
			
				
			}

			// 상태 등록 체크
			else if(networkcheck==2){
				HttpURLConnection conn=null;
				try {
					URL imgUrl = new URL(NewAlida_Url.DEVICESTATE);
					System.setProperty("http.keepAlive", "false");  
					conn = (HttpURLConnection) imgUrl.openConnection();
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					// The stage-2 body carries the pid saved in stage 1 (empty if it was never
					// stored), a fixed state of "1", and the battery, version and Wi-Fi values
					// gathered earlier.
					Uri.Builder builder = new Uri.Builder()
					        .appendQueryParameter("userid", geti.getStringExtra("id"))
					        .appendQueryParameter("pid", prefs.getString("pid", ""))
					        .appendQueryParameter("state", "1")
					        .appendQueryParameter("battery", bValue)
					        .appendQueryParameter("version", appVer)
					        .appendQueryParameter("wifi",wifistate);
					
					String query = builder.build().getEncodedQuery();
					OutputStream os = conn.getOutputStream();

					BufferedWriter writer = new BufferedWriter(
					        new OutputStreamWriter(os, "UTF-8"));
					writer.write(query);
					writer.flush();
					writer.close();
					os.close();
					Log.d("RegisterPage","단말기 상태 등록 응답 : "+conn.getResponseCode()+"//");
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {  
						BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
						String line;
						while ((line = reader.readLine()) != null) { // 위에 선언한 getMsg에 서버에서 갔다준 값을 받아와서 담는다.
							getMsg = getMsg + line;
						}
						reader.close(); // 작업이 끝난 BufferedReader는 BufferedWriter와 마찬가지로 close()로 닫아준다.
					}
					conn.disconnect();
				} catch (Exception e) {
					Log.d("RegisterPage","단말기 상태 등록 응답 에러메시지 :"+e.getMessage());
					conn.disconnect();
				}
			
				

			}
			
			// 설정 세팅
			else if(networkcheck==3){
				 HttpURLConnection conn=null;
				 try {
					URL imgUrl = new URL(NewAlida_Url.DEVICESETTING);
					System.setProperty("http.keepAlive", "false");  
					conn = (HttpURLConnection) imgUrl.openConnection();
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					// The stage-3 body sends all four options as "Y", the same values
					// onPostExecute stored locally as setting1 to setting4.
					Uri.Builder builder = new Uri.Builder()
					        .appendQueryParameter("userid", geti.getStringExtra("id"))
					        .appendQueryParameter("pid", prefs.getString("pid", ""))
					        .appendQueryParameter("msgRecieve", "Y")
					        .appendQueryParameter("call", "Y")
					        .appendQueryParameter("alarm","Y")
					        .appendQueryParameter("vibe","Y");
					String query = builder.build().getEncodedQuery();
					OutputStream os = conn.getOutputStream();

					BufferedWriter writer = new BufferedWriter(
					        new OutputStreamWriter(os, "UTF-8"));
					writer.write(query);
					writer.flush();
					writer.close();
					os.close();
					Log.d("RegisterPage","단말기 설정 세팅 응답 : "+conn.getResponseCode()+"//");

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {  
						BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
						String line;
						while ((line = reader.readLine()) != null) { // 위에 선언한 getMsg에 서버에서 갔다준 값을 받아와서 담는다.
							getMsg = getMsg + line;
						}
						reader.close(); // 작업이 끝난 BufferedReader는 BufferedWriter와 마찬가지로 close()로 닫아준다.
					}
					conn.disconnect();
				} catch (Exception e) {
					Log.d("RegisterPage","단말기 설정 세팅 응답 에러메세지"+e.getMessage());
					conn.disconnect();
				}
			}
			
	
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Stage 1 hands the response to JsonProcessing, which decides whether stage 2 runs.
			// Stage 2 always moves on to stage 3, and stage 3 always opens the main screen,
			// whatever their responses contain.
			if(networkcheck==1){
				loading_dialog.dismiss();
				mssqltask = null;
				Log.i("RegisterPage","단말기 등록 리턴값: "+getMsg);
				JsonProcessing(getMsg);
				getMsg = "";
			}else if(networkcheck==2){
				mssqltask = null;
				Log.i("RegisterPage","단말기 상태 체크 리턴값 : "+getMsg);
				getMsg = "";
				editor = prefs.edit();
				editor.putString("setting1", "Y");
				editor.putString("setting2", "Y");
				editor.putString("setting3", "Y");
				editor.putString("setting4", "Y");
				// commit writes synchronously, so the flags are saved before stage 3 starts.
				editor.commit();
				networkcheck = 3;
				mssqltask = new DBConnectTask();
				mssqltask.execute();
			}else if(networkcheck==3){
				mssqltask = null;
				Log.i("RegisterPage","단말기 설정 후 리턴 값 : "+getMsg);
				getMsg = "";
				Intent i=new Intent();
				i.setClass(NewAlida_Register.this, NewAlida_MainFrame.class);
				startActivity(i);
				// finish removes this screen, so back from NewAlida_MainFrame does not return to
				// registration.
				finish();
			}
		}
	}
	
	/**
	 * Expects a JSON object with string fields "msg", "result" and, on success, "pid". A missing
	 * field or unparsable text, including the empty string left by a failed request, throws and
	 * ends in the catch below.
	 */
	public void JsonProcessing(String msg) {
		try {
			JSONObject reader = new JSONObject(msg);
			NewAlida_Url.decode(reader.getString("msg"));

			if (reader.getString("result").equals("1")) {

				editor = prefs.edit();
				editor.putString("pid", NewAlida_Url.decode(reader.getString("pid")));
				// commit is synchronous, so pid is already in prefs when stage 2's doInBackground
				// reads it.
				editor.commit();
				
				if(wifi != null && wifi.isConnected()){
					wifistate="Y";
					Log.d("test","와이파이");
				}else{
					wifistate="N";
				}
				
				// Registration succeeded, so the chain moves to the state-check stage.
				networkcheck = 2;
				mssqltask = new DBConnectTask();
				mssqltask.execute();

			} 
			else if (reader.getString("result").equals("2")) {
				Toast.makeText(getApplicationContext(),
						"중복된 단말기 입니다.", Toast.LENGTH_LONG).show();
				PageOut();
			} 
			else if (reader.getString("result").equals("3")) {
				Toast.makeText(getApplicationContext(),
						"등록에 실패했습니다", Toast.LENGTH_LONG).show();
				PageOut();
			} 
			else if (reader.getString("result").equals("99")) {
				Toast.makeText(getApplicationContext(),
						"파라메터 오류입니다.", Toast.LENGTH_LONG).show();
				PageOut();
			} 
			getMsg="";
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"파라메터 오류입니다.", Toast.LENGTH_LONG).show();
			PageOut();
		}
	}
	
	/**
	 * Waits 1700 ms, during which the toast just shown stays over this screen, then saves
	 * "aotocheck" as 3 and opens NewAlida_Login. The Handler is created on the thread calling
	 * PageOut, which is the UI thread here, so handleMessage runs there too.
	 */
	public void PageOut(){
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				editor = prefs.edit();
				editor.putInt("aotocheck", 3);
				editor.commit();
				Intent i=new Intent();
				
				// CLEAR_TASK together with NEW_TASK empties the task, so back from the login
				// screen cannot return here. overridePendingTransition(0,0) then removes the
				// switch animation.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				i.setClass(NewAlida_Register.this, NewAlida_Login.class);
				startActivity(i);
				overridePendingTransition(0,0);
			}
		};
		mHandler.sendEmptyMessageDelayed(0, 1700);
	}
}
