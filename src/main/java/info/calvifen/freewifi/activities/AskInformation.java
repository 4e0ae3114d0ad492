package info.calvifen.freewifi.activities;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import info.calvifen.freewifi.R;

import java.util.Hashtable;
import java.util.Map;

/**
 * Collects a name and location, attaches the current Wi-Fi SSID and BSSID, and posts them; moves
 * to HomeScreen only when the server answers "inserted".
 */
public class AskInformation extends AppCompatActivity {
    EditText mName;
    EditText mLocation;
    String name;
    String location;
    private String ssid;
    private String bssid;
    private RequestQueue requestQueue;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_information);
        init();
    }

    private void init() {
        mName = findViewById(R.id.name);
        mLocation = findViewById(R.id.location);

        Button btn = findViewById(R.id.next);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {validation();}
        });

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {finish();}
        });

        TextView back_text = findViewById(R.id.back_text);
        back_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {finish();}
        });
    }

    void validation(){
        name = mName.getText().toString();
        location = mLocation.getText().toString();

        // equals(null) is always false on a non-null String, so only the empty check decides;
        // whitespace-only input passes.
        if((!name.equals("")) && !(name.equals(null))){
            if(!location.equals("") && !location.equals(null)) {
                // Must run before the request is built, because getParams reads bssid and ssid
                // from the fields it fills.
                getBSSID_SSID();
                sendUserInfoToServer();
            }else{
                mLocation.requestFocus();
                Toast.makeText(this, "Enter location", Toast.LENGTH_SHORT).show();
            }
        }else{
            mName.requestFocus();
            Toast.makeText(this, "Enter name", Toast.LENGTH_SHORT).show();
        }
    }


    private void sendUserInfoToServer(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.portal.example/android_app/.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(AskInformation.this, response, Toast.LENGTH_SHORT).show();
                        // Any other body, including an error message, is only shown as a toast and
                        // leaves this screen open.
                        if(response.equals("inserted")){
                            startActivity(new Intent(AskInformation.this, HomeScreen.class));
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network failures are shown as a toast and leave this screen open.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(AskInformation.this, "Could not send, try again", Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable rejects null values, so a BSSID or SSID the phone doesn't have (no
                // Wi-Fi) is sent empty.
                Map<String,String> params = new Hashtable<String, String>();
                params.put("name",name);
                params.put("location",location);
                params.put("bssid",bssid == null ? "" : bssid);
                params.put("ssid",ssid == null ? "" : ssid);
                // Repeats the "location" key with the same value; the map keeps one entry.
                params.put("location",location);
                return params;
            }

        };

        // One queue for this screen, made on the first submit and stopped when the screen goes.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void getBSSID_SSID() {
        WifiManager mWifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mWifiManager.getConnectionInfo();
        bssid = info.getBSSID();
        // getSSID usually returns the name wrapped in double quotes when it is valid UTF-8.
        ssid = info.getSSID();
    }
}
