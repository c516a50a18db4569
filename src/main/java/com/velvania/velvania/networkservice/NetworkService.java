/*
 * Declares the app's server API for Retrofit, which builds the implementation from these
 * annotations. Each method is one POST to a relative path of the form
 * yii/gtps/index.php?r=controller/action, with the action chosen by the r parameter already in the
 * path. Arguments marked @Query are appended to that query string, @Body arguments become the
 * request body, and @Part arguments build a multipart form for the photo, file and registration
 * calls. Every method returns an RxJava Observable, so the Retrofit instance that creates this
 * interface needs an RxJava call adapter; with Retrofit's adapter the request is sent on
 * subscription, not when the method is called.
 */
package com.velvania.velvania.networkservice;

import com.velvania.velvania.model.Collections;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.feed.Feeds;
import com.velvania.velvania.model.network.AddEventServerRequest;
import com.velvania.velvania.model.network.AddEventServerResponse;
import com.velvania.velvania.model.network.AddFilesResponse;
import com.velvania.velvania.model.network.AddFriendServerRequest;
import com.velvania.velvania.model.network.AddFriendServerResponse;
import com.velvania.velvania.model.network.AddTripCommentServerRequest;
import com.velvania.velvania.model.network.AddTripCommentServerResponse;
import com.velvania.velvania.model.network.AddTripMateServerRequest;
import com.velvania.velvania.model.network.AddTripMateServerResponse;
import com.velvania.velvania.model.network.AddTripPlaceServerRequest;
import com.velvania.velvania.model.network.AddTripPlaceServerResponse;
import com.velvania.velvania.model.network.AddUpdateCouponRequest;
import com.velvania.velvania.model.network.AddUpdateCouponResponse;
import com.velvania.velvania.model.network.AllowQRCodeInviteRequest;
import com.velvania.velvania.model.network.AllowQRCodeInviteResponse;
import com.velvania.velvania.model.network.ChangeLeaderRequest;
import com.velvania.velvania.model.network.CreateCollectionResponse;
import com.velvania.velvania.model.network.CreatePlaceCollectionRequest;
import com.velvania.velvania.model.network.CreateTripThruServerRequest;
import com.velvania.velvania.model.network.CreateTripThruServerResponse;
import com.velvania.velvania.model.network.DeleteCouponRequest;
import com.velvania.velvania.model.network.DeleteCouponResponse;
import com.velvania.velvania.model.network.DeleteEventRequest;
import com.velvania.velvania.model.network.DeleteTripMateServerResponse;
import com.velvania.velvania.model.network.DeleteTripPlaceServerRequest;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.model.network.GeneralResponse;
import com.velvania.velvania.model.network.GetAccessTokenResponse;
import com.velvania.velvania.model.network.GetAffByTripRequest;
import com.velvania.velvania.model.network.GetAffByTripResponse;
import com.velvania.velvania.model.network.GetAffiliateListRequest;
import com.velvania.velvania.model.network.GetAffiliateListResponse;
import com.velvania.velvania.model.network.GetBrowsePhotosRequest;
import com.velvania.velvania.model.network.GetBrowsePhotosResponse;
import com.velvania.velvania.model.network.GetCouponFromServerRequest;
import com.velvania.velvania.model.network.GetCouponFromServerResponse;
import com.velvania.velvania.model.network.GetCouponRequest;
import com.velvania.velvania.model.network.GetCouponResponse;
import com.velvania.velvania.model.network.GetFeedAndCommentsResponse;
import com.velvania.velvania.model.network.GetMyProfileUpdateRequest;
import com.velvania.velvania.model.network.GetMyProfileUpdateResponse;
import com.velvania.velvania.model.network.GetPlaceInfosRequest;
import com.velvania.velvania.model.network.GetPlaceInfosResponse;
import com.velvania.velvania.model.network.GetProfileAndTripsResponse;
import com.velvania.velvania.model.network.GetTripByQRInviteRequest;
import com.velvania.velvania.model.network.GetTripByQRInviteResponse;
import com.velvania.velvania.model.network.GetTripCommentResponse;
import com.velvania.velvania.model.network.GetTripInfoResponse;
import com.velvania.velvania.model.network.JoinTripByQRInviteRequest;
import com.velvania.velvania.model.network.JoinTripByQRInviteResponse;
import com.velvania.velvania.model.network.LikePlaceInfoRequest;
import com.velvania.velvania.model.network.LikePlaceInfoResponse;
import com.velvania.velvania.model.network.MsgResponse;
import com.velvania.velvania.model.network.QueryPlacebaseRequest;
import com.velvania.velvania.model.network.QueryPlacebaseResponse;
import com.velvania.velvania.model.network.ReadMsgRequest;
import com.velvania.velvania.model.network.ReloadSimpleTripListRequest;
import com.velvania.velvania.model.network.ReloadSimpleTripListResponse;
import com.velvania.velvania.model.network.ReorderDaysServerRequest;
import com.velvania.velvania.model.network.ReorderEventRequest;
import com.velvania.velvania.model.network.ReplyInvitationServerRequest;
import com.velvania.velvania.model.network.ReplyInvitationServerResponse;
import com.velvania.velvania.model.network.RequestURLRequest;
import com.velvania.velvania.model.network.RequestURLResponse;
import com.velvania.velvania.model.network.SearchUserResponse;
import com.velvania.velvania.model.network.SeeCommentWithURLRequest;
import com.velvania.velvania.model.network.SeeCommentWithURLResponse;
import com.velvania.velvania.model.network.SendEmailInvitationRequest;
import com.velvania.velvania.model.network.SendEmailInvitationResponse;
import com.velvania.velvania.model.network.SendMessageRequest;
import com.velvania.velvania.model.network.SendMessageResponse;
import com.velvania.velvania.model.network.SetEventTimeServerRequest;
import com.velvania.velvania.model.network.ShareTripResponse;
import com.velvania.velvania.model.network.UpdateDeviceTokenRequest;
import com.velvania.velvania.model.network.UpdateVelvaNiaVersionV2Request;
import com.velvania.velvania.model.network.UserChangePWDRequest;
import com.velvania.velvania.model.network.UserLoginRequest;
import com.velvania.velvania.model.network.VotePlaceRequest;
import com.velvania.velvania.model.network.WriteFeedServerRequest;
import com.velvania.velvania.model.network.WriteFeedServerResponse;
import com.velvania.velvania.model.register.LoginResponse;
import com.velvania.velvania.model.register.RegisterResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Paths have no leading slash, so Retrofit resolves them against the base URL's own path; adding a
 * leading slash would instead replace that path from the host root.
 */
