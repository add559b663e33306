/*
 * Covers three secondary screens. Settings shows the version and four switches from preferences,
 * stores a change at once, sends it, and shows a toast when the send fails. User info opens over
 * the main screen with a background of alpha 80 and starts call and SMS intents. The web screen
 * loads the path chosen by the "webcheck" extra under NewAlida_Url.DOMAIN, and back steps through
 * page history before closing.
 */
package co.elnera.alio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.webkit.WebView;

import com.rey.material.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Job 11 (settings), job 12 (user info) and job 13 (web pages). */
public class ScreensTest extends AppTest {

    @Test
    public void settingSwitchIsStoredAndSent() throws Exception {
        logIn();
        app.getSharedPreferences("PrefName", Context.MODE_PRIVATE).edit().putString("setting1", "Y")
                .putString("setting2", "N").putString("setting3", "Y").putString("setting4", "N").commit();
        Activity setting = start(NewAlida_Setting.class, new Intent());
        assertEquals("현재버전 1.0", text(setting, R.id.tv_setting_text12));
        // Switch sw_setting3 drives preference setting2 and the request field "call"; switch and
        // key numbers do not line up.
        Switch call = setting.findViewById(R.id.sw_setting3);
        assertFalse(call.isChecked());
        assertTrue(((Switch) setting.findViewById(R.id.sw_setting2)).isChecked());
        call.setChecked(true);
        // The preference is saved as soon as the switch changes, before the request completes.
        assertEquals("Y", app.getSharedPreferences("PrefName", Context.MODE_PRIVATE).getString("setting2", ""));
        waitFor(() -> !gateway.requests.isEmpty());
        assertEquals("Y", gateway.requests.get(0).get("call"));
        assertTrue(post("/App/GetConfig", "userid=demo&pid=1001").contains("\"call\":\"Y\",\"alarm\":\"Y\",\"vibe\":\"N\""));
        // mssqltask returns to null when the send ends; no toast means it succeeded.
        waitFor(() -> ((NewAlida_Setting) setting).mssqltask == null);
        assertNull(ShadowToast.getLatestToast());

        // Stopping the gateway makes the next send fail and show the error toast; restarting it on
        // the proxy port restores it for later tests.
        gateway.stop();
        call.setChecked(false);
        waitFor(() -> "설정 저장 실패, 다시 시도해주세요".equals(ShadowToast.getTextOfLatestToast()));
        gateway.start(Integer.parseInt(System.getProperty("http.proxyPort")));
    }

    @Test
    public void userInfoOpensOverTheBlurredMainScreenAndCallsOrTexts() throws Exception {
        logIn();
        NewAlida_MainFrame main = mainScreen();
        click(main, R.id.tv_main_menutext13);
        Activity info = next();
        assertTrue(info instanceof User_Information);
        BitmapDrawable background = (BitmapDrawable) info.getWindow().getDecorView().getBackground();
        assertEquals(80, background.getAlpha());

        click(info, R.id.iv_user_call);
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-1234-5678", call.getDataString());
        click(info, R.id.iv_user_email);
        Intent sms = shadowOf(info).getNextStartedActivity();
        assertEquals("sms:010-1234-5678", sms.getDataString());
        // The SMS body carries the device model and app version lines.
        assertTrue(sms.getStringExtra("sms_body").contains("기기명:" + Build.MODEL + "\n"));
        assertTrue(sms.getStringExtra("sms_body").contains("App버전:1.0"));
    }

    @Test
    public void webPagesLoadUnderTheirTitlesAndBackGoesBackInThePageFirst() {
        String[][] pages = { { "a", "공지사항", "/mBoard/Index/Notice" }, { "b", "사용설명서", "/Mypage/Index" },
                { "c", "서비스소개", "/Service/Intro" } };
        for (String[] page : pages) {
            Activity web = start(NewAlida_Webpage.class, new Intent().putExtra("webcheck", page[0]));
            assertEquals(page[1], text(web, R.id.tv_webpage_title));
            ShadowWebView view = shadowOf((WebView) web.findViewById(R.id.wv_webpage));
            assertEquals(NewAlida_Url.DOMAIN + page[2], view.getLastLoadedUrl());
        }
        Activity web = start(NewAlida_Webpage.class, new Intent().putExtra("webcheck", "a"));
        WebView page = web.findViewById(R.id.wv_webpage);
        // The error callback must show the connection toast.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", page.getUrl());
        assertEquals("인터넷 상태를 확인해주세요", ShadowToast.getTextOfLatestToast());
        // With history, back calls goBack once and keeps the screen; without history, back
        // finishes it.
        shadowOf(page).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(page).setCanGoBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
