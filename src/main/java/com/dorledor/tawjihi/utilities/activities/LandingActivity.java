/*
 * An entry screen that ensures the app's dynamic data is loaded, then forwards to MainActivity and
 * closes itself. If the data is already there it forwards at once. Otherwise it calls
 * getDynamicData, passing itself as the Invoker, and forwarding happens only when invoke() is
 * called.
 */
package com.dorledor.tawjihi.utilities.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.utility.Invoker;

public class LandingActivity extends AppCompatActivity implements Invoker {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        if (!UtilityManager.hasDynamic()) {
            UtilityManager.getInstance(this).getDynamicData(this);
        } else {
            invoke();
        }
    }

    @Override
    public void invoke() {
        // Sets MainActivity's static hideDialogs flag before starting it, so the flag is in place
        // when MainActivity runs.
        MainActivity.hideDialogs = true;

        Intent intent = new Intent(LandingActivity.this, MainActivity.class);
        // The intent that started this screen is handed on whole under "intent", so its extras
        // reach MainActivity.
        intent.putExtra("intent", getIntent());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void invoke(Object object) {

    }
}
