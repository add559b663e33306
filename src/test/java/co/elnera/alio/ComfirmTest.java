/*
 * Drives the device-check screen through its outcomes using Robolectric's shadowed telephony
 * service and the "PrefName" preferences. A registered device ends on the main screen with the
 * server's id, network and four settings stored. An unregistered device opens the register screen
 * with its details as extras. A missing SIM, unknown carrier, missing line number or refused id
 * goes back to login with the task cleared. Each test calls logIn() first and reads
 * gateway.requests by index, so index 0 is the first request the screen sent.
 */
package co.elnera.alio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import org.junit.Test;

/** Job 4: the device check. */
public class ComfirmTest extends AppTest {

    private SharedPreferences prefs() {
        return app.getSharedPreferences("PrefName", Context.MODE_PRIVATE);
    }

    private TelephonyManager phone() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void registeredDeviceEndsOnTheMainScreenWithTheServersSettings() throws Exception {
        logIn();
        // Removing pid and phone first means the values asserted below can only come from this
        // run.
        prefs().edit().remove("pid").remove("phone").commit();
        start(NewAlida_Comfirm.class, new Intent());
        assertTrue(next() instanceof NewAlida_MainFrame);
        assertEquals("https", gateway.requests.get(0).get("scheme"));
        assertEquals("1001", prefs().getString("pid", ""));
        assertEquals("SK", prefs().getString("net", ""));
        // Dashes are stripped because the number may be stored formatted; only the digits are
        // compared.
        assertEquals("01012345678", prefs().getString("phone", "").replace("-", ""));
        assertEquals("Y", prefs().getString("setting1", ""));
        assertEquals("N", prefs().getString("setting2", ""));
        assertEquals("Y", prefs().getString("setting3", ""));
        assertEquals("N", prefs().getString("setting4", ""));
    }

    @Test
    public void unregisteredDeviceOpensRegisterWithItsDetails() throws Exception {
        logIn();
        // The operator name set here is expected to reach the register screen as the short network
        // code asserted below.
        shadowOf(phone()).setNetworkOperatorName("olleh");
        shadowOf(phone()).setLine1Number("01098765432");
        start(NewAlida_Comfirm.class, new Intent());
        Activity register = next();
        assertTrue(register instanceof NewAlida_Register);
        Intent extras = register.getIntent();
        assertEquals("demo", extras.getStringExtra("id"));
        assertEquals("KT", extras.getStringExtra("net"));
        assertEquals("01098765432", extras.getStringExtra("phone").replace("-", ""));
        assertEquals("phone-token", extras.getStringExtra("gcm"));
    }

    /**
     * The refusal cases share this check; FLAG_ACTIVITY_CLEAR_TASK on the login intent keeps back
     * from returning to earlier screens.
     */
    private void goesBackToLogin() throws Exception {
        start(NewAlida_Comfirm.class, new Intent());
        Activity login = next();
        assertTrue(login instanceof NewAlida_Login);
        assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void noSimUnknownCarrierOrARefusalGoBackToLogin() throws Exception {
        logIn();
        shadowOf(phone()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        goesBackToLogin();
        shadowOf(phone()).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone()).setNetworkOperatorName("Unknown");
        goesBackToLogin();
        // The no-SIM and unknown-carrier cases stop before any request is sent.
        assertTrue(gateway.requests.isEmpty());
        shadowOf(phone()).setNetworkOperatorName("SKTelecom");
        // A null line number still sends a request, with an empty phone field; remove(0) drops it
        // so the next case's request sits at index 0.
        shadowOf(phone()).setLine1Number(null);
        goesBackToLogin();
        assertEquals("", gateway.requests.remove(0).get("phone"));

        shadowOf(phone()).setNetworkOperatorName("LG U+");
        // The server refuses this saved id, after which the auto-login value is expected to be 3.
        prefs().edit().putString("aotocheckid", "nobody").commit();
        goesBackToLogin();
        assertEquals(3, prefs().getInt("aotocheck", 0));
        assertEquals("LG", gateway.requests.get(0).get("network"));
    }
}
