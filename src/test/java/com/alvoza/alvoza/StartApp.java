package com.alvoza.alvoza;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The README's start command: runs the launcher under Robolectric on the database file and user that
 * the settings name, lets the main looper run, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Gives Picasso a Context before the grid starts loading row pictures.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the listener callbacks posted to the main looper deliver their data before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        RecyclerView grid = activity.findViewById(R.id.recycle_item_recommended);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            // A row counts as online only when its icon is VISIBLE, and GONE or INVISIBLE both
            // print nothing.
            boolean online = row.findViewById(R.id.user_online_icon).getVisibility() == View.VISIBLE;
            System.out.println("Row: " + ((TextView) row.findViewById(R.id.nearby_text_id)).getText() + ", "
                    + ((TextView) row.findViewById(R.id.nearby_text_age)).getText() + (online ? ", online" : ""));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": "
                        + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        boolean warning = activity.findViewById(R.id.message_verify).getVisibility() == View.VISIBLE;
        System.out.println("Email warning: " + (warning ? "shown" : "hidden"));
        // Each call removes one started intent from the queue, so the loop prints them in order
        // and ends at null.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("Started: " + started.getComponent().getShortClassName() + " " + started.getExtras());
        }
    }
}
