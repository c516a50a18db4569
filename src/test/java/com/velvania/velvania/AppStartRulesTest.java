/*
 * Covers the error and edge paths of the same screens, reusing AppStartJobsTest's static helpers.
 * Empty fields, no network and server refusals each leave the login page open, showing a message
 * that also appears as a toast. Account deletion signs out only when the mail chooser returns
 * RESULT_OK. Logout works after the support screen is recreated, rating falls back to a web page,
 * and the foreground flag follows activity start and stop.
 */
package com.velvania.velvania;

import static com.velvania.velvania.AppStartJobsTest.click;
import static com.velvania.velvania.AppStartJobsTest.openLoginPage;
import static com.velvania.velvania.AppStartJobsTest.openSupport;
import static com.velvania.velvania.AppStartJobsTest.signedInHome;
import static com.velvania.velvania.AppStartJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the account and support jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppStartRulesTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Called before every test, in this order, so each starts from the state these calls set
        // up.
        AppTestSupport.resetSingletons();
        AppTestSupport.startProviders();
        context = RuntimeEnvironment.getApplication();
    }

    private LoginViewActivity loginPage(int buttonId) {
        // Each call builds a fresh HomeActivity, so two login pages in one test do not share a
        // home instance.
        return openLoginPage(Robolectric.buildActivity(HomeActivity.class).setup().get(), buttonId);
    }

    /** Sends the form and waits until the page shows a message; the page stays open. */
    private String submitForMessage(LoginViewActivity login) throws Exception {
        TextView message = login.findViewById(R.id.messageText);
        click(login.findViewById(R.id.loginButton));
        // Waits up to 20000 ms for the message to become visible. The page must still be open,
        // nobody may be signed in, and the last toast must carry the same text.
        AppTestSupport.idleUntil(() -> message.getVisibility() == View.VISIBLE, 20000);
        assertFalse(login.isFinishing());
        assertFalse(UserProfile.get(context).isRegistered());
        assertEquals(message.getText().toString(), ShadowToast.getTextOfLatestToast());
        return message.getText().toString();
    }

    @Test
    public void emptyNameOrPasswordShowsTheFormsMessage() throws Exception {
        // The register page requires a name; the email and password alone are not enough.
        LoginViewActivity register = loginPage(R.id.signupFBButton);
        type(register, R.id.email, "nameless@example.com");
        type(register, R.id.password, "pw");
        assertEquals("Please enter your name.", submitForMessage(register));

        // The log-in page requires a password; the email alone gets a password prompt.
        LoginViewActivity login = loginPage(R.id.signupGoogleButton);
        type(login, R.id.email, "nopassword@example.com");
        assertEquals("Please enter your password.", submitForMessage(login));
    }

    @Test
    public void noNetworkShowsTheMessageWithoutAsking() throws Exception {
        LoginViewActivity login = loginPage(R.id.signupGoogleButton);
        // With no active network the page shows the Network_NotAvailable string and does not
        // contact the server.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, R.id.email, "offline@example.com");
        type(login, R.id.password, "pw");
        assertEquals(context.getString(R.string.Network_NotAvailable), submitForMessage(login));
    }

    @Test
    public void wrongPasswordAnsweredByTheServerKeepsTheLoginPageOpen() throws Exception {
        String id = "wrongpw" + System.nanoTime() + "@example.com";
        AppTestSupport.signUp(context, id, "Wanda Wrong");
        // deleteUserProfile signs the device out while the server keeps the account, so the login
        // pages can be reached again.
        UserProfile.get(context).deleteUserProfile();
        LoginViewActivity login = loginPage(R.id.signupGoogleButton);
        type(login, R.id.email, id);
        type(login, R.id.password, "not-secret");
        // The server's error code follows a fixed prefix that names the action that failed.
        assertEquals("Could not log in: Wrong_Password", submitForMessage(login));
    }

    @Test
    public void signingUpAnExistingAccountWithAnotherPasswordIsRefused() throws Exception {
        String id = "taken" + System.nanoTime() + "@example.com";
        AppTestSupport.signUp(context, id, "Tom Taken");
        UserProfile.get(context).deleteUserProfile();
        LoginViewActivity register = loginPage(R.id.signupFBButton);
        type(register, R.id.userName, "Tom Again");
        type(register, R.id.email, id);
        type(register, R.id.password, "other");
        // Signing up again with an existing id and a different password is refused with
        // User_Exists, and the user stays signed out.
        assertEquals("Could not sign up: User_Exists", submitForMessage(register));
    }

    /** Confirms "Delete account" and returns the mail chooser the support screen starts for its result. */
    private Intent requestDeletion(SupportFragment support) {
        // Starts the delete-account flow and confirms its dialog. The looper is idled so the
        // chooser launch posted after the click has run.
        click(support.getView().findViewById(R.id.leaveVelvaNiaLayout));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is started for a result, so it is read from the for-result queue. The result
        // decides whether the user is signed out.
        return shadowOf(support.getActivity()).getNextStartedActivityForResult().intent;
    }

    @Test
    public void accountDeletionMailSignsOutOnlyWhenSent() throws Exception {
        HomeActivity home = signedInHome(context, "Dora Delete");
        String email = ModelLab.get(context).getMyInfo().getEmail();
        SupportFragment support = openSupport(home);
        Activity activity = support.getActivity();
        Intent chooser = requestDeletion(support);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data string is URI-decoded, so the subject with the user's name and the email in the
        // body can be matched as plain text.
        String draft = Uri.decode(mail.getDataString());
        assertTrue(draft, draft.contains("?subject=Account deletion request: Dora Delete&body=") && draft.contains(email));

        // A cancelled mail leaves the user signed in and the screen open. A second chooser is
        // requested because the first was taken off the queue, and RESULT_OK then signs out,
        // finishes the screen and shows the login pager.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(UserProfile.get(context).isRegistered());
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(requestDeletion(support), Activity.RESULT_OK, null);
        assertFalse(UserProfile.get(context).isRegistered());
        assertTrue(activity.isFinishing());
        assertTrue(home.findViewById(R.id.loginViewPager).isShown());
    }

    /** Logging out on the support screen after the phone is turned still signs the user out. */
    @Test
    public void logoutAfterTheSupportScreenIsRecreatedSignsOut() throws Exception {
        HomeActivity home = signedInHome(context, "Rita Rotate");
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        click(home.moreFragment.getView().findViewById(R.id.supportLayout));
        ActivityController<SupportActivity> screen = Robolectric.buildActivity(SupportActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // recreate destroys and rebuilds SupportActivity as a configuration change would. The
        // looper is idled before the new instance is read, and the logout view is found on that
        // activity directly.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        SupportActivity support = screen.get();
        click(support.findViewById(R.id.logoutLayout));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(support.isFinishing());
        assertFalse(UserProfile.get(context).isRegistered());
        assertTrue(home.findViewById(R.id.loginViewPager).isShown());
    }

    @Test
    public void ratingFallsBackToTheWebPageWithoutAStoreApp() throws Exception {
        SupportFragment support = openSupport(signedInHome(context, "Rob Rate"));
        // The web address the screen must open when no app handles the store link.
        String page = "http://play.google.com/store/apps/details?id=com.velvania.velvania";
        // a browser, but no store app
        ComponentName browser = new ComponentName("a.browser", "a.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, web);
        // checkActivities(true) makes starting an intent that no registered activity resolves
        // fail. The store intent therefore finds no app, and the screen must fall back to the http
        // page that the browser's filter accepts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(support.getView().findViewById(R.id.rateVelvaNiaLayout));
        assertEquals(page, shadowOf(support.getActivity()).getNextStartedActivity().getDataString());
    }

    @Test
    public void theAppCountsAsInTheForegroundOnlyWhileAnActivityIsStarted() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // wasInBackground is true while HomeActivity is started, becomes false after pause and
        // stop, and is true again after start.
        assertTrue(MyApplication.wasInBackground);
        home.pause().stop();
        assertFalse(MyApplication.wasInBackground);
        home.start();
        assertTrue(MyApplication.wasInBackground);
    }
}
