// Stand-in for the app's backend, written for this project: accounts, login, profiles, friends
// and sellers (routes site/loginApp, userProfile/*, sellerProfile/updateSellerInfo).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import backend.BackendServer.Fail;

import java.util.List;
import java.util.Locale;

final class UserRoutes {
    /** Profile fields a user may change through updateUserInfo. */
    private static final List<String> EDITABLE = List.of("name", "travelTheme", "selfIntro", "currency", "gender", "phone", "email", "lang");
    private static final String[] SOCIAL_KEYS = {"fb_email", "facebookId", "fb_locale", "fb_timezone", "fb_userName", "gender", "googleId"};

    private final Store st;

    UserRoutes(Store st) {
        this.st = st;
    }

    void register(BackendServer s) {
        s.on("site/loginApp", BackendServer.PLAIN, this::login);
        s.on("userProfile/registerUser", BackendServer.PLAIN, this::register);
        s.on("userProfile/getAccessToken", BackendServer.PLAIN, this::accessToken);
        s.on("userProfile/getMyProfile", "{\"friends\":[]}", this::myProfile);
        s.on("userProfile/getProfileAndTrips", BackendServer.HTTP_ERROR, r -> profileAndTrips(r, st.users.get(r.i("userId")), false));
        s.on("userProfile/getProfileAndTripsByFacebookId", BackendServer.HTTP_ERROR, r -> profileAndTrips(r, byFacebookId(r.s("facebookId")), true));
        s.on("userProfile/searchUser", BackendServer.PLAIN, this::search);
        s.on("userProfile/resetpasswd", BackendServer.PLAIN, this::resetPassword);
        s.on("userProfile/changePasswd", BackendServer.PLAIN, this::changePassword);
        s.on("userProfile/updateUserInfo", BackendServer.PLAIN, this::updateInfo);
        s.on("userProfile/updateUserPhoto", BackendServer.PLAIN, r -> photo(r, "photoPath"));
        s.on("userProfile/updateCoverPhoto", BackendServer.PLAIN, r -> photo(r, "coverPhoto"));
        s.on("userProfile/updateDeviceToken", BackendServer.PLAIN, this::deviceToken);
        s.on("userProfile/updateVelvaNiaVersionv2", BackendServer.PLAIN, this::version);
        s.on("sellerProfile/updateSellerInfo", BackendServer.PLAIN, this::sellerInfo);
        s.on("userProfile/addFriend", BackendServer.HTTP_ERROR, r -> friend(r, true));
        s.on("userProfile/deleteFriend", BackendServer.HTTP_ERROR, r -> friend(r, false));
    }

    private JsonObject byFacebookId(String id) {
        return id == null || id.isBlank() ? null
                : st.users.values().stream().filter(u -> id.equals(Store.str(u, "facebookId"))).findFirst().orElse(null);
    }

    /** The answer login and register share: the user, its digest, seller and friends (a new install signs in). */
    private JsonObject session(JsonObject u) {
        st.forget(Store.num(u, "userNo"));
        JsonObject o = new JsonObject();
        o.addProperty("success", "1");
        o.add("id", u.get("userNo"));
        o.add("digest", u.get("_digest"));
        JsonObject user = st.userOut(u);
        o.add("user", user);
        if (user.has("seller")) {
            o.add("seller", user.get("seller"));
        }
        o.add("friends", st.friendsOf(u));
        return o;
    }

    private Object login(Req r) {
        JsonObject u = st.userByLogin(r.s("username"));
        if (u == null) {
            throw new Fail("User_Not_Found");
        }
        if (r.s("password") == null || !r.s("password").equals(Store.str(u, "_password"))) {
            throw new Fail("Wrong_Password");
        }
        if (r.s("deviceToken") != null) {
            u.addProperty("_deviceToken", r.s("deviceToken"));
        }
        return session(u);
    }

