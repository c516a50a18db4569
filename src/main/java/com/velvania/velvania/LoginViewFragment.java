/*
 * Collects a name, e-mail and password, or a Facebook log-in, and turns a successful server reply
 * into a stored session before closing the hosting activity with a result. A button tap passes the
 * one-second debounce and then the requesting guard. checkInput runs for the form and the Facebook
 * SDK for the other button. registerNormal and the Facebook profile callback both use
 * sendRegister, while loginNormal sends its own request. Every accepted reply goes through
 * saveUser, which writes UserProfile and ModelLab and then calls getAccessToken, and that call
 * always ends in finishWithResult. The loginType field is set just before each request and read
 * back in saveUser. The requesting flag, set by showLoading, keeps a second request from starting
 * while one is in flight.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvania.velvania.model.Friends;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.Seller;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.model.network.GetAccessTokenResponse;
import com.velvania.velvania.model.network.UserLoginRequest;
import com.velvania.velvania.model.register.LoginResponse;
import com.velvania.velvania.model.register.RegisterResponse;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.Reachability;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sign-up and log-in screen hosted by LoginViewActivity. ACTION_REGISTER posts the name, e-mail and
 * password to userProfile/registerUser, ACTION_LOGIN posts e-mail and password to site/loginApp.
 * The Facebook button logs in through the Facebook SDK and then registers (or finds) the account
 * with the Facebook data. On success the user is stored in UserProfile and ModelLab, the access
 * token is fetched, and the activity finishes with LoginViewActivity.REGISTER_RESULT set to true,
 * which HomeActivity reads to restart itself with the tabs.
 */
public class LoginViewFragment extends Fragment {
    private static String TAG = "[TA] LoginViewFragment";
    /**
     * These are Integer objects and loginAction is compared with equals, because == on boxed
     * values compares references.
     */
    public static final Integer ACTION_LOGIN = 1;
    public static final Integer ACTION_REGISTER = 2;
    /**
     * This is the key of the action in the argument bundle that create writes and onCreate reads.
     */
    private static String LOGINACTION = "loginAction";

    /**
     * Login types stored in UserProfile/MyProfile and sent as loginType. UserProfile.getLoginType
     * defaults to 1, which is the e-mail account.
     */
    private static final Integer LOGINTYPE_NORMAL = 1;
    private static final Integer LOGINTYPE_FACEBOOK = 2;

    /**
     * Created with the fragment, so LoginViewActivity.onActivityResult can always forward results
     * to it. The Facebook LoginManager is registered on it only when the Facebook button is used.
     */
    public CallbackManager mCallbackManager;
    /**
     * Keeps the LoginManager callback registration to the first Facebook tap of this instance.
     */
    private boolean facebookCallbackRegistered = false;

    /**
     * Holds the most recently created instance from its onCreate until its onDestroy.
     */
    public static Fragment mFragment;
    private Integer loginAction;
    /**
     * This field carries the login type from the request to saveUser. Each request path assigns it
     * before sending, so the value stored with the profile matches the request whose reply
     * arrives.
     */
    private Integer loginType = LOGINTYPE_NORMAL;
    private UserProfile mUserProfile;
    private ModelLab mModelLab;
    /**
     * Both buttons share this debounce time. For example, a tap at 5000 ms is accepted, a tap at
     * 5600 ms is ignored because 600 is less than 1000, and a tap at 6100 ms is accepted.
     */
    private long mLastClickTime = 0;
    private boolean requesting = false;

    private TextView loginTitle;
    private EditText userName;
    private EditText email;
    private EditText password;
    private TextView messageText;
    private Button loginButton;
    private Button facebookButton;
    private ProgressBar loadingPanel;

