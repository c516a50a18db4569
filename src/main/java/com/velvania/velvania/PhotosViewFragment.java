/*
 * Shows a user's browse photos in an endless grid. It starts from a JSON array passed in the
 * arguments, merges in files from the local model store, then fetches pages from the server as the
 * user scrolls. photoUrls and photoJsons are parallel lists: the adapter is built on photoUrls,
 * while getView and clicks read photoJsons at the same position. onCreate parses the arguments,
 * and onCreateView wires the grid and calls initPhotosForBrowse, which merges local files and then
 * makes the first server request. Each scroll refresh requests another page, isGettingServerData
 * blocks overlapping requests, and pageNo advances only when a page adds rows.
 */
package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvania.velvania.model.Files;
import com.velvania.velvania.model.network.GetBrowsePhotosRequest;
import com.velvania.velvania.model.network.GetBrowsePhotosResponse;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.Reachability;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PhotosViewFragment extends Fragment{
    private Reachability mReachability;

    private static String TAG = "PhotosViewFragment";

    private GridView gridView;
    private GridViewAdapter gridAdapter;
    /**
     * Parallel to photoJsons: entry i holds the "pic" value of photoJsons entry i, and every
     * insert, set and clear touches both lists.
     */
    private ArrayList<String> photoUrls;
    private ArrayList<JSONObject> photoJsons;
    UserProfile userProfile;
    ModelLab modelLab;

    /**
     * Next server page to request. It starts at 1 and advances only after a response adds rows, so
     * a failed or empty page is requested again on the next scroll.
     */
    private Integer pageNo = 1;
    private Integer pageSize = 30;

    private EndlessGridViewScrollListener endlessGridViewScrollListener;
    Integer s_startNo, s_totalcnt;     // same value as what was received from server
    /**
     * Set on each successful response. While it is null, the end-of-data check is skipped, so the
     * first request is not held back by it.
     */
    Date lastServerUpdateTime = null;
    /**
     * Number of photos shown when the last request was considered, compared against s_totalcnt to
     * decide whether more can be loaded.
     */
    Integer lastServerLoad;
    /**
     * Cleared in onNext, onError and onDestroyView, so a later scroll can request again.
     */
    boolean isGettingServerData = false;
    private Disposable browseDisposable;

    /**
     * The string is a JSON array whose elements are expected to hold an int "no" and a string
     * "pic".
     */
    public static PhotosViewFragment create(String photosJsonString) {
        PhotosViewFragment photosViewFragment = new PhotosViewFragment();
        Bundle args = new Bundle();
        args.putString("photosJsonString", photosJsonString);
        photosViewFragment.setArguments(args);
        return photosViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String photosJsonString = getArguments().getString("photosJsonString");
        photoUrls = new ArrayList<>();
        photoJsons = new ArrayList<>();
        JSONObject photoJson;
        JSONArray photosJSONArray = null;
        // A malformed array or element stops parsing silently, leaving the lists with whatever
        // elements were read before the failure.
        try{
            photosJSONArray = new JSONArray(photosJsonString);
            if (photosJSONArray.length() > 0) {
                for (int i = 0; i < photosJSONArray.length(); i ++ ) {
                    photoJson = photosJSONArray.getJSONObject(i);
                    photoJsons.add(photoJson);
                    photoUrls.add(photoJson.getString("pic"));
                }
            }
        }catch (JSONException e) { }
        userProfile = UserProfile.get(getActivity());
        mReachability = Reachability.get(getActivity());
        modelLab= ModelLab.get(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photosview, parent, false);

        gridView = (GridView) v.findViewById(R.id.gridView);
        gridAdapter = new GridViewAdapter(getActivity(), R.layout.layout_photosview_item);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // The position indexes photoJsons, matching the adapter position. The viewer
                    // gets a one-element list built from the file number, the viewing user and
                    // sz=1, and opens at index 0.
                    int fileNo = photoJsons.get(position).getInt("no");
                    String photoUrl = BuildConfig.SERVER_URL + "yii/gtps/index.php?r=files/getFiles&fileNo=" + fileNo +
                            "&viewUserNo=" + userProfile.getUserNo().toString() + "&sz=1";
                    ArrayList<String> photosUrls = new ArrayList<>();
                    photosUrls.add(photoUrl);
                    Intent i = FeedPhotoViewActivity.newIntent(getActivity(), photosUrls, 0);
                    startActivity(i);
                }catch (JSONException e) {}
            }
        });

        // The listener calls onRefresh when it wants another page; getPhotoForBrowseFromServer
        // then decides whether anything is left to load.
        endlessGridViewScrollListener = new EndlessGridViewScrollListener(gridView, new EndlessGridViewScrollListener.RefreshList() {
            @Override
            public void onRefresh(int pagNo) {
                LogUtils.debug(TAG, "endlessGridViewScrollListener onRefresh(), pageNumber:" + pagNo);
                loadMorePhotos();
            }
        });
        gridView.setOnScrollListener( endlessGridViewScrollListener);
        // Runs on every view creation. The lists and pageNo are fields, so a recreated view merges
        // the local files again into what is already held.
        initPhotosForBrowse();
        return v;
    }

    /**
     * Merges up to pageSize local files into the photos from the arguments, then starts a server
     * request. The merge assumes both lists run in descending "no" order. An equal number replaces
     * the photo with the local file name, a file with a higher number is inserted before the
     * current photo, and a photo with a higher number moves on. Example: photos [10, 7] and files
     * [10, 9, 7] give [10, 9, 7], with 9 inserted before 7.
     */
    private void initPhotosForBrowse() {
        List<Files> filesList = modelLab.getBrowserFilesByUserNo(userProfile.getUserNo(), pageSize, null, null);
        Files files;
        JSONObject photoJson;
        int photoJsonIndex = 0;
        int fileIndex = 0;
        boolean found = false;
        // First update photoUrls and photoJsons with files.fileName for those in filesList already
        if (photoJsons.size() > 0) {
            try {
                for (photoJsonIndex = 0; photoJsonIndex < photoJsons.size(); photoJsonIndex++) {
                    // The previous photo matched the file at fileIndex, so step past that file.
                    if (found) {
                        fileIndex++;
                        found = false;
                    }
                    // fileIndex carries over between photos, so each photo resumes the file scan
                    // where the previous one stopped.
                    for (fileIndex = fileIndex; fileIndex < filesList.size(); fileIndex++) {
                        files = filesList.get(fileIndex);
                        photoJson = photoJsons.get(photoJsonIndex);
                        if (photoJson.getInt("no") == files.getFileNo()) {
                            JSONObject newPhotoJson = new JSONObject();
                            newPhotoJson.put("no", files.getFileNo());
                            newPhotoJson.put("pic", files.getFileName());
                            photoJsons.set(photoJsonIndex, newPhotoJson);
                            photoUrls.set(photoJsonIndex, files.getFileName());
                            found = true;
                            break;
                        } else if (photoJson.getInt("no") > files.getFileNo()){
                            break;  // continue on to the next photoJson
                        } else {
                            // This file has no matching photo, so insert it before the current one.
                            JSONObject newPhotoJson = new JSONObject();
                            newPhotoJson.put("no", files.getFileNo());
                            newPhotoJson.put("pic", files.getFileName());
                            photoJsons.add(photoJsonIndex, newPhotoJson);
                            photoUrls.add(photoJsonIndex, files.getFileName());
                            // The insert shifted the current photo right by one, so this keeps
                            // photoJsonIndex on that same photo.
                            photoJsonIndex++;
                        }
                    }
                }
            }catch (JSONException e) {}
        }

        // If the last photo matched, its file is still at fileIndex and must be skipped. With no
        // photos at all, fileIndex is 0 and every file is appended.
        if (found)
            fileIndex++;
        // Then append anything in the filesList that was not matched
        if (fileIndex < filesList.size()) {
            try {
                for (fileIndex = fileIndex; fileIndex < filesList.size(); fileIndex++) {
                    files = filesList.get(fileIndex);
                    JSONObject newPhotoJson = new JSONObject();
                    newPhotoJson.put("no", files.getFileNo());
                    newPhotoJson.put("pic", files.getFileName());
                    photoJsons.add(newPhotoJson);
                    photoUrls.add(files.getFileName());
                }

            }catch (JSONException e) {}
        }
        // The adapter shares the photoUrls list, so notifying is enough to show the merged
        // entries.
        if (photoUrls.size() > 0) {
            gridAdapter.notifyDataSetChanged();
        }
        getPhotoForBrowseFromServer();
    }

    private void getPhotoForBrowseFromServer() {
        // Only logs the seconds since the last successful response; the interval does not decide
        // whether a request is made.
        if (lastServerUpdateTime != null) {
            Date now = Calendar.getInstance().getTime();
            long interval = (now.getTime() - lastServerUpdateTime.getTime()) / (1000);
            String strInfo = String.format("getPhotosFromBrowerFromServer(): now=%s, lastServerUpdate=%s, interval=%d",
                    GeneralUtility.getGMTDateTimeFormatter().format(now),
                    GeneralUtility.getGMTDateTimeFormatter().format(lastServerUpdateTime),
                    interval);
            LogUtils.debug(TAG, strInfo);
        }
        lastServerLoad = photoUrls.size();
        // Stops once a success reported zero files, or a total no greater than the count already
        // shown. Example: totalCnt 45 with 60 photos shown skips the request, while 30 shown goes
        // on.
        if ((lastServerUpdateTime != null && s_totalcnt == 0) ||
                (lastServerUpdateTime != null && s_totalcnt <= lastServerLoad && lastServerLoad > 0)) {
            String strInfo = String.format("getPhotosFromBrowerFromServer(): No more to load from server, lastServerLoad Cnt:%d, s_totalcnt: %d", lastServerLoad, s_totalcnt);
            LogUtils.debug(TAG, strInfo);
            return;
        }

        // These returns leave pageNo unchanged, so the next scroll can try the same page again.
        if (!mReachability.isConnected())
            return;
        if (isGettingServerData)
            return;
        isGettingServerData = true;

        GetBrowsePhotosRequest getBrowsePhotosRequest = new GetBrowsePhotosRequest(userProfile.getUserNo(), userProfile.getAccessToken(),
                userProfile.getUserNo(), pageNo, pageSize, 1);

        // Lenient Gson accepts JSON that strict parsing rejects. A new Retrofit client is built on
        // every call.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofitClient = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        NetworkService networkService = retrofitClient.create(NetworkService.class);
        // The call runs on the io scheduler and results arrive on the main thread, so the list
        // changes and adapter notifications in onNext happen on the UI thread.
        networkService.getBrowserPhotosFromServer(getBrowsePhotosRequest)
                .retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetBrowsePhotosResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroyView can cancel the request.
                        browseDisposable = d;
                    }

                    @Override
                    public void onNext(GetBrowsePhotosResponse getBrowsePhotosResponse) {
                        // A response with success other than 1 changes nothing except clearing
                        // isGettingServerData below.
                        if (getBrowsePhotosResponse.success == 1) {
                            lastServerUpdateTime = Calendar.getInstance().getTime();
                            s_totalcnt = getBrowsePhotosResponse.totalCnt;
                            s_startNo = getBrowsePhotosResponse.startNo;
                            if (getBrowsePhotosResponse.files.size() > 0) {
                                // Server files are written to the local table first, and the grid
                                // is then rebuilt from that table rather than from the response.
                                modelLab.addOrUpdateFilesFromServerToFilesTable(getBrowsePhotosResponse.files);
                                Integer offset = 0;
                                // Page 1 replaces everything, including the earlier local merge,
                                // and only when the response carried files. Later pages continue
                                // after the last shown file number.
                                if (pageNo == 1) {
                                    photoUrls.removeAll(photoUrls);
                                    photoJsons.removeAll(photoJsons);
                                } else {
                                    JSONObject lastPhotoJson = photoJsons.get(photoJsons.size() - 1);
                                    try {
                                        // If the last entry has no int "no", offset stays 0 and
                                        // the query below gets -1.
                                        offset = lastPhotoJson.getInt("no");
                                    } catch (JSONException e) { }
                                }
                                // Reads up to pageSize local files, passing one less than the last
                                // shown file number, or -1 on page 1.
                                List<Files> filesList = modelLab.getBrowserFilesByUserNo(userProfile.getUserNo(), pageSize, offset - 1, null);
                                if (filesList.size() > 0) {
                                    try {
                                        for (int i = 0; i < filesList.size(); i++) {
                                            Files files = filesList.get(i);
                                            JSONObject newPhotoJson = new JSONObject();
                                            newPhotoJson.put("no", files.getFileNo());
                                            newPhotoJson.put("pic", files.getFileName());
                                            photoJsons.add(newPhotoJson);
                                            photoUrls.add(files.getFileName());
                                        }
                                        // pageNo advances only when rows were appended. The scroll
                                        // listener and adapter are notified after the lists
                                        // change.
                                        pageNo = pageNo + 1;
                                        endlessGridViewScrollListener.notifyMorePages();
                                        gridAdapter.notifyDataSetChanged();
                                    }catch(JSONException e) {}
                                }
                            }
                        }
                        isGettingServerData = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the flag lets a later scroll try again after the request fails.
                        isGettingServerData = false;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void loadMorePhotos() {
        getPhotoForBrowseFromServer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending request so its callbacks do not run against a destroyed view. The flag
        // is reset because onNext and onError will no longer clear it.
        if (browseDisposable != null) {
            browseDisposable.dispose();
            browseDisposable = null;
        }
        isGettingServerData = false;
    }

    /**
     * Built on the same photoUrls list instance, so list changes appear after
     * notifyDataSetChanged; each cell is drawn from photoJsons at the same position.
     */
    public class GridViewAdapter extends ArrayAdapter<String> {
        private Context context;
        private int layoutResourceId;

        public GridViewAdapter(Context context, int layoutResourceId) {
            super(context, layoutResourceId, photoUrls);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;

            // Only new rows are inflated; a recycled row reuses the ViewHolder stored in its tag.
            if (row == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) row.findViewById(R.id.image);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            JSONObject photoJson = photoJsons.get(position);
            String picurl;
            try {
                int fileNo = photoJson.getInt("no");
                // Builds the same server URL used on click and passes it with the "pic" value to
                // GeneralUtility.setPhotoToImageView. On a JSON error the image is not set for
                // this position.
                picurl = BuildConfig.SERVER_URL + "yii/gtps/index.php?r=files/getFiles&fileNo=" + fileNo +
                        "&viewUserNo=" + userProfile.getUserNo().toString() + "&sz=1";
                GeneralUtility.setPhotoToImageView( context, holder.image, picurl, photoJson.getString("pic"), true);
            }catch (JSONException e) {}

            return row;
        }
    }

    static class ViewHolder {
        ImageView image;
    }
}
