/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface that Retrofit turns into
 * an implementation, with each method describing one request by verb, path template and parameter
 * annotations. Calling a method only builds a Call. The request goes out when that Call is
 * executed or enqueued, and the reply is converted into the Api type named in its generic
 * parameter. Request bodies come in three forms: a prebuilt RequestBody sent as it is, a data
 * object serialized by the configured converter, or a multipart form built from a field map plus
 * file parts. The interface has no fields, so it shares no state between calls.
 */
package net.brabevel.oitalk.api.retrofit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.data.AccountDatas;
import net.brabevel.oitalk.api.data.ChatData;
import net.brabevel.oitalk.api.data.SenderData;
import net.brabevel.oitalk.api.data.TranIdData;
import net.brabevel.oitalk.api.data.UrlData;
import net.brabevel.oitalk.api.retrofit.data.ChatroomPushData;
import net.brabevel.oitalk.api.retrofit.data.CleansingData;
import net.brabevel.oitalk.api.retrofit.data.ContactsBodyData;
import net.brabevel.oitalk.api.retrofit.data.DoNotPushData;
import net.brabevel.oitalk.api.retrofit.data.ExchangeDatas;
import net.brabevel.oitalk.api.retrofit.data.GroupUserDatas;
import net.brabevel.oitalk.api.retrofit.data.OidriverData;
import net.brabevel.oitalk.api.retrofit.data.ParkingPhoneData;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * retrofit type-safe API
 */
public interface APIInterface {

    /**---------------------- Register --------------------------------*/
    // 그룹 코드로 가입 요청
    @Multipart
    @POST("/groups/codes/{group_code}/users")
    Call<Api.GroupUserInfo> postAddShop(@Path("group_code") String group_code, @PartMap HashMap<String, RequestBody> hash, @Part List<MultipartBody.Part> files);

    // Auth
    @POST("/auth")
    Call<Api.AuthInfo> postAuth(@Body RequestBody body);

    // Auth2
    @POST("/auth2")
    Call<Api.AuthInfo> postAuth2(@Body RequestBody body);

    // 가입 하기
    @Multipart
    @POST("/accounts")
    Call<Api.JoinInfo> postJoin(@PartMap HashMap<String, RequestBody> hash, @Part List<MultipartBody.Part> files);

    // 이메일 인증 코드 요청
    @POST("/accounts/authcode/email")
    Call<Api.AuthCodeInfo> postAuthCodeEmail(@Body RequestBody body);

    /**----------------------- Auth --------------------------------*/
    // verify
    @POST("/verify")
    Call<Api.VerifyInfo> postVerify(@Body RequestBody body);

    // auth refresh
    @POST("/auth/refresh")
    Call<Api.AccessTokenInfo> postAuthRefresh(@Body RequestBody body);

    /**-------------------- Account -------------------------------------*/
    // 계정 업데이트
    @Multipart
    @PUT("/accounts/{id}")
    Call<Api.AccountInfo> putAccount(@Path("id") String id, @PartMap HashMap<String, RequestBody> hash, @Part List<MultipartBody.Part> files);

    // 계정 읽기
    @GET("/accounts/{id}")
    Call<Api.AccountInfo> getAccount(@Path("id") String id);

    /**
     * The CleansingData object is serialized by the Retrofit converter into the PUT body, and the
     * reply is parsed as ErrorResult.
     */
    @PUT("/accounts/mobi")
    Call<Api.ErrorResult> putCleansing(@Body CleansingData CleansingData);

    // Info Multi
    @POST("/accounts/info/multi")
    Call<Api.AccountInfos> postAccountInfoMulti(@Body AccountDatas accountDatas);

    @GET("/accounts/groups/{id}/parking_phone")
    Call<Api.CarsInfo> getParkingPhone(@Path("id") String group_id);

