/*
 * Stands in for the missing GeneralUtility: only the members that the data layer (model,
 * database, utils, networkservice) calls. The screens' members are not here yet.
 */
package com.velvania.velvania.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dd.plist.NSArray;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.like.LikeButton;
import com.velvania.velvania.BuildConfig;
import com.velvania.velvania.GlideApp;
import com.velvania.velvania.GlideRequest;
import com.velvania.velvania.GlideRequests;
import com.velvania.velvania.R;
import com.velvania.velvania.model.Msg;
import com.velvania.velvania.model.Product;
import com.velvania.velvania.model.RouteCache;
import com.velvania.velvania.model.TripComments;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.feed.Feed;
import com.velvania.velvania.model.network.GeneralResponse;
import com.velvania.velvania.networkservice.NetworkService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared helpers. Local images live in filesDir/velvania under their own file name.
 */
public class GeneralUtility {
    private static final String TAG = "[TA] GeneralUtility";
    private static final OkHttpClient sHttpClient = new OkHttpClient();

    /**
     * A new formatter on every call, because SimpleDateFormat is not thread-safe. Server and
     * database times are GMT "yyyy-MM-dd HH:mm:ss".
     */
    public static SimpleDateFormat getGMTDateTimeFormatter() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter;
    }

    /**
     * Logs an analytics event. A non-null tripNo is added to the parameters under "tripNo"; the
     * caller's map is not changed.
     */
    public static void logFlurry(Context context, String eventName, Integer tripNo, Map<String, String> params) {
        Map<String, String> eventParams = new HashMap<>();
        if (params != null) {
            eventParams.putAll(params);
        }
        if (tripNo != null) {
            eventParams.put("tripNo", tripNo.toString());
        }
        FlurryAgent.logEvent(eventName, eventParams);
    }

    /**
     * Writes a Bundle as a JSON object: nested Bundles become objects, lists and arrays become
     * arrays, and a null value becomes JSON null. Queued records keep their data this way, and some
     * are posted to the server as they are.
     */
    public static String converBundleToJSONString(Bundle bundle) {
        return bundleToJSON(bundle).toString();
    }

    private static JSONObject bundleToJSON(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            try {
                json.put(key, value instanceof Bundle ? bundleToJSON((Bundle) value) : JSONObject.wrap(value));
            } catch (JSONException e) {
                LogUtils.debug(TAG, "converBundleToJSONString(): skipped " + key, e);
            }
        }
        return json;
    }

    /**
     * Reads a JSON object written by converBundleToJSONString back into a Bundle. Whole numbers
     * that fit an int are put as int and larger ones as long, decimals as double, objects as
     * Bundles, and arrays as a String or Integer list (an array of other values as a String
     * list). A null or unreadable text gives an empty Bundle.
     */
    public static Bundle convertJSONStringToBundle(String jsonString) {
        if (jsonString == null) {
            return new Bundle();
        }
        try {
            return jsonToBundle(new JSONObject(jsonString));
        } catch (JSONException e) {
            LogUtils.debug(TAG, "convertJSONStringToBundle(): not a JSON object: " + jsonString, e);
            return new Bundle();
        }
    }

    private static Bundle jsonToBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value == JSONObject.NULL) {
                bundle.putString(key, null);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof JSONObject) {
                bundle.putBundle(key, jsonToBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                ArrayList<Integer> ints = new ArrayList<>();
                ArrayList<String> strings = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    Object item = array.get(i);
                    if (item instanceof Integer) {
                        ints.add((Integer) item);
                    }
                    strings.add(item == JSONObject.NULL ? null : item.toString());
                }
                if (array.length() > 0 && ints.size() == array.length()) {
                    bundle.putIntegerArrayList(key, ints);
                } else {
                    bundle.putStringArrayList(key, strings);
                }
            } else {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    /**
     * Reads "old:new;old:new;" into a map from old to new number. Entries that are empty or not
     * two numbers are skipped.
     */
    private static Map<Integer, Integer> parsePKPairs(String pairs) {
        Map<Integer, Integer> oldToNew = new LinkedHashMap<>();
        if (pairs == null) {
            return oldToNew;
        }
        for (String pair : pairs.split(";")) {
            String[] nos = pair.split(":");
            if (nos.length == 2) {
                try {
                    oldToNew.put(Integer.parseInt(nos[0].trim()), Integer.parseInt(nos[1].trim()));
                } catch (NumberFormatException e) {
                    LogUtils.debug(TAG, "parsePKPairs(): skipped " + pair);
                }
            }
        }
        return oldToNew;
    }

    /**
     * Gives the listed places the server's numbers from pairs ("old:new;"). The stored row is
     * re-read and saved with only the number changed, and the listed object takes the new number
     * too. Events that point at an old place number are moved to the new one.
     */
    public static void saveRealPKForTripPlaces(String pairs, List<TripPlaces> places, Context context) {
        Map<Integer, Integer> oldToNew = parsePKPairs(pairs);
        ModelLab modelLab = ModelLab.get(context);
        if (places != null) {
            for (TripPlaces place : places) {
                Integer newNo = (place == null) ? null : oldToNew.get(place.getPlaceNo());
                if (newNo == null) {
                    continue;
                }
                TripPlaces stored = (place.get_id() != null) ? modelLab.getTripPlacesByInternalId(place.get_id())
                        : modelLab.getTripPlacesByPlaceNo(place.getPlaceNo());
                place.setPlaceNo(newNo);
                if (stored != null) {
                    stored.setPlaceNo(newNo);
                    modelLab.updateTripPlaces(stored);
                }
            }
        }
        for (Map.Entry<Integer, Integer> pair : oldToNew.entrySet()) {
            for (TripEvents event : modelLab.getTripEventsByPlaceNos(Collections.singletonList(pair.getKey().toString()))) {
                event.setPlaceNo(pair.getValue());
                modelLab.updateTripEvents(event);
            }
        }
    }

    /**
     * Gives the listed events the server's numbers from pairs ("old:new;"), and points the listed
     * places whose assignedEventNo is an old number at the new one. Stored rows are re-read, so a
     * place number changed before is kept.
     */
    public static void saveRealPKForTripEvents(String pairs, List<TripEvents> events, List<TripPlaces> places, Context context) {
        Map<Integer, Integer> oldToNew = parsePKPairs(pairs);
        ModelLab modelLab = ModelLab.get(context);
        if (events != null) {
            for (TripEvents event : events) {
                Integer newNo = (event == null) ? null : oldToNew.get(event.getEventNo());
                if (newNo == null) {
                    continue;
                }
                TripEvents stored = (event.get_id() != null) ? modelLab.getTripEventsByInternalId(event.get_id())
                        : modelLab.getTripEventsByEventNo(event.getEventNo());
                event.setEventNo(newNo);
                if (stored != null) {
                    stored.setEventNo(newNo);
                    modelLab.updateTripEvents(stored);
                }
            }
        }
        if (places != null) {
            for (TripPlaces place : places) {
                Integer newNo = (place == null) ? null : oldToNew.get(place.getAssignedEventNo());
                if (newNo == null) {
                    continue;
                }
                TripPlaces stored = (place.get_id() != null) ? modelLab.getTripPlacesByInternalId(place.get_id())
                        : modelLab.getTripPlacesByPlaceNo(place.getPlaceNo());
                place.setAssignedEventNo(newNo);
                if (stored != null) {
                    stored.setAssignedEventNo(newNo);
                    modelLab.updateTripPlaces(stored);
                }
            }
        }
    }

    /**
     * Gives the listed mates the server's numbers from pairs ("old:new;"). The stored row is
     * re-read and saved with only mateNo (and with it tripMateRecNo) changed.
     */
    public static void saveRealPKForTripMates(String pairs, List<TripMates> mates, Context context) {
        Map<Integer, Integer> oldToNew = parsePKPairs(pairs);
        ModelLab modelLab = ModelLab.get(context);
        if (mates == null) {
            return;
        }
        for (TripMates mate : mates) {
            Integer newNo = (mate == null) ? null : oldToNew.get(mate.getMateNo());
            if (newNo == null) {
                continue;
            }
            TripMates stored = (mate.get_id() != null) ? modelLab.getTripMateByInternalId(mate.get_id())
                    : modelLab.getTripMateByMateNo(mate.getMateNo());
            mate.setMateNo(newNo);
            if (stored != null) {
                stored.setMateNo(newNo);
                modelLab.updateTripMates(stored);
            }
        }
    }

    /**
     * Applies pairs ("old:new;") to the listed messages. A message whose own number is an old one
     * takes the new number (the reply to msg/createMsg). An invitation whose msgData holds an old
     * mate number takes the new mate number (the mate pairs of a newly created trip).
     */
    public static void saveRealPKForMsgs(String pairs, List<Msg> msgs, Context context) {
        Map<Integer, Integer> oldToNew = parsePKPairs(pairs);
        ModelLab modelLab = ModelLab.get(context);
        if (msgs == null) {
            return;
        }
        for (Msg msg : msgs) {
            if (msg == null) {
                continue;
            }
            Integer newMsgNo = oldToNew.get(msg.getMsgNo());
            Integer newMateNo = ModelConstants.MsgType_InvitationToInvitee.equals(msg.getMsgType())
                    ? oldToNew.get(msg.getMsgData()) : null;
            if (newMsgNo == null && newMateNo == null) {
                continue;
            }
            Msg stored = (msg.get_id() != null) ? modelLab.getMsgByInternalId(msg.get_id())
                    : modelLab.getMsgByMsgNo(msg.getMsgNo());
            for (Msg m : new Msg[]{msg, stored}) {
                if (m == null) {
                    continue;
                }
                if (newMsgNo != null) {
                    m.setMsgNo(newMsgNo);
                }
                if (newMateNo != null) {
                    m.setMsgData(newMateNo);
                }
            }
            if (stored != null) {
                modelLab.updateMsg(stored);
            }
        }
    }

    /**
     * Moves the local rows that still carry a trip's temporary number to the number the server
     * gave it: places, events, mates, messages and group-chat comments.
     */
    public static void replaceAllTmpTripNoToNewTripNo(Integer oldTripNo, Integer newTripNo, Context context) {
        if (oldTripNo == null || newTripNo == null || oldTripNo.equals(newTripNo)) {
            return;
        }
        ModelLab modelLab = ModelLab.get(context);
        for (TripPlaces place : modelLab.getTripPlacesByTripNo(oldTripNo)) {
            place.setTripNo(newTripNo);
            modelLab.updateTripPlaces(place);
        }
        for (TripEvents event : modelLab.getTripEventsByTripNo(oldTripNo)) {
            event.setTripNo(newTripNo);
            modelLab.updateTripEvents(event);
        }
        for (TripMates mate : modelLab.getTripMatesByTripNo(oldTripNo)) {
            mate.setTripNo(newTripNo);
            modelLab.updateTripMates(mate);
        }
        for (Msg msg : modelLab.getMsgByTripNo(oldTripNo)) {
            msg.setTripNo(newTripNo);
            modelLab.updateMsg(msg);
        }
        for (TripComments comment : modelLab.getTripCommentsByTripNo(oldTripNo)) {
            comment.setTripNo(newTripNo);
            modelLab.updateTripComments(comment);
        }
    }

    /**
     * The local copy of an image: filesDir/velvania plus the last path segment of name or URL,
     * without a query. For example "https://h/p/a.jpg?x=1" gives filesDir/velvania/a.jpg.
     */
    private static File localImageFile(Context context, String nameOrUrl) {
        String name = nameOrUrl;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        return new File(context.getFilesDir() + File.separator + "velvania" + File.separator + name);
    }

    /**
     * Saves a bitmap as JPEG under filesDir/velvania/fileName, creating the folder if needed.
     */
    public static void saveImage(Context context, Bitmap bitmap, String fileName) {
        File file = localImageFile(context, fileName);
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogUtils.debug(TAG, "saveImage(): cannot write " + file, e);
        }
    }

    /**
     * Downloads the image at an http(s) URL in the background into filesDir/velvania under the
     * URL's last path segment. An existing copy is kept unless overwrite is true. photoType tells
     * what the photo is (1 an account's own photos, 2 a friend's photo); both are stored the same
     * way. A name that is not a URL has nothing to download.
     */
    public static void downloadImageToLocal(final String url, Context context, int photoType, boolean overwrite) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        final File file = localImageFile(context, url);
        if (file.getName().length() == 0 || (file.exists() && !overwrite)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File partial = new File(file.getPath() + ".part");
                Request request = new Request.Builder().url(url).build();
                try (Response response = sHttpClient.newCall(request).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        LogUtils.debug(TAG, "downloadImageToLocal(): HTTP " + response.code() + " for " + url);
                        return;
                    }
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(partial)) {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    }
                    if (!partial.renameTo(file)) {
                        LogUtils.debug(TAG, "downloadImageToLocal(): cannot move " + partial + " to " + file);
                    }
                } catch (IOException e) {
                    LogUtils.debug(TAG, "downloadImageToLocal(): failed for " + url, e);
                    partial.delete();
                }
            }
        }).start();
    }

    private static NetworkService createNetworkService() {
        Gson gson = new GsonBuilder().setLenient().create();
        return new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(NetworkService.class);
    }

    /**
     * The local image as the multipart part "Photo" with file name usericon.jpg, as the other
     * photo uploads send it, or null when there is no local copy.
     */
    private static MultipartBody.Part localPhotoPart(Context context, String photoName) {
        if (photoName == null || photoName.length() == 0) {
            return null;
        }
        File file = localImageFile(context, photoName);
        if (!file.exists()) {
            LogUtils.debug(TAG, "No local photo " + file);
            return null;
        }
        return MultipartBody.Part.createFormData("Photo", "usericon.jpg", RequestBody.create(MediaType.parse("image/*"), file));
    }

    private static Observer<GeneralResponse> logOnlyObserver(final String what) {
        return new Observer<GeneralResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(GeneralResponse result) {
                LogUtils.debug(TAG, what + " success: " + result.success + ", error: " + result.error);
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.debug(TAG, what + " error", e);
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Uploads a trip's cover photo from filesDir/velvania (trips/updateCoverPhoto), sending the
     * file name as Trip[coverPhoto]. Nothing is sent when there is no local file.
     */
    public static void updateTripCoverPhoto(Context context, Integer tripNo, String coverPhoto) {
        MultipartBody.Part photo = localPhotoPart(context, coverPhoto);
        if (photo == null) {
            return;
        }
        UserProfile userProfile = UserProfile.get(context);
        String fileName = localImageFile(context, coverPhoto).getName();
        createNetworkService().updateTripCoverPhoto(userProfile.getUserNo(), userProfile.getDigest(), tripNo, fileName, photo)
                .retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .subscribe(logOnlyObserver("updateTripCoverPhoto(" + tripNo + ")"));
    }

    /**
     * Uploads a mate's photo from filesDir/velvania (tripMates/updateMatePhoto). Nothing is sent
     * when there is no local file.
     */
    public static void updateMatePhoto(Context context, Integer mateNo, String photoName) {
        MultipartBody.Part photo = localPhotoPart(context, photoName);
        if (photo == null) {
            return;
        }
        UserProfile userProfile = UserProfile.get(context);
        createNetworkService().updateMatePhoto(userProfile.getUserNo(), userProfile.getDigest(), mateNo, photo)
                .retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .subscribe(logOnlyObserver("updateMatePhoto(" + mateNo + ")"));
    }

    private GeneralUtility() {
    }

    // ---- screens part A ----

    /** The key of a multi-language text that names the language it was written in. */
    private static final String ORIGINAL_LANG_KEY = "olang";

    /**
     * A map pin: the drawable with text (a stop's number, or "" for none) drawn over it in white
     * bold, centred across and a little above the middle, where a pin's head is.
     */
    public static Bitmap GetBitmapMarker(Context context, int drawableId, String text) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        if (text != null && text.length() > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
            float baseline = bitmap.getHeight() * 0.4f - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, bitmap.getWidth() / 2f, baseline, paint);
        }
        return bitmap;
    }

    /**
     * The largest centred circle of the bitmap, on a transparent square.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * A circular bitmap with a ring of borderWidth pixels in color around it; the result is
     * 2 * borderWidth larger each way.
     */
    public static Bitmap addBorderToCircularBitmap(Bitmap circle, int borderWidth, int color) {
        Bitmap output = Bitmap.createBitmap(circle.getWidth() + 2 * borderWidth, circle.getHeight() + 2 * borderWidth,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(circle, borderWidth, borderWidth, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        canvas.drawCircle(output.getWidth() / 2f, output.getHeight() / 2f,
                Math.min(circle.getWidth(), circle.getHeight()) / 2f + borderWidth / 2f, paint);
        return output;
    }

    /**
     * A circular bitmap on a disc of shadowColor that shows shadowWidth pixels around it; the
     * result is 2 * shadowWidth larger each way.
     */
    public static Bitmap addShadowToCircularBitmap(Bitmap circle, int shadowWidth, int shadowColor) {
        Bitmap output = Bitmap.createBitmap(circle.getWidth() + 2 * shadowWidth, circle.getHeight() + 2 * shadowWidth,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(shadowColor);
        canvas.drawCircle(output.getWidth() / 2f, output.getHeight() / 2f,
                Math.min(output.getWidth(), output.getHeight()) / 2f, paint);
        canvas.drawBitmap(circle, shadowWidth, shadowWidth, null);
        return output;
    }

    /**
     * The bitmap scaled down, keeping its proportions, to fit within maxWidth x maxHeight. A
     * bitmap that already fits is returned as it is; none is enlarged.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private static SimpleDateFormat gmtFormatter(String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter;
    }

    /**
     * GMT "yyyy-MM-dd": the date fields the screens show and read back (trip and coupon dates).
     */
    public static SimpleDateFormat getGMTDateFormatter() {
        return gmtFormatter("yyyy-MM-dd");
    }

    /**
     * GMT "yyyy-MM-dd HH:mm" (a feed's postedTime; it also reads a time with seconds).
     */
    public static SimpleDateFormat getGMTDateTimeHourMinuteFormatter() {
        return gmtFormatter("yyyy-MM-dd HH:mm");
    }

    /**
     * GMT hour of the day without a leading zero ("0" to "23"): an itinerary event's section.
     */
    public static SimpleDateFormat getGMTHourFormatter() {
        return gmtFormatter("H");
    }

    /**
     * GMT "HH:mm", the time fields of the coupon form.
     */
    public static SimpleDateFormat getGMTHourMinuteFormatter() {
        return gmtFormatter("HH:mm");
    }

    /**
     * A time of day as the device shows it (24-hour "HH:mm" or 12-hour "h:mm a" after the
     * system setting), read in GMT like the stored event and order times.
     */
    public static SimpleDateFormat getGMTHourMinuteLocalFormatter(Context context) {
        String pattern = android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter;
    }

    /**
     * "yyyy-MM-dd" in the device's time zone: a trip day as the date pickers count days.
     */
    public static SimpleDateFormat getLocalDateFormatter() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in the device's time zone, for showing a GMT time as local time.
     */
    public static SimpleDateFormat getLocalDateTimeFormatter() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    /**
     * How long ago a GMT time ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm") was, in the
     * device's language, e.g. "5 min. ago", or the date for times more than a week back. A time
     * ahead of the clock counts as now. Text that is not such a time is returned as it is, and
     * null gives "".
     */
    public static String formattedAsTimeAgo(String gmtTime, Context context) {
        if (gmtTime == null || gmtTime.length() == 0) {
            return "";
        }
        Date time;
        try {
            time = getGMTDateTimeFormatter().parse(gmtTime);
        } catch (ParseException e) {
            try {
                time = getGMTDateTimeHourMinuteFormatter().parse(gmtTime);
            } catch (ParseException e2) {
                return gmtTime;
            }
        }
        long now = System.currentTimeMillis();
        return DateUtils.getRelativeTimeSpanString(Math.min(time.getTime(), now), now,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /**
     * The days from one GMT midnight up to another in the device's language, e.g. "Mar 3 – 5,
     * 2024". An end at midnight is not a day of its own, so a 3-day trip from the 3rd, whose end
     * is the 6th at 00:00, shows the 3rd to the 5th.
     */
    public static String formatDuration(Context context, Date from, Date to) {
        java.util.Formatter formatter = new java.util.Formatter(new StringBuilder(), Locale.getDefault());
        return DateUtils.formatDateRange(context, formatter, from.getTime(), to.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH, "UTC").toString();
    }

    /**
     * The language code texts are written and picked in: the device's language, with the region
     * kept for Chinese in Hong Kong and Taiwan ("en", "ja", "zh", "zh-HK", "zh-TW").
     */
    public static String preferredLang(Context context) {
        Locale current = context.getResources().getConfiguration().locale;
        String lang = current.getLanguage();
        String country = current.getCountry();
        if (lang.equals("zh") && (country.equals("HK") || country.equals("TW"))) {
            return lang + "-" + country;
        }
        return lang;
    }

    /**
     * A multi-language text: a JSON object with the text under its language code and that code
     * under "olang", the language it was written in, e.g. {"en":"Free drink","olang":"en"}. Feed
     * texts carry their attachments in it too ("with").
     */
    public static String createMultiLangStr(String text, String lang) {
        JSONObject multiLang = new JSONObject();
        try {
            multiLang.put(lang, text);
            multiLang.put(ORIGINAL_LANG_KEY, lang);
        } catch (JSONException e) {
            LogUtils.debug(TAG, "createMultiLangStr(): no language for " + text, e);
            return text;
        }
        return multiLang.toString();
    }

    /**
     * A multi-language text's JSON object, or null for plain text (or JSON without a language
     * entry). The coupon screens read a free-text benefit with its last two characters cut off,
     * so a text that does not parse is tried again with the closing quote and brace put back.
     */
    private static JSONObject parseMultiLang(String content) {
        if (content == null || !content.trim().startsWith("{")) {
            return null;
        }
        JSONObject json;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            try {
                json = new JSONObject(content + "\"}");
            } catch (JSONException e2) {
                return null;
            }
        }
        if (json.has(ORIGINAL_LANG_KEY)) {
            return json;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            if (isLangKey(json, keys.next())) {
                return json;
            }
        }
        return null;
    }

    /**
     * True if key looks like a language code ("en", "zh-TW") and holds a text.
     */
    private static boolean isLangKey(JSONObject json, String key) {
        return key.matches("[a-z]{2,3}(-[A-Za-z0-9]{2,4})?") && !key.equals(ORIGINAL_LANG_KEY)
                && json.opt(key) instanceof String;
    }

    /**
     * The language to show: the preferred one, else another of the same language ("zh" for
     * "zh-TW" and the other way round), else the original one ("olang"), else the first there is.
     */
    private static String pickLang(JSONObject json, String preferred) {
        if (isLangKey(json, preferred)) {
            return preferred;
        }
        String base = preferred.split("-")[0];
        List<String> langs = new ArrayList<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (isLangKey(json, key)) {
                langs.add(key);
            }
        }
        for (String lang : langs) {
            if (lang.split("-")[0].equals(base)) {
                return lang;
            }
        }
        String original = json.optString(ORIGINAL_LANG_KEY, "");
        if (isLangKey(json, original)) {
            return original;
        }
        return langs.isEmpty() ? null : langs.get(0);
    }

    /**
     * A text in the preferred language (see pickLang) as "text", with its language as "lang". A
     * plain text is its own text with lang "", and null gives "" for both.
     */
    public static Map<String, String> getTextInPreferredOrOLang(String content, Context context) {
        Map<String, String> textAndLang = new HashMap<>();
        JSONObject multiLang = parseMultiLang(content);
        if (multiLang == null) {
            textAndLang.put("text", content == null ? "" : content);
            textAndLang.put("lang", "");
            return textAndLang;
        }
        String lang = pickLang(multiLang, preferredLang(context));
        textAndLang.put("text", lang == null ? "" : multiLang.optString(lang));
        textAndLang.put("lang", lang == null ? "" : lang);
        return textAndLang;
    }

    /**
     * The text to show for a text that may be multi-language (see getTextInPreferredOrOLang).
     */
    public static String getContentWithPreferredLang(String content, Context context) {
        return getTextInPreferredOrOLang(content, context).get("text");
    }

    /**
     * Language codes separated by ";" or "," ("en;zh-TW") as their names in the device's
     * language, joined by ", " ("English, Chinese (Taiwan)").
     */
    public static String parseLangCode(String langCodes) {
        StringBuilder names = new StringBuilder();
        for (String code : langCodes.split("[;,]")) {
            code = code.trim().replace('_', '-');
            if (code.length() == 0) {
                continue;
            }
            String name = Locale.forLanguageTag(code).getDisplayName();
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(name.length() > 0 ? name : code);
        }
        return names.toString();
    }

    private static Integer getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The app's drawable of that name, or 0 if there is none.
     */
    public static Integer getDrawableIdentifier(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /**
     * The app's view id of that name, or 0 if there is none.
     */
    public static Integer getIdIdentifier(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    /**
     * The app's string of that name, or 0 if there is none.
     */
    public static Integer getStringIdentifier(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    /**
     * A seller's opening hours as written (a multi-language text is shown in the preferred
     * language), each ";"-separated period on a line of its own.
     */
    public static String getPrintedBizHr(String bizHr, Context context) {
        StringBuilder lines = new StringBuilder();
        for (String period : getContentWithPreferredLang(bizHr, context).split(";")) {
            if (period.trim().length() == 0) {
                continue;
            }
            if (lines.length() > 0) {
                lines.append("\n");
            }
            lines.append(period.trim());
        }
        return lines.toString();
    }

    /**
     * The number a percent benefit ("b1_-20%", 20 percent off) shows. In Chinese (lang "zh...")
     * a discount is told by the price paid in tens: 20 percent off is "8", 15 percent off is "85",
     * as the coupon form reads it back. Other languages show the percentage off ("20"). Any
     * other benefit gives "".
     */
    public static String getPrintedCouponBenefit(String benefit, String lang, Context context) {
        if (benefit == null || !benefit.startsWith("b1_-") || !benefit.endsWith("%")) {
            return "";
        }
        int percentOff;
        try {
            percentOff = Integer.parseInt(benefit.substring(4, benefit.length() - 1));
        } catch (NumberFormatException e) {
            return "";
        }
        if (lang != null && lang.startsWith("zh")) {
            int paid = 100 - percentOff;
            return (paid % 10 == 0) ? String.valueOf(paid / 10) : String.valueOf(paid);
        }
        return String.valueOf(percentOff);
    }

    /**
     * A product's description (prodDesc) in the preferred language, "" if it has none.
     */
    public static String getProductDescString(Context context, Product product) {
        return getContentWithPreferredLang(product.getProdDesc(), context);
    }

    /**
     * How many skeleton rows (R.layout.skeleton_row_layout) fill the screen's height.
     */
    public static Integer getSkeletonRowCount(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        View row = LayoutInflater.from(context).inflate(R.layout.skeleton_row_layout, null);
        row.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int rowHeight = row.getMeasuredHeight();
        return rowHeight > 0 ? metrics.heightPixels / rowHeight : 0;
    }

    /**
     * A travel theme ("0;2;", the chosen rows of R.raw.triptheme, whose entries are string
     * names) as its labels joined by ", ". Unknown numbers are skipped; "" if none is left.
     */
    public static String getTravelThemes(Context context, String travelTheme) {
        if (travelTheme == null || travelTheme.length() == 0) {
            return "";
        }
        List<String> themeNames = new ArrayList<>();
        try (InputStream in = context.getResources().openRawResource(R.raw.triptheme)) {
            for (NSObject theme : ((NSArray) PropertyListParser.parse(in)).getArray()) {
                themeNames.add(theme.toString());
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "getTravelThemes(): cannot read the theme list: " + e);
            return "";
        }
        StringBuilder themes = new StringBuilder();
        for (String index : travelTheme.split(";")) {
            int i;
            try {
                i = Integer.parseInt(index.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (i < 0 || i >= themeNames.size() || getStringIdentifier(context, themeNames.get(i)) == 0) {
                continue;
            }
            if (themes.length() > 0) {
                themes.append(", ");
            }
            themes.append(context.getString(getStringIdentifier(context, themeNames.get(i))));
        }
        return themes.toString();
    }

    /**
     * "Japan, Korea · 5 days": the countries of the trip's places, the most visited first (see
     * ModelLab.getCountriesForTrip), and the number of days. Either part is left out when
     * unknown.
     */
    public static String getTripCountryAndNumberDayString(Context context, Trips trip) {
        if (trip == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        Map<String, String> countries = (trip.getTripNo() == null) ? null : ModelLab.get(context).getCountriesForTrip(trip.getTripNo());
        if (countries != null) {
            final String[] codes = countries.get("countries").split(";");
            String[] weightTexts = countries.get("countryWeight").split(";");
            final Map<String, Float> weights = new HashMap<>();
            for (int i = 0; i < codes.length && i < weightTexts.length; i++) {
                weights.put(codes[i], Float.valueOf(weightTexts[i]));
            }
            List<String> sorted = new ArrayList<>(Arrays.asList(codes));
            Collections.sort(sorted, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    Float wa = weights.containsKey(a) ? weights.get(a) : 0f;
                    Float wb = weights.containsKey(b) ? weights.get(b) : 0f;
                    return wb.compareTo(wa);
                }
            });
            for (String code : sorted) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(new Locale("", code).getDisplayCountry());
            }
        }
        if (trip.getNumberDays() != null) {
            if (text.length() > 0) {
                text.append(" · ");
            }
            text.append(context.getResources().getQuantityString(R.plurals.Plan_Day, trip.getNumberDays(), trip.getNumberDays()));
        }
        return text.toString();
    }

    /**
     * The distance in metres from one place to the next: the cached route's when there is one
     * (the distance the stored travel time belongs to), else the straight line.
     */
    public static Long getDistanceFromPlaces(Context context, TripPlaces from, TripPlaces to) {
        if (from.getTripNo() != null) {
            RouteCache route = ModelLab.get(context).getRouteCacheByTripNo(from.getTripNo(), from.getLat(), from.getLog(),
                    to.getLat(), to.getLog(), false);
            if (route != null && route.getDistance() > 0) {
                return route.getDistance();
            }
        }
        float[] results = new float[1];
        Location.distanceBetween(from.getLat(), from.getLog(), to.getLat(), to.getLog(), results);
        return (long) Math.round(results[0]);
    }

    /**
     * True for a place without a position (a self-defined place given no map point), which the
     * map and the distances leave out.
     */
    public static Boolean isSelfDefined(TripPlaces place) {
        return place == null || isSelfDefined(place.getLat(), place.getLog());
    }

    /**
     * True unless lat/log is a position: a missing value, or -9999 (TripParams' "no coordinate")
     * or anything else out of range, is none.
     */
    public static Boolean isSelfDefined(Double lat, Double log) {
        return lat == null || log == null || Math.abs(lat) > 90 || Math.abs(log) > 180;
    }

    /**
     * Sorts a feed's attachments ("with") as the feed lists show them: photos (fileType 1 with a
     * file name and fileNo > 0), trips (2, with a title and no > 0) and coupons (3, with a pic and
     * no > 0). A check-in (4) adds " -- " and its place name to the poster's name. A malformed
     * entry throws, as the lists' own loops do.
     */
    public static void prepareDataToRender(JSONArray with, List<JSONObject> photos, List<JSONObject> trips,
                                           List<JSONObject> coupons, TextView posterName) throws JSONException {
        for (int i = 0; i < with.length(); i++) {
            JSONObject item = with.getJSONObject(i);
            int fileType = item.getInt("fileType");
            if (fileType == 1 && item.getString("fileName").length() > 0 && item.getInt("fileNo") > 0) {
                photos.add(item);
            } else if (fileType == 2 && item.has("title") && item.getInt("no") > 0) {
                trips.add(item);
            } else if (fileType == 3 && item.getString("pic").length() > 0 && item.getInt("no") > 0) {
                coupons.add(item);
            } else if (fileType == 4 && item.getString("pName").length() > 0) {
                posterName.setText(posterName.getText().toString() + " -- " + item.getString("pName"));
            }
        }
    }

    /**
     * The numbers in a ";" list such as "3;8;" (empty entries are skipped).
     */
    private static List<String> listEntries(String list) {
        List<String> entries = new ArrayList<>();
        if (list != null) {
            for (String entry : list.split(";")) {
                if (entry.trim().length() > 0) {
                    entries.add(entry.trim());
                }
            }
        }
        return entries;
    }

    /**
     * Shows how many comments the feed has (its commentNos).
     */
    public static void setFeedCommentNumber(Context context, Feed feed, TextView commentNumber) {
        commentNumber.setText(String.valueOf(listEntries(feed.getCommentNos()).size()));
    }

    /**
     * Shows how many users like the feed (its likeUsers), and whether the signed-in user is one
     * of them, without calling the button's listener.
     */
    public static void setFeedLikeNumber(Context context, Feed feed, LikeButton likeButton, TextView likeNumber) {
        List<String> likeUsers = listEntries(feed.getLikeUsers());
        Integer me = UserProfile.get(context).getUserNo();
        likeButton.setLiked(me != null && likeUsers.contains(me.toString()));
        likeNumber.setText(String.valueOf(likeUsers.size()));
    }

    /**
     * Whether a trip is over: its last day (tripToDate) has passed, or without that date, its
     * start plus numberDays. A trip with neither date counts as still to come, and an unreadable
     * date as unknown (null). Trip dates are GMT.
     */
    private static Boolean isPastTrip(Trips trip) {
        SimpleDateFormat formatter = getGMTDateTimeFormatter();
        Calendar end = Calendar.getInstance();
        try {
            if (trip.getTripToDate() != null && trip.getTripToDate().length() > 0) {
                end.setTime(formatter.parse(trip.getTripToDate()));
                end.add(Calendar.DATE, 1);
            } else if (trip.getTripFromDate() == null || trip.getTripFromDate().length() == 0 || trip.getNumberDays() == null) {
                return false;
            } else {
                end.setTime(formatter.parse(trip.getTripFromDate()));
                end.add(Calendar.DATE, trip.getNumberDays());
            }
        } catch (ParseException e) {
            return null;
        }
        return new Date().compareTo(end.getTime()) > 0;
    }

    /**
     * True if the trip goes in a host's (userType 3) article list instead of the trip lists.
     */
    private static boolean isArticleOf(int userType, Trips trip) {
        return userType == 3 && ModelConstants.TripStatus_Article.equals(trip.getTripStatus());
    }

    /**
     * A user's trips that are over (see isPastTrip), in the given order; a host's articles are
     * not among them.
     */
    public static List<Trips> getPastTrips(int userType, List<Trips> trips) {
        List<Trips> pastTrips = new ArrayList<>();
        for (Trips trip : trips) {
            if (!isArticleOf(userType, trip) && Boolean.TRUE.equals(isPastTrip(trip))) {
                pastTrips.add(trip);
            }
        }
        return pastTrips;
    }

    /**
     * A user's trips still planned or under way (see isPastTrip), in the given order; a host's
     * articles are not among them.
     */
    public static List<Trips> getUpComingTrips(int userType, List<Trips> trips) {
        List<Trips> upcomingTrips = new ArrayList<>();
        for (Trips trip : trips) {
            if (!isArticleOf(userType, trip) && Boolean.FALSE.equals(isPastTrip(trip))) {
                upcomingTrips.add(trip);
            }
        }
        return upcomingTrips;
    }

    /**
     * A host's articles: the trips whose tripStatus is TripStatus_Article, in the given order.
     */
    public static List<Trips> getArticles(List<Trips> trips) {
        List<Trips> articles = new ArrayList<>();
        if (trips != null) {
            for (Trips trip : trips) {
                if (ModelConstants.TripStatus_Article.equals(trip.getTripStatus())) {
                    articles.add(trip);
                }
            }
        }
        return articles;
    }

    /**
     * What Glide loads for a photo: an http(s) URL (the app server's with the token and userNo
     * headers that getFiles takes), a content: or file: URI, an absolute path, a file name in
     * filesDir/velvania, or a drawable of that name in lower case (the stock covers
     * "tripCoverPhoto0" to "tripCoverPhoto9"). Null when there is nothing to load.
     */
    private static Object photoModel(Context context, String photo) {
        if (photo == null || photo.length() == 0) {
            return null;
        }
        if (photo.startsWith("http://") || photo.startsWith("https://")) {
            if (!photo.startsWith(BuildConfig.SERVER_URL)) {
                return photo;
            }
            UserProfile profile = UserProfile.get(context);
            LazyHeaders.Builder headers = new LazyHeaders.Builder();
            if (profile.getAccessToken() != null) {
                headers.addHeader("token", profile.getAccessToken());
            }
            if (profile.getUserNo() != null) {
                headers.addHeader("userNo", profile.getUserNo().toString());
            }
            return new GlideUrl(photo, headers.build());
        }
        if (photo.startsWith("content:") || photo.startsWith("file:")) {
            return Uri.parse(photo);
        }
        File file = photo.startsWith("/") ? new File(photo) : localImageFile(context, photo);
        if (file.exists()) {
            return file;
        }
        int drawableId = getDrawableIdentifier(context, photo.toLowerCase(Locale.US));
        return (drawableId != 0) ? Integer.valueOf(drawableId) : null;
    }

    /**
     * Loads a photo into the view through Glide, so a later load replaces an earlier one still
     * running for a reused row. defaultPhoto (0 for none) shows while loading, on failure and when
     * there is nothing to load; round crops to a circle.
     */
    private static void loadPhoto(Context context, ImageView imageView, Object model, int defaultPhoto, boolean round) {
        GlideRequests requests = GlideApp.with(context);
        GlideRequest<Drawable> request;
        if (model == null && defaultPhoto != 0) {
            request = requests.load(Integer.valueOf(defaultPhoto));
        } else if (model instanceof Integer) {
            request = requests.load((Integer) model);
        } else {
            request = requests.load(model);
        }
        if (defaultPhoto != 0) {
            request = request.placeholder(defaultPhoto).error(defaultPhoto);
        }
        if (round) {
            request = request.circleCrop();
        }
        request.into(imageView);
    }

    /**
     * Fetches the full-size image in the background and keeps it as filesDir/velvania/fileName.
     */
    private static void keepLocalCopy(Context context, Object model, final String fileName) {
        final Context appContext = context.getApplicationContext();
        GlideApp.with(appContext).asBitmap().load(model).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                final Bitmap copy = resource.copy(Bitmap.Config.ARGB_8888, false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveImage(appContext, copy, fileName);
                    }
                }).start();
            }
        });
    }

    /**
     * Shows a photo kept under name in filesDir/velvania if there is that file, else the one at
     * url (a URL or anything photoModel takes). With keepLocalCopy, a photo loaded from url is
     * then kept under name for next time.
     */
    public static void setPhotoToImageView(Context context, ImageView imageView, String url, String name, boolean keepLocalCopy) {
        File local = (name == null || name.length() == 0) ? null : localImageFile(context, name);
        if (local != null && local.exists()) {
            loadPhoto(context, imageView, local, 0, false);
            return;
        }
        Object model = photoModel(context, url);
        loadPhoto(context, imageView, model, 0, false);
        if (keepLocalCopy && local != null && model != null) {
            keepLocalCopy(context, model, local.getName());
        }
    }

    private static String filesUrl(Integer fileNo, Integer viewUserNo) {
        return BuildConfig.SERVER_URL + "yii/gtps/index.php?r=files/getFiles&fileNo=" + fileNo + "&viewUserNo=" + viewUserNo + "&sz=1";
    }

    private static String couponPicUrl(Integer couponNo) {
        return BuildConfig.SERVER_URL + "yii/gtps/index.php?r=coupon/getCPic&cNo=" + couponNo;
    }

    /**
     * Shows a coupon's picture ({"no": couponNo, "pic": its file name}), kept locally once loaded.
     */
    public static void setCouponImageToImageView(Context context, ImageView imageView, JSONObject coupon) {
        setPhotoToImageView(context, imageView, couponPicUrl(coupon.optInt("no")), coupon.optString("pic"), true);
    }

    /**
     * Shows one of a feed's attachments in a cell: a photo ({"fileType":1, "fileName",
     * "fileNo"}), a trip ({"fileType":2, "pic": its cover}) or a coupon ({"fileType":3, "no",
     * "pic"}). The poster's own photos come from the copies made when they were posted, and
     * other users' photos from the server.
     */
    public static void setImageToCellImageView(Context context, ImageView imageView, JSONObject attachment, Integer posterNo) {
        int fileType = attachment.optInt("fileType");
        if (fileType == 1) {
            Integer me = UserProfile.get(context).getUserNo();
            String name = (me != null && me.equals(posterNo)) ? attachment.optString("fileName") : null;
            setPhotoToImageView(context, imageView, filesUrl(attachment.optInt("fileNo"), me), name, false);
        } else if (fileType == 2) {
            setTripCoverPhoto(context, attachment.optString("pic"), imageView);
        } else if (fileType == 3) {
            setCouponImageToImageView(context, imageView, attachment);
        }
    }

    /**
     * Shows a profile photo ({"no": fileNo, "pic": file name}): the local copy if there is one,
     * else the server's (a photo still uploading has no server copy yet).
     */
    public static void setPhotoImageToImageView(Context context, ImageView imageView, JSONObject photo, Integer viewUserNo) {
        int photoNo = photo.optInt("no");
        String url = (photoNo > 0) ? filesUrl(photoNo, viewUserNo) : null;
        setPhotoToImageView(context, imageView, url, photo.optString("pic"), false);
    }

    /**
     * Shows a trip's cover: a stock cover, a local file or a URL (see photoModel); the loading
     * cover while it loads or when there is none.
     */
    public static void setTripCoverPhoto(Context context, String coverPhoto, ImageView imageView) {
        loadPhoto(context, imageView, photoModel(context, coverPhoto), R.drawable.tripcoverphoto_loading, false);
    }

    /**
     * Shows a user's cover photo, or the default cover.
     */
    public static void setUserCoverPhoto(Context context, String coverPhoto, ImageView imageView) {
        loadPhoto(context, imageView, photoModel(context, coverPhoto), R.drawable.default_user_cover, false);
    }

    /**
     * Shows a user's photo cropped round, or the default photo.
     */
    public static void setUserPhotoToImageView(Context context, String photo, ImageView imageView) {
        loadPhoto(context, imageView, photoModel(context, photo), R.drawable.profilephoto_00, true);
    }

    /**
     * As setUserPhotoToImageView; for the signed-in user it shows the current own photo
     * instead of the copy given.
     */
    public static void setUserPhotoToImageView(Context context, Integer userNo, String photo, ImageView imageView) {
        if (userNo != null && userNo.equals(UserProfile.get(context).getUserNo())) {
            setMyUserPhotoToImageView(context, imageView);
        } else {
            setUserPhotoToImageView(context, photo, imageView);
        }
    }

    /**
     * Shows a poster's photo on a button, cropped round, or the default photo.
     */
    public static void setUserPhoto(Context context, String photo, ImageView imageButton) {
        setUserPhotoToImageView(context, photo, imageButton);
    }

    /**
     * As setUserPhoto; for the signed-in user it shows the current own photo.
     */
    public static void setUserPhoto(Context context, Integer userNo, String photo, ImageView imageButton) {
        setUserPhotoToImageView(context, userNo, photo, imageButton);
    }

    /**
     * Shows the signed-in user's photo, cropped round.
     */
    public static void setMyUserPhotoToImageView(Context context, ImageView imageView) {
        setUserPhotoToImageView(context, UserProfile.get(context).getUserPhoto(), imageView);
    }

    // ---- screens part B ----
}