    public static LoginViewFragment create(Integer loginAction) {
        LoginViewFragment fragment = new LoginViewFragment();
        Bundle args = new Bundle();
        // A missing action opens the log-in form.
        args.putInt(LOGINACTION, loginAction == null ? ACTION_LOGIN : loginAction);
        fragment.setArguments(args);
        // The callback manager is created here, before the fragment is attached, so a result
        // forwarded by the activity always has somewhere to go.
        fragment.mCallbackManager = CallbackManager.Factory.create();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        // A fragment that the system re-creates through its no-argument constructor skips create,
        // so the manager must be built again here.
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        // If the arguments lack the key, the log-in form is used.
        loginAction = getArguments().getInt(LOGINACTION, ACTION_LOGIN);
        mUserProfile = UserProfile.get(getActivity());
        mModelLab = ModelLab.get(getActivity());
        getActivity().setTitle(getResources().getString(loginAction.equals(ACTION_REGISTER) ?
                R.string.LoginView_RegisterTitle : R.string.LoginView_LoginTitle));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Logs the entry event; onDestroy logs the matching exit event for the same action.
        GeneralUtility.logFlurry(getActivity(), loginAction.equals(ACTION_REGISTER) ? "Register_Enter" : "Login_Enter", null, null);

        loginTitle = (TextView) view.findViewById(R.id.loginTitle);
        userName = (EditText) view.findViewById(R.id.userName);
        email = (EditText) view.findViewById(R.id.email);
        password = (EditText) view.findViewById(R.id.password);
        messageText = (TextView) view.findViewById(R.id.messageText);
        loginButton = (Button) view.findViewById(R.id.loginButton);
        facebookButton = (Button) view.findViewById(R.id.facebookButton);
        loadingPanel = (ProgressBar) view.findViewById(R.id.loadingPanel);

        // The name is asked only when signing up.
        if (loginAction.equals(ACTION_REGISTER)) {
            loginTitle.setText(R.string.LoginView_RegisterTitle);
            loginButton.setText(R.string.LoginView_RegisterButton);
            userName.setVisibility(View.VISIBLE);
        } else {
            loginTitle.setText(R.string.LoginView_LoginTitle);
            loginButton.setText(R.string.LoginView_LoginButton);
            userName.setVisibility(View.GONE);
        }
        // The message and the spinner start hidden; showMessage and showLoading reveal them later.
        messageText.setVisibility(View.GONE);
        loadingPanel.setVisibility(View.GONE);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come within one second of the last accepted tap on either button are
                // dropped before any check runs.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (loginAction.equals(ACTION_REGISTER)) {
                    registerNormal();
                } else {
                    loginNormal();
                }
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                loginWithFacebook();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        GeneralUtility.logFlurry(getActivity(), loginAction.equals(ACTION_REGISTER) ? "Register_Exit" : "Login_Exit", null, null);
        mFragment = null;
        super.onDestroy();
    }

    /**
     * The error is shown both inline and as a long toast. Nothing is shown after detachment,
     * because the views and resources are no longer usable then.
     */
    private void showMessage(String message) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    private void showLoading(boolean show) {
        // The flag is updated before the attachment check, so a reply that arrives after
        // detachment still clears it.
        requesting = show;
        if (getActivity() == null || !isAdded()) {
            return;
        }
        loadingPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        loginButton.setEnabled(!show);
        facebookButton.setEnabled(!show);
    }

    /**
     * Checks the fields the form shows. The name is checked only when signing up.
     */
    private boolean checkInput() {
        // The name and the e-mail are trimmed before testing, but the password is not, so a
        // password of two spaces passes with a length of 2.
        if (loginAction.equals(ACTION_REGISTER) && userName.getText().toString().trim().length() == 0) {
            showMessage(getResources().getString(R.string.LoginView_EmptyUserName));
            return false;
        }
        if (email.getText().toString().trim().length() == 0) {
            showMessage(getResources().getString(R.string.LoginView_EmptyEmail));
            return false;
        }
        if (password.getText().toString().length() == 0) {
            showMessage(getResources().getString(R.string.LoginView_EmptyPassword));
            return false;
        }
        // Connectivity is tested only after every field passes, and the old message is hidden only
        // when all checks succeed.
        if (!Reachability.get(getActivity()).isConnected()) {
            showMessage(getResources().getString(R.string.Network_NotAvailable));
            return false;
        }
        messageText.setVisibility(View.GONE);
        return true;
    }

    private NetworkService getNetworkService() {
        // A new lenient Gson, OkHttp client and Retrofit instance are built on each call. The
        // client allows only modern TLS and waits 20 seconds to connect and write and 30 seconds
        // to read.
        Gson gson = new GsonBuilder().setLenient().create();
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS))
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
        return retrofit.create(NetworkService.class);
    }

    /**
     * The returned text is always the generic Server_Error string. For an HTTP error, the error
     * body is read only to write it to the debug log. A read failure leaves it empty, and errors
     * of other kinds are not logged at all.
     */
    private String getErrorText(Throwable e) {
        if (e instanceof HttpException) {
            String result = "";
            ResponseBody body = ((HttpException) e).response().errorBody();
            try {
                if (body != null) {
                    result = body.string();
                }
            } catch (IOException ex) {
            }
            LogUtils.debug(TAG, result);
        }
        return getResources().getString(R.string.Server_Error);
    }

    private void registerNormal() {
        if (requesting || !checkInput()) {
            return;
        }
        // loginType must be set before the request, because saveUser reads it when the reply
        // arrives.
        loginType = LOGINTYPE_NORMAL;
        String userId = email.getText().toString().trim();
        String name = userName.getText().toString().trim();
        showLoading(true);
        GeneralUtility.logFlurry(getActivity(), "Register_Normal", null, null);
        // The password is sent untrimmed, exactly as it was checked.
        sendRegister(getNetworkService().registerUserNormal(userId, password.getText().toString(), name, loginType),
                userId, name);
    }

    /**
     * Sends one of the registerUser variants. userId and name are what was sent; they fill the
     * local profile where the reply leaves them out.
     */
    private void sendRegister(Observable<RegisterResponse> observable, final String userId, final String name) {
        // Not retried: a sign-up that reached the server but lost its answer must not run twice.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RegisterResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(RegisterResponse response) {
                        // A reply that arrives after the screen has gone is dropped, so nothing is
                        // saved from it.
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        // A reply counts as success only when success and digest are present,
                        // error is absent and the user has a userNo above 0. For example, a reply
                        // with userNo 0 and no error shows the failure with the Server_Error text.
                        if (response.success != null && response.error == null && response.digest != null
                                && response.user != null && response.user.getUserNo() != null && response.user.getUserNo() > 0) {
                            if (response.previousRegistered != null && response.previousRegistered) {
                                GeneralUtility.logFlurry(getActivity(), "Register_PreviousRegistered", null, null);
                            }
                            // Sign-up has no seller record, so null is passed in its place.
                            saveUser(response.digest, response.user, null, response.friends, userId, name);
                        } else {
                            showLoading(false);
                            String error = response.error != null ? response.error : getResources().getString(R.string.Server_Error);
                            showMessage(getResources().getString(R.string.LoginView_RegisterFailed, error));
                            GeneralUtility.logFlurry(getActivity(), "Register_Failed", null, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        showLoading(false);
                        showMessage(getResources().getString(R.string.LoginView_RegisterFailed, getErrorText(e)));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void loginNormal() {
        if (requesting || !checkInput()) {
            return;
        }
        loginType = LOGINTYPE_NORMAL;
        final String userId = email.getText().toString().trim();
        // The push token is sent by HomeActivity (updateDeviceToken) once it restarts.
        UserLoginRequest request = new UserLoginRequest(userId, password.getText().toString(), "", loginType);
        showLoading(true);
        GeneralUtility.logFlurry(getActivity(), "Login_Normal", null, null);
        // Unlike sendRegister, this call goes through retryWhen with RetryWithDelay, so an error
        // may lead to a new subscription before onError is reached.
        getNetworkService().loginUser(request)
                .retryWhen(new RetryWithDelay(2, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(LoginResponse response) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        // The digest comes back as in the register reply. An error (e.g. a wrong
                        // password) leaves the form open.
                        if (response.success != null && response.error == null && response.digest != null && response.user != null
                                && response.user.getUserNo() != null && response.user.getUserNo() > 0) {
                            // No name was sent here, so null keeps saveUser from overwriting the
                            // name with anything other than the reply's own.
                            saveUser(response.digest, response.user, response.seller, response.friends, userId, null);
                        } else {
                            showLoading(false);
                            String error = response.error != null ? response.error : getResources().getString(R.string.Server_Error);
                            showMessage(getResources().getString(R.string.LoginView_Failed, error));
                            GeneralUtility.logFlurry(getActivity(), "Login_Failed", null, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        showLoading(false);
                        showMessage(getResources().getString(R.string.LoginView_Failed, getErrorText(e)));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Starts the Facebook log-in. Every failure the SDK reports (including an SDK that was never
     * initialised because no app id is configured) is shown as the SDK's own message.
     */
    private void loginWithFacebook() {
        // Only the requesting flag is checked, because the Facebook path does not use the form
        // fields.
        if (requesting) {
            return;
        }
        GeneralUtility.logFlurry(getActivity(), "Login_Facebook", null, null);
        try {
            if (!facebookCallbackRegistered) {
                LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A successful SDK log-in continues with the Graph profile request, which
                        // shows the spinner.
                        requestFacebookProfile(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled log-in only shows a toast, because no spinner has been shown
                        // yet at this point.
                        if (getActivity() != null && isAdded()) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.LoginView_FacebookCancel),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (getActivity() != null && isAdded()) {
                            Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                facebookCallbackRegistered = true;
            }
            // Started from the activity, so the result reaches LoginViewActivity.onActivityResult,
            // which hands it to mCallbackManager.
            LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
        } catch (RuntimeException e) {
            // FacebookException, e.g. FacebookSdkNotInitializedException without an app id, or
            // any other failure inside the SDK.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the Facebook profile and registers it; the server answers with the existing account
     * (previousRegistered) when this Facebook user signed up before.
     */
    private void requestFacebookProfile(AccessToken accessToken) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        showLoading(true);
        try {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    if (object == null || response.getError() != null) {
                        showLoading(false);
                        String error = response.getError() != null ? response.getError().getErrorMessage() : getResources().getString(R.string.Server_Error);
                        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // optString returns the given empty default for a missing field, so a field
                    // that was not granted, such as email, comes back as an empty string.
                    String facebookId = object.optString("id", "");
                    String name = object.optString("name", "");
                    String fbEmail = object.optString("email", "");
                    String locale = object.optString("locale", "");
                    // A missing timezone stays null rather than becoming 0.
                    Integer timezone = object.has("timezone") ? object.optInt("timezone") : null;
                    Integer gender = null;
                    if (object.has("gender")) {
                        // A "female" value maps to 2 and any other value maps to 1, while a
                        // missing gender stays null.
                        gender = object.optString("gender").equals("female") ? 2 : 1;
                    }
                    // Without an e-mail from Facebook the Facebook id serves as the account id.
                    String userId = fbEmail.length() > 0 ? fbEmail : facebookId;
                    loginType = LOGINTYPE_FACEBOOK;
                    // The account has no password of its own; Facebook vouches for it.
                    sendRegister(getNetworkService().registerUserFacebook(userId, "", name, loginType,
                            fbEmail, facebookId, locale, timezone, name, gender, null), userId, name);
                }
            });
            Bundle parameters = new Bundle();
            // Only the fields listed here are requested from the Graph API.
            parameters.putString("fields", "id,name,email,gender,locale,timezone");
            request.setParameters(parameters);
            request.executeAsync();
        } catch (RuntimeException e) {
            showLoading(false);
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks the user as registered and logged in: userNo, digest, name, e-mail, photo and login
     * type in the preferences, the own profile row, the seller row of a seller account and the
     * friends the reply lists. Then the access token is fetched before the screen closes.
     */
    private void saveUser(String digest, MyProfile user, Seller seller, List<Friends> friends, String sentUserId, String sentName) {
        // Missing fields in the reply are filled from what was sent, so the e-mail can end up as a
        // Facebook id when Facebook gave no e-mail.
        if (user.getUserId() == null || user.getUserId().length() == 0) {
            user.setUserId(sentUserId);
        }
        if (user.getEmail() == null || user.getEmail().length() == 0) {
            user.setEmail(sentUserId);
        }
        if ((user.getName() == null || user.getName().length() == 0) && sentName != null) {
            user.setName(sentName);
        }
        user.setLoginType(loginType);

        mUserProfile.setUserNo(user.getUserNo());
        mUserProfile.setDigest(digest);
        mUserProfile.setLoginType(loginType);
        mUserProfile.setUserName(user.getName());
        mUserProfile.setEmail(user.getEmail());
        // A photo value of one character or less is treated as no photo.
        if (user.getPhoto() != null && user.getPhoto().length() > 1) {
            mUserProfile.setUserPhoto(user.getPhoto());
            user.setHeadPhoto(user.getPhoto());
            GeneralUtility.downloadImageToLocal(user.getPhoto(), getActivity(), 1, false);
        }
        if (user.getCoverPhoto() != null && user.getCoverPhoto().length() > 1) {
            mUserProfile.setCoverPhoto(user.getCoverPhoto());
            GeneralUtility.downloadImageToLocal(user.getCoverPhoto(), getActivity(), 1, false);
        }
        // A new login syncs the profile, friends and trips from the beginning.
        mUserProfile.setLastMyProfileUpdate("0");
        mUserProfile.setLastFriendInfoUpdate("0");
        mUserProfile.setLastMyTripsUpdate("0");
        mUserProfile.setSyncedTrip(false);
        // The tokens are cleared here, and getAccessToken refills them only when its reply carries
        // them.
        mUserProfile.setAccessToken(null);
        mUserProfile.setRefreshToken(null);

        // The own profile row is written before the seller and friend rows.
        mModelLab.addOrUpdateMyProfile(user);

        // Seller accounts (user types 5 and 7) keep their seller record, as HomeActivity does.
        if (seller != null && seller.getSellerNo() != null && seller.getSellerUserNo() != null
                && user.getUserType() != null && (user.getUserType() == 5 || user.getUserType() == 7)) {
            mModelLab.addOrUpdateSeller(seller);
        }
        if (friends != null) {
            for (Friends friend : friends) {
                // Null entries, and friends with no friendNo, are skipped.
                if (friend != null && friend.getFriendNo() != null) {
                    mModelLab.addOrUpdateFriend(friend);
                }
            }
        }

        // The flags are set only after every row has been stored.
        mUserProfile.setRegistered(true);
        mUserProfile.setLogined(true);
        GeneralUtility.logFlurry(getActivity(), loginAction.equals(ACTION_REGISTER) ? "Register_Success" : "Login_Success", null, null);
        getAccessToken();
    }

    /**
     * Same request as HomeActivity.checkToGetAccessToken. The screen closes whatever the answer;
     * HomeActivity asks again at start-up while no token is stored.
     */
    private void getAccessToken() {
        // The userNo and digest read here are the ones saveUser has just stored.
        GeneralRequest request = new GeneralRequest(mUserProfile.getUserNo(), mUserProfile.getDigest());
        getNetworkService().getAccessToken(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetAccessTokenResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(GetAccessTokenResponse response) {
                        // The tokens are stored only when success is present, and each token is
                        // stored on its own when it is non-null.
                        if (response.success != null) {
                            if (response.accessToken != null)
                                mUserProfile.setAccessToken(response.accessToken);
                            if (response.refreshToken != null)
                                mUserProfile.setRefreshToken(response.refreshToken);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Called here only to log the HTTP error body; the screen closes either
                        // way.
                        if (getActivity() != null && isAdded()) {
                            getErrorText(e);
                        }
                        // The Observer contract delivers either onError or onComplete, so
                        // finishWithResult runs once per request.
                        finishWithResult();
                    }

                    @Override
                    public void onComplete() {
                        finishWithResult();
                    }
                });
    }

    private void finishWithResult() {
        // Only a missing activity stops this method. The result is set on the activity with
        // REGISTER_RESULT true and RESULT_OK, and showLoading first clears the requesting flag.
        if (getActivity() == null) {
            return;
        }
        showLoading(false);
        Intent intent = new Intent();
        intent.putExtra(LoginViewActivity.REGISTER_RESULT, true);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
