/*
 * Runs a first start from the intro screen. The intro must show the version text and then lead to
 * the login screen with a dialog already showing, without any request reaching the gateway and
 * without a toast.
 */
package co.elnera.alio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1 (start) and job 2 (terms). */
public class StartTest extends AppTest {

    @Test
    public void firstRunGoesToLoginWithTheTerms() throws Exception {
        Activity intro = start(NewAlida_Intro.class, new Intent());
        assertEquals("현재버전 1.0", text(intro, R.id.tv_intro_text2));
        Activity login = next();
        assertTrue(login instanceof NewAlida_Login);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(gateway.requests.isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }
}
