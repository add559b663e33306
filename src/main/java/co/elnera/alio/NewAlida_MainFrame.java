/*
 * Runs the main screen: a side drawer menu, a Wi-Fi and send-limit indicator, a seven-day
 * send-count bar chart and a circular profile picture. Each resume or refresh click registers a
 * battery receiver, and its first battery update starts a chain of background requests. The chain
 * is device state (check 5), then user info (4), then the profile image address (1), then the
 * image download (2). Every step runs a fresh DBConnectTask after setting the shared check field,
 * and JsonProcessing and JsonProcessing2 parse the replies in between. A new profile photo goes
 * camera or gallery, then crop, then upload (3).
 */
package co.elnera.alio;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.pkmmte.view.CircularImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewAlida_MainFrame extends FragmentActivity {
	
	// 프로필 변경관련
	private static final int PICK_FROM_CAMERA = 0;
	private static final int PICK_FROM_ALBUM = 1;
	private static final int CROP_FROM_CAMERA = 2;
	/**
	 * Carries the image URI across activity results. For the camera it is the temp file the camera
	 * writes into; for the album it is the URI returned by the picker. The crop step reads it, and
	 * the crop result handler deletes the file at its path.
	 */
	private Uri mImageCaptureUri;
	
	
	/**
	 * Public and static, assigned the current instance in onCreate.
	 */
	public static Context mContext;
	Typeface typeface;
	Typeface typeface2;
	Loading_Dialog loading_dialog;
	CustomDialog customDialog;
	/**
	 * Opened on the private file "PrefName". This activity reads aotocheckid (the user id) and
	 * pid, and writes netcheck and aotocheck.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	Wifi_Waring wifi_waring; // 와이파이 켜져있을때
	ConnectivityManager cManager;
	NetworkInfo wifi;
	
	Button bt_main_refresh;
	LinearLayout ll_main_refresh;
	
	ScrollView sc_menu;
	LinearLayout ll_mainnavi;

	TextView tv_main_title;
	/**
	 * Drawer texts; onCreate gives each its typeface, and items 8 to 11 and 13 also share the
	 * NaviMenuClick listener.
	 */
	TextView tv_main_menutitle, tv_main_menuname,tv_main_menutext1,tv_main_menutext2,tv_main_menutext3,tv_main_menutext4;
	TextView tv_main_menutext5,tv_main_menutext6,tv_main_menutext7,tv_main_menutext8,tv_main_menutext9,tv_main_menutext10,tv_main_menutext11,tv_main_menutext13,tv_main_menutext14;
	
	/**
	 * Status texts: die1 gets the remaining days from the server and die3 switches between the
	 * normal, Wi-Fi and over-limit states.
	 */
	TextView tv_main_die1,tv_main_die2,tv_main_die3;

	TextView tv_main_text1, tv_main_text7, tv_main_text8, tv_main_text9, tv_main_text10;

	Button bt_main_send;
	
	ProgressBar progressBar2,progressBar3;

	DBConnectTask mssqltask;

	private BackPressCloseHandler backPressCloseHandler;
	RelativeLayout re_main_menu;

	/**
	 * Selects the request the next DBConnectTask makes: 1 profile image address, 2 image download,
	 * 3 profile upload, 4 user info, 5 device state. It must be set before the task is
	 * constructed, because the task copies it only at that moment.
	 */
	int check;
	/**
	 * Registered for CONNECTIVITY_ACTION in onCreate and unregistered in onDestroy, so it listens
	 * for the whole life of the activity.
	 */
	Networkcheck receiver; // 와이파이 모니터링

	CircularImageView iv_main_profile; // 프로필 사진
	Bitmap bitmap_pr;

	PackageInfo packageInfo;
	/**
	 * profileimage is the decoded image URL from JsonProcessing; strimge is the file extension
	 * picked from it, and it names the downloaded file.
	 */
	String profileimage, strimge;

	/**
	 * bValue holds the battery percent as text and appVer the package version name; both are sent
	 * with the check 5 request. appVer stays null if the package lookup in onCreate fails.
	 */
	String bValue, appVer;
	String ex_storage;
	/**
	 * "Y" when Wi-Fi is connected and "N" otherwise. It is sent in the check 5 request and decides
	 * whether the Wi-Fi warning opens after the image loads.
	 */
	String wifistate;
	
	LinearLayout ll_main_menu1, ll_main_menu2, ll_main_menu4, ll_main_menu5,ll_main_menu6;

	int screenWidth;
	int screenHeight;
	
	Calendar cal;
	public ArrayList<String> day = null;
	/**
	 * Holds the weekCNT strings from the server, oldest first. JsonProcessing2 refills it and
	 * showGraph reads it.
	 */
	public ArrayList<String> daycount = null;
	LinearLayout ll_graph;
	
	DrawerLayout drawerlayout;
	SendMMSActivity sm;
	
	/**
	 * Read only by writeFormField and writeFileField, which need dataStream and these three
	 * strings set before they are called.
	 */
	String twoHyphens, boundary, CRLF;
	DataOutputStream dataStream = null;
	JSONObject reader;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newalida_mainframe);

		// Exposes this instance through the static field for code outside the activity.
		mContext = this;
		cal = Calendar.getInstance();
		day = new ArrayList<String>();
		daycount = new ArrayList<String>();

		prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
		typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
		typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");
		// Same folder that the mkdirs step below creates; the crop result handler saves
		// profile.jpg here and the check 3 upload reads it back.
		ex_storage = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/alidatest";

		progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);

		tv_main_title = (TextView) findViewById(R.id.tv_main_title);
		tv_main_menutitle = (TextView) findViewById(R.id.tv_main_menutitle);
		tv_main_menuname = (TextView) findViewById(R.id.tv_main_menuname);
		// Shows the stored user id in the drawer header, or an empty string if none was saved.
		tv_main_menuname.setText(prefs.getString("aotocheckid", ""));
		tv_main_menutext1 = (TextView) findViewById(R.id.tv_main_menutext1);
		tv_main_menutext2 = (TextView) findViewById(R.id.tv_main_menutext2);
		tv_main_menutext3 = (TextView) findViewById(R.id.tv_main_menutext3);
		tv_main_menutext4 = (TextView) findViewById(R.id.tv_main_menutext4);
		tv_main_menutext5 = (TextView) findViewById(R.id.tv_main_menutext5);
		tv_main_menutext6 = (TextView) findViewById(R.id.tv_main_menutext6);
		tv_main_menutext7 = (TextView) findViewById(R.id.tv_main_menutext7);
		tv_main_menutext8 = (TextView) findViewById(R.id.tv_main_menutext8);
		tv_main_menutext9 = (TextView) findViewById(R.id.tv_main_menutext9);
		tv_main_menutext10 = (TextView) findViewById(R.id.tv_main_menutext10);
		tv_main_menutext11 = (TextView) findViewById(R.id.tv_main_menutext11);
		tv_main_menutext13 = (TextView) findViewById(R.id.tv_main_menutext13);
		tv_main_menutext14 = (TextView) findViewById(R.id.tv_main_menutext14);

		tv_main_die1 = (TextView) findViewById(R.id.tv_main_die1);
		tv_main_die2 = (TextView) findViewById(R.id.tv_main_die2);
		tv_main_die3 = (TextView) findViewById(R.id.tv_main_die3);
		
		tv_main_die1.setTypeface(typeface2);
		tv_main_die2.setTypeface(typeface);
		tv_main_die3.setTypeface(typeface2);
		
		
		 //~프로필//
		iv_main_profile = (CircularImageView) findViewById(R.id.iv_main_profile);
		// The profile picture shares NaviMenuClick; its case opens the camera or album choice
		// dialog.
		iv_main_profile.setOnClickListener(NaviMenuClick);

		tv_main_title.setTypeface(typeface2);
		tv_main_menutitle.setTypeface(typeface);
		tv_main_menuname.setTypeface(typeface);
		tv_main_menutext1.setTypeface(typeface);
		tv_main_menutext2.setTypeface(typeface2);

		tv_main_menutext3.setTypeface(typeface2);
		tv_main_menutext5.setTypeface(typeface2);
		tv_main_menutext6.setTypeface(typeface2);
		tv_main_menutext7.setTypeface(typeface2);
		tv_main_menutext8.setTypeface(typeface);
		tv_main_menutext9.setTypeface(typeface);
		tv_main_menutext10.setTypeface(typeface);
		tv_main_menutext11.setTypeface(typeface);

		tv_main_menutext13.setTypeface(typeface);
		tv_main_menutext14.setTypeface(typeface);

		re_main_menu = (RelativeLayout) findViewById(R.id.re_main_menu);
		drawerlayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		// Only the close event acts: it scrolls the menu back to the top.
		drawerlayout.setDrawerListener(checkDrawer); // 드로어폼열기 닫기감지

		ll_main_refresh = (LinearLayout) findViewById(R.id.ll_main_refresh); // 리프레쉬,
		ll_mainnavi = (LinearLayout) findViewById(R.id.ll_mainnavi);
		sc_menu = (ScrollView) findViewById(R.id.sc_menu);
		sc_menu.setVerticalScrollBarEnabled(false);

		// The top-left menu area opens the drawer.
		re_main_menu.setOnClickListener(MenuOnClick);

		ll_main_menu1 = (LinearLayout) findViewById(R.id.ll_main_menu1);
		ll_main_menu2 = (LinearLayout) findViewById(R.id.ll_main_menu2);
		ll_main_menu4 = (LinearLayout) findViewById(R.id.ll_main_menu4);
		ll_main_menu5 = (LinearLayout) findViewById(R.id.ll_main_menu5);
		ll_main_menu6 = (LinearLayout) findViewById(R.id.ll_main_menu6);

		ll_main_menu1.setOnClickListener(NaviMenuClick);
		ll_main_menu2.setOnClickListener(NaviMenuClick);
		ll_main_menu4.setOnClickListener(NaviMenuClick);
		ll_main_menu5.setOnClickListener(NaviMenuClick);
		ll_main_menu6.setOnClickListener(NaviMenuClick);


		tv_main_menutext8.setOnClickListener(NaviMenuClick);
		tv_main_menutext9.setOnClickListener(NaviMenuClick);
		tv_main_menutext10.setOnClickListener(NaviMenuClick);
		tv_main_menutext11.setOnClickListener(NaviMenuClick);
		tv_main_menutext13.setOnClickListener(NaviMenuClick);

		// When the drawer is closed, back presses go to this handler.
		backPressCloseHandler = new BackPressCloseHandler(this);

		tv_main_text1 = (TextView) findViewById(R.id.tv_main_text1);
		tv_main_text7 = (TextView) findViewById(R.id.tv_main_text7);
		tv_main_text8 = (TextView) findViewById(R.id.tv_main_text8);
		tv_main_text9 = (TextView) findViewById(R.id.tv_main_text9);
		tv_main_text10 = (TextView) findViewById(R.id.tv_main_text10);
		bt_main_send = (Button) findViewById(R.id.bt_main_send);
		ll_graph = (LinearLayout) findViewById(R.id.ll_graph);

		tv_main_text1.setTypeface(typeface2);
		tv_main_text7.setTypeface(typeface);
		tv_main_text8.setTypeface(typeface);
		tv_main_text9.setTypeface(typeface2);
		tv_main_text10.setTypeface(typeface);
		bt_main_send.setTypeface(typeface2);
		
		
		// sd카드에 img 저장 디렉토리
		File file_path = new File(Environment.getExternalStorageDirectory()+ "/alidatest");
		// Created once if it is missing. Both the profile download (check 2) and the saved crop
		// result write into this folder; the mkdirs result is not checked.
		if (!file_path.isDirectory()) {
			file_path.mkdirs();
		}
		// ~sd카드에 img 저장 디렉토리

		// 버전 가져올려고~

		try {
			// Version name of this package, later sent to the server as "version".
			packageInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			Log.i("version", packageInfo.versionName);
			appVer = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// ~버전 가져올려고




		// 화면 해상도 가져왔
		DisplayMetrics metrics = new DisplayMetrics();
		// Only screenWidth is used later: showGraph picks label size and chart margins by exact
		// width.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// ~화면 해상도 가져왔

		cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// The refresh row and the refresh button share one listener, so either starts the same
		// status update and request chain.
		ll_main_refresh.setOnClickListener(refreshclick);

		// 리프레쉬 버튼
		bt_main_refresh = (Button) findViewById(R.id.bt_main_refresh);
		bt_main_refresh.setTypeface(typeface2);
		bt_main_refresh.setOnClickListener(refreshclick);


		editor = prefs.edit();
		// netcheck starts at 1 here. JsonProcessing2 sets it to 2 after user info loads, and
		// onDestroy resets it to 1.
		editor.putInt("netcheck", 1);
		editor.commit();

		// 와이파이 모니터링 브로드 리시버 등록//
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		receiver = new Networkcheck(this);
		registerReceiver(receiver, filter);
		// ~와이파이 모니터링 브로드 리시버 등록//

		bt_main_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
				// application context, not from an Activity.
				Intent popupIntent = new Intent(getApplicationContext(),NewAlida_Send.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The send screen gets the integer extra check set to 1.
				popupIntent.putExtra("check", 1);
				getApplicationContext().startActivity(popupIntent);


			}
		});

		// Built once and reused by every refresh chain; only the check 2 result and the two JSON
		// failure paths dismiss it.
		loading_dialog = new Loading_Dialog(NewAlida_MainFrame.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("test", "퍼즈로 빠진다");
		// Closes the Wi-Fi warning when the screen leaves the foreground so the dialog does not
		// stay up on a paused activity; a new one is built after the next image load.
		if (wifi_waring != null && wifi_waring.isShowing()) {
			wifi_waring.dismiss();
		}

	}

	// 와이파이 상태 표시 후 배터리 리시버 등록
	@Override
	protected void onResume() {
		super.onResume();

		// Reads Wi-Fi state again on each resume. Connected gives red text, the Wi-Fi label and
		// progressBar3; otherwise green text, the normal label and progressBar2.
		cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if (wifi != null && wifi.isConnected()) {
			wifistate = "Y";
			Log.d("test", "와이파이");
			tv_main_text8.setTextColor(Color.parseColor("#F36C60"));
			tv_main_text8.setText("wi-fi 해제바람");
			tv_main_die3.setText("Wi-fi");
			
			progressBar2.setVisibility(View.GONE);
			progressBar3.setVisibility(View.VISIBLE);

		} else {
			wifistate = "N";
			tv_main_text8.setTextColor(Color.parseColor("#82d889"));
			tv_main_text8.setText("정상");
			tv_main_die3.setText("정상");
			
			progressBar3.setVisibility(View.GONE);
			progressBar2.setVisibility(View.VISIBLE);

		}

		// 배터리
		IntentFilter filter = new IntentFilter();

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so Android delivers the last battery
		// intent as soon as the receiver is registered. Each resume therefore starts the request
		// chain at once, even if the level has not changed.
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);

		filter.addAction(Intent.ACTION_BATTERY_LOW);
		filter.addAction(Intent.ACTION_BATTERY_OKAY);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		// Registered here on every resume; onBatteryChanged unregisters it after its first report.
		registerReceiver(mBRBattery, filter);
	}

	// 배터리 리시버 (상태를 한 번 전송한 뒤 해제됨)
	BroadcastReceiver mBRBattery = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter also lets low, okay and power-connection events through, but only
			// ACTION_BATTERY_CHANGED leads to onBatteryChanged.
			String action = intent.getAction();
			/**
			 * 배터리 정보가 바뀌면 조건문 시작됨.
			 * */
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {

				onBatteryChanged(intent);

			}
			if (action.equals(Intent.ACTION_BATTERY_LOW)) {

			}
			if (action.equals(Intent.ACTION_BATTERY_OKAY)) {

			}
		}

		/**
		 * 배터리의 정보를 가공하는 리스너
		 * @param intent
		 */
		public void onBatteryChanged(Intent intent) {
			// Converts the raw level to a percent with integer division. For example, level 45
			// with scale 100 gives 45, and level 7 with scale 10 gives 70. Missing extras fall
			// back to 0 and 100, giving 0.
			int rawLevel = intent.getIntExtra("level", 0);
			int scale = intent.getIntExtra("scale", 100);
			int level = (rawLevel * 100) / scale;

			bValue = String.valueOf(level);
			Log.d("test", bValue + "//" + appVer);
			
			//서버에 날리기
			if(!loading_dialog.isShowing()){
				loading_dialog.show();
			}
			// Starts the chain with the device state report, check 5; its onPostExecute moves on
			// to check 4.
			check = 5;
			mssqltask = new DBConnectTask();
			mssqltask.execute();
			
			// 한 번 전송한 뒤 리시버 해제 (이미 해제된 경우 예외 무시)
			try {
				// Unregistering after the first update limits each registration to one report. The
				// catch covers the case where the receiver is no longer registered.
				unregisterReceiver(mBRBattery);
			} catch (IllegalArgumentException e) {
			}

		}

	};

	// 드로어폼 열림 닫힘 감지//
	DrawerLayout.DrawerListener checkDrawer = new DrawerLayout.DrawerListener() {

		@Override
		public void onDrawerStateChanged(int arg0) {

		}

		@Override
		public void onDrawerSlide(View arg0, float arg1) {

		}

		@Override
		public void onDrawerOpened(View arg0) {
			Log.i("test", "열림");

		}

		@Override
		public void onDrawerClosed(View arg0) {
			Log.i("test", "닫힘");
			// Resets the menu scroll so the drawer opens at the top next time.
			sc_menu.scrollTo(0, 0);

		}

	};
	// ~드로어폼 열림 닫힘 감지//

	// 새로고침 버튼
	View.OnClickListener refreshclick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// Same Wi-Fi display update as onResume. It is repeated here because a refresh can
			// happen without the activity resuming.
			cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi != null && wifi.isConnected()) {
				wifistate = "Y";
				Log.d("test", "와이파이");
				tv_main_text8.setTextColor(Color.parseColor("#F36C60"));
				tv_main_text8.setText("wi-fi 해제바람");
				tv_main_die3.setText("Wi-fi");
				progressBar2.setVisibility(View.GONE);
				progressBar3.setVisibility(View.VISIBLE);
			} else {
				wifistate = "N";
				tv_main_text8.setTextColor(Color.parseColor("#82d889"));
				tv_main_text8.setText("정상");
				tv_main_die3.setText("정상");
				progressBar3.setVisibility(View.GONE);
				progressBar2.setVisibility(View.VISIBLE);
			}

			// 배터리
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			filter.addAction(Intent.ACTION_BATTERY_LOW);
			filter.addAction(Intent.ACTION_BATTERY_OKAY);
			filter.addAction(Intent.ACTION_POWER_CONNECTED);
			filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			// Re-registering makes the sticky battery intent arrive again, which starts a new
			// report and reload chain.
			registerReceiver(mBRBattery, filter);

		}
	};

	// 네비게이션 버튼 클릭 관련//
	View.OnClickListener NaviMenuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id; drawer entries close the drawer before leaving
			// so it is shut when the user returns.
			switch (v.getId()) {
			case R.id.iv_main_profile: //프로필
				customDialog = new CustomDialog(NewAlida_MainFrame.this);
				customDialog.show();	
				break;
			case R.id.ll_main_menu1:
				drawerlayout.closeDrawer(ll_mainnavi);
				Intent webpage1 = new Intent();
				webpage1.setClass(NewAlida_MainFrame.this, NewAlida_Webpage.class);
				// The two web entries differ only in the webcheck extra passed to
				// NewAlida_Webpage, "a" or "b".
				webpage1.putExtra("webcheck", "a");
				startActivity(webpage1);
				break;

			case R.id.ll_main_menu2:
				drawerlayout.closeDrawer(ll_mainnavi);
				Intent webpage2 = new Intent();
				webpage2.setClass(NewAlida_MainFrame.this, NewAlida_Webpage.class);
				webpage2.putExtra("webcheck", "b");
				startActivity(webpage2);
				break;
			case R.id.ll_main_menu4:
				drawerlayout.closeDrawer(ll_mainnavi);
				Intent adresspage = new Intent();
				adresspage.setClass(NewAlida_MainFrame.this, NewAlida_AdressBook.class);
				startActivity(adresspage);
				break;

			case R.id.ll_main_menu5: //설정
				drawerlayout.closeDrawer(ll_mainnavi);
				Intent settingpage = new Intent();
				settingpage.setClass(NewAlida_MainFrame.this, NewAlida_Setting.class);
				startActivity(settingpage);
				break;
			case R.id.ll_main_menu6: //로그아웃
				drawerlayout.closeDrawer(ll_mainnavi);
				editor = prefs.edit();
				// Sets aotocheck to 3 before going to login. CLEAR_TASK with NEW_TASK drops this
				// activity and the rest of its task, so back does not return here, and
				// overridePendingTransition(0,0) turns off the switch animation.
				editor.putInt("aotocheck", 3);
				editor.commit();
				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(NewAlida_MainFrame.this, NewAlida_Login.class);
				startActivity(i);
				overridePendingTransition(0,0);
				break;
			case R.id.tv_main_menutext8: //이용약관
				// These entries hand a web address to whatever app handles ACTION_VIEW for it;
				// they do not close the drawer.
				Intent intent1 = new Intent(Intent.ACTION_VIEW,Uri.parse("http://msgservice.example/Web/Agreement"));
                startActivity(intent1);
				break;	
			case R.id.tv_main_menutext9:
				Intent intent2 = new Intent(Intent.ACTION_VIEW,Uri.parse("http://msgservice.example/Web/About"));
                startActivity(intent2);
				break;	
			case R.id.tv_main_menutext10: //개인정보취급방침
				Intent intent3 = new Intent(Intent.ACTION_VIEW,Uri.parse("http://msgservice.example/Web/Policy"));
                startActivity(intent3);
				break;	
			case R.id.tv_main_menutext11: //스팸문자신고방법
				Intent intent4 = new Intent(Intent.ACTION_VIEW,Uri.parse("http://msgservice.example/Web/Spam"));
                startActivity(intent4);
				break;	
			case R.id.tv_main_menutext13: //개인정보
				// The blur runs first, and the user information screen opens only inside the
				// completion callback, with no animation.
				BlurBehind.getInstance().execute(NewAlida_MainFrame.this, new OnBlurCompleteListener() {

					@Override
					public void onBlurComplete() {
						Intent intent = new Intent(NewAlida_MainFrame.this, User_Information.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
					}
				});
				break;	
			}
		}
	};

	// 네비게이션클릭 관련 //

	// 메뉴 버튼 (왼쪽 상단 눌렀을때) 열기//
	View.OnClickListener MenuOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			drawerlayout.openDrawer(ll_mainnavi); // 해당하는 메뉴 열기

		}
	};
	// ~메뉴 버튼 (왼쪽 상단 눌렀을때) 열기//


	////--------------프로필 변경-----------------//////
	// 프로필 버튼 선택 다이얼로그
		class CustomDialog extends Dialog implements android.view.View.OnClickListener {
	        Context mContext;
	        
	        TextView tv_custom_profile1,tv_custom_profile2,tv_custom_profile3;
	    
	        /**
	         * Choice dialog with three text rows: the first only gets a typeface and has no
	         * listener, the second starts the album pick and the third the camera.
	         */
	        public CustomDialog (Context context) {
	            super(context);
	            
	            mContext = context;
	            requestWindowFeature(Window.FEATURE_NO_TITLE);
	            setContentView(R.layout.custom_twoselect);
	            
	            tv_custom_profile1 = (TextView)findViewById(R.id.tv_custom_profile1);
	            tv_custom_profile2 = (TextView)findViewById(R.id.tv_custom_profile2);
	            tv_custom_profile3 = (TextView)findViewById(R.id.tv_custom_profile3);
	           
	            tv_custom_profile1.setTypeface(typeface2);
	            tv_custom_profile2.setTypeface(typeface);
	            tv_custom_profile3.setTypeface(typeface);
	           
	            tv_custom_profile2.setOnClickListener(this);
	            tv_custom_profile3.setOnClickListener(this);
	           
	        }

	        @Override
	        public void onClick(View v) {
	            // Each choice dismisses the dialog before launching the picker, so the dialog is
	            // gone when the result returns.
	            switch (v.getId()) {
	            
	            	case R.id.tv_custom_profile2://앨범누름
	            		dismiss();
	            		Log.d("test", "사진앨범 누름");   
	            		doTakeAlbumAction();
	            		break;
	            	case R.id.tv_custom_profile3://카메라 누름
	            		dismiss();
	            		doTakePhotoAction();
	            		Log.d("test", "카메라 누름");   
	            		break;
	            	
	                    	
	            }
	        }

	    }
	
	// 카메라에서 사진 촬영
		private void doTakePhotoAction()
		{
			Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			
			
			// 임시로 사용할 파일의 경로를 생성
			String url = "tmp_" + String.valueOf(System.currentTimeMillis());
			mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
			
			// With EXTRA_OUTPUT the camera writes the full image to this file, so the capture
			// result is read through mImageCaptureUri and not from the returned intent.
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			
			startActivityForResult(intent, PICK_FROM_CAMERA);
		}

		// 앨범에서 이미지 가져오기
		private void doTakeAlbumAction()
		{	Log.d("testggggggggggg", "sfddf");
			// 앨범 호출
			Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The picker returns a content URI in data.getData(), which the PICK_FROM_ALBUM case
			// stores.
			startActivityForResult(intent, PICK_FROM_ALBUM);
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// Any result other than RESULT_OK, such as a cancel at any step, ends the flow here,
			// so nothing is saved or uploaded.
			if(resultCode != RESULT_OK) 
			{Log.d("testggggggggggg", "sfddf22222222222");
				return;
			}
			
			Log.d("Test", requestCode+"");
			
			// Flow: PICK_FROM_CAMERA or PICK_FROM_ALBUM opens the crop screen, whose result
			// returns as CROP_FROM_CAMERA.
			switch(requestCode)
			{
				case CROP_FROM_CAMERA:
				{
					// 크롭이 된 이후의 이미지를 넘겨 받습니다. 
					// 이미지뷰에 이미지를 보여준다거나 부가적인 작업 이후에 
					// 임시 파일을 삭제합니다.
					final Bundle extras = data.getExtras();
					
					// With return-data set to true, the crop screen returns the cropped bitmap in
					// the "data" extra; without extras nothing is shown or uploaded.
					if(extras != null)
					{
						Bitmap photo = extras.getParcelable("data");
						Drawable drawable =new BitmapDrawable(photo); 
						iv_main_profile.setImageDrawable(drawable); 
						
						try{
							File file_path = new File(ex_storage);
				    		if(!file_path.isDirectory()) {
				    			file_path.mkdirs();	
				    			}
						// Saves the crop as JPEG at quality 100 to profile.jpg, the file that the
						// check 3 upload reads and then deletes.
						FileOutputStream out = new FileOutputStream(ex_storage + "/profile.jpg");
						photo.compress(Bitmap.CompressFormat.JPEG, 100, out); 
						out.close();
						} catch (FileNotFoundException e) { 
							Log.e("FileNotFoundException", e.getMessage());
						} catch (IOException e) { 
							Log.e("IOException", e.getMessage()); 
						}
						
						// The upload starts only after the file is written; a failed write is
						// logged, and the upload still runs.
						check = 3;
						mssqltask = new DBConnectTask();
						mssqltask.execute();
						
					}

					// 임시 파일 삭제
					File f = new File(mImageCaptureUri.getPath());
					if(f.exists())
					{
						f.delete();
					}
					
					break;
				}

				case PICK_FROM_ALBUM:
				{
					// Keeps the picked URI so the crop screen gets it as its data.
					mImageCaptureUri = data.getData();
					Log.d("test", mImageCaptureUri+"");

					// 선택한 이미지를 크롭 어플리케이션으로 넘깁니다.
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(mImageCaptureUri, "image/*");

					// aspectX and aspectY of 1 ask for a square crop.
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("scale", true);
					intent.putExtra("return-data", true);
					
					startActivityForResult(intent,CROP_FROM_CAMERA);
					
					break;
				}

				case PICK_FROM_CAMERA:
				{
					// 이미지를 가져온 이후의 리사이즈할 이미지 크기를 결정합니다.
					// 이후에 이미지 크롭 어플리케이션을 호출하게 됩니다.
					
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(mImageCaptureUri, "image/*");

					// Only the camera path passes an output size, equal to the profile view's
					// current size in pixels.
					intent.putExtra("outputX", iv_main_profile.getWidth());
					intent.putExtra("outputY", iv_main_profile.getHeight());
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("scale", true);
					intent.putExtra("return-data", true);
					
					startActivityForResult(intent,CROP_FROM_CAMERA);
					
					break;
				}
			}
		}
     //////-------------------//프로필변경///------------------/////////
	
	// 서버에서 프로필이미지 주소 가져올때
	public void JsonProcessing(String msg)
	{

		try {
			// Expects an object with result and mdImage. mdImage goes through NewAlida_Url.decode
			// to give the URL for the check 2 download.
			reader = new JSONObject(msg);
			Log.i("test", "Regist = " + reader.getString("result"));
			profileimage = NewAlida_Url.decode(reader.getString("mdImage"));
			Log.i("test", "Regist2 = " + profileimage);
			check = 2;
			mssqltask = new DBConnectTask();
			mssqltask.execute();
		}catch (Exception e) {
			// Reached on any parse failure, including the empty reply left in getMsg when check 1
			// failed or did not return HTTP 200. It ends the chain, so the image is not loaded
			// until the next refresh.
			loading_dialog.dismiss();
			Toast.makeText(this, "로딩 실패, 새로고침 해주세요", Toast.LENGTH_LONG).show();
		}

	}
	// ~서버에서 프로필이미지 주소 가져올때
	
	// 서버 통신 작업 (check 값에 따라 요청 종류가 정해짐)
	private class DBConnectTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * The field initializer runs when the task is built, so each task keeps its own request
		 * kind even after the outer check changes for the next step.
		 */
		int check = NewAlida_MainFrame.this.check; // 이 작업의 요청 종류 (만들 때의 check)
		/**
		 * Collects response lines joined without line breaks. It stays empty when the status is
		 * not 200 or the request throws.
		 */
		String getMsg = ""; // 이 작업의 응답
		

		@Override
		protected void onPreExecute() {
		}

		// 백그라운드에서 작업을 수행하는 메소드

		@Override
		protected Void doInBackground(Void... params) {
			// 프로필 이미지 주소 요청
			if (check == 1) {

                // check 1 posts the user id, form encoded, to USERGETIMAGE and keeps the JSON
                // reply for JsonProcessing.
                HttpURLConnection conn = null;
				try {
                    URL imgUrl = new URL(NewAlida_Url.USERGETIMAGE);
                    // http.keepAlive is a process-wide system property, set before the connection
                    // opens so it is not reused.
                    System.setProperty("http.keepAlive", "false");
                    conn = (HttpURLConnection) imgUrl.openConnection();
                    // 20 second connect and read limits for this request.
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);

                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    // Uri.Builder is used only to build a percent-encoded form body. For example,
                    // the user id "a b" becomes "userid=a%20b".
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("userid", prefs.getString("aotocheckid", ""));
                    String query = builder.build().getEncodedQuery();

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    // getResponseCode sends the request and waits for the status line; the status
                    // is then read again for the check.
                    Log.d("test응답", conn.getResponseCode() + "//");

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                conn.getInputStream(), "UTF-8"));

                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            getMsg += line;
                        }

                        reader.close();
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Failures are only logged; onPostExecute still runs with an empty getMsg and
                    // handles it.
                    Log.d("test에러메세지", e.getMessage());
                    conn.disconnect();
                }
			} else if (check == 2) { // 프로필이미지 가져오게
				// Picks the extension by substring. For example, a URL ending in ".PNG" gives
				// ".png". If nothing matches, strimge keeps any value from an earlier run.
				if (profileimage.toLowerCase().contains(".jpg")|| profileimage.contains(".jpeg"))
					strimge = ".jpg"; //파일형식 가져옴
				else if (profileimage.toLowerCase().contains(".gif"))
					strimge = ".gif";
				else if (profileimage.toLowerCase().contains(".png"))
					strimge = ".png";

                HttpURLConnection conn = null;
                try {

                    // profileimage is the full address from JsonProcessing; this request is a
                    // plain GET.
                    URL imgUrl = new URL(profileimage);

                    // 접속
                    System.setProperty( "http.keepAlive", "false" );
                    conn = (HttpURLConnection) imgUrl.openConnection();
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    conn.setDoInput(true);

                    // The content length is only logged; the copy loop below reads until end of
                    // stream instead.
                    int len = conn.getContentLength();
                    Log.d("test응답", conn.getResponseCode() + "//");
                    Log.d("test이미지길이", len + "//");
                    byte[] tmpByte = new byte[1024];
                    InputStream is = conn.getInputStream();
                    // Written to profile plus the extension inside alidatest; onPostExecute
                    // decodes this file and then deletes it.
                    File file = new File(Environment
                            .getExternalStorageDirectory()
                            + "/alidatest", "profile" + strimge);
                    FileOutputStream fos = new FileOutputStream(file);

                    int read;

                    // Copies the body in chunks of up to 1024 bytes until read returns -1.
                    for (;;) {
                        read = is.read(tmpByte);
                        if (read == -1) {
                            break;
                        }
                        fos.write(tmpByte, 0, read);
                    }

                    is.close();
                    fos.close();


                    conn.disconnect();
                } catch (Exception e) {
                    Log.d("test에러메세지", e.getMessage());
                    if (conn != null) conn.disconnect(); // 주소가 잘못되면 연결 전에 실패한다
                }
				//~ 프로필이미지만 파일로
			}else if (check == 3) { //프로필 사진 업로드 ///
                // check 3 sends a multipart upload of profile.jpg with the user id, using "*****"
                // as the part boundary.
                String boundary = "*****";
                HttpURLConnection conn = null;
                try {
                    URL imgUrl = new URL(NewAlida_Url.USERUPIMAGE);

                    // 접속
                    System.setProperty("http.keepAlive", "false");
                    conn = (HttpURLConnection) imgUrl.openConnection();
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);

                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    conn.setRequestProperty("Connection", "Keep-Alive");
                    // The Content-Type header carries the boundary that separates the parts
                    // written below.
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    // Body layout: a line with --boundary, the userid part, another --boundary
                    // line, the file part headers and bytes, then --boundary-- to close.
                    wr.writeBytes("\r\n--" + boundary + "\r\n");
                    wr.writeBytes("Content-Disposition: form-data; name=\"userid\"\r\n\r\n"+prefs.getString("aotocheckid", ""));
                    wr.writeBytes("\r\n--" + boundary + "\r\n");
                    wr.writeBytes("Content-Disposition: form-data; name=\"mdImage\"; filename=\"profile.jpg\"\r\n");
                    wr.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                    // 파일읽기
                    FileInputStream fileInputStream = new FileInputStream(ex_storage + "/profile.jpg");
                    // For a local file, available() is the number of bytes left, so chunks are up
                    // to 1024 bytes and the loop stops when read returns 0 or -1.
                    int bytesAvailable = fileInputStream.available();
                    int maxBufferSize = 1024;
                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    byte[] buffer = new byte[bufferSize];

                    //File Read
                    int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                    while (bytesRead > 0) {
                        DataOutputStream dataWrite =  new DataOutputStream(conn.getOutputStream());
                        dataWrite.write(buffer, 0, bufferSize);

                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }
                    fileInputStream.close();
                    // 파일끝

                    wr.writeBytes("\r\n--" + boundary + "--\r\n");
                    wr.flush();
                    wr.close();

                    // The reply is read only for logging; onPostExecute logs it and deletes the
                    // file.
                    Log.d("test이미지 업로드응답", conn.getResponseCode() + "//");

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                conn.getInputStream(), "UTF-8"));

                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            getMsg += line;
                        }

                        reader.close();
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    Log.d("test에러메세지", e.getMessage());
                    conn.disconnect();
                }
			}
			else if(check == 4){ //서버로 부터 회원정보 가져옴(결제날짜, 전송량, 이용기간)

                // check 4 posts the user id and pid to USERGETINFOR; JsonProcessing2 parses the
                // reply.
                HttpURLConnection conn = null;
	                try {
	                    URL imgUrl = new URL(NewAlida_Url.USERGETINFOR);
	                    System.setProperty("http.keepAlive", "false");
	                    conn = (HttpURLConnection) imgUrl.openConnection();
	                    conn.setConnectTimeout(20000);
	                    conn.setReadTimeout(20000);

	                    conn.setRequestMethod("POST");
	                    conn.setDoInput(true);
	                    conn.setDoOutput(true);

	                    Uri.Builder builder = new Uri.Builder()
	                            .appendQueryParameter("userid", prefs.getString("aotocheckid", ""))
                                .appendQueryParameter("pid", prefs.getString("pid", ""));

	                    String query = builder.build().getEncodedQuery();

	                    OutputStream os = conn.getOutputStream();
	                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
	                    writer.write(query);
	                    writer.flush();
	                    writer.close();
	                    os.close();

	                    Log.d("test응답", conn.getResponseCode() + "//");

	                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	                        BufferedReader reader = new BufferedReader(new InputStreamReader(
	                                conn.getInputStream(), "UTF-8"));

	                        String line = null;
	                        while ((line = reader.readLine()) != null) {
	                            getMsg += line;
	                        }

	                        reader.close();
	                    }
	                    conn.disconnect();
	                } catch (Exception e) {
	                    Log.d("test에러메세지", e.getMessage());
	                    conn.disconnect();
	                }
				}
			else if(check == 5){ // 배터리, 버전, 와이파이 상태 전송
                // check 5 reports the device: state is fixed at "1", plus battery percent, version
                // name and Wi-Fi Y or N. Its 5 second limits keep the chain from waiting as long
                // as the other steps.
                HttpURLConnection conn = null;
                try {
                    URL imgUrl = new URL(NewAlida_Url.DEVICESTATE);
                    System.setProperty("http.keepAlive", "false");
                    conn = (HttpURLConnection) imgUrl.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);

                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("userid", prefs.getString("aotocheckid", ""))
                            .appendQueryParameter("pid", prefs.getString("pid", ""))
                            .appendQueryParameter("state", "1")
                            .appendQueryParameter("battery", bValue)
                            .appendQueryParameter("version", appVer)
                            .appendQueryParameter("wifi", wifistate);

                    String query = builder.build().getEncodedQuery();

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    Log.d("test응답", conn.getResponseCode() + "//");

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                conn.getInputStream(), "UTF-8"));

                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            getMsg += line;
                        }

                        reader.close();
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    Log.d("test에러메세지", e.getMessage());
                    conn.disconnect();
                }
			}
			// The task returns nothing; the reply travels to onPostExecute in getMsg.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread and branches on this task's own copy of check, not the outer
			// field.
			if (check == 1) { // 프로필 이미지 주소 응답
				mssqltask = null; // mssqltask를 초기화해 다시 AsyncTask 객체를 생성할

				Log.i("이미지", getMsg + "");
				// JsonProcessing either starts the check 2 download or ends the chain with a
				// message.
				JsonProcessing(getMsg);
				getMsg = "";
				
			}else if (check == 2) {
				// The last step of the chain, so the loading dialog closes here.
				loading_dialog.dismiss();
				mssqltask = null;
				
				Log.i("이미지", getMsg + "");
				getMsg = "";
				
				// Decodes the downloaded file into the profile view; the file path is built the
				// same way as in doInBackground.
				bitmap_pr = BitmapFactory.decodeFile(Environment
                .getExternalStorageDirectory()
                + "/alidatest/profile" + strimge);  //이미지를 불러와 비트맵에 넣어줌
                final Drawable drawable =new BitmapDrawable(bitmap_pr); 
                iv_main_profile.setImageDrawable(drawable); 
                
                File f = new File(Environment
                        .getExternalStorageDirectory()
                        + "/alidatest/profile" + strimge);
                // The file is deleted once it is in memory, so each refresh downloads the image
                // again.
                if (f.exists()) {
                	f.delete();//사용 후 프로필 사진 삭제
                	Log.i("이미지삭제", "삭제됨");
                }
                
                // The Wi-Fi warning opens at the end of the chain when wifistate, set at the last
                // resume or refresh, is "Y".
                if(wifistate.equals("Y")){
                	wifi_waring= new Wifi_Waring(NewAlida_MainFrame.this);
        			wifi_waring.show();
                }
			}else if (check == 3) {
				mssqltask = null;
				Log.i("이미지", getMsg + "");
				getMsg = "";
				
				// The local JPEG is deleted after the upload task finishes, whatever the server
				// answered.
				File f = new File(ex_storage + "/profile.jpg");
		        if (f.exists()) {
					f.delete();
					Log.i("이미지삭제", "삭제됨");

				}
			}else if (check == 4) {
				mssqltask = null;
				Log.i("이미지", getMsg + "");
				// JsonProcessing2 updates the screen and then starts the check 1 request.
				JsonProcessing2(getMsg);	//가져오는 값(결재날짜, 전송량, 기본이용기간) 가공
				getMsg = "";
				
			}
			else if (check == 5) {
				mssqltask = null;
				Log.i("이미지", getMsg + "");
				getMsg = "";
				
				// The device state reply is ignored, and the chain moves on to user info whatever
				// the outcome; the outer check is set first because the new task copies it when
				// built.
				NewAlida_MainFrame.this.check = 4;
				mssqltask = new DBConnectTask();
				mssqltask.execute();
			}
		}

	};

	@Override
	public void onBackPressed() {
		// Backpress 눌렀을 때 이벤트
		Log.d("back", "백키 누름");
		if(drawerlayout.isDrawerOpen(ll_mainnavi)){ //네비게이션이 열려있을 때 뒤로가기 버튼을 누르면 네비게이션이 닫힘
			drawerlayout.closeDrawer(ll_mainnavi);
		}else{
			backPressCloseHandler.onBackPressed();
		}
		
	}

	// 액티비티 강제 종료될때 와이파이 브로드 리시버 종료//
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("test", "앱 종료됨");
		try {
			// The catch covers the case where the network receiver is not registered.
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
		}

		editor = prefs.edit();
		// Resets netcheck to 1, the same value onCreate writes.
		editor.putInt("netcheck", 1);
		editor.commit();
	}

	// ~액티비티 강제 종료될때 와이파이 브로드 리시버 종료//

	// 와이파이가 켜져 있을때 나오는 경고 창//
	public class Wifi_Waring extends Dialog implements View.OnClickListener {
		Context mContext;
		TextView tv_wifi_text1, tv_wifi_text2, tv_wifi_text3,
				tv_wifi_text4, tv_wifi_text5;

		/**
		 * Warning dialog: all five texts get typefaces, and only tv_wifi_text5 closes it.
		 */
		public Wifi_Waring(Context context) {
			super(context);

			mContext = context;
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.custom_wifiwaring);

			tv_wifi_text1 = (TextView) findViewById(R.id.tv_wifi_text1);
			tv_wifi_text2 = (TextView) findViewById(R.id.tv_wifi_text2);
			tv_wifi_text3 = (TextView) findViewById(R.id.tv_wifi_text3);
			tv_wifi_text4 = (TextView) findViewById(R.id.tv_wifi_text4);
			tv_wifi_text5 = (TextView) findViewById(R.id.tv_wifi_text5);

			tv_wifi_text1.setTypeface(typeface2);
			tv_wifi_text2.setTypeface(typeface);
			tv_wifi_text3.setTypeface(typeface);
			tv_wifi_text4.setTypeface(typeface);
			tv_wifi_text5.setTypeface(typeface);

			tv_wifi_text5.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.tv_wifi_text5:

				dismiss();
				break;

			}
		}

	}

	// ~와이파이가 켜져 있을때 나오는 경고 창//

	public class Loading_Dialog extends Dialog {
		Context mContext;
		TextView tv_loading;

		/**
		 * Has no listeners of its own; the activity code shows and dismisses it.
		 */
		public Loading_Dialog(Context context) {
			super(context);
			mContext = context;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.loading_dialog);
			tv_loading = (TextView) findViewById(R.id.tv_loading);
			tv_loading.setText("로딩중.....");
			tv_loading.setTypeface(typeface);

		}
	}
	
	//~결재날짜, 전송량 서버에서 가져와 세팅
	public void JsonProcessing2(String msg)
	{
		Log.d("JsonProcessing2",msg);
		try {
			// Expects {"data": ...}. getString turns data into JSON text whether the server sends
			// a nested object or a string that holds one, and it is then parsed again.
			JSONObject reader = new JSONObject(msg);
			//데이터
			JSONObject reader2 = new JSONObject(reader.getString("data"));
			//전송량
			if(Integer.parseInt(reader2.getString("sendCNT")) == 190){
				tv_main_die3.setText("초과");
				tv_main_text8.setText("일일발송량 초과");
				progressBar2.setVisibility(View.GONE);
				progressBar3.setVisibility(View.VISIBLE);
				
			}	
			//파란색(적색) bar 구분
			if(Integer.parseInt(reader2.getString("sendCNT")) == 480){
				tv_main_die3.setText("초과");
				tv_main_text8.setText("일일발송량 초과");
				progressBar2.setVisibility(View.GONE);
				progressBar3.setVisibility(View.VISIBLE);
			}
			
			//결재날짜
			tv_main_text10.setText("만료까지 " + reader2.getString("endDay") + "일 남았습니다.");
			tv_main_die1.setText(reader2.getString("endDay"));
			//^결재날짜
			//최근 7일 발송량 (오래된 날부터)
			JSONArray week = reader2.getJSONArray("weekCNT");
			// Cleared before refilling so repeated refreshes do not append to the previous week.
			daycount.clear();
			for (int i = 0; i < week.length(); i++) {
				daycount.add(week.getString(i));
			}
			// Removes the old chart so the new one replaces it instead of being added beside it.
			ll_graph.removeAllViews();
			showGraph();
			editor = prefs.edit();
			// netcheck 2 is written only after user info has been shown.
			editor.putInt("netcheck", 2);
			editor.commit();
			
			// Continues the chain with the profile image address request.
			check = 1;
			mssqltask = new DBConnectTask();
			mssqltask.execute();
		
		} catch (Exception e) {
			// A missing key or a non-numeric count ends the chain here with the loading dialog
			// closed and a retry message.
			loading_dialog.dismiss();
			Toast.makeText(this, "로딩 실패, 새로고침 해주세요", Toast.LENGTH_LONG).show();
			Log.d("메인 프레임 로딩 실패", "에러:" + e.toString());
		} 

	}
	
	// 최근 7일 발송량 그래프 세팅
	 public void showGraph() {
	  // Filled by width below and passed to setMargins, which takes them in the order top, left,
	  // bottom, right.
	  int graphMargin[] = new int[4];
	 
	  // 그래프 데이터 값 들어가는 곳
	  List<double[]> values = new ArrayList<double[]>();
	  // Fewer than seven counts are padded with leading zeros so the newest values sit on the
	  // right. For example, counts 5, 8, 2 become 0,0,0,0,5,8,2.
	  if(daycount.size() == 7){
		  values.add(new double[] { Integer.parseInt(daycount.get(0)), Integer.parseInt(daycount.get(1)), Integer.parseInt(daycount.get(2)), Integer.parseInt(daycount.get(3)), Integer.parseInt(daycount.get(4))  ,Integer.parseInt(daycount.get(5))  ,Integer.parseInt(daycount.get(6)) });  		  
	  }else if(daycount.size() == 0){
		  values.add(new double[] { 0, 0, 0, 0, 0  ,0  , 0 }); 
	  }else if(daycount.size() == 1){
		  values.add(new double[] { 0, 0, 0, 0, 0  ,0 , Integer.parseInt(daycount.get(0))  }); 
	  }else if(daycount.size() == 2){
		  values.add(new double[] { 0, 0, 0, 0, 0  ,Integer.parseInt(daycount.get(0))  , Integer.parseInt(daycount.get(1)) }); 
	  }else if(daycount.size() == 3){
		  values.add(new double[] { 0, 0, 0, 0, Integer.parseInt(daycount.get(0))  ,Integer.parseInt(daycount.get(1)) , Integer.parseInt(daycount.get(2)) }); 
	  }else if(daycount.size() == 4){
		  values.add(new double[] { 0, 0, 0, Integer.parseInt(daycount.get(0))  ,Integer.parseInt(daycount.get(1))  ,Integer.parseInt(daycount.get(2))  ,Integer.parseInt(daycount.get(3))  });
	  }else if(daycount.size() == 5){
		  values.add(new double[] { 0, 0  , Integer.parseInt(daycount.get(0))  ,Integer.parseInt(daycount.get(1))  ,Integer.parseInt(daycount.get(2)) ,Integer.parseInt(daycount.get(3)) , Integer.parseInt(daycount.get(4)) }); 
	  }else if(daycount.size() == 6){
		  values.add(new double[] { 0  , Integer.parseInt(daycount.get(0))  ,Integer.parseInt(daycount.get(1))  ,Integer.parseInt(daycount.get(2)) ,Integer.parseInt(daycount.get(3))  ,Integer.parseInt(daycount.get(4)) ,Integer.parseInt(daycount.get(5)) }); 
	  }
	
	   XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

	   int setlabelTextSize;
	   Log.i("test", screenWidth +"");
	   
	   // Label size and margins are tuned for exact widths of 720, 1080, 1440 and 1532 pixels; any
	   // other width uses the same values as 1080.
	   if(screenWidth == 1440){
		   setlabelTextSize = 40;
		   graphMargin[0] = 70;
		   graphMargin[1] = 80;
		   graphMargin[2] = 50;
		   graphMargin[3] = 50;
	   }else if(screenWidth == 720 ){
		   setlabelTextSize = 20;
		   graphMargin[0] = 40;
		   graphMargin[1] = 40;
		   graphMargin[2] = 10;	
		   graphMargin[3] = 20;
	   }else if(screenWidth == 1080){
		   setlabelTextSize = 35;
		   graphMargin[0] = 50;
		   graphMargin[1] = 40;
		   graphMargin[2] = 10;	
		   graphMargin[3] = 30;
	   }else if(screenWidth == 1532){
		   setlabelTextSize = 50;
		   graphMargin[0] = 70;
		   graphMargin[1] = 60;
		   graphMargin[2] = 50;
		   graphMargin[3] = 50;
	   }else{
		   setlabelTextSize = 35;
		   graphMargin[0] = 50;
		   graphMargin[1] = 40;
		   graphMargin[2] = 10;
		   graphMargin[3] = 30;
	   }
	   
	   

	   String[] titles = new String[] {"발송량" };
	   int[] colors = new int[] { Color.parseColor("#6889ff") };
	   renderer.setLegendTextSize(10);
	   int length = colors.length;
	   // One renderer per colour, matching the single "발송량" series in titles.
	   for (int i = 0; i < length; i++) {
	    SimpleSeriesRenderer r = new SimpleSeriesRenderer();
	    r.setColor(colors[i]); renderer.addSeriesRenderer(r);
	   }
	   
	   renderer.setMargins(graphMargin);
	   renderer.setLabelsTextSize(setlabelTextSize);

	   // An x range of 0.5 to 7.5 centres the seven bars on positions 1 to 7.
	   renderer.setXAxisMin(.5);
	   renderer.setXAxisMax(7.5);
	   renderer.setYAxisMin(0);
	   // The y axis tops out at 200 unless any count is above 200, which raises it to 500. For
	   // example, counts up to 180 keep 200, and a single 250 makes it 500.
	   renderer.setYAxisMax(200);

	   for(int i=0; i<daycount.size(); i++){
	    if(   Integer.parseInt(daycount.get(i))   > 200   ){
	     renderer.setYAxisMax(500);
	     break;
	    }
	   }
	   renderer.setTextTypeface(typeface);

	   // Position n shows the day of the month 8 - n days ago, so today is not shown. If today is
	   // the 10th, positions 1 to 7 read 3일 to 9일.
	   Calendar ca = new GregorianCalendar();
	   ca.add(Calendar.DATE, -7);
	   renderer.addTextLabel(1, (ca.get(Calendar.DATE)) + "일");
	   ca = new GregorianCalendar();
	   ca.add(Calendar.DATE, -6);
	   renderer.addTextLabel(2, (ca.get(Calendar.DATE)) + "일");
	   ca = new GregorianCalendar();
	   ca.add(Calendar.DATE, -5);
	   renderer.addTextLabel(3, (ca.get(Calendar.DATE)) + "일");
	   ca = new GregorianCalendar();
	   ca.add(Calendar.DATE, -4);
	   renderer.addTextLabel(4, (ca.get(Calendar.DATE)) + "일");
	   ca = new GregorianCalendar();
	   ca.add(Calendar.DATE, -3);
	   renderer.addTextLabel(5, (ca.get(Calendar.DATE)) + "일");
	   ca = new GregorianCalendar();
	   ca.add(Calendar.DATE, -2);
	   renderer.addTextLabel(6, (ca.get(Calendar.DATE)) + "일");
	   ca = new GregorianCalendar();
	   ca.add(Calendar.DATE, -1);
	   renderer.addTextLabel(7, (ca.get(Calendar.DATE)) + "일");

	   renderer.setApplyBackgroundColor(true);
	   renderer.setMarginsColor(Color.WHITE);
	   renderer.setBackgroundColor(Color.WHITE);
	   renderer.setAxesColor( Color.WHITE);
	   renderer.setXLabelsColor(Color.parseColor("#8c8c8c"));
	   renderer.setYLabelsColor(0, Color.parseColor("#8c8c8c"));
	   // Turning off numeric x labels leaves only the day-of-month text labels under the bars.
	   renderer.setXLabels(0);
	   renderer.setYLabels(5); //y축 갯수
	   renderer.setXLabelsAlign(Paint.Align.CENTER);
	   renderer.setYLabelsAlign(Paint.Align.CENTER);
	   renderer.setShowLegend(false);
	   // Pan and zoom are off on both axes, so the chart stays fixed in place.
	   renderer.setPanEnabled(false,false);
	   renderer.setZoomEnabled(false,false);
	   renderer.setZoomRate(1.0f);
	   renderer.setBarSpacing(2);
	   renderer.setShowGridX(true);

	   XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	   
	   for (int i = 0; i < titles.length; i++) {
	    CategorySeries series = new CategorySeries(titles[i]);
	    double[] v = values.get(i);
	    int seriesLength = v.length;
	    for (int k = 0; k < seriesLength; k++) {
	     series.add(v[k]);
	    }
	    dataset.addSeries(series.toXYSeries());
	   }

	   // Builds the chart view from the single series; addView at index 0 puts it first in
	   // ll_graph.
	   GraphicalView gv = ChartFactory.getBarChartView(this, dataset,renderer, BarChart.Type.STACKED);
	   ll_graph.addView(gv, 0); // 생성한 그래프를 가져와 linearlayout에 붙여 넣기
	   values.clear();

	  }
	 //^발송량 그래프 세팅

	// multipart 폼 필드 쓰기
	private void writeFormField(String fieldName, String fieldValue) {
		try {
			// Writes one text part: the boundary line, the Content-Disposition header naming the
			// field, an empty line, the value and a line break. Any exception is logged and
			// swallowed, so the caller cannot tell whether the part was fully written.
			dataStream.writeBytes(twoHyphens + boundary + CRLF);
			dataStream.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"" + CRLF);
			dataStream.writeBytes(CRLF);
			dataStream.writeBytes(fieldValue);
			dataStream.writeBytes(CRLF);
		} catch (Exception e) {
			Log.e("test", "AndroidUploader.writeFormField: " + e.getMessage());
		}
	}

	// multipart 파일 필드 쓰기
	private void writeFileField(String fieldName, String fieldValue, String type, FileInputStream fis) {
		try {
			// Writes one file part: the boundary line, the disposition with the field and file
			// name, the Content-Type line, an empty line, then the stream's bytes in chunks of up
			// to 1024 and a closing line break. The caller owns fis; this method reads it but does
			// not close it.
			dataStream.writeBytes(twoHyphens + boundary + CRLF);
			dataStream.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\";filename=\"" + fieldValue + "\"" + CRLF);
			dataStream.writeBytes("Content-Type: " + type + CRLF);
			dataStream.writeBytes(CRLF);

			int bytesAvailable = fis.available();
			int maxBufferSize = 1024;
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];

			int bytesRead = fis.read(buffer, 0, bufferSize);
			while (bytesRead > 0) {
				dataStream.write(buffer, 0, bufferSize);
				bufferSize = Math.min(fis.available(), maxBufferSize);
				bytesRead = fis.read(buffer, 0, bufferSize);
			}

			dataStream.writeBytes(CRLF);
		} catch (Exception e) {
			Log.e("Test", "AndroidUploader.writeFormField: got: " + e.getMessage());
		}
	}
}
