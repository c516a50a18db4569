/*
 * Stands in for the missing GeneralUtility: the members that the data layer (model, database,
 * utils, networkservice) and the screens call.
 */
package com.velvania.velvania.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.velvania.velvania.TripActivity;
import com.velvania.velvania.UserProfileActivity;
import com.velvania.velvania.model.ContactUser;
import com.velvania.velvania.model.ContactUserEmail;
import com.velvania.velvania.model.Coupon;
import com.velvania.velvania.model.Msg;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.Product;
import com.velvania.velvania.model.RouteCache;
import com.velvania.velvania.model.Seller;
import com.velvania.velvania.model.TripComments;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.feed.Feed;
import com.velvania.velvania.model.googleplace.GooglePlace;
import com.velvania.velvania.model.itinerary.TripParams;
import com.velvania.velvania.model.network.CreateCollectionResponse;
import com.velvania.velvania.model.network.DeleteCouponRequest;
import com.velvania.velvania.model.network.DeleteCouponResponse;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.model.network.GeneralResponse;
import com.velvania.velvania.model.network.ShareTripResponse;
import com.velvania.velvania.model.network.UpdateDeviceTokenRequest;
import com.velvania.velvania.model.network.UpdateVelvaNiaVersionV2Request;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.Reachability;
import com.velvania.velvania.networkservice.ServerComm;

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
import java.util.UUID;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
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
     * The local copy of an image: filesDir/velvania plus what follows the last "/" of name or URL.
     * The query is kept, since the server's photo URLs differ only there ("…/index.php?r=files/getFiles&fileNo=12"
     * gives "getFiles&fileNo=12").
     */
    private static File localImageFile(Context context, String nameOrUrl) {
        String name = nameOrUrl.substring(nameOrUrl.lastIndexOf('/') + 1);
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

    // ---- invitations and join requests ----

    /**
     * Accepts what msg asks: an invitation to a trip (msgData is the invitee's mate number) or, for
     * the leader, a request to join (msgData is the requester's mate number; failing that, the
     * sender's mate in msg's trip). The mate is marked YES locally, which takes the request out of
     * the lists, and the answer is queued as replyInvitation:, which saves the trip on success.
     */
    public static void acceptInvitation(Context context, Msg msg) {
        replyInvitation(context, msg, ModelConstants.TripMatesRespond_YES);
    }

    /**
     * Declines what acceptInvitation accepts (respond NO). A request to join is listed while its
     * message exists, so a declined request's message is deleted (and removed at the server too);
     * the server deletes the requester's mate and the queued reply then deletes it here.
     */
    public static void declineInvitation(Context context, Msg msg) {
        replyInvitation(context, msg, ModelConstants.TripMatesRespond_NO);
    }

    private static void replyInvitation(Context context, Msg msg, Integer respond) {
        if (context == null || msg == null) {
            return;
        }
        ModelLab modelLab = ModelLab.get(context);
        boolean joinRequest = ModelConstants.MsgType_RequestToJoin.equals(msg.getMsgType());
        TripMates mate = modelLab.getTripMateByMateNo(msg.getMsgData());
        if (mate == null && joinRequest && msg.getTripNo() != null) {
            mate = modelLab.getTripMateWithInviteeNo(msg.getSenderNo(), msg.getTripNo());
        }
        if (mate == null || mate.getTripNo() == null) {
            LogUtils.debug(TAG, "replyInvitation(): no trip mate for msg " + msg.getMsgNo());
            return;
        }
        mate.setRespond(respond);
        mate.setRespondTimestamp(getGMTDateTimeFormatter().format(new Date()));
        modelLab.updateTripMates(mate);

        // As for a new trip, the trip is marked as being modified until the queued reply is
        // through (CommunicationTools.replyInvitation clears it), so a profile update in between
        // does not replace the local trip lists.
        UserProfile userProfile = UserProfile.get(context);
        String modifyingTrips = userProfile.getModifyingTrips();
        userProfile.setModifyingTrips(modifyingTrips.equals("") ? mate.getTripNo().toString()
                : modifyingTrips + "," + mate.getTripNo());

        // Queueing the reply adds the trip to my trips; an invitee who declines does not join.
        String myTripsBefore = modelLab.getMyInfo().getTrips();

        NewTripWizardDataHelper dataHelper = new NewTripWizardDataHelper();
        dataHelper.setMe(mate);
        dataHelper.setMates(new ArrayList<>(Collections.singletonList(mate)));
        dataHelper.setPlaces(new ArrayList<TripPlaces>());
        dataHelper.setEvents(new ArrayList<TripEvents>());
        ServerComm.get(context).saveTripHelperAndReplyInvitation("replyInvitation:", dataHelper);

        if (ModelConstants.TripMatesRespond_NO.equals(respond)) {
            if (joinRequest) {
                modelLab.deleteMsg(msg);
            } else {
                MyProfile myProfile = modelLab.getMyInfo();
                myProfile.setTrips(myTripsBefore);
                modelLab.updateMyProfile(myProfile);
            }
        }
    }

    /**
     * Asks the leader of a public trip to let me join: my own mate record (mean RequestToJoin, not
     * yet answered, the leader as invitor) is saved and queued as inviteNewMate:, which makes the
     * server send the leader a join request. The trip goes into my signupFreeTrips, so the trip
     * reads as "requested to join" until the leader answers.
     */
    public static void requestToJoin(Context context, Integer tripNo) {
        ModelLab modelLab = ModelLab.get(context);
        Trips trip = modelLab.getTripByTripNo(tripNo);
        MyProfile me = modelLab.getMyInfo();
        if (trip == null || me == null) {
            return;
        }
        UserProfile userProfile = UserProfile.get(context);

        TripMates mate = modelLab.getTripMateWithInviteeNo(me.getUserNo(), tripNo);
        if (mate == null) {
            mate = new TripMates();
            mate.setMateNo(userProfile.getUid());
            mate.setInviteeNo(me.getUserNo());
            mate.setInviteeName(me.getName());
            mate.setInviteeEmail(me.getEmail());
            mate.setInviteeFBId(me.getFacebookId());
            mate.setInviteeGender(me.getGender());
            mate.setInviteePhoto(me.getPhoto());
            mate.setInvitorNo(trip.getLeaderNo() == null ? null : trip.getLeaderNo().toString());
            mate.setMean(ModelConstants.TripMatesInvitationMean_RequestToJoin);
            mate.setRespond(0);
            mate.setSentTimestamp(getGMTDateTimeFormatter().format(new Date()));
            mate.setTripNo(tripNo);
            mate.setTripId(trip.getTripId());
            mate.setInviteeQuestions("");
            mate.setDelete(0);
            modelLab.addOrUpdateTripMates(mate);

            Bundle args = new Bundle();
            args.putString("selector", "inviteNewMate:");
            args.putInt("tripNo", tripNo);
            ServerComm.get(context).saveDataDBRecAndSend(args, mate);
        }

        if (!modelLab.isMySignUpFreeTrips(tripNo)) {
            String signupFreeTrips = me.getSignupFreeTrips() == null ? "" : me.getSignupFreeTrips();
            if (signupFreeTrips.length() > 0 && !signupFreeTrips.endsWith(";")) {
                signupFreeTrips += ";";
            }
            me.setSignupFreeTrips(signupFreeTrips + tripNo + ";");
            modelLab.updateMyProfile(me);
        }
    }

    // ---- trips: show, share, collect ----

    /**
     * Opens the trip screen (TripActivity) for tripNo, from the fragment while it is attached.
     */
    public static void showTrip(Context context, Fragment fragment, Integer tripNo) {
        if (context == null || tripNo == null) {
            return;
        }
        startFrom(context, fragment, TripActivity.newIntent(context, tripNo));
    }

    /**
     * Opens the profile screen (UserProfileActivity) of userNo, from the fragment while it is
     * attached.
     */
    public static void showUserProfile(Context context, Fragment fragment, Integer userNo) {
        if (context == null || userNo == null) {
            return;
        }
        startFrom(context, fragment, UserProfileActivity.newIntent(context, userNo));
    }

    private static void startFrom(Context context, Fragment fragment, Intent intent) {
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * A count line as the trip cells show it: a "Share"-style label when the ";" list is empty,
     * otherwise the plural with the number of entries.
     */
    private static void setSocialCountText(TextView view, String userNos, int oneStringId, int pluralsId) {
        int count = (userNos == null || userNos.equals("")) ? 0 : userNos.split(";").length;
        if (count == 0) {
            view.setText(view.getResources().getString(oneStringId));
        } else {
            view.setText(view.getResources().getQuantityString(pluralsId, count, count));
        }
    }

    /**
     * Records at the server (trips/addSharedUserNo) that I shared the trip; the callers have
     * already handed its itinerary to ACTION_SEND. The answer's counts are saved on the local trip
     * and the share count shown in shareCount, when given.
     */
    public static void shareTrip(final Context context, final Integer tripNo, final TextView shareCount) {
        if (context == null || tripNo == null) {
            return;
        }
        UserProfile userProfile = UserProfile.get(context);
        createNetworkService().addSharedUserNo(tripNo, userProfile.getUserNo(),
                new GeneralRequest(userProfile.getUserNo(), userProfile.getDigest()))
                .retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShareTripResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ShareTripResponse response) {
                        if (!Boolean.TRUE.equals(response.success)) {
                            LogUtils.debug(TAG, "shareTrip(" + tripNo + ") not recorded");
                            return;
                        }
                        ModelLab modelLab = ModelLab.get(context);
                        if (modelLab.getTripByTripNo(tripNo) != null) {
                            modelLab.updateTripSocialCount(response, tripNo);
                        }
                        if (shareCount != null) {
                            setSocialCountText(shareCount, response.sharedUserNos, R.string.TRIPWALL_OneShare, R.plurals.TRIPWALL_Shares);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.debug(TAG, "shareTrip(" + tripNo + ") error", e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Collects (bookmarks) the trip at the server (collections/createTripCollection), stores the
     * trip collection locally with the trip's counts, shows the collected icon and count in the
     * views when given, and tells the user it was saved.
     */
    public static void collectTrip(final Context context, final Integer tripNo, final ImageView collectImg, final TextView collectCount) {
        if (context == null || tripNo == null) {
            return;
        }
        final ModelLab modelLab = ModelLab.get(context);
        final Trips trip = modelLab.getTripByTripNo(tripNo);
        final UserProfile userProfile = UserProfile.get(context);
        createNetworkService().createTripCollection(userProfile.getUserNo(), tripNo, trip == null ? null : trip.getTripId(),
                new GeneralRequest(userProfile.getUserNo(), userProfile.getDigest()))
                .retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreateCollectionResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CreateCollectionResponse response) {
                        if (response.success == null) {
                            LogUtils.debug(TAG, "collectTrip(" + tripNo + ") not collected");
                            return;
                        }
                        com.velvania.velvania.model.Collections collection = new com.velvania.velvania.model.Collections();
                        collection.setCollectionNo(response.success);
                        collection.setCollectionType(2);
                        collection.setCollectorNo(userProfile.getUserNo());
                        collection.setTripNo(tripNo);
                        if (trip != null) {
                            collection.setTripId(trip.getTripId());
                            collection.setTitle(trip.getTripName());
                            collection.setDesc(trip.getDescription());
                            collection.setPhoto(trip.getCoverPhoto());
                            collection.setCreatorNo(trip.getLeaderNo());
                            collection.setFeedNo(trip.getFeedNo());
                            modelLab.updateTripSocialCount(response, tripNo);
                        }
                        modelLab.addOrUpdateCollections(collection);

                        if (collectImg != null) {
                            collectImg.setImageResource(R.drawable.mytripcollected);
                        }
                        if (collectCount != null) {
                            setSocialCountText(collectCount, response.collectedUserNos, R.string.TRIPWALL_OneCollect, R.plurals.TRIPWALL_Collects);
                        }
                        displaySimpleNotification(context, R.string.Itinerary_Collected, R.drawable.searchplacecollection);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.debug(TAG, "collectTrip(" + tripNo + ") error", e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The trip's itinerary as plain text for sharing: the trip name and note, then each day (with
     * its date when the trip has a start date) and its morning, afternoon and evening stops in
     * plan order, each with its address and note, and the trip's share link when it has one.
     * Stops whose place is not stored are left out.
     */
    public static String getItineraryByTripNo(Context context, Integer tripNo) {
        ModelLab modelLab = ModelLab.get(context);
        Trips trip = tripNo == null ? null : modelLab.getTripByTripNo(tripNo);
        if (trip == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        text.append(trip.getTripName() == null ? "" : trip.getTripName()).append('\n');
        if (trip.getDescription() != null && trip.getDescription().trim().length() > 0) {
            text.append(trip.getDescription().trim()).append('\n');
        }

        Date fromDate = null;
        try {
            if (trip.getTripFromDate() != null && trip.getTripFromDate().length() > 0) {
                fromDate = getGMTDateTimeFormatter().parse(trip.getTripFromDate());
            }
        } catch (ParseException e) {
            LogUtils.debug(TAG, "getItineraryByTripNo(): start date " + trip.getTripFromDate());
        }
        java.text.DateFormat dayFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
        dayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        int[] sectionNames = {R.string.Itinerary_Morning, R.string.Itinerary_Afternoon, R.string.Itinerary_Night};

        int numberDays = trip.getNumberDays() == null ? 0 : trip.getNumberDays();
        for (TripEvents event : modelLab.getPlannedTripEventsByTripNo(tripNo)) {
            numberDays = Math.max(numberDays, event.getDay());
        }
        for (int day = 1; day <= numberDays; day++) {
            text.append('\n').append(String.format(Locale.US, "Day %d", day));
            if (fromDate != null) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                calendar.setTime(fromDate);
                calendar.add(Calendar.DATE, day - 1);
                text.append(" (").append(dayFormat.format(calendar.getTime())).append(')');
            }
            text.append('\n');

            // Events come ordered by eventOrder; the hour of toTime is the section (0 morning,
            // 1 afternoon, 2 evening), as the itinerary screen reads it.
            List<List<String>> sections = new ArrayList<>();
            for (int s = 0; s < sectionNames.length; s++) {
                sections.add(new ArrayList<String>());
            }
            for (TripEvents event : modelLab.getTripEventsByTripNoAndDayNumber(tripNo, day)) {
                TripPlaces place = modelLab.getTripPlacesByPlaceNo(event.getPlaceNo());
                if (place == null || place.getPlaceName() == null) {
                    continue;
                }
                int section = 0;
                try {
                    Calendar toTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    toTime.setTime(getGMTDateTimeFormatter().parse(event.getToTime()));
                    section = Math.min(Math.max(toTime.get(Calendar.HOUR_OF_DAY), 0), sectionNames.length - 1);
                } catch (ParseException | NullPointerException e) {
                    section = 0;
                }
                StringBuilder line = new StringBuilder("- ").append(place.getPlaceName());
                if (place.getPlaceAddr() != null && place.getPlaceAddr().length() > 0) {
                    line.append(", ").append(place.getPlaceAddr());
                }
                if (event.getEventNote() != null && event.getEventNote().trim().length() > 0) {
                    line.append("\n  ").append(event.getEventNote().trim());
                }
                sections.get(section).add(line.toString());
            }
            for (int s = 0; s < sectionNames.length; s++) {
                if (sections.get(s).isEmpty()) {
                    continue;
                }
                text.append(context.getString(sectionNames[s])).append('\n');
                for (String line : sections.get(s)) {
                    text.append(line).append('\n');
                }
            }
        }

        if (trip.getShareUri() != null && trip.getShareUri().length() > 0) {
            text.append('\n').append(trip.getShareUri()).append('\n');
        }
        return text.toString();
    }

    /**
     * A trip id for a trip made on this device: my user number and a random UUID, for example
     * "12-3f2a…".
     */
    public static String createUniqueTripId(Context context) {
        return UserProfile.get(context).getUserNo() + "-" + UUID.randomUUID().toString();
    }

    /**
     * Whether two ";" lists of trip numbers hold the same numbers, whatever their order and empty
     * entries: "3;5;" and ";5;3" are the same. A null list counts as empty.
     */
    public static Boolean compareTripString(String trips1, String trips2) {
        return tripNoSet(trips1).equals(tripNoSet(trips2));
    }

    private static java.util.Set<String> tripNoSet(String trips) {
        java.util.Set<String> nos = new java.util.HashSet<>();
        if (trips != null) {
            for (String no : trips.split(";")) {
                if (no.trim().length() > 0) {
                    nos.add(no.trim());
                }
            }
        }
        return nos;
    }

    /**
     * Opens a maps app (Google Maps when installed) with the route between two stops. An origin of
     * exactly 0,0 means the current location is not known yet, so the maps app starts from where
     * the user is.
     */
    public static void openGoogleMapsRoute(Context context, double fromLat, double fromLng, double toLat, double toLng) {
        String url = "https://www.google.com/maps/dir/?api=1";
        if (fromLat != 0 || fromLng != 0) {
            url += String.format(Locale.US, "&origin=%f,%f", fromLat, fromLng);
        }
        url += String.format(Locale.US, "&destination=%f,%f", toLat, toLng);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage("com.google.android.apps.maps");
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.debug(TAG, "openGoogleMapsRoute(): no app for " + url);
        }
    }

    // ---- feeds ----

    /**
     * Likes the feed for userNo, or takes the like back when userNo already likes it: the local
     * feed's likeUsers (";" list) changes at once, so a reload shows it, and the server is told
     * (feeds/addLike or feeds/deleteLike).
     */
    public static void likeFeed(Context context, Integer userNo, Integer feedNo) {
        if (context == null || userNo == null || feedNo == null) {
            return;
        }
        ModelLab modelLab = ModelLab.get(context);
        Feed feed = modelLab.getFeedByFeedNo(feedNo);
        List<String> likers = new ArrayList<>();
        if (feed != null && feed.getLikeUsers() != null) {
            for (String no : feed.getLikeUsers().split(";")) {
                if (no.trim().length() > 0) {
                    likers.add(no.trim());
                }
            }
        }
        final boolean like = !likers.remove(userNo.toString());
        if (like) {
            likers.add(userNo.toString());
        }
        if (feed != null) {
            StringBuilder likeUsers = new StringBuilder();
            for (String no : likers) {
                likeUsers.append(no).append(';');
            }
            feed.setLikeUsers(likeUsers.toString());
            modelLab.updateFeed(feed);
        }

        UserProfile userProfile = UserProfile.get(context);
        GeneralRequest request = new GeneralRequest(userProfile.getUserNo(), userProfile.getDigest());
        NetworkService service = createNetworkService();
        (like ? service.likeFeed(userNo, feedNo, request) : service.dislikeFeed(userNo, feedNo, request))
                .retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .subscribe(logOnlyObserver((like ? "likeFeed(" : "dislikeFeed(") + feedNo + ")"));
    }

    /**
     * The report action of a post: a small window over the screen (containerView) asks whether to
     * report it; OK opens a mail to support with the report subject, to which the user adds what
     * is wrong. The app has no report route, so a mail is the way a report reaches support.
     */
    public static void reportImproperFeed(final Fragment fragment, View containerView) {
        if (fragment == null || fragment.getActivity() == null || containerView == null) {
            return;
        }
        final Context context = fragment.getActivity();
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText(R.string.Report_Title);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        layout.addView(title);

        Button report = new Button(context);
        report.setText(R.string.OK);
        layout.addView(report);

        Button cancel = new Button(context);
        cancel.setText(R.string.CANCEL);
        layout.addView(cancel);

        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:" + Uri.encode("support@mail.example") + "?subject="
                        + Uri.encode(context.getString(R.string.Report_Title)) + "&body=" + Uri.encode("")));
                startFrom(context, fragment, Intent.createChooser(emailIntent, null));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(containerView, Gravity.CENTER, 0, 0);
    }

    // ---- coupons, profile and device ----

    /**
     * Deletes a coupon of my seller at the server (coupon/delCoupon; userNo is the seller's user,
     * authorNo the user acting for it). On success the local coupon goes, the seller's coupon list
     * is the server's, and "FinishDeleteCoupon" is broadcast; otherwise "FailToDeleteCoupon"
     * carries errorTitle and errorMsg. Only the coupon's seller may delete it.
     */
    public static void deleteCoupon(final Context context, final Integer couponNo, String code, Boolean isSeller,
                                    Integer authorNo, Integer userNo, final Integer sellerNo) {
        if (!Boolean.TRUE.equals(isSeller)) {
            broadcastDeleteCouponFailure(context, context.getString(R.string.Coupon_Not_Authorized));
            return;
        }
        if (!Reachability.get(context).isConnected()) {
            broadcastDeleteCouponFailure(context, context.getString(R.string.Network_NotAvailable));
            return;
        }
        UserProfile userProfile = UserProfile.get(context);
        createNetworkService().deleteCoupon(new DeleteCouponRequest(userNo, userProfile.getAccessToken(), couponNo, code, authorNo, sellerNo))
                .retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeleteCouponResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(DeleteCouponResponse response) {
                        if (response.success != null && response.success == 1) {
                            ModelLab modelLab = ModelLab.get(context);
                            Coupon coupon = modelLab.getCouponByCouponNo(couponNo);
                            if (coupon != null) {
                                modelLab.deleteCoupon(coupon);
                            }
                            Seller seller = modelLab.getSellerBySellerNo(sellerNo);
                            if (seller != null && response.sellerC != null) {
                                seller.setCoupons(response.sellerC);
                                modelLab.updateSeller(seller);
                            }
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("FinishDeleteCoupon"));
                        } else if ("Invalid_Input".equals(response.error) || "Invalud_Input".equals(response.error)) {
                            broadcastDeleteCouponFailure(context, context.getString(R.string.Coupon_Invalid_Input));
                        } else if ("Not_Authorized".equals(response.error)) {
                            broadcastDeleteCouponFailure(context, context.getString(R.string.Coupon_Not_Authorized));
                        } else {
                            broadcastDeleteCouponFailure(context, context.getString(R.string.Coupon_RequestError));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.debug(TAG, "deleteCoupon(" + couponNo + ") error", e);
                        broadcastDeleteCouponFailure(context, context.getString(R.string.Server_Error));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private static void broadcastDeleteCouponFailure(Context context, String errorMsg) {
        Intent intent = new Intent("FailToDeleteCoupon");
        intent.putExtra("errorTitle", context.getString(R.string.Coupon_RequestError));
        intent.putExtra("errorMsg", errorMsg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * {"userNo":…,"digest":"…","key":key,"value":value} as a JSON body.
     */
    private static RequestBody keyValueBody(Context context, String key, String value) {
        UserProfile userProfile = UserProfile.get(context);
        JSONObject json = new JSONObject();
        try {
            json.put("userNo", userProfile.getUserNo());
            json.put("digest", userProfile.getDigest());
            json.put("key", key);
            json.put("value", value);
        } catch (JSONException e) {
            LogUtils.debug(TAG, "keyValueBody(): " + key, e);
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
    }

    /**
     * An observer for a profile change: when the request is over, successful or not, the
     * "modifying" mark is cleared (clearMark) so profile updates from the server apply again; on
     * success the user data is reloaded ("ReloadUserData").
     */
    private static Observer<GeneralResponse> profileChangeObserver(final Context context, final String what, final Runnable clearMark) {
        return new Observer<GeneralResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(GeneralResponse result) {
                LogUtils.debug(TAG, what + " success: " + result.success + ", error: " + result.error);
                clearMark.run();
                if (result.success != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ReloadUserData"));
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.debug(TAG, what + " error", e);
                clearMark.run();
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Sends one changed field of my profile (userProfile/updateUserInfo), e.g. "name" or
     * "travelTheme". The caller has saved it locally; until the request is over the profile is
     * marked as being modified (Modifying2021Profile), so a profile update from the server does
     * not overwrite it.
     */
    public static void updateUserInfo(Context context, String key, String value) {
        final UserProfile userProfile = UserProfile.get(context);
        userProfile.setModifying2021Profile(key);
        createNetworkService().updateUserInfo(keyValueBody(context, key, value))
                .retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profileChangeObserver(context, "updateUserInfo(" + key + ")", new Runnable() {
                    @Override
                    public void run() {
                        userProfile.setModifying2021Profile("");
                    }
                }));
    }

    /**
     * Sends one changed field of my seller profile (sellerProfile/updateSellerInfo), e.g.
     * "moTrips" with its JSON array text, marked meanwhile as ModifyingSellerProfile (see
     * updateUserInfo).
     */
    public static void updateSellerInfo(Context context, String key, String value) {
        final UserProfile userProfile = UserProfile.get(context);
        userProfile.setModifyingSellerProfile(key);
        createNetworkService().updateSellerInfo(keyValueBody(context, key, value))
                .retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profileChangeObserver(context, "updateSellerInfo(" + key + ")", new Runnable() {
                    @Override
                    public void run() {
                        userProfile.setModifyingSellerProfile("");
                    }
                }));
    }

    /**
     * Sends the device's push token (userProfile/updateDeviceToken).
     */
    public static void updateDeviceToken(Context context, String token) {
        if (token == null) {
            return;
        }
        UserProfile userProfile = UserProfile.get(context);
        createNetworkService().updateDeviceToken(new UpdateDeviceTokenRequest(userProfile.getUserNo(), userProfile.getDigest(), token))
                .retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .subscribe(logOnlyObserver("updateDeviceToken()"));
    }

    /**
     * Tells the server the app version and the user's data locale
     * (userProfile/updateVelvaNiaVersionv2).
     */
    public static void updateVelvaNiaVersion(Context context) {
        UserProfile userProfile = UserProfile.get(context);
        createNetworkService().udpateVelvaNiaVersionv2(new UpdateVelvaNiaVersionV2Request(userProfile.getUserNo(),
                        userProfile.getDigest(), getUserDataLocale(context), BuildConfig.VERSION_NAME))
                .retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .subscribe(logOnlyObserver("updateVelvaNiaVersion()"));
    }

    /**
     * The language the user's data is in, from the device locale as the Google requests send it:
     * the language ("en", "ja", "zh"), with the region for Traditional Chinese ("zh-TW", "zh-HK").
     */
    public static String getUserDataLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage().split("_")[0];
        String country = locale.getCountry();
        if (language.equals("zh") && (country.equals("TW") || country.equals("HK"))) {
            language += "-" + country;
        }
        return language;
    }

    // ---- arguments of screens ----

    /**
     * Puts a mail being written into a fragment's arguments, under the keys SendMailActivity uses.
     */
    public static void encodeReplyMsgForFragment(Bundle args, ReplyMsg replyMsg) {
        args.putString("title", replyMsg.title);
        args.putString("replyStr", replyMsg.replyStr);
        args.putInt("tripNo", replyMsg.tripNo == null ? 0 : replyMsg.tripNo);
        args.putIntegerArrayList("receiverNos", new ArrayList<>(replyMsg.receiverNos));
        args.putStringArrayList("receiverNames", new ArrayList<>(replyMsg.receiverNames));
    }

    /**
     * Fills replyMsg from the fragment's arguments written by encodeReplyMsgForFragment; absent
     * lists leave replyMsg's empty ones.
     */
    public static void decodeReplyMsgForFragment(Fragment fragment, ReplyMsg replyMsg) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            return;
        }
        replyMsg.title = args.getString("title");
        replyMsg.replyStr = args.getString("replyStr");
        replyMsg.tripNo = args.getInt("tripNo", 0);
        if (args.getIntegerArrayList("receiverNos") != null) {
            replyMsg.receiverNos = args.getIntegerArrayList("receiverNos");
        }
        if (args.getStringArrayList("receiverNames") != null) {
            replyMsg.receiverNames = args.getStringArrayList("receiverNames");
        }
    }

    /**
     * Puts every TripParams field into an intent's extras, each under its TripParams key.
     */
    public static void encodeTripParamsForActivity(Intent intent, TripParams tripParams) {
        Bundle extras = new Bundle();
        encodeTripParamsForFragment(extras, tripParams);
        intent.putExtras(extras);
    }

    /**
     * Fills tripParams from the activity's intent written by encodeTripParamsForActivity.
     */
    public static void decodeTripParamsForActivity(Activity activity, TripParams tripParams) {
        decodeTripParams(activity.getIntent().getExtras(), tripParams);
    }

    /**
     * Puts every TripParams field into a fragment's arguments, each under its TripParams key (the
     * keys and types PlaceDetailFragment reads). A null tripParams puts nothing.
     */
    public static void encodeTripParamsForFragment(Bundle args, TripParams tripParams) {
        if (tripParams == null) {
            return;
        }
        args.putInt(TripParams.TRIPNO, tripParams.tripNo);
        args.putString(TripParams.TRIPID, tripParams.tripId);
        args.putString(TripParams.SESSIONTOKEN, tripParams.sessiontoken);
        args.putBoolean(TripParams.NOTEDITABLE, tripParams.notEditable);
        args.putInt(TripParams.DAYNUMBER, tripParams.dayNumber);
        args.putInt(TripParams.PLANNEDEVENTSFORDAY, tripParams.plannedEventsForDay);
        args.putInt(TripParams.LASTEVENTTIME, tripParams.lastEventTime);
        args.putBoolean(TripParams.ISLEADER, tripParams.isLeader);
        args.putString(TripParams.ADDRESS, tripParams.address);
        args.putDouble(TripParams.LAT, tripParams.lat);
        args.putDouble(TripParams.LOG, tripParams.log);
    }

    /**
     * Fills tripParams from the fragment's arguments written by encodeTripParamsForFragment.
     */
    public static void decodeTripParamsForFragment(Fragment fragment, TripParams tripParams) {
        decodeTripParams(fragment.getArguments(), tripParams);
    }

    /**
     * Absent keys keep tripParams' own values (tripNo 0, no coordinate -9999, …).
     */
    private static void decodeTripParams(Bundle args, TripParams tripParams) {
        if (args == null) {
            return;
        }
        tripParams.tripNo = args.getInt(TripParams.TRIPNO, tripParams.tripNo);
        tripParams.tripId = args.getString(TripParams.TRIPID, tripParams.tripId);
        tripParams.sessiontoken = args.getString(TripParams.SESSIONTOKEN, tripParams.sessiontoken);
        tripParams.notEditable = args.getBoolean(TripParams.NOTEDITABLE, tripParams.notEditable);
        tripParams.dayNumber = args.getInt(TripParams.DAYNUMBER, tripParams.dayNumber);
        tripParams.plannedEventsForDay = args.getInt(TripParams.PLANNEDEVENTSFORDAY, tripParams.plannedEventsForDay);
        tripParams.lastEventTime = args.getInt(TripParams.LASTEVENTTIME, tripParams.lastEventTime);
        tripParams.isLeader = args.getBoolean(TripParams.ISLEADER, tripParams.isLeader);
        tripParams.address = args.getString(TripParams.ADDRESS, tripParams.address);
        tripParams.lat = args.getDouble(TripParams.LAT, tripParams.lat);
        tripParams.log = args.getDouble(TripParams.LOG, tripParams.log);
    }

    // ---- small UI and device helpers ----

    /**
     * A short message with an icon over the screen (a toast, so it outlives a screen that closes
     * right after).
     */
    public static void displaySimpleNotification(Context context, int messageId, int iconId) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        int padding = Math.round(12 * appContext.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(appContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.argb(204, 0, 0, 0));

        ImageView icon = new ImageView(appContext);
        icon.setImageResource(iconId);
        layout.addView(icon);

        TextView message = new TextView(appContext);
        message.setText(messageId);
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        layout.addView(message);

        Toast toast = new Toast(appContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Adds every e-mail address of the contact contactId (an address-book _ID) to emails, with its
     * address type.
     */
    public static void queryAllEmailAddressesFromContacts(Context context, int contactId, List<ContactUserEmail> emails) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.TYPE},
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String address = cursor.getString(0);
                if (address != null && address.length() > 0) {
                    emails.add(new ContactUserEmail(address, cursor.getInt(1)));
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Sorts contacts by name, ignoring case; contacts without a name go last.
     */
    public static void sortContactUser(List<ContactUser> contacts) {
        Collections.sort(contacts, new Comparator<ContactUser>() {
            @Override
            public int compare(ContactUser a, ContactUser b) {
                if (a.name == null || b.name == null) {
                    return (a.name == null ? 1 : 0) - (b.name == null ? 1 : 0);
                }
                return a.name.compareToIgnoreCase(b.name);
            }
        });
    }

    /**
     * Whether the app may read and write shared storage, asking for it when not. From Android 10
     * on the app's own files need no permission, so this is true there.
     */
    public static Boolean verifyPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, 1);
                return false;
            }
        }
        return true;
    }

    /**
     * A chooser for picking a JPEG or PNG image from the gallery or files; several at once when
     * allowMultiple. The picked image(s) come back as the result's data (or clip data).
     */
    public static Intent getPickImageChooserIntent(Context context, boolean allowMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        return Intent.createChooser(intent, null);
    }

    /**
     * Hides the soft keyboard of the activity's window.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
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
     * no > 0). A check-in (4) adds " -- " and its place name to the poster's name, unless the name
     * already shows it (the Explore rows add it themselves). A malformed entry throws, as the
     * lists' own loops do.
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
            } else if (fileType == 4 && item.getString("pName").length() > 0
                    && !posterName.getText().toString().contains(" -- " + item.getString("pName"))) {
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
     * other users' photos from the server, at the URL preparePhotoUrls gives the photo viewer.
     */
    public static void setImageToCellImageView(Context context, ImageView imageView, JSONObject attachment, Integer posterNo) {
        int fileType = attachment.optInt("fileType");
        if (fileType == 1) {
            Integer me = UserProfile.get(context).getUserNo();
            String name = (me != null && me.equals(posterNo)) ? attachment.optString("fileName") : null;
            setPhotoToImageView(context, imageView, filesUrl(attachment.optInt("fileNo"), posterNo), name, false);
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

    /**
     * The server URLs of a feed's photos ({"fileType":1, "fileNo"}), in order, for the photo
     * viewer; the feed's poster is the viewUserNo, as the photo cells load them.
     */
    public static ArrayList<String> preparePhotoUrls(List<JSONObject> photos, Feed feed) {
        ArrayList<String> urls = new ArrayList<>();
        for (JSONObject photo : photos) {
            urls.add(filesUrl(photo.optInt("fileNo"), feed.getUserNo()));
        }
        return urls;
    }

    /**
     * The places with the best Google rating first; places rated the same keep their order.
     */
    public static List<GooglePlace> sortGooglePlaces(List<GooglePlace> places) {
        List<GooglePlace> sorted = new ArrayList<>(places);
        Collections.sort(sorted, new Comparator<GooglePlace>() {
            @Override
            public int compare(GooglePlace a, GooglePlace b) {
                return Float.compare(b.rating, a.rating);
            }
        });
        return sorted;
    }

    // ---- screens part B ----
}
