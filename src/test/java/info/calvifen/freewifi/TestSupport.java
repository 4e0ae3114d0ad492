package info.calvifen.freewifi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.Gateway;
import stubs.OperatorServers;

/** What the tests share: the phone's Wi-Fi, a registered user, a hotspot at the stand-ins. */
public final class TestSupport {
    public static final String EMAIL = "ana@mail.example";

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // A 20-second deadline; each round runs the main looper, then sleeps 20 ms so background
        // threads can post their results.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            Thread.sleep(20);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** The phone's Wi-Fi: connected to that SSID (null: to none), these networks in range; mobile data on. */
    public static void wifi(String ssid, String... inRange) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // With a null SSID the WifiInfo stays empty, so the phone counts as not on Wi-Fi.
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        }
        shadowOf(wifi).setConnectionInfo(info);
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (String name : inRange) {
            ScanResult result = new ScanResult();
            result.SSID = name;
            results.add(result);
        }
        shadowOf(wifi).setScanResults(results);
        // Wi-Fi counts as connected only with an SSID; mobile data is always on here, so a test
        // without Wi-Fi still has internet until it turns mobile off.
        network(ConnectivityManager.TYPE_WIFI, "WIFI", ssid != null);
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true);
    }

    /** The state of the phone's Wi-Fi or mobile network, as ConnectivityManager tells it. */
    public static void network(int type, String typeName, boolean connected) {
        // Arguments: state, type, subtype 0, available, connected.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        // newInstance takes no type name, so the field is set directly for code that reads
        // getTypeName().
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(type, info);
    }

    /** The user as LandingPage saves them. */
    public static void register() {
        // commit() so the registration is stored before any activity reads it; Survey posts this
        // name and email.
        app().getSharedPreferences("Registration", 0).edit().putInt("isRegister", 1)
                .putString("name", "Ana").putString("email", EMAIL).putString("dob", "1990").commit();
    }

    /** A hotspot at the stand-ins whose client is this phone (that MAC); statusUrl points at its gateway. */
    public static Gateway hotspot(String nasid, String mac, boolean knownClient) throws Exception {
        Gateway gateway = new Gateway(mac);
        OperatorServers.start().addHotspot(nasid, "Cafe " + nasid, "http://cafe.example/" + nasid, gateway);
        // Without the client, the MAC is unknown at the hotspot, the case where ConnectWIFI logs
        // nasid "36".
        if (knownClient) {
            OperatorServers.start().addClient(nasid, mac);
        }
        // ConnectWIFI asks the gateway status at this stored URL.
        prefs().edit().putString("statusUrl", gateway.statusUrl()).commit();
        return gateway;
    }

    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The simple class name of the activity started next, or null. */
    public static String nextStarted(Activity activity) {
        // Consumes the intent, so a second call gives the activity started after it, or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Strips everything through the last dot: "info.calvifen.freewifi.activities.HomeScreen"
        // becomes "HomeScreen".
        return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** The view under root that shows this text. */
    public static View withText(View root, String text) {
        // Depth first; the first match wins, and contentEquals also matches styled text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
