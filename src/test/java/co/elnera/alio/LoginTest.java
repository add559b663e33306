/*
 * Covers the intro and login screens. With a saved login, the intro skips straight to the device
 * check. The terms dialog stores its answer under "using": 2 when the box is checked at confirm, 1
 * when it is not. The login button checks for empty fields, then either shows the error text or
 * saves the auto-login values and opens the device check.
 */
package co.elnera.alio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.rey.material.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1 with a saved login, job 2 (terms) and job 3 (log in). */
public class LoginTest extends AppTest {

    private SharedPreferences prefs() {
        return app.getSharedPreferences("PrefName", Context.MODE_PRIVATE);
    }

    @Test
    public void savedLoginGoesToComfirm() throws Exception {
        logIn();
        start(NewAlida_Intro.class, new Intent());
        assertTrue(next() instanceof NewAlida_Comfirm);
    }

    @Test
    public void termsRowTogglesTheBoxAndConfirmStoresTheAnswer() throws Exception {
        start(NewAlida_Login.class, new Intent());
        // With no stored answer, the terms dialog opens as the screen starts, so the latest dialog
        // is it.
        android.app.Dialog terms = ShadowDialog.getLatestDialog();
        CheckBox box = terms.findViewById(R.id.re_clause_check1);
        // Clicking the row, not the box itself, toggles the box.
        terms.findViewById(R.id.re_clause_click1).performClick();
        assertTrue(box.isChecked());
        terms.findViewById(R.id.tv_customusing_text3).performClick();
        assertEquals(2, prefs().getInt("using", 0));
        assertFalse(terms.isShowing());

        // Resetting "using" to 0 makes the dialog appear again on the second start.
        prefs().edit().putInt("using", 0).commit();
        start(NewAlida_Login.class, new Intent());
        terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.re_clause_click1).performClick();
        // Two clicks toggle the box on and back off, so confirming stores 1.
        terms.findViewById(R.id.re_clause_click1).performClick();
        terms.findViewById(R.id.tv_customusing_text3).performClick();
        assertEquals(1, prefs().getInt("using", 0));
    }

    private Activity typeAndLogIn(String id, String password) {
        // Storing 2 marks the terms as accepted, so no dialog covers the login fields.
        prefs().edit().putInt("using", 2).commit();
        Activity login = start(NewAlida_Login.class, new Intent());
        ((EditText) login.findViewById(R.id.et_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.et_login_pw)).setText(password);
        click(login, R.id.iv_login);
        return login;
    }

    @Test
    public void emptyFieldGivesAToast() {
        typeAndLogIn("demo", "");
        assertEquals("아이디 또는 비밀번호를 입력하세요.", ShadowToast.getTextOfLatestToast());
        // The empty password is rejected locally; no request reaches the gateway.
        assertTrue(gateway.requests.isEmpty());
    }

    @Test
    public void wrongPairShowsTheErrorText() throws Exception {
        Activity login = typeAndLogIn("demo", "wrong");
        View error = login.findViewById(R.id.tv_login_error);
        // The error text appears after an asynchronous answer, so the test polls instead of
        // checking once.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // A failed login leaves the auto-login flag unset.
        assertEquals(0, prefs().getInt("aotocheck", 0));
    }

    @Test
    public void rightPairStoresAutoLoginAndOpensComfirm() throws Exception {
        typeAndLogIn("demo", "demo1234");
        assertTrue(next() instanceof NewAlida_Comfirm);
        assertEquals(1, prefs().getInt("aotocheck", 0));
        assertEquals("demo", prefs().getString("aotocheckid", ""));
        assertEquals("demo1234", prefs().getString("aotocheckpw", ""));
    }
}
