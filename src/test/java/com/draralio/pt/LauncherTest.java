/*
 * Checks where the SignInActivity launch screen sends the user, based only on the stored login
 * flag. Without the flag, a button leads to LoginActivity; with it, MainActivity starts straight
 * away. The launch screen finishes in both cases.
 */
package com.draralio.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.test.core.app.ApplicationProvider;

import com.draralio.pt.Activities.LoginActivity;
import com.draralio.pt.Activities.MainActivity;
import com.draralio.pt.Activities.SignInActivity;
import com.draralio.pt.Preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void withoutLoginTheButtonOpensLogin() {
        // A fresh Robolectric application stores no login flag, so the screen stays up and shows
        // the login button.
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        Button login = activity.findViewById(R.id.btn_login);
        assertEquals(activity.getString(R.string.login), login.getText().toString());

        login.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedLoginOpensMain() {
        Preference.setLoginFlag(ApplicationProvider.getApplicationContext(), true);
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        // No click is needed: with the flag set, MainActivity is already started during setup.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