public interface NetworkService {
    /**
     * Takes no query arguments, so everything the server needs for the trip and its invitations
     * must be carried inside the one request object.
     */
    @POST("yii/gtps/index.php?r=trips/createTripAndInvitations")
    Observable<CreateTripThruServerResponse> createTripAndInvitation(@Body CreateTripThruServerRequest createTripThruServerRequest);

    /**
     * Only the annotation name reaches the server, so the argument named tripNo_userNo goes out as
     * userNo; for example, addTripPlace(12, req) posts to
     * index.php?r=tripPlaces/createPlace&userNo=12 with req as the body.
     */
    @POST("yii/gtps/index.php?r=tripPlaces/createPlace")
    Observable<AddTripPlaceServerResponse> addTripPlace(@Query("userNo") Integer tripNo_userNo, @Body AddTripPlaceServerRequest addTripPlaceServerRequest);

    /**
     * Returns the shared GeneralResponse rather than a place-specific type, like most delete and
     * update calls here.
     */
    @POST("yii/gtps/index.php?r=tripPlaces/deletePlace")
    Observable<GeneralResponse> deleteTripPlace(@Body DeleteTripPlaceServerRequest deleteTripPlaceServerRequest);

    /**
     * Creating an event and deleting one both use the event controller, with create returning its
     * own AddEventServerResponse while delete returns the shared GeneralResponse.
     */
    @POST("yii/gtps/index.php?r=event/createEventsAndPlaces")
    Observable<AddEventServerResponse> addEvent(@Body AddEventServerRequest addEventServerRequest);

