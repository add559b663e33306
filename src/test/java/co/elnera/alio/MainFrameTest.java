/*
 * Exercises the main screen after logIn(). It covers the state request and the expiry, status and
 * daily graph it shows, plus the drawer's rows and links and the double-back exit. It also covers
 * the profile-answer error paths, the album-to-crop-to-upload picture flow and the Wi-Fi broadcast
 * handling. Several checks read NewAlida_MainFrame fields directly (bitmap_pr, daycount,
 * loading_dialog, wifi_waring, ex_storage), so these tests depend on those names and on when the
 * fields are set. Loading is asynchronous, and bitmap_pr turning non-null is used as the sign that
 * loading has finished.
 */
package co.elnera.alio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.LinearLayout;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.time.temporal.ChronoUnit;

/** Jobs 6 (main screen), 7 (menu), 8 (profile picture) and 17 (Wi-Fi watch). */
public class MainFrameTest extends AppTest {

    @Test
    public void loadsStateInfoGraphAndPictureAndRefreshKeepsOneChart() throws Exception {
        logIn();
        NewAlida_MainFrame main = mainScreen();
        // The first request carries the battery level and the Wi-Fi state the screen read.
        assertEquals("80", gateway.requests.get(0).get("battery"));
        assertEquals("N", gateway.requests.get(0).get("wifi"));
        // Days left are computed from today, so the expected text stays right on any run date.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse("2030-12-31"));
        assertEquals("만료까지 " + days + "일 남았습니다.", text(main, R.id.tv_main_text10));
        assertEquals("정상", text(main, R.id.tv_main_text8));
        // The seven daily counts are kept as strings in server order.
        assertArrayEquals(new Object[] { "12", "0", "40", "0", "7", "0", "25" }, main.daycount.toArray());
        LinearLayout graph = main.findViewById(R.id.ll_graph);
        assertEquals(1, graph.getChildCount());
        assertTrue(graph.getChildAt(0) instanceof GraphicalView);

        // Clearing bitmap_pr lets the wait below see when the refresh has finished loading.
        main.bitmap_pr = null;
        click(main, R.id.bt_main_refresh);
        waitFor(() -> main.bitmap_pr != null);
        // The refresh must replace the chart, not add a second one beside it.
        assertEquals(1, graph.getChildCount());
        // The first load and the refresh together send six requests.
        assertEquals(6, gateway.requests.size());
    }

