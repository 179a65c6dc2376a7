/*
 * Boots the app in Robolectric through a launcher intent and reports what it shows: the
 * application class, each tab's page title, the visible texts of the pager's first child view, and
 * a PNG of the whole window. The activity is set up and the main looper drained before anything is
 * read, so work posted during start-up has run. The native graphics mode on the class gives the
 * window real pixels to draw into the bitmap.
 */
package com.dalsavex.timerapp;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.dalsavex.timerapp.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a phone's launcher would (README: how to start it), prints
 * what the main screen shows and writes its picture to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Robolectric has created LApplication from the manifest; the host installs the one
        // content provider the app relies on, then the launcher starts the main activity.
        Application app = RuntimeEnvironment.getApplication();
        // The provider is set up before the activity is built, so it is in place when the
        // activity's lifecycle starts; TestHost.before does the same for the other tests.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-process");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        // setup() runs create, start, post-create, resume and visible, so the activity has a
        // window whose decor view is drawn below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs what start-up posted to the main thread before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Application: " + app.getClass().getName());
        // Titles are read from the pager adapter at each tab index, not from the tab views.
        for (int i = 0; i < activity.tabLayout.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + activity.viewPager.getAdapter().getPageTitle(i));
        }
        System.out.println("Timer tab:");
        // Walks the pager's first child view depth-first.
        print(activity.viewPager.getChildAt(0));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if width or height
        // is zero, so the view must have been laid out by the steps above.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory of the test run, and
        // FileOutputStream throws if the target directory does not exist.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /**
     * Prints each non-empty TextView text indented by two spaces; a view that is not VISIBLE cuts
     * off its whole subtree, even children that are visible themselves.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels print too.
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
