// Stand-in for the app's backend, written for this project: trips, their places, events and
// mates (routes trips/*, tripPlaces/*, event/*, placeVote/*, tripMates/*).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendServer.Fail;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.IntUnaryOperator;

final class TripRoutes {
    private static final String[] TRIP_KEYS = {"tripId", "tripName", "tripCreatedDate", "tripFromDate", "tripToDate",
            "numberDays", "coEdit", "privacyLevel", "tripStatus", "distanceUnit", "coverPhoto", "desc", "description",
            "copiedFromTrip", "hideSystemMsg", "loadFrom", "orderNos", "productNo", "suggestedProducts"};
    private static final String[] TRIP_EDIT_KEYS = {"privacyLevel", "tripStatus", "numberDays", "tripFromDate", "tripToDate",
            "coEdit", "distanceUnit", "tripName", "description", "desc", "hideSystemMsg"};
    private static final String[] PLACE_KEYS = {"placeName", "placeAddr", "placePhone", "placeNote", "placeRef", "ref",
            "lat", "log", "country", "region", "locale", "category", "type", "userDefinedType", "imageUrl", "openHour",
            "affiliateURL", "advisorNo", "advisorRate", "avgRate", "clonedParentPlaceNo", "plannedDay", "modifyTimestamp"};
    private static final String[] EVENT_KEYS = {"day", "order", "toTime", "fromTime", "endTime", "eventNote",
            "toProductNo", "toProductTripNo", "orderNos"};
    private static final String[] MATE_KEYS = {"mean", "inviteeVolunteer", "inviteeName", "inviteeGender", "inviteeEmail",
            "inviteeNo", "inviteeFBId", "respond", "sentTimestamp", "respondTimestamp", "invitorNo", "inviteeQuestions",
            "inviteePhoto", "inviteePhotoPath"};

    private final Store st;

    TripRoutes(Store st) {
        this.st = st;
    }

    void register(BackendServer s) {
        s.on("trips/createTripAndInvitations", BackendServer.HTTP_ERROR, this::createTrip);
        s.on("trips/getSimpleTripList", BackendServer.HTTP_ERROR, this::simpleTripList);
        s.on("trips/getTripsv3", BackendServer.HTTP_ERROR, this::tripsSince);
        s.on("trips/getTripInfo", BackendServer.HTTP_ERROR, this::tripInfo);
        s.on("trips/updateTripInfo", BackendServer.PLAIN, this::updateTrip);
        s.on("trips/updateCoverPhoto", BackendServer.PLAIN, this::coverPhoto);
        s.on("trips/changeTripLeader", BackendServer.PLAIN, this::changeLeader);
        s.on("trips/getURL", BackendServer.BOOL, this::shareUrl);
        s.on("trips/onOffQRTripInvite", BackendServer.INT, this::qrOnOff);
        s.on("trips/getTripByQRInvite", BackendServer.INT, this::tripByQr);
        s.on("trips/addSharedUserNo", BackendServer.BOOL, this::addShared);
        s.on("tripPlaces/createPlace", BackendServer.PLAIN, this::createPlace);
        s.on("tripPlaces/deletePlace", BackendServer.PLAIN, this::deletePlace);
        s.on("event/createEventsAndPlaces", BackendServer.PLAIN, this::createEvents);
        s.on("event/setEventFromTime", BackendServer.PLAIN, this::eventTime);
        s.on("event/deleteEventsAndPlaces", BackendServer.PLAIN, this::deleteEvent);
        s.on("event/removeDay", BackendServer.PLAIN, this::removeDay);
        s.on("event/reorderDays", BackendServer.PLAIN, this::reorderDays);
        s.on("event/reorderEventsv2", BackendServer.PLAIN, this::reorderEvents);
        s.on("placeVote/votePlace", BackendServer.PLAIN, this::vote);
        s.on("tripMates/addTripMate", BackendServer.PLAIN, this::addMate);
        s.on("tripMates/deleteMate", BackendServer.PLAIN, this::deleteMate);
        s.on("tripMates/replyInvitation", BackendServer.HTTP_ERROR, this::reply);
        s.on("tripMates/joinTripByQRInvite", BackendServer.INT, this::joinByQr);
        s.on("tripMates/updateMatePhoto", BackendServer.PLAIN, this::matePhoto);
    }

    // ---- trips ---------------------------------------------------------------------------------

