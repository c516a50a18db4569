// Stand-in for the app's backend, written for this project: the in-memory state every route reads
// and writes, with the helpers they share (numbering, time stamps, ";" lists, auth, record output).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class Store {
    /** TripMates.respond for "accepted" (the app's QR join sends respond 1). */
    static final int YES = 1;
    /** Msg types the server itself sends, numbered as the app's ModelConstants.MsgType_* are. */
    static final int MSG_MAIL = 1, MSG_INVITATION = 2, MSG_INVITATION_REPLY = 3, MSG_FRIEND_REPLY_YES = 6,
            MSG_REQUEST_TO_JOIN = 10, MSG_ACCEPT_REQUEST = 11, MSG_DENY_REQUEST = 12, MSG_MATE_JOIN = 14;
    /** Feed values the server sets on trip feeds, as ModelConstants numbers them. */
    static final int FEED_PUBLIC = 1, FEED_TYPE_POST = 1, FOR_TRIP_CREATED = 1;
    /** Collections.collectionType as CollectionFragment reads it. */
    static final int COLLECTION_TRIP = 2, COLLECTION_PLACE = 3;

    private static final DateTimeFormatter GMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final SecureRandom RANDOM = new SecureRandom();

    final String baseUrl;
    final Places places;
    final Map<Integer, JsonObject> users = new LinkedHashMap<>(), trips = new LinkedHashMap<>(),
            tripPlaces = new LinkedHashMap<>(), events = new LinkedHashMap<>(), mates = new LinkedHashMap<>(),
            msgs = new LinkedHashMap<>(), comments = new LinkedHashMap<>(), feeds = new LinkedHashMap<>(),
            collections = new LinkedHashMap<>(), coupons = new LinkedHashMap<>(), sellers = new LinkedHashMap<>(),
            files = new LinkedHashMap<>();
    /** Bytes of uploaded files by fileNo, and coupon pictures by couponNo. */
    final Map<Integer, byte[]> fileBytes = new HashMap<>(), couponPics = new HashMap<>();
    /** placeRef -> {"up": ";1;2", "down": ";3"}: the place-info votes. */
    final Map<String, JsonObject> placeVotes = new HashMap<>();
    /** "kind/userNo/localNo" -> server number, so a resent create gets the numbers it got before. */
    private final Map<String, Integer> ids = new HashMap<>();
    private int counter = 100;
    private long lastMod;

    Store(String baseUrl, Places places) {
        this.baseUrl = baseUrl;
        this.places = places;
    }

    // ---- numbers -------------------------------------------------------------------------------

    /** The server number a (possibly local, negative) number stands for, or null if none is known yet. */
    Integer real(String kind, int userNo, Integer no) {
        return no == null || no >= 0 ? no : ids.get(kind + "/" + userNo + "/" + no);
    }

    /** A new positive number; a negative local number is remembered against it. */
    int fresh(String kind, int userNo, Integer local) {
        remember(kind, userNo, local, ++counter);
        return counter;
    }

    /** Remembers that a local number now stands for an existing server record. */
    void remember(String kind, int userNo, Integer local, int no) {
        if (local != null && local < 0) {
            ids.put(kind + "/" + userNo + "/" + local, no);
        }
    }

    /** A log in starts a new install (the app's local numbers start again): what they stood for is forgotten. */
    void forget(int userNo) {
        ids.keySet().removeIf(k -> k.split("/")[1].equals(String.valueOf(userNo)));
    }

    static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    // ---- time ----------------------------------------------------------------------------------

    static String fmt(long millis) {
        return GMT.format(java.time.Instant.ofEpochMilli(millis));
    }

    static String now() {
        return fmt(System.currentTimeMillis());
    }

    /** Millis of a GMT "yyyy-MM-dd HH:mm:ss" (or date-only) stamp; "0", empty or unreadable mean the beginning. */
    static long since(String stamp) {
        if (stamp == null || stamp.isBlank()) {
            return 0;
        }
        String s = stamp.trim();
        try {
            return s.length() <= 10 ? LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
                    : LocalDateTime.parse(s.substring(0, 19).replace(' ', 'T')).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Marks a record changed now (delta syncs return records changed since a stamp). */
    void touch(JsonObject rec) {
        lastMod = Math.max(lastMod + 1, System.currentTimeMillis());
        rec.addProperty("_mod", lastMod);
        if (rec.has("lastEdit")) {
            rec.addProperty("lastEdit", fmt(lastMod));
        }
    }

    static boolean changed(JsonObject rec, long since) {
        return rec.get("_mod").getAsLong() >= since;
    }

    // ---- values and ";" lists ------------------------------------------------------------------

    static Integer toInt(String v) {
        if (v == null || v.isBlank()) {
            return null;
        }
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Integer intOf(JsonObject o, String key) {
        return toInt(str(o, key));
    }

    static int num(JsonObject o, String key) {
        Integer v = intOf(o, key);
        return v == null ? 0 : v;
    }

    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            JsonElement e = from.get(k);
            if (e != null && !e.isJsonNull()) {
                to.add(k, e.deepCopy());
            }
        }
    }

    /** The numbers in a ";" (or ",") list; blanks and junk are skipped. */
    static Set<Integer> nums(String list) {
        Set<Integer> out = new LinkedHashSet<>();
        if (list != null) {
            for (String s : list.split("[;,]")) {
                Integer n = toInt(s);
                if (n != null) {
                    out.add(n);
                }
            }
        }
        return out;
    }

    static String join(Collection<Integer> nos) {
        StringBuilder s = new StringBuilder();
        for (Integer n : nos) {
            s.append(n).append(';');
        }
        return s.toString();
    }

    /** Adds or removes a number in a record's ";" list field; true if the list changed. */
    static boolean listSet(JsonObject rec, String key, int no, boolean present) {
        Set<Integer> set = nums(str(rec, key));
        boolean changed = present ? set.add(no) : set.remove(no);
        rec.addProperty(key, join(set));
        return changed;
    }

    /** A copy of a record without the server's own "_" keys. */
    static JsonObject out(JsonObject rec) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : rec.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return o;
    }

    static JsonArray array(Collection<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    // ---- users ---------------------------------------------------------------------------------

    /** The calling user, checked against its digest or access token (body, multipart or "token" header). */
    JsonObject user(Req r) {
        Integer no = r.i("userNo");
        JsonObject u = no == null ? null : users.get(no);
        if (u == null) {
            throw new BackendServer.Fail("User_Not_Found");
        }
        String digest = r.s("digest"), token = r.s("accessToken") != null ? r.s("accessToken") : r.header("token");
        boolean ok = digest != null ? digest.equals(str(u, "_digest")) : token != null && token.equals(str(u, "_accessToken"));
        if (!ok) {
            throw new BackendServer.Fail("Not_Authorized");
        }
        return u;
    }

    JsonObject userByLogin(String login) {
        for (JsonObject u : users.values()) {
            if (login != null && (login.equalsIgnoreCase(str(u, "userId")) || login.equalsIgnoreCase(str(u, "email")))) {
                return u;
            }
        }
        return null;
    }

    /** Trips the user leads or has accepted, ascending. */
    Set<Integer> tripsOf(int userNo) {
        Set<Integer> out = new TreeSet<>();
        trips.values().stream().filter(t -> num(t, "leaderNo") == userNo).forEach(t -> out.add(num(t, "tripNo")));
        for (JsonObject m : mates.values()) {
            if (num(m, "delete") == 0 && num(m, "inviteeNo") == userNo && num(m, "respond") == YES && trips.containsKey(num(m, "tripNo"))) {
                out.add(num(m, "tripNo"));
            }
        }
        return out;
    }

    /** Trips the user asked to join and has no answer for yet. */
    Set<Integer> pendingOf(int userNo) {
        Set<Integer> out = new TreeSet<>();
        for (JsonObject m : mates.values()) {
            if (m.has("_request") && num(m, "delete") == 0 && num(m, "inviteeNo") == userNo && num(m, "respond") != YES) {
                out.add(num(m, "tripNo"));
            }
        }
        return out;
    }

    /** The full profile as MyProfile and the getMyProfile handler read it. */
    JsonObject userOut(JsonObject u) {
        int no = num(u, "userNo");
        JsonObject o = out(u);
        o.addProperty("trips", join(tripsOf(no)));
        o.addProperty("signupFreeTrips", join(pendingOf(no)));
        o.addProperty("followersCount", (int) users.values().stream().filter(x -> nums(str(x, "followers")).contains(no)).count());
        o.addProperty("tripsCollectedCount", (int) collections.values().stream().filter(c -> num(c, "collectionType") == COLLECTION_TRIP
                && trips.containsKey(num(c, "tripNo")) && num(trips.get(num(c, "tripNo")), "leaderNo") == no && num(c, "collectorNo") != no).count());
        JsonObject seller = sellers.get(num(u, "sellerNo"));
        if (seller != null) {
            o.add("seller", sellerOut(seller));
        }
        return o;
    }

    /** A user as the friends lists carry one (keys of both the server's user and the app's Friends row). */
    JsonObject brief(JsonObject u) {
        JsonObject o = new JsonObject();
        copy(u, o, "userNo", "userId", "name", "gender", "photoPath", "facebookId", "userType", "selfIntro");
        o.add("friendNo", u.get("userNo"));
        o.add("photo", u.get("photoPath"));
        o.add("fbId", u.get("facebookId"));
        return o;
    }

    JsonArray friendsOf(JsonObject u) {
        Set<Integer> nos = nums(str(u, "friends"));
        nos.addAll(nums(str(u, "followers")));
        List<JsonObject> out = new ArrayList<>();
        nos.stream().map(users::get).filter(x -> x != null).forEach(x -> out.add(brief(x)));
        return array(out);
    }

    static JsonObject msgUser(JsonObject u) {
        JsonObject o = new JsonObject();
        copy(u, o, "userNo", "name", "photoPath");
        return o;
    }

    /** The user's seller record, made (and the user turned into a seller, userType 5) if asked. */
    JsonObject sellerOf(JsonObject u, boolean make) {
        JsonObject s = sellers.get(num(u, "sellerNo"));
        if (s == null && make) {
            int no = fresh("seller", 0, null);
            s = new JsonObject();
            s.addProperty("sellerNo", no);
            s.addProperty("sellerUserNo", num(u, "userNo"));
            copy(u, s, "name", "photoPath", "email");
            s.addProperty("sellerDesc", "");
            s.addProperty("motrips", "");
            s.addProperty("lastEdit", now());
            sellers.put(no, s);
            touch(s);
            u.addProperty("sellerNo", no);
            u.addProperty("userType", 5);
            touch(u);
        }
        return s;
    }

    JsonObject sellerOut(JsonObject s) {
        JsonObject o = out(s);
        List<Integer> live = new ArrayList<>();
        coupons.values().stream().filter(c -> num(c, "sellerNo") == num(s, "sellerNo") && num(c, "removed") == 0)
                .forEach(c -> live.add(num(c, "couponNo")));
        o.addProperty("coupons", join(live));
        return o;
    }

    // ---- trips ---------------------------------------------------------------------------------

    boolean member(JsonObject trip, int userNo) {
        return tripsOf(userNo).contains(num(trip, "tripNo"));
    }

    /** The trip a request names (local numbers resolved); with edit set, the caller must be a member. */
    JsonObject trip(int userNo, Integer tripNo, boolean edit) {
        JsonObject t = trips.get(real("trip", userNo, tripNo));
        if (t == null) {
            throw new BackendServer.Fail("Trip_Not_Exists");
        }
        if (edit && !member(t, userNo)) {
            throw new BackendServer.Fail("Not_Authorized");
        }
        return t;
    }

    /** Rows of one trip (places, events, mates, comments), ascending by number. */
    static List<JsonObject> of(Map<Integer, JsonObject> table, int tripNo) {
        List<JsonObject> out = new ArrayList<>();
        table.values().stream().filter(x -> num(x, "tripNo") == tripNo).forEach(out::add);
        return out;
    }

    /** A mate as sync replies and invitation msgs carry it: both numbers, delete and respond never null. */
    static JsonObject mateOut(JsonObject m) {
        JsonObject o = out(m);
        o.add("tripMateRecNo", m.get("mateNo"));
        o.addProperty("delete", num(m, "delete"));
        o.addProperty("respond", num(m, "respond"));
        return o;
    }

    /** A mate changed: so did the msgs that carry it. */
    void touchMate(JsonObject m) {
        touch(m);
        msgs.values().stream().filter(x -> num(x, "_mate") == num(m, "mateNo")).forEach(this::touch);
    }

    // ---- msgs and feeds ------------------------------------------------------------------------

    /** A msg from sender to the given users; mateNo (or null) makes its data the live mate record. */
    JsonObject newMsg(int type, JsonObject sender, Collection<Integer> to, JsonObject trip, Integer mateNo) {
        int no = fresh("msg", 0, null);
        JsonObject m = new JsonObject();
        m.addProperty("msgNo", no);
        m.addProperty("msgType", type);
        m.addProperty("title", title(type, sender, trip, mateNo));
        m.addProperty("content", "");
        m.addProperty("senderNo", num(sender, "userNo"));
        m.addProperty("senderName", str(sender, "name"));
        m.addProperty("senderPhoto", str(sender, "photoPath"));
        m.addProperty("receiverNos", join(to));
        m.addProperty("respondNo", 0);
        m.addProperty("readUserNos", "");
        m.addProperty("removed", 0);
        m.addProperty("sentTime", now());
        m.addProperty("lastEdit", now());
        if (trip != null) {
            copy(trip, m, "tripNo", "tripId", "tripName");
        }
        if (mateNo != null) {
            m.addProperty("msgData", mateNo);
            m.addProperty("_mate", mateNo);
        }
        msgs.put(no, m);
        touch(m);
        return m;
    }

    /** What a server-made msg says (the app shows its title); the app's own msgs bring their title. */
    private String title(int type, JsonObject sender, JsonObject trip, Integer mateNo) {
        String who = str(sender, "name"), name = trip == null ? "" : " \"" + str(trip, "tripName") + "\"";
        switch (type) {
            case MSG_INVITATION: return who + " invites you to the trip" + name;
            case MSG_REQUEST_TO_JOIN: return who + " asks to join the trip" + name;
            case MSG_INVITATION_REPLY: return who + (num(mates.get(mateNo), "respond") == YES ? " accepted" : " declined")
                    + " your invitation to the trip" + name;
            case MSG_ACCEPT_REQUEST: return who + " accepted your request to join the trip" + name;
            case MSG_DENY_REQUEST: return who + " declined your request to join the trip" + name;
            case MSG_MATE_JOIN: return who + " joined the trip" + name;
            case MSG_FRIEND_REPLY_YES: return who + " accepted your friend request";
            default: return "";
        }
    }

    /** One entry of getMsgAndRecipients / the msgs lists, as the viewer sees it. */
    JsonObject msgFor(JsonObject m, int viewer) {
        JsonObject msg = out(m);
        msg.addProperty("read", nums(str(m, "readUserNos")).contains(viewer) ? 1 : 0);
        msg.addProperty("removed", num(m, "removed") == 1 || nums(str(m, "_removedBy")).contains(viewer) ? 1 : 0);
        JsonObject o = new JsonObject();
        o.add("msg", msg);
        JsonObject sender = users.get(num(m, "senderNo"));
        if (sender != null) {
            o.add("sender", msgUser(sender));
        }
        List<JsonObject> to = new ArrayList<>();
        nums(str(m, "receiverNos")).stream().map(users::get).filter(x -> x != null).forEach(x -> to.add(msgUser(x)));
        o.add("recipients", array(to));
        JsonObject mate = m.has("_mate") ? mates.get(num(m, "_mate")) : null;
        if (mate != null) {
            o.add("data", mateOut(mate));
        } else if (sender != null) { // the other party: a FriendReplyYes makes the app befriend data's user
            JsonObject other = num(sender, "userNo") == viewer && !to.isEmpty() ? users.get(num(to.get(0), "userNo")) : sender;
            o.add("data", brief(other));
        }
        return o;
    }

    /** The msgs of a trip the viewer sent or got, changed since a stamp. */
    JsonArray tripMsgs(int tripNo, int viewer, long since) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : msgs.values()) {
            if (num(m, "tripNo") == tripNo && changed(m, since)
                    && (num(m, "senderNo") == viewer || nums(str(m, "receiverNos")).contains(viewer))) {
                out.add(msgFor(m, viewer));
            }
        }
        return array(out);
    }

    JsonObject newFeed(JsonObject author, Integer local) {
        int no = fresh("feed", num(author, "userNo"), local);
        JsonObject f = new JsonObject();
        f.addProperty("feedNo", no);
        f.addProperty("userNo", num(author, "userNo"));
        f.addProperty("authorNo", num(author, "userNo"));
        f.addProperty("feedType", FEED_TYPE_POST);
        f.addProperty("feedText", "");
        f.addProperty("likeUsers", "");
        f.addProperty("commentNos", "");
        f.addProperty("relatedFeeds", "");
        f.addProperty("collectedUserNos", "");
        f.addProperty("viewCount", 0);
        f.addProperty("hidden", 0);
        f.addProperty("delete", 0);
        f.addProperty("postedTime", now());
        feeds.put(no, f);
        touch(f);
        return f;
    }

    /** A feed with its poster's current name and photo. */
    JsonObject feedOut(JsonObject f) {
        JsonObject o = out(f);
        JsonObject poster = users.get(num(f, "userNo"));
        if (poster != null) {
            o.addProperty("posterName", str(poster, "name"));
            o.addProperty("posterPhoto", str(poster, "photoPath"));
        }
        o.addProperty("lastSyncTime", fmt(f.get("_mod").getAsLong()));
        return o;
    }

    /** A feed followed by its comments, oldest first. */
    JsonArray feedWithComments(JsonObject f, boolean includeFeed) {
        List<JsonObject> out = new ArrayList<>();
        if (includeFeed) {
            out.add(feedOut(f));
        }
        feeds.values().stream().filter(c -> num(c, "forFeedNo") == num(f, "feedNo")).forEach(c -> out.add(feedOut(c)));
        return array(out);
    }

    // ---- files ---------------------------------------------------------------------------------

    /** Stores an upload; fileType 0 marks pictures that are not gallery files (avatars, covers). */
    int saveFile(JsonObject owner, Req.Part part, String name, int fileType, int privacy, String location, Integer local) {
        int userNo = num(owner, "userNo");
        int no = fresh("file", userNo, local);
        JsonObject f = new JsonObject();
        f.addProperty("fileNo", no);
        f.addProperty("userNo", userNo);
        f.addProperty("authorNo", userNo);
        f.addProperty("fileName", name != null && !name.isBlank() ? name : part.fileName());
        f.addProperty("fileType", fileType);
        f.addProperty("privacyLevel", privacy);
        f.addProperty("location", location == null ? "" : location);
        f.addProperty("dscNo", 0);
        f.addProperty("commentNos", "");
        f.addProperty("baseNo", 0);
        f.addProperty("removed", 0);
        f.addProperty("lastUpdate", now());
        f.addProperty("_type", part.type().contains("*") ? "image/jpeg" : part.type());
        files.put(no, f);
        fileBytes.put(no, part.bytes());
        touch(f);
        return no;
    }

    String fileUrl(int fileNo) {
        return baseUrl + "yii/gtps/index.php?r=files/getFiles&fileNo=" + fileNo;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", "1");
        return o;
    }

    /** A sync row: server keys dropped, delete never null, mates in their sync shape. */
    static JsonObject row(JsonObject x) {
        if (x.has("mateNo")) {
            return mateOut(x);
        }
        JsonObject o = out(x);
        o.addProperty("delete", num(x, "delete"));
        return o;
    }

    /** The rows of one trip changed since a stamp. */
    static JsonArray rows(Map<Integer, JsonObject> table, int tripNo, long since) {
        JsonArray a = new JsonArray();
        of(table, tripNo).stream().filter(x -> changed(x, since)).forEach(x -> a.add(row(x)));
        return a;
    }
}
