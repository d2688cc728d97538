/*
 * Shows a form for editing the signed-in user's name, email and password, filled from values kept
 * in Preference, and also offers logout. onCreate binds the views, fills email and name from
 * Preference, loads the stored image with Glide when it is non-empty, and wires the logout, back
 * and save buttons. Save runs verify first, and only when it passes does it show the progress
 * dialog and post a JSON body through the Api's signup call. Every callback branch dismisses that
 * dialog. A status other than "0" writes the new name and email back to Preference and moves to
 * MainActivity, while logout clears the stored login state, signs out of Google and moves to
 * SignInActivity.
 */
package com.draralio.pt.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonObject;
import com.draralio.pt.API.Api;
import com.draralio.pt.Preference.Preference;
import com.draralio.pt.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UpdateUser extends AppCompatActivity {

    Button btn_logout;
    TextView txt_name;
    ImageView img_back_arrow;
    ImageView profile_pic;
    Button btn_save_product;
    private ProgressDialog progressDialog;
    EditText email, name, pword, cpword;
    /**
     * Every read and write of stored user data in the logout, load and save paths goes through
     * this one Preference instance.
     */
    Preference prefs = new Preference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user);

        pword = findViewById(R.id.edt_pword);
        cpword = findViewById(R.id.edt_cpword);
        email = findViewById(R.id.edt_email_address);
        name = findViewById(R.id.edt_name);
        btn_logout = findViewById(R.id.btn_logout);

        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCancelable(false) stops back presses and outside touches from closing the
                // dialog, so only Yes or No can close it.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        UpdateUser.this);
                alertDialogBuilder.setTitle("Logout");
                alertDialogBuilder
                        .setMessage("Are you sure,You want to Logout?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                        // The login flag, keep-login data and Firebase token are
                                        // cleared before the Google sign-out and the switch of
                                        // screens, so the sign-in screen opens with no stored
                                        // session.
                                        prefs.setLoginFlag(getBaseContext(), false);
                                        prefs.clearKeepLogin(getBaseContext());
                                        prefs.clearFirebaseToken(getBaseContext());
                                        // The same options, which ask for email on top of the
                                        // default sign-in, build both the GoogleApiClient and the
                                        // GoogleSignInClient used for the sign-out.
                                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                                .requestEmail()
                                                .build();
                                        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(getBaseContext())
                                                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                                                .build();
                                        mGoogleApiClient.connect();
                                        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getBaseContext(), gso);
                                        mGoogleSignInClient.signOut();
                                        mGoogleApiClient.disconnect();
                                        Intent intent = new Intent(getBaseContext(), SignInActivity.class);
                                        startActivity(intent);
                                        // finish removes this screen from the stack, so pressing
                                        // back on the sign-in screen does not return here.
                                        finish();
                                    }
                                });
                alertDialogBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        // One non-cancelable progress dialog is created here and reused for each save. It is shown
        // before the request and dismissed in every callback branch, so the user can't close it
        // while a request is in flight.
        progressDialog = new ProgressDialog(UpdateUser.this, R.style.MyTheme);
        progressDialog.setCancelable(false);
        txt_name = findViewById(R.id.txt_name);
        txt_name.setText(R.string.update_user);
        img_back_arrow = findViewById(R.id.img_back_arrow);
        profile_pic = findViewById(R.id.profile_pic);
        btn_save_product = findViewById(R.id.btn_save_product);

        email.setText(prefs.getStringEmail(getBaseContext()));
        name.setText(prefs.getStringName(getBaseContext()));
        // Glide is called only when the stored image string is non-empty. An empty string leaves
        // the picture set in the layout.
        if (!prefs.getStringImage(getBaseContext()).equals(""))
            Glide.with(getBaseContext()).load(prefs.getStringImage(getBaseContext())).into(profile_pic);

        img_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow starts a fresh MainActivity and finishes this one, rather than
                // only popping the stack.
                startActivity(new Intent(UpdateUser.this, MainActivity.class));
                finish();
            }
        });

        btn_save_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // verify shows its own toast when it fails, so a false result simply ends the
                // click with nothing sent.
                if (verify()) {
                    progressDialog.show();
                    // Retrofit and the Api are built anew on each save, with the base URL taken
                    // from the url string resource and Gson converting the JSON bodies.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(getResources().getString(R.string.url))
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                    final Api api = retrofit.create(Api.class);
                    // The body carries the auth code from resources, the form's email, name and
                    // password, and the stored user id and Firebase token. The confirm-password
                    // field is not sent, because it is only compared in verify.
                    final JsonObject object = new JsonObject();
                    object.addProperty("auth_code", getResources().getString(R.string.auth_code));
                    object.addProperty("user_email", email.getText().toString());
                    object.addProperty("user_name", name.getText().toString());
                    object.addProperty("password", pword.getText().toString());
                    object.addProperty("user_id", prefs.getUserid(getBaseContext()));
                    object.addProperty("firebase_token", prefs.getStringFirebaseToken(UpdateUser.this));
                    Call<JsonObject> call = api.signup(object);
                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                            Log.e("body", response.body() + "");
                            Log.e("asd", response + "");
                            // isSuccessful covers HTTP 2xx replies. Within those, the body's
                            // status field decides the outcome.
                            if (response.isSuccessful()) {
                                progressDialog.dismiss();
                                Log.e("userid", response.body() + "");
                                // A status of "0" shows the server's message and leaves the form
                                // open. Any other value, such as "1", sets the login flag, stores
                                // the name and email, and goes to MainActivity.
                                if (response.body().getAsJsonObject().get("status").getAsString().equals("0")) {
                                    Toast.makeText(UpdateUser.this, response.body().getAsJsonObject().get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                } else {
                                    prefs.setLoginFlag(UpdateUser.this, true);
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    // Name and email are taken from the form fields, not from the
                                    // reply, so the stored values match what was sent. The
                                    // password is not stored locally.
                                    prefs.setStringName(getApplicationContext(), name.getText().toString());
                                    prefs.setStringEmail(getApplicationContext(), email.getText().toString());
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // A non-2xx reply shows the generic login error string and not a
                                // message from the server.
                                Toast.makeText(UpdateUser.this, "" + getResources().getString(R.string.login_error_message)
                                        , Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // A network failure closes the dialog and shows a toast, and the form
                            // stays filled.
                            progressDialog.dismiss();
                            Toast.makeText(UpdateUser.this, R.string.somethingwentwrong, Toast.LENGTH_SHORT).show();
                        }
                    });


                }
            }
        });


    }

    /**
     * Returns true only when name, email and password are all non-empty and the password equals
     * the confirmation exactly, so "abc" against "abc " fails. Every check runs even after one
     * fails, so a single toast covers all problems at once. The email text is not checked for
     * format.
     */
    private boolean verify() {
        boolean login = true;
        if (name.getText().toString().equals("")) {
            login = false;
        }
        if (email.getText().toString().equals("")) {
            login = false;
        }
        if (pword.getText().toString().equals("")) {
            login = false;
        } else if (!pword.getText().toString().equals(cpword.getText().toString())) {
            login = false;
        }
        if (!login) {
            Toast.makeText(getBaseContext(), R.string.please_fill_the_valid_data_first, Toast.LENGTH_LONG).show();
        }
        return login;
    }
}