    /**
     * Two overloads share this endpoint, and Java picks one by the static type of the second
     * argument: an OidriverData goes through the converter, while a RequestBody goes to the
     * overload below.
     */
    @PUT("/accounts/{id}/oidriver")
    Call<Api.OidriverInfo> putOidriver(@Path("id") String id, @Body OidriverData OidriverData);
    /**
     * This raw-body variant sends the caller's RequestBody unchanged, so the caller sets its
     * content type and encoding.
     */
    @PUT("/accounts/{id}/oidriver")
    Call<Api.OidriverInfo> putOidriver(@Path("id") String id, @Body RequestBody body);
    /**
     * There are no parameters, so every call requests the same URL; a Call runs only once, and a
     * retry needs clone().
     */
    @GET("/accounts/oidrivers")
    Call<Api.OidriverCallerInfo> getOidrivers();

    /**
     * This uses the same /accounts/oidrivers prefix as getOidrivers but a separate resource, and
     * the reply is parsed into OidriversInfo rather than OidriverCallerInfo.
     */
    @GET("/accounts/oidrivers/info")
    Call<Api.OidriversInfo> getOidriversInfo();

    //Email
    @POST("/accounts/email")
    Call<Api.Emails> postAccountsEmail(@Body RequestBody body);

    /**
     * The group code fills the path segment and the body carries the rest; the reply parses into
     * Emails, the same type postAccountsEmail returns.
     */
    @POST("/accounts/email/codes/{group_code}")
    Call<Api.Emails> postAccountsEmailCodes(@Path("group_code") String group_code, @Body RequestBody body);

    // Account State
    @POST("/accounts/state")
    Call<Api.AccountStates> postAccountsState(@Body RequestBody body);

    // Deactivate
    @HTTP(method = "DELETE", path = "/accounts/{id}", hasBody = true)
    Call<Api.ErrorResult> deleteAccount(@Path("id") String id, @Body RequestBody body);

    // Device update
    @PUT("/device")
    Call<Api.ErrorResult> putDevice(@Body RequestBody body);

    // exchanges
    @POST("/accounts/exchanges")
    Call<Api.ExchangeInfo> postExchanges(@Body ExchangeDatas ExchangeDatas);

    // 계정 추천
    @POST("/accounts/{id}/contacts/multi")
    Call<Api.AccountContactInfo> postContacts(@Path("id") String id, @Body ContactsBodyData ContactsBodyData);

    // 벳지 값 설정
    @PUT("/accounts/{id}/badges/init")
    Call<Api.ErrorResult> putBadgesInit(@Path("id") String id);

    // oidriver cancel
    @HTTP(method = "DELETE", path = "/accounts/oidriver-cancel", hasBody = true)
    Call<Api.OidriverCallLogInfo> deleteOidriverCancel(@Body RequestBody body);

    @POST("/accounts/oidriver-request")
    Call<Api.OidriverCallLogInfo> postOidriverRequest(@Body RequestBody body);

    /**--------------------- ACB --------------------------------*/
    // Account Block read
    @GET("/account_blocks")
    Call<Api.AccountBlocksResult> getAccountBlocks(@QueryMap Map<String, String> options);

    // Account Block Add
    @POST("/account_blocks")
    Call<Api.AccountBlockResult> postAccountBlock(@Body RequestBody body);

    // Account Block Update
    @PUT("/account_blocks/{id}")
    Call<Api.ErrorResult> putAccountBlocks(@Path("id") String id, @Body RequestBody body);

    // Delete Account Block
    @DELETE("/account_blocks/{id}")
    Call<Api.ErrorResult> deleteAccountBlocks(@Path("id") String id);
    /** --------------------- ACB End--------------------------------*/

    /**------------------- Group --------------------------*/
    // 그룹 읽기
    @GET("groups/{id}")
    Call<Api.GroupInfo> getGroup(@Path("id") String id, @QueryMap Map<String, String> options);
    /**
     * This overload takes no options; like the one above, its path has no leading slash, so
     * Retrofit resolves it under the base URL's path, whereas paths starting with / keep only the
     * base URL's host.
     */
    @GET("groups/{id}")
    Call<Api.GroupInfo> getGroup(@Path("id") String id);

    // Open group
    @GET("groups/{id}/open")
    Call<Api.GroupOpenInfos> openGroup(@Path("id") String id, @QueryMap Map<String, String> options);

    // Get Group
    @GET("/groups")
    Call<Api.GroupInfos> getGroups(@QueryMap Map<String, String> options);

    // Group users
    @GET("/groups/{id}/users")
    Call<Api.GroupUsers> getGroupUsers(@Path("id") String room, @QueryMap Map<String, String> options);

