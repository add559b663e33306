/*
 * Opens the register screen with the extras the device check passes (id, phone, net, gcm, model)
 * and a battery level of 80. It then checks the labels, both outcomes of the register button and
 * the portal row. A successful registration is confirmed on the server through post(): all four
 * settings must be on, and the new pid must be bound to the phone number.
 */
package co.elnera.alio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

/** Job 5: register the device. */
public class RegisterTest extends AppTest {

    private Activity register(String phone) {
        logIn();
        Intent intent = new Intent().putExtra("id", "demo").putExtra("phone", phone).putExtra("net", "KT")
                .putExtra("gcm", "phone-token").putExtra("model", "robolectric");
        battery(app, 80);
        return start(NewAlida_Register.class, intent);
    }

    @Test
    public void registeringEndsOnTheMainScreenWithAllSettingsOn() throws Exception {
        Activity register = register("010-9876-5432");
        // The labels are filled after start, so the test waits on the token label before reading
        // the others.
        waitFor(() -> text(register, R.id.tv_register_text8).equals("phone-token"));
        assertEquals("demo", text(register, R.id.tv_register_text2));
        assertEquals("010-9876-5432", text(register, R.id.tv_register_text4));
        assertEquals("KT", text(register, R.id.tv_register_text6));

        click(register, R.id.bt_register);
        assertTrue(next() instanceof NewAlida_MainFrame);
        String pid = app.getSharedPreferences("PrefName", Context.MODE_PRIVATE).getString("pid", "");
        // The battery level is read from the second request the screen sent.
        assertEquals("80", gateway.requests.get(1).get("battery"));
        assertEquals("{\"data\":{\"msgRecieve\":\"Y\",\"call\":\"Y\",\"alarm\":\"Y\",\"vibe\":\"Y\"},"
                + "\"result\":\"1\",\"msg\":\"설정\"}", post("/App/GetConfig", "userid=demo&pid=" + pid));
        // Certifying the same digits again returns the stored pid, which shows the registration
        // was kept.
        assertTrue(post("/App/Certify", "userid=demo&phone=01098765432&network=KT&device=t&model=m")
                .contains("\"pid\":\"" + pid + "\""));
    }

    @Test
    public void duplicateDeviceGoesBackToLogin() throws Exception {
        // The server treats this number as a duplicate, so the screen returns to login with
        // auto-login set to 3.
        Activity register = register("010-5555-6666");
        click(register, R.id.bt_register);
        assertTrue(next() instanceof NewAlida_Login);
        assertEquals(3, app.getSharedPreferences("PrefName", Context.MODE_PRIVATE).getInt("aotocheck", 0));
    }

    @Test
    public void portalRowOpensTheWebSite() {
        Activity register = register("010-9876-5432");
        click(register, R.id.re_register_webpage);
        Intent browser = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.smsportal.example", browser.getDataString());
    }
}
