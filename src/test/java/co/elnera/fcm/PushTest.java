/*
 * Sends a push command through the messaging service, then runs the job that the service started,
 * and checks what the app did. Before the push, a test sets what the app looks at: a login, the
 * top task, the PrefName preferences or the Wi-Fi state. It then checks the screen started, the
 * form posted to the gateway, the stored settings, a notification or a killed process. The job's
 * post to the gateway happens apart from the test thread, so these results are awaited with
 * waitFor rather than read at once.
 */
package co.elnera.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;

import co.elnera.alio.AppTest;
import co.elnera.alio.NewAlida_Intro;
import co.elnera.alio.NewAlida_SearchPhone;
import co.elnera.alio.NewAlida_Send;
import co.elnera.alio.NewAlida_Setting;
import co.elnera.alio.NewAlida_Wifiwaring;
import co.elnera.alio.R;

import com.rey.material.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;
import java.util.Map;

/** Jobs 14 (push commands), 15 (background job) and 16 (find phone, Wi-Fi warning). */
public class PushTest extends AppTest {

    /**
     * Every setting the tests change goes through this file, written with commit so that it is
     * stored before the next push reads it.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("PrefName", Context.MODE_PRIVATE);
    }

    /** The host's part: the top task, as getRunningTasks reports it. */
    private void onTop(String screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("co.elnera.alio", screen);
        // The shadow's task list is replaced, not added to, so the last onTop call decides the top
        // task.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** A push as the phone delivers it, then the job it schedules, as the system runs it. */
    private MyJobService push(String msg) {
        // pushid is always "1", which is why the notice test expects pushid 1 in the app's
        // request.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("msg", msg).putExtra("pushid", "1");
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // getNextStartedService takes the oldest service start off Robolectric's queue. A push
        // that scheduled no job leaves the queue empty, and push then returns null.
        Intent job = shadowOf(app).getNextStartedService();
        // The job is built as MyJobService whatever class the intent names, and it runs with
        // startId 2. get() hands back the service so that a test can ask whether it stopped
        // itself.
        return job == null ? null : Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 2).get();
    }

    /** A ringing screen (find-phone, Wi-Fi warning): it vibrates until its OK button closes it. */
    private void ringsUntilOk(Activity screen, int okButton) {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        click(screen, okButton);
        // A single click must both stop the vibration and finish the screen.
        assertTrue(!shadowOf(vibrator).isVibrating() && screen.isFinishing());
    }

    private Map<String, String> lastRequest() throws Exception {
        // The post arrives after push returns, so this waits for any request and then takes the
        // newest one. Callers clear the list when they need a fresh one.
        waitFor(() -> !gateway.requests.isEmpty());
        return gateway.requests.get(gateway.requests.size() - 1);
    }

    @Test
    public void stateReportIsOnlineOrOfflineAfterLogout() throws Exception {
        logIn();
        onTop("co.elnera.alio.NewAlida_MainFrame");
        MyJobService job;
        // Holding the gateway's monitor stalls its synchronized answer method, so the job's
        // /App/Online post waits for its reply while the assertion runs.
        synchronized (gateway) { // the gateway holds its answer: the job is still at work
            job = push("3");
            assertFalse(shadowOf(job).isStoppedBySelf());
        }
        // Leaving the block lets the answer go out, and only then may the job stop itself.
        waitFor(shadowOf(job)::isStoppedBySelf);
        Map<String, String> online = lastRequest();
        assertEquals("/App/Online", online.get("path"));
        assertEquals("1", online.get("state"));
        assertEquals("100", online.get("battery"));
        assertEquals("1.0", online.get("version"));

        // With aotocheck set to 3, the same push reports state 2 instead of 1. The list is cleared
        // first so that lastRequest waits for this push's post and does not return the earlier
        // one.
        prefs().edit().putInt("aotocheck", 3).commit();
        gateway.requests.clear();
        push("3");
        assertEquals("2", lastRequest().get("state"));
    }

    @Test
    public void findPhoneRingsOnlyWhenAllowedUntilOk() throws Exception {
        logIn();
        onTop("com.other.App");
        prefs().edit().putString("setting2", "N").commit();
        push("4");
        // Under setting2 N, the find-phone push starts no activity, even with another app on top.
        assertNull(shadowOf(app).getNextStartedActivity());
        prefs().edit().putString("setting2", "Y").commit();
        push("4");
        Activity search = next();
        assertTrue(search instanceof NewAlida_SearchPhone);
        ringsUntilOk(search, R.id.bt_vok);
    }

    @Test
    public void noticeIsFetchedAndNotifiedOnlyWhenAllowed() throws Exception {
        logIn();
        onTop("com.other.App");
        prefs().edit().putString("setting3", "N").commit();
        push("5");
        assertTrue(gateway.requests.isEmpty());
        prefs().edit().putString("setting3", "Y").commit();
        push("5");
        // The gateway's /App/getPush answer carries the notice held under this pushid, and that
        // notice becomes the notification's content text.
        assertEquals("1", lastRequest().get("pushid"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).size() == 1);
        assertEquals("오늘 22시부터 서버 점검이 있습니다.",
                shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText());
    }

    @Test
    public void settingsSyncStoresTheServersSettingsAndRefreshesTheOpenSettings() throws Exception {
        logIn();
        Activity setting = start(NewAlida_Setting.class, new Intent());
        onTop("co.elnera.alio.NewAlida_Setting");
        push("7");
        // Only setting4 is polled, so the app must have stored the other three settings by the
        // time it reads N.
        waitFor(() -> "N".equals(prefs().getString("setting4", "")));
        assertEquals("Y", prefs().getString("setting1", ""));
        assertEquals("N", prefs().getString("setting2", ""));
        assertEquals("Y", prefs().getString("setting3", ""));
        assertTrue(((Switch) setting.findViewById(R.id.sw_setting2)).isChecked());
        assertTrue(((Switch) setting.findViewById(R.id.sw_setting4)).isChecked());
    }

    @Test
    public void quitKillsAndRestartOpensIntro() throws Exception {
        push("21");
        Intent intro = shadowOf(app).getNextStartedActivity();
        assertEquals(NewAlida_Intro.class.getName(), intro.getComponent().getClassName());
        // The intro must be started with CLEAR_TASK, so it replaces whatever task the app had
        // open.
        assertTrue((intro.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        push("20");
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void sendOnWifiWarnsAndRingsUntilOk() throws Exception {
        logIn();
        onTop("co.elnera.alio.NewAlida_MainFrame");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports Wi-Fi as connected and available; the send push answers this by opening the
        // warning screen.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        push("1");
        Activity warning = next();
        assertTrue(warning instanceof NewAlida_Wifiwaring);
        ringsUntilOk(warning, R.id.bt_wifiw);
    }

    @Test
    public void sendOverAnotherAppReturnsToItAndNothingRunsWhileSending() throws Exception {
        logIn();
        onTop("co.elnera.alio.NewAlida_Send");
        push("1");
        push("4");
        // With the send screen itself on top, neither the send push nor the find-phone push starts
        // an activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        onTop("com.other.App");
        push("1");
        Activity send = next();
        assertTrue(send instanceof NewAlida_Send);
        // When started over another app, the send screen gets check 2 and must close on its own.
        assertEquals(2, send.getIntent().getIntExtra("check", 0));
        waitFor(send::isFinishing);
        // An empty data list means the user's queue held nothing after the send. The gateway
        // removes a message only when MsgResult2 reports it with result 1.
        assertTrue(post("/App/MsgSend", "userid=demo&pid=1001").contains("\"data\":[]"));
    }
}
