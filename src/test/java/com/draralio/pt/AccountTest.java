/*
 * Drives LoginActivity and UpdateUser under Robolectric against the Backend rule's mock server.
 * Each test sets the replies, fills fields and clicks, then checks the JSON body posted, what
 * Preference holds, the toast and the next activity started. Backend.await idles the main looper
 * until Retrofit's callback has run, so later assertions see the finished state. Tests of invalid
 * input check that the server got zero requests.
 */
package com.draralio.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.draralio.pt.Activities.LoginActivity;
import com.draralio.pt.Activities.MainActivity;
import com.draralio.pt.Activities.SignInActivity;
import com.draralio.pt.Activities.UpdateUser;
import com.draralio.pt.Preference.Preference;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, profile update and logout against the backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Starts the mock server on the host and port of R.string.url before each test and shuts it
     * down after.
     */
    @Rule
    public final Backend backend = new Backend();
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Types into both fields and taps login; any request may still be in flight when this returns.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.edt_email_address)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_pword)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void loginStoresTheUserAndOpensMain() {
        Preference.setStringFirebaseToken(context, "token-1");
        // data is an array holding the user id first and the name second, and the asserts below
        // expect them stored in that order.
        backend.reply("user/signin", "{\"status\":\"1\",\"data\":[\"7\",\"Ana Silva\"]}");
        LoginActivity activity = login("ana@example.pt", "flor123");

        // request waits for the body to arrive, so no await is needed first.
        JsonObject sent = backend.request("user/signin");
        assertEquals(context.getString(R.string.auth_code), sent.get("auth_code").getAsString());
        assertEquals("ana@example.pt", sent.get("user_name").getAsString());
        assertEquals("flor123", sent.get("password").getAsString());
        assertEquals("token-1", sent.get("firebase_token").getAsString());

        // Waiting for isFinishing lets the success callback finish before Preference is read.
        Backend.await(activity::isFinishing);
        assertTrue(Preference.getLoginFlag(context));
        assertEquals("7", Preference.getUserid(context));
        assertEquals("Ana Silva", Preference.getStringName(context));
        assertEquals("ana@example.pt", Preference.getStringEmail(context));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedLoginShowsTheServersMessageAndStays() {
        // HTTP 200 with status "0" counts as a refusal, and the server's message is expected as
        // the toast text.
        backend.reply("user/signin", "{\"status\":\"0\",\"message\":\"Email ou palavra-passe errados\"}");
        LoginActivity activity = login("ana@example.pt", "wrong");
        Backend.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Email ou palavra-passe errados", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(Preference.getLoginFlag(context));
    }

    @Test
    public void loginWithAnEmptyFieldSendsNothing() {
        login("ana@example.pt", "");
        // An always-true condition idles the looper once, letting the posted toast be shown before
        // it is read.
        Backend.await(() -> true);
        assertEquals(context.getString(R.string.please_fill_the_valid_data_first), ShadowToast.getTextOfLatestToast());
        // getRequestCount counts every request the server got, so zero shows validation stopped
        // the call.
        assertEquals(0, backend.server.getRequestCount());
    }

    @Test
    public void loginsBackArrowOpensSignIn() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.img_back_arrow).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Preference is seeded before the activity starts, because UpdateUser fills name and email
     * from it; the two asserts check that prefill before the fields are overwritten.
     */
    private UpdateUser profile(String password, String confirmation) {
        Preference.setUserid(context, "7");
        Preference.setStringName(context, "Ana Silva");
        Preference.setStringEmail(context, "ana@example.pt");
        Preference.setStringFirebaseToken(context, "token-1");
        UpdateUser activity = Robolectric.setupActivity(UpdateUser.class);
        assertEquals("Ana Silva", ((EditText) activity.findViewById(R.id.edt_name)).getText().toString());
        assertEquals("ana@example.pt", ((EditText) activity.findViewById(R.id.edt_email_address)).getText().toString());
        ((EditText) activity.findViewById(R.id.edt_name)).setText("Ana Sousa");
        ((EditText) activity.findViewById(R.id.edt_email_address)).setText("ana.sousa@example.pt");
        ((EditText) activity.findViewById(R.id.edt_pword)).setText(password);
        ((EditText) activity.findViewById(R.id.edt_cpword)).setText(confirmation);
        activity.findViewById(R.id.btn_save_product).performClick();
        return activity;
    }

    @Test
    public void profileUpdateSendsAndStoresTheNewData() {
        // The profile update posts to user/signup, and the asserts expect user_id and
        // firebase_token among its fields.
        backend.reply("user/signup", "{\"status\":\"1\",\"message\":\"ok\"}");
        UpdateUser activity = profile("nova", "nova");

        JsonObject sent = backend.request("user/signup");
        assertEquals(context.getString(R.string.auth_code), sent.get("auth_code").getAsString());
        assertEquals("Ana Sousa", sent.get("user_name").getAsString());
        assertEquals("ana.sousa@example.pt", sent.get("user_email").getAsString());
        assertEquals("nova", sent.get("password").getAsString());
        assertEquals("7", sent.get("user_id").getAsString());
        assertEquals("token-1", sent.get("firebase_token").getAsString());

        Backend.await(activity::isFinishing);
        assertEquals("Ana Sousa", Preference.getStringName(context));
        assertEquals("ana.sousa@example.pt", Preference.getStringEmail(context));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileWithAnUnconfirmedPasswordSendsNothing() {
        // A password and confirmation that differ are rejected with the same toast as an empty
        // login field.
        profile("nova", "outra");
        Backend.await(() -> true);
        assertEquals(context.getString(R.string.please_fill_the_valid_data_first), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.server.getRequestCount());
    }

    @Test
    public void logoutClearsTheStoredLoginAndOpensSignIn() {
        // All three values are set first, so clearing them can be seen.
        Preference.setLoginFlag(context, true);
        Preference.setUserid(context, "7");
        Preference.setStringFirebaseToken(context, "token-1");
        UpdateUser activity = Robolectric.setupActivity(UpdateUser.class);
        activity.findViewById(R.id.btn_logout).performClick();
        // Logout asks for confirmation; only the positive button leads to the clearing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(activity::isFinishing);

        assertFalse(Preference.getLoginFlag(context));
        // Cleared values read back as empty strings, not null.
        assertEquals("", Preference.getUserid(context));
        assertEquals("", Preference.getStringFirebaseToken(context));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
    }
}
