// Stand-in for the app's backend, written for this project: collections, place information
// ("wiki" text and votes) and affiliates, the latter two drawn from the place list
// (routes collections/*, placeBase/*, affByTrip/getAffByTrip, affiliate/getAffiliate).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import backend.BackendServer.Fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Registers ten routes on the BackendServer that keep each user's place and trip collections in
 * the Store, serve place information with votes, and build affiliate records, all drawn from the
 * Places list. A user's existing collection for the same place or trip is reused, and a trip
 * collection also adds or removes the user in the trip's collectedUserNos on create and delete.
 * Place information is packed into one JSON string that carries the up and down voter numbers;
 * each user holds one vote per place, so setting one side clears the other. An affiliate number is
 * the place's list position plus one, and it is paired with the server start time so that the app
 * can skip affiliates it already holds.
 */
final class PlaceRoutes {
    private static final String[] PLACE_COPY = {"placeNo", "placeName", "placeAddr", "placePhone", "placeNote", "placeRef",
            "ref", "lat", "log", "country", "region", "openHour", "type", "userDefinedType", "tripNo", "tripId", "affiliateURL", "placeInfo"};
    private static final String[] BODY_COPY = {"country", "description", "lat", "log", "photo", "placeAddr", "placeName",
            "placePhone", "ref", "region", "title", "type", "placeRef", "userDefinedType", "openHour"};

    private final Store st;
    private final String started = Store.now();

    PlaceRoutes(Store st) {
        this.st = st;
    }

    void register(BackendServer s) {
        s.on("collections/createPlaceCollection", BackendServer.PLAIN, this::collectPlace); // the itinerary reads any success as a collection number
        s.on("collections/createPlaceCollectionNWOPlaceNo", BackendServer.INT, this::collectPlaceData);
        s.on("collections/createTripCollection", BackendServer.INT, this::collectTrip);
        s.on("collections/deleteCollection", BackendServer.PLAIN, this::deleteCollection);
        s.on("collections/getMyCollections", BackendServer.HTTP_ERROR, this::myCollections);
        s.on("placeBase/getPlaceInfos", BackendServer.INT, this::placeInfos);
        s.on("placeBase/likePlaceInfo", BackendServer.BOOL, this::likePlaceInfo);
        s.on("placeBase/queryPlacebase", BackendServer.INT, this::placeBase);
        s.on("affByTrip/getAffByTrip", BackendServer.INT, this::affiliatesByTrip);
        s.on("affiliate/getAffiliate", BackendServer.INT, this::affiliatesNear);
    }

    // ---- collections ---------------------------------------------------------------------------

    private JsonObject newCollection(int collector, int type, Integer local) {
        int no = st.fresh("collection", collector, local);
        JsonObject c = new JsonObject();
        c.addProperty("collectionNo", no);
        c.addProperty("collectionType", type);
        c.addProperty("collectorNo", collector);
        c.addProperty("creatorNo", collector);
        c.addProperty("desc", "");
        c.addProperty("description", "");
        c.addProperty("lastEdit", Store.now());
        st.collections.put(no, c);
        return c;
    }

    /** The createCollection answer: the number and who else collected the same place or trip. */
    private JsonObject collected(JsonObject c, JsonObject trip) {
        JsonObject o = new JsonObject();
        o.add("success", c.get("collectionNo"));
        if (trip != null) {
            Store.copy(trip, o, "viewCount", "collectedUserNos", "copiedUserNos", "sharedUserNos");
        } else {
            List<Integer> who = new ArrayList<>();
            st.collections.values().stream().filter(x -> Store.num(x, "collectionType") == Store.COLLECTION_PLACE
                    && Store.str(c, "placeRef") != null && Store.str(c, "placeRef").equals(Store.str(x, "placeRef")))
                    .forEach(x -> who.add(Store.num(x, "collectorNo")));
            o.addProperty("viewCount", 0);
            o.addProperty("collectedUserNos", Store.join(who));
            o.addProperty("copiedUserNos", "");
            o.addProperty("sharedUserNos", "");
        }
        return o;
    }

    private JsonObject mine(int me, int type, String key, int value) {
        return st.collections.values().stream().filter(x -> Store.num(x, "collectorNo") == me
                && Store.num(x, "collectionType") == type && Store.num(x, key) == value).findFirst().orElse(null);
    }

