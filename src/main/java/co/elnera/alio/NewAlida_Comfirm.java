/*
 * Checks the device with a server before the app can be entered. On each resume it reads the SIM
 * state and network operator, works out a carrier code and a normalized phone number, and posts
 * them with stored IDs from a background task. The shared int check picks the request that task
 * makes: 1 confirms the device, and a result of "1" then sets 2 to fetch the device settings.
 * Replies are parsed on the UI thread by JsonProcessing and JsonProcessing2, which write into the
 * "PrefName" preferences and, after a 1.7-second delay, open the main, registration or login
 * screen.
 */
package co.elnera.alio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.app.ThemeManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.json.JSONObject;

public class NewAlida_Comfirm extends Activity {
    TextView  tv_confirm_text1,tv_confirm_text2;
    Typeface typeface,typeface2;
    JumpingBeans jumpingBeans1;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    TelephonyManager telephonyManager;
    /**
     * Two-letter carrier code set by NetworkCheck; it is sent in the confirmation request and
     * saved under "net".
     */
    String userNet;
    String userPhonenumber;
    String  userModel;
    private static final String TAG = "ComfirmPage";
    /**
     * Inside DBConnectTask a field of the same name hides this one, so responses are read from the
     * task's own copy.
     */
    String getMsg = "";
    DBConnectTask mssqltask;
    /**
     * Request selector read by both doInBackground and onPostExecute: 1 means device confirmation,
     * 2 means settings fetch; it is set before each execute.
     */
    int check;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, otherwise Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.newalida_confirm);
        ThemeManager.init(this, 1, 0, null);
        prefs = getSharedPreferences("PrefName", MODE_PRIVATE);

        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
        typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");

        tv_confirm_text1 = (TextView)findViewById(R.id.tv_confirm_text1);
        tv_confirm_text2 = (TextView)findViewById(R.id.tv_confirm_text2);

        tv_confirm_text1.setTypeface(typeface2);
        tv_confirm_text2.setTypeface(typeface);

        // Appends dots to the first text view that bounce in an 800 ms loop while the requests
        // run.
        jumpingBeans1 = JumpingBeans.with(tv_confirm_text1)
                .appendJumpingDots()
                .setLoopDuration(800)  // ms
                .build();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the check in onResume rather than onCreate repeats it, and starts a fresh
        // request, every time the screen comes back to the foreground.
        NetworkCheck();
    }
    public void NetworkCheck(){
        String networkoper= telephonyManager.getNetworkOperatorName();
        // With no SIM, no request is made; login is restarted as a new task with the old stack
        // cleared.
        if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
            Toast.makeText(this, "USIM칩을 확인해주세요." , Toast.LENGTH_LONG).show();
            Intent i=new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setClass(NewAlida_Comfirm.this, NewAlida_Login.class);
            startActivity(i);
        }else {
            // Operator mapping: exactly "SKTelecom" gives SK, exactly "KT" or "olleh" gives KT,
            // and any name containing "LG" (case-sensitive, because matches tests the whole
            // string) gives LG. Any other name, including an empty one, is rejected below.
            if (networkoper.equals("SKTelecom")) {
                userNet = "SK";
                UserPhoneNumber();
            } else if (networkoper.equals("KT")||networkoper.equals("olleh")) {
                userNet = "KT";
                UserPhoneNumber();
            } else if (networkoper.matches(".*LG.*")) {
                userNet = "LG";
                UserPhoneNumber();
            } else {
                Toast.makeText(this, "개통되지 않은 단말기입니다.\n사용할 수 없습니다.", Toast.LENGTH_LONG).show();
                Intent i=new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setClass(NewAlida_Comfirm.this, NewAlida_Login.class);
                startActivity(i);
            }
        }
    }
    public void UserPhoneNumber(){
        // getLine1Number can return null, or an empty value on SIMs that do not expose the number,
        // so null is mapped to "".
        userPhonenumber=telephonyManager.getLine1Number();
        if(userPhonenumber == null) userPhonenumber = ""; // 번호를 알려주지 않는 USIM
        Log.d(TAG, userPhonenumber);
        // Keeps the last ten characters and adds a leading 0, e.g. "+821098765432" (13 chars)
        // becomes "1098765432" and then "01098765432". Shorter values, including "", are passed on
        // unchanged.
        if(userPhonenumber.length() >= 10) {
            userPhonenumber = userPhonenumber.substring(userPhonenumber.length()-10, userPhonenumber.length());
            userPhonenumber="0"+userPhonenumber;
        }
        // Adds separators following the formatting rules of the default locale; the formatted
        // string is what is sent and stored.
        userPhonenumber = PhoneNumberUtils.formatNumber(userPhonenumber);
        userModel=android.os.Build.MODEL;
        Log.d(TAG, userModel+"//"+userNet+"//"+userPhonenumber+"//"+prefs.getString("gcmId",""));

        // check must be set before execute, because doInBackground reads it to choose the
        // endpoint.
        check = 1;
        mssqltask = new DBConnectTask();
        mssqltask.execute();

    }

    public void JsonProcessing2(String msg){

        try{
            // Expects an object whose "data" field is itself a JSON string holding msgRecieve,
            // call, alarm and vibe, each passed through NewAlida_Url.decode.
            JSONObject reader = new JSONObject(msg);
            JSONObject reader2 = new JSONObject(reader.getString("data"));
            String msgRecieve=NewAlida_Url.decode(reader2.getString("msgRecieve"));
            String call=NewAlida_Url.decode(reader2.getString("call"));
            String alarm=NewAlida_Url.decode(reader2.getString("alarm"));
            String vibe=NewAlida_Url.decode(reader2.getString("vibe"));
            getMsg="";

            editor= prefs.edit();

            // Each value maps to setting1 to setting4 when it is Y or N in either case; any other
            // value leaves the stored setting untouched.
            if(msgRecieve.equalsIgnoreCase("Y")){
                editor.putString("setting1","Y");
            }else if(msgRecieve.equalsIgnoreCase("N")){
                editor.putString("setting1","N");
            }
            if(call.equalsIgnoreCase("Y")){
                editor.putString("setting2","Y");
            }else if(call.equalsIgnoreCase("N")){
                editor.putString("setting2","N");
            }
            if(alarm.equalsIgnoreCase("Y")){
                editor.putString("setting3","Y");
            }else if(alarm.equalsIgnoreCase("N")){
                editor.putString("setting3","N");
            }
            if(vibe.equalsIgnoreCase("Y")){
                editor.putString("setting4","Y");
            }else if(vibe.equalsIgnoreCase("N")){
                editor.putString("setting4","N");
            }
            // commit writes synchronously, so the settings are stored before the main screen
            // starts.
            editor.commit();

            Log.i(TAG,"단말기 설정 목록 받아와서 설정 완료 ");
        }catch (Exception e1){

            // A parse failure is only logged; the delayed jump below still opens the main screen
            // with whatever settings were already stored.
            Log.d(TAG, ""+e1.getMessage());
        }

        // The Handler is created on the UI thread, since this runs from onPostExecute. After 1700
        // ms it opens the main screen and finishes this one, so Back does not return here.
        new Handler(){
            public void handleMessage(Message msg){
                Intent i=new Intent();
                i.setClass(NewAlida_Comfirm.this, NewAlida_MainFrame.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        }.sendEmptyMessageDelayed(0, 1700);

    }

    public void JsonProcessing(String msg){
        try{
        final JSONObject reader = new JSONObject(msg);

        // The decoded message is discarded, but a missing "msg" key still throws and sends the
        // reply to the catch below.
        NewAlida_Url.decode(reader.getString("msg"));

            // Result "1": saves pid, carrier and phone, then sets check to 2 and starts the
            // settings request, whose reply goes to JsonProcessing2.
            if (reader.getString("result").equals("1") )
            {
                //단말기 인증 받아 왔을 때
                editor= prefs.edit();
                editor.putString("pid", NewAlida_Url.decode(reader.getString("pid")));
                editor.putString("net", userNet);
                editor.putString("phone", userPhonenumber);
                editor.commit();


                check = 2;
                mssqltask = new DBConnectTask();
                mssqltask.execute();

            }else if (reader.getString("result").equals("2") ) {
                //단말기 인증 미등록 상태일때
                new Handler(){
                    // Result "2": after 1700 ms it saves carrier and phone and opens registration
                    // with phone, carrier, gcmId, model and stored user id as extras, then
                    // finishes this screen.
                    public void handleMessage(Message msg){
                        //단말기 인증페이지로 넘어감

                        Toast.makeText(getApplicationContext(), "단말기를 등록해주세요.", Toast.LENGTH_LONG).show();
                        editor= prefs.edit();
                        editor.putString("net", userNet);
                        editor.putString("phone", userPhonenumber);
                        editor.commit();


                        Intent i=new Intent();
                        i.setClass(NewAlida_Comfirm.this, NewAlida_Register.class);
                        i.putExtra("phone", userPhonenumber);
                        i.putExtra("net", userNet);
                        i.putExtra("gcm", prefs.getString("gcmId", ""));
                        i.putExtra("model", userModel);
                        i.putExtra("id",prefs.getString("aotocheckid",""));
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }.sendEmptyMessageDelayed(0, 1700);


            }else if(reader.getString("result").equals("3") ) {
                //서비스 상태가 좋지 않은 상태임
                Toast.makeText(getApplicationContext(), "서비스 상태를 확인해주세요", Toast.LENGTH_LONG).show();
                // Results 3, 5, 6 and 99 each show their own toast and then return to login
                // through PageOut; any other result value triggers no navigation.
                PageOut();
            }else if(reader.getString("result").equals("5") ) {
                //등록가능 단말기수 초과
                Toast.makeText(getApplicationContext(), "등록가능 수 초과", Toast.LENGTH_LONG).show();
                PageOut();
            }else if(reader.getString("result").equals("6") ) {
                //기타오류
                Toast.makeText(getApplicationContext(), "기타 오류", Toast.LENGTH_LONG).show();
                PageOut();
            }else if(reader.getString("result").equals("99")){
                Toast.makeText(getApplicationContext(), "99 파라메타 오류입니다.\n관리자에게 문의하세요",Toast.LENGTH_LONG).show();

                PageOut();
            }

                getMsg="";
            }catch (Exception e1){
                // An empty body, left by a non-200 reply or a network error, fails in the
                // JSONObject constructor and ends here, again leading to PageOut.
                Toast.makeText(getApplicationContext(), "파라메타 오류입니다.\n관리자에게 문의하세요", Toast.LENGTH_LONG).show();
                PageOut();

            }

    }
    /**
     * After 1700 ms it stores 3 under "aotocheck" and restarts login as a new task; CLEAR_TASK
     * removes this activity, so finish is not called.
     */
    public void PageOut(){
        new Handler(){
            public void handleMessage(Message msg){
                editor= prefs.edit();
                editor.putInt("aotocheck",3);
                editor.commit();
                Intent i=new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setClass(NewAlida_Comfirm.this, NewAlida_Login.class);
                startActivity(i);
                overridePendingTransition(0,0);
            }
        }.sendEmptyMessageDelayed(0,1700);
    }



    /**
     * One task class serves both requests by branching on check. A new instance is made for each
     * request, since an AsyncTask instance can be executed only once.
     */
    private class DBConnectTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Gathers the body of this task's response; a fresh instance starts empty, so replies from
         * the two requests do not mix.
         */
        String getMsg = ""; // 이 작업의 응답

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... unused) {

            if(check == 1) {
              HttpURLConnection conn = null;
               try {
                   URL imgUrl = new URL(NewAlida_Url.DEVICECONFIRM);

                   // This system property turns off connection reuse for HttpURLConnection across
                   // the whole process.
                   System.setProperty("http.keepAlive", "false");
                   conn = (HttpURLConnection) imgUrl.openConnection();
                   // Connect and read each allow 20 seconds; a timeout throws into the catch,
                   // leaving getMsg empty.
                   conn.setConnectTimeout(20000);
                   conn.setReadTimeout(20000);
                   conn.setRequestMethod("POST");
                   conn.setDoInput(true);
                   conn.setDoOutput(true);


                   // Builds an URL-encoded form body such as
                   // "userid=...&phone=...&network=SK&device=...&model=...", written below as the
                   // POST body.
                   Uri.Builder builder = new Uri.Builder()
                           .appendQueryParameter("userid", prefs.getString("aotocheckid", ""))
                           .appendQueryParameter("phone", userPhonenumber)
                           .appendQueryParameter("network", userNet)
                           .appendQueryParameter("device", prefs.getString("gcmId", ""))
                           .appendQueryParameter("model", userModel);
                   String query = builder.build().getEncodedQuery();

                   OutputStream os = conn.getOutputStream();
                   BufferedWriter writer = new BufferedWriter(
                           new OutputStreamWriter(os, "UTF-8"));
                   writer.write(query);
                   writer.flush();
                   writer.close();
                   os.close();

                   Log.d(TAG, "단말기 인증 응답 : " + conn.getResponseCode()+"//");


                   // The body is read only on HTTP 200; other codes leave getMsg empty, which the
                   // JSON parser later reports as an error.
                   if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                       BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                       while (true) {
                           String line = reader.readLine();
                           if (line == null)
                               break;
                           // Lines are joined with no separator, which does not matter for JSON
                           // parsing.
                           getMsg += line;

                       }
                       reader.close();
                   }

                   conn.disconnect();

               } catch(Exception e) {
                   Log.d(TAG, "단말기 인증 에러메세지" + e.getMessage());
                   conn.disconnect();

               }
            } else if(check == 2 ) {
                HttpURLConnection conn = null;

                    try {
                        // The settings request sends the stored user id and the pid saved when the
                        // confirmation result was "1".
                        URL imgUrl = new URL(NewAlida_Url.DEVICESETTINGGET);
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
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        writer.write(query);
                        writer.flush();
                        writer.close();
                        os.close();

                        Log.d(TAG, "단말기 설정가져오기 응답 : " + conn.getResponseCode()+"//");

                        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                            while (true) {
                                String line = reader.readLine();
                                if (line == null)
                                    break;
                                getMsg += line;
                            }
                            reader.close();
                        }
                        conn.disconnect();



                    } catch (Exception e) {
                        Log.d(TAG, "단말기 설정 가져오기 응답 에러메세지 : " + e.getMessage());
                        conn.disconnect();
                    }

                    }
            // Nothing is returned; the reply reaches onPostExecute through the getMsg field.
            return null;

        }

        @Override
        protected void onPostExecute(Void unused) {
            // check still holds the value used for this run, so the reply goes to the matching
            // parser on the UI thread.
            if(check == 1) {

                // The reference is cleared before parsing, since JsonProcessing may assign a new
                // task for the settings request.
                mssqltask = null;
                Log.i(TAG, "단말기 인증 리턴값 : " + getMsg);

                JsonProcessing(getMsg);
                getMsg = "";

            }else{
                if(check == 2){
                    mssqltask = null;
                    Log.i(TAG, "단말기 설정 값 가져오기 리턴값 :" + getMsg);
                    JsonProcessing2(getMsg);
                    getMsg = "";
                }
            }
        }
    }

}