    // department names
    @GET("/groups/{id}/departments/names")
    Call<Api.DepartmentNameListInfo> getDepartmentNames(@Path("id") String room, @QueryMap Map<String, String> options);

    // departments
    @GET("/groups/{id}/departments")
    Call<Api.DepartmentListInfo> getDepartments(@Path("id") String room, @QueryMap Map<String, String> options);

    // categories
    @GET("/groups/{id}/categories")
    Call<Api.CategoryInfos> getCategories(@Path("id") String room, @QueryMap Map<String, String> options);

    // Group user update
    @Multipart
    @PUT("/groups/users/{id}")
    Call<Api.GroupUserInfo> putGroupUser(@Path("id") String id, @PartMap HashMap<String, RequestBody> hash, @Part List<MultipartBody.Part> files);

    // Group user
    @Multipart
    @PUT("/groups/users/{id}")
    Call<Api.GroupUserInfo> putGroupUser(@Path("id") String id, @PartMap HashMap<String, RequestBody> hash);

    // Group user read
    @GET("/groups/users/{id}")
    Call<Api.GroupUserInfo> getGroupUser(@Path("id") String id);

    // Group user reject
    @PUT("/groups/users/{id}/reject")
    Call<Api.ErrorResult> putGroupUserReject(@Path("id") String id);

    // Group user read
    @GET("/groups/users/{id}")
    Call<Api.GroupUserInfo> getGroupUser(@Path("id") String id, @QueryMap Map<String, Boolean> options);

    /**
     * The group id fills the path and the TranIdData object is serialized as the body, exactly as
     * putOicallEnd does below.
     */
    @PUT("/groups/{id}/oicall-begin")
    Call<Api.ErrorResult> putOicallBegin(@Path("id") String id, @Body TranIdData TranIdData);

    /**
     * This closes the pair begun by putOicallBegin, with the same parameters and reply type; only
     * the last path segment differs.
     */
    @PUT("/groups/{id}/oicall-end")
    Call<Api.ErrorResult> putOicallEnd(@Path("id") String id, @Body TranIdData TranIdData);

    /**
     * group_id binds to {id} through the annotation, and the reply is the OicallRequest type that
     * postOicallLogsRequest also returns for the /oicall-logs/{id} path.
     */
    @POST("/groups/{id}/oicall-request")
    Call<Api.OicallRequest> postOicallRequest(@Path("id") String group_id, @Body RequestBody body);

    /**
     * The id fills the /groups/users/{id} segment, the same one that putGroupUser and getGroupUser
     * use.
     */
    @GET("/groups/users/{id}/own-departments")
    Call<Api.OwnDepartmentListInfo> getOwnDepartments(@Path("id") String id);

    /**
     * ParkingPhoneData goes through the converter; this writes under /groups/users, while
     * getParkingPhone reads under /accounts/groups.
     */
    @PUT("/groups/users/{id}/parking-phone")
    Call<Api.ParkingPhoneInfo> putParkingPhone(@Path("id") String id, @Body ParkingPhoneData ParkingPhoneData);

    // 그룹 사용자 정보 여러 건 읽기
    @POST("/groups/{id}/users/info/multi")
    Call<Api.GroupUsers> postGroupUsersInfoMulti(@Path("id") String id, @Body GroupUserDatas groupUserDatas);

    // 그룹 찾기
    @GET("/groups/code")
    Call<Api.ShopCodeInfo> getShopCode(@QueryMap Map<String, String> options);

    // 그룹 가입 해지
    @DELETE("/groups/{id}/users/me")
    Call<Api.ErrorResult> deleteGroup(@Path("id") String id);

    // 그룹 가입 취소
    @DELETE("/groups/{id}/request-join")
    Call<Api.ErrorResult> deleteRequestJoin(@Path("id") String id);

    // group users oicall-sender
    @PUT("/groups/users/{id}/oicall-sender")
    Call<Api.ErrorResult> putOicallSender(@Path("id") String id, @Body SenderData SenderData);

    // Group News
    @GET("/groups/{id}/news")
    Call<Api.NewsInfo> getGroupNews(@Path("id") String id, @QueryMap Map<String, String> options);