    private Object createTrip(Req r) {
        JsonObject u = st.user(r);
        int me = Store.num(u, "userNo");
        JsonObject src = r.obj("trip");
        if (src == null) {
            throw new Fail("Invalid_Input");
        }
        Integer local = Store.intOf(src, "tripNo");
        JsonObject trip = byTripId(Store.str(src, "tripId")); // a resend (local numbers start again on every install)
        Integer tripNo = trip == null ? null : Integer.valueOf(Store.num(trip, "tripNo"));
        if (trip == null) {
            tripNo = st.fresh("trip", me, local);
            trip = new JsonObject();
            Store.copy(src, trip, TRIP_KEYS);
            trip.addProperty("tripNo", tripNo);
            trip.addProperty("leaderNo", me);
            if (Store.str(trip, "tripId") == null || Store.str(trip, "tripId").isBlank()) {
                trip.addProperty("tripId", "trip" + tripNo);
            }
            if (Store.str(trip, "tripCreatedDate") == null || Store.str(trip, "tripCreatedDate").isBlank()) {
                trip.addProperty("tripCreatedDate", Store.now());
            }
            for (String k : new String[]{"collectedUserNos", "copiedUserNos", "sharedUserNos"}) {
                trip.addProperty(k, "");
            }
            for (String k : new String[]{"viewCount", "feedNo", "hideSystemMsg", "copiedFromTrip", "productNo"}) {
                trip.addProperty(k, Store.num(trip, k));
            }
            st.trips.put(tripNo, trip);
            st.touch(trip);
            JsonObject from = st.trips.get(Store.num(trip, "copiedFromTrip"));
            if (from != null && Store.listSet(from, "copiedUserNos", me, true)) {
                st.touch(from);
            }
        }
        StringBuilder placeMap = new StringBuilder(), eventMap = new StringBuilder(), mateMap = new StringBuilder();
        for (JsonElement e : r.arr("places")) {
            Integer l = Store.intOf(e.getAsJsonObject(), "placeNo");
            pair(placeMap, l, upsertPlace(me, trip, l, e.getAsJsonObject()));
        }
        for (JsonElement e : r.arr("events")) {
            Integer l = Store.intOf(e.getAsJsonObject(), "eventNo");
            pair(eventMap, l, upsertEvent(me, tripNo, l, e.getAsJsonObject()));
        }
        for (JsonElement e : r.arr("mates")) {
            JsonObject m = e.getAsJsonObject();
            Integer l = Store.intOf(m, "mateNo") != null ? Store.intOf(m, "mateNo") : Store.intOf(m, "tripMateRecNo");
            pair(mateMap, l, upsertMate(u, trip, l, m));
        }
        JsonObject o = new JsonObject();
        o.addProperty("trip success", true);
        o.addProperty("tripNo", String.valueOf(tripNo));
        o.addProperty("place success", placeMap.toString());
        o.addProperty("time\u00a0success", "");
        o.addProperty("event success", eventMap.toString());
        o.addProperty("mate success", mateMap.toString());
        return o;
    }

    /** The trip the app's unique tripId names, if it has reached the server. */
    private JsonObject byTripId(String tripId) {
        return tripId == null || tripId.isBlank() ? null
                : st.trips.values().stream().filter(t -> tripId.equals(Store.str(t, "tripId"))).findFirst().orElse(null);
    }