    @POST("yii/gtps/index.php?r=event/setEventFromTime")
    Observable<GeneralResponse> setEventFromTime(@Body SetEventTimeServerRequest setEventTimeServerRequest);

    @POST("yii/gtps/index.php?r=event/deleteEventsAndPlaces")
    Observable<GeneralResponse> deleteEvent(@Body DeleteEventRequest deleteEventRequest);

    /**
     * Returns a bare List of Trips, so the converter has to read a top-level array rather than a
     * wrapper object; tripNos is a single String and goes out URL-encoded as one query value.
     */
    @POST("yii/gtps/index.php?r=trips/getSimpleTripList")
    Observable<List<Trips>> getSimpleTripList(@Query("tripNos") String tripNos, @Body GeneralRequest generalRequest);

    /**
     * Takes the same tripNos query as getSimpleTripList but calls the getTripsv3 action and
     * returns a wrapper response instead of a bare list.
     */
    @POST("yii/gtps/index.php?r=trips/getTripsv3")
    Observable<ReloadSimpleTripListResponse> reloadSimpleTripList(@Query("tripNos") String tripNos, @Body ReloadSimpleTripListRequest reloadSimpleTripListRequest);

    /**
     * The body is a raw okhttp RequestBody, which Retrofit sends unchanged without a converter, so
     * the caller chooses its content and media type. Retrofit drops null query values:
     * getTripInfo(5, null, body) posts to index.php?r=trips/getTripInfo&tripNo=5 with no
     * lastUpdate.
     */
    @POST("yii/gtps/index.php?r=trips/getTripInfo")
    Observable<GetTripInfoResponse> getTripInfo(@Query("tripNo") Integer tripNo, @Query("lastUpdate") String lastUpdate, @Body RequestBody body);

    @POST("yii/gtps/index.php?r=trips/changeTripLeader")
    Observable<GeneralResponse> changeTripLeader(@Body ChangeLeaderRequest changeLeaderRequest);

    /**
     * Like updateTripInfo, this sends a caller-built RequestBody, so no request class here
     * describes its fields.
     */
    @POST("yii/gtps/index.php?r=event/removeDay")
    Observable<GeneralResponse> removeDay(@Body RequestBody updateTripInfo);

    @POST("yii/gtps/index.php?r=tripComment/createTripComment")
    Observable<AddTripCommentServerResponse> createTripComment(@Body AddTripCommentServerRequest addTripCommentServerRequest);

    /**
     * Query names are sent exactly as written, including the lowercase tripno; any null argument
     * is left out, so getTripComment(7, 20, null, "desc", null, req) sends only tripno=7,
     * pageSize=20 and order=desc.
     */
    @POST("yii/gtps/index.php?r=tripComment/getCommentNew")
    Observable<GetTripCommentResponse> getTripComment(@Query("tripno") Integer tripno, @Query("pageSize") Integer pageSize, @Query("commentId") Integer commentId, @Query("order") String order, @Query("lastSyncCommentNo") Integer lastSyncCommentNo, @Body GeneralRequest generalRequest);

    @POST("yii/gtps/index.php?r=tripMates/addTripMate")
    Observable<AddTripMateServerResponse> addTripMate(@Body AddTripMateServerRequest addTripMateServerRequest);

    /**
     * Identifies the mate to remove entirely through five query values, while the GeneralRequest
     * body goes along unchanged beside them.
     */
    @POST("yii/gtps/index.php?r=tripMates/deleteMate")
    Observable<DeleteTripMateServerResponse> deleteTripMate(@Query("userNo") Integer userNo, @Query("deleteMateRecNo") Integer deleteMateRecNo, @Query("deleteUserNo") Integer deleteUserNo, @Query("tripLeaderNo") Integer tripLeaderNo, @Query("tripNo") Integer tripNo, @Body GeneralRequest generalRequest);

