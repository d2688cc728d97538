/*
 * Routes on the stored login flag: when it is set, MainActivity starts and this activity finishes
 * before any layout is set. Otherwise the login button starts LoginActivity and also finishes this
 * one, so Back does not return here.
 */
package com.draralio.pt.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.draralio.pt.Preference.Preference;
import com.draralio.pt.R;

/**
 * The launcher. A logged-in user goes straight to MainActivity; anyone else gets the login button.
 */
public class SignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Preference.getLoginFlag(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_sign_in);
        findViewById(R.id.btn_login).setOnClickListener(v -> {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });
    }
}