    // Group senders
    @GET("/groups/{id}/senders")
    Call<Api.GroupSenderInfos> getGroupSenders(@Path("id") String id, @QueryMap Map<String, String> options);

    // Group push
    @PUT("/groups/users/{id}/push")
    Call<Api.ErrorResult> putGroupPush(@Path("id") String id, @Body DoNotPushData DoNotPushData);

    // Shop Join Agreement
    @Multipart
    @PUT("/groups/users/{id}/profile-n-agree")
    Call<Api.GroupUserInfo> putGroupUserAgree(@Path("id") String id, @PartMap HashMap<String, RequestBody> hash, @Part List<MultipartBody.Part> files);

    /*----------------------- Parties -----------------------*/
    // parties users/{id}/push PUT
    @PUT("/parties/users/{id}/push")
    Call<Api.ErrorResult> putPartiesPush(@Path("id") String room, @Body DoNotPushData DoNotPushData);

    // group parties
    @GET("/groups/{id}/parties")
    Call<Api.PartyInfos> getParties(@Path("id") String room, @QueryMap Map<String, String> options);

    // parties news
    @GET("/groups/{id}/parties/news")
    Call<Api.NewsInfo> getPartiesNews(@Path("id") String id, @QueryMap Map<String, String> options);

    /*------------------------ Badges --------------------------*/
    // Badges
    @GET("/accounts/{id}/badges")
    Call<Api.Badges> getBadges(@Path("id") String id, @QueryMap Map<String, String> options);

    // Put Badges
    @PUT("/accounts/{id}/badges")
    Call<Api.ErrorResult> putBadges(@Path("id") String id, @Body RequestBody body);

    /*********************************** Accusation ***********************/
    // Accusation POST
    @POST("/accusations")
    Call<Api.ErrorResult> postAccusations(@Body RequestBody body);

    /*********************************** Ad ***********************/
    // ads read
    @GET("/ads")
    Call<Api.AdsListResult> getAdss(@QueryMap Map<String, String> options);

    /*---------------------- Schedules --------------------------*/
    // schedules read
    @GET("/schedules")
    Call<Api.ScheduleInfos> getSchedules(@QueryMap Map<String, String> options);

    // schedule read
    @GET("/schedules/{id}")
    Call<Api.ScheduleInfo> getSchedule(@Path("id") String id);

    // schedule delete
    @DELETE("/schedules/{id}")
    Call<Api.ErrorResult> deleteSchedule(@Path("id") String id);

    /** -------------------------------- Schedules - Comment ---------------------------- **/
    @Multipart
    @POST("/schedules/{id}/replies")
    Call<Api.ScheduleReplyInfo> postScheduleReplies(@Path("id") String id, @PartMap HashMap<String, RequestBody> hash, @Part List<MultipartBody.Part> files);

    /**
     * The id here addresses a reply, one level below the schedule id used by postScheduleReplies;
     * OkHttp cannot build a multipart body with no parts, so an empty field map together with an
     * empty file list makes the request fail.
     */
    @Multipart
    @POST("/schedules/replies/{id}/comments")
    Call<Api.ScheduleReplyInfo> postScheduleComment(@Path("id") String id, @PartMap HashMap<String, RequestBody> hash, @Part List<MultipartBody.Part> files);

    /**
     * The path only selects the schedule, and the important flag travels in the caller's
     * RequestBody.
     */
    @PUT("/schedules/{id}/important")
    Call<Api.ErrorResult> putScheduleImportant(@Path("id") String id, @Body RequestBody body);

    /**
     * Without a body annotation, Retrofit still sends an empty body because POST requires one; the
     * reply is parsed as GoodInfo.
     */
    @POST("/schedules/{id}/goods")
    Call<Api.GoodInfo> postGoodSchedule(@Path("id") String id);

    /**
     * This undoes postGoodSchedule on the identical path, and only the verb tells the two apart.
     */
    @DELETE("/schedules/{id}/goods")
    Call<Api.ErrorResult> deleteGoodSchedule(@Path("id") String id);