    @POST("yii/gtps/index.php?r=tripMates/replyInvitation")
    Observable<ReplyInvitationServerResponse> replyInvitation(@Body ReplyInvitationServerRequest replyInvitationServerRequest);

    @POST("yii/gtps/index.php?r=userProfile/searchUser")
    Observable<SearchUserResponse> searchUser(@Query("keyword") String keyword, @Body GeneralRequest generalRequest);

    /**
     * addFriend and deleteFriend share the same query names and the same request and response
     * types; only the action in the path decides which one the server runs.
     */
    @POST("yii/gtps/index.php?r=userProfile/addFriend")
    Observable<AddFriendServerResponse> addFriend(@Query("type") Integer type, @Query("userNo") Integer userNo, @Query("friendNo") Integer friendNo, @Body AddFriendServerRequest addFriendServerRequest);

    @POST("yii/gtps/index.php?r=userProfile/deleteFriend")
    Observable<AddFriendServerResponse> deleteFriend(@Query("type") Integer type, @Query("userNo") Integer userNo, @Query("friendNo") Integer friendNo, @Body AddFriendServerRequest deleteFriendServerRequest);

    /**
     * Sends only a body, so anything the server uses to decide what to return must be carried in
     * the request object.
     */
    @POST("yii/gtps/index.php?r=userProfile/getMyProfile")
    Observable<GetMyProfileUpdateResponse> getMyProfileUpdate(@Body GetMyProfileUpdateRequest getMyProfileUpdateRequest);

    @POST("yii/gtps/index.php?r=userProfile/getProfileAndTrips")
    Observable<GetProfileAndTripsResponse> getProfileAndTrips(@Query("userId") Integer userId, @Body GeneralRequest generalRequest);

    /**
     * Same response type as getProfileAndTrips, but the user is looked up by the facebookId string
     * instead of the integer userId.
     */
    @POST("yii/gtps/index.php?r=userProfile/getProfileAndTripsByFacebookId")
    Observable<GetProfileAndTripsResponse> getProfileAndTripsByFacebookId(@Query("facebookId") String facebookId, @Body GeneralRequest generalRequest);

    @POST("yii/gtps/index.php?r=userProfile/getAccessToken")
    Observable<GetAccessTokenResponse> getAccessToken(@Body GeneralRequest generalRequest);

    /**
     * Sends a caller-built RequestBody as is, so its fields and encoding are set where the body is
     * made, not by this declaration.
     */
    @POST("yii/gtps/index.php?r=userProfile/resetpasswd")
    Observable<GeneralResponse> resetPWD(@Body RequestBody body);

    /**
     * Unlike resetPWD, this takes a typed request object, so its serialization is handled by the
     * converter registered on Retrofit.
     */
    @POST("yii/gtps/index.php?r=userProfile/changePasswd")
    Observable<GeneralResponse> changePWD(@Body UserChangePWDRequest userChangePWDRequest);

    @POST("yii/gtps/index.php?r=userProfile/updateUserInfo")
    Observable<GeneralResponse> updateUserInfo(@Body RequestBody body);

    /**
     * Needs a placeNo query value; the NWOPlaceNo variant below drops that query and sends the
     * place in a CreatePlaceCollectionRequest body instead.
     */
    @POST("yii/gtps/index.php?r=collections/createPlaceCollection")
    Observable<CreateCollectionResponse> createPlaceCollection(@Query("userno") Integer userno, @Query("placeNo") Integer placeNo, @Body GeneralRequest generalRequest);

    @POST("yii/gtps/index.php?r=collections/createPlaceCollectionNWOPlaceNo")
    Observable<CreateCollectionResponse> createPlaceCollectionNWOPlaceNo(@Query("userno") Integer userno, @Body CreatePlaceCollectionRequest generalRequest);

