package com.velvania.velvania.utils;

/**
 * Stands in for the missing table of coded values that the local database and the server share.
 * The values are boxed Integers between -128 and 127, so the places that compare them with == on
 * Integer objects get the same cached instances. Values fixed by the code: feed lists show
 * feedType 1 and 4 and featured trips have forTripStatus 3 (ModelLab.getFeedsWithFeedDisplayType);
 * a mate that joins by QR code has mean 6 and respond 1 (TripMateQR); a new mate has respond 0
 * until it is answered; friendType 2 is a followed user.
 */
public class ModelConstants {

    // Which feeds ModelLab.getFeedsWithFeedDisplayType selects
    public static final Integer FeedDisplayStatus_Feed = 1;
    public static final Integer FeedDisplayStatus_MyWall = 2;
    public static final Integer FeedDisplayStatus_VelvaNia = 3;
    public static final Integer FeedDisplayStatus_FeaturedTrip = 4;
    public static final Integer FeedDisplayStatus_TripArticle = 5;
    public static final Integer FeedDisplayStatus_Product = 6;

    // feed.feedType: 1 is an update and 4 a promoted post, the two kinds the feed list shows. An
    // ad row is made by the feed list itself and never stored or sent.
    public static final Integer FeedType_Update = 1;
    public static final Integer FeedType_Comment = 2;
    public static final Integer FeedType_Ads = 3;
    public static final Integer FeedType_Promote = 4;

    // feed.forTripStatus of a trip's feed: created, joined, featured (0 for feeds of no trip)
    public static final Integer FeedForTripStatus_Created = 1;
    public static final Integer FeedForTripStatus_Joined = 2;
    public static final Integer FeedForTripStatus_Feature = 3;

    // feed.feedContentType: 1 is an article (the TripArticle list), 0 anything else
    public static final Integer FeedContentType_Article = 1;

    // feed.privacyLevel (the server's FEED_PUBLIC is 1)
    public static final Integer FeedPrivacyLevel_Public = 1;
    public static final Integer FeedPrivacyLevel_Friend = 2;

    // Lists in myprofile: friends (1) and followed users (2)
    public static final Integer FriendType_Friend = 1;

    // msg.msgType
    public static final Integer MsgType_msg = 1;
    public static final Integer MsgType_InvitationToInvitee = 2;
    public static final Integer MsgType_InvitationReplyToInvitor = 3;
    public static final Integer MsgType_SystemSent_RequestForInvitationMsg = 4;
    public static final Integer MsgType_FriendRequest = 5;
    public static final Integer MsgType_FriendReplyYes = 6;
    public static final Integer MsgType_SystemNotification = 7;
    public static final Integer MsgType_FriendAutoConnect = 8;
    public static final Integer MsgType_UpdateVersion = 9;
    public static final Integer MsgType_RequestToJoin = 10;
    public static final Integer MsgType_AcceptRequestToJoin = 11;
    public static final Integer MsgType_DenyRequestToJoin = 12;
    public static final Integer MsgType_AssignLeader = 13;
    public static final Integer MsgType_MateJoin = 14;
    public static final Integer MsgType_Order = 15;
    public static final Integer MsgType_Product = 16;

    // orders.status as the server stores it
    public static final Integer OrderStatus_Revised = 2;
    public static final Integer OrderStatus_Delivered = 4;
    public static final Integer OrderStatus_Complete = 5;
    public static final Integer OrderStatus_Dispute = 6;
    public static final Integer OrderStatus_Confirmed_PurchaserCanceled = 7;
    public static final Integer OrderStatus_Confirmed_SellerCanceled = 8;
    public static final Integer OrderStatus_Confirmed_CanceledToConfirmwPurchaser = 9;

    // transactions.status
    public static final Integer Transaction_AuthorizeCardSuccess = 1;
    public static final Integer Transaction_Authorize_CardError = 2;
    public static final Integer Transaction_CaptureSuccess = 3;
    public static final Integer Transaction_CaptureFailed = 4;
    public static final Integer Transaction_ChargeFailed = 5;
    public static final Integer Transaction_SellerAccepted = 6;
    public static final Integer Transaction_SellerRejected = 7;
    public static final Integer Transaction_Confirmed = 8;
    public static final Integer Transaction_CancelReq = 9;
    public static final Integer Transaction_CancelConfirmed = 10;
    public static final Integer Transaction_RequireStaffhandle = 11;

