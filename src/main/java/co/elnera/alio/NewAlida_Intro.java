/*
 * Runs the launch screen: it shows the installed version, gets a Firebase token and saves it under
 * "gcmId", then moves on. Without a stored auto-login flag it opens the login screen after a short
 * delay. With the flag it posts the saved id and password in the background and opens the confirm
 * or login screen from the JSON reply. DBConnectTask chooses its request from networkcheck and
 * gathers the reply in getMsg before onPostExecute hands it on. The same task can also fetch the
 * store page, whose scraped version is compared with the installed one to raise an update dialog.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import co.elnera.fcm.QuickstartPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.json.JSONObject;

public class NewAlida_Intro extends Activity{

    /**
     * Response body built up by DBConnectTask on the worker thread and read in onPostExecute; it
     * is reset to empty after each use so the next request starts clean.
     */
    String getMsg="";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String mVer="";
    String appVer;
    /**
     * Chooses both the request DBConnectTask sends and the handler for its result: 1 is the store
     * page for marketVerCheck, 2 is the login POST for JsonProcessing.
     */
    int networkcheck;

    //글씨
    Typeface typeface;
    Typeface typeface2;

    CustomDialog customDialog;

    //텍스트 뷰
    TextView tv_intro_text;//로딩 애니매이션 처리
    TextView tv_intro_text2;//버전정보

    //js노티파이+pushjsondata
    private static final String TAG = "IntroPage";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Created in registBroadcastReceiver and registered only between onResume and onPause, so
     * token broadcasts sent while paused are not received.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    JumpingBeans jumpingBeans1;
    Animation ani;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newalida_intro);

        prefs = getSharedPreferences("PrefName", MODE_PRIVATE);

        //폰트 초기화
        typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
        // The bold face is used by CustomDialog as well as this screen, so the dialog must be
        // built after onCreate has loaded both faces.
        typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");

        //애니매이션
        ani=AnimationUtils.loadAnimation(this,R.anim.animation);

        //텍스트 기본설정
        tv_intro_text=(TextView)findViewById(R.id.tv_intro_text);
        tv_intro_text2=(TextView)findViewById(R.id.tv_intro_text2);
        tv_intro_text.setTypeface(typeface);
        tv_intro_text2.setTypeface(typeface);

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            Log.i("version", info.versionName);
            // If the package lookup fails, appVer keeps its unset value and the version label is
            // not changed.
            appVer=info.versionName;
            tv_intro_text2.setText("현재버전 "+appVer);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The receiver is created here, before onResume registers it with LocalBroadcastManager.
        registBroadcastReceiver();
        getInstanceIdToken();
    }

    /**
     * Leaves for the login screen after 500 ms, using a Handler created on the main thread so
     * handleMessage runs there; overridePendingTransition(0, 0) switches off the transition
     * animation.
     */
    private void Loading(){
        Handler proTime = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Intent i=new Intent();
                i.setClass(NewAlida_Intro.this, NewAlida_Login.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        };
        proTime.sendEmptyMessageDelayed(0,500);
    }

    /**
     * Asks Firebase for the current token; when it is already there, the token is passed straight
     * into the same completion path the broadcast uses.
     */
    public void getInstanceIdToken() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + (refreshedToken != null ? "received" : "null"));

        // A null token means none is ready yet; the screen then waits for a REGISTRATION_COMPLETE
        // broadcast that carries the token as the "token" extra.
        if (refreshedToken != null) {
            registrationHandle(QuickstartPreferences.REGISTRATION_COMPLETE, null, refreshedToken);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // One receiver is registered for three actions, so registrationHandle must tell them apart
        // by the intent's action string.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(QuickstartPreferences.REGISTRATION_READY));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(QuickstartPreferences.REGISTRATION_GENERATING));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
    }

    @Override
    protected void onPause() {
        // Unregistering on pause pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onDestroy();
        Log.d("test","삭제한다");
    }
    public void registBroadcastReceiver(){
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                registrationHandle(action, intent,null);
            }
        };
    }
    /**
     * Only REGISTRATION_COMPLETE does any work; the ready and generating actions are accepted and
     * ignored.
     */
    private void registrationHandle(String action,
                                    @Nullable Intent intent,
                                    @Nullable String token_value) {
        if (action.equals(QuickstartPreferences.REGISTRATION_READY))
        {
        } else if (action.equals(QuickstartPreferences.REGISTRATION_GENERATING))
        {
        } else if (action.equals(QuickstartPreferences.REGISTRATION_COMPLETE))
        {
            String token = "";

            // A broadcast intent wins over the direct value; an intent without a "token" extra
            // leaves token null, and that null is what gets stored.
            if(intent != null) token = intent.getStringExtra("token");
            else if(token_value != null) token = token_value;
            Log.d("test", "token " + (token != null && !token.isEmpty() ? "received" : "empty"));
            editor= prefs.edit();
            editor.putString("gcmId",token);
            editor.commit();
            // Any value other than 1 under "aotocheck", including a missing key (default 0), means
            // no auto-login, so the screen simply moves to login.
            if(prefs.getInt("aotocheck",0)!=1){ //자동로그인 값이 없으면 그냥 넘어가기
                Loading();
                return;
            }
            // Selects the login POST branch before the task starts, because doInBackground reads
            // networkcheck.
            networkcheck=2;
            mssqltask = new DBConnectTask();
            mssqltask.execute();
        }
    }

    /**
     * Parses the login reply, which needs both "msg" and "result" keys; a missing key, an empty
     * body from a failed request or malformed JSON all throw into the catch block and go back to
     * login with the same toast as a failed result.
     */
    public void JsonProcessing(String msg){
        try {
            JSONObject jObject = new JSONObject(msg);
            String resultmsg="";
            resultmsg = jObject.getString("msg");
            //디코딩해주기
            resultmsg=NewAlida_Url.decode(resultmsg);

            String strresult=jObject.getString("result");
            // Only the exact string "1" counts as success and opens the confirm screen; any other
            // value goes to login.
            if(strresult.equals("1")){
                Log.d(TAG, "로그인 성공");
                //로그인 성공
                Intent i=new Intent();
                i.setClass(NewAlida_Intro.this, NewAlida_Comfirm.class);
                startActivity(i);
                finish();
            }else{
                Toast.makeText(NewAlida_Intro.this,"로그인 서버 접속 실패, 다시 시도해주세요",Toast.LENGTH_SHORT).show();
                Intent i=new Intent();
                i.setClass(NewAlida_Intro.this, NewAlida_Login.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
            getMsg="";
        }catch(Exception e){
            //예외처리..
            Toast.makeText(NewAlida_Intro.this,"로그인 서버 접속 실패, 다시 시도해주세요",Toast.LENGTH_SHORT).show();
            Intent i=new Intent();
            i.setClass(NewAlida_Intro.this, NewAlida_Login.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        }
    }
    //버전체크..
    public void marketVerCheck(String mData){
        // Scrapes the version from the store page HTML: the text after the softwareVersion marker
        // up to the next "<", trimmed, so ">  1.2.3  </div>" gives "1.2.3".
        String startToken = "softwareVersion\">";
        String endToken = "<";
        int index=mData.indexOf(startToken);
        if (index == -1) {
            mVer = null;
            //앱버전받아오기 실패 토스트 처리
            Toast.makeText(NewAlida_Intro.this,"앱 버전 정보를 가져올 수 없습니다.\n관리자에 문의 바랍니다.",Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The marker is followed by a 100-character window, and the version is cut from that
            // window at the first "<".
            mVer=mData.substring(index + startToken.length(), index+startToken.length()+100);
            mVer=mVer.substring(0,mVer.indexOf(endToken)).trim();
            Log.d(TAG,"앱버전"+mVer);
            // Exact string comparison, so any difference at all, even a higher installed version,
            // shows the update dialog.
            if(appVer.equals(mVer)){
                Log.d("버전","버전이 같아요!!");
                //업데이트 할필요없음
                //자동체크 값저장한거 가져오기, 거기에 값 있으면
                if(prefs.getInt("aotocheck",0)==1)
                {
                    networkcheck=2;
                    mssqltask = new DBConnectTask();
                    mssqltask.execute();
                }else{
                    //없으면 그냥 넘어가기
                    Loading();
                }
            }else{
                //다른경우 업데이트창을 띄운다.
                Log.d(TAG,"버전이 달라요"+appVer+"//"+mVer);
                customDialog=new CustomDialog(this);
                // The dialog is not cancelable, but the back key still reaches its onBackPressed
                // override, which dismisses it and ends the activity.
                customDialog.setCancelable(false);
                customDialog.show();
            }
        }
    }
    /**
     * Update prompt drawn from update_dialog with a transparent, title-less window; only the third
     * text view reacts to taps.
     */
    class CustomDialog extends Dialog implements android.view.View.OnClickListener {
        Context mContext;

        TextView tv_update_text1;
        TextView tv_update_text2;
        TextView tv_update_text3;

        public CustomDialog(Context context) {
            super(context);
            mContext = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.update_dialog);

            tv_update_text1=(TextView)findViewById(R.id.tv_update_text1);
            tv_update_text2=(TextView)findViewById(R.id.tv_update_text2);
            tv_update_text3=(TextView)findViewById(R.id.tv_update_text3);

            //타입페이스 지정
            tv_update_text1.setTypeface(typeface2);
            tv_update_text2.setTypeface(typeface);
            tv_update_text3.setTypeface(typeface2);

            //클릭
            tv_update_text3.setOnClickListener(this);
        }

        /**
         * Dismisses the dialog and also finishes the intro activity, so going back closes the app
         * screen instead of continuing.
         */
        @Override
        public void onBackPressed() {
            super.onBackPressed();
            customDialog.dismiss();
            finish();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                //업데이트 버튼: 마켓으로 이동
                case R.id.tv_update_text3:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens this app's own store listing through the market: scheme, and then
                    // closes both the dialog and the intro screen.
                    intent.setData(Uri.parse("market://details?id=co.elnera.alio"));
                    startActivity(intent);
                    customDialog.dismiss();
                    finish();
                    break;
            }
        }
    }
    //통신처리
    DBConnectTask mssqltask = null;
    /**
     * Runs one network request on a background thread, chosen by networkcheck, and passes the
     * collected body to the matching handler on the UI thread.
     */
    private class DBConnectTask extends AsyncTask<Void, Integer, Void>
    {
        protected void onPreExecute()
        {
        }
        protected Void doInBackground(Void... unused)
        {
            // Branch 1 fetches the public store page with a GET so that marketVerCheck can read
            // the listed version.
            if(networkcheck==1)
            {
                HttpURLConnection conn=null;
                String urlstr = "https://play.google.com/store/apps/details?id=co.elnera.alio";
                try {
                    URL imgUrl = new URL(urlstr);
                    // Turns off HTTP keep-alive for the whole process, so each request opens a new
                    // connection.
                    System.setProperty("http.keepAlive", "false");
                    conn = (HttpURLConnection) imgUrl.openConnection();

                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    Log.d(TAG, "마켓통신응답:" + conn.getResponseCode());
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String line = "";
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
                        while((line= reader.readLine())!=null){
                            // Lines are joined without their line breaks; a reply other than 200
                            // leaves getMsg unchanged, which is normally empty.
                            getMsg+=line;
                        }
                        reader.close();
                    }
                    conn.disconnect();

                } catch (Exception e) {
                    Log.d(TAG,"마켓통신 에러메세지"+e.getMessage());
                    conn.disconnect();
                }
            }else if(networkcheck==2){
                HttpURLConnection conn=null;
                String urlstr = NewAlida_Url.USERLOGIN;
                try {
                    URL imgUrl = new URL(urlstr);
                    System.setProperty("http.keepAlive", "false");
                    conn = (HttpURLConnection) imgUrl.openConnection();
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);

                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    // Sends the saved id and password, trimmed, as a URL-encoded form body such as
                    // "userid=a&passwd=b".
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("userid",prefs.getString("aotocheckid","").trim())
                            .appendQueryParameter("passwd",prefs.getString("aotocheckpw","").trim());
                    String query = builder.build().getEncodedQuery();
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    Log.d(TAG, "로그인응답:" + conn.getResponseCode());

                    // Only a 200 reply is read; errors and exceptions lead JsonProcessing to
                    // receive an empty or partial body.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String line = "";
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
                        while((line= reader.readLine())!=null){
                            getMsg+=line;
                        }
                        reader.close();
                    }
                    conn.disconnect();

                } catch (Exception e) {
                    Log.d(TAG,"로그인 에러메세지"+e.getMessage());
                    conn.disconnect();
                }
            }
            return null;
        }

        /**
         * Clears the task reference so a new task can be created, hands getMsg to the handler for
         * the current networkcheck, then empties getMsg.
         */
        protected void onPostExecute(Void unused)
        {
            if(networkcheck==1){
                mssqltask = null;
                Log.d(TAG,"마켓리턴값"+getMsg);
                marketVerCheck(getMsg);
                getMsg="";
            }else if(networkcheck==2){
                mssqltask = null;
                Log.d(TAG,"로그인 리턴값"+getMsg);
                JsonProcessing(getMsg);
                getMsg="";
            }
        }

    }
}
