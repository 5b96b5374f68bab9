/*
 * Opens AdActivity at launch and then finishes, so pressing back from there does not return to
 * this screen.
 */
package com.bridedor.saints;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, AdActivity.class);
        startActivity(intent);
        finish();
    }
}
