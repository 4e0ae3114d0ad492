package info.calvifen.freewifi.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import info.calvifen.freewifi.R;
import info.calvifen.freewifi.vpn.LocalVPNService;

/**
 * Main menu: starts the local VPN and opens the option screens.
 */
public class HomeScreen extends AppCompatActivity {
    /**
     * Arbitrary request code that ties the consent result back to startVPN.
     */
    private static final int VPN_REQUEST_CODE = 0x0F;
    private Button activate;
    private Button deactivate;
    private Intent intent;
    private ParcelFileDescriptor mInterface;
    private Toolbar toolbar;
    private LinearLayout option1;
    private LinearLayout option2;
    private LinearLayout option3;
    private LinearLayout option4;
    private LinearLayout option5;
    /**
     * True from VPN start until the service broadcasts running, so onResume keeps the button
     * disabled during startup.
     */
    private boolean waitingForVPNStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialization();
        listener();
    }

    private void initialization() {
        // Must run before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.home_screen);
        toolbar = findViewById(R.id.toolbar);
        activate = findViewById(R.id.activate);
        toolbar.inflateMenu(R.menu.menus);
        setSupportActionBar(toolbar);
        option1 = findViewById(R.id.option1);
        option2 = findViewById(R.id.option2);
        option3 = findViewById(R.id.option3);
        option4 = findViewById(R.id.option4);
        option5 = findViewById(R.id.option5);
        waitingForVPNStart = false;
        // Unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(vpnStateReceiver,
                new IntentFilter("info.calvifen.freewifi.VPN_STATE"));
    }

    private void listener(){

        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVPN();
            }
        });
        option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sPref = getSharedPreferences("isRegister", MODE_PRIVATE);
                String status = sPref.getString("isFBLogedIn","no");
                // Users not yet logged in go to the login screen first; others open option 1
                // directly.
                if (status.equals("no")) {
                    Intent fbIntent = new Intent(HomeScreen.this, LoginWithFB.class);
                    startActivity(fbIntent);
                }else{
                    Intent goToMainPage = new Intent(HomeScreen.this, OpenWebPage.class);
                    goToMainPage.putExtra("option","1");
                    startActivity(goToMainPage);
                }
            }
        });
        option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToMainPage = new Intent(HomeScreen.this, Survey.class);
                startActivity(goToMainPage);
            }
        });
        option3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeScreen.this, DeviceInformation.class));
            }
        });
        option4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToMainPage = new Intent(HomeScreen.this, OpenWebPage.class);
                goToMainPage.putExtra("option","4");
                startActivity(goToMainPage);
            }
        });
        option5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToMainPage = new Intent(HomeScreen.this, VisitCard.class);
                goToMainPage.putExtra("option","5");
                startActivity(goToMainPage);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    private void startVPN() {
        // A non-null intent means the user must grant VPN consent first; null means consent is
        // already given, so the result handler is called directly with RESULT_OK.
        Intent vpnIntent = VpnService.prepare(this);
        if (vpnIntent != null)
            startActivityForResult(vpnIntent, VPN_REQUEST_CODE);
        else
            onActivityResult(VPN_REQUEST_CODE, RESULT_OK, null);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (request == VPN_REQUEST_CODE && result == RESULT_OK) {
            waitingForVPNStart = true;
            startService(new Intent(this, LocalVPNService.class));
            // Disables the button at once instead of waiting for the service broadcast.
            enableButton(false);
        }
    }
    private BroadcastReceiver vpnStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("info.calvifen.freewifi.VPN_STATE".equals(intent.getAction()))
            {
                // Only a running state clears the flag; a stop broadcast does not re-enable the
                // button until the next onResume.
                if (intent.getBooleanExtra("running", false))
                    waitingForVPNStart = false;
            }
        }
    };


    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(vpnStateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enabled only when no start is pending and the service reports it is not running.
        enableButton(!waitingForVPNStart && !LocalVPNService.isRunning());
    }


    private void enableButton(boolean enable)
    {

        // Disabled state shows the stop label, but the button cannot be pressed in that state.
        Button vpnButton = findViewById(R.id.activate);
        if (enable) {
            vpnButton.setEnabled(true);
            vpnButton.setText(R.string.start_vpn);
            vpnButton.setBackground(getResources().getDrawable(R.drawable.custom_button_white));
            vpnButton.setTextColor(getResources().getColor(R.color.white));
        }
        else {
            vpnButton.setEnabled(false);
            vpnButton.setText(R.string.stop_vpn);
            vpnButton.setBackground(getResources().getDrawable(R.drawable.custom_button_green));
            vpnButton.setTextColor(getResources().getColor(R.color.white));

        }
    }
}