    private Object collectPlace(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject p = st.tripPlaces.get(st.real("place", me, r.i("placeNo")));
        if (p == null) {
            throw new Fail("Place_Not_Exists");
        }
        JsonObject c = mine(me, Store.COLLECTION_PLACE, "placeNo", Store.num(p, "placeNo"));
        if (c == null) {
            c = newCollection(me, Store.COLLECTION_PLACE, null);
            Store.copy(p, c, PLACE_COPY);
            c.add("title", p.get("placeName"));
            c.add("photo", p.get("imageUrl"));
            JsonObject trip = st.trips.get(Store.num(p, "tripNo"));
            c.addProperty("creatorNo", trip == null ? me : Store.num(trip, "leaderNo"));
            st.touch(c);
        }
        return collected(c, null);
    }

    private Object collectPlaceData(Req r) {
        int me = Store.num(st.user(r), "userNo");
        Integer local = r.i("collectionNo");
        Integer no = st.real("collection", me, local);
        JsonObject c = no == null ? null : st.collections.get(no);
        if (c == null) {
            c = newCollection(me, Store.COLLECTION_PLACE, local);
        } else if (Store.num(c, "collectorNo") != me) {
            throw new Fail("Not_Authorized");
        }
        Store.copy(r.body, c, BODY_COPY);
        Store.copy(r.body, c, "affiliateUrl");
        if (c.has("affiliateUrl")) {
            c.add("affiliateURL", c.remove("affiliateUrl"));
        }
        st.touch(c);
        return collected(c, null);
    }

    private Object collectTrip(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject trip = st.trip(me, r.i("tripNo"), false);
        JsonObject c = mine(me, Store.COLLECTION_TRIP, "tripNo", Store.num(trip, "tripNo"));
        if (c == null) {
            c = newCollection(me, Store.COLLECTION_TRIP, null);
            Store.copy(trip, c, "tripNo", "tripId", "description", "desc");
            c.add("title", trip.get("tripName"));
            c.add("photo", trip.get("coverPhoto"));
            c.add("creatorNo", trip.get("leaderNo"));
            c.add("feedNo", trip.get("feedNo"));
            st.touch(c);
        }
        if (Store.listSet(trip, "collectedUserNos", me, true)) {
            st.touch(trip);
        }
        return collected(c, trip);
    }

    private Object deleteCollection(Req r) {
        int me = Store.num(st.user(r), "userNo");
        JsonObject c = st.collections.get(st.real("collection", me, r.i("collectionNo")));
        if (c != null && Store.num(c, "collectorNo") == me) {
            st.collections.remove(Store.num(c, "collectionNo"));
            JsonObject trip = Store.num(c, "collectionType") == Store.COLLECTION_TRIP ? st.trips.get(Store.num(c, "tripNo")) : null;
            if (trip != null && Store.listSet(trip, "collectedUserNos", me, false)) {
                st.touch(trip);
            }
        }
        return Store.ok();
    }

    private Object myCollections(Req r) {
        int me = Store.num(st.user(r), "userNo");
        long since = Store.since(r.s("lastupdate"));
        JsonArray out = new JsonArray();
        st.collections.values().stream().filter(c -> Store.num(c, "collectorNo") == me && Store.changed(c, since))
                .forEach(c -> out.add(Store.out(c)));
        return out;
    }

    // ---- place information ---------------------------------------------------------------------

    private JsonObject votes(String placeRef) {
        return st.placeVotes.computeIfAbsent(placeRef, k -> new JsonObject());
    }

