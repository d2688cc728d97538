/*
 * Finds the launcher activity by querying the package manager for MAIN with LAUNCHER in this
 * package and runs it through setup. It then walks the decor view to print every visible non-empty
 * text and draws the view into a bitmap saved as PNG.
 */
package com.draralio.pt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher does, in Robolectric: prints the texts of the screen its
 * MAIN/LAUNCHER activity shows and saves a screenshot to target/start.png. Run by the README's
 * start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ApplicationProvider.getApplicationContext().getPackageName());
        // Takes the first match; if the package had no launcher activity, get(0) would throw.
        String name = ApplicationProvider.getApplicationContext().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        // setup runs the lifecycle to a resumed, visible state, so the decor view is laid out and
        // has a size for the bitmap.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + name + ":");
        print(screen);
        // The NATIVE graphics mode on the class makes draw produce real pixels in this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // try-with-resources closes the file; the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void print(View view) {
        // A view that is not visible is skipped with all its children, so texts of hidden parts
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews too, so their labels are printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