    /**
     * This deletes under /schedules/replys/{id}, a different path from the /schedules/replies
     * prefix used for posting comments and for deleteScheduleReplyComment.
     */
    @DELETE("/schedules/replys/{id}")
    Call<Api.ErrorResult> deleteScheduleReply(@Path("id") String id);

    /**
     * The id is a comment id, one level below the reply id taken by postScheduleComment.
     */
    @DELETE("/schedules/replies/comments/{id}")
    Call<Api.ErrorResult> deleteScheduleReplyComment(@Path("id") String id);

    /*---------------------- Timelines --------------------------*/
    // timelines read
    @GET("/timelines")
    Call<Api.TimelineInfos> getTimelines(@QueryMap Map<String, String> options);

    // timeline read
    @GET("/timelines/{id}")
    Call<Api.TimelineInfo> getTimeline(@Path("id") String id);

    /**
     * This removes one timeline, and the reply is parsed as ErrorResult, like the other delete
     * calls.
     */
    @DELETE("/timelines/{id}")
    Call<Api.ErrorResult> deleteTimeline(@Path("id") String id);

    /**
     * The open setting travels in a caller-built body, and notices repeat the same pattern with
     * putNoticeOpen.
     */
    @PUT("/timelines/{id}/open")
    Call<Api.ErrorResult> putTimelineOpen(@Path("id") String id, @Body RequestBody body);

    /**
     * The path selects the timeline and the body carries the important flag, mirroring
     * putScheduleImportant and putNoticeImportant.
     */
    @PUT("/timelines/{id}/important")
    Call<Api.ErrorResult> putTimelineImportant(@Path("id") String id, @Body RequestBody body);

    /**
     * POST with no body, so Retrofit sends an empty one; the reply parses into GoodInfo.
     */
    @POST("/timelines/{id}/goods")
    Call<Api.GoodInfo> postGoodTimeline(@Path("id") String id);

    /**
     * This reverses postGoodTimeline on the same URL.
     */
    @DELETE("/timelines/{id}/goods")
    Call<Api.ErrorResult> deleteGoodTimeline(@Path("id") String id);

    /** -------------------------------- Timelines Comment ---------------------------- **/
    @Multipart
    @POST("/timelines/{id}/replies")
    Call<Api.TimelineReplyInfo> postTimelineReplies(@Path("id") String id, @PartMap HashMap<String, RequestBody> hash, @Part List<MultipartBody.Part> files);

    /**
     * The id addresses a timeline reply, not a timeline; the field map and file parts form the
     * multipart body, which must contain at least one part.
     */
    @Multipart
    @POST("/timelines/replies/{id}/comments")
    Call<Api.TimelineReplyInfo> postTimelineComment(@Path("id") String id, @PartMap HashMap<String, RequestBody> hash, @Part List<MultipartBody.Part> files);

    /**
     * This deletes under /timelines/replys/{id}, which is a separate prefix from
     * /timelines/replies used for comments.
     */
    @DELETE("/timelines/replys/{id}")
    Call<Api.ErrorResult> deleteTimelineReply(@Path("id") String id);

    /**
     * The id is a comment id, matching the /timelines/replies/{id}/comments path used for posting.
     */
    @DELETE("/timelines/replies/comments/{id}")
    Call<Api.ErrorResult> deleteTimelineReplyComment(@Path("id") String id);

    /*---------------------- Notices --------------------------*/
    @POST("/notices/{id}/goods")
    Call<Api.GoodInfo> postGoodNotice(@Path("id") String id);

    /**
     * This reverses postGoodNotice on the same URL, and the reply is parsed as ErrorResult instead
     * of GoodInfo.
     */
    @DELETE("/notices/{id}/goods")
    Call<Api.ErrorResult> deleteGoodNotice(@Path("id") String id);

    // notice read
    @GET("/notices/{id}")
    Call<Api.NoticeInfo> getNotice(@Path("id") String id, @QueryMap Map<String, String> options);

    // notices read
    @GET("/notices")
    Call<Api.NoticeInfos> getNotices(@QueryMap Map<String, String> options);

    // DELETE notice/{id}
    @DELETE("/notices/{id}")
    Call<Api.ErrorResult> deleteNotice(@Path("id") String id);

