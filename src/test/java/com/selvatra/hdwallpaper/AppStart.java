/*
 * Locates the launcher activity through the package manager and builds it through its lifecycle
 * with Robolectric. It then prints the action-bar title and walks the content view depth first,
 * printing each visible text, each switch's on or off state and each spinner's entries.
 */
package com.selvatra.hdwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: resolves the manifest's launcher intent, opens that
 * activity and prints the screen's texts. Run by `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The intent comes from the manifest's launcher entry, so the activity is not named in the
        // test.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, resume and visible, so the views are laid out before
        // printing.
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
        // The cast needs the launcher to be an AppCompatActivity, because the support action bar
        // holds the title.
        System.out.println("== " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A hidden or gone view returns before its children are visited, so a collapsed layout
        // prints nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Spinner is itself a ViewGroup, so it must be tested before the ViewGroup branch, or its
        // entries would be walked as children.
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            StringBuilder entries = new StringBuilder();
            for (int i = 0; i < spinner.getCount(); i++) {
                // The selected entry is bracketed: for entries A, B and C with B selected, this
                // prints "spinner: A [B] C".
                entries.append(i == spinner.getSelectedItemPosition() ? " [" : " ").append(spinner.getItemAtPosition(i)).append(i == spinner.getSelectedItemPosition() ? "]" : "");
            }
            System.out.println("spinner:" + entries);
        } else if (view instanceof TextView) {
            // Switches are CompoundButtons and so also TextViews; a checked "Activate" switch
            // prints "Activate (on)".
            String state = view instanceof android.widget.CompoundButton ? (((android.widget.CompoundButton) view).isChecked() ? " (on)" : " (off)") : "";
            System.out.println(((TextView) view).getText() + state);
        } else if (view instanceof ViewGroup) {
            // Only containers recurse; text views and spinners end the walk at their level.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