    /** The trip's places changed since a stamp: vote is the viewer's own (0 or 1), avgRate the count. */
    private JsonArray places(int tripNo, int viewer, long since) {
        JsonArray a = Store.rows(st.tripPlaces, tripNo, since);
        for (JsonElement e : a) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("vote", Store.nums(Store.str(st.tripPlaces.get(Store.num(p, "placeNo")), "_voters")).contains(viewer) ? 1 : 0);
        }
        return a;
    }

    private static void pair(StringBuilder map, Integer local, int no) {
        if (local != null) {
            map.append(local).append(':').append(no).append(';');
        }
    }

    /** The caller's trips plus the ones the app lists (it sends its local list). */
    private Set<Integer> listedTrips(Req r, int me) {
        Set<Integer> nos = new TreeSet<>(st.tripsOf(me));
        Store.nums(r.s("tripNos")).stream().filter(st.trips::containsKey).forEach(nos::add);
        return nos;
    }

    private Object simpleTripList(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonArray out = new JsonArray();
        for (int no : listedTrips(r, me)) {
            JsonObject t = Store.out(st.trips.get(no));
            t.add("mates", Store.rows(st.mates, no, 0));
            out.add(t);
        }
        return out;
    }

    private Object tripsSince(Req r) {
        int me = Store.num(st.user(r), "userNo");
        String stamp = Store.now();
        long since = Store.since(r.s("lastMyTripsUpdate"));
        JsonArray out = new JsonArray();
        listedTrips(r, me).stream().map(st.trips::get).filter(t -> Store.changed(t, since)).forEach(t -> out.add(Store.out(t)));
        JsonObject o = new JsonObject();
        o.add("trips", out);
        o.addProperty("timestamp", stamp);
        return o;
    }

    private Object tripInfo(Req r) {
        int me = Store.num(st.user(r), "userNo");
        String stamp = Store.now();
        JsonObject o = new JsonObject();
        o.addProperty("timestamp", stamp);
        JsonObject trip = st.trips.get(st.real("trip", me, r.i("tripNo")));
        if (trip == null) {
            return o;
        }
        int tripNo = Store.num(trip, "tripNo");
        long since = Store.since(r.s("lastUpdate"));
        if (Store.changed(trip, since)) {
            o.add("trips", Store.out(trip));
        }
        o.add("places", places(tripNo, me, since));
        o.add("event", Store.rows(st.events, tripNo, since));
        o.add("mates", Store.rows(st.mates, tripNo, since));
        o.add("msgs", st.tripMsgs(tripNo, me, since));
        if ("yes".equals(r.s("loadComment"))) {
            o.add("tripComment", Store.rows(st.comments, tripNo, since));
        }
        JsonArray syncs = new JsonArray();
        for (JsonObject m : Store.of(st.mates, tripNo)) {
            if (Store.num(m, "inviteeNo") == me && Store.num(m, "delete") == 0) {
                m.addProperty("_lastSync", stamp);
            }
            if (m.has("_lastSync")) {
                JsonObject s = new JsonObject();
                s.add("mateSyncTimeNo", m.get("mateNo"));
                s.addProperty("tripNo", tripNo);
                s.add("mateRecNo", m.get("mateNo"));
                s.add("lastSync", m.get("_lastSync"));
                syncs.add(s);
            }
        }
        o.add("mateSyncTime", syncs);
        return o;
    }

    private Object updateTrip(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject trip = st.trip(me, r.i("tripNo"), true);
        int oldDays = Store.num(trip, "numberDays");
        Store.copy(r.body, trip, TRIP_EDIT_KEYS);
        String cover = r.s("coverPhoto"), current = Store.str(trip, "coverPhoto");
        if (cover != null && (current == null || !current.endsWith(cover))) { // an uploaded cover comes back as the tail of its URL
            trip.addProperty("coverPhoto", cover);
        }
        int days = Store.num(trip, "numberDays");
        if (days < oldDays) {
            shiftDays(trip, d -> d > days ? 0 : d);
        }
        st.touch(trip);
        return Store.ok();
    }

    private Object coverPhoto(Req r) {
        JsonObject u = st.user(r);
        JsonObject trip = st.trip(Store.num(u, "userNo"), r.i("tripNo"), true);
        if (r.file() == null) {
            throw new Fail("No_File");
        }
        trip.addProperty("coverPhoto", st.fileUrl(st.saveFile(u, r.file(), r.s("coverPhoto"), 0, 0, "", null)));
        st.touch(trip);
        return Store.ok();
    }

    private Object changeLeader(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject trip = st.trip(me, r.i("tripNo"), false);
        Integer leader = r.i("leaderNo");
        if (leader == null) {
            throw new Fail("Invalid_Input");
        }
        if (Store.num(trip, "leaderNo") != leader) {
            if (Store.num(trip, "leaderNo") != me) {
                throw new Fail("Not_Authorized");
            }
            if (!st.member(trip, leader)) {
                throw new Fail("Not_A_Member");
            }
            trip.addProperty("leaderNo", leader);
            st.touch(trip);
        }
        return Store.ok();
    }

    private Object shareUrl(Req r) {
        JsonObject u = st.user(r);
        JsonObject trip = st.trip(Store.num(u, "userNo"), r.i("tripNo"), true);
        int tripNo = Store.num(trip, "tripNo");
        if (r.i("privacyLevel") != null) {
            trip.addProperty("privacyLevel", r.i("privacyLevel"));
        }
        JsonObject feed = st.feeds.get(Store.num(trip, "feedNo"));
        if (feed == null) {
            feed = st.newFeed(u, null);
            feed.addProperty("tripNo", tripNo);
            feed.addProperty("privacyLevel", Store.FEED_PUBLIC);
            feed.addProperty("forTripStatus", Store.FOR_TRIP_CREATED);
            feed.addProperty("feedContentType", 0);
            JsonObject text = new JsonObject();
            text.addProperty("createdtrip-tripno", String.valueOf(tripNo));
            text.addProperty("tripName", Store.str(trip, "tripName"));
            text.addProperty("numberDays", String.valueOf(Store.num(trip, "numberDays")));
            text.addProperty("leaderName", Store.str(u, "name"));
            text.addProperty("coverPhoto", Store.str(trip, "coverPhoto"));
            text.addProperty("note", Store.str(trip, "description"));
            feed.addProperty("feedText", text.toString());
            st.touch(feed);
        }
        if (!trip.has("_share")) {
            trip.addProperty("_share", Store.token());
        }
        trip.addProperty("shareUri", "velvania://trip?tripNo=" + tripNo + "&key=" + Store.str(trip, "_share"));
        trip.add("feedNo", feed.get("feedNo"));
        st.touch(trip);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("shareUri", trip.get("shareUri"));
        o.add("feedNo", feed.get("feedNo"));
        o.addProperty("tripNo", tripNo);
        return o;
    }

    private Object qrOnOff(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject trip = st.trip(me, r.i("tripNo"), false);
        if (Store.num(trip, "leaderNo") != me) {
            throw new Fail("Not_Authorized");
        }
        if (Integer.valueOf(1).equals(r.i("allowQRInvite"))) {
            if (!trip.has("qrInvite")) {
                trip.addProperty("qrInvite", st.baseUrl + "join?qr=" + Store.token());
            }
        } else {
            trip.remove("qrInvite");
        }
        st.touch(trip);
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        if (trip.has("qrInvite")) {
            o.add("qrTripInvite", trip.get("qrInvite"));
        }
        return o;
    }

    /** The trip whose QR string (or its token) the scanned text carries. */
    private JsonObject byQr(String scanned) {
        for (JsonObject t : st.trips.values()) {
            String qr = Store.str(t, "qrInvite");
            if (scanned != null && qr != null && scanned.contains(qr.substring(qr.lastIndexOf('=') + 1))) {
                return t;
            }
        }
        throw new Fail("Trip_Not_Found");
    }

    private static String dateTime(String date, String fallback) {
        String d = date == null || date.isBlank() ? fallback : date;
        return d != null && d.length() == 10 ? d + " 00:00:00" : d;
    }

    private Object tripByQr(Req r) {
        st.user(r);
        JsonObject trip = byQr(r.s("qrInvite"));
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("leaderNo", trip.get("leaderNo"));
        JsonObject leader = st.users.get(Store.num(trip, "leaderNo"));
        o.addProperty("leaderName", leader == null ? "" : Store.str(leader, "name"));
        Store.copy(trip, o, "tripNo", "tripName");
        String from = dateTime(Store.str(trip, "tripFromDate"), Store.str(trip, "tripCreatedDate"));
        o.addProperty("tripFromDate", from);
        o.addProperty("tripToDate", dateTime(Store.str(trip, "tripToDate"), from));
        return o;
    }

    private Object addShared(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject trip = st.trip(me, r.i("tripNo"), false);
        Integer who = r.i("sharedUserNo");
        if (Store.listSet(trip, "sharedUserNos", who == null ? me : who, true)) {
            st.touch(trip);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        Store.copy(trip, o, "copiedUserNos", "sharedUserNos", "collectedUserNos", "viewCount");
        return o;
    }

    // ---- places and events ---------------------------------------------------------------------

    private int upsertPlace(int me, JsonObject trip, Integer local, JsonObject src) {
        Integer no = st.real("place", me, local);
        JsonObject p = no == null ? null : st.tripPlaces.get(no);
        if (p == null) {
            no = st.fresh("place", me, local);
            p = new JsonObject();
            p.addProperty("placeNo", no);
            p.addProperty("delete", 0);
            p.addProperty("plannedDay", 0);
            p.addProperty("assignedEventNo", -1);
            p.addProperty("createdDate", Store.now());
            st.tripPlaces.put(no, p);
        }
        Store.copy(src, p, PLACE_KEYS);
        Store.copy(trip, p, "tripNo", "tripId");
        Integer event = Store.intOf(src, "assignedEventNo");
        if (event != null) {
            Integer real = st.real("event", me, event);
            p.addProperty("assignedEventNo", real != null && st.events.containsKey(real) ? real : -1);
        }
        st.touch(p);
        return no;
    }

    /** Creates or updates an event and plans its place on the event's day; a missing or deleted place deletes the event. */
    private int upsertEvent(int me, int tripNo, Integer local, JsonObject src) {
        Integer placeNo = st.real("place", me, Store.intOf(src, "placeNo"));
        JsonObject place = placeNo == null ? null : st.tripPlaces.get(placeNo);
        Integer no = st.real("event", me, local);
        JsonObject e = no == null ? null : st.events.get(no);
        if (e == null) {
            no = st.fresh("event", me, local);
            e = new JsonObject();
            e.addProperty("eventNo", no);
            e.addProperty("delete", 0);
            st.events.put(no, e);
        }
        Store.copy(src, e, EVENT_KEYS);
        e.addProperty("tripNo", place != null ? Store.num(place, "tripNo") : tripNo);
        e.addProperty("placeNo", placeNo != null ? placeNo : -1);
        if (Store.num(src, "delete") == 1 || place == null || Store.num(place, "delete") == 1) {
            e.addProperty("delete", 1);
        } else {
            place.add("plannedDay", e.get("day"));
            place.addProperty("assignedEventNo", no);
            st.touch(place);
        }
        st.touch(e);
        return no;
    }

    /** The place an event plans (only while the place still points at it). */
    private JsonObject placeOf(JsonObject e) {
        JsonObject p = st.tripPlaces.get(Store.num(e, "placeNo"));
        return p != null && Store.num(p, "assignedEventNo") == Store.num(e, "eventNo") ? p : null;
    }

    /** Renumbers the days of a trip's events and planned places; day 0 from f drops the event and unplans the place. */
    private void shiftDays(JsonObject trip, IntUnaryOperator f) {
        int tripNo = Store.num(trip, "tripNo");
        for (JsonObject e : Store.of(st.events, tripNo)) {
            int d = Store.num(e, "day"), nd = f.applyAsInt(d);
            if (Store.num(e, "delete") == 0 && nd != d) {
                e.addProperty(nd == 0 ? "delete" : "day", nd == 0 ? 1 : nd);
                st.touch(e);
            }
        }
        for (JsonObject p : Store.of(st.tripPlaces, tripNo)) {
            int d = Store.num(p, "plannedDay"), nd = d > 0 ? f.applyAsInt(d) : d;
            if (Store.num(p, "delete") == 0 && nd != d) {
                p.addProperty("plannedDay", nd);
                if (nd == 0) {
                    p.addProperty("assignedEventNo", -1);
                }
                st.touch(p);
            }
        }
    }

    private Object createPlace(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject trip = st.trip(me, r.i("tripNo"), true);
        JsonObject o = new JsonObject();
        o.addProperty("success", upsertPlace(me, trip, r.i("placeNo"), r.body));
        return o;
    }

    private Object deletePlace(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject p = st.tripPlaces.get(st.real("place", me, r.i("placeNo")));
        if (p != null && Store.num(p, "delete") == 0) {
            st.trip(me, Store.num(p, "tripNo"), true);
            p.addProperty("delete", 1);
            st.touch(p);
            for (JsonObject e : st.events.values()) {
                if (Store.num(e, "placeNo") == Store.num(p, "placeNo") && Store.num(e, "delete") == 0) {
                    e.addProperty("delete", 1);
                    st.touch(e);
                }
            }
        }
        return Store.ok();
    }

    private Object createEvents(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonArray results = new JsonArray();
        JsonObject trip = null;
        for (String list : new String[]{"clonedPlaces", "planned", "unplanned"}) {
            for (JsonElement el : r.arr(list)) {
                JsonObject src = el.getAsJsonObject();
                Integer placeNo = st.real("place", me, Store.intOf(src, "placeNo"));
                JsonObject place = placeNo == null ? null : st.tripPlaces.get(placeNo);
                trip = st.trip(me, place != null ? Integer.valueOf(Store.num(place, "tripNo")) : Store.intOf(src, "tripNo"), true);
                Integer local = Store.intOf(src, "eventLocalNo");
                int no = upsertEvent(me, Store.num(trip, "tripNo"), local, src);
                JsonObject res = new JsonObject();
                res.addProperty("eventLocalNo", local);
                res.addProperty("eventNo", no);
                res.addProperty("placeNo", placeNo != null ? placeNo : Store.intOf(src, "placeNo"));
                res.addProperty("eventDelete", Store.num(st.events.get(no), "delete"));
                res.addProperty("placeDelete", place == null || Store.num(place, "delete") == 1 ? 1 : 0);
                results.add(res);
            }
        }
        JsonObject o = Store.ok();
        o.add("unplanned", results);
        if (trip != null) {
            o.add("trips", Store.out(trip));
        }
        return o;
    }

    private Object eventTime(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject e = st.events.get(st.real("event", me, r.i("eventNo")));
        if (e != null) {
            st.trip(me, Store.num(e, "tripNo"), true);
            Store.copy(r.body, e, "fromTime", "endTime");
            st.touch(e);
        }
        return Store.ok();
    }

    private Object deleteEvent(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject e = st.events.get(st.real("event", me, r.i("eventToDelete")));
        if (e != null && Store.num(e, "delete") == 0) {
            st.trip(me, Store.num(e, "tripNo"), true);
            JsonObject p = placeOf(e);
            e.addProperty("delete", 1);
            st.touch(e);
            if (p != null) {
                p.addProperty("plannedDay", 0);
                p.addProperty("assignedEventNo", -1);
                st.touch(p);
            }
        }
        return Store.ok();
    }

    private Object removeDay(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject trip = st.trip(me, r.i("tripNo"), true);
        Integer day = r.i("dayToRemove");
        if (day == null || day < 1) {
            throw new Fail("Invalid_Input");
        }
        String from = r.s("tripFromDate"), to = r.s("tripToDate");
        if (to != null && to.equals(Store.str(trip, "tripToDate")) && (from == null || from.equals(Store.str(trip, "tripFromDate")))) {
            return Store.ok(); // a resend: the trip already has the dates this removal gives it
        }
        shiftDays(trip, d -> d == day ? 0 : d > day ? d - 1 : d);
        trip.addProperty("numberDays", Math.max(1, Store.num(trip, "numberDays") - 1));
        Store.copy(r.body, trip, "tripFromDate", "tripToDate");
        st.touch(trip);
        return Store.ok();
    }

    private Object reorderDays(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject trip = st.trip(me, r.i("tripNo"), true);
        List<Integer> order = new java.util.ArrayList<>();
        r.arr("newDayOrder").forEach(e -> order.add(Store.toInt(e.getAsString())));
        if (order.isEmpty()) {
            order.addAll(Store.nums(r.s("newDayOrder")));
        }
        shiftDays(trip, d -> d >= 1 && d <= order.size() && order.get(d - 1) != null && order.get(d - 1) >= 1 ? order.get(d - 1) : d);
        st.touch(trip);
        return Store.ok();
    }

    private Object reorderEvents(Req r) {
        int me = Store.num(st.user(r), "userNo");
        st.trip(me, r.i("tripNo"), true);
        Integer day = r.i("plannedDay");
        for (JsonElement el : r.arr("events")) {
            JsonObject src = el.getAsJsonObject();
            JsonObject e = st.events.get(st.real("event", me, Store.intOf(src, "eventNo")));
            if (e == null) {
                continue;
            }
            JsonObject p = placeOf(e);
            Store.copy(src, e, "order", "toTime");
            if (day != null) {
                e.addProperty("day", day);
                if (p != null) {
                    p.addProperty("plannedDay", day);
                    st.touch(p);
                }
            }
            st.touch(e);
        }
        return Store.ok();
    }

    private Object vote(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject p = st.tripPlaces.get(st.real("place", me, r.i("placeNo")));
        if (p == null) {
            throw new Fail("Place_Not_Exists");
        }
        st.trip(me, Store.num(p, "tripNo"), true);
        if (Store.listSet(p, "_voters", me, Integer.valueOf(1).equals(r.i("vote")))) {
            p.addProperty("avgRate", Store.nums(Store.str(p, "_voters")).size()); // the app shows avgRate as the like count
            st.touch(p);
        }
        return Store.ok();
    }

    // ---- mates ---------------------------------------------------------------------------------

    /**
     * Creates a mate, or finds the one a resend or a repeated invitee already made. A new invitee
     * gets an invitation msg; a user adding themself to someone's trip sends the leader a join request.
     */
    private int upsertMate(JsonObject u, JsonObject trip, Integer local, JsonObject src) {
        int me = Store.num(u, "userNo"), tripNo = Store.num(trip, "tripNo"), invitee = Store.num(src, "inviteeNo");
        Integer no = st.real("mate", me, local);
        if (no != null && st.mates.containsKey(no)) {
            return no;
        }
        for (JsonObject x : Store.of(st.mates, tripNo)) {
            if (invitee > 0 && Store.num(x, "inviteeNo") == invitee && Store.num(x, "delete") == 0) {
                st.remember("mate", me, local, Store.num(x, "mateNo"));
                return Store.num(x, "mateNo");
            }
        }
        no = st.fresh("mate", me, local);
        JsonObject m = new JsonObject();
        Store.copy(src, m, MATE_KEYS);
        m.addProperty("mateNo", no);
        Store.copy(trip, m, "tripNo", "tripId");
        m.addProperty("delete", 0);
        m.addProperty("respond", Store.num(m, "respond"));
        if (!m.has("inviteePhotoPath")) {
            JsonObject who = st.users.get(invitee);
            String photo = src.has("photoPath") ? Store.str(src, "photoPath") : who == null ? null : Store.str(who, "photoPath");
            if (photo != null) {
                m.addProperty("inviteePhotoPath", photo);
            }
        }
        st.mates.put(no, m);
        st.touch(m);
        if (invitee > 0 && Store.num(m, "respond") != Store.YES) {
            if (invitee != me) {
                st.newMsg(Store.MSG_INVITATION, u, List.of(invitee), trip, no);
            } else if (Store.num(trip, "leaderNo") != me) {
                m.addProperty("_request", true);
                st.newMsg(Store.MSG_REQUEST_TO_JOIN, u, List.of(Store.num(trip, "leaderNo")), trip, no);
            }
        }
        return no;
    }

    private Object addMate(Req r) {
        JsonObject u = st.user(r);
        int me = Store.num(u, "userNo");
        JsonObject trip = st.trip(me, r.i("tripNo"), false);
        if (!st.member(trip, me) && !Integer.valueOf(me).equals(r.i("inviteeNo"))) {
            throw new Fail("Not_Authorized");
        }
        Integer local = r.i("mateNo");
        int no = upsertMate(u, trip, local, r.body);
        JsonObject o = new JsonObject();
        o.addProperty("mate success", (local != null ? local : no) + ":" + no + ";");
        return o;
    }

    private Object deleteMate(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject m = st.mates.get(st.real("mate", me, r.i("deleteMateRecNo")));
        JsonObject trip = st.trips.get(m != null ? Integer.valueOf(Store.num(m, "tripNo")) : st.real("trip", me, r.i("tripNo")));
        int target = m != null ? Store.num(m, "inviteeNo") : r.i("deleteUserNo") == null ? 0 : r.i("deleteUserNo");
        int update = 0;
        if (trip != null) {
            int tripNo = Store.num(trip, "tripNo"), leader = Store.num(trip, "leaderNo");
            if (leader != me && target != me) {
                throw new Fail("Not_Authorized");
            }
            for (JsonObject x : Store.of(st.mates, tripNo)) {
                if (Store.num(x, "delete") == 0 && (x == m || (target > 0 && Store.num(x, "inviteeNo") == target))) {
                    x.addProperty("delete", 1);
                    st.touchMate(x);
                }
            }
            if (target > 0 && target == leader) { // the leader left: the earliest remaining member leads, or nobody
                int next = Store.of(st.mates, tripNo).stream().filter(x -> Store.num(x, "delete") == 0 && Store.num(x, "respond") == Store.YES
                        && Store.num(x, "inviteeNo") > 0).mapToInt(x -> Store.num(x, "inviteeNo")).findFirst().orElse(0);
                trip.addProperty("leaderNo", next);
                st.touch(trip);
                update = 1;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("deleteTripMate", 1);
        o.addProperty("updateTripData", update);
        return o;
    }

    /** A whole trip as the join and reply answers carry it. */
    private JsonObject tripData(JsonObject trip, int viewer, String eventKey) {
        int tripNo = Store.num(trip, "tripNo");
        JsonObject o = new JsonObject();
        o.add("trips", Store.out(trip));
        o.add("places", places(tripNo, viewer, 0));
        o.add(eventKey, Store.rows(st.events, tripNo, 0));
        o.add("mates", Store.rows(st.mates, tripNo, 0));
        o.add("msgs", st.tripMsgs(tripNo, viewer, 0));
        return o;
    }

    private Object reply(Req r) {
        JsonObject u = st.user(r);
        int me = Store.num(u, "userNo");
        JsonObject answer = r.obj("me");
        if (answer == null) {
            throw new Fail("Invalid_Input");
        }
        Integer mateNo = Store.intOf(answer, "mateNo") != null ? Store.intOf(answer, "mateNo") : Store.intOf(answer, "tripMateRecNo");
        JsonObject m = st.mates.get(st.real("mate", me, mateNo));
        JsonObject trip = m == null ? null : st.trips.get(Store.num(m, "tripNo"));
        if (trip == null || Store.num(m, "delete") == 1) {
            JsonObject o = new JsonObject(); // the invitation was withdrawn: nothing left to answer
            o.addProperty("error", "Mate_Not_Found");
            return o;
        }
        int invitee = Store.num(m, "inviteeNo"), leader = Store.num(trip, "leaderNo"), respond = Store.num(answer, "respond");
        if (me != invitee && me != leader) {
            throw new Fail("Not_Authorized");
        }
        if (Store.num(m, "respond") != respond) {
            m.addProperty("respond", respond);
            m.addProperty("respondTimestamp", Store.now());
            if (respond == Store.YES) {
                m.remove("_request");
            }
            if (me == invitee) {
                st.newMsg(Store.MSG_INVITATION_REPLY, u, List.of(leader), trip, Store.num(m, "mateNo"));
            } else {
                st.newMsg(respond == Store.YES ? Store.MSG_ACCEPT_REQUEST : Store.MSG_DENY_REQUEST, u, List.of(invitee), trip, null);
                if (respond != Store.YES) {
                    m.addProperty("delete", 1);
                }
            }
            st.touchMate(m);
        }
        return respond == Store.YES ? tripData(trip, me, "events") : new JsonObject();
    }

    private Object joinByQr(Req r) {
        JsonObject u = st.user(r);
        int me = Store.num(u, "userNo");
        JsonObject trip = byQr(r.s("qrInvite"));
        int tripNo = Store.num(trip, "tripNo");
        if (r.i("tripNo") != null && r.i("tripNo") != tripNo) {
            throw new Fail("Trip_QRInvite_Invalid");
        }
        JsonObject mine = Store.of(st.mates, tripNo).stream()
                .filter(x -> Store.num(x, "delete") == 0 && Store.num(x, "inviteeNo") == me).findFirst().orElse(null);
        int success = 3;
        if (!st.member(trip, me)) {
            success = 1;
            if (mine == null) {
                JsonObject src = r.obj("me") != null ? r.obj("me") : new JsonObject();
                src.addProperty("inviteeNo", me);
                src.addProperty("respond", Store.YES);
                if (!src.has("mean")) {
                    src.addProperty("mean", 6);
                }
                if (!src.has("inviteeName")) {
                    src.add("inviteeName", u.get("name"));
                }
                mine = st.mates.get(upsertMate(u, trip, null, src));
            } else {
                mine.addProperty("respond", Store.YES);
                mine.addProperty("respondTimestamp", Store.now());
                mine.remove("_request");
                st.touchMate(mine);
            }
            st.newMsg(Store.MSG_MATE_JOIN, u, List.of(Store.num(trip, "leaderNo")), trip, Store.num(mine, "mateNo"));
        }
        JsonObject o = tripData(trip, me, "event");
        o.add("tripComment", Store.rows(st.comments, tripNo, 0));
        o.addProperty("success", success);
        if (mine != null) {
            o.add("meMateNo", mine.get("mateNo"));
        }
        return o;
    }

    private Object matePhoto(Req r) {
        JsonObject u = st.user(r);
        int me = Store.num(u, "userNo");
        JsonObject m = st.mates.get(st.real("mate", me, r.i("mateNo")));
        if (m == null) {
            throw new Fail("Mate_Not_Found");
        }
        st.trip(me, Store.num(m, "tripNo"), true);
        if (r.file() == null) {
            throw new Fail("No_File");
        }
        m.addProperty("inviteePhotoPath", st.fileUrl(st.saveFile(u, r.file(), null, 0, 0, "", null)));
        st.touchMate(m);
        return Store.ok();
    }
}
