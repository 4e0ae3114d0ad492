/*
 * Stand-in for the support library's AppCompatActivity, which no registry here serves: only the
 * member the app calls, handed on to the framework's Activity.
 */
package android.support.v7.app;

import android.app.Activity;
import android.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /**
     * Takes the framework Toolbar, unlike the support library, which takes its v7 Toolbar.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