    /**
     * The path picks the notice and the body carries the open setting, as putTimelineOpen does for
     * timelines.
     */
    @PUT("/notices/{id}/open")
    Call<Api.ErrorResult> putNoticeOpen(@Path("id") String id, @Body RequestBody body);

    /**
     * This sets the notice's important flag from the caller's body.
     */
    @PUT("/notices/{id}/important")
    Call<Api.ErrorResult> putNoticeImportant(@Path("id") String id, @Body RequestBody body);

    /**
     * Multipart reply to a notice: fields come from the map and files from the part list, and the
     * reply is parsed into NoticeReplyInfo.
     */
    @Multipart
    @POST("/notices/{id}/replies")
    Call<Api.NoticeReplyInfo> postNoticeReplies(@Path("id") String id, @PartMap HashMap<String, RequestBody> hash, @Part List<MultipartBody.Part> files);

    /**
     * The id is a notice reply id, and the comment reuses the NoticeReplyInfo reply type.
     */
    @Multipart
    @POST("/notices/replies/{id}/comments")
    Call<Api.NoticeReplyInfo> postNoticeComment(@Path("id") String id, @PartMap HashMap<String, RequestBody> hash, @Part List<MultipartBody.Part> files);

    /**
     * This deletes under /notices/replys/{id}, a separate prefix from /notices/replies used for
     * comments.
     */
    @DELETE("/notices/replys/{id}")
    Call<Api.ErrorResult> deleteNoticeReply(@Path("id") String id);

    /**
     * The id is a comment id beneath a notice reply.
     */
    @DELETE("/notices/replies/comments/{id}")
    Call<Api.ErrorResult> deleteNoticeReplyComment(@Path("id") String id);

    /**---------------------------- ETC  -------------------------*/
    // Message Read
    @GET("/messages/{id}/body")
    Call<Api.getMessage> getMessage(@Path("id") String url);

    // URL Preview
    @POST("/graph")
    Call<Api.UrlPreviewResult> postGraph(@Body UrlData UrlData);

    // Google Static Maps Image URL
    @POST("/maps/static-url")
    Call<Api.StaticUrlInfo> postGoogleMapsStaticUrl(@Body RequestBody body);

    // parking sms post
    @POST("/groups/{id}/parking-sms")
    Call<Api.ErrorResult> postParkingSms(@Path("id") String group_id, @Body RequestBody body);

    // parking sms get
    @GET("/parking-sms/{id}")
    Call<Api.ParkingSmsResult> getParkingSms(@Path("id") String id);

    // parking sms list get
    @GET("/groups/{id}/parking-sms")
    Call<Api.ParkingSmsListResult> getParkingSmsList(@Path("id") String id);

    // parking sms update
    @PUT("/parking-sms/{id}")
    Call<Api.ErrorResult> putParkingSms(@Path("id") String id, @Body RequestBody body);

    /**
     * Every entry of options becomes a query parameter; Retrofit throws on a null map, a null key
     * or a null value.
     */
    @GET("/apartments/sos")
    Call<Api.ApartmentSOSListResult> getApartmentSOSs(@QueryMap Map<String, String> options);

    /**
     * There is no path value, so every call hits the same URL and only the body varies.
     */
    @PUT("/apartments/cars/driver")
    Call<Api.ErrorResult> putDriver(@Body RequestBody body);

    // holiday tables
    @GET("/holiday-tables")
    Call<Api.HolidayTables> getHolidayTables(@QueryMap Map<String, String> options);

    // Point
    @POST("/events/point")
    Call<Api.PointInfo> postPoint(@Body RequestBody body);

    // Point
    @GET("/events/point")
    Call<Api.PointInfo> getPoint(@QueryMap Map<String, String> options);

    /**
     * This is a query-only GET, and the reply is parsed into AptMoreInfoBadge.
     */
    @GET("/apartments/more_info/badge")
    Call<Api.AptMoreInfoBadge> getAptMoreInfoBadge(@QueryMap Map<String, String> options);

    /**
     * This POSTs the caller's body to a fixed URL; deleteAptInvite removes by id under the same
     * prefix.
     */
    @POST("/events/apt_invite")
    Call<Api.ErrorResult> postAptInvite(@Body RequestBody body);

    @HTTP(method = "DELETE", path = "/events/apt_invite/{id}")
    Call<Api.ErrorResult> deleteAptInvite(@Path("id") String id);

