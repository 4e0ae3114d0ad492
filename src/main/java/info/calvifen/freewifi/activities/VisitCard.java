package info.calvifen.freewifi.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import info.calvifen.freewifi.R;

/**
 * The visit card of the hotspot the phone is on: the name and link ConnectWIFI saved for it.
 */
public class VisitCard extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] hotspot = OpenWebPage.savedHotspot(this);
        // savedHotspot has already toasted and finished when nothing is saved for this nasid.
        if (hotspot == null) {
            return;
        }
        setContentView(R.layout.visit_card);
        TextView mName = findViewById(R.id.name);
        TextView mLink = findViewById(R.id.link);
        // Index 0 is the name and 1 the link, in the order savedHotspot builds them.
        mName.setText(hotspot[0]);
        mLink.setText(hotspot[1]);
    }
}