    @Test
    public void dailyLimitIsShown() throws Exception {
        logIn("busy", "busy1234", "1002");
        NewAlida_MainFrame main = mainScreen();
        assertEquals("일일발송량 초과", text(main, R.id.tv_main_text8));
        assertEquals("초과", text(main, R.id.tv_main_die3));
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar3).getVisibility());
    }

    private void setWifi(boolean on) {
        // Replaces the shadowed Wi-Fi NetworkInfo; the screen only reacts once the tests send
        // CONNECTIVITY_ACTION afterwards.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void wifiChangeAfterLoadingRefreshesAndWarns() throws Exception {
        logIn();
        // Started directly rather than through mainScreen(), so the first broadcast arrives before
        // loading has finished.
        NewAlida_MainFrame main = start(NewAlida_MainFrame.class, new Intent());
        setWifi(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("정상", text(main, R.id.tv_main_text8));
        // A Wi-Fi change before loading keeps the normal status and sends nothing.
        assertTrue(gateway.requests.isEmpty());

        setWifi(false);
        // After the battery level is supplied, the wait on bitmap_pr marks the end of loading.
        battery(app, 80);
        waitFor(() -> main.bitmap_pr != null);
        setWifi(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("wi-fi 해제바람", text(main, R.id.tv_main_text8));
        waitFor(() -> main.wifi_waring != null && main.wifi_waring.isShowing());
        // Counting from the end keeps the check independent of how many requests loading sent.
        assertEquals("Y", gateway.requests.get(gateway.requests.size() - 3).get("wifi"));
    }

    /** The host's part: frames of the drawer's slide. */
    private boolean settled(DrawerLayout drawer) {
        // Each poll advances the drawer's slide by one computeScroll step; returning true lets it
        // sit in front of the real condition.
        drawer.computeScroll();
        return true;
    }

    @Test
    public void menuRowsOpenTheirScreensAndLinks() throws Exception {
        logIn();
        NewAlida_MainFrame main = mainScreen();
        DrawerLayout drawer = main.findViewById(R.id.drawerlayout);
        View navi = main.findViewById(R.id.ll_mainnavi);
        click(main, R.id.re_main_menu);
        waitFor(() -> settled(drawer) && drawer.isDrawerOpen(navi));
        main.onBackPressed();
        waitFor(() -> settled(drawer) && !drawer.isDrawerOpen(navi));

        // Rows and class names are matched by index, so both arrays must keep the same length and
        // order.
        int[] rows = { R.id.ll_main_menu1, R.id.ll_main_menu2, R.id.ll_main_menu4, R.id.ll_main_menu5 };
        String[] screens = { "NewAlida_Webpage", "NewAlida_Webpage", "NewAlida_AdressBook", "NewAlida_Setting" };
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals("co.elnera.alio." + screens[i], intent.getComponent().getClassName());
        }
        int[] links = { R.id.tv_main_menutext8, R.id.tv_main_menutext9, R.id.tv_main_menutext10, R.id.tv_main_menutext11 };
        String[] pages = { "Agreement", "About", "Policy", "Spam" };
        for (int i = 0; i < links.length; i++) {
            click(main, links[i]);
            assertEquals("http://msgservice.example/Web/" + pages[i], shadowOf(main).getNextStartedActivity().getDataString());
        }

        // The last row logs out: auto-login becomes 3 and login is started.
        click(main, R.id.ll_main_menu6);
        assertEquals(3, app.getSharedPreferences("PrefName", Context.MODE_PRIVATE).getInt("aotocheck", 0));
        assertEquals(NewAlida_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceLeavesOnceShowsTheToast() throws Exception {
        logIn();
        NewAlida_MainFrame main = mainScreen();
        // The first back only shows the toast and leaves the screen open; the second finishes it.
        main.onBackPressed();
        assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void profileAnswersThatFailCloseTheLoadingDialog() throws Exception {
        logIn();
        NewAlida_MainFrame main = mainScreen();
        main.loading_dialog.show();
        // An empty answer cannot be parsed; the screen must still close the loading dialog and ask
        // for a refresh.
        main.JsonProcessing("");
        assertFalse(main.loading_dialog.isShowing());
        assertEquals("로딩 실패, 새로고침 해주세요", ShadowToast.getTextOfLatestToast());

        main.loading_dialog.show();
        // A result of "2" also closes the dialog, but not at once, hence the wait.
        main.JsonProcessing("{\"mdImage\":\"\",\"result\":\"2\",\"msg\":\"사용자 없음\"}");
        waitFor(() -> !main.loading_dialog.isShowing());
    }

    @Test
    public void albumPictureIsCroppedAndUploadedWhileTheScreenLoads() throws Exception {
        logIn();
        // The server's copy of the picture is read first, so the upload can be detected as a
        // change.
        byte[] before = get("/image/demo.png");
        battery(app, 80);
        NewAlida_MainFrame main = start(NewAlida_MainFrame.class, new Intent());
        click(main, R.id.iv_main_profile);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.tv_custom_profile2).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A crop result with no "data" bitmap comes first and must be tolerated; the second result
        // carries the 40×40 picture.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF6889FF);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitFor(() -> !Arrays.equals(before, get("/image/demo.png")));
        // The temporary profile.jpg under ex_storage is expected to be gone after the upload.
        waitFor(() -> !Files.exists(Paths.get(main.ex_storage, "profile.jpg")));
        waitFor(() -> main.bitmap_pr != null && !main.loading_dialog.isShowing());
    }
}