    /**
     * The query parameters come entirely from options, and the reply parses into
     * OicallLogCallerInfo.
     */
    @GET("/oicall-logs/caller")
    Call<Api.OicallLogCallerInfo> getOicallLogCaller(@QueryMap Map<String, String> options);

    /**
     * ChatroomPushData goes through the converter; putPushAlert targets the same URL with a raw
     * body and parses the reply as PushAlertInfo instead of ErrorResult.
     */
    @PUT("/chatrooms/{id}/settings/push-alert")
    Call<Api.ErrorResult> putChatroomPush(@Path("id") String id, @Body ChatroomPushData ChatroomPushData);

    /**
     * This is a PUT on the chatroom resource itself, and the new name is whatever the caller
     * placed in the body.
     */
    @PUT("/chatrooms/{id}")
    Call<Api.ErrorResult> putChatroomRename(@Path("id") String id, @Body RequestBody body);

    /**
     * The reply parses into ChatroomInfo, the same type getChatroomPropertys returns.
     */
    @POST("/chatrooms")
    Call<Api.ChatroomInfo> postChatroom(@Body RequestBody body);

    /**
     * This POSTs the caller's body to the members collection of the room named in the path.
     */
    @POST("/chatrooms/{id}/members")
    Call<Api.ErrorResult> postChatroomMemebers(@Path("id") String id, @Body RequestBody body);

    /**
     * ChatData is serialized by the converter, and the reply ChatID is also what postChatFile
     * returns.
     */
    @POST("/chatrooms/{id}/chat")
    Call<Api.ChatID> postChat(@Path("id") String id, @Body ChatData ChatData);

    /**
     * The trailing ? belongs to the relative URL, which Retrofit allows as long as that query part
     * holds no {} placeholders; entries from options are added as further query parameters.
     */
    @GET("/chatrooms/{id}/prop?")
    Call<Api.ChatroomInfo> getChatroomPropertys(@Path("id") String id, @QueryMap Map<String, String> options);

    /**
     * There is no path placeholder, so the result depends only on the options entries.
     */
    @GET("/chatrooms/recent")
    Call<Api.ChatroomInfos> getChatrooms(@QueryMap Map<String, String> options);

    /**
     * This is a query-only lookup, and the reply is parsed into Chatrooms rather than
     * ChatroomInfos.
     */
    @GET("/chatrooms/find")
    Call<Api.Chatrooms> getFindChatroom(@QueryMap Map<String, String> options);

    /**
     * The room id fills the path and the notitalk setting comes from the body.
     */
    @PUT("/chatrooms/{id}/notitalk")
    Call<Api.ErrorResult> putDoNotPushNotitalk(@Path("id") String id, @Body RequestBody body);

    /**
     * This uses the same URL as putChatroomPush, but sends a raw body and reads the reply as
     * PushAlertInfo.
     */
    @PUT("/chatrooms/{id}/settings/push-alert")
    Call<Api.PushAlertInfo> putPushAlert(@Path("id") String id, @Body RequestBody body);

    /**
     * This fetches chats of the room in the path, and any paging or filtering comes from options.
     */
    @GET("/chatrooms/{id}/chat")
    Call<Api.ChatInfos> getChats(@Path("id") String id, @QueryMap Map<String, String> options);

    /**
     * The id is a chat id under /chatrooms/chat, the same segment deleteChat uses, not a room id.
     */
    @GET("/chatrooms/chat/{id}/read-state")
    Call<Api.ChatReadStateInfo> chatReadState(@Path("id") String id, @QueryMap Map<String, String> options);

    /**
     * This overload has no body, so Retrofit sends an empty one because PUT requires it; the
     * overload below sends a caller body to the same URL.
     */
    @PUT("/chatrooms/{id}/readall")
    Call<Api.ErrorResult> putReadAll(@Path("id") String id);

    /**
     * This deletes the room named in the path.
     */
    @DELETE("/chatrooms/{id}")
    Call<Api.ErrorResult> deleteChatroom(@Path("id") String id);

    /**
     * The id is a chat id, so this removes one message under /chatrooms/chat rather than a room.
     */
    @DELETE("/chatrooms/chat/{id}")
    Call<Api.ErrorResult> deleteChat(@Path("id") String id);

