package info.calvifen.freewifi.activities;

import static info.calvifen.freewifi.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import info.calvifen.freewifi.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.OperatorServers;

/**
 * Each test builds its screens fresh; the OperatorServers it starts are shared by every test in
 * the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationScreensTest {

    private static String text(DeviceInformation screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void askInformationPostsThePlaceAndOpensHomeScreenWhenInserted() throws Exception {
        wifi("Padaria");
        List<Map<String, String>> suggestions = OperatorServers.start().suggestions;
        final AskInformation ask = Robolectric.buildActivity(AskInformation.class).setup().get();
        // With every field empty, the name is the first one reported.
        ask.findViewById(R.id.next).performClick();
        assertEquals("Enter name", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.name)).setText("Padaria Sol");
        ask.findViewById(R.id.next).performClick();
        assertEquals("Enter location", ShadowToast.getTextOfLatestToast());

        ((EditText) ask.findViewById(R.id.location)).setText("Rua A, 1");
        ask.findViewById(R.id.next).performClick();
        // The suggestions are read only once the screen is finishing, so the stored post is there
        // to read.
        await(ask::isFinishing);
        assertEquals("HomeScreen", nextStarted(ask));
        // The list is shared by the whole JVM and keeps growing across tests, so only its last
        // entry belongs to this test.
        Map<String, String> posted = suggestions.get(suggestions.size() - 1);
        assertEquals("Padaria Sol", posted.get("name"));
        assertEquals("Rua A, 1", posted.get("location"));
        // The SSID is expected in quotes, in the form Android's WifiInfo reports it.
        assertEquals("\"Padaria\"", posted.get("ssid"));
        assertEquals("aa:bb:cc:dd:ee:ff", posted.get("bssid"));
    }

    @Test
    public void askInformationPostsThePlaceAlsoOffWifi() throws Exception {
        // With no Wi-Fi, the place is still posted, with an empty bssid.
        wifi(null);
        List<Map<String, String>> suggestions = OperatorServers.start().suggestions;
        final AskInformation ask = Robolectric.buildActivity(AskInformation.class).setup().get();
        ((EditText) ask.findViewById(R.id.name)).setText("Padaria Lua");
        ((EditText) ask.findViewById(R.id.location)).setText("Rua B, 2");
        ask.findViewById(R.id.next).performClick();
        await(ask::isFinishing);
        assertEquals("", suggestions.get(suggestions.size() - 1).get("bssid"));
    }

    @Test
    public void deviceInformationShowsTheNetworkAndThePublicAddress() throws Exception {
        register();
        wifi("FREE-Cafe");
        OperatorServers.start();
        prefs().edit().putString("nasid", "21").commit();
        final DeviceInformation screen = Robolectric.buildActivity(DeviceInformation.class).setup().get();
        assertEquals(EMAIL, text(screen, R.id.email));
        assertEquals("\"FREE-Cafe\"", text(screen, R.id.ssid));
        assertEquals("aa:bb:cc:dd:ee:ff", text(screen, R.id.bssid));
        assertEquals("02-00-00-00-00-00", text(screen, R.id.mac));
        assertEquals("21", text(screen, R.id.nasid));
        // The address arrives later from the servers' ip/ path, which answers with the caller's
        // own loopback address.
        await(() -> "127.0.0.1".equals(text(screen, R.id.ip)));
    }

    @Test
    public void deviceInformationPrefersGroupIdThenNasidThen36AndShowsDotsOffFree() {
        wifi("FREE-Cafe");
        // With neither group_id nor nasid stored, 36 is shown.
        assertEquals("36", text(Robolectric.buildActivity(DeviceInformation.class).setup().get(), R.id.nasid));
        prefs().edit().putString("nasid", "21").putString("group_id", "22").commit();
        // group_id takes precedence over nasid when both are stored.
        assertEquals("22", text(Robolectric.buildActivity(DeviceInformation.class).setup().get(), R.id.nasid));
        wifi("Padaria");
        // An SSID without the FREE- prefix shows dots even with both ids stored.
        assertEquals(".....", text(Robolectric.buildActivity(DeviceInformation.class).setup().get(), R.id.nasid));
    }

    @Test
    public void theToggleStoresTheAutoConnectionState() {
        wifi("Padaria");
        // The state is kept as the strings "yes" and "no", not as a boolean.
        app().getSharedPreferences("isOnOROf", 0).edit().putString("isToggleOn", "yes").commit();
        DeviceInformation screen = Robolectric.buildActivity(DeviceInformation.class).setup().get();
        ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.toggle);
        assertTrue(toggle.isChecked());
        // Each click flips the stored string; turning it off also shows a toast.
        toggle.performClick();
        assertEquals("no", app().getSharedPreferences("isOnOROf", 0).getString("isToggleOn", null));
        assertEquals("disable auto connection", ShadowToast.getTextOfLatestToast());
        toggle.performClick();
        assertEquals("yes", app().getSharedPreferences("isOnOROf", 0).getString("isToggleOn", null));
    }
}
