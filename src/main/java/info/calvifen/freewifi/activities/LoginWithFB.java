package info.calvifen.freewifi.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import info.calvifen.freewifi.R;

/**
 * Stand-in for Facebook sign-in, which can't be had here: its one button marks the user as logged
 * in and opens option 1 as HomeScreen does for a logged-in user.
 */
public class LoginWithFB extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_with_fb);
        Button btn = findViewById(R.id.login);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same "isRegister" prefs and key that HomeScreen's option 1 reads.
                SharedPreferences.Editor mEditor = getSharedPreferences("isRegister", MODE_PRIVATE).edit();
                mEditor.putString("isFBLogedIn", "yes");
                // commit() writes before returning, so the flag is on disk before the next screen
                // or HomeScreen reads it.
                mEditor.commit();
                Intent goToMainPage = new Intent(LoginWithFB.this, OpenWebPage.class);
                goToMainPage.putExtra("option", "1");
                startActivity(goToMainPage);
                // Finishing removes this screen, so back from the page does not land on the login
                // button again.
                finish();
            }
        });
    }
}