    /**
     * One route for the normal, Facebook and Google sign-ups (told apart by the parts sent). An
     * existing Facebook/Google account signs in again; an existing normal one needs its password.
     */
    private Object register(Req r) {
        String userId = r.s("userId");
        if (userId == null || userId.isBlank()) {
            throw new Fail("Invalid_Input");
        }
        String facebookId = r.s("facebookId"), googleId = r.s("googleId");
        boolean social = (facebookId != null && !facebookId.isBlank()) || (googleId != null && !googleId.isBlank());
        JsonObject u = byFacebookId(facebookId);
        if (u == null && googleId != null && !googleId.isBlank()) {
            u = st.users.values().stream().filter(x -> googleId.equals(Store.str(x, "googleId"))).findFirst().orElse(null);
        }
        if (u == null) {
            u = st.userByLogin(userId);
        }
        boolean previous = u != null;
        if (previous && !social && !String.valueOf(r.s("password")).equals(Store.str(u, "_password"))) {
            throw new Fail("User_Exists");
        }
        if (!previous) {
            int no = st.fresh("user", 0, null);
            u = new JsonObject();
            u.addProperty("userNo", no);
            u.addProperty("userId", userId);
            u.addProperty("name", r.s("name") == null || r.s("name").isBlank() ? userId : r.s("name"));
            u.addProperty("loginType", r.i("loginType") == null ? 1 : r.i("loginType"));
            String mail = r.s("fb_email") != null ? r.s("fb_email") : userId.contains("@") ? userId : "";
            u.addProperty("email", mail.toLowerCase(Locale.ROOT));
            u.addProperty("gender", 0);
            for (String k : new String[]{"photoPath", "coverPhoto", "friends", "followers", "selfIntro", "travelTheme", "currency", "phone"}) {
                u.addProperty(k, "");
            }
            u.addProperty("photos", "[]");
            u.addProperty("userType", 1);
            u.addProperty("sellerNo", 0);
            u.addProperty("removed", 0);
            u.addProperty("registerDate", Store.now());
            u.addProperty("_password", r.s("password") == null ? "" : r.s("password"));
            u.addProperty("_digest", Store.token());
            st.users.put(no, u);
        }
        Store.copy(r.body, u, SOCIAL_KEYS);
        if (r.s("googleToken") != null) {
            u.addProperty("_googleToken", r.s("googleToken"));
        }
        if (r.file() != null) {
            u.addProperty("photoPath", st.fileUrl(st.saveFile(u, r.file(), null, 0, 0, "", null)));
        }
        st.touch(u);
        JsonObject o = session(u);
        o.addProperty("previousRegistered", previous);
        return o;
    }

    private Object accessToken(Req r) {
        JsonObject u = st.user(r);
        if (!u.has("_accessToken")) {
            u.addProperty("_accessToken", Store.token());
        }
        u.addProperty("_refreshToken", Store.token());
        JsonObject o = Store.ok();
        o.add("accessToken", u.get("_accessToken"));
        o.add("refreshToken", u.get("_refreshToken"));
        return o;
    }

    /** update is "yes" when the profile (or its computed trip lists) changed since the app's last request. */
    private Object myProfile(Req r) {
        JsonObject u = st.user(r);
        String stamp = Store.now();
        JsonObject user = st.userOut(u);
        String lists = user.get("trips").getAsString() + "|" + user.get("signupFreeTrips").getAsString();
        if (!lists.equals(Store.str(u, "_lists"))) {
            u.addProperty("_lists", lists);
            st.touch(u);
        }
        JsonObject o = Store.ok();
        o.addProperty("update", Store.changed(u, Store.since(r.s("lastUpdateTime"))) ? "yes" : "no");
        o.addProperty("lastRequest", stamp);
        o.addProperty("lastFriendInfoUpdate", stamp);
        o.addProperty("toRemoveSudo", "");
        o.add("user", user);
        o.add("friends", st.friendsOf(u));
        o.add("suTo", new JsonArray());
        o.add("followersCount", user.get("followersCount"));
        o.add("tripsCollectedCount", user.get("tripsCollectedCount"));
        return o;
    }

    private Object profileAndTrips(Req r, JsonObject who, boolean sellerAlways) {
        st.user(r);
        if (who == null) {
            throw new Fail("User_Not_Found");
        }
        JsonObject user = st.userOut(who);
        user.remove("email");
        JsonArray trips = new JsonArray();
        st.tripsOf(Store.num(who, "userNo")).forEach(no -> trips.add(Store.out(st.trips.get(no))));
        JsonObject o = new JsonObject();
        o.add("user", user);
        o.add("trips", trips);
        JsonObject seller = user.has("seller") ? user.remove("seller").getAsJsonObject() : null;
        if (seller == null && sellerAlways) { // this route's caller saves the seller unchecked
            seller = new JsonObject();
            seller.addProperty("sellerNo", 0);
            seller.addProperty("sellerUserNo", 0);
        }
        if (seller != null) {
            o.add("seller", seller);
        }
        return o;
    }

