/*
 * Exercises profile editing through the real screens. UserProfileActivity opens
 * ChangeUsernameActivity, SelectTripStyleActivity, and CropImageActivity after a gallery pick, and
 * each finished screen's result is handed back with returnResult. After every change the test
 * waits until UserProfile.getModifying2021Profile is empty, then reads the field back from the
 * backend with serverUser. Each test starts through the shared start() and closes its screens in
 * tearDown.
 */
package com.velvania.velvania;

import static com.velvania.velvania.SocialJobsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** My name, travel style, avatar and cover photo (picked, cropped, uploaded). */
@RunWith(RobolectricTestRunner.class)
public class SocialEditProfileTest {
    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** A JPEG in the app's cache, as a gallery pick hands it over. */
    static Uri pickedImage() throws Exception {
        // System.nanoTime keeps each file name distinct, so the avatar pick and the cover pick in
        // one test write two files instead of overwriting one.
        File file = new File(context().getCacheDir(), "picked" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Compressing a real 400x300 bitmap at quality 90 gives the cropper an actual JPEG to
            // decode, not an empty file.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Taps a photo of my profile, picks an image, crops it in the cropper and hands the crop back. */
    static void pickAndCrop(UserProfileActivity profile, int photoId) throws Exception {
        SocialProfileTest.row(profile, 0).findViewById(photoId).performClick();
        // Answers the gallery intent that the click started with RESULT_OK and the picked file as
        // its data, as a gallery app returns it.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(pickedImage()));
        CropImageActivity crop = next(profile, CropImageActivity.class);
        // Walks the cropper's layout by child position: the content view, its first child, then
        // that child's second child, taken as the button row. Any change to CropImageActivity's
        // layout breaks this path.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        buttons.getChildAt(1).performClick();
        // Passes the cropper's result code and intent back to the profile screen, which then
        // handles the cropped image.
        returnResult(profile, crop);
    }

    @Test
    public void changeNameStyleAvatarAndCover() throws Exception {
        Account ann = signUp("Ann Edit");
        UserProfileActivity profile = fromMore(home(), R.id.myProfileLayout, UserProfileActivity.class);
        UserProfile me = UserProfile.get(context());

        // name
        SocialProfileTest.row(profile, 0).findViewById(R.id.userName).performClick();
        ChangeUsernameActivity rename = next(profile, ChangeUsernameActivity.class);
        ((TextView) rename.findViewById(R.id.userName)).setText(" Ann Renamed ");
        // The up button saves and finishes the screen. Robolectric does not deliver the result by
        // itself, so returnResult hands it to the profile screen.
        shadowOf(rename).clickMenuItem(android.R.id.home);
        returnResult(profile, rename);
        assertEquals("Ann Renamed", ((TextView) SocialProfileTest.row(profile, 0).findViewById(R.id.userName)).getText().toString().trim());
        // An empty modifying value marks the profile change as sent, so the server read that
        // follows sees the new name.
        waitFor(() -> me.getModifying2021Profile().equals(""));
        assertEquals("Ann Renamed", serverUser(ann, "name"));

        // travel style: the first style
        SocialProfileTest.row(profile, 1).performClick();
        SelectTripStyleActivity style = next(profile, SelectTripStyleActivity.class);
        RecyclerView styles = style.findViewById(R.id.tripstyle_recycler_view);
        // Clicking position 0 makes the stored theme "0;", the index of the chosen style followed
        // by a semicolon, both locally and on the backend.
        styles.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(style).clickMenuItem(android.R.id.home);
        returnResult(profile, style);
        assertEquals("0;", ModelLab.get(context()).getMyInfo().getTravelTheme());
        waitFor(() -> me.getModifying2021Profile().equals(""));
        assertEquals("0;", serverUser(ann, "travelTheme"));

        // avatar, cropped square, and cover
        pickAndCrop(profile, R.id.userPhoto);
        // Polls the backend until photoPath is non-empty, the sign that the cropped avatar was
        // uploaded.
        waitFor(() -> !serverUser(ann, "photoPath").isEmpty());
        // The local copy lives under files/velvania, named by the profile's userPhoto value, and
        // must still exist after the upload.
        assertTrue(new File(context().getFilesDir(), "velvania/" + me.getUserPhoto()).isFile());
        pickAndCrop(profile, R.id.coverPhoto);
        waitFor(() -> !serverUser(ann, "coverPhoto").isEmpty());
        assertTrue(new File(context().getFilesDir(), "velvania/" + me.getCoverPhoto()).isFile());
    }

    @Test
    public void blankNameKeepsTheRenameScreenOpenAndMarksTheField() throws Exception {
        Account ann = signUp("Ann Blank");
        UserProfileActivity profile = fromMore(home(), R.id.myProfileLayout, UserProfileActivity.class);
        SocialProfileTest.row(profile, 0).findViewById(R.id.userName).performClick();
        ChangeUsernameActivity rename = next(profile, ChangeUsernameActivity.class);
        TextView name = rename.findViewById(R.id.userName);
        name.setText("   ");
        // The field turns red as soon as its text is only spaces, before any save is tried.
        assertEquals(Color.RED, ((ColorDrawable) name.getBackground()).getColor());
        shadowOf(rename).clickMenuItem(android.R.id.home);
        // On a blank name the screen refuses to finish, and the profile keeps the name given at
        // sign-up.
        assertFalse(rename.isFinishing());
        assertEquals(ann.name, UserProfile.get(context()).getUserName());
    }
}
