package com.alvoza.alvoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kinda.alert.KAlertDialog;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Used as me's profile_image in the tests that expect the "First things first" picture
     * warning.
     */
    private static final String AVATAR = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/profile_images%2Favatar.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";
    /**
     * Filters entry for uid me asking for females aged 18 to 40. Every user gets age 25, so only
     * sex decides a match. The trailing comma and space let the users node follow directly.
     */
    private static final String FILTER = "'Filters': {'me': {'gender_show': 'female', 'age_min': 18, 'age_max': 40}}, ";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void signIn() {
        System.setProperty("firebase.auth.uid", "me");
        // Registers Picasso's content provider so that Picasso has a Context, as it would on a
        // normal app start.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void signOut() {
        // Both are cleared here, since signedOutGoesToSignup and emailWarningShowsUntilVerified
        // change them and system properties outlive a test.
        System.clearProperty("firebase.auth.uid");
        System.clearProperty("firebase.auth.email_verified");
    }

    /** Writes the database, in JSON with ' for ", and names it in the settings. */
    private void database(String json) throws Exception {
        // A new file per call gives FirebaseDatabase.getInstance a new path, so it rereads instead
        // of returning the previous test's cached tree.
        File file = folder.newFile();
        // Quotes are swapped and braces added, so database("'a': 1") writes {"a": 1}.
        Files.writeString(file.toPath(), "{" + json.replace('\'', '"') + "}");
        System.setProperty("firebase.database.file", file.getPath());
    }

    private static String user(String id, String sex, String more) {
        // more must begin with ", " when it is not empty. user("bea", "female", "") gives 'bea':
        // {'name': 'bea', 'age': 25, 'sex': 'female', 'device_token': 't-bea'}.
        return "'" + id + "': {'name': '" + id + "', 'age': 25, 'sex': '" + sex + "', 'device_token': 't-" + id + "'" + more + "}";
    }

    private static ActivityController<MainActivity> launch() {
        // setup() runs create, start and resume; the idle that follows delivers the data callbacks
        // those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    private static void idle() {
        // Runs everything posted to the main looper, including delayed posts due within one
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.recycle_item_recommended);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The dialog of that class on screen, or null. */
    private static <T extends Dialog> T showing(Class<T> type) {
        // getShownDialogs also keeps dialogs already closed, so isShowing picks out the open one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    @Test
    public void gridShowsUsersOfTheFilteredSexWithTheirOnlineIcon() throws Exception {
        // Only anna and bea are female. dan is male and me is the viewer, so two rows are
        // expected. me's profile_image is not AVATAR, so no picture warning should appear.
        database(FILTER + "'users': {" + user("me", "male", ", 'profile_image': 'http://127.0.0.1/me.jpg'") + ", "
                + user("anna", "female", ", 'online': 'true', 'thumb_image': 'http://127.0.0.1/anna.jpg'") + ", "
                + user("bea", "female", ", 'online': 'false'") + ", " + user("dan", "male", ", 'online': 'true'") + "}");
        Activity activity = launch().get();

        RecyclerView grid = grid(activity);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getChildCount());
        View anna = grid.getChildAt(0);
        View bea = grid.getChildAt(1);
        assertEquals("anna", text(anna, R.id.nearby_text_id));
        assertEquals("25", text(anna, R.id.nearby_text_age));
        // Unwraps the row image's RoundedDrawable to its bitmap and checks that the bitmap came
        // from load_pic, even though anna has a thumb_image.
        assertEquals(R.drawable.load_pic, shadowOf(((RoundedDrawable) ((ImageView) anna.findViewById(R.id.nearby_img_id)).getDrawable()).getSourceBitmap()).getCreatedFromResId());
        // anna's online is the string 'true', which shows the icon; bea's 'false' hides it.
        assertEquals(View.VISIBLE, anna.findViewById(R.id.user_online_icon).getVisibility());
        assertEquals("bea", text(bea, R.id.nearby_text_id));
        assertEquals(View.GONE, bea.findViewById(R.id.user_online_icon).getVisibility());
        assertNull(showing(ProgressDialog.class));
        assertNull(showing(KAlertDialog.class));
    }

    @Test
    public void tappingARowOpensThatUsersProfileWithTheirPicture() throws Exception {
        database(FILTER + "'users': {" + user("anna", "female", ", 'profile_image': 'http://127.0.0.1/anna.jpg'") + ", "
                + user("bea", "female", "") + "}");
        Activity activity = launch().get();

        // The first row is anna. Clicking it should start User_Profile with that row's id and
        // device token as extras.
        grid(activity).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(User_Profile.class.getName(), intent.getComponent().getClassName());
        assertEquals("anna", intent.getStringExtra("user_id"));
        assertEquals("t-anna", intent.getStringExtra("device_token"));
        // The profile screen is built from the very intent the grid sent.
        ImageView picture = Robolectric.buildActivity(User_Profile.class, intent).setup().get().findViewById(R.id.user_profile_image);
        idle();
        // Glide keeps its request as a tag on the target view, and this check relies on the tag's
        // text naming the requested model URL.
        assertTrue(String.valueOf(picture.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).contains("model=http://127.0.0.1/anna.jpg"));

        // Without a profile_image the layout's picture stays and nothing is loaded.
        picture = Robolectric.buildActivity(User_Profile.class, intent.putExtra("user_id", "bea")).setup().get().findViewById(R.id.user_profile_image);
        idle();
        // No tag means Glide was never asked to load into the view. putExtra above changed the
        // same intent to name bea, who has no profile_image.
        assertNull(picture.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        assertEquals(R.drawable.load_pic, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // Leaving before the data arrives loads nothing into the gone screen.
        Robolectric.buildActivity(User_Profile.class, intent.putExtra("user_id", "anna")).create().start().resume().pause().stop().destroy();
        idle();
    }

    @Test
    public void defaultPictureWarningLeadsToUpload() throws Exception {
        // me's profile_image is AVATAR, which should raise the picture warning as soon as the
        // screen loads.
        database(FILTER + "'users': {" + user("me", "male", ", 'profile_image': '" + AVATAR + "'") + ", " + user("anna", "female", "") + "}");
        Activity activity = launch().get();

        KAlertDialog alert = showing(KAlertDialog.class);
        assertEquals("First things first", shadowOf((AlertDialog) alert).getTitle().toString());
        // The confirm button should start EditProfile with reason "pic" and close the alert.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditProfile.class.getName(), intent.getComponent().getClassName());
        assertEquals("pic", intent.getStringExtra("reason"));
        assertFalse(alert.isShowing());
    }

    @Test
    public void emailWarningShowsUntilVerified() throws Exception {
        database(FILTER + "'users': {" + user("anna", "female", "") + "}");
        assertEquals(View.VISIBLE, launch().get().findViewById(R.id.message_verify).getVisibility());

        // The same database file is relaunched, and only the verified flag differs.
        System.setProperty("firebase.auth.email_verified", "true");
        assertEquals(View.GONE, launch().get().findViewById(R.id.message_verify).getVisibility());
    }

    @Test
    public void nothingMatchingOffersSettingsOrClose() throws Exception {
        // The only other user is male, so no one matches the female filter. The expected result is
        // the empty-result alert with no progress dialog left open.
        database(FILTER + "'users': {" + user("dan", "male", "") + "}");
        Activity activity = launch().get();

        KAlertDialog alert = showing(KAlertDialog.class);
        assertEquals("There is nothing here", shadowOf((AlertDialog) alert).getTitle().toString());
        assertNull(showing(ProgressDialog.class));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Confirming opens Filter with reason "no-content".
        assertEquals(Filter.class.getName(), intent.getComponent().getClassName());
        assertEquals("no-content", intent.getStringExtra("reason"));

        // A second launch on the same file reuses the cached database and should show the same
        // alert again.
        activity = launch().get();
        alert = showing(KAlertDialog.class);
        // Cancel only closes the alert and starts nothing.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(alert.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void userWithoutFiltersGetsNoGrid() throws Exception {
        // There is no Filters node for me, so the grid gets no adapter, and no dialog or activity
        // follows.
        database("'users': {" + user("anna", "female", "") + "}");
        Activity activity = launch().get();

        assertNull(grid(activity).getAdapter());
        assertNull(showing(KAlertDialog.class));
        assertNull(showing(ProgressDialog.class));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingTheScreenStopsItsListeners() throws Exception {
        database(FILTER + "'users': {" + user("me", "male", ", 'profile_image': '" + AVATAR + "'") + ", " + user("anna", "female", "") + "}");
        // Stopped before the filter arrives: no grid is built.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop();
        idle();
        assertNull(grid(controller.get()).getAdapter());

        // A full launch builds the adapter, which is kept for a check after destroy.
        controller = launch();
        RecyclerView.Adapter<?> adapter = grid(controller.get()).getAdapter();
        controller.pause().stop().destroy();
        assertEquals(0, adapter.getItemCount()); // the grid's adapter has stopped

        // Gone before the data arrives: no warning for a screen that is not there.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop().destroy();
        idle();
        assertNull(showing(KAlertDialog.class));
    }

    @Test
    public void signedOutGoesToSignup() throws Exception {
        // Clears the uid that signIn set, so getCurrentUser returns null and the launcher must
        // send the user to signup.
        System.clearProperty("firebase.auth.uid");
        database(FILTER + "'users': {" + user("anna", "female", "") + "}");
        Activity activity = launch().get();

        assertEquals(SignupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrollPositionIsKeptAcrossStopAndResume() throws Exception {
        // 'me': {} is an empty record. The ids u10 to u29 all have two digits, so their key order
        // equals their number order.
        StringBuilder users = new StringBuilder("'me': {}");
        for (int i = 10; i < 30; i++) {
            users.append(", ").append(user("u" + i, "female", ""));
        }
        database(FILTER + "'users': {" + users + "}");
        ActivityController<MainActivity> controller = launch();
        RecyclerView grid = grid(controller.get());
        LinearLayoutManager layout = (LinearLayoutManager) grid.getLayoutManager();
        // Scrolls down so that the saved position is well past 0.
        grid.scrollToPosition(10);
        idle();
        // This first fully visible row is the position that should come back after stop and
        // restart.
        int position = layout.findFirstCompletelyVisibleItemPosition();

        controller.pause().stop();
        // Moving back to the top while stopped proves the position is restored rather than left in
        // place.
        grid.scrollToPosition(0);
        idle();
        controller.restart().start().resume();
        // The next layout pass shows the stored row again; the adapter that onStart rebuilds comes later.
        grid.layout(0, 0, grid.getWidth(), grid.getHeight());
        // Passes when the saved row is inside the fully visible range after the layout pass.
        assertTrue(position > 0 && layout.findFirstCompletelyVisibleItemPosition() <= position
                && position <= layout.findLastCompletelyVisibleItemPosition());
    }
}
