package info.calvifen.freewifi.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * One survey answer, posted with the user's name and email and the hotspot's nasid; closes when
 * the server answers "inserted".
 */
public class Survey extends AppCompatActivity {
    /**
     * Kept in a field because getParams reads it later, when Volley builds the request body.
     */
    EditText mAnswer;
    String answer;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey);
        mAnswer = findViewById(R.id.answer);
        Button btn = findViewById(R.id.send);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {validation();}
        });
    }

    void validation(){
        answer = mAnswer.getText().toString();
        // Only an empty string is refused; an answer of spaces is sent.
        if (!answer.equals("")) {
            sendAnswerToServer();
        } else {
            mAnswer.requestFocus();
            Toast.makeText(this, "Enter answer", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendAnswerToServer(){
        final SharedPreferences sPref = getSharedPreferences("Registration", MODE_PRIVATE);
        // Read once here on the main thread and captured for getParams.
        final String nasid = OpenWebPage.currentNasid(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.portal.example/android_app/survey.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Whatever the server answers is shown; only the exact text "inserted"
                        // closes the screen, so any other answer leaves the typed answer for
                        // another try.
                        Toast.makeText(Survey.this, response, Toast.LENGTH_SHORT).show();
                        if(response.equals("inserted")){
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable rejects null values, so every value here must be non-null:
                // currentNasid falls back to "36" and answer comes from getText().toString().
                Map<String,String> params = new Hashtable<String, String>();
                // With no registration stored, the literal text "null" is posted, not an empty
                // field.
                params.put("name", sPref.getString("name", "null"));
                params.put("email", sPref.getString("email", "null"));
                params.put("nasid", nasid);
                params.put("answer", answer);
                return params;
            }

        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
}