    /**
     * Sends both tripNo and the String tripId as queries; a null for either is omitted from the
     * URL instead of sent empty.
     */
    @POST("yii/gtps/index.php?r=collections/createTripCollection")
    Observable<CreateCollectionResponse> createTripCollection(@Query("userno") Integer userno, @Query("tripNo") Integer tripNo, @Query("tripId") String tripId, @Body GeneralRequest generalRequest);

    @POST("yii/gtps/index.php?r=collections/deleteCollection")
    Observable<GeneralResponse> deleteCollection(@Query("userno") Integer userno, @Query("collectionNo") Integer collectionNo, @Body GeneralRequest generalRequest);

    /**
     * Returns a bare List of Collections, read as a top-level array; the lowercase names userno
     * and lastupdate must stay as written for this controller.
     */
    @POST("yii/gtps/index.php?r=collections/getMyCollections")
    Observable<List<Collections>> getCollection(@Query("userno") Integer userno, @Query("lastupdate") String lastupdate, @Body GeneralRequest generalRequest);

    /**
     * The Java argument is userNo here and also goes out as userNo, while getMsgAndRecipients
     * below sends the same kind of value under the lowercase name userno.
     */
    @POST("yii/gtps/index.php?r=msg/createMsg")
    Observable<SendMessageResponse> createMsg(@Query("userNo") Integer userNo, @Body SendMessageRequest sendMessageRequest);

    /**
     * Returns a top-level array of MsgResponse items; lastupdate is passed as a String and omitted
     * when null.
     */
    @POST("yii/gtps/index.php?r=msg/getMsgAndRecipients")
    Observable<List<MsgResponse>> getMsgAndRecipients(@Query("userno") Integer userNo, @Query("lastupdate") String lastupdate, @Body GeneralRequest generalRequest);

    /**
     * Reading and removing a message take the same ReadMsgRequest type; only the action in the
     * path differs.
     */
    @POST("yii/gtps/index.php?r=msg/readMsg")
    Observable<GeneralResponse> readMsgAtServer(@Body ReadMsgRequest readMsgRequest);

    @POST("yii/gtps/index.php?r=msg/removeMsg")
    Observable<GeneralResponse> removeMsgAtServer(@Body ReadMsgRequest readMsgRequest);

    /**
     * The author's userNo goes in the query while the feed content travels in the
     * WriteFeedServerRequest body.
     */
    @POST("yii/gtps/index.php?r=feeds/addFeeds")
    Observable<WriteFeedServerResponse> writeFeed(@Query("userNo") Integer userNo, @Body WriteFeedServerRequest writeFeedServerRequest);

    /**
     * friendNos and followNos are each sent as one String query value, and pageNo with pageSize
     * select the page; getFeeds(3, "1,2", null, 0, 10, req) omits followNos entirely because it is
     * null.
     */
    @POST("yii/gtps/index.php?r=feeds/getFeedsV2")
    Observable<Feeds> getFeeds(@Query("userNo") Integer userNo, @Query("friendNos") String friendNos, @Query("followNos") String followNos, @Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize, @Body GeneralRequest generalRequest);

    /**
     * Uses a raw RequestBody like getTripInfo, so the caller builds and types the body while
     * userNo and feedNo go in the query.
     */
    @POST("yii/gtps/index.php?r=feeds/getFeedAndCommentsV2")
    Observable<GetFeedAndCommentsResponse> getFeedAndComments(@Query("userNo") Integer userNo, @Query("feedNo") Integer feedNo, @Body  RequestBody body);

    @POST("yii/gtps/index.php?r=feeds/seeCommentWithURL")
    Observable<SeeCommentWithURLResponse> seeCommentWithURL(@Body SeeCommentWithURLRequest getMyProfileUpdateRequest);

    /**
     * likeFeed and dislikeFeed take identical arguments and map to the addLike and deleteLike
     * actions of the same controller.
     */
    @POST("yii/gtps/index.php?r=feeds/addLike")
    Observable<GeneralResponse> likeFeed(@Query("userNo") Integer userNo, @Query("feedNo") Integer feedNo, @Body GeneralRequest generalRequest);

