// Stand-in for the app's backend, written for this project: messages, trip chat comments and
// feeds (routes msg/*, Msg/sendEmailInvitation, tripComment/*, feeds/*).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import backend.BackendServer.Fail;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

final class SocialRoutes {
    private static final String[] MSG_KEYS = {"msgType", "msgData", "title", "content", "receiverEmail", "receiverFBId",
            "respondNo", "sentTime", "tripId", "tripName", "tripNo"};
    private static final String[] FEED_KEYS = {"feedText", "feedType", "feedContentType", "tripNo", "privacyLevel",
            "location", "forTripStatus", "productNo", "relatedFeeds", "thPrivacyLevel", "hidden"};

    private final Store st;

    SocialRoutes(Store st) {
        this.st = st;
    }

    void register(BackendServer s) {
        s.on("msg/createMsg", BackendServer.PLAIN, this::createMsg);
        s.on("msg/getMsgAndRecipients", BackendServer.HTTP_ERROR, this::msgsSince);
        s.on("msg/readMsg", BackendServer.PLAIN, r -> markMsg(r, "readUserNos"));
        s.on("msg/removeMsg", BackendServer.PLAIN, r -> markMsg(r, "_removedBy"));
        s.on("Msg/sendEmailInvitation", BackendServer.HTTP_ERROR, this::emailInvitation);
        s.on("tripComment/createTripComment", BackendServer.PLAIN, this::createComment);
        s.on("tripComment/getCommentNew", BackendServer.HTTP_ERROR, this::commentPage);
        s.on("feeds/addFeeds", BackendServer.PLAIN, this::addFeed);
        s.on("feeds/getFeedsV2", BackendServer.HTTP_ERROR, this::feedPage);
        s.on("feeds/getFeedAndCommentsV2", BackendServer.BOOL, this::feedAndComments);
        s.on("feeds/seeCommentWithURL", BackendServer.BOOL, this::feedByUrl);
        s.on("feeds/addLike", BackendServer.PLAIN, r -> like(r, true));
        s.on("feeds/deleteLike", BackendServer.PLAIN, r -> like(r, false));
    }

    // ---- msgs ----------------------------------------------------------------------------------

    /** Users a msg goes to: the listed numbers, or whoever owns the e-mail or Facebook id given. */
    private Set<Integer> receivers(JsonObject src) {
        Set<Integer> to = new TreeSet<>();
        Store.nums(Store.str(src, "receiverNos")).stream().filter(st.users::containsKey).forEach(to::add);
        String mail = Store.str(src, "receiverEmail"), fb = Store.str(src, "receiverFBId");
        for (JsonObject u : st.users.values()) {
            if ((mail != null && !mail.isBlank() && mail.equalsIgnoreCase(Store.str(u, "email")))
                    || (fb != null && !fb.isBlank() && fb.equals(Store.str(u, "facebookId")))) {
                to.add(Store.num(u, "userNo"));
            }
        }
        return to;
    }

    private Object createMsg(Req r) {
        JsonObject u = st.user(r);
        int me = Store.num(u, "userNo");
        Integer local = r.i("msgNo");
        Integer no = st.real("msg", me, local);
        if (no == null || !st.msgs.containsKey(no)) {
            JsonObject m = st.newMsg(Store.num(r.body, "msgType"), u, receivers(r.body), null, null);
            Store.copy(r.body, m, MSG_KEYS);
            if (r.s("receiverName") != null) {
                m.addProperty("receiverNames", r.s("receiverName"));
            }
            no = Store.num(m, "msgNo");
            st.remember("msg", me, local, no);
        }
        JsonObject o = new JsonObject();
        o.addProperty("msg success", (local != null ? local : no) + ":" + no);
        return o;
    }

    private Object msgsSince(Req r) {
        int me = Store.num(st.user(r), "userNo");
        long since = Store.since(r.s("lastupdate"));
        JsonArray out = new JsonArray();
        for (JsonObject m : st.msgs.values()) {
            if (Store.changed(m, since) && (Store.num(m, "senderNo") == me || Store.nums(Store.str(m, "receiverNos")).contains(me))) {
                out.add(st.msgFor(m, me));
            }
        }
        return out;
    }

