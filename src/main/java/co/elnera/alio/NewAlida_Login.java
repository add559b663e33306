/*
 * Runs a login screen that first shows a terms dialog until the user has accepted it, then posts
 * the typed ID and password to a login URL from a background task. The task appends the response
 * body to the shared getMsg field, and onPostExecute passes it to JsonProcessing. On a "result" of
 * "1", JsonProcessing saves the credentials to preferences and opens the confirm screen; any other
 * result flashes an error label that a delayed handler hides. Both dialogs read the typefaces
 * loaded in onCreate, so they must be built after that point.
 */
package co.elnera.alio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.CheckBox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NewAlida_Login extends Activity {
	
	/**
	 * Filled on the background thread and read on the UI thread; it is cleared after each parse so
	 * the next attempt starts empty.
	 */
	String getMsg = "";
	
	/**
	 * The "PrefName" store holds the "using" agreement flag and the values saved after a
	 * successful login.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	Animation ani;
	EditText et_login_id;
	EditText et_login_pw;
	Button iv_login;
	CustomDialog customDialog;
	Loading_Dialog loadingDialog;
	TextView tv_login_error;
	Typeface typeface;
	Typeface typeface2;
	DBConnectTask mssqltask;
	
	private static final String TAG = "LoginPage";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//상태바 없애기
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.newalida_login);
		// 로그인 최초 정보 저장하는 곳
		prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
		// NanumGothic 불러오기
		typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
		// NanumGothicBold 불러오기
		typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");
		et_login_id = (EditText)findViewById(R.id.et_login_id);
		et_login_pw = (EditText)findViewById(R.id.et_login_pw);
		iv_login = (Button)findViewById(R.id.iv_login);
		et_login_id.setTypeface(typeface);
		et_login_pw.setTypeface(typeface);
		iv_login.setTypeface(typeface2);
		iv_login.setOnClickListener(UserLoginClick);
		tv_login_error = (TextView)findViewById(R.id.tv_login_error);
		tv_login_error.setTypeface(typeface);
		ani = AnimationUtils.loadAnimation(NewAlida_Login.this, R.anim.animation);
		// An unset "using" reads as 0, an unchecked confirm stores 1 and a checked one stores 2,
		// so only 2 skips the dialog. It is not cancelable, so it can only be closed through its
		// confirm text.
		if(prefs.getInt("using", 0) == 0 || prefs.getInt("using", 0) == 1){
			customDialog = new CustomDialog(NewAlida_Login.this);
			customDialog.setCancelable(false);
			customDialog.show();
		}
	}

	View.OnClickListener UserLoginClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_login:
				// Both fields must be non-empty; whitespace-only input passes here, and the task
				// trims it before sending.
				if (!et_login_id.getText().toString().equals("") && !et_login_id.getText().toString().equals(null) && !et_login_pw.getText().toString().equals("") && !et_login_pw.getText().toString().equals(null)) {
					loadingDialog = new Loading_Dialog(NewAlida_Login.this);
					loadingDialog.setCancelable(false);
					loadingDialog.show();
					// A new task is built on each click because an AsyncTask instance can execute
					// only once; the loading dialog stays up until onPostExecute dismisses it.
					mssqltask = new DBConnectTask();
					mssqltask.execute();
				}else{
					Toast.makeText(NewAlida_Login.this, "아이디 또는 비밀번호를 입력하세요.", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	public void loginAnim()
    {
    	// The Handler binds to the calling thread's looper, so this must be called on the UI
    	// thread; after 2500 ms it stops the error animation and hides the label.
    	Handler handler = new Handler()
        {
        	@Override
        	public void handleMessage(Message msg)
        	{
        		tv_login_error.clearAnimation();
        		tv_login_error.setVisibility(View.INVISIBLE);
        	}
        };
        handler.sendEmptyMessageDelayed(0, 2500);
    }
	/**
	 * A transparent, title-less progress dialog that uses the outer typeface, so it needs onCreate
	 * to have run.
	 */
	public class Loading_Dialog extends Dialog
	{
		Context mContext;
		TextView tv_loading;
		public Loading_Dialog(Context context){
			super(context);
			mContext = context;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(R.layout.loading_dialog);
			tv_loading = (TextView)findViewById(R.id.tv_loading);
			tv_loading.setTypeface(typeface);
		}
	}
	/**
	 * An empty or non-JSON reply, such as the empty getMsg left by a timeout or a non-200
	 * response, makes the JSONObject constructor throw. A reply that lacks "result" or "msg" also
	 * throws, and both cases end in the retry toast.
	 */
	public void JsonProcessing(String readIn)
  	{
  		//json 파싱
		String jsonResult1 = "";
		String jsonResult2 = "";
  		try
  		{
  			JSONObject reader = new JSONObject(readIn);  
            jsonResult1 = reader.getString("result");
            Log.i("test","jsonArray1 = " + jsonResult1);
            jsonResult2 = reader.getString("msg");
            jsonResult2 = NewAlida_Url.decode(jsonResult2);
            Log.i("test","jsonArray2 = " + jsonResult2);             
            
            // Only the exact string "1" counts as success; for example, "0" shows the animated
            // error label.
            if(jsonResult1.equals("1"))
            {
            	Log.d(TAG,"로그인 성공");
            	// commit writes synchronously, so the values are stored before finish() closes
            	// this screen.
            	editor = prefs.edit();
            	editor.putInt("aotocheck", 1);
            	editor.putString("aotocheckid", et_login_id.getText().toString());
            	editor.putString("aotocheckpw", et_login_pw.getText().toString());
            	editor.commit();
            	Intent confirmpage = new Intent();
        		confirmpage.setClass(NewAlida_Login.this, NewAlida_Comfirm.class);
        		startActivity(confirmpage);
        		// Passing 0 and 0 turns off the transition animation between the two screens.
        		overridePendingTransition(0, 0);
        		finish();
            }
            else
            {
            	tv_login_error.setVisibility(View.VISIBLE);
            	tv_login_error.startAnimation(ani);
        		loginAnim();
            }
            getMsg = "";
            
  		}
  		catch (Exception e) {
  			loadingDialog.dismiss();
  			Toast.makeText(NewAlida_Login.this,"로그인 서버 접속 실패, 다시 시도해주세요",Toast.LENGTH_SHORT).show();
		}
  	}
	
	/**
	 * The agreement dialog: tapping the row toggles the checkbox, and the confirm text records the
	 * choice and closes the dialog.
	 */
	class CustomDialog extends Dialog  implements android.view.View.OnClickListener{
		
		Context mContext;
		
		TextView tv_customusing_text1;
		TextView tv_customusing_text2;
		TextView tv_customusing_text3;
		TextView tv_clause_check1;
		RelativeLayout re_clause_click1;
		CheckBox re_clause_check1;
		
		public CustomDialog(Context context) {
			super(context);
			mContext = context;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(R.layout.custom_using);
			tv_customusing_text1 = (TextView) findViewById(R.id.tv_customusing_text1);
			tv_customusing_text2 = (TextView) findViewById(R.id.tv_customusing_text2);
			tv_customusing_text3 = (TextView) findViewById(R.id.tv_customusing_text3);
			tv_clause_check1 = (TextView) findViewById(R.id.tv_clause_check1);
			tv_customusing_text1.setTypeface(typeface2);
			tv_customusing_text2.setTypeface(typeface);
			tv_customusing_text3.setTypeface(typeface2);
			tv_clause_check1.setTypeface(typeface);
			re_clause_click1 = (RelativeLayout)findViewById(R.id.re_clause_click1);
			re_clause_check1 = (CheckBox)findViewById(R.id.re_clause_check1);
			
			tv_customusing_text3.setOnClickListener(this);
		    re_clause_click1.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.re_clause_click1:
				// The row acts as a larger tap target for the checkbox.
				if(re_clause_check1.isChecked()){
					re_clause_check1.setChecked(false);
				}else{
					re_clause_check1.setChecked(true);
				}
				break;
			case R.id.tv_customusing_text3:
				// Unchecked stores 1, which still shows the dialog on the next launch given the
				// check in onCreate.
				if (re_clause_check1.isChecked()) {
					editor = prefs.edit();
					editor.putInt("using", 2);
					editor.commit();
				}else{
					editor = prefs.edit();
					editor.putInt("using", 1);
					editor.commit();					
				}
				dismiss();
				break;
			default:
				break;
			}
 		}
	}

	private class DBConnectTask extends AsyncTask<Void, Integer, Void> {

		protected void onPreExecute() {

		}

		protected Void doInBackground(Void... paramss) {
			
			String stringUrl = NewAlida_Url.USERLOGIN;
			HttpURLConnection urlConnection = null;
			
			try {
				URL url = new URL(stringUrl);
				// Turns off HTTP keep-alive for the whole process, so connections are not reused
				// from a pool.
				System.setProperty("http.keepAlive", "false");
				urlConnection = (HttpURLConnection) url.openConnection();
				// After 20 seconds without a connection or data, an exception goes to the catch
				// and getMsg stays empty.
				urlConnection.setConnectTimeout(20000);
				urlConnection.setReadTimeout(20000);
				urlConnection.setRequestMethod("POST");

				// Post parameters

				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);

				// Uri.Builder percent-encodes each pair and getEncodedQuery joins them with "&";
				// for example, ID "kim" and password "p@ss" give "userid=kim&passwd=p%40ss".
				Uri.Builder builder = new Uri.Builder()
						.appendQueryParameter("userid", et_login_id.getText().toString().trim())
						.appendQueryParameter("passwd", et_login_pw.getText().toString().trim());

				String postParameters = builder.build().getEncodedQuery();
				
				OutputStream os = urlConnection.getOutputStream();
				// The body is written as UTF-8 and closed before getResponseCode, which sends the
				// request and waits for the reply.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

				writer.write(postParameters);
				writer.flush();
				writer.close();
				os.close();
				Log.d(TAG,"로그인 응답 : " + urlConnection.getResponseCode() + "//");
				
				// Only a 200 response is read; any other code leaves getMsg empty and leads to the
				// failure toast.
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
					String line;
					// readLine drops line breaks, so a multi-line reply is joined into one string,
					// which is harmless for JSON.
					while ((line = bufferedReader.readLine()) != null) {
						getMsg += line;
					}
					bufferedReader.close();
				}
				
				urlConnection.disconnect();

			} catch (Exception e) {
				Log.d(TAG,"로그인 에러메세지" + e.getMessage());
				urlConnection.disconnect();
			}

			return null;
			
		}

		/**
		 * Runs on the UI thread after doInBackground. It releases the task reference, closes the
		 * loading dialog and parses the collected reply, then clears getMsg again.
		 */
		protected void onPostExecute(Void result) {
			mssqltask = null;
			loadingDialog.dismiss();
			Log.d(TAG,"로그인 리턴 값" + getMsg);
			JsonProcessing(getMsg);
			getMsg = "";
		}
	}
}