    @POST("yii/gtps/index.php?r=feeds/deleteLike")
    Observable<GeneralResponse> dislikeFeed(@Query("userNo") Integer userNo, @Query("feedNo") Integer feedNo, @Body GeneralRequest generalRequest);

    @Multipart
    @POST("yii/gtps/index.php?r=files/addFiles")
    Observable<AddFilesResponse> addFiles(@Part("Users[userNo]") Integer userNo, @Part("Users[accessToken]") String accessToken, @Part("goal") Integer goal, @Part("fileNo") Integer fileNo, @Part("location") String location, @Part("fileName") String fileName, @Part("userNo") Integer userNo2, @Part("privacyLevel") Integer privacyLevel, @Part("fileType") Integer fileType, @Part MultipartBody.Part photo);

    /**
     * Despite the Server suffix in the method name, it posts to the same base URL as every other
     * call, here the browseFilesByUserNo action.
     */
    @POST("yii/gtps/index.php?r=files/browseFilesByUserNo")
    Observable<GetBrowsePhotosResponse> getBrowserPhotosFromServer(@Body GetBrowsePhotosRequest getBrowsePhotosRequest);

    /**
     * One action handles both adding and updating, with the request object alone telling them
     * apart.
     */
    @POST("yii/gtps/index.php?r=coupon/addUpdateCoupon")
    Observable<AddUpdateCouponResponse> addUpdateCoupon(@Body AddUpdateCouponRequest addUpdateCouponRequest);

    /**
     * getCoupon looks up by coupon number and getCouponsFromServer by seller number, each with its
     * own request and response types.
     */
    @POST("yii/gtps/index.php?r=coupon/getCouponWithCouponNo")
    Observable<GetCouponResponse> getCoupon(@Body GetCouponRequest getCouponRequest);

    @POST("yii/gtps/index.php?r=coupon/getCouponWithSellerNo")
    Observable<GetCouponFromServerResponse> getCouponsFromServer(@Body GetCouponFromServerRequest getCouponFromServerRequest);

    /**
     * Sends the user fields as Users[userNo] and Users[accessToken], the same pair addFiles uses,
     * while the user photo calls below send Users[digest] instead; each action reads its own
     * names.
     */
    @Multipart
    @POST("yii/gtps/index.php?r=coupon/updateCouponPhoto")
    Observable<GeneralResponse> updateCouponPhoto(@Part("Users[userNo]") Integer userNo, @Part("Users[accessToken]") String accessToken, @Part("Coupon[couponNo]") Integer couponNo, @Part MultipartBody.Part photo);

    @POST("yii/gtps/index.php?r=coupon/delCoupon")
    Observable<DeleteCouponResponse> deleteCoupon(@Body DeleteCouponRequest deleteCouponRequest);

    @POST("yii/gtps/index.php?r=affiliate/getAffiliate")
    Observable<GetAffiliateListResponse> getAffiliate(@Body GetAffiliateListRequest getAffiliateListRequest);

    /**
     * Sends only the UpdateDeviceTokenRequest body and gets back the shared GeneralResponse.
     */
    @POST("yii/gtps/index.php?r=userProfile/updateDeviceToken")
    Observable<GeneralResponse> updateDeviceToken(@Body UpdateDeviceTokenRequest updateDeviceTokenRequest);

    @POST("yii/gtps/index.php?r=placeVote/votePlace")
    Observable<GeneralResponse> votePlace(@Body VotePlaceRequest votePlaceRequest);

    /**
     * The trips controller's getURL action returns a RequestURLResponse built from the
     * RequestURLRequest body.
     */
    @POST("yii/gtps/index.php?r=trips/getURL")
    Observable<RequestURLResponse> requestURL(@Body RequestURLRequest getURL);

