package info.calvifen.freewifi.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import info.calvifen.freewifi.R;
import info.calvifen.freewifi.models.User;
import info.calvifen.freewifi.services.ConnectionChangeReceiver;

/**
 * First-run registration form: saves the profile locally, pushes the name and messaging token to
 * Firebase, then turns on auto connection.
 */
public class LandingPage extends AppCompatActivity {

    private EditText mName;
    private EditText mEmail;
    private EditText mDob;
    private EditText mCountry;
    private EditText mCity;
    private String name;
    private String email;
    private String dob;
    private String country;
    private String city;

    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mFirebaseDatabase;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialization();
    }

    private void initialization(){
        setContentView(R.layout.landing_page);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mName = findViewById(R.id.name);
        mEmail = findViewById(R.id.email);
        mDob = findViewById(R.id.dob);
        mCountry = findViewById(R.id.country);
        mCity = findViewById(R.id.city);

        Button btn = findViewById(R.id.contin);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                validation();
            }
        });
    }

    void validation(){
        name = mName.getText().toString();
        email = mEmail.getText().toString();
        dob = mDob.getText().toString();
        country = mCountry.getText().toString();
        city = mCity.getText().toString();

        // equals(null) never matches, so each check only rejects empty text; fields are checked in
        // form order and focus goes to the first empty one.
        if((!name.equals("")) && !(name.equals(null))){
            if((!email.equals("")) && !(email.equals(null))){
                if((!dob.equals("")) && !(dob.equals(null))){
                    if((!country.equals("")) && !(country.equals(null))){
                        if((!city.equals("")) && !(city.equals(null))){
                            SharedPreferences sPref = getSharedPreferences("Registration", MODE_PRIVATE);
                            SharedPreferences.Editor mEditor = sPref.edit();
                            // Stored in "Registration"; country and city are validated but never
                            // saved.
                            mEditor.putInt("isRegister",1);
                            mEditor.putString("email",email);
                            mEditor.putString("name",name);
                            mEditor.putString("dob",dob);
                            mEditor.commit();
                            // Starts ConnectWIFI before registerBroadcastReceiver finishes this
                            // activity, so the order keeps the next screen launching.
                            sendRegistrationTokenToFirebase();
                            registerBroadcastReceiver();
                        }else{
                            mCity.requestFocus();
                            Toast.makeText(this, "Enter city", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        mCountry.requestFocus();
                        Toast.makeText(this, "Enter country", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    mDob.requestFocus();
                    Toast.makeText(this, "Enter dob", Toast.LENGTH_SHORT).show();
                }
            }else{
                mEmail.requestFocus();
                Toast.makeText(this, "Enter email", Toast.LENGTH_SHORT).show();
            }
        }else{
            mName.requestFocus();
            Toast.makeText(this, "Enter name", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendRegistrationTokenToFirebase() {
        SharedPreferences sPref = getSharedPreferences("RegistrationFile", MODE_PRIVATE);
        // "TokenNotSet" is uploaded when no token was stored yet.
        String token = sPref.getString("token", "TokenNotSet");
        mFirebaseInstance = FirebaseDatabase.getInstance();
        // get reference to 'users' node
        mFirebaseDatabase = mFirebaseInstance.getReference("users");
        User mUser = new User();
        mUser.setFcmToken(token);
        mUser.setName(name);
        // push() makes a new unique key, so each submit adds another user record instead of
        // updating one.
        String userId = mFirebaseDatabase.push().getKey();
        mFirebaseDatabase.child(userId).setValue(mUser);
        startActivity(new Intent(LandingPage.this, ConnectWIFI.class));
    }

    private void registerBroadcastReceiver(){
        final ConnectionChangeReceiver mConnectionChangeReceiver = new ConnectionChangeReceiver();
        final SharedPreferences mSharedPreferences = getSharedPreferences("isOnOROf", MODE_PRIVATE);
        final SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        final IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application, since finish() closes this activity immediately afterward.
        getApplicationContext().registerReceiver(mConnectionChangeReceiver, mIntentFilter);
        // Stores the same flag DeviceInformation reads to show the toggle as on.
        mEditor.putString("isToggleOn", "yes");
        mEditor.commit();
        Toast.makeText(LandingPage.this, "auto connection ha been enabled", Toast.LENGTH_SHORT).show();
        finish();
    }
}
