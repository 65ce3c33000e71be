package net.brabevel.oitalk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Birthday;
import net.brabevel.oitalk.api.model.Car;
import net.brabevel.oitalk.api.model.Cert;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.ServerNotice;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.api.retrofit.APIInterface;
import net.brabevel.oitalk.api.retrofit.ApiCallback;
import net.brabevel.oitalk.api.volley.http.HttpExecutor;
import net.brabevel.oitalk.database.DataRepository;
import net.brabevel.oitalk.media.MediaStoreUtil;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

public class ApiClient {

    public static final int GET = 0;
    public static final int POST = 1;
    public static final int PUT = 2;
    public static final int DELETE = 3;

    private static final int connectTimeout = 30;
    private static final int writeTimeout = 30;
    private static final int readTimeout = 30;

    private static String serverUrl = Consts.getServerUrl();
    private static String fbUrl = Consts.getFbUrl();
    private static String fidoServerUrl = Consts.getFidoServerUrl();


    public static String OICALL_SEND_NAME = "";

    private static ApiClient instance = null;

    private Retrofit retrofit;
    private APIInterface apiInterface;

    private static class InstanceHolder {
        /**
         * Initialization-on-demand holder: the JVM creates this instance once, thread-safely, on
         * the first call to instance(), using the no-argument constructor.
         */
        private static final ApiClient instance = new ApiClient();
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient(App.context());
        }
        return instance();
    }

    public static ApiClient instance() {
        return InstanceHolder.instance;
    }

    public ApiClient() {
        retrofit = getClient("");
        apiInterface = retrofit.create(APIInterface.class);
        context = App.context();
        volleyExecutor = new VolleyHttpExecutor();
        httpExecutor = new HttpExecutor();
    }

    public ApiClient(Context context) {
        // This constructor does not create retrofit or apiInterface. Only the no-argument
        // constructor does, and saveCallerInfo needs apiInterface.
        this.context = context;
        volleyExecutor = new VolleyHttpExecutor();
        httpExecutor = new HttpExecutor();
    }

    /**
     * 요청마다 x-access-token 헤더를 추가함.
     */
    private static Response addTokenHeader(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // addHeader appends rather than replaces, so a request that already carries x-access-token
        // ends up with two. The token is read again for every request, so a newly stored token
        // applies from the next call.
        Request requestWithUserAgent = originalRequest.newBuilder()
                .addHeader("x-access-token", PreferenceUtil.getInstance().getToken())
                .build();
        return chain.proceed(requestWithUserAgent);
    }

    /**
     * 사용량 데이터 전송
     * @param usageKey 사용량 데이터 키
     * @param params 서버로 전송할 파라미터
     * @param callback 콜백
     * @param dbType 사용하지 않음
     * @param obj 사용하지 않음
     */
    private void saveUsageWithCallback(String usageKey, HashMap params,
                                      Callbacks.Callback2 callback, int dbType, Object obj) {
        // dbType and obj are ignored; this only forwards to saveCallerInfo.
        this.saveCallerInfo(usageKey, params, callback);
    }

    private void sendNetworkError() {
        // With no context, the network-error broadcast is skipped silently.
        if (this.context == null) {
            return;
        }
        this.context.sendBroadcast(new Intent("net.brabevel.oitalk.network_error"));
    }

    /**
     * 서버 공지 데이터를 BroadCast로 전송함.
     *
     * @param data 서버 공지 데이터
     */
    private void sendServerNotice(Object data) {
        if (context != null) {
            Intent intent = new Intent("net.brabevel.oitalk.server_notice");
            // The broadcast is sent even when data is not a ServerNotice, just without the
            // server_notice extra.
            if (data instanceof ServerNotice) {
                intent.putExtra("server_notice", (Parcelable) data);
            }
            context.sendBroadcast(intent);
        }
    }

    Context context;

    private VolleyHttpExecutor volleyExecutor;

    private HttpExecutor httpExecutor;

    public static int getInt(Object obj) {
        int i = 0;
        // null gives 0. Any value that is not an Integer throws ClassCastException.
        if (obj != null)
            i = (Integer) obj;
        return i;
    }

    /**
     * 최대 바이트 수를 넘지 않는 만큼만 문자열을 잘라 반환
     */
    public static String getMaxByteString(String text, int maxBytes) {
        // Counts bytes one UTF-16 unit at a time in the platform default charset and stops at the
        // first unit that would overflow, so later, shorter characters are never appended. With
        // UTF-8, "가나다" and maxBytes 5 gives "가": 3 bytes, and adding "나" would make 6. A maxBytes
        // of 0 or less gives "", and a null text throws.
        StringBuilder builder = new StringBuilder();
        int length = text.length();
        int byteCount = 0;
        int next;
        for (int index = 0; index < length; index = next) {
            next = index + 1;
            String ch = text.substring(index, next);
            byteCount += ch.getBytes().length;
            if (byteCount > maxBytes) {
                break;
            }
            builder.append(ch);
        }
        return builder.toString();
    }

    @NonNull
    private JSONObject addressToJson(String poi) {
        JSONObject req = new JSONObject();
        try {
            req.put("addr", poi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return req;
    }


    @NonNull
    private JSONObject accountToJson(@NonNull Account acc, boolean attachPhoto, boolean attachCert, @NonNull List<MultipartBody.Part> files) {
        Context context = App.getAppContext();
        JSONObject req = new JSONObject();
        try {
            req.put("lan", DeviceUtil.getLan(context));
            req.put("nation", DeviceUtil.getSimNation(context));
            // JSONObject.put with a null value removes the key, so a null email or introduce is
            // left out of the request. name and real_name fall back to "" instead.
            req.put("email", acc.getEmail());
            req.put("name", acc.getName() != null ? acc.getName() : "");
            req.put("real_name", acc.getRealName() != null ? acc.getRealName() : "");
            req.put("introduce", acc.getIntroduce());
            req.put("sex", acc.sex);
            if (acc.birthday != null) {
                req.put("birthday", birthdayToJson(acc.birthday));
            }
            if (acc.cert != null) {
                req.put("cert", certToJson(acc.cert));
            }
            // image_del carries attachPhoto. Photo files are added only when it is false,
            // attachCert is true and a photo exists. The parts go into the caller's files list,
            // not into req.
            req.put("image_del", attachPhoto);
            if (!attachPhoto && attachCert && acc.photo != null) {
                putPhotoFiles(req, files, acc.photo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return req;
    }

    @NonNull
    private JSONObject birthdayToJson(@NonNull Birthday bd) {
        JSONObject req = new JSONObject();
        try {
            req.put("luna", bd.luna);
            req.put("year", bd.year);
            req.put("month", bd.month);
            req.put("day", bd.day);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return req;
    }

    @NonNull
    private JSONObject certToJson(@NonNull Cert cert) {
        JSONObject req = new JSONObject();
        try {
            // Each cert field is sent only when it is non-null. Absent values are omitted rather
            // than sent as JSON null.
            if (cert.org_type != null){
                req.put("org_type", cert.org_type);
            }
            if (cert.enc_msg != null){
                req.put("enc_msg", cert.enc_msg);
            }
            if (cert.cert_num != null){
                req.put("cert_num", cert.cert_num);
            }
            if (cert.date != null){
                req.put("date", cert.date);
            }
            if (cert.ci != null){
                req.put("ci", cert.ci);
            }
            if (cert.di != null){
                req.put("di", cert.di);
            }
            if (cert.tel_no != null){
                req.put("tel_no", cert.tel_no);
            }
            if (cert.tel_com_cd != null){
                req.put("tel_com_cd", cert.tel_com_cd);
            }
            if (cert.birthday != null){
                req.put("birthday", cert.birthday);
            }
            if (cert.nation != null){
                req.put("nation", cert.nation);
            }
            if (cert.sex != null){
                req.put("sex", cert.sex);
            }
            if (cert.name != null){
                req.put("name", cert.name);
            }
            if (cert.result != null){
                req.put("result", cert.result);
            }
            if (cert.cert_met != null){
                req.put("cert_met", cert.cert_met);
            }
            if (cert.ip != null){
                req.put("ip", cert.ip);
            }
            if (cert.m_name != null){
                req.put("m_name", cert.m_name);
            }
            if (cert.m_birthDay != null){
                req.put("m_birthDay", cert.m_birthDay);
            }
            if (cert.m_gender != null){
                req.put("m_gender", cert.m_gender);
            }
            if (cert.plus_info != null){
                req.put("plus_info", cert.plus_info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return req;
    }

    @NonNull
    private JSONArray carsToJson(@NonNull List<Car> cars) {
        JSONArray array = new JSONArray();
        // A car whose object fails to build is skipped, and the remaining cars are still added.
        for (Car car : cars) {
            try {
                JSONObject object = new JSONObject();
                object.put("state", car.state);
                object.put("car_num", car.car_num);
                object.put("recv_phone_e164", car.recv_phone_e164);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }



    final Context getContext() {
        // Falls back to the application context when this instance holds a null context.
        return this.context != null ? this.context : App.context();
    }

    /**
     * 없어도 빈문자열('') 반환
     */
    final String nonEmpty(String value) {
        // Maps both null and "" to "".
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * boolean 결과값이 True일 경우는 0,<br>
     * 혹은 false일 경우는 -1로 반환
     */
    final int toResultCode(boolean ok) {
        return ok ? 0 : -1;
    }

    private int[] getMediaSizeOf(String path) {
        // Paths that are neither image nor video give {0, 0}, so callers write zero dimensions
        // rather than failing.
        if (FileUtil.isVideoFile(path)) {
            return ImageUtil.getVideoFrameSize(path);
        }
        if (FileUtil.isImageFile(path)) {
            return ImageUtil.getBitmapOfSize(path);
        }
        return new int[]{0, 0};
    }

    private int[] getMediaSize(String path) {
        // Unlike getMediaSizeOf, anything that is not a video is measured as an image.
        return FileUtil.isVideoFile(path) ? MediaStoreUtil.getVideoFrameSize(path) : ImageUtil.getBitmapOfSize(path);
    }

    @NonNull
    private JSONObject mapToJson(@NonNull Map<String, String> data) {
        JSONObject result = new JSONObject();
        for (String key : data.keySet()) {
            if (data.containsKey(key)) {
                try {
                    // A null value removes the key, so entries with null values do not appear in
                    // the result.
                    result.put(key, data.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private JSONArray mapsArrayToJson(List<_Map> maps) {
        JSONArray result = new JSONArray();
        // A null list yields an empty array. An object is appended even if one of its puts failed,
        // so it may lack the later fields.
        if (maps != null) {
            for (int i = 0; i < maps.size(); i++) {
                JSONObject obj = new JSONObject();
                _Map map = maps.get(i);
                try {
                    obj.put("center", map.center);
                    obj.put("zoom", map.zoom);
                    obj.put("address", map.getAddress());
                    obj.put("static_url", map.static_url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result.put(obj);
            }
        }
        return result;
    }

    @NonNull
    private JSONObject startToJson(@Nullable Start start) {
        // Always produces the full center/address/poi shape. With a null start or poi the fields
        // become "". A null field inside a non-null start is left out, because putting null
        // removes the key.
        JSONObject result = new JSONObject();
        String center = start != null ? start.center : "";
        String address = start != null ? start.address : "";
        JSONObject poiJson = new JSONObject();
        try {
            String poi1 = start != null && start.poi != null ? start.poi.area_1 : "";
            String poi2 = start != null && start.poi != null ? start.poi.area_2 : "";
            String poi3 = start != null && start.poi != null ? start.poi.area_3 : "";
            String poi4 = start != null && start.poi != null ? start.poi.poi : "";
            String lat = start != null && start.poi != null ? start.poi.lat : "";
            String lng = start != null && start.poi != null ? start.poi.lng : "";
            poiJson.put("area_1", poi1);
            poiJson.put("area_2", poi2);
            poiJson.put("area_3", poi3);
            poiJson.put("poi", poi4);
            poiJson.put("lat", lat);
            poiJson.put("lng", lng);
            result.put("center", center);
            result.put("address", address);
            result.put("poi", poiJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Start 데이터를 Map에 담아 반환 함
     */
    @NonNull
    private HashMap<String, Object> startToMap(@NonNull Start start) {
        HashMap<String, Object> data = new HashMap<>();

        data.put("center", start.center);

        data.put("address", start.address);

        // Unlike startToJson, the poi key is absent when start.poi is null.
        if (start.poi != null) {
            HashMap poi = new HashMap();
            poi.put("area_1", start.poi.area_1);
            poi.put("area_2", start.poi.area_2);
            poi.put("area_3", start.poi.area_3);
            poi.put("poi", start.poi.poi);
            poi.put("lat", start.poi.lat);
            poi.put("lng", start.poi.lng);
            data.put("poi", poi);
        }

        return data;
    }

    @NonNull
    private JSONObject mapsToJson(List<_Map> maps) {
        JSONObject photo = new JSONObject();
        try {
            photo.put("_id", maps.get(0));
            photo.put("center", maps.get(1));
            photo.put("zoom", maps.get(2));
            photo.put("mapType", maps.get(3));
            photo.put("place_search", maps.get(4));
            photo.put("reg_dt", maps.get(5));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return photo;
    }

    @Nullable
    public static MultipartBody.Part createFormData(String name, String fileName, File file) {
        RequestBody requestFile =
                RequestBody.create(file, MediaType.parse("multipart/form-data"));
        // MultipartBody.Part is used to send also the actual file name
        try {
            // ProgressRequestBody wraps the file body so upload progress can be reported. If
            // building the part throws IllegalArgumentException, the RequestBody overload retries
            // with no listener and returns null if that also fails, so callers must check for
            // null.
            return MultipartBody.Part.createFormData(name, fileName, new ProgressRequestBody(requestFile, null));
        } catch (IllegalArgumentException ex) {
            return createFormData(name, fileName, requestFile);
        }
    }

    @Nullable
    public static MultipartBody.Part createFormData(String name, String fileName, File file, OnProgressListener listener) {
        RequestBody requestFile =
                RequestBody.create(file, MediaType.parse("multipart/form-data"));
        try {
            // Same fallback as above. On the retry the listener and name are dropped, so progress
            // for this part is no longer reported.
            return MultipartBody.Part.createFormData(name, fileName, new ProgressRequestBody(requestFile, listener, name));
        } catch (IllegalArgumentException ex) {
            return createFormData(name, fileName, requestFile);
        }
    }

    @Nullable
    public static MultipartBody.Part createFormData(String name, String fileName, RequestBody file) {
        try {
            // Returns null instead of throwing when the part cannot be built. buildPhotoParts and
            // putPhotoFiles check for null before adding a part.
            return MultipartBody.Part.createFormData(name, fileName, new ProgressRequestBody(file, null));
        } catch (IllegalArgumentException ex) {
        }
        return null;
    }

    public static RequestBody createRequestBodyForJson(@NonNull JSONObject json) {
        return RequestBody.create(json.toString(), MediaType.parse("application/json"));
    }

    private RequestBody buildProfileBody(String email, String phoneNo, String userName,
                                         String nickName, String note, String originPath, String resizePath, String profileFilePath,
                                         String groupId) {
        Context context = App.getAppContext();
        JSONObject object = new JSONObject();
        // A JSONException here is ignored, and the partly filled object is still sent.
        try {
            object.put("ver", "v3");
            object.put("email", email);
            object.put("lan", App.getLan());
            object.put("nation", App.getSimNation());
            object.put("mobi_phone", phoneNo);
            object.put("name", userName != null ? userName.trim() : "");
            object.put("real_name", nickName != null ? nickName.trim() : "");
            object.put("introduce", note);
            object.put("device", DeviceUtil.getDeviceInfosToJson(context,
                    PreferenceUtil.getInstance().getDeviceId()));
            if (!Utils.isEmpty(originPath)) {
                // width, height and size all come from originPath, while thumb_width and
                // thumb_height come from resizePath. A file that is neither image nor video sends
                // 0 for both dimensions.
                int[] size = getMediaSizeOf(originPath);
                object.put("width", size[0]);
                object.put("height", size[1]);
            }
            if (!Utils.isEmpty(resizePath)) {
                int[] size = getMediaSizeOf(resizePath);
                object.put("thumb_width", size[0]);
                object.put("thumb_height", size[1]);
            }
            if (!Utils.isEmpty(originPath)) {
                object.put("size", FileUtil.getFileSize(originPath));
            }
            if (!Utils.isEmpty(groupId)) {
                // group_code is omitted for a null or empty groupId.
                object.put("group_code", groupId);
            }
        } catch (JSONException ignored) {
        }
        return ApiClient.createRequestBodyForJson(object);


    }

    private RequestBody buildTimelineBody(long reqNo, String text, String emoticon, List<_Map> itemMaps,
                                          String originPath, String resizePath, String filePath) {
        JSONObject object = new JSONObject();
        try {
            // A reqNo of 0 means none, and req_no is omitted.
            if (reqNo != 0) {
                object.put("req_no", reqNo);
            }
            if (!Utils.isEmpty(text)) {
                object.put("text", text);
            }
            if (!Utils.isEmpty(emoticon)) {
                object.put("emoticon", emoticon);

            }
            if (itemMaps != null) {
                object.put("maps", new JSONArray(itemMaps));
            }
            // Unlike the profile body, width and height are sent only when originPath is
            // recognised as an image file.
            if (FileUtil.isImageFile(originPath)) {
                int[] size = getMediaSizeOf(originPath);
                object.put("width", size[0]);
                object.put("height", size[1]);
            }
            if (!Utils.isEmpty(resizePath)) {
                int[] size = getMediaSizeOf(resizePath);
                object.put("thumb_width", size[0]);
                object.put("thumb_height", size[1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(object.toString(), MediaType.parse("application/json"));
    }

    private List<MultipartBody.Part> buildPhotoParts(String originPath, String resizePath, String filePath) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        // Parts are added in the order orgfile, thumbfile, largefile. Empty paths and parts that
        // could not be built are skipped.
        if (!Utils.isEmpty(originPath)) {
            MultipartBody.Part part = createFormData("orgfile",
                    FileUtil.getFileFullName(originPath),
                    new File(originPath));
            if (part != null) {
                parts.add(part);
            }
        }
        if (!Utils.isEmpty(resizePath)) {
            MultipartBody.Part part = createFormData("thumbfile",
                    FileUtil.getFileFullName(resizePath),
                    new File(resizePath));
            if (part != null) {
                parts.add(part);
            }
        }
        if (!Utils.isEmpty(filePath)) {
            MultipartBody.Part part = createFormData("largefile",
                    FileUtil.getFileFullName(filePath),
                    new File(filePath));
            if (part != null) {
                parts.add(part);
            }
        }
        return parts;
    }

    private void putPhotoFiles(@NonNull JSONObject req, @NonNull List<MultipartBody.Part> files, @NonNull  Photo photo) {
        try {
            if (!Utils.isEmpty(photo.url)) {
                int[] size = ImageUtil.getBitmapOfSize(photo.url);
                // Dimensions are written only when the image reads to a positive size and its part
                // was built, so width and height always belong to an attached orgfile.
                if (size[0] > 0 && size[1] > 0) {
                    MultipartBody.Part part = createFormData("orgfile",
                            FileUtil.getFileFullName(photo.url),
                            new File(photo.url));
                    if (part != null) {
                        req.put("width", size[0]);
                        req.put("height", size[1]);
                        files.add(part);
                    }
                }
            }
            if (!Utils.isEmpty(photo.thumb_url)) {
                int[] size = ImageUtil.getBitmapOfSize(photo.thumb_url);
                if (size[0] > 0 && size[1] > 0) {
                    MultipartBody.Part part = createFormData("thumbfile",
                            FileUtil.getFileFullName(photo.thumb_url),
                            new File(photo.thumb_url));
                    if (part != null) {
                        req.put("thumb_width", size[0]);
                        req.put("thumb_height", size[1]);
                        files.add(part);
                    }
                }
            }
            if (!Utils.isEmpty(photo.large_url)) {
                // largefile is attached without a size check and adds no dimensions.
                MultipartBody.Part part = createFormData("largefile",
                        FileUtil.getFileFullName(photo.large_url),
                        new File(photo.large_url));
                if (part != null) {
                    files.add(part);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private <T> void enqueueCall(Call<T> call, ApiCallback<T> cb) {
        call.enqueue(cb);
    }

    private void saveCallerInfo(final String usageKey,
                                HashMap<String, String> apiParams, Callbacks.Callback2 callback) {
        Call<Api.OicallLogCallerInfo> ariCondition = this.apiInterface.getOicallLogCaller(apiParams);
        ApiCallback<Api.OicallLogCallerInfo> callBack = new ApiCallback<Api.OicallLogCallerInfo>() {
            // On success the server data and the caller's callback are handed to DataRepository.
            // On error the callback, if present, gets -1 and statusCode.
            @Override
            public void onSuccess(Api.OicallLogCallerInfo body) {
                DataRepository.getInstance().saveUsageDate(
                        usageKey, body.data, callback);
            }

            @Override
            public void onError(int statusCode, String response) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        };
        this.enqueueCall(ariCondition, callBack);
    }

    public void FreeBoardReplyGoodPrecess(String idx,
                                              Callbacks.Callback3 callback) {
        postRequest(serverUrl + "/timelines/replys/" + idx + "/goods", Api.FreeBoardReplyGood.class, null,
                new FreeBoardReplyGoodListener(this, callback, idx));
    }

    public void FreeBoardGoodPrecess(String group_id, String party_id, String idx,
                                     String timelineMe_id,
                                     Callbacks.Callback3 callback) {

        String path = serverUrl + "/timelines/" + idx + "/goods";
        postRequest(path, Api.FreeBoardGood.class, null,
                new FreeBoardGoodListener(this, callback, group_id, party_id, idx
                        , timelineMe_id));
    }

    public void FreeBoardReplyAdd(final String parentId, String text, List<_Map> mapList,
                                  Callbacks.Callback3 callback) {

        String path = serverUrl + "/timelines" + parentId + "/replys";
        JSONObject object = new JSONObject();
        try {
            object.put("text", text);
            JSONArray mapsArray = new JSONArray(mapList);
            object.put("maps", mapsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        postRequest(path, Api.FreeBoardTimelineReply.class, data,
                new FreeBoardReplyAddListener(this, callback, parentId, text, mapList));

    }

    public void FreeBoardWrite(String group_id, String party_id, String board_id, boolean parent_id, String title, Content content, List<_Map> maps,
                               boolean have_file, boolean opened, long reqNo, Callbacks.Callback3 callback) {
        String path = serverUrl + "/timelines";
        JSONObject requestPayload = new JSONObject();
        try {
            requestPayload.put("title", title);
            // group_id, party_id and board_id are sent only when non-empty. content must be
            // non-null. parent_id is not part of the payload; it only reaches the listener.
            if (!TextUtils.isEmpty(group_id)) {
                requestPayload.put("group_id", group_id);
            }
            if (!TextUtils.isEmpty(party_id)) {
                requestPayload.put("party_id", party_id);
            }
            if (!TextUtils.isEmpty(board_id)) {
                requestPayload.put("board_id", board_id);
            }
            JSONObject contentObj = new JSONObject();
            contentObj.put("type", content.type);
            contentObj.put("body", content.body);
            requestPayload.put("content", contentObj);

            // A reqNo of 0 omits req_no.
            if (reqNo != 0) {
                requestPayload.put("req_no", reqNo);
            }

            if (maps != null) {
                // Goes through mapsArrayToJson, so each map is sent as center, zoom, address and
                // static_url.
                JSONArray maparray = mapsArrayToJson(maps);
                requestPayload.put("maps", maparray);
            }
            requestPayload.put("have_file", have_file);
            requestPayload.put("opened", opened);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = requestPayload.toString();
        postRequest(path, Api.FreeBoardEdit.class, data,
                new FreeBoardWriteListener(this, callback, group_id, party_id, board_id, parent_id, title, content, maps, have_file, opened, reqNo));
    }


    public void ScheduleGoodPrecess(String idx,
                                    Callbacks.Callback3 callback) {

        postRequest(serverUrl + "/schedules/" + idx + "/goods", Api.ScheduleGood.class, null,
                new ScheduleGoodListener(this, callback, idx));
            }

    public void ScheduleGoodCancel(String idx,
                                   Callbacks.Callback3 callback) {
        // Cancelling uses DELETE on the same goods path that ScheduleGoodPrecess posts to.
        deleteRequest(serverUrl + "/schedules/" + idx + "/goods", Api.ErrorResult.class, null,
                new ScheduleGoodCancelListener(this, callback, idx));
    }

}