    /** Adds the caller to a msg's readers (readMsg) or to those who removed it (removeMsg). */
    private Object markMsg(Req r, String list) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject m = st.msgs.get(st.real("msg", me, r.i("msgNo")));
        if (m != null && Store.listSet(m, list, me, true)) {
            st.touch(m);
        }
        return Store.ok();
    }

    /** No mail leaves this machine: a receiver with an account here gets the invitation as an app mail. */
    private Object emailInvitation(Req r) {
        JsonObject u = st.user(r);
        JsonObject to = st.userByLogin(r.s("receiverMail"));
        if (to != null) {
            JsonObject m = st.newMsg(Store.MSG_MAIL, u, List.of(Store.num(to, "userNo")), st.trips.get(r.i("tripNo")), null);
            Store.copy(r.body, m, "title", "content");
        }
        JsonObject o = new JsonObject();
        o.addProperty("mail\u00a0sent", to != null ? "in-app" : "no");
        return o;
    }

    // ---- trip chat -----------------------------------------------------------------------------

    private Object createComment(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject trip = st.trip(me, r.i("tripNo"), true);
        Integer local = r.i("commentNo");
        Integer no = st.real("comment", me, local);
        if (no == null || !st.comments.containsKey(no)) {
            no = st.fresh("comment", me, local);
            JsonObject c = new JsonObject();
            c.addProperty("commentId", no);
            c.addProperty("commentDate", Store.now());
            c.add("tripNo", trip.get("tripNo"));
            c.addProperty("authorNo", me);
            c.addProperty("commentString", r.s("commentString") == null ? "" : r.s("commentString"));
            st.comments.put(no, c);
            st.touch(c);
        }
        int after = r.i("lastSyncCommentNo") == null ? 0 : r.i("lastSyncCommentNo"), mine = no;
        JsonArray others = new JsonArray();
        Store.of(st.comments, Store.num(trip, "tripNo")).stream()
                .filter(c -> Store.num(c, "commentId") > after && Store.num(c, "commentId") != mine).forEach(c -> others.add(Store.out(c)));
        JsonObject o = new JsonObject();
        o.addProperty("success", (local != null ? local : no) + ":" + no);
        o.add("commentDate", st.comments.get(no).get("commentDate"));
        o.add("comment", others);
        return o;
    }

    /** "after": comments newer than lastSyncCommentNo; "before": the page older than commentId; else the latest page. */
    private Object commentPage(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject trip = st.trip(me, r.i("tripno"), false);
        int size = r.i("pageSize") == null || r.i("pageSize") < 1 ? 20 : r.i("pageSize");
        List<JsonObject> all = Store.of(st.comments, Store.num(trip, "tripNo"));
        List<JsonObject> page = new ArrayList<>();
        if ("after".equals(r.s("order"))) {
            int after = r.i("lastSyncCommentNo") == null ? 0 : r.i("lastSyncCommentNo");
            all.stream().filter(c -> Store.num(c, "commentId") > after).limit(size).forEach(page::add);
        } else {
            int before = "before".equals(r.s("order")) && r.i("commentId") != null ? r.i("commentId") : Integer.MAX_VALUE;
            all.stream().filter(c -> Store.num(c, "commentId") < before).forEach(page::add);
            page.subList(0, Math.max(0, page.size() - size)).clear();
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalcount", page.size());
        JsonArray a = new JsonArray();
        page.forEach(c -> a.add(Store.out(c)));
        o.add("comment", a);
        return o;
    }

    // ---- feeds ---------------------------------------------------------------------------------

    /** Writes or edits a post, or a comment when forFeedNo names a post; "0" rejects it. */
    private Object addFeed(Req r) {
        JsonObject u = st.user(r);
        int me = Store.num(u, "userNo");
        Integer local = r.i("feedNo"), parentNo = r.i("forFeedNo");
        JsonObject parent = parentNo == null || parentNo == 0 ? null : st.feeds.get(st.real("feed", me, parentNo));
        JsonObject f = st.feeds.get(st.real("feed", me, local));
        JsonObject o = new JsonObject();
        if ((parentNo != null && parentNo != 0 && parent == null) || (f != null && Store.num(f, "userNo") != me)) {
            o.addProperty("success", "0");
            return o;
        }
        if (f == null) {
            f = st.newFeed(u, local);
        }
        Store.copy(r.body, f, FEED_KEYS);
        f.addProperty("forFeedNo", parent == null ? 0 : Store.num(parent, "feedNo"));
        st.touch(f);
        if (parent != null && Store.listSet(parent, "commentNos", Store.num(f, "feedNo"), true)) {
            st.touch(parent);
        }
        o.addProperty("success", (local != null ? local : Store.num(f, "feedNo")) + ":" + Store.num(f, "feedNo"));
        o.add("commentNos", (parent != null ? parent : f).get("commentNos"));
        o.add("feedText", f.get("feedText"));
        return o;
    }

    /** Posts (not comments) by the caller, their friends and followed users, or public ones; newest first. */
    private Object feedPage(Req r) {
        JsonObject u = st.user(r);
        int me = Store.num(u, "userNo");
        Set<Integer> circle = Store.nums(Store.str(u, "friends"));
        circle.addAll(Store.nums(Store.str(u, "followers")));
        circle.addAll(Store.nums(r.s("friendNos")));
        circle.addAll(Store.nums(r.s("followNos")));
        int size = r.i("pageSize") == null || r.i("pageSize") < 1 ? 10 : r.i("pageSize");
        int page = r.i("pageNo") == null || r.i("pageNo") < 1 ? 1 : r.i("pageNo");
        JsonArray out = new JsonArray();
        st.feeds.values().stream()
                .filter(f -> Store.num(f, "forFeedNo") == 0 && Store.num(f, "delete") == 0 && Store.num(f, "hidden") == 0)
                .filter(f -> Store.num(f, "userNo") == me || circle.contains(Store.num(f, "userNo")) || Store.num(f, "privacyLevel") == Store.FEED_PUBLIC)
                .sorted(Comparator.comparingInt((JsonObject f) -> Store.num(f, "feedNo")).reversed())
                .skip((long) (page - 1) * size).limit(size).forEach(f -> out.add(st.feedOut(f)));
        JsonObject o = new JsonObject();
        o.add("feeds", out);
        return o;
    }

    private Object feedAndComments(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject f = st.feeds.get(st.real("feed", me, r.i("feedNo")));
        if (f == null) {
            throw new Fail("Feed_Not_Found");
        }
        f.addProperty("viewCount", Store.num(f, "viewCount") + 1);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("feeds", st.feedWithComments(f, "1".equals(r.s("includeFeed"))));
        JsonArray related = new JsonArray();
        Store.nums(Store.str(f, "relatedFeeds")).stream().map(st.feeds::get).filter(x -> x != null).forEach(x -> related.add(st.feedOut(x)));
        o.add("relatedFeeds", related);
        return o;
    }

    /** Resolves a link made by trips/getURL. */
    private Object feedByUrl(Req r) {
        st.user(r);
        String url = r.s("url");
        for (JsonObject t : st.trips.values()) {
            String key = Store.str(t, "_share");
            if (url != null && key != null && url.contains(key)) {
                JsonObject f = st.feeds.get(Store.num(t, "feedNo"));
                JsonObject o = new JsonObject();
                o.addProperty("success", true);
                o.addProperty("timestamp", Store.now());
                o.add("tripNo", t.get("tripNo"));
                o.add("trips", Store.out(t));
                o.add("feedNo", t.get("feedNo"));
                o.add("feeds", f == null ? new JsonArray() : st.feedWithComments(f, true));
                return o;
            }
        }
        throw new Fail("URL_Not_Found");
    }

    private Object like(Req r, boolean on) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject f = st.feeds.get(st.real("feed", me, r.i("feedNo")));
        if (f == null) {
            throw new Fail("Feed_Not_Found");
        }
        if (Store.listSet(f, "likeUsers", me, on)) {
            st.touch(f);
        }
        return Store.ok();
    }
}
