package info.calvifen.freewifi.activities;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import info.calvifen.freewifi.R;
import info.calvifen.freewifi.services.ConnectionChangeReceiver;

import java.util.Hashtable;
import java.util.Map;

/**
 * Shows the current Wi-Fi details, a network id and the public IP, and toggles the connectivity
 * receiver used for auto connection.
 */
public class DeviceInformation extends AppCompatActivity{
    int IPAddress;
    private String bssid;
    private String ssid;
    private String nasid = "Not a Restaurant";
    private String macAddress;
    private String email;
    private RequestQueue requestQueue;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info);
        init();
        setToggleButton();
        getValues();
    }

    private void init(){
        ImageView back  = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView back_tv = findViewById(R.id.back_text);
        back_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void setToggleButton(){
        // Same "isOnOROf" file and "isToggleOn" key that LandingPage sets to "yes" after
        // registration.
        final SharedPreferences mSharedPreferences = getSharedPreferences("isOnOROf", MODE_PRIVATE);
        final SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        final ToggleButton mToggleButton = findViewById(R.id.toggle);
        // Neither "yes" nor "no" (first launch) leaves the button in its layout default state.
        if (mSharedPreferences.getString("isToggleOn","firstLaunch").equals("yes")){
            mToggleButton.setChecked(true);
            mToggleButton.setBackground(getResources().getDrawable(R.drawable.custom_button_green));
            Toast.makeText(this, "set checked", Toast.LENGTH_SHORT).show();
        }else if (mSharedPreferences.getString("isToggleOn","firstLaunch").equals("no")){
            mToggleButton.setChecked(false);
            mToggleButton.setBackground(getResources().getDrawable(R.drawable.custom_button_white));
            Toast.makeText(this, "not checked", Toast.LENGTH_SHORT).show();
        }
        // A fresh receiver instance per screen, so unregistering here cannot remove one registered
        // by another screen or an earlier visit; the catch covers that case.
        final ConnectionChangeReceiver mConnectionChangeReceiver = new ConnectionChangeReceiver();
        mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mToggleButton.setBackground(getResources().getDrawable(R.drawable.custom_button_green));
                    final IntentFilter mIntentFilter = new IntentFilter();
                    mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    // Registered on the activity, so it lives only as long as this screen unless
                    // unregistered.
                    registerReceiver(mConnectionChangeReceiver, mIntentFilter);
                    mEditor.putString("isToggleOn", "yes");
                    // commit writes synchronously, so the stored state is saved before the toast
                    // appears.
                    mEditor.commit();
                    Toast.makeText(DeviceInformation.this, "enable auto connection", Toast.LENGTH_SHORT).show();
                }else{
                    mToggleButton.setBackground(getResources().getDrawable(R.drawable.custom_button_white));
                    try {
                        unregisterReceiver(mConnectionChangeReceiver);
                    } catch (IllegalArgumentException e) {
                        // receiver was not registered from this screen
                    }
                    mEditor.putString("isToggleOn", "no");
                    mEditor.commit();
                    Toast.makeText(DeviceInformation.this, "disable auto connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getValues(){
        WifiManager mWifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mWifiManager.getConnectionInfo();
        bssid = info.getBSSID();
        ssid = info.getSSID();
        IPAddress = info.getIpAddress();
        macAddress = info.getMacAddress();
        // Replaces ':' separators with '-', e.g. "02:00:00:00:00:00" becomes "02-00-00-00-00-00".
        char[] charArray = macAddress.toCharArray();
        for (int i=0;i<charArray.length;i++){
            if (charArray[i] == ':'){
                charArray[i] = '-';
            }
        }
        macAddress = "";
        for (Character charr: charArray){
            macAddress += charr.toString();
        }
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A stored "group_id" takes priority over "nasid"; "36" is used only when neither is set.
        nasid = mSharedPreferences.getString("group_id", null);
        if (nasid == null){
            nasid = mSharedPreferences.getString("nasid","36");
        }
        // The fallback is the literal text "null", not a null reference.
        email = getSharedPreferences("Registration", MODE_PRIVATE).getString("email","null");
        setValues();
    }
    private void setValues(){
        TextView mEmail = findViewById(R.id.email);
        TextView mSSID = findViewById(R.id.ssid);
        TextView mBSSID = findViewById(R.id.bssid);
        TextView mMacAddress = findViewById(R.id.mac);
        TextView mNasid = findViewById(R.id.nasid);
        mEmail.setText(email);
        mSSID.setText(ssid);
        mBSSID.setText(bssid);
        // The id is shown only when the SSID contains "FREE" or "free" in exactly those cases;
        // otherwise dots are displayed.
        if(ssid.contains("FREE") || ssid.contains("free")) {
            mNasid.setText(nasid);
        }else{
            mNasid.setText(".....");
        }
        mMacAddress.setText(macAddress);
        getAndSetIPAddress();
    }
    private void getAndSetIPAddress(){
        // The response body is written straight into the IP field; errors are ignored and leave it
        // unchanged.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://ip-lookup.example/ip/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TextView mIP = findViewById(R.id.ip);
                        mIP.setText(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new Hashtable<String, String>();

                return params;
            }

        };

        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }
}
