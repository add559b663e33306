package co.elnera.alio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

/**
 * The start's host (stubs/run): the phone for the app, under Robolectric. It sets the phone's facts,
 * launches NewAlida_Intro, starts each screen the app asks for, runs the main looper until the app
 * rests and prints each screen it reached with its visible texts. The gateway stand-in runs apart;
 * the JVM's http(s).proxyHost/http(s).proxyPort point at it, and the phone trusts its certificate.
 * -Dalio.login=id:password saves a login first.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // TLS to the gateway by the JDK's own provider
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTest.setUpPhone(app);
        HttpsURLConnection.setDefaultSSLSocketFactory(GatewayServer.tls(false).getSocketFactory());
        AppTest.battery(app, 80);
        String login = System.getProperty("alio.login", "");
        if (login.contains(":")) {
            app.getSharedPreferences("PrefName", Context.MODE_PRIVATE).edit().putInt("aotocheck", 1)
                    .putString("aotocheckid", login.substring(0, login.indexOf(':')))
                    .putString("aotocheckpw", login.substring(login.indexOf(':') + 1)).putInt("using", 2).commit();
        }

        Activity screen = Robolectric.buildActivity(NewAlida_Intro.class, new Intent()).setup().get();
        int quiet = 0;
        while (quiet < 40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                quiet++;
                continue;
            }
            print(screen);
            quiet = 0;
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        print(screen);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        texts(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [dialog]");
            texts(dialog.getWindow().getDecorView());
        }
    }

    private static void texts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : view instanceof EditText && text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                System.out.println("   " + shown.replace("\n", " / "));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
