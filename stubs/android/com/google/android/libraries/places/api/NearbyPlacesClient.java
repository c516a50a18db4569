/*
 * Part of the stand-in for the Places SDK (com.google.android.libraries.places, whose served
 * versions lack the findCurrentPlace API this app uses): the PlacesClient that Places.createClient
 * returns. findCurrentPlace takes the device's newest last known location from the enabled
 * location providers, asks the Places web service (BuildConfig.GOOGLE_MAPS_URL +
 * "maps/api/place/search/json", the nearby search the app's GoogleMapsNetworkService also uses) for
 * the places around it, and answers them as PlaceLikelihoods, nearest first, with likelihoods that
 * fall with the distance. It fails when no location is known, location permission is missing or
 * the web service answers with an error.
 */
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.velvania.velvania.BuildConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class NearbyPlacesClient implements PlacesClient {

    /** Search radius around the device, in metres. */
    private static final int SEARCH_RADIUS = 1000;

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "places-client");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private final String apiKey;

    NearbyPlacesClient(Context context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
    }

    @Override
    public Task<FindCurrentPlaceResponse> findCurrentPlace(final FindCurrentPlaceRequest request) {
        final TaskCompletionSource<FindCurrentPlaceResponse> completion = new TaskCompletionSource<>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike the Places SDK, which works out the device's current position itself,
                    // this stub only reads the cached last known fixes of the enabled providers,
                    // so the task fails when none of them holds a fix.
                    Location location = getLastKnownLocation();
                    if (location == null) {
                        throw new IllegalStateException("The device's location is not known.");
                    }
                    completion.setResult(findPlacesAround(location, request.getPlaceFields()));
                } catch (Exception e) {
                    completion.setException(e);
                }
            }
        });
        return completion.getTask();
    }

    /**
     * The newest last known location over the enabled providers (the more accurate one when two
     * are equally new), or null.
     */
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            if (best == null || location.getTime() > best.getTime()
                    || (location.getTime() == best.getTime() && location.hasAccuracy()
                    && (!best.hasAccuracy() || location.getAccuracy() < best.getAccuracy()))) {
                best = location;
            }
        }
        return best;
    }

    private FindCurrentPlaceResponse findPlacesAround(Location location, List<Place.Field> fields)
            throws IOException, JSONException {
        HttpUrl baseUrl = HttpUrl.parse(BuildConfig.GOOGLE_MAPS_URL + "maps/api/place/search/json");
        if (baseUrl == null) {
            throw new IOException("Bad Places web service URL: " + BuildConfig.GOOGLE_MAPS_URL);
        }
        HttpUrl url = baseUrl.newBuilder()
                .addQueryParameter("location", location.getLatitude() + "," + location.getLongitude())
                .addQueryParameter("radius", String.valueOf(SEARCH_RADIUS))
                .addQueryParameter("key", apiKey)
                .addQueryParameter("language", Locale.getDefault().getLanguage())
                .build();

        String body;
        try (Response response = HTTP_CLIENT.newCall(new Request.Builder().url(url).get().build()).execute()) {
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful() || responseBody == null) {
                throw new IOException("Places web service answered HTTP " + response.code());
            }
            body = responseBody.string();
        }

        JSONObject json = new JSONObject(body);
        String status = json.optString("status", "OK");
        if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
            throw new IOException("Places web service answered " + status + ": " + json.optString("error_message"));
        }

        List<String> attributions = new ArrayList<>();
        JSONArray htmlAttributions = json.optJSONArray("html_attributions");
        if (htmlAttributions != null) {
            for (int i = 0; i < htmlAttributions.length(); i++) {
                attributions.add(htmlAttributions.getString(i));
            }
        }

        final List<Place> places = new ArrayList<>();
        final List<Float> distances = new ArrayList<>();
        JSONArray results = json.optJSONArray("results");
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject result = results.getJSONObject(i);
            JSONObject point = result.optJSONObject("geometry") != null
                    ? result.getJSONObject("geometry").optJSONObject("location") : null;
            if (point == null) {
                continue;
            }
            double lat = point.getDouble("lat");
            double lng = point.getDouble("lng");
            String address = text(result, "vicinity");
            if (address == null) {
                address = text(result, "formatted_address");
            }
            places.add(Place.newInstance(
                    fields.contains(Place.Field.NAME) ? text(result, "name") : null,
                    fields.contains(Place.Field.ADDRESS) ? address : null,
                    fields.contains(Place.Field.LAT_LNG) ? new LatLng(lat, lng) : null,
                    attributions));
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), lat, lng, distance);
            distances.add(distance[0]);
        }

        // Nearest first; each place's likelihood is its share of the inverse distances.
        List<Integer> order = new ArrayList<>();
        double weightSum = 0;
        for (int i = 0; i < places.size(); i++) {
            order.add(i);
            weightSum += weight(distances.get(i));
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Float.compare(distances.get(a), distances.get(b));
            }
        });
        List<PlaceLikelihood> likelihoods = new ArrayList<>();
        for (int index : order) {
            // Unlike the Places SDK, whose service supplies each likelihood, this stub derives it
            // from distance alone: each place's weight 1/(d+10) divided by the sum of all weights,
            // so the likelihoods add up to 1. For places at 0 m and 90 m, the weights are 0.1 and
            // 0.01, the sum is 0.11, and the likelihoods are about 0.91 and 0.09.
            likelihoods.add(PlaceLikelihood.newInstance(places.get(index), weight(distances.get(index)) / weightSum));
        }
        return FindCurrentPlaceResponse.newInstance(likelihoods);
    }

    /**
     * The string under key, or null when the key is missing or null.
     */
    private static String text(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    private static double weight(float distanceInMetres) {
        return 1.0 / (distanceInMetres + 10.0);
    }
}
