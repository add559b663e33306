package co.elnera.alio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** The phone (Robolectric) and the gateway stand-in, in-process, for every job's test; the phone trusts the gateway's certificate. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // TLS to the gateway by the JDK's own provider
public abstract class AppTest {

    public GatewayServer gateway;
    public Application app;

    @Before
    public void startPhoneAndGateway() throws Exception {
        gateway = new GatewayServer(Paths.get("stubs/server/gateway/seed.tsv"));
        int port = gateway.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(gateway.tunnelPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(GatewayServer.tls(false).getSocketFactory());
        app = RuntimeEnvironment.getApplication();
        setUpPhone(app);
    }

    /** The phone's facts: its SIM, carrier and number, and a default ringtone. */
    static void setUpPhone(Application app) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setNetworkOperatorName("SKTelecom");
        shadowOf(tm).setLine1Number("+821012345678");
        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo());
    }

    /** The app's requests still under way end, with what they start, before the gateway stops. */
    @After
    public void stopGateway() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
        gateway.stop();
    }

    /** Runs the main looper, with the app's background work, until the condition holds. */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The host's part: waits for the app to start an activity, and starts it. */
    public Activity next() throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return start(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
    }

    public <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        return controller.setup().get();
    }

    /** What Intro, Login and Comfirm leave behind for the seeded user and device. */
    public void logIn() {
        logIn("demo", "demo1234", "1001");
    }

    public void logIn(String id, String password, String pid) {
        app.getSharedPreferences("PrefName", Context.MODE_PRIVATE).edit()
                .putInt("aotocheck", 1).putString("aotocheckid", id).putString("aotocheckpw", password)
                .putInt("using", 2).putString("gcmId", "phone-token").putString("pid", pid).putString("net", "SK")
                .putString("phone", "010-1234-5678").commit();
    }

    /** The phone's battery state, a sticky broadcast as on a phone. */
    static void battery(Application app, int percent) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** The main screen once it has loaded: Online, Info and the profile picture. */
    public NewAlida_MainFrame mainScreen() throws Exception {
        battery(app, 80);
        NewAlida_MainFrame main = start(NewAlida_MainFrame.class, new Intent());
        waitFor(() -> main.bitmap_pr != null && !main.loading_dialog.isShowing());
        return main;
    }

    public String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** A file the gateway serves. */
    public byte[] get(String path) {
        try {
            return new URL(NewAlida_Url.DOMAIN + path).openStream().readAllBytes();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A form post to the gateway, as the server's own users would see it. */
    public String post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(NewAlida_Url.DOMAIN + path).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
