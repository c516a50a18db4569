// The app's start in its host (not a test): stands in for a phone launching the app. It starts the
// backend stand-in, then runs HomeActivity under Robolectric against it, lets the first loads
// finish, prints the texts on screen and saves the screen as a PNG (Robolectric's native graphics).
package com.velvania.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.velvania.velvania.HomeActivity;
import com.velvania.velvania.LoginViewActivity;
import com.velvania.velvania.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import backend.BackendServer;

/**
 * Usage: AppLauncher [--register NAME] [--tab 0..3] [--out FILE]. --register signs up NAME through
 * the login pages first (e-mail made from the name, password "secret1"); --tab then selects a
 * bottom tab (0 Explore, 1 My trips, 2 Notifications, 3 More); the picture goes to FILE
 * (default target/screen.png).
 */
public class AppLauncher {

    public static void main(String[] args) {
        for (int i = 0; i + 1 < args.length; i += 2) {
            System.setProperty("velvania.host." + args[i].replace("--", ""), args[i + 1]);
        }
        BackendServer backend = BackendServer.start(0);
        BackendServer.trustItInThisJvm();
        try {
            // Sets up the JDK's TLS classes the backend serves with before Robolectric puts its own
            // security provider (Conscrypt) first, which cannot describe all of the JDK's curves.
            SSLContext.getDefault().createSSLEngine();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("velvania.server", backend.baseUrl());
        System.setProperty("velvania.maps", backend.baseUrl());
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.out.println("Backend stand-in: " + backend.baseUrl());

        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The phone: one run of the app from its launcher activity. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w360dp-h740dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {

        @Test
        public void start() throws Exception {
            startProviders();
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            settle();
            String name = System.getProperty("velvania.host.register");
            if (name != null) {
                home = register(home, name);
            }
            String tab = System.getProperty("velvania.host.tab");
            if (tab != null) {
                ((AHBottomNavigation) home.get().findViewById(R.id.bottom_navigation)).setCurrentItem(Integer.parseInt(tab));
                settle();
            }
            View screen = home.get().getWindow().getDecorView();
            System.out.println("--- on screen ---");
            printTexts(screen);
            File file = new File(System.getProperty("velvania.host.out", "target/screen.png")).getAbsoluteFile();
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("--- screen saved to " + file + " ---");
        }

        /** Creates the content providers the manifest declares, as Android does when it starts the app's process. */
        private static void startProviders() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            for (ProviderInfo provider : context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        }

        /** Runs the main looper until nothing has arrived on it for two seconds (at most 30 s). */
        private static void settle() throws InterruptedException {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            long end = System.currentTimeMillis() + 30000;
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 2000 && System.currentTimeMillis() < end) {
                if (!main.isIdle()) {
                    main.idle();
                    quietSince = System.currentTimeMillis();
                }
                Thread.sleep(50);
            }
        }

        /** A user's tap; a phone's clock is well past the app's one-second double-tap guard. */
        private static void tap(View view) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            view.performClick();
        }

        /** Signs up through the login pages; HomeActivity then restarts itself, as on a phone. */
        private static ActivityController<HomeActivity> register(ActivityController<HomeActivity> home, String name) throws Exception {
            tap(home.get().findViewById(R.id.signupFBButton));
            Intent started = shadowOf(home.get()).getNextStartedActivity();
            ActivityController<LoginViewActivity> login = Robolectric.buildActivity(LoginViewActivity.class, started).setup();
            String mail = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "") + System.currentTimeMillis() + "@example.com";
            ((EditText) login.get().findViewById(R.id.userName)).setText(name);
            ((EditText) login.get().findViewById(R.id.email)).setText(mail);
            ((EditText) login.get().findViewById(R.id.password)).setText("secret1");
            System.out.println("Signing up " + name + " <" + mail + ">");
            tap(login.get().findViewById(R.id.loginButton));
            long end = System.currentTimeMillis() + 30000;
            while (!login.get().isFinishing() && System.currentTimeMillis() < end) {
                settle();
            }
            if (!login.get().isFinishing()) {
                printTexts(login.get().getWindow().getDecorView());
                throw new IllegalStateException("sign-up did not finish");
            }
            login.pause();
            shadowOf(home.get()).receiveResult(started, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
            login.stop().destroy();
            home.pause();
            ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class,
                    shadowOf(home.get()).getNextStartedActivity()).setup();
            home.stop().destroy();
            settle();
            return again;
        }

        private static void printTexts(View view) {
            // shown, and not wholly outside the screen (a pager's neighbouring pages)
            if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                String shown = text.getText().length() > 0 ? text.getText().toString()
                        : text.getHint() != null ? "[" + text.getHint() + "]" : "";
                if (!shown.trim().isEmpty()) {
                    System.out.println(shown);
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