    /**
     * The path spells the controller Msg with a capital M while the other message calls use msg;
     * the string is sent exactly as written.
     */
    @POST("yii/gtps/index.php?r=Msg/sendEmailInvitation")
    Observable<SendEmailInvitationResponse> sendEmailInvitation(@Query("userNo") Integer userNo, @Body SendEmailInvitationRequest sendEmailInvitationRequest);

    /**
     * onOffQRTripInvite, getTripByQRInvite and joinTripByQRInvite each take a single body object
     * and return their own response type.
     */
    @POST("yii/gtps/index.php?r=trips/onOffQRTripInvite")
    Observable<AllowQRCodeInviteResponse> onOffQRTripInvite(@Body AllowQRCodeInviteRequest allowQRCodeInviteRequest);

    @POST("yii/gtps/index.php?r=trips/getTripByQRInvite")
    Observable<GetTripByQRInviteResponse> getTripByQRInvite(@Body GetTripByQRInviteRequest getTripByQRInviteRequest);

    @POST("yii/gtps/index.php?r=tripMates/joinTripByQRInvite")
    Observable<JoinTripByQRInviteResponse> joinTripByQRInvite(@Body JoinTripByQRInviteRequest joinTripByQRInviteRequest);

    /**
     * Takes the trip and the shared user as query values and returns a ShareTripResponse.
     */
    @POST("yii/gtps/index.php?r=trips/addSharedUserNo")
    Observable<ShareTripResponse> addSharedUserNo(@Query("tripNo") Integer tripNo, @Query("sharedUserNo") Integer sharedUserNo, @Body GeneralRequest generalRequest);

    /**
     * All three register methods post to the same registerUser action and send User[userId],
     * User[password], User[name] and User[loginType]; this form adds the fb_ fields, facebookId,
     * gender and an unnamed photo part.
     */
    @Multipart
    @POST("yii/gtps/index.php?r=userProfile/registerUser")
    Observable<RegisterResponse> registerUserFacebook(@Part("User[userId]") String userId, @Part("User[password]") String password,
                                                      @Part("User[name]") String name, @Part("User[loginType]") Integer loginType,
                                                      @Part("User[fb_email]") String userEmail, @Part("User[facebookId]") String facebookId,
                                                      @Part("User[fb_locale]") String locale, @Part("User[fb_timezone]") Integer timezone,
                                                      @Part("User[fb_userName]") String fb_userName,
                                                      @Part("User[gender]") Integer gender, @Part MultipartBody.Part photo);

    /**
     * The plain form sends only the four common User fields and no file.
     */
    @Multipart
    @POST("yii/gtps/index.php?r=userProfile/registerUser")
    Observable<RegisterResponse> registerUserNormal(@Part("User[userId]") String userId, @Part("User[password]") String password,
                                                    @Part("User[name]") String name, @Part("User[loginType]") Integer loginType);

    /**
     * The Google form adds User[googleId], User[googleToken] and an unnamed photo part to the four
     * common fields.
     */
    @Multipart
    @POST("yii/gtps/index.php?r=userProfile/registerUser")
    Observable<RegisterResponse> registerUserGoogle(@Part("User[userId]") String userId, @Part("User[password]") String password,
                                                    @Part("User[name]") String name, @Part("User[loginType]") Integer loginType,
                                                    @Part("User[googleId]") String googleId, @Part("User[googleToken]") String gToken,
                                                    @Part MultipartBody.Part photo);

    /**
     * Sends the user fields as Users[userNo], Users[digest] and Users[filename], next to the
     * unnamed photo part.
     */
    @Multipart
    @POST("yii/gtps/index.php?r=userProfile/updateUserPhoto")
    Observable<GeneralResponse> updateUserPhoto(@Part("Users[userNo]") Integer userNo, @Part("Users[digest]") String digest, @Part("Users[filename]") String filename, @Part MultipartBody.Part photo);