    private Object search(Req r) {
        int me = Store.num(st.user(r), "userNo");
        String q = r.s("keyword") == null ? "" : r.s("keyword").trim().toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        if (!q.isEmpty()) {
            st.users.values().stream().filter(u -> Store.num(u, "userNo") != me)
                    .filter(u -> List.of("userId", "name", "email").stream().anyMatch(k -> String.valueOf(Store.str(u, k)).toLowerCase(Locale.ROOT).contains(q)))
                    .limit(50).forEach(u -> results.add(st.brief(u)));
        }
        JsonObject o = new JsonObject();
        o.add("results", results);
        return o;
    }

    /** No mail leaves this machine, so a reset only flags the account (resetPassword 1) until the password is changed. */
    private Object resetPassword(Req r) {
        String login = r.s("userId") != null ? r.s("userId") : r.s("email") != null ? r.s("email") : r.s("username");
        JsonObject u = st.userByLogin(login);
        if (u == null) {
            throw new Fail("User_Not_Found");
        }
        u.addProperty("resetPassword", 1);
        st.touch(u);
        return Store.ok();
    }

    private Object changePassword(Req r) {
        JsonObject u = st.user(r);
        if (r.s("password") == null || r.s("password").isEmpty()) {
            throw new Fail("Invalid_Input");
        }
        u.addProperty("_password", r.s("password"));
        u.addProperty("resetPassword", 0);
        st.touch(u);
        return Store.ok();
    }

    /** Takes {"key":..,"value":..} or the fields themselves. */
    private Object updateInfo(Req r) {
        JsonObject u = st.user(r);
        String key = r.s("key");
        if (key != null) {
            if (!EDITABLE.contains(key)) {
                throw new Fail("Invalid_Input");
            }
            u.addProperty(key, r.s("value") == null ? "" : r.s("value"));
        } else {
            EDITABLE.forEach(k -> Store.copy(r.body, u, k));
        }
        st.touch(u);
        return Store.ok();
    }

    private Object photo(Req r, String field) {
        JsonObject u = st.user(r);
        if (r.file() == null) {
            throw new Fail("No_File");
        }
        u.addProperty(field, st.fileUrl(st.saveFile(u, r.file(), r.s("filename"), 0, 0, "", null)));
        st.touch(u);
        return Store.ok();
    }

    private Object deviceToken(Req r) {
        JsonObject u = st.user(r);
        u.addProperty("_deviceToken", String.valueOf(r.s("deviceToken")));
        u.addProperty("_tokenType", String.valueOf(r.s("tokenType")));
        return Store.ok();
    }

    private Object version(Req r) {
        JsonObject u = st.user(r);
        Store.copy(r.body, u, "thVersion");
        if (r.s("locale") != null) {
            u.addProperty("lang", r.s("locale"));
        }
        u.addProperty("_deviceType", String.valueOf(r.s("deviceType")));
        return Store.ok();
    }

    /** Takes {"key":..,"value":..} (key "moTrips" is kept as motrips, the key the app reads back) or the fields themselves. */
    private Object sellerInfo(Req r) {
        JsonObject u = st.user(r);
        JsonObject seller = st.sellerOf(u, true);
        if (r.s("key") != null) {
            seller.addProperty(r.s("key").equals("moTrips") ? "motrips" : r.s("key"), String.valueOf(r.s("value")));
        } else {
            r.body.keySet().stream().filter(k -> !List.of("userNo", "digest", "sellerNo", "sellerUserNo").contains(k))
                    .forEach(k -> seller.add(k.equals("moTrips") ? "motrips" : k, r.body.get(k)));
        }
        st.touch(seller);
        st.touch(u);
        return Store.ok();
    }

    /** type 1: mutual friends (the accepted request's sender is told); type 2: follow (kept in the caller's followers). */
    private Object friend(Req r, boolean add) {
        JsonObject u = st.user(r);
        int me = Store.num(u, "userNo");
        JsonObject other = st.users.get(r.i("friendNo"));
        boolean done = false;
        if (other != null && Store.num(other, "userNo") != me) {
            int them = Store.num(other, "userNo");
            if (Integer.valueOf(1).equals(r.i("type"))) {
                done = Store.listSet(u, "friends", them, add) | Store.listSet(other, "friends", me, add);
                if (done && add) {
                    st.newMsg(Store.MSG_FRIEND_REPLY_YES, u, List.of(them), null, null);
                }
            } else {
                done = Store.listSet(u, "followers", them, add);
            }
            if (done) {
                st.touch(u);
                st.touch(other);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", other != null);
        o.addProperty("userSaveResult", done);
        o.addProperty("friendSaveResult", done);
        return o;
    }
}
