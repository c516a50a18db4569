package com.velvania.velvania;

import com.velvania.velvania.networkservice.CommunicationTools;
import com.velvania.velvania.networkservice.Reachability;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

import java.lang.reflect.Field;

/** Robolectric gives every test a new application and data folder; the app's singletons must start anew too. */
public final class AppTestSupport {
    private AppTestSupport() {}

    public static void resetSingletons() throws Exception {
        clear(ModelLab.class, "sModelLab");
        clear(UserProfile.class, "sUserProfile");
        clear(ServerComm.class, "sServerComm");
        clear(CommunicationTools.class, "sCommunicationTools");
        clear(Reachability.class, "sReachability");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
