/*
 * Handles incoming FCM data messages. It reads the "msg" code and "pushid", records whether Wi-Fi
 * is connected and the app version, and then acts on the code only while the top activity is not
 * the send screen. Code 1 opens a Wi-Fi warning or the send screen, and code 4 opens the
 * phone-search screen if setting2 is "Y". Codes 7, 5 and 3 schedule a one-off background job.
 * Codes 20 and 21 are acted on whatever the top activity is. The fields are shared with
 * scheduleJob, which copies them into the job's extras, so they must be set before it is called.
 */
package co.elnera.fcm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import co.elnera.alio.NewAlida_Intro;
import co.elnera.alio.NewAlida_SearchPhone;
import co.elnera.alio.NewAlida_Send;
import co.elnera.alio.NewAlida_Wifiwaring;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * 1 means online; set to 2 when the "aotocheck" preference equals 3. As a field, it keeps its
     * value between messages.
     */
    int state = 1; //사용자 상태값 변화시
    String message; //푸시 메세지
    String appVer, wifistate,bValue,pushID; // 앱버전, 와이파이 상태, 배터리 값, 푸시값
    /**
     * Job kind sent to MyJobService: 1 for code 7, 2 for code 5, 3 for code 3. It also becomes the
     * job tag suffix.
     */
    int check; //쉡 구동 구분값
    int sendState,sendcheck; //send페이지 구동 구분값

    NetworkInfo wifi; //와이파이 네트워크 상태
    SharedPreferences prefs; //푸시드 설정값 들고옴
    ConnectivityManager cManager; //와이파이 매니저
    private static final String TAG = "MyFirebaseMsgService";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

            Log.d(TAG,"fcm 들어옴 : "+remoteMessage.getData());

            prefs = getSharedPreferences("PrefName", Context.MODE_PRIVATE);


            message = remoteMessage.getData().get("msg");

            pushID = remoteMessage.getData().get("pushid");


            // The battery value is always the fixed string "100".
            bValue = "100";// 핸드폰 배터리 정보 값 외부에서 받아와야 함 100={다 충전됨}
            cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Wi-Fi counts as on only when a Wi-Fi NetworkInfo exists and is connected; the result
            // is sent as "Y" or "N".
            if (wifi != null && wifi.isConnected()) {
                wifistate = "Y";
                Log.d("test", "와이파이");

            } else {
                wifistate = "N";
            }


            try {
                PackageInfo i = getPackageManager().getPackageInfo(
                        getApplicationContext().getPackageName(), 0);
                Log.i("version", i.versionName);
                appVer = i.versionName;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            //send페이지가 진행중인이면 1, 진행중이 아니면 2.
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Asking for one task returns at most the top task, and newer Android versions report
            // only the caller's own tasks.
            List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);

            // If the list is empty, sendState keeps its last value (0 before any message), and
            // none of the code-specific branches below run.
            for (ActivityManager.RunningTaskInfo tar : task) {
                if (tar.topActivity.getClassName().equals("co.elnera.alio.NewAlida_Send")) {
                    Log.e(TAG, "발송중이다");
                    sendState = 1;
                } else {
                    Log.e(TAG, "발송중이 아니다");
                    sendState = 2;
                }
            }

            //send페이지가 진행중이 아닐 때만 처리한다.
            if (sendState == 2) {

                //1일때 = 예약내용을 보내라
                if (message.equals("1")) {

                    //와이파이일경우
                    if (wifi != null && wifi.isConnected()) {
                        // When Wi-Fi is connected, the user is shown a warning screen instead of
                        // the send screen.
                        Log.d("send", "와이파이 물려서 대기상태");

                        Intent popupIntent = new Intent(getApplicationContext(), NewAlida_Wifiwaring.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(popupIntent);

                    }
                    //와이파이가 아닐경우
                    else {

                        //예약페이지가 켜져있는지 아닌지 체크하고 진행한다.

                        ActivityManager txm = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

                        // sendcheck is 1 when the top activity is one of five listed app screens
                        // and 2 otherwise. It reaches the send screen as the "check" extra.
                        List<ActivityManager.RunningTaskInfo> txh = txm.getRunningTasks(1);
                        for (ActivityManager.RunningTaskInfo tasr : txh) {
                            if (tasr.topActivity.getClassName().equals("co.elnera.alio.NewAlida_MainFrame")) {
                                Log.e(TAG, "ABCApplication is running1");
                                sendcheck = 1;
                            } else if (tasr.topActivity.getClassName().equals("co.elnera.alio.User_Information")) {
                                Log.e(TAG, "ABCApplication is running2");
                                sendcheck = 1;
                            } else if (tasr.topActivity.getClassName().equals("co.elnera.alio.NewAlida_Setting")) {
                                Log.e(TAG, "ABCApplication is running3");
                                sendcheck = 1;
                            } else if (tasr.topActivity.getClassName().equals("co.elnera.alio.NewAlida_AdressBook")) {
                                Log.e(TAG, "ABCApplication is running4");
                                sendcheck = 1;
                            } else if (tasr.topActivity.getClassName().equals("co.elnera.alio.NewAlida_Webpage")) {
                                Log.e(TAG, "ABCApplication is running5");
                                sendcheck = 1;
                            } else {
                                Log.e(TAG, "ABCApplication is running6");
                                sendcheck = 2;
                            }
                        }

                        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
                        // context.
                        Intent popupIntent = new Intent(getApplicationContext(), NewAlida_Send.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        popupIntent.putExtra("check", sendcheck);
                        getApplicationContext().startActivity(popupIntent);
                    }

                }
                //4일때 = 휴대폰 울려라
                else if (message.equals("4")) {

                    // The phone-search screen opens only when the "setting2" preference is exactly
                    // "Y"; a missing key defaults to "" and does nothing.
                    if(prefs.getString("setting2","").equals("Y")){
                        Log.d("test","휴대폰 찾기 활성화");
                        Intent popupIntent = new Intent(getApplicationContext(), NewAlida_SearchPhone.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(popupIntent);
                    }else{
                        Log.d("test","휴대폰 찾기 비활성화");
                    }


                }
                //7일때 = 키워드확인
                else if (message.equals("7")) {

                    check = 1;
                    scheduleJob();

                }
                //5일때 = 보호자 동의 받은 상태체크
                else if(message.equals("5")){

                    // Only with "setting3" equal to "Y" is a job scheduled; otherwise code 5 is
                    // ignored.
                    if (prefs.getString("setting3", "").equals("Y")) {
                        check = 2;
                        scheduleJob();
                    }

                }
                //3일때 = 상태체크
                else if (message.equals("3")) {

                    check = 3;
                    Log.d(TAG,"상태 체크 한다");

                    //오프라인
                    if(prefs.getInt("aotocheck",0) == 3){
                        state = 2;
                        Log.d("test","오프라인으로 된다.");
                    }else{
                        state = 1;
                        Log.d("test","온라인이다");
                    }
                    scheduleJob();

                }
            }

            //20일때 = 종료로 죽인다.
            if(message.equals("20")){
                Log.d("test","어플죽인다");
                // Ends this app's own process, so nothing after this line runs for a code-20
                // message.
                android.os.Process.killProcess(android.os.Process.myPid());

            }

            //21일때 = NewAlida_Intro를 열어준다.
            if(message.equals("21")){
                Log.d("test","어플죽인다");

                Intent i = new Intent();
                // CLEAR_TASK together with NEW_TASK drops the activities of the existing task and
                // starts the intro screen as its new root.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setClass(getApplicationContext(), NewAlida_Intro.class);
                startActivity(i);
            }



    }

    /**
     * The current values of check, state, appVer, bValue, wifistate and pushID are copied into a
     * Bundle given to the job as extras, so MyJobService sees them as they were when this was
     * called.
     */
    private void scheduleJob() {
        Log.d(TAG, "scheduleJob 잡실행");

        Bundle bundle = new Bundle();
        bundle.putInt("check", check);
        bundle.putInt("state", state);
        bundle.putString("appVer", appVer);
        bundle.putString("bValue", bValue);
        bundle.putString("wifistate", wifistate);
        bundle.putString("pushID", pushID);


        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        // A tag per kind of job (check) with setReplaceCurrent(true) means a newer job of the same
        // kind replaces a pending one. The job runs as soon as any network is available and retries
        // with exponential backoff.
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag" + check)
                .setRecurring(false)
                .setReplaceCurrent(true)
                .setTrigger(Trigger.NOW)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setExtras(bundle)
                .build();
        // mustSchedule throws if the job cannot be scheduled, and this method does not catch it.
        dispatcher.mustSchedule(myJob);
    }

}