    private Object placeInfos(Req r) {
        st.user(r);
        JsonArray infos = new JsonArray();
        for (String ref : String.valueOf(r.s("placeRefs")).split(";")) {
            JsonObject p = st.places.byId(ref);
            if (p == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("placeRef", ref);
            item.addProperty("placeInfo", info(p, ref));
            infos.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("placeInfos", infos);
        return o;
    }

    /** A place's info as the app stores it in TripPlaces.placeInfo: title, link, text and the votes on it. */
    private String info(JsonObject p, String ref) {
        JsonObject info = new JsonObject();
        info.add("wkt", p.get("name"));
        info.addProperty("wku", Store.str(p, "website").isEmpty() ? Places.mapsUrl(p) : Store.str(p, "website"));
        info.add("wkd", p.get("description"));
        info.addProperty("wkp", "");
        info.addProperty("wkli", ";" + Store.join(Store.nums(Store.str(votes(ref), "up"))));
        info.addProperty("wkdi", ";" + Store.join(Store.nums(Store.str(votes(ref), "down"))));
        return info.toString();
    }

    /** l = +1 votes up, -1 votes down (a user has one vote per place). */
    private Object likePlaceInfo(Req r) {
        int me = Store.num(st.user(r), "userNo");
        String ref = r.s("placeRef");
        if (ref == null || st.places.byId(ref) == null) {
            throw new Fail("Place_Not_Found");
        }
        boolean up = r.i("l") != null && r.i("l") > 0;
        Store.listSet(votes(ref), "up", me, up);
        Store.listSet(votes(ref), "down", me, !up);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    private Object placeBase(Req r) {
        st.user(r);
        JsonObject p = st.places.byId(r.s("placeRef"));
        if (p == null) {
            throw new Fail("Place_Not_Found");
        }
        JsonObject b = new JsonObject();
        b.addProperty("baseNo", st.places.all().indexOf(p) + 1);
        b.add("ref", p.get("place_id"));
        b.addProperty("locale", r.s("locale") == null ? "en" : r.s("locale"));
        b.add("placeRef", p.get("place_id"));
        b.add("placeName", p.get("name"));
        b.addProperty("placeInfo", info(p, r.s("placeRef")));
        b.addProperty("imageUrl", "");
        b.add("placeAddr", p.get("formatted_address"));
        b.add("openHour", p.get("hours"));
        b.add("placePhone", p.get("phone"));
        b.addProperty("category", p.getAsJsonArray("types").get(0).getAsString());
        b.add("lat", p.get("lat"));
        b.add("log", p.get("lng"));
        b.add("country", p.get("country"));
        b.add("region", p.get("city"));
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("placeBase", b);
        return o;
    }

    // ---- affiliates ----------------------------------------------------------------------------

    private JsonObject affiliate(JsonObject p, String lang) {
        int no = st.places.all().indexOf(p) + 1;
        JsonObject a = new JsonObject();
        a.addProperty("affNo", no);
        a.addProperty("removed", 0);
        a.addProperty("category", List.of("lodging", "restaurant", "museum", "tourist_attraction").indexOf(p.getAsJsonArray("types").get(0).getAsString()) + 1); // int: the app reads AFFILIATECATEGORY_<n>
        a.add("country", p.get("country"));
        a.add("descr", p.get("description"));
        a.add("dest", p.get("city"));
        a.addProperty("img", "");
        a.addProperty("lang", lang);
        a.addProperty("language", lang);
        a.addProperty("lastUpdate", started);
        a.add("lat", p.get("lat"));
        a.add("log", p.get("lng"));
        a.add("name", p.get("name"));
        a.add("openHr", p.get("hours"));
        a.add("placeAddr", p.get("formatted_address"));
        a.addProperty("placeBaseNo", no);
        a.add("placePhone", p.get("phone"));
        a.add("placeRef", p.get("place_id"));
        a.addProperty("score", Math.round(p.get("rating").getAsFloat() * 20));
        a.addProperty("sellerNo", 0);
        a.addProperty("url", Store.str(p, "website").isEmpty() ? Places.mapsUrl(p) : Store.str(p, "website"));
        return a;
    }

    /** Places in the trip's countries; those the app already holds at the same lastUpdate are left out. */
    private Object affiliatesByTrip(Req r) {
        st.user(r);
        Set<String> countries = new java.util.HashSet<>();
        for (String c : String.valueOf(r.s("countries")).split(";")) {
            countries.add(c.trim().toLowerCase());
        }
        String lang = r.s("lang") == null ? "en" : r.s("lang");
        Set<String> held = new java.util.HashSet<>(List.of(String.valueOf(r.s("affnos")).split(";")));
        StringBuilder all = new StringBuilder();
        JsonArray affs = new JsonArray();
        int max = 0;
        for (JsonObject p : st.places.all()) {
            if (countries.contains(Store.str(p, "country").toLowerCase()) || countries.contains(Store.str(p, "country_name").toLowerCase())) {
                JsonObject a = affiliate(p, lang);
                String key = Store.num(a, "affNo") + "&" + started;
                all.append(key).append(';');
                max = Math.max(max, Store.num(a, "affNo"));
                if (!held.contains(key)) {
                    affs.add(a);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("affs", affs);
        o.addProperty("affnos", all.toString());
        o.addProperty("maxno", String.valueOf(max));
        return o;
    }

    /** The few listed places nearest to a point, as {name, url}. */
    private Object affiliatesNear(Req r) {
        st.user(r);
        JsonArray results = new JsonArray();
        for (JsonObject p : st.places.search(null, Places.point(r.s("lat"), r.s("log")), 5)) {
            JsonObject a = new JsonObject();
            a.add("name", p.get("name"));
            a.addProperty("url", Store.str(p, "website").isEmpty() ? Places.mapsUrl(p) : Store.str(p, "website"));
            results.add(a);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("results", results);
        return o;
    }
}
