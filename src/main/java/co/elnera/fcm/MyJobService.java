/*
 * Runs a scheduled background job that makes one of three form-encoded POST requests, chosen by
 * the integer "check" in the job extras, and then acts on the reply. onStartJob copies the extras
 * and the stored user id and pid into fields, then starts DBConnectTask. Its doInBackground makes
 * the request and appends the response body to the shared getMsg field. onPostExecute then parses
 * that body on the main thread: check 1 stores four Y/N settings, check 2 vibrates and posts a
 * notification, and check 3 only logs. Every branch ends the job with jobFinished, and onStopJob
 * cancels the task if it is still held.
 */
package co.elnera.fcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import co.elnera.alio.NewAlida_Intro;
import co.elnera.alio.NewAlida_Setting;
import co.elnera.alio.NewAlida_Url;
import co.elnera.alio.R;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";
    /**
     * The running task. Each onPostExecute branch for check 1 to 3 sets it to null, so onStopJob
     * cancels only a task that has not reached that point.
     */
    DBConnectTask mssqltask;
    /**
     * Collects the response body on the worker thread, and onPostExecute reads it on the main
     * thread. Each post-execute branch resets it to "", so a later run on this instance does not
     * start from leftover text.
     */
    String getMsg = "";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String userID,pid,appVer,pushID;
    String bValue,wifistate;
    /**
     * check picks the request: 1 fetches settings, 2 fetches a push message and 3 reports device
     * state. Any other value, including 0 when the extra is missing, sends nothing but still
     * finishes the job. state is sent only for check 3.
     */
    int check,state;
    /**
     * Kept so that onPostExecute, which has no access to the original parameters, can pass them to
     * jobFinished.
     */
    JobParameters jobParams;
    /**
     * Loads the inputs into fields before starting the task, because the task reads them from the
     * outer instance instead of taking arguments.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG,"스케쥴잡 스타트");
        prefs = getSharedPreferences("PrefName", Context.MODE_PRIVATE);

        check = params.getExtras().getInt("check");
        state = params.getExtras().getInt("state");
        appVer = params.getExtras().getString("appVer");
        bValue = params.getExtras().getString("bValue");
        wifistate = params.getExtras().getString("wifistate");
        pushID = params.getExtras().getString("pushID");
        jobParams = params;

        // Both values default to "" when nothing has been stored, and the requests then send them
        // empty.
        userID = prefs.getString("aotocheckid","");
        pid = prefs.getString("pid","");

        Log.d(TAG,"잡 파라미타 :check:"+check+" /state:"+state+" /appVer:"+appVer+" /bValue:"+bValue+" /wifistate:"+wifistate+" /pushID:"+pushID);
        mssqltask = new DBConnectTask();
        mssqltask.execute();
        return true; // Answers the question: "Is there still work going on?" (the task below; it calls jobFinished)
    }
    /**
     * doInBackground runs the network call on a worker thread and onPostExecute handles the result
     * on the main thread. Both read and write the outer service's fields rather than passing
     * values between them.
     */
    private class DBConnectTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
        }


        @Override
        protected Void doInBackground(Void... unused) {
            HttpURLConnection con = null;
            HttpURLConnection con1 = null;
            HttpURLConnection con2 = null;
            if(check == 1){
                Log.d(TAG,"스케쥴잡 어싱크태스크 1 - 설정관련");
                try {
                    String urlAddr = NewAlida_Url.DEVICESETTINGGET;

                    URL imgurl = new URL(urlAddr);
                    // Sets a process-wide system property so that HttpURLConnection does not keep
                    // the connection alive for reuse after this request.
                    System.setProperty("http.keepAlive", "false");
                    con = (HttpURLConnection)imgurl.openConnection();
                    // The connect and read timeouts are 20 seconds each. A timeout throws, is
                    // caught below and leaves getMsg as it was.
                    con.setConnectTimeout(20000);
                    con.setReadTimeout(20000);
                    con.setRequestMethod("POST");
                    con.setDoInput(true);
                    con.setDoOutput(true);


                    // The body is a percent-encoded form string: userID "abc" and pid "7" give
                    // "userid=abc&pid=7".
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("userid", userID)
                            .appendQueryParameter("pid", pid);
                    String query = builder.build().getEncodedQuery();


                    OutputStream os = null;
                    os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    Log.d("test응답",con.getResponseCode()+"//");

                    // A response other than 200 is not read. getMsg then stays empty, and new
                    // JSONObject("") in onPostExecute throws into its catch.
                    if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
                        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));


                        while(true)//한줄씩 읽기
                        {

                            String line = reader.readLine();


                            if(line == null) break;  //NULL값 나오면 멈춤

                            // Lines are joined with no separator: "{\"a\":" followed by "1}"
                            // becomes "{\"a\":1}", which still parses as JSON.
                            getMsg += line;


                        }

                        reader.close();

                    }

                    con.disconnect();


                } catch (Exception ex) {

                    Log.d(TAG,ex+"");
                    // Closes the connection on the failure path too, because the disconnect in the
                    // try block is skipped when an exception is thrown.
                    if(con != null) con.disconnect();
                }
            }else if(check == 2){
                Log.d(TAG,"스케쥴잡 어싱크태스크 2 - 공지관련");
                try {

                    String urlAddr = NewAlida_Url.PUSHGET;

                    URL imgurl = new URL(urlAddr);
                    System.setProperty("http.keepAlive", "false");
                    con1 = (HttpURLConnection)imgurl.openConnection();
                    con1.setConnectTimeout(20000);
                    con1.setReadTimeout(20000);
                    con1.setRequestMethod("POST");
                    con1.setDoInput(true);
                    con1.setDoOutput(true);


                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("userid", userID)
                            .appendQueryParameter("pushid", pushID);
                    String query = builder.build().getEncodedQuery();


                    OutputStream os = null;
                    os = con1.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    Log.d(TAG,con1.getResponseCode()+"//");

                    if(con1.getResponseCode() == HttpURLConnection.HTTP_OK){
                        BufferedReader reader = new BufferedReader(new InputStreamReader(con1.getInputStream(), "UTF-8"));


                        while(true)//한줄씩 읽기
                        {

                            String line = reader.readLine();


                            if(line == null) break;  //NULL값 나오면 멈춤

                            getMsg += line;


                        }

                        reader.close();

                    }

                    con1.disconnect();


                } catch (Exception ex) {

                    Log.d("test에러메세지",ex+"");
                    if(con1 != null) con1.disconnect();
                }
            }else if(check == 3){
                Log.d(TAG,"스케쥴잡 어싱크태스크 3 - 상태전송");
                try {
                    String urlAddr = NewAlida_Url.DEVICESTATE;

                    URL imgurl = new URL(urlAddr);
                    System.setProperty("http.keepAlive", "false");
                    con2 = (HttpURLConnection)imgurl.openConnection();
                    con2.setConnectTimeout(20000);
                    con2.setReadTimeout(20000);
                    con2.setRequestMethod("POST");
                    con2.setDoInput(true);
                    con2.setDoOutput(true);


                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("userid", userID)
                            .appendQueryParameter("pid", pid)
                            .appendQueryParameter("state",Integer.toString(state))
                            .appendQueryParameter("battery", bValue)
                            .appendQueryParameter("version", appVer)
                            .appendQueryParameter("wifi", wifistate);

                    Log.d("설정보내기 파라미터","userid:"+userID+" /pid:"+pid+" /state:"+Integer.toString(state)+" /bValue:"+bValue
                            +" /appVer:"+appVer+" /wifistate:"+wifistate);

                    String query = builder.build().getEncodedQuery();


                    OutputStream os = null;
                    os = con2.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    Log.d(TAG,con2.getResponseCode()+"//");

                    if(con2.getResponseCode() == HttpURLConnection.HTTP_OK){
                        BufferedReader reader = new BufferedReader(new InputStreamReader(con2.getInputStream(), "UTF-8"));


                        while(true)//한줄씩 읽기
                        {

                            String line = reader.readLine();


                            if(line == null) break;  //NULL값 나오면 멈춤

                            getMsg += line;


                        }

                        reader.close();

                    }

                    con2.disconnect();


                } catch (Exception ex) {

                    Log.d(TAG,ex+"");
                    if(con2 != null) con2.disconnect();
                }
            }

            return null;
        }


        /**
         * Runs on the main thread after doInBackground returns, and branches on the same check
         * value to interpret getMsg.
         */
        @Override
        protected void onPostExecute(Void result) {



            if(check == 1){
                Log.d(TAG,"스케쥴잡 어싱크태스크 마감 1");
                mssqltask = null;
                Log.i(TAG, ""+ getMsg);

                try{

                    // The reply is expected to hold a "data" member that is itself JSON text,
                    // which is parsed again below. Each of the four fields in it goes through
                    // NewAlida_Url.decode before the comparisons.
                    JSONObject reader = new JSONObject(getMsg);
                    Log.i("test", "Regist = " + reader.getString("data"));

                    JSONObject json = new JSONObject(reader.getString("data"));
                    String msgRecieve = NewAlida_Url.decode(json.getString("msgRecieve"));      //수신문자
                    String call = NewAlida_Url.decode(json.getString("call"));                  //부재중전화
                    String alarm = NewAlida_Url.decode(json.getString("alarm"));                //에러나면 알람
                    String vibe = NewAlida_Url.decode(json.getString("vibe"));              //알림음

                    Log.i(TAG,"발송건수 = "+ msgRecieve);

                    /**서버에서 읽어온 설정값 저장**/
                    getMsg = "";
                    editor = prefs.edit();



                    // The comparison ignores case, so "y" stores "Y". Any value other than Y or N
                    // leaves that setting unchanged.
                    if(msgRecieve.equalsIgnoreCase("Y"))            //수신문자 관련 설정 1
                    {
                        editor.putString("setting1","Y");
                    }
                    else if(msgRecieve.equalsIgnoreCase("N"))
                    {
                        editor.putString("setting1","N");
                    }

                    if(call.equalsIgnoreCase("Y"))                      //부재중전화 관련 설정 2
                    {
                        editor.putString("setting2","Y");
                    }
                    else if(call.equalsIgnoreCase("N"))
                    {
                        editor.putString("setting2","N");
                    }

                    if(alarm.equalsIgnoreCase("Y"))                 //에러 시 알람 관련 설정 3
                    {
                        editor.putString("setting3","Y");
                    }
                    else if(alarm.equalsIgnoreCase("N"))
                    {
                        editor.putString("setting3","N");
                    }

                    if(vibe.equalsIgnoreCase("Y"))                   //폰 알림 관련 설정 4
                    {
                        editor.putString("setting4","Y");
                    }
                    else if(vibe.equalsIgnoreCase("N"))
                    {
                        editor.putString("setting4","N");
                    }
                    // commit writes the values synchronously, so they are stored before the
                    // settings screen is resumed below.
                    editor.commit();

                    Log.i(TAG,"설정 완료");


                    Context mContext1 = getApplicationContext();
                    ActivityManager am = (ActivityManager) mContext1.getSystemService( ACTIVITY_SERVICE );
                    List<ActivityManager.RunningTaskInfo> info;
                    // Only the most recent task is checked. If its top activity is the settings
                    // screen, its onResume is called through the static mContext so that it runs
                    // after the new values are stored.
                    info = am.getRunningTasks(1);
                    for(ActivityManager.RunningTaskInfo aInfo : info){
                        if(aInfo.topActivity.getClassName().equals("co.elnera.alio.NewAlida_Setting")){
                            Log.e("ABCApplication", "ABCApplication is running1");
                            ((NewAlida_Setting)NewAlida_Setting.mContext).onResume();
                        }
                    }


                }catch (Exception e){
                    // A parse error or missing key before commit leaves all four stored settings
                    // unchanged.
                    Log.d(TAG,e+"");
                }
                // Cleared again here because the reset inside the try is skipped when parsing
                // throws.
                getMsg = "";
            }else if(check == 2){

                Log.d(TAG,"스케쥴잡 어싱크태스크 마감 2");


                mssqltask = null;
                Log.i(TAG, ""+ getMsg);
                try{
                    // The reply carries "result", "msg" and "data". Only result "1" causes a 1500
                    // ms vibration and a notification whose body is the decoded "data" field.
                    JSONObject reader = new JSONObject(getMsg);
                    Log.i("test", "Regist = " + reader.getString("result"));
                    String msg = NewAlida_Url.decode(reader.getString("msg"));
                    Log.i("test", "Regist2 = " + msg);
                    Log.i("test", "Regist2 = " + NewAlida_Url.decode(reader.getString("data")));

                    if (reader.getString("result").equals("1")) {
                        Log.d("test", "푸쉬 받기 완료");
                        Vibrator vibe = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                        vibe.vibrate(1500);
                        sendNotification("알리오",NewAlida_Url.decode(reader.getString("data")));


                    } else {
                        // Any other result is only logged, and no notification is shown.
                        Log.i("test", "99번 오류");
                    }
                    getMsg = "";

                }catch (Exception err){
                    Log.d(TAG,err+"");
                }
                getMsg = "";



            }else if(check == 3){
                Log.d(TAG,"스케쥴잡 어싱크태스크 마감 3");
                mssqltask = null;
                Log.i(TAG, ""+ getMsg);
                getMsg = "";
            }
            // Passing false tells the dispatcher not to reschedule. This runs for every check
            // value, including values that sent no request.
            jobFinished(jobParams, false);

        }


    }
    /**
     * Tapping the notification opens NewAlida_Intro and clears any activities above it. The
     * FLAG_ONE_SHOT intent can be used once, and the fixed id 0 makes each new notification
     * replace the previous one from this method.
     */
    private void sendNotification(String title,String messageBody) {
        Intent intent = new Intent(this, NewAlida_Intro.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.push)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
    @Override
    public boolean onStopJob(JobParameters params) {
        // A cancelled AsyncTask skips onPostExecute, so no settings are saved and jobFinished is
        // not called by the task. Returning false asks the dispatcher not to retry.
        if(mssqltask != null)mssqltask.cancel(true);
        return false;
    }
}