    // Order state shown to the user, worked out by ModelLab.getOrderUIStatusWithOrderNo
    public static final Integer OrderStatusUI_New = 1;
    public static final Integer OrderStatusUI_ChangeRequest = 2;
    public static final Integer OrderStatusUI_Confirmed = 3;
    public static final Integer OrderStatusUI_SellerRejected = 4;
    public static final Integer OrderStatusUI_CardAuthFailed = 5;
    public static final Integer OrderStatusUI_CardCaptureFailed = 6;
    public static final Integer OrderStatusUI_CancelReq = 7;
    public static final Integer OrderStatusUI_CancelConfirmed = 8;
    public static final Integer OrderStatusUI_Confirmed_PurchaserCanceled = 9;
    public static final Integer OrderStatusUI_Confirmed_SellerCanceled = 10;
    public static final Integer OrderStatusUI_Delivered = 11;
    public static final Integer OrderStatusUI_Dispute = 12;
    public static final Integer OrderStatusUI_RequireStaffHandle = 13;
    public static final Integer OrderStatusUI_ConfirmedChangeRequest = 14;

    // tripmates.mean, how the mate was invited (6 is the QR code). The trip's leader is a mate of
    // the trip too, with mean MySelf.
    public static final Integer TripMatesInvitationMean_App = 1;
    public static final Integer TripMatesInvitationMean_FB = 2;
    public static final Integer TripMatesInvitationMean_AddrBook = 3;
    public static final Integer TripMatesInvitationMean_MySelf = 4;
    public static final Integer TripMatesInvitationMean_RequestToJoin = 5;

    // tripmates.inviteeVolunteer (the server's YES is 1)
    public static final Integer TripMatesVolunteer_YES = 1;

    // tripmates.respond: 0 until the invitee answers
    public static final Integer TripMatesRespond_YES = 1;
    public static final Integer TripMatesRespond_NO = 2;

    // trips.privacyLevel: who may see the trip. A new trip starts as Public (5), the level the
    // trip wizard sets too; PublicAllowJoin is public with sign-up open.
    public static final Integer TripPrivacyLevel_TripMate = 3;
    public static final Integer TripPrivacyLevel_Friends = 4;
    public static final Integer TripPrivacyLevel_Public = 5;
    public static final Integer TripPrivacyLevel_PublicAllowJoin = 6;

    // trips.tripStatus: a new trip is being planned; an article is a write-up that a host's
    // profile lists under its own header (GeneralUtility.getArticles)
    public static final Integer TripStatus_Planning = 1;
    public static final Integer TripStatus_Article = 3;

    // The longest trip, in days, that adding a day may make
    public static final Integer MAX_TRIPDAYS = 30;

    // ItineraryPlace.type, the same numbers as the itinerary adapter's view types
    public static final Integer ItineraryHeader = 0;
    public static final Integer ItineraryPoll = 1;
    public static final Integer ItineraryEvent = 2;

    // routecache.travelMode: 1 is a walking route; other routes are driven
    public static final Integer TravelMode_Walking = 1;

    // tripplaces.type and collections.type: where the place came from
    public static final Integer PlaceType_VelvaNia = 1;
    public static final Integer PlaceType_Google = 2;
    public static final Integer PlaceType_SelfDefined = 3;
    public static final Integer PlaceType_CollectionPlace = 4;

    // The screen that opened place search or place detail (0 when none was given)
    public static final Integer SourceView_Itinerary = 1;
    public static final Integer SourceView_Collection = 2;

    // The user's relation to a trip, from ModelLab.getTripType
    public static final Integer TripTypeNotAvailable = 0;
    public static final Integer TripTypeNotMyTrip = 1;
    public static final Integer TripTypeMyLedTrip = 2;
    public static final Integer TripTypeMyJoinedTrip = 3;
    public static final Integer TripTypeMyJoinedTripCoEdit = 4;
    public static final Integer TripTypeMyInvitedToJoinTrip = 5;
    public static final Integer TripTypeMyRequestedToJoinTrip = 6;

    private ModelConstants() {
    }
}
