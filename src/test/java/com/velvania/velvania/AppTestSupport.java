package com.velvania.velvania;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.GsonBuilder;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.register.RegisterResponse;
import com.velvania.velvania.networkservice.CommunicationTool_Files;
import com.velvania.velvania.networkservice.CommunicationTools;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.Reachability;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.networkservice.ServerComm_Files;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.NewTripWizardDataHelper;
import com.velvania.velvania.utils.StringConverterFactory;
import com.velvania.velvania.utils.UserProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Starts the backend stand-in once for the test JVM, before any app class reads its address, and gives
 * every test the app's singletons anew (Robolectric gives each test a new application and data folder).
 */
public final class AppTestSupport {
    public static final BackendServer BACKEND;

    static {
        BACKEND = BackendServer.start(0);
        BackendServer.trustItInThisJvm();
        System.setProperty("velvania.server", BACKEND.baseUrl());
        System.setProperty("velvania.maps", BACKEND.baseUrl());
    }

    private AppTestSupport() {}

    /** Creates the content providers the manifest declares, as Android does when it starts the app's process. */
    public static void startProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    public static void resetSingletons() throws Exception {
        clear(ModelLab.class, "sModelLab");
        clear(UserProfile.class, "sUserProfile");
        clear(ServerComm.class, "sServerComm");
        clear(CommunicationTools.class, "sCommunicationTools");
        clear(Reachability.class, "sReachability");
        clear(ServerComm_Files.class, "serverComm_files");
        clear(CommunicationTool_Files.class, "communicationTool_files");
        clear(CommunicationTool_Files.class, "serverComm_files");
        // receivers of the screens a test left open would otherwise hear the next test's broadcasts
        clear(LocalBroadcastManager.class, "mInstance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The app's own server interface with the converters its screens register; for another account's calls. */
    public static NetworkService service() {
        return new Retrofit.Builder().baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(NetworkService.class);
    }

    /** Registers a new account on the backend and keeps it signed in on this install, as the login screen does. */
    public static int signUp(Context context, String userId, String name) {
        RegisterResponse response = service().registerUserNormal(userId, "secret1", name, 1).blockingFirst();
        UserProfile profile = UserProfile.get(context);
        profile.setUserNo(response.user.getUserNo());
        profile.setDigest(response.digest);
        profile.setUserName(name);
        profile.setRegistered(true);
        profile.setLogined(true);
        ModelLab.get(context).addOrUpdateMyProfile(response.user);
        return response.user.getUserNo();
    }

    /** Runs the main looper until the condition holds: the app's loads finish on background threads. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Queues a trip as NewTripFragment does once its places and events are in wd: stored with the leader's own mate
     * record, then handed to the server queue.
     */
    public static void queueTrip(Context context, Trips trip, NewTripWizardDataHelper wd) {
        UserProfile profile = UserProfile.get(context);
        TripMates me = new TripMates();
        me.setTripNo(trip.getTripNo());
        me.setMateNo(profile.getUid());
        me.setInviteeNo(profile.getUserNo());
        me.setInviteeName(profile.getUserName());
        me.setInvitorNo(profile.getUserNo().toString());
        me.setRespond(ModelConstants.TripMatesRespond_YES);
        me.setMean(ModelConstants.TripMatesInvitationMean_MySelf);
        me.setInviteeVolunteer(ModelConstants.TripMatesVolunteer_YES);
        wd.setMates(new ArrayList<>(Collections.singletonList(me)));
        wd.setCoEdit(trip.getCoEdit());
        wd.setPrivacyLevel(trip.getPrivacyLevel());
        wd.setTripNote("");
        wd.setTripName(trip.getTripName());
        ModelLab.get(context).addOrUpdateTrip(trip);
        ModelLab.get(context).addOrUpdateTripMates(me);
        ServerComm.get(context).saveTripHelperAndCreateTrip("createTripThruServer:", trip, wd);
    }

    /**
     * Runs the looper until no tab of a trip screen has a trip poll on its way (the app's own in-flight flag): an
     * answer asked before a change lands after it and brings the old state back; the tabs' later loads count from it.
     */
    public static <T extends FragmentActivity> T idleUntilPolled(T screen) throws Exception {
        VarHandle loading = MethodHandles.privateLookupIn(TripTabbarViewFragment.class, MethodHandles.lookup())
                .findVarHandle(TripTabbarViewFragment.class, "mLoadingTripUpdate", boolean.class);
        idleUntil(() -> screen.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof TripTabbarViewFragment && f.isAdded() && (boolean) loading.get(f)), 20000);
        return screen;
    }
}