    /**
     * Posts to the site controller rather than userProfile and returns a LoginResponse from the
     * register model package.
     */
    @POST("yii/gtps/index.php?r=site/loginApp")
    Observable<LoginResponse> loginUser(@Body UserLoginRequest userLoginRequest);

    @POST("yii/gtps/index.php?r=userProfile/updateVelvaNiaVersionv2")
    Observable<GeneralResponse> udpateVelvaNiaVersionv2(@Body UpdateVelvaNiaVersionV2Request updateVelvaNiaVersionV2Request);

    /**
     * Names the mate through a Mate[mateNo] part, alongside the Users[userNo] and Users[digest]
     * parts.
     */
    @Multipart
    @POST("yii/gtps/index.php?r=tripMates/updateMatePhoto")
    Observable<GeneralResponse> updateMatePhoto(@Part("Users[userNo]") Integer userNo, @Part("Users[digest]") String digest, @Part("Mate[mateNo]") Integer mateNo, @Part MultipartBody.Part photo);

    /**
     * Same form as updateUserPhoto minus the filename field, posted to the userProfile
     * updateCoverPhoto action.
     */
    @Multipart
    @POST("yii/gtps/index.php?r=userProfile/updateCoverPhoto")
    Observable<GeneralResponse> updateCoverPhoto(@Part("Users[userNo]") Integer userNo, @Part("Users[digest]") String digest, @Part MultipartBody.Part photo);

    /**
     * Posts to the trips controller's updateCoverPhoto, which shares its action name with the user
     * cover call above; it sends Trip[tripNo], the Trip[coverPhoto] string and the photo file
     * together in one form.
     */
    @Multipart
    @POST("yii/gtps/index.php?r=trips/updateCoverPhoto")
    Observable<GeneralResponse> updateTripCoverPhoto(@Part("Users[userNo]") Integer userNo, @Part("Users[digest]") String digest, @Part("Trip[tripNo]") Integer tripNo, @Part("Trip[coverPhoto]") String coverPhotoURL, @Part MultipartBody.Part photo);

    /**
     * updateTripInfo and updateSellerInfo both send caller-built RequestBody objects, so their
     * field layout lives where those bodies are created.
     */
    @POST("yii/gtps/index.php?r=trips/updateTripInfo")
    Observable<GeneralResponse> updateTripInfo(@Body RequestBody body);

    @POST("yii/gtps/index.php?r=sellerProfile/updateSellerInfo")
    Observable<GeneralResponse> updateSellerInfo(@Body RequestBody body);

    /**
     * reorderDays calls the reorderDays action and reorderEvents calls reorderEventsv2, each with
     * its own request type.
     */
    @POST("yii/gtps/index.php?r=event/reorderDays")
    Observable<GeneralResponse> reorderDays(@Body ReorderDaysServerRequest reorderDaysServerRequest);

    @POST("yii/gtps/index.php?r=event/reorderEventsv2")
    Observable<GeneralResponse> reorderEvents(@Body ReorderEventRequest reorderEventRequest);

    /**
     * The three placeBase calls each take one typed body and return their own response type.
     */
    @POST("yii/gtps/index.php?r=placeBase/getPlaceInfos")
    Observable<GetPlaceInfosResponse> getPlaceInfos(@Body GetPlaceInfosRequest getPlaceInfosRequest);

    @POST("yii/gtps/index.php?r=placeBase/likePlaceInfo")
    Observable<LikePlaceInfoResponse> likePlaceInfo(@Body LikePlaceInfoRequest likePlaceInfoRequest);

    @POST("yii/gtps/index.php?r=placeBase/queryPlacebase")
    Observable<QueryPlacebaseResponse> queryPlacebase(@Body QueryPlacebaseRequest createTripThruServerRequest);

    /**
     * Posts only a GetAffByTripRequest body; the trip it refers to must be inside that object.
     */
    @POST("yii/gtps/index.php?r=affByTrip/getAffByTrip")
    Observable<GetAffByTripResponse> getAffByTrip(@Body GetAffByTripRequest getAffByTripRequest);
}