    /**
     * This overload sends the caller's RequestBody to the same readall URL as the body-less
     * version.
     */
    @PUT("/chatrooms/{id}/readall")
    Call<Api.ErrorResult> putReadAll(@Path("id") String id, @Body RequestBody body);

    /**
     * This is a single-step file send that returns ChatID; the multi-file flow instead uses
     * postChatFileMultiAdd and then postChatFileMultiCommit.
     */
    @Multipart
    @POST("/chatrooms/{id}/chat-file")
    Call<Api.ChatID> postChatFile(@Path("id") String id, @PartMap HashMap<String, RequestBody> hash, @Part List<MultipartBody.Part> files);

    /**
     * This mixes multipart parts with query parameters, and the trailing ? lets options extend the
     * query; the reply type ChatFileTempResult differs from the commit reply.
     */
    @Multipart
    @POST("/chatrooms/{id}/chat-file/multi/add?")
    Call<Api.ChatFileTempResult> postChatFileMultiAdd(@Path("id") String id, @PartMap HashMap<String, RequestBody> hash, @Part List<MultipartBody.Part> files,
                                                      @QueryMap Map<String, String> options);

    /**
     * Nothing in this interface links this commit to the add step, so the caller carries data
     * between the two calls; the reply parses into ChatFileMultiResult.
     */
    @POST("/chatrooms/{id}/chat-file/multi/commit")
    Call<Api.ChatFileMultiResult> postChatFileMultiCommit(@Path("id") String id, @Body RequestBody body);

    /**
     * The group id fills the path and the remaining filters come from options.
     */
    @GET("/groups/{id}/users/oicall-log")
    Call<Api.OicallLogInfo> getOicallLog(@Path("id") String id, @QueryMap Map<String, String> options);

    /**
     * This is a query-only GET, and the reply is parsed into OidriverCallLogsInfo.
     */
    @GET("/oidriver-call-logs/caller")
    Call<Api.OidriverCallLogsInfo> getOidriverCallLogsCaller(@QueryMap Map<String, String> options);

    /**
     * This reads state under /auth, with all parameters supplied through options.
     */
    @GET("/auth/thinkcall-state")
    Call<Api.ThinkCallState> getThinkCallState(@QueryMap Map<String, String> options);

    /**
     * This POSTs the caller's body to the sibling path of getThinkCallState, and the reply parses
     * into ThinkCallInfo.
     */
    @POST("/auth/thinkcall-request")
    Call<Api.ThinkCallInfo> postThinkCall(@Body RequestBody body);

    /**
     * The id addresses an entry under /oicall-logs, and the reply shares the OicallRequest type
     * with the group-based postOicallRequest.
     */
    @POST("/oicall-logs/{id}/oicall-request")
    Call<Api.OicallRequest> postOicallLogsRequest(@Path("id") String id, @Body RequestBody body);

    /**
     * The lookup is driven entirely by query parameters, and the reply parses into
     * EmployeeAndOidriverAreasInfo.
     */
    @GET("/oidriver_areas/by_employee_phone")
    Call<Api.EmployeeAndOidriverAreasInfo> getByEmployeePhone(@QueryMap Map<String, String> options);

    // Polls
    @GET("/polls/{id}")
    Call<Api.PollData> getPolls(@Path("id") String id);

    /**
     * The poll id fills the path and the caller's body carries the choice; the reply is
     * DoPollResult, not the PollData that getPolls reads.
     */
    @PUT("/polls/{id}/do")
    Call<Api.DoPollResult> putPollsDo(@Path("id") String id, @Body RequestBody body);

    /**
     * This fetches several emoticons at once, with the body listing which ones, and the reply
     * parses into EmoticonInfos.
     */
    @POST("/emoticons/info/multi")
    Call<Api.EmoticonInfos> postEmoticons(@Body RequestBody body);

    /**
     * The group id fills the path and options supplies any query parameters; the reply parses into
     * BoardInfos.
     */
    @GET("/groups/{id}/boards")
    Call<Api.BoardInfos> getBoards(@Path("id") String id, @QueryMap Map<String, String> options);
}
