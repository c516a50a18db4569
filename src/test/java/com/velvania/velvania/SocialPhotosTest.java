/*
 * Drives a seller's own profile through its photo gallery under Robolectric. Each test signs up an
 * account, makes it a seller and opens its profile. It then clicks the photos row's add button and
 * answers the picker by passing a result back through the activity's shadow. The first test
 * follows one added photo to the server, into the browse grid and into the full-size viewer. The
 * second checks that picking six images brings up the limit alert and stores nothing.
 */
package com.velvania.velvania;

import static com.velvania.velvania.SocialJobsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Gallery photos: a seller adds a photo to the profile gallery, browses them, opens one full size. */
@RunWith(RobolectricTestRunner.class)
public class SocialPhotosTest {
    /**
     * Adapter position of the photos row in the profile's RecyclerView. If rows are added or
     * removed above the photos row, this number must change with them.
     */
    private static final int PHOTOS_ROW = 5; // a seller's profile: header, host, business, style, stats, photos

    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** Signs up an account that is a seller (user type 5) and opens its own profile once the sync knows it. */
    static UserProfileActivity sellerProfile(Account account) throws Exception {
        // Saving seller info starts a profile change. The wait below holds until UserProfile's
        // modifying-seller value reads empty again, so the home screen is opened only after that
        // change has run.
        GeneralUtility.updateSellerInfo(context(), "sellerDesc", "Guided walks");
        waitFor(() -> UserProfile.get(context()).getModifyingSellerProfile().equals(""));
        HomeActivity home = home();
        // Waits until the locally stored profile reports user type 5 before opening the profile
        // from the More tab, so the screen opened is laid out for a seller.
        waitFor(() -> Integer.valueOf(5).equals(ModelLab.get(context()).getMyInfo().getUserType()));
        return fromMore(home, R.id.myProfileLayout, UserProfileActivity.class);
    }

    @Test
    public void addGalleryPhotoThenBrowseAndOpenIt() throws Exception {
        Account ann = signUp("Ann Photos");
        UserProfileActivity profile = sellerProfile(ann);

        View photos = SocialProfileTest.row(profile, PHOTOS_ROW);
        photos.findViewById(R.id.addPhoto).performClick();
        // The add button starts an activity for result. Its intent is answered with RESULT_OK and
        // a single data Uri, which is the one-photo shape of a picker result.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(SocialEditProfileTest.pickedImage()));
        // The upload has reached the server once the user's "photos" field there contains a "no"
        // key, which means at least one stored photo record.
        waitFor(() -> serverUser(ann, "photos").contains("\"no\""));

        SocialProfileTest.row(profile, PHOTOS_ROW).findViewById(R.id.seeAllPhotoSmall).performClick();
        PhotosViewActivity browse = next(profile, PhotosViewActivity.class);
        GridView grid = browse.findViewById(R.id.gridView);
        // Waits until both the grid's adapter and the local file lookup report exactly one photo,
        // since either may catch up first.
        waitFor(() -> grid.getAdapter().getCount() == 1 && ModelLab.get(context()).getBrowserFilesByUserNo(ann.no, 30, null, null).size() == 1);
        // Lets pending layout run so that getChildAt(0) below returns a laid-out child.
        idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        FeedPhotoViewActivity full = next(browse, FeedPhotoViewActivity.class);
        // The viewer gets the photo addresses in its "photoUrls" extra. The first one must name
        // the file number of the single locally stored photo, which ties the click to that record.
        assertTrue(full.getIntent().getStringArrayListExtra("photoUrls").get(0).contains("files/getFiles&fileNo="
                + ModelLab.get(context()).getBrowserFilesByUserNo(ann.no, 30, null, null).get(0).getFileNo()));
    }

    @Test
    public void pickingMoreThanFivePhotosShowsTheLimitAndUploadsNone() throws Exception {
        Account ann = signUp("Ann Many");
        UserProfileActivity profile = sellerProfile(ann);
        SocialProfileTest.row(profile, PHOTOS_ROW).findViewById(R.id.addPhoto).performClick();
        // newRawUri starts the clip with one item and the loop adds five more, so the picker
        // result carries six Uris.
        ClipData picks = ClipData.newRawUri("photos", SocialEditProfileTest.pickedImage());
        for (int i = 0; i < 5; i++) {
            picks.addItem(new ClipData.Item(SocialEditProfileTest.pickedImage()));
        }
        Intent result = new Intent();
        result.setClipData(picks);
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        assertEquals(profile.getString(R.string.USERPROFILE_MAXPHOTOSALERT),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Together with the limit alert above, an empty local lookup shows that none of the six
        // picks was uploaded.
        assertEquals(0, ModelLab.get(context()).getBrowserFilesByUserNo(ann.no, 30, null, null).size());
    }
}
