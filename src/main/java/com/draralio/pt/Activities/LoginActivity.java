/*
 * Signs a user in with a username and password. The login button first runs verify, then shows a
 * progress dialog and posts auth_code, the entered name and password, and the stored Firebase
 * token to the login endpoint. A reply status of "0" shows the server's message. Any other status
 * marks the user as logged in, stores the name, email and user id taken from the reply, and opens
 * MainActivity. The back arrow goes to SignInActivity.
 */
package com.draralio.pt.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.draralio.pt.API.Api;
import com.draralio.pt.Preference.Preference;
import com.draralio.pt.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends AppCompatActivity {
    ImageView backArrow;
    TextView pageName;
    EditText pword;
    private ProgressDialog progressDialog;
    EditText email;
    Button login;

    Preference prefs = new Preference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        backArrow = findViewById(R.id.img_back_arrow);
        pageName =findViewById(R.id.txt_name);
        pword =findViewById(R.id.edt_pword);
        email = findViewById(R.id.edt_email_address);
        login = findViewById(R.id.btn_login);

        // Not cancelable, so the user cannot close it with back or an outside tap. Each branch of
        // the callback dismisses it, and the success branch does so before reading the body.
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setCancelable(false);

        pageName.setText(R.string.login);
        clicks();
    }

    private void clicks(){

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts SignInActivity explicitly and finishes, so this screen does not stay on
                // the back stack.
                startActivity(new Intent(getApplicationContext(), SignInActivity.class));
                finish();
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(verify()) {
                    progressDialog.show();
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(getResources().getString(R.string.url))
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

                    Api api = retrofit.create(Api.class);

                    JsonObject param = new JsonObject();
                    param.addProperty("auth_code", getResources().getString(R.string.auth_code));
                    // The email field's text is sent as user_name, and the same text is later
                    // stored as the email.
                    param.addProperty("user_name", email.getText().toString());
                    param.addProperty("password", pword.getText().toString());
                    param.addProperty("firebase_token", prefs.getStringFirebaseToken(LoginActivity.this));
                    Call<JsonObject> call = api.login(param);
                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (response.isSuccessful()) {
                                progressDialog.dismiss();
                                Log.e("userid", "" + String.valueOf(response.body()));
                                // The status is compared as a string, so a numeric 0 in the JSON
                                // also matches, because getAsString turns it into "0".
                                if (response.body().getAsJsonObject().get("status").getAsString().equals("0")) {
                                    Toast.makeText(LoginActivity.this, "" + response.body().getAsJsonObject().get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                } else {
                                    // All values are written before startActivity is called.
                                    prefs.setLoginFlag(LoginActivity.this, true);
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    // data must be an array holding the user id at index 0 and the
                                    // name at index 1. For example, ["42","name"] stores user id
                                    // 42 and the name "name".
                                    prefs.setStringName(getApplicationContext(), response.body().getAsJsonObject().get("data").getAsJsonArray().get(1).getAsString());
                                    prefs.setStringEmail(getApplicationContext(), email.getText().toString());
                                    Log.e("userid", "" + response.body().getAsJsonObject().get("data").getAsJsonArray().get(0).getAsString());
                                    prefs.setUserid(getBaseContext(), response.body().getAsJsonObject().get("data").getAsJsonArray().get(0).getAsString());
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // A non-2xx HTTP status shows a generic localized error instead of
                                // any server message.
                                Toast.makeText(LoginActivity.this, "" + getResources().getString(R.string.login_error_message), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // A network failure only closes the dialog, and no message is shown.
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Both fields are always checked, so one toast covers either field or both being empty. Only
     * an exactly empty string fails, so input of spaces alone passes.
     */
    private boolean verify() {
        boolean valid = true;
        if (email.getText().toString().equals("")) {
            valid = false;

        }
        if (pword.getText().toString().equals("")) {

            valid = false;

        }

        if (!valid)
            Toast.makeText(getBaseContext(), R.string.please_fill_the_valid_data_first, Toast.LENGTH_LONG).show();
        return valid;
    }
}
