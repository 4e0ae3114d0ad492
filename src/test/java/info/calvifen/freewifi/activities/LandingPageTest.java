package info.calvifen.freewifi.activities;

import static info.calvifen.freewifi.TestSupport.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.firebase.database.FirebaseDatabase;

import info.calvifen.freewifi.R;
import info.calvifen.freewifi.models.User;
import info.calvifen.freewifi.services.FireBaseService;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own form.
     */
    private final LandingPage form = Robolectric.buildActivity(LandingPage.class).setup().get();

    private void fill(String name, String email, String dob, String country, String city) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.dob)).setText(dob);
        ((EditText) form.findViewById(R.id.country)).setText(country);
        ((EditText) form.findViewById(R.id.city)).setText(city);
        // Every call submits, so a repeated fill is a new attempt on the same form.
        form.findViewById(R.id.contin).performClick();
    }

    private static User lastPushedUser() {
        // The stub database lives for the whole process, so users pushed by earlier tests are
        // still here.
        Map<?, ?> users = (Map<?, ?>) FirebaseDatabase.getInstance().getReference("users").getValue();
        User last = null;
        // Pushed keys keep their insertion order, so the last value is the newest user.
        for (Object user : users.values()) {
            last = (User) user;
        }
        return last;
    }

    @Test
    public void fullFormRegistersPushesTheUserAndTurnsAutoConnectionOn() {
        fill("Ana", EMAIL, "1990", "Brasil", "Recife");

        SharedPreferences registration = app().getSharedPreferences("Registration", 0);
        // -22 stands for "never written", so the check cannot pass on the default.
        assertEquals(1, registration.getInt("isRegister", -22));
        assertEquals(EMAIL, registration.getString("email", null));
        assertEquals("1990", registration.getString("dob", null));
        assertEquals("Ana", lastPushedUser().getName());
        // Without a token from FireBaseService, the user is pushed with TokenNotSet.
        assertEquals("TokenNotSet", lastPushedUser().getFcmToken());
        assertEquals("ConnectWIFI", nextStarted(form));
        assertEquals("yes", app().getSharedPreferences("isOnOROf", 0).getString("isToggleOn", null));
        assertTrue(form.isFinishing());
    }

    @Test
    public void theTokenHandedToFireBaseServiceIsPushedWithTheUser() {
        // The token has to be handed over before the form is submitted for it to go out with the
        // user.
        Robolectric.buildService(FireBaseService.class).create().get().onNewToken("token-42");
        fill("Bia", EMAIL, "1991", "Brasil", "Natal");
        assertEquals("token-42", lastPushedUser().getFcmToken());
    }

    @Test
    public void theFirstEmptyFieldInFormOrderIsNamed() {
        // Fields are checked in form order: name, email, dob, country, city. Only the first empty
        // one is reported and focused.
        fill("Ana", "", "1990", "Brasil", "");
        assertEquals("Enter email", ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.email).isFocused());
        fill("Ana", EMAIL, "1990", "Brasil", "");
        assertEquals("Enter city", ShadowToast.getTextOfLatestToast());
        fill("", EMAIL, "", "", "");
        assertEquals("Enter name", ShadowToast.getTextOfLatestToast());
        // A rejected form leaves registration unwritten and starts nothing.
        assertEquals(-22, app().getSharedPreferences("Registration", 0).getInt("isRegister", -22));
        assertNull(nextStarted(form));
    }
}
