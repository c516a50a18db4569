/*
 * Five tests drive a seller's coupon flows through the real screens against the backend. They
 * cover: creating a coupon with a picture, then listing, viewing and deleting it; a non-seller's
 * More tab; a save refused for a missing picture and then for a stale token; editing a coupon the
 * server has already deleted; and attaching a coupon to a feed post and opening it from there.
 * Most tests run start(), home() and then becomeSeller(), in that order, because becomeSeller
 * pauses and resumes the HomeActivity that home() built. madeElsewhere creates coupons directly
 * through the service, fill drives the form's picture, option and date dialogs, and couponCell
 * finds a coupon picture in the feed.
 */
package com.velvania.velvania;

import static com.velvania.velvania.CouponJobsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.velvania.velvania.model.Coupon;
import com.velvania.velvania.model.network.AddUpdateCouponRequest;
import com.velvania.velvania.model.network.DeleteCouponRequest;
import com.velvania.velvania.model.network.GetCouponFromServerRequest;
import com.velvania.velvania.utils.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** A seller's coupons: create one with its picture, list, view and delete it; the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {

    @Test
    public void sellerCreatesACouponWithPictureThenListsViewsAndDeletesIt() throws Exception {
        start("Tea Seller");
        // home() has to run first: it keeps the HomeActivity controller that becomeSeller pauses
        // and resumes, and it waits for the access token that later requests use.
        home();
        HomeActivity home = becomeSeller();
        assertEquals(View.VISIBLE, home.moreFragment.getView().findViewById(R.id.sellerLayout).getVisibility());

        CouponActivity form = fromMore(home, R.id.newCouponLayout, CouponActivity.class);
        fill(form, "Free oolong");
        form.findViewById(R.id.saveCoupon).performClick();
        // The form only finishes once the save has gone through, so the coupon is in the local
        // store after this wait.
        AppTestSupport.idleUntil(form::isFinishing, 10000);
        int sellerNo = lab().getMyInfo().getSellerNo();
        Coupon coupon = lab().getMyCoupons(sellerNo).get(0);
        // Benefit option 1 with 20 typed in the percent field is stored as "b1_-20%", and the view
        // screen shows it as "20% off" further down.
        assertEquals("b1_-20%", coupon.getBenefit());
        // Fetching the picture from the backend by coupon number shows that the cropped image was
        // uploaded; any non-empty body passes.
        try (InputStream pic = new URL(BuildConfig.SERVER_URL + "yii/gtps/index.php?r=coupon/getCPic&cNo=" + coupon.getCouponNo()).openStream()) {
            assertTrue(pic.readAllBytes().length > 0);
        }

        PickCouponActivity list = fromMore(home, R.id.myCouponsLayout, PickCouponActivity.class);
        RecyclerView coupons = list.findViewById(R.id.coupons_recycler_view);
        assertEquals(1, rows(coupons));
        assertEquals("Free oolong", ((TextView) row(coupons, 0).findViewById(R.id.couponName)).getText().toString());
        row(coupons, 0).performClick();
        CouponViewActivity view = next(list, CouponViewActivity.class);
        // The two-button layout only becomes visible after the coupon has loaded, so it marks the
        // screen as ready.
        AppTestSupport.idleUntil(() -> view.findViewById(R.id.twoButtonLayout).getVisibility() == View.VISIBLE, 10000);
        assertEquals("Free oolong", ((TextView) view.findViewById(R.id.couponNameTitle)).getText().toString());
        assertEquals("20% off", ((TextView) view.findViewById(R.id.couponCondition)).getText().toString());

        view.findViewById(R.id.deleteCoupon).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(view::isFinishing, 10000);
        assertNull(lab().getCouponByCouponNo(coupon.getCouponNo()));
        UserProfile me = UserProfile.get(context());
        // The server lists no coupons for the seller, so the delete reached the server and not
        // only the local store.
        assertEquals(0, AppTestSupport.service().getCouponsFromServer(new GetCouponFromServerRequest(me.getUserNo(), me.getAccessToken(), sellerNo, 0))
                .blockingFirst().coupons.size());
    }

    @Test
    public void nonSellerSeesNoSellerEntries() throws Exception {
        start("Plain Traveller");
        // Without becomeSeller the seller entries stay GONE.
        assertEquals(View.GONE, home().moreFragment.getView().findViewById(R.id.sellerLayout).getVisibility());
    }

    @Test
    public void newCouponWithoutPictureIsNotSentAndARefusedTokenShowsNotAuthorized() throws Exception {
        start("Noodle Seller");
        home();
        CouponActivity form = fromMore(becomeSeller(), R.id.newCouponLayout, CouponActivity.class);
        ((EditText) form.findViewById(R.id.couponTitle)).setText("Free noodles");
        form.findViewById(R.id.saveCoupon).performClick();
        // With a title but no picture, the save shows the missing-photo notice and the form stays
        // open.
        assertEquals(View.VISIBLE, form.findViewById(R.id.noUploadPhotoView).getVisibility());
        assertTrue(!form.isFinishing());

        fill(form, "Free noodles");
        // The server refuses the replaced token, which leads to the not-authorized message and
        // leaves no coupon stored locally.
        UserProfile.get(context()).setAccessToken("stale-token");
        form.findViewById(R.id.saveCoupon).performClick();
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
        assertEquals(form.getString(R.string.Coupon_Not_Authorized), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(lab().getMyCoupons(lab().getMyInfo().getSellerNo()).isEmpty());
    }

    @Test
    public void editOfACouponDeletedMeanwhileShowsInvalidInput() throws Exception {
        start("Cake Seller");
        home();
        // The coupon is made before becomeSeller, using the token that home() waited for; the
        // local record read later on comes after that sync.
        int couponNo = madeElsewhere("Cake day");
        HomeActivity home = becomeSeller();
        UserProfile me = UserProfile.get(context());
        int sellerNo = lab().getMyInfo().getSellerNo();

        CouponViewActivity view = Robolectric.buildActivity(CouponViewActivity.class, CouponViewActivity.newIntent(home, couponNo)).setup().get();
        AppTestSupport.idleUntil(() -> view.findViewById(R.id.twoButtonLayout).getVisibility() == View.VISIBLE, 10000);
        view.findViewById(R.id.editCoupon).performClick();
        CouponActivity form = next(view, CouponActivity.class);
        assertEquals("Cake day", ((EditText) form.findViewById(R.id.couponTitle)).getText().toString());
        Coupon local = lab().getCouponByCouponNo(couponNo);
        // The coupon is deleted on the server with the code from the local record while the edit
        // form is still open, so the form's save targets a coupon that no longer exists and gets
        // the invalid-input message.
        AppTestSupport.service().deleteCoupon(new DeleteCouponRequest(me.getUserNo(), me.getAccessToken(), couponNo, local.getCode(), me.getUserNo(), sellerNo)).blockingFirst();

        form.findViewById(R.id.saveCoupon).performClick();
        // Checks for null because there may be no dialog at all until the save's answer comes
        // back.
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
        assertEquals(form.getString(R.string.Coupon_Invalid_Input), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sellerPicksACouponForAPostAndItOpensFromThePost() throws Exception {
        start("Bakery Seller");
        home();
        int couponNo = madeElsewhere("Bread day");
        HomeActivity home = becomeSeller();
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        AppTestSupport.idleUntil(() -> home.findViewById(R.id.fragment_feed_recycler_view) != null
                && home.findViewById(R.id.fragment_feed_recycler_view).getVisibility() == View.VISIBLE, 15000);
        RecyclerView feed = home.findViewById(R.id.fragment_feed_recycler_view);
        pastClickGuard();
        // Tapping the first feed row starts the write screen; its intent is built directly,
        // without the type check that next does.
        row(feed, 0).performClick();
        WriteFeedActivity write = Robolectric.buildActivity(WriteFeedActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        write.findViewById(R.id.coupon).performClick();
        PickCouponActivity pick = next(write, PickCouponActivity.class);
        RecyclerView coupons = pick.findViewById(R.id.coupons_recycler_view);
        // One item is expected: the coupon that madeElsewhere created.
        AppTestSupport.idleUntil(() -> coupons.getAdapter().getItemCount() == 1, 10000);
        row(coupons, 0).performClick();
        assertEquals(View.VISIBLE, row(coupons, 0).findViewById(R.id.selectedLayout).getVisibility());
        // Back is sent as a key-down and key-up pair; the picker's result and result code are then
        // passed to the write screen by hand.
        pick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(write).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals(View.VISIBLE, write.findViewById(R.id.couponLayout).getVisibility());
        ((EditText) write.findViewById(R.id.feedText)).setText("Fresh bread today");
        shadowOf(write).clickMenuItem(R.id.postFeed);
        // Passes the write screen's result to home, as Android would do when the post screen
        // closes.
        shadowOf(home).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());

        AppTestSupport.idleUntil(() -> couponCell(feed) != null, 15000);
        pastClickGuard();
        couponCell(feed).performClick();
        CouponViewActivity view = next(home, CouponViewActivity.class);
        // The coupon view is opened with the same number that madeElsewhere returned.
        assertEquals(couponNo, view.getIntent().getIntExtra("couponNo", 0));
        AppTestSupport.idleUntil(() -> ((TextView) view.findViewById(R.id.couponNameTitle)).getText().toString().equals("Bread day"), 10000);
    }

    /** The coupon picture of the first post in the feed that carries one. */
    static View couponCell(RecyclerView feed) {
        // rows lays the feed out again on each pass and counts only laid-out child views, not
        // every item in the adapter.
        for (int i = 0; i < rows(feed); i++) {
            View photo = feed.getChildAt(i).findViewById(R.id.couponPhoto);
            if (photo != null) {
                return photo;
            }
        }
        // Returns null while no laid-out row has a coupon picture; the caller's idleUntil keeps
        // polling until one appears.
        return null;
    }

    /** A coupon the seller made on another device (the server makes the account a seller with its first coupon). */
    static int madeElsewhere(String title) {
        UserProfile me = UserProfile.get(context());
        AddUpdateCouponRequest made = new AddUpdateCouponRequest();
        made.setUserNo(me.getUserNo());
        made.setAuthorNo(me.getUserNo());
        made.setAccessToken(me.getAccessToken());
        made.setTitle(title);
        made.setPic(me.getUserNo() + "-1.jpg");
        made.setBenefit("b1_-10%");
        made.setCond("NA");
        made.setTerms("Once");
        made.setValidFrom("2027-01-01 00:00:00");
        made.setValidTo("2027-01-31 23:59:00");
        // The coupon number is read from the JSON object in the response's coupon field.
        return AppTestSupport.service().addUpdateCoupon(made).blockingFirst().coupon.get("couponNo").getAsInt();
    }

    /** Fills the new-coupon form as a seller does: a picture through the gallery and the cropper, title, 20% off, no condition, dates, terms. */
    static void fill(CouponActivity form, String title) throws Exception {
        // A blank 400 by 500 PNG in the cache folder stands in for the picture picked from the
        // gallery.
        File png = new File(form.getCacheDir(), "shop.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.findViewById(R.id.couponImage).performClick();
        // Tapping the image starts a chooser; answering it with the file's Uri makes the form
        // start the cropper, which is read next.
        Intent chooser = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent cropIntent = shadowOf(form).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The cropper's button is found by its position (the content's first child, then that
        // view's second child, then its second child), so a change in the cropper's layout would
        // move it.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) buttons.getChildAt(1)).getChildAt(1).performClick();
        // The cropper's result is passed back to the form by hand, with the request intent that
        // started it.
        shadowOf(form).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        ((EditText) form.findViewById(R.id.couponTitle)).setText(title);
        form.findViewById(R.id.benefit_radio_button1).performClick();
        ((EditText) form.findViewById(R.id.percentOffNumber)).setText("20");
        form.findViewById(R.id.cond_radio_button1).performClick();
        for (int id : new int[]{R.id.startDate, R.id.endDate}) {
            form.findViewById(id).performClick();
            for (int dialog = 0; dialog < 2; dialog++) { // the date, then the time it leads to
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Idling the looper after each confirm lets the dialog that follows appear before
                // the next getLatestAlertDialog call.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        ((EditText) form.findViewById(R.id.termsText)).setText("One cup a visit");
    }
}
