// Stand-in for Google's Places web service (maps/api/place/...), written for this project. It
// answers from the hand-written place list stubs/backend/places.json (or -Dbackend.places=FILE),
// matching the text sent against names and addresses, nearest first when a location is given.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Loads the "places" array from a JSON file and answers Google Places web-service paths from it. A
 * non-blank key is required. Text is matched word by word against accent-folded names and
 * addresses. Results come nearest first when a location parses, else by match score and rating.
 * Each hit is reshaped into Google's result or prediction form.
 */
final class Places {
    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    private final List<JsonObject> list = new ArrayList<>();

    Places(Path file) {
        try {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            for (JsonElement e : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("places")) {
                list.add(e.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new UncheckedIOException("place list not found: " + file.toAbsolutePath(), e);
        }
    }

    List<JsonObject> all() {
        return list;
    }

    JsonObject byId(String placeId) {
        return list.stream().filter(p -> Store.str(p, "place_id").equals(placeId)).findFirst().orElse(null);
    }

    static String mapsUrl(JsonObject p) {
        return "https://maps.google.com/?q=" + Store.str(p, "lat") + "," + Store.str(p, "lng");
    }

    /** "lat,lng" given as one value or as two; null when absent or unreadable. */
    static double[] point(String lat, String lng) {
        try {
            return lat == null || lng == null ? null : new double[]{Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "lat,lng", also in Google's bias forms "point:lat,lng" and "circle:radius@lat,lng". */
    private static double[] point(String latLng) {
        int comma = latLng == null ? -1 : latLng.indexOf(',');
        int start = comma < 0 ? 0 : Math.max(latLng.lastIndexOf(':', comma), latLng.lastIndexOf('@', comma)) + 1;
        return comma < 0 ? null : point(latLng.substring(start, comma), latLng.substring(comma + 1));
    }

    private static String norm(String s) {
        String plain = Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
        return plain.replace("\u0153", "oe").replace("\u00e6", "ae").replace("\u00df", "ss").replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    private static double meters(JsonObject p, double[] at) {
        double lat1 = Math.toRadians(at[0]), lat2 = Math.toRadians(p.get("lat").getAsDouble());
        double dLat = lat2 - lat1, dLng = Math.toRadians(p.get("lng").getAsDouble() - at[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** 0 = no match (some word of the text starts no word of the name or address); higher for a name starting with, then containing, the text. */
    private static int score(JsonObject p, String text) {
        String q = norm(text), name = norm(Store.str(p, "name")), all = " " + name + " " + norm(Store.str(p, "formatted_address"));
        if (q.isEmpty()) {
            return 1;
        }
        for (String word : q.split(" ")) {
            if (!all.contains(" " + word)) {
                return 0;
            }
        }
        return name.startsWith(q) ? 3 : name.contains(q) ? 2 : 1;
    }

    /** Places matching the text (all of them for null), nearest first given a point, else best match and rating first. */
    List<JsonObject> search(String text, double[] at, int limit) {
        Comparator<JsonObject> order = at != null ? Comparator.comparingDouble(p -> meters(p, at))
                : Comparator.comparingInt((JsonObject p) -> -score(p, text)).thenComparingDouble(p -> -p.get("rating").getAsDouble());
        return list.stream().filter(p -> score(p, text) > 0).sorted(order).limit(limit).toList();
    }

    /** A place in Google's result shape (the app's GooglePlace). */
    static JsonObject google(JsonObject p) {
        JsonObject g = new JsonObject();
        Store.copy(p, g, "place_id", "name", "formatted_address", "rating", "types");
        for (String[] k : new String[][]{{"phone", "formatted_phone_number"}, {"international_phone", "international_phone_number"}, {"website", "website"}}) {
            if (!Store.str(p, k[0]).isEmpty()) {
                g.add(k[1], p.get(k[0]));
            }
        }
        JsonObject location = new JsonObject();
        Store.copy(p, location, "lat", "lng");
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        g.add("geometry", geometry);
        g.addProperty("vicinity", Store.str(p, "formatted_address").replaceAll(",[^,]*$", ""));
        g.addProperty("url", mapsUrl(p));
        // This stub always reports OPERATIONAL, whatever the place.
        g.addProperty("business_status", "OPERATIONAL");
        JsonArray days = new JsonArray();
        // The same hours text is repeated for all seven days, where Google gives each day its own
        // hours.
        for (String d : DAYS) {
            days.add(d + ": " + Store.str(p, "hours"));
        }
        JsonObject hours = new JsonObject();
        hours.add("weekday_text", days);
        g.add("opening_hours", hours);
        JsonArray parts = new JsonArray();
        parts.add(component(Store.str(p, "city"), Store.str(p, "city"), "locality"));
        parts.add(component(Store.str(p, "country_name"), Store.str(p, "country"), "country"));
        g.add("address_components", parts);
        return g;
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", longName);
        c.addProperty("short_name", shortName);
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        c.add("types", types);
        return c;
    }

    /** Answers maps/api/{path}; null for a path Google has no such service at. */
    JsonObject web(String path, Req r) {
        JsonObject o = new JsonObject();
        // Any non-blank key is accepted here, while Google also answers REQUEST_DENIED for a key
        // it does not know.
        if (r.s("key") == null || r.s("key").isBlank()) {
            o.addProperty("status", "REQUEST_DENIED");
            o.addProperty("error_message", "You must use an API key to authenticate each request.");
            return o;
        }
        List<JsonObject> found;
        String listKey;
        switch (path) {
            case "place/autocomplete/json" -> {
                listKey = "predictions";
                found = r.s("input") == null ? null : search(r.s("input"), point(r.s("location")), 5);
            }
            case "place/findplacefromtext/json" -> {
                listKey = "candidates";
                found = r.s("input") == null ? null : search(r.s("input"), point(r.s("locationbias")), 5);
            }
            case "place/textsearch/json" -> {
                listKey = "results";
                // No next_page_token is ever given, and a location sorts strictly by distance here
                // instead of only biasing results as in Google.
                found = r.s("query") == null ? null : search(r.s("query"), point(r.s("location")), 20);
            }
            case "place/search/json", "place/nearbysearch/json" -> {
                listKey = "results";
                double[] at = point(r.s("location"));
                // A missing radius becomes 50 km here, whereas Google answers a nearby search that
                // has neither radius nor rankby=distance with INVALID_REQUEST.
                double radius = r.i("radius") == null ? 50000 : r.i("radius");
                String type = r.s("type");
                found = at == null ? null : search(r.s("keyword"), at, 20).stream().filter(p -> meters(p, at) <= radius
                        && (type == null || type.isBlank() || p.getAsJsonArray("types").toString().contains("\"" + type + "\""))).toList();
            }
            case "place/details/json" -> {
                // The fields parameter is ignored, so the full shape is returned whatever fields
                // were asked for.
                JsonObject p = byId(r.s("placeid") != null ? r.s("placeid") : r.s("place_id"));
                o.addProperty("status", p == null ? "NOT_FOUND" : "OK");
                if (p != null) {
                    o.add("result", google(p));
                }
                o.add("html_attributions", new JsonArray());
                return o;
            }
            default -> {
                return null;
            }
        }
        JsonArray items = new JsonArray();
        if (found != null) {
            for (JsonObject p : found) {
                if (listKey.equals("predictions")) {
                    JsonObject pr = new JsonObject();
                    pr.addProperty("description", Store.str(p, "name") + ", " + Store.str(p, "formatted_address"));
                    pr.add("id", p.get("place_id"));
                    pr.add("place_id", p.get("place_id"));
                    pr.add("reference", p.get("place_id"));
                    pr.add("types", p.get("types"));
                    JsonObject f = new JsonObject();
                    f.add("main_text", p.get("name"));
                    f.add("secondary_text", p.get("formatted_address"));
                    pr.add("structured_formatting", f);
                    items.add(pr);
                } else {
                    items.add(google(p));
                }
            }
        }
        o.addProperty("status", found == null ? "INVALID_REQUEST" : items.size() == 0 ? "ZERO_RESULTS" : "OK");
        o.add(listKey, items);
        return o;
    }
}
