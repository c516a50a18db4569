/*
 * Drives sign-up, log-in, sign-out and the support screen through Robolectric, starting from
 * HomeActivity. A test opens the login page from a home button, fills the form, waits for that
 * page to finish, and passes its result back to HomeActivity. HomeActivity then restarts, and the
 * test builds the new instance. AppStartRulesTest imports these static helpers, so changing their
 * steps changes both test classes. Account ids include System.nanoTime, so each test's accounts
 * differ from those made by other tests.
 */
package com.velvania.velvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Signing up, logging in, signing out and the support screen, from HomeActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Called before every test, in this order, so each test starts from the state these calls
        // set up; the application context is read after them.
        AppTestSupport.resetSingletons();
        AppTestSupport.startProviders();
        context = RuntimeEnvironment.getApplication();
    }

    /** Clicks as a user would: the screens ignore a second click within a second of the last. */
    static void click(View view) {
        // Each click moves the clock two seconds forward, so it always falls outside the
        // one-second guard. Two clicks in a row within one test both count.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the login page HomeActivity's button leads to (R.id.signupFBButton: register, signupGoogleButton: log in). */
    static LoginViewActivity openLoginPage(HomeActivity home, int buttonId) {
        // The pager shows only while nobody is signed in, so this checks the state needed to reach
        // the login page.
        assertTrue(home.findViewById(R.id.loginViewPager).isShown());
        click(home.findViewById(buttonId));
        // getNextStartedActivity takes the intent off Robolectric's queue, so it can be read only
        // once. The login activity is then built from it through its full setup.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginViewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LoginViewActivity.class, started).setup().get();
    }

    /** Sends the form, waits for the login page to close and hands its result to HomeActivity, which restarts itself. */
    static HomeActivity submitAndReturnHome(HomeActivity home, LoginViewActivity login) throws Exception {
        click(login.findViewById(R.id.loginButton));
        // The request runs off the main thread. The test waits up to 20000 ms for the page to
        // finish, then hands its result code and intent to HomeActivity as Android would on
        // return.
        AppTestSupport.idleUntil(login::isFinishing, 20000);
        shadowOf(home).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // HomeActivity finishes on that result and starts a fresh copy. That copy is built and
        // returned, and callers must use it instead of the old instance.
        assertTrue(home.isFinishing());
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    static void assertTabs(HomeActivity home) {
        assertFalse(home.findViewById(R.id.loginViewPager).isShown());
        // Four bottom tabs mean the signed-in layout. openSupport expects index 3 to be the tab
        // that holds moreFragment.
        assertEquals(4, ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getItemsCount());
    }

    static SupportFragment openSupport(HomeActivity home) {
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        // Idling the main looper lets the tab switch attach moreFragment before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        click(home.moreFragment.getView().findViewById(R.id.supportLayout));
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The fragment in fragment_container is returned rather than the activity, so tests reach
        // its views through getView.
        return (SupportFragment) support.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static HomeActivity signedInHome(Context context, String name) {
        // The account is created before HomeActivity exists, so the home built next already starts
        // signed in.
        AppTestSupport.signUp(context, "u" + System.nanoTime() + "@example.com", name);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void registerThroughTheLoginPagesShowsTheTabsWithTheUser() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LoginViewActivity login = openLoginPage(home, R.id.signupFBButton);
        // The nanoTime suffix keeps this address from matching an account made by an earlier test.
        String id = "reg" + System.nanoTime() + "@example.com";
        type(login, R.id.userName, "Rita Register");
        type(login, R.id.email, id);
        type(login, R.id.password, "pw-123");

        HomeActivity tabs = submitAndReturnHome(home, login);

        assertTabs(tabs);
        UserProfile profile = UserProfile.get(context);
        assertTrue(profile.isRegistered());
        assertTrue(profile.getUserNo() > 0);
        assertEquals("Rita Register", profile.getUserName());
        // The email is checked in ModelLab's stored info, since UserProfile is read here only for
        // the number, name and token.
        assertEquals(id, ModelLab.get(context).getMyInfo().getEmail());
        // the server knows the account: it hands out an access token for its number and digest
        assertNotNull(profile.getAccessToken());
    }

    @Test
    public void logInOnACleanInstallShowsTheTabsAndFetchesTheToken() throws Exception {
        String id = "login" + System.nanoTime() + "@example.com";
        int userNo = AppTestSupport.signUp(context, id, "Lars Login");
        // a clean install: the app's data is gone, the server keeps the account
        context.deleteSharedPreferences("MyPreferences");
        context.deleteDatabase("velvania.db");
        AppTestSupport.resetSingletons();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LoginViewActivity login = openLoginPage(home, R.id.signupGoogleButton);
        // With the log-in button the name field is hidden; only email and password are filled.
        assertEquals(View.GONE, login.findViewById(R.id.userName).getVisibility());
        type(login, R.id.email, id);
        // Log-in succeeds with this password, so it must match the one the account was signed up
        // with.
        type(login, R.id.password, "secret1");

        HomeActivity tabs = submitAndReturnHome(home, login);

        assertTabs(tabs);
        UserProfile profile = UserProfile.get(context);
        // The number matches the one signUp returned, so log-in restored the same account rather
        // than creating a new one.
        assertEquals(userNo, (int) profile.getUserNo());
        assertEquals("Lars Login", profile.getUserName());
        assertEquals(userNo, (int) ModelLab.get(context).getMyInfo().getUserNo());
        assertNotNull(profile.getAccessToken());
    }

    @Test
    public void signOutFromSupportClearsLocalDataAndShowsTheLoginPages() throws Exception {
        HomeActivity home = signedInHome(context, "Sam Signout");
        SupportFragment support = openSupport(home);
        click(support.getView().findViewById(R.id.logoutLayout));
        // Logout asks for confirmation. The positive button confirms it, and idling the looper
        // runs the sign-out work posted to the main thread.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Sign-out finishes SupportActivity and shows the login pager again on the same
        // HomeActivity instance. It also resets the user number to 0 and clears the token and the
        // stored user info.
        assertTrue(support.getActivity().isFinishing());
        assertTrue(home.findViewById(R.id.loginViewPager).isShown());
        UserProfile profile = UserProfile.get(context);
        assertFalse(profile.isRegistered());
        assertEquals(0, (int) profile.getUserNo());
        assertNull(profile.getAccessToken());
        assertNull(ModelLab.get(context).getMyInfo());
        // the login pages work again
        assertNotNull(openLoginPage(home, R.id.signupFBButton));
    }

    @Test
    public void supportSendsFeedbackShowsAboutTermsAndRating() throws Exception {
        HomeActivity home = signedInHome(context, "Sue Support");
        SupportFragment support = openSupport(home);
        View view = support.getView();
        Activity activity = support.getActivity();

        click(view.findViewById(R.id.askVelvaNiaLayout));
        // The feedback button starts a chooser; the mail intent itself sits in the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:support%40mail.example?subject=Velvania%20feedback"));

        click(view.findViewById(R.id.aboutUsButton));
        AboutUSActivity about = Robolectric.buildActivity(AboutUSActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The About page shows the app name followed by its version string.
        assertEquals("VelvaNia v1.3.7", ((TextView) about.findViewById(R.id.version)).getText().toString());

        click(view.findViewById(R.id.touButton));
        assertEquals(TermAndConditionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(view.findViewById(R.id.rateVelvaNiaLayout));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the app's store page through the market scheme when an app can handle it.
        assertEquals("market://details?id=com.velvania.velvania", rate.getDataString());
    }
}
