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
import android.content.ContentValues;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.model.Sec;
import net.brabevel.oitalk.api.model.SyncDate;
import net.brabevel.oitalk.api.model.Target;
import net.brabevel.oitalk.api.model.TranId;
import net.brabevel.oitalk.chat.Chatrooms;
import net.brabevel.oitalk.database.AccountBlockDB;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.organization.Groups;
import net.brabevel.common.Debug;
import net.brabevel.oitalk.api.model.AccountState;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.retrofit.data.CleansingData;
import net.brabevel.oitalk.api.volley.MultiPartRequest;
import net.brabevel.oitalk.database.ArticleDB;
import net.brabevel.oitalk.api.model.Emoticon;
import net.brabevel.oitalk.api.model.Result;
import java.util.HashSet;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.api.data.AccountDatas;
import net.brabevel.oitalk.api.model.ApartmentSOS;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.ApartmentSOSDB;
import java.util.concurrent.TimeUnit;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.retrofit.data.GroupUserDatas;
import net.brabevel.oitalk.chat.api.GetChatMessage;
import net.brabevel.oitalk.database.OicallDB;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.converter.gson.GsonConverterFactory;
import net.brabevel.oitalk.api.model.Message;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.api.model.State;
import net.brabevel.oitalk.api.volley.ProgressHttpEntityWrapper;
import android.os.Build;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Bank;
import net.brabevel.oitalk.api.retrofit.data.ExchangeDatas;
import net.brabevel.oitalk.oiphone.CallingService;
import net.brabevel.oitalk.api.model.DoNotPush;
import net.brabevel.oitalk.api.model.InvitationAnswer;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.retrofit.data.ChatroomPushData;
import net.brabevel.oitalk.api.retrofit.data.DoNotPushData;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.common.util.Callbacks.Callback2;
import net.brabevel.common.util.Callbacks.Callback3;
import net.brabevel.oitalk.api.data.SenderData;
import net.brabevel.oitalk.api.data.TranIdData;
import net.brabevel.oitalk.api.model.AccessToken;
import net.brabevel.oitalk.api.retrofit.data.CarData;
import net.brabevel.oitalk.api.retrofit.data.ParkingPhoneData;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.NotiTalkDB;
import net.brabevel.oitalk.api.model.Home;
import net.brabevel.oitalk.api.model.InvitaionTarget;
import net.brabevel.oitalk.api.retrofit.data.ContactsBodyData;
import net.brabevel.oitalk.chat.api.ChatSend;
import com.google.gson.Gson;
import net.brabevel.oitalk.api.model.Verify;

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
    public static MultipartBody.Part createFormData(String name, String fileName, File file, net.brabevel.oitalk.api.OnProgressListener listener) {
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
                new AddedIndexResponseHandler(this, callback, idx));
            }

    public void ScheduleGoodCancel(String idx,
                                   Callbacks.Callback3 callback) {
        // Cancelling uses DELETE on the same goods path that ScheduleGoodPrecess posts to.
        deleteRequest(serverUrl + "/schedules/" + idx + "/goods", Api.ErrorResult.class, null,
                new ScheduleGoodCancelListener(this, callback, idx));
    }



	
	
	
	/**
	 * Creates a schedule with a POST of the JSON body. Optional fields are left out rather than
	 * sent empty.
	 */
	public void ScheduleWrite(final String groupId, String partyId, Sec sec, String title, Content content, List<_Map> maps, List<String> departments, final boolean haveFile, boolean allDay, String startDt, String endDt, boolean opened, long reqNo, String aloneId, final Callbacks.Callback3 callback) {
		String reqUrl = serverUrl + "/schedules";

		JSONObject jData = new JSONObject();
		try {
			jData.put("title", title);
			jData.put("group_id", groupId);
			if (!TextUtils.isEmpty(partyId))
				jData.put("party_id", partyId);
			jData.put("have_file", haveFile);
			jData.put("allday", allDay);
			jData.put("start_dt", startDt);
			jData.put("end_dt", endDt);
			JSONObject jSec = new JSONObject();
			// sec and content are added only when non-null. The listener still receives every
			// original argument.
			if(sec!=null){
				jSec.put("type", sec.type);
				jSec.put("pw", sec.pw);
				jData.put("sec", jSec);
			}
			// A reqNo of 0 means none, and req_no is omitted.
			if (reqNo != 0) {
				jData.put("req_no", reqNo);
			}

			JSONObject jBody = new JSONObject();
			if(content!=null){
				jBody.put("type", content.type);
				jBody.put("body", content.body);
				jData.put("content", jBody);
			}
			if (maps != null) {
				JSONArray placeArray = mapsArrayToJson(maps);
				jData.put("maps", placeArray);
			}
			// Null departments omits the key, while an empty list sends [].
			if (departments != null)
				jData.put("departments", new JSONArray(departments));
			if (!TextUtils.isEmpty(aloneId))
				jData.put("alone_id", aloneId);
			jData.put("opened", opened);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		postRequest(reqUrl, Api.Schedules.class, jData.toString(), new ScheduleInsertListener(this, callback, groupId, partyId, sec, title, content, maps, departments, haveFile, allDay, startDt,endDt,opened,reqNo,aloneId));

	}


	// 부서 조직 리스트.
	public void SyncDepartmentList(String groupId,String time,Callbacks.Callback3 callback) {
		String reqUrl = serverUrl + "/groups/" + groupId + "/departments";
		// A sync time older than Consts.EXPIRED_SYNC_DAY is sent as an empty string. The listener
		// still receives both overDay and the original time.
		boolean overDay = DateUtil.isOverDay(time, Consts.EXPIRED_SYNC_DAY);
		String syncDt = overDay ? "" : time;

		Params params = new Params();
		if (!TextUtils.isEmpty(groupId))
			params.add("group_id", groupId);

		params.add("department_sync_dt", syncDt);

		getRequest(reqUrl, Api.DepartmentLists.class, params, new DepartmentListListener(this, overDay,groupId,callback,time));
	}

	// 하위부서 조회.
	public void SyncDepartmentListSub(final String groupId, final String groupuserId,Callbacks.Callback3 callback) {
		String reqUrl = serverUrl + "/groups/users/" + groupuserId + "/own-departments";

		Params params = new Params();

		if (!TextUtils.isEmpty(groupuserId)) {
			params.add("group_user_id", groupuserId);
		}

		getRequest(reqUrl, Api.DepartmentListsSub.class, null,new DepartmentSubListener(this, groupId,callback,groupuserId));
	}

	// 부서 이름만 리턴
	public void SyncDepartmentNameList(final String groupId, String time,Callbacks.Callback3 callback) {
		String reqUrl = serverUrl + "/groups/" + groupId + "/departments/names";
		boolean overDay = DateUtil.isOverDay(time, Consts.EXPIRED_SYNC_DAY);
		String syncDt = overDay ? "" : time;
		
		Params params = new Params();
		// An empty groupId returns without a request and without ever calling the callback.
		if (TextUtils.isEmpty(groupId))
			return;
		else
			params.add("department_sync_dt", (syncDt == null) ? "" : syncDt);

		getRequest(reqUrl, Api.DepartmentNameLists.class, params, new DepartmentNameSyncListener(this, overDay, groupId, callback, time));
	}

	// 그룹멤버 리스트
	public void SyncGroupUser(String groupId, String time, int offset, int limit, boolean isForceSync,Callbacks.Callback1 callback1,Callbacks.Callback3 callback3) {
		String reqUrl = serverUrl + "/groups/" + groupId + "/users";

		// A forced sync sends an empty date and skips the expiry check, so overDay stays false.
		// The original time still goes to the listener.
		String syncDt = isForceSync ? "" : time;

		boolean overDay = false;
		if(!isForceSync){
			overDay = DateUtil.isOverDay(syncDt, Consts.EXPIRED_SYNC_DAY);
		}
		if(overDay)
			syncDt = "";

		Params params = new Params();
		if (!TextUtils.isEmpty(groupId))
			params.add("group_id", groupId);
		params.add("offset", String.valueOf(offset));
		params.add("limit", String.valueOf(limit));
		params.add("group_user_sync_dt", syncDt);

		getRequest(reqUrl, Api.GroupUsers.class, params, new GroupUsersListener(this, callback3,callback1, overDay, groupId, isForceSync, time, offset, limit));
	}

	public void TimelineGoodCancel(final String groupId, String partyId, final String timelineId, final String accountId, Callbacks.Callback3 callback) {
	
		String reqUrl = serverUrl + "/timelines/" + timelineId + "/goods";

		// DELETE with no body. The ids are kept only for the listener.
		deleteRequest(reqUrl, Api.ErrorResult.class, null, new TimelineGoodCancelResponseListener(this, callback, groupId, partyId, timelineId, accountId));
	}
	
	public void accountBlock(String accountId, String name, boolean isBlock, Callbacks.Callback2 callback) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("account_id", accountId);
			jobj.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Call<Api.AccountBlockResult> call = apiInterface.postAccountBlock(createRequestBodyForJson(jobj));
		enqueueCall(call, new ApiCallback<Api.AccountBlockResult>() {
			@Override
			public void onSuccess(Api.AccountBlockResult response) {
				// This update runs for both block and unblock.
				AccountContactDB.getInstance().updateBlockType(MyAccount.getInstance().getId(), accountId, "msg");

				if (isBlock) {
					// On block only, the block list (offset 0, up to 1000) and then the contacts
					// are re-synced before the callback fires. Their own results are ignored, and
					// response.data.row is reported.
					getAccountBlocks(0, 1000, AccountBlockDB.getInstance().getSyncDate(), (result, obj) -> {
						syncContacts(MyAccount.getInstance().getId(), new HashMap<String, String>(), AccountContactDB.getInstance().getSyncDate(), false, (result1, obj1) -> {
							if (callback == null)
								return;
							callback.onDone(0, response.data.row);
						});
					});
				} else {
					if (callback == null)
						return;
					callback.onDone(0, null);
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback == null)
					return;
				// Callback2 convention here: 0 with a payload on success, -1 with the error code
				// on failure. A null callback is skipped.
				callback.onDone(-1, code);
			}
		});
	}


	/**
	 * Volley-based variant. It reports toResultCode(isSuccess) together with the server code and
	 * message.
	 */
	public void addChatroomMember(String chatId, final List<String> accountIds,Callbacks.Callback3 callback) {
		String reqUrl = serverUrl + "/chatrooms/" + chatId + "/members";
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("members", new JSONArray(accountIds));
		} catch (JSONException e) {
		}

		postRequest(reqUrl, Api.ErrorResult.class, jobj.toString(), new OnResponseListener() {
			@Override
			public void onDone(boolean isSuccess, List<?> objects, int result, String msg) {
				if (callback != null)
					callback.onDone(toResultCode(isSuccess), result, msg);
			}
		});
	}

	/**
	 * Retrofit-based variant of the member add, with the (0, null) / (-1, code) callback
	 * convention.
	 */
	public void addChatroomMembers(String chatId, final List<String> accountIds, final Callbacks.Callback2 callback) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("members", new JSONArray(accountIds));
		} catch (JSONException ignored) {
		}

		Call<Api.ErrorResult> call = apiInterface.postChatroomMemebers(chatId, createRequestBodyForJson(jobj));
		enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
			@Override
			public void onSuccess(Api.ErrorResult response) {
				if (callback == null)
					return;
				callback.onDone(0, null);
			}

			@Override
			public void onError(int code, String message) {
				if (callback == null)
					return;
				callback.onDone(-1, code);
			}
		});
	}

	/**
	 * Shortcut with no photo, no inviter and no image deletion.
	 */
	public void addShop(final String groupCode, final List<String> departments, String etc0, String name, final Callbacks.Callback2 callback) {
		addShop(groupCode, departments, etc0, name, null, null, false, false, callback);
	}

	public void addShop(final String groupCode, final List<String> departments, String etc0, String name, Photo photo, String inviter, final boolean isDelete, final boolean hasPhotos, final Callbacks.Callback2 callback) {

		HashMap<String, RequestBody> data = new HashMap<>();
		// When deleting the image, parts is null, so no file parts go out. putPhotoFiles below
		// runs only when not deleting.
		List<MultipartBody.Part> parts = isDelete ? null : new ArrayList<>();

		JSONObject jData = new JSONObject();
		try {
			if (!Utils.isEmpty(groupCode))
				jData.put("group_code", groupCode);

			if (departments != null)
				jData.put("departments", new JSONArray(departments));

			if (etc0 != null)
				jData.put("etc0", etc0);

			if (inviter != null)
				jData.put("inviter", inviter);

			if (!Utils.isEmpty(name))
				jData.put("name", name);

			// image_del is always sent, false unless deleting.
			jData.put("image_del", isDelete);

			if (!isDelete && hasPhotos && photo != null) {
				putPhotoFiles(jData, parts, photo);//parts 추가
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		RequestBody body = createRequestBodyForJson(jData);
		data.put("data", body);

		Call<Api.GroupUserInfo> call = apiInterface.postAddShop(groupCode, data, parts);
		enqueueCall(call, new ApiCallback<Api.GroupUserInfo>() {
			@Override
			public void onSuccess(Api.GroupUserInfo response) {
				// A reply without data still counts as success, with a null payload and nothing
				// saved.
				if (response.data == null) {
					if (callback != null)
						callback.onDone(0, null);
					return;
				}

				// The callback fires only after the group user has been saved, so the caller can
				// read it back from storage.
				DataRepository.getInstance().saveGroupUser(response.data, (result, obj) -> {
					if (callback != null)
						callback.onDone(0, response.data);
				});
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onDone(-1, code);
				}
			}
		});
	}

	public void aptInvite(String groupId, String method, List<Target> targets, final Callbacks.Callback2 callback) {
		JSONObject jobj = new JSONObject();
		// A null or empty list omits "targets" entirely. On success the callback receives the
		// number of targets sent.
		int size = targets != null ? targets.size() : 0;

		try {
			jobj.put("group_id", groupId);
			// Method defaults to "sms" when empty.
			jobj.put("method", Utils.isEmpty(method) ? "sms" : method);

			if (size > 0) {
				JSONArray jArray = new JSONArray();
				for (Target target : targets) {
					JSONObject obj = new JSONObject();
					obj.put("name", target.name);
					obj.put("mobi_e164", target.mobi_e164);
					jArray.put(obj);
				}
				jobj.put("targets", jArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


		Call<Api.ErrorResult> call = apiInterface.postAptInvite(createRequestBodyForJson(jobj));
		int finalSize = size;
		enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
			@Override
			public void onSuccess(Api.ErrorResult response) {
				if (callback == null)
					return;
				callback.onDone(0, finalSize);
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null)
					callback.onDone(-1, code);
			}
		});
	}

	public void auth(String email, String mobi_phone, String country, String group_sync_dt, String party_sync_dt, String survey_sync_dt, String gcm_auth_reg_id, Callbacks.Callback3 callback) {
		String reqUrl = serverUrl + "/auth";

		JSONObject jobj = new JSONObject();
		try {
			jobj.put("ver", 3);
			jobj.put("email", email);
			jobj.put("mobi_phone", mobi_phone);
			jobj.put("nation", App.getSimNation());
			jobj.put("group_sync_dt", group_sync_dt);
			jobj.put("party_sync_dt", party_sync_dt);
			jobj.put("survey_sync_dt", survey_sync_dt);
			jobj.put("device", DeviceUtil.getDeviceInfos(getContext()));
			// gcm_auth_reg_id must not be null, because isEmpty is called on it directly. An empty
			// string just leaves auth_call_tran_id out.
			if (!gcm_auth_reg_id.isEmpty())
				jobj.put("auth_call_tran_id", gcm_auth_reg_id);
		} catch (JSONException e) {
			if (callback != null)
				callback.onDone(-1, 0, 0);
		}

		postRequest(reqUrl, Api.AuthInfo.class, jobj.toString(), new OnResponseListener() {
			@Override
			public void onDone(boolean isSuccess, final List<?> objects, int code, final String message) {

				if (isSuccess) {

					// Storing happens off the calling thread, and the callback is invoked from
					// inside this Runnable.
					ThreadUtil.runOnBackgroundThread(new Runnable() {

						@Override
						public void run() {
							PreferenceUtil.getInstance(getContext()).putLogin(true);
							PreferenceUtil.getInstance(getContext()).setAppVersion(DeviceUtil.getAppVersion(getContext()));
							PreferenceUtil.getInstance(getContext()).setCurrentLanguage(DeviceUtil.getLan(getContext()));

							Api.AuthInfo.Data data = null;
							// Only the last element of objects is kept. An empty list leaves data
							// null, and the callback still reports 0 with a null payload.
							for (int i = 0; i < objects.size(); i++) {
								data = (Api.AuthInfo.Data) objects.get(i);
							}

							if (data != null) {
								App.setAccount(data.account);

								SyncDate.setSyncDates(data.sync_dt);
								PreferenceUtil.getInstance(getContext()).putAccessToken(data.token, data.client_secret);
								// The in-memory group and chatroom lists are cleared and refilled
								// before the database writes. They reflect this response even if
								// the transaction below fails.
								Groups.clears();
								Chatrooms.clears();

								Groups.addGroups(data.groups);
								Chatrooms.addChatrooms(data.chat_rooms);

								// setTransactionSuccessful is reached only if every insert
								// returns. endTransaction in the finally block therefore closes a
								// transaction that was never marked successful when an insert
								// throws.
								try {
									DBManager.getInstance().beginTransaction();

									DBManager.getInstance().insertAccount(data.account,false);
									// 기본적으로반환된 그룹목록을 저장한다.
									DBManager.getInstance().insertGroups(data.groups,false,false);

									DBManager.getInstance().insertGroups(data.request_join_groups,true,false);

									DBManager.getInstance().insertPartys(data.partys,false);
									DBManager.getInstance().insertInvitations(data.invitations,false);
									DBManager.getInstance().insertSurveys(data.surveys,false);
									DBManager.getInstance().insertChatrooms(data.chat_rooms, "000000010000010001000000",data.sync_dt, false);

									PreferenceUtil.getInstance(getContext()).setFbAccessToken(data.fb_access_token);


									DBManager.getInstance().setTransactionSuccessful();
								} finally {
									DBManager.getInstance().endTransaction();
								}
							}

							if(callback != null)
								callback.onDone(0, data, message);
						}

					});
				}
				else {
					if (callback != null) {
						callback.onDone(-1, code, message);
					}
				}
			}
		});
	}

	public void auth2(String email, String pno, String authTranId, final Callbacks.Callback2 callback) {
		Context context = App.getAppContext();

		JSONObject jData = new JSONObject();
		try {
			jData.put("ver", 3);
			jData.put("email", email);
			jData.put("mobi_phone", pno);
			jData.put("nation", DeviceUtil.getSimNation(context));
			jData.put("device", DeviceUtil.getDeviceInfosToJson(context, PreferenceUtil.getInstance().getDeviceId()));

			if (!Utils.isEmpty(authTranId))
				jData.put("auth_call_tran_id", authTranId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Call<Api.AuthInfo> call = apiInterface.postAuth2(createRequestBodyForJson(jData));
		enqueueCall(call, new ApiCallback<Api.AuthInfo>() {
			@Override
			public void onSuccess(Api.AuthInfo response) {
				// Storing and the success callback are handed to DataRepository. An empty data
				// reply reports (0, 0).
				if (response.data != null) {
					DataRepository.getInstance().saveAuthInfo(response.data, callback);
				} else {
					if (callback == null)
						return;
					callback.onDone(0, 0);
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback == null)
					return;
				callback.onDone(-1, code);
			}
		});
	}

	public void auth2(String email, String phone_no, String gcm_auth_reg_id,Callbacks.Callback3 callback) {
		String reqUrl = serverUrl + "/auth2";

		JSONObject jobj = new JSONObject();
		try {
			jobj.put("ver", 3);
			jobj.put("email", email);
			jobj.put("mobi_phone", phone_no);
			jobj.put("nation", App.getSimNation());
			jobj.put("device", DeviceUtil.getDeviceInfos(getContext()));

			// gcm_auth_reg_id must not be null here, for the same reason as in auth.
			if (!gcm_auth_reg_id.isEmpty())
				jobj.put("auth_call_tran_id", gcm_auth_reg_id);
		} catch (JSONException e) {
			if (callback != null)
				callback.onDone(-1, 0, 0);
		}

		postRequest(reqUrl, Api.AuthInfo.class, jobj.toString(), new OnResponseListener() {
			@Override
			public void onDone(boolean isSuccess, final List<?> objects, int code, final String message) {
				if (isSuccess) {
					ThreadUtil.runOnBackgroundThread(new Runnable() {

						@Override
						public void run() {
							PreferenceUtil.getInstance(getContext()).putLogin(true);
							PreferenceUtil.getInstance(getContext()).setAppVersion(DeviceUtil.getAppVersion(getContext()));
							PreferenceUtil.getInstance(getContext()).setCurrentLanguage(DeviceUtil.getLan(getContext()));

							Api.AuthInfo.Data data = null;
							// As in auth, only the last parsed element is used. An empty list
							// skips all storing but still reports 0.
							for (int i = 0; i < objects.size(); i++) {
								data = (Api.AuthInfo.Data) objects.get(i);
							}

							if (data != null) {
								// This variant stores only the account, sync dates and tokens.
								// Groups, parties and chatrooms are left untouched, and
								// insertAccount runs outside a transaction.
								App.setAccount(data.account);
								DBManager.getInstance().insertAccount(data.account, false);							
								SyncDate.setSyncDates(data.sync_dt);
								PreferenceUtil.getInstance(getContext()).putAccessToken(data.token, data.client_secret);								
								PreferenceUtil.getInstance(getContext()).setFbAccessToken(data.fb_access_token);
							}

							if(callback != null)
								callback.onDone(0, data, message);
						}
					});
				}
				else {
					if(callback != null)
						callback.onDone(-1, code, message);
				}
			}
		});
	}


	public void authFido(Callbacks.Callback3 callback) {
		getRequest(serverUrl + "/auth/fido", 3, Api.AuthFido.class, null, new AuthFidoListener(this, callback));

	}

	public void authThinkCall(String user_name,String phone_no, String auth_code,boolean for_join,Callbacks.Callback3 callback) {
		String reqUrl = serverUrl + "/auth/thinkcall-request";

		JSONObject jobj = new JSONObject();
		try {
			// The version depends on the name. Without user_name the body is "v1" with no
			// real_name; with it, "v2".
			jobj.put("ver", TextUtils.isEmpty(user_name) ? "v1" : "v2");
			if(!TextUtils.isEmpty(user_name))
				jobj.put("real_name", user_name);
			jobj.put("for_join", for_join);
			jobj.put("mobi_e164", phone_no);
			jobj.put("mobi_key", auth_code);
			jobj.put("lan", App.getLan());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		postRequest(reqUrl, Api.ThinkCallInfo.class, jobj.toString(), new OnResponseListener() {
			@Override
			public void onDone(boolean isSuccess, List<?> objects, int code, String msg) {
				Object result = null;

				// On success the payload is the last parsed TranId, or null if none came back. On
				// failure it is the code.
				if(isSuccess) {
					for (int i = 0; i < objects.size(); i++) {
						result = (TranId) objects.get(i);
					}

					if (callback != null)
						callback.onDone(toResultCode(isSuccess), result, "");
				}else {
					if (callback != null)
						callback.onDone(toResultCode(isSuccess), (!isSuccess) ? code:result, msg);
				}
			}
		});
	}

	public void authThinkCallState(String tran_id, Callbacks.Callback3 callback) {
		String reqUrl = serverUrl + "/auth/thinkcall-state";

		Params params = new Params();
		params.add("tranId", tran_id);

		getRequest(reqUrl, Api.ThinkCallState.class, params, new AuthThinkCallback(this, callback,tran_id));
	}


	/**
	 * isSuccess gives the outcome, objects holds the parsed items, and code and msg come from the
	 * server on failure.
	 */
	public interface OnResponseListener {
		void onDone(boolean isSuccess, List<?> objects, int code, String msg);
	}

	/**
	 * Query parameters backed by ContentValues. Adding a key again replaces its earlier value.
	 */
	public static class Params {
		private ContentValues values;
		
			public Params() {
				this.values = new ContentValues();
			}

		public void add(String k, String v) {
			values.put(k, v);
		}
		public ContentValues items() {
			return values;
		}
	}

    /**
     * The callback receives toResultCode(succeed) along with the server's errcode and message,
     * whether or not the call succeeded.
     */
    public void authcode(String target, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/authcode/email";

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("lan", App.getLan());
            jsonObj.put("target", target);
        } catch (JSONException e) {}

        postRequest(url, Api.AuthCodeInfo.class, jsonObj.toString(), new OnResponseListener() {
            @Override
            public void onDone(boolean succeed, List<?> dataList, int errcode, String message) {
                if (succeed) {
                    for (int i = 0; i < dataList.size(); i++) {
                        Account data = (Account) dataList.get(i);
                    }
                }
                if (callback != null) {
                    callback.onDone(toResultCode(succeed), errcode, message);
                }
            }
        });
    }

    /**
     * This overload goes through apiInterface and reports 0 with null on success, or -1 with the
     * server errcode. The Callback3 overload below builds the URL itself and leaves the result to
     * ChatRoomRenameListener.
     */
    public void chatRoomRename(String chatroomId, String chatroomName, final Callbacks.Callback2 callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", chatroomName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.putChatroomRename(chatroomId, createRequestBodyForJson(data)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void chatRoomRename(String chatroomId, String chatroomName, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/chatrooms/" + chatroomId;

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("name", chatroomName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        putRequest(url, Api.ErrorResult.class, jsonObj.toString(), new ChatRoomRenameListener(this, callback, chatroomId, chatroomName));
    }

    /**
     * The callback's second argument is a Boolean on success and the errcode on failure, so
     * callers must check the first argument before casting.
     */
    public void checkAccountState(String mobi_e164, final Callbacks.Callback2 callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("mobi_e164", mobi_e164);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.postAccountsState(createRequestBodyForJson(data)), new ApiCallback<Api.AccountStates>() {
            @Override
            public void onSuccess(Api.AccountStates response) {
                AccountState accountState = response.data;
                if (accountState != null) {
                    Debug.trace("######### joined = " + accountState.joined);
                }

                if (callback != null) {
                    // Missing data counts as not joined and still reports 0.
                    callback.onDone(0, accountState != null && accountState.joined);
                }
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    /**
     * The device id from preferences is sent together with the device info, so the server can tell
     * which device issued the cleanup.
     */
    public void cleansing(String removed_gids, String removed_cids, String removed_bids, final Callbacks.Callback2 callback) {
        String didInfo = PreferenceUtil.getInstance().getDeviceId();
        CleansingData data = new CleansingData(removed_gids, removed_cids, removed_bids, DeviceUtil.getDeviceInfos(App.getAppContext(), didInfo));

        enqueueCall(apiInterface.putCleansing(data), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                if (callback != null) {
                    // Success passes an empty string, not null.
                    callback.onDone(0, "");
                }
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    /**
     * type and group_id are always put. org.json drops a key whose value is null, so a null
     * group_id leaves it out of the body.
     */
    public void clearBadges(String contact_id, String group_id, String party_id, String type, final Callbacks.Callback2 callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("group_id", group_id);
            // party_id is sent only when it is non-empty.
            if (!TextUtils.isEmpty(party_id)) {
                jsonObj.put("party_id", party_id);
            }
            jsonObj.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.putBadges(contact_id, createRequestBodyForJson(jsonObj)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                if (callback != null) {
                    callback.onDone(0, 0);
                }
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    /**
     * The board type picks the path prefix: 0 is notices, 1 is schedules, 2 is timelines.
     */
    public void commentFileDelete(String boardId, String fileId, String commentId, final Callbacks.Callback3 callback) {
        String url = serverUrl;
        int type = Board.getTypeValue(boardId);
        if (type == 0) {
            url += "/notices/replies/comments/files/" + fileId;
        }
        else if (type == 1) {
            url += "/schedules/replies/comments/files/" + fileId;
        }
        else if (type == 2) {
            url += "/timelines/replies/comments/files/" + fileId;
        }
        else {
            // For any other board type, nothing is sent and the callback is never invoked.
            return;
        }

        DeleteReplyCommentFileListener listener = new DeleteReplyCommentFileListener(this, type, commentId, callback, boardId, fileId);
        deleteRequest(url, Api.ErrorResult.class, null, listener);
    }

    /**
     * bombFlag is not part of the request. It is applied only to the local copy that gets saved.
     */
    public void createChatroom(String group_id, String name, String type, List<String> members, final boolean bombFlag, final Callbacks.Callback2 callback) {
        JSONObject root = new JSONObject();
        try {
            // group_id and name are left out when empty, while type and members are always sent.
            if (!Utils.isEmpty(group_id))
                root.put("group_id", group_id);
            if (!Utils.isEmpty(name))
                root.put("name", name);
            root.put("type", type);

            JSONArray members_json = new JSONArray(members);
            root.put("members", members_json);
        } catch (JSONException e) {
        }

        enqueueCall(apiInterface.postChatroom(createRequestBodyForJson(root)), new ApiCallback<Api.ChatroomInfo>() {
            @Override
            public void onSuccess(Api.ChatroomInfo response) {
                Chatroom chatroomInfo = response.data;
                // Without chatroom data nothing is saved, and the caller still gets 0 with null.
                if (chatroomInfo == null) {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                    return;
                }

                // Set before saving so the stored chatroom keeps the flag. The repository then
                // invokes the callback.
                chatroomInfo.bombFlag = bombFlag;
                DataRepository.getInstance().saveChatroom(response.data, callback);
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback!= null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    /**
     * The JSON fields travel as the multipart text part "data", and the file is attached
     * separately. GroupResultHandler keeps every argument so it can reissue the request.
     */
    public void createGroup(String name, String description, String pattern_name, String filePath, String originFileName, String mimeType, Callbacks.Callback3 callback) {
        String url = serverUrl + "/groups";

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("name", name);
            jsonObj.put("desc", description);

            if (!TextUtils.isEmpty(pattern_name)) {
                jsonObj.put("pattern_name", pattern_name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Params params = new Params();
        // A single "data" field holds the whole JSON string, so the server has to parse it as one
        // value.
        params.add("data", jsonObj.toString());

        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(filePath, originFileName, mimeType);
        GroupResultHandler resultHandler = new GroupResultHandler(this, callback, name, description, filePath, pattern_name, originFileName, mimeType);
        multipartRequest(url, Api.GroupInfo.class, null, params, null, fileData, null, resultHandler);
    }

    /**
     * Same multipart layout as createGroup. The optional JSON keys are added only when their
     * source argument is non-empty.
     */
    public void createParty(String group_id, String name, String desc, String pattern_name, String filePath, String originFileName, String mimeType, Callbacks.Callback3 callback) {
        String url = serverUrl + "/groups/" + group_id + "/parties";

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("name", name);
            jsonObj.put("desc", desc);

            if (!TextUtils.isEmpty(pattern_name)) {
                jsonObj.put("pattern_name", pattern_name);
            }

            if (!TextUtils.isEmpty(filePath)) {
                int[] size = ImageUtil.getBitmapOfSize(filePath);
                jsonObj.put("width", size[0]);
                jsonObj.put("height", size[1]);
            }

            if (!TextUtils.isEmpty(originFileName)) {
                int[] size = ImageUtil.getBitmapOfSize(originFileName);
                jsonObj.put("thumb_width", size[0]);
                jsonObj.put("thumb_height", size[1]);
            }

            if (!TextUtils.isEmpty(mimeType)) {
                jsonObj.put("size", FileUtil.getFileSize(mimeType));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Params params = new Params();
        params.add("data", jsonObj.toString());

        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(filePath, originFileName, mimeType);
        CreatePartyListener resultHandler = new CreatePartyListener(this, callback, group_id, name, desc, pattern_name, filePath, originFileName, mimeType);
        multipartRequest(url, Api.PartyInfo.class, null, params, null, fileData, null, resultHandler);
    }

    /**
     * The Retrofit variant sends the body {"ver":2} with the delete and reports 0 or -1.
     */
    public void deleteAccount(String id, final Callbacks.Callback2 callback) {
        JSONObject root = new JSONObject();
        try {
            root.put("ver", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.deleteAccount(id, createRequestBodyForJson(root)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    /**
     * Sends the same {"ver":2} body as the Callback2 overload, through the string-URL delete
     * helper.
     */
    public void deleteAccount(String id, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/accounts/" + id;

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ver", 2);
        } catch (JSONException e) {}

        deleteRequest(url, Api.ErrorResult.class, jsonObj.toString(), new DeleteAccountListener(this, callback, id));
    }

    /**
     * The local block row is removed and the block type in contacts is cleared before any reply.
     * With getFlag set, the caller waits until the block list and the contacts have both been
     * refetched.
     */
    public void deleteAccountBlock(String id, String block_type, final boolean getFlag, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteAccountBlocks(id), new ApiCallback<Api.ErrorResult>() {
            // The block-list result is not inspected. Contacts are synced from their stored sync
            // date, and the caller then always gets 0 with null.
            void syncThenFinish(Callbacks.Callback2 callback, int errcode, Object response) {
                String id = MyAccount.getInstance().getId();
                syncContacts(id, new HashMap<String, String>(), AccountContactDB.getInstance().getSyncDate(), false, (i, o) -> {
                    if (callback != null) callback.onDone(0, null);
                });
            }

            @Override
            public void onSuccess(Api.ErrorResult response) {
                AccountBlockDB.getInstance().delete(id);
                String blockType = block_type;
                AccountContactDB.getInstance().updateBlockType(MyAccount.getInstance().getId(), blockType, "");
                // Without getFlag, the caller gets 0 right after the local update and no refetch
                // happens.
                if (!getFlag) {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                    return;
                }

                // Refetches blocks from the stored block sync date, with arguments 0 and 1000. The
                // contact sync runs only after this returns.
                getAccountBlocks(0, 1000, AccountBlockDB.getInstance().getSyncDate(), (i, o) -> syncThenFinish(callback, i, o));
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void deleteAptInvite(String group_id, String invite_id, final boolean getFlag, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteAptInvite(invite_id), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                // On success the repository removes the invitation locally and owns the callback.
                DataRepository.getInstance().deleteAptInvitation(group_id, invite_id, getFlag, callback);
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void deleteChat(String chatroom_id, String chat_type, String chat_id, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteChat(chat_id), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                // On success the repository removes the chat locally and owns the callback.
                DataRepository.getInstance().deleteChat(chatroom_id, chat_type, chat_id, callback);
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void deleteChatMessage(String chatId, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/chatrooms/chat/" + chatId;
        deleteRequest(url, Api.ErrorResult.class, null, new ChatMessageDeleteListener(this, callback, chatId));
    }

    public void deleteChatNotice(String chatroomId, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/chatrooms/" + chatroomId + "/notice";
        deleteRequest(url, Api.ErrorResult.class, null, new ChatNoticeDeleteListener(this, callback, chatroomId));
    }

    public void deleteChatroom(String group_id, String chatroom_id, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteChatroom(chatroom_id), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                // On success the repository removes the chatroom locally and owns the callback.
                DataRepository.getInstance().deleteChatroom(group_id, chatroom_id, callback);
            }

            @Override
            public void onError(int errcode, String message) {
                // For errcode -3 or -8, the local chatroom is still deleted, and only after that
                // does the caller get -1 with the server code.
                if (errcode == -3 || errcode == -8) {
                    DataRepository.getInstance().deleteChatroom(group_id, chatroom_id, (i, o) -> {
                        if (callback != null) {
                            callback.onDone(-1, errcode);
                        }
                    });
                }
            }
        });
    }

    public void deleteChatroom(String chatroom_id, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/chatrooms/" + chatroom_id;
        deleteRequest(url, Api.ErrorResult.class, null, new DeleteChatroomListener(this, callback, chatroom_id));
    }

    /**
     * All ids go in one request body as the "ids" array.
     */
    public void deleteChatrooms(List<String> ids, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/chatrooms";

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ids", new JSONArray(ids));
        } catch (JSONException e) {}

        deleteRequest(url, Api.ErrorResult.class, jsonObj.toString(), new DeleteChatroomsResponseListener(this, callback, ids));
    }

    public void deleteGoodNotice(String id, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteGoodNotice(id), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                // Both the notice's good flag and the current account's good row are removed
                // locally before the caller is told.
                ArticleDB.getInstance().updateNoticeGood(id, false);
                ArticleDB.getInstance().deleteNoticeGood(id, MyAccount.getInstance().getId());
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void deleteGoodSchedule(String id, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteGoodSchedule(id), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                // Unlike the notice and timeline variants, nothing is changed locally here.
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void deleteGoodTimeline(String id, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteGoodTimeline(id), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                // Only the timeline's good flag is cleared locally.
                ArticleDB.getInstance().updateTimelineGood(id, false);
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void deleteGroup(String group_id, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteGroup(group_id), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                // On success the repository removes the group locally and owns the callback.
                DataRepository.getInstance().deleteGroup(group_id, callback);
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void deleteGroup(String group_id, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/groups/" + group_id;
        deleteRequest(url, Api.ErrorResult.class, null, new DeleteGroupResponseHandler(this, callback, group_id));
    }

    /**
     * group_id is optional. party_id is always put, so a null party_id leaves the key out.
     */
    public void deleteInvitations(String group_id, String party_id, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/invitations";

        JSONObject jsonObj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(group_id)) {
                jsonObj.put("group_id", group_id);
            }
            jsonObj.put("party_id", party_id);
        } catch (JSONException e) {}

        deleteRequest(url, Api.ErrorResult.class, jsonObj.toString(), new InvitationDeleteListener(this, callback, group_id, party_id));
    }

    public void deleteInvitations(String id, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/invitations/" + id;
        deleteRequest(url, Api.ErrorResult.class, null, new DeleteInvitationsListener(this, callback, id));
    }

    /**
     * The listener receives boardId and chatroomId as well as noticeId for its follow-up handling.
     */
    public void deleteNotice(String boardId, String chatroomId, final String noticeId, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/" + noticeId;
        NoticeDeleteListener listener = new NoticeDeleteListener(this, boardId, chatroomId, noticeId, callback);
        deleteRequest(url, Api.ErrorResult.class, null, listener);
    }

    public void deleteNotice(String boardId, String noticeId, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteNotice(noticeId), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                // On success the repository removes the notice locally and owns the callback.
                DataRepository.getInstance().deleteNotice(boardId, noticeId, callback);
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void deleteNoticeFile(String fileId, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/files/" + fileId;
        deleteRequest(url, Api.ErrorResult.class, null, new ReauthRetryListener(this, callback, fileId));
    }

    /**
     * All file ids go in one request body as "file_ids".
     */
    public void deleteNoticeFiles(String noticeId, List<String> files, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/" + noticeId + "/files";

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("file_ids", new JSONArray(files));
        } catch (JSONException e) {}

        deleteRequest(url, Api.ErrorResult.class, jsonObj.toString(), new NoticeFilesDeleteListener(this, callback, noticeId, files));
    }

    /**
     * The request is keyed by commentId only. noticeId and replyId are used just for the local
     * delete.
     */
    public void deleteNoticeReply(String boardId, String noticeId, String replyId, String commentId, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteNoticeReply(commentId), new ApiCallback<Api.ErrorResult>() {
            // Whatever code the repository passes, the caller gets 0 with null.
            void notifyDone(Callbacks.Callback2 callback, int errcode) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onSuccess(Api.ErrorResult response) {
                DataRepository.getInstance().deleteNoticeReply(boardId, noticeId, replyId, commentId, i -> notifyDone(callback, i));
            }

            @Override
            public void onError(int errcode, String message) {
                // Errcode -10002 is handled like success: the local reply is still deleted and the
                // caller gets 0. Every other error reports -1 with the code.
                if (errcode == -10002) {
                    DataRepository.getInstance().deleteNoticeReply(boardId, noticeId, replyId, commentId, i -> notifyDone(callback, i));
                }
                else {
                    if (callback != null) {
                        callback.onDone(-1, errcode);
                    }
                }
            }
        });
    }

    /**
     * The local comment is removed only after the server answers. Error -10002 is handled like
     * success: the local copy is still deleted and the callback gets 0, the same as a normal
     * delete. Every other error reports -1 with the code and leaves local data untouched.
     */
    public void deleteNoticeReplyComment(final String noticeId, final String commentId, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteNoticeReplyComment(commentId), new ApiCallback<Api.ErrorResult>() {

            @Override
            public void onSuccess(Api.ErrorResult result) {
                // The int passed back by the repository is ignored; the caller always receives (0,
                // null).
                DataRepository.getInstance().deleteNoticeReplyComment(noticeId, commentId, (d) -> notifySuccess(callback, d));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (errCode == -10002) {
                    DataRepository.getInstance().deleteNoticeReplyComment(noticeId, commentId, (d) -> notifyRetrySuccess(callback, d));
                    return;
                }
                if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }

            private void notifySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }
            private void notifyRetrySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }
        });
    }

    /**
     * conf_slip is left out when null, so the request then carries an empty JSON object.
     */
    public void deleteOidriverCancel(String confSlip, Callbacks.Callback2 callback) {
        JSONObject body = new JSONObject();
        try {
            if (confSlip != null) {
                body.put("conf_slip", confSlip);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.deleteOidriverCancel(createRequestBodyForJson(body)), new ApiCallback<Api.OidriverCallLogInfo>() {

            @Override
            public void onSuccess(Api.OidriverCallLogInfo result) {
                // When the server returns data, its row is saved locally before the callback
                // receives that same row. Without data the callback still reports success, with a
                // null payload.
                if (result.data != null) {
                    DataRepository.getInstance().saveOidriverCallLog(result.data.row, (d, p) -> notifyInfo(callback, result, d, p));
                } else {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }

            private void notifyInfo(Callbacks.Callback2 callback, Api.OidriverCallLogInfo result, int d, Object p) {

                if (callback != null) {
                    callback.onDone(0, result.data.row);
                }
            }
        });

    }

    /**
     * Volley-based counterpart of deleteOidriverCancel; the listener also keeps confSlip.
     */
    public void deleteOidriverRequest(String confSlip, Callbacks.Callback3 callback) {
        String url = serverUrl + "/accounts/oidriver-cancel";
        JSONObject body = new JSONObject();
        try {
            body.put("conf_slip", confSlip);
        } catch (JSONException ignored) {

        }
        DeleteOidriverRequestListener listener = new DeleteOidriverRequestListener(this, callback, confSlip);
        deleteRequest(url, Api.OidriverCallLogInfo.class, body.toString(), listener);
    }

    public void deleteParty(String groupId, String userId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/parties/" + userId;
        DeletePartyResponseListener listener = new DeletePartyResponseListener(this, groupId, userId, callback);
        deleteRequest(url, Api.ErrorResult.class, null, listener);
    }

    public void deletePartyUser(String partyId, List<String> userIds, Callbacks.Callback3 callback) {
        String url = serverUrl + "/parties/" + partyId + "/users/multi";
        JSONObject body = new JSONObject();
        try {
            body.put("party_user_ids", new JSONArray(userIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DeletePartyUsersListener listener = new DeletePartyUsersListener(this, callback, userIds, partyId);
        deleteRequest(url, Api.ErrorResult.class, body.toString(), listener);
    }

    public void deleteReply(String replyId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/replys/" + replyId;
        DeleteReplyListener listener = new DeleteReplyListener(this, callback, replyId);
        deleteRequest(url, Api.ErrorResult.class, null, listener);
    }

    /**
     * Dispatches by board type value: 0 notice, 1 schedule, 2 timeline. Any other value matches no
     * case, so nothing is sent and the callback is never invoked.
     */
    public void deleteReplyComment(String boardType, String boardId, String commentId, Callbacks.Callback2 callback) {
        switch (Board.getTypeValue(boardType)) {
            case 0:
                getInstance().deleteNoticeReplyComment(boardId, commentId, callback);
                break;
            case 1:
                getInstance().deleteScheduleReplyComment(boardId, commentId, callback);
                break;
            case 2:
                getInstance().deleteTimelineReplyComment(boardId, commentId, callback);
                break;
        }
    }

    /**
     * Every Volley delete goes through here with method code 3 and no headers or params; body may
     * be null for deletes that are addressed only by the URL.
     */
    public void deleteRequest(final String url, final Class<?> responseClass, final String body, final OnResponseListener listener) {
        httpExecute(url, 3, responseClass, null, null, body, listener);
    }

    /**
     * Retrofit variant. After the server succeeds, the caller's callback is passed straight to the
     * repository, so the caller is notified by the local group delete, not here.
     */
    public void deleteRequestJoin(final String groupId, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteRequestJoin(groupId), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                DataRepository.getInstance().deleteGroup(groupId, callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }
        });
    }

    public void deleteRequestJoin(String groupId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/groups/" + groupId + "/request-join";
        GroupDeleteHandler handler = new GroupDeleteHandler(this, callback, groupId);
        deleteRequest(url, Api.ErrorResult.class, null, handler);
    }

    public void deleteSchedule(String groupId, String partyId, String scheduleId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/schedules/" + scheduleId;
        DeleteScheduleListener listener = new DeleteScheduleListener(this, groupId, partyId, scheduleId, callback);
        deleteRequest(url, Api.ErrorResult.class, null, listener);
    }

    public void deleteScheduleFile(String fileId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/schedules/" + fileId;
        ScheduleFileDeleteListener scheduleFileDeleteListener = new ScheduleFileDeleteListener(this, callback, fileId);
        deleteRequest(url, Api.ErrorResult.class, null, scheduleFileDeleteListener);
    }

    public void deleteScheduleFiles(String scheduleId, List<String> fileIds, Callbacks.Callback3 callback) {
        String url = serverUrl + "/schedules/" + scheduleId + "/files";
        JSONObject body = new JSONObject();
        try {
            body.put("file_ids", new JSONArray(fileIds));
        } catch (JSONException ignored) {

        }
        deleteRequest(url, Api.ErrorResult.class, body.toString(), new ScheduleFilesDeleteListener(this, callback, scheduleId, fileIds));
    }

    /**
     * Same contract as deleteNoticeReplyComment: -10002 still deletes locally and reports 0. The
     * else-if gives the same result as the early return used in the sibling methods.
     */
    public void deleteScheduleReply(final String groupId, final String partyId, final String scheduleId, final String replyId, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteScheduleReply(replyId), new ApiCallback<Api.ErrorResult>() {

            @Override
            public void onSuccess(Api.ErrorResult result) {
                DataRepository.getInstance().deleteScheduleReply(groupId, partyId, scheduleId, replyId, (d) -> notifySuccess(callback, d));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (errCode == -10002) {
                    DataRepository.getInstance().deleteScheduleReply(groupId, partyId, scheduleId, replyId, (d) -> notifyRetrySuccess(callback, d));
                } else if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }

            private void notifySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            private void notifyRetrySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }
        });
    }

    public void deleteScheduleReply(String replyId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/schedules/replys/" + replyId;
        DeleteScheduleReplyCallback deleteScheduleReplyCallback = new DeleteScheduleReplyCallback(this, replyId, callback);
        deleteRequest(url, Api.ErrorResult.class, null, deleteScheduleReplyCallback);
    }

    /**
     * Same -10002 rule as the other reply-comment deletes. The local delete is keyed by replyId
     * and commentId, while the server call needs only commentId.
     */
    public void deleteScheduleReplyComment(final String replyId, final String commentId, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteScheduleReplyComment(commentId), new ApiCallback<Api.ErrorResult>() {

            @Override
            public void onSuccess(Api.ErrorResult result) {
                DataRepository.getInstance().deleteScheduleReplyComment(replyId, commentId, (d) -> notifySuccess(callback, d));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (errCode == -10002) {
                    DataRepository.getInstance().deleteScheduleReplyComment(replyId, commentId, (d) -> notifyRetrySuccess(callback, d));
                    return;
                }
                if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }

            private void notifySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }
            private void notifyRetrySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }
        });
    }

    public void deleteTimeline(String groupId, String partyId, String timelineId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/timelines/" + timelineId;
        DeleteTimelineListener deleteTimelineListener = new DeleteTimelineListener(this, groupId, partyId, timelineId, callback);
        deleteRequest(url, Api.ErrorResult.class, null, deleteTimelineListener);
    }

    /**
     * Like deleteRequestJoin, a successful server delete hands the callback to the repository's
     * local timeline delete.
     */
    public void deleteTimeline(final String groupId, final String timelineId, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteTimeline(timelineId), new ApiCallback<Api.ErrorResult>() {

            @Override
            public void onSuccess(Api.ErrorResult result) {
                DataRepository.getInstance().deleteTimeline(groupId, timelineId, callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }
        });
    }

    public void deleteTimelineFile(String fileId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/timelines/" + fileId;
        TimelineFileDeleteListener timelineFileDeleteListener = new TimelineFileDeleteListener(this, callback, fileId);
        deleteRequest(url, Api.ErrorResult.class, null, timelineFileDeleteListener);
    }

    public void deleteTimelineFiles(String timelineId, List<String> fileIds, Callbacks.Callback3 callback) {
        String url = serverUrl + "/timelines/" + timelineId + "/files";
        JSONObject body = new JSONObject();
        try {
            body.put("file_ids", new JSONArray(fileIds));
        } catch (JSONException ignored) {

        }
        deleteRequest(url, Api.ErrorResult.class, body.toString(), new TimelineFilesDeleteListener(this, callback, timelineId, fileIds));
    }

    /**
     * Same -10002 rule as deleteScheduleReply; groupId, partyId and timelineId are used only for
     * the local delete.
     */
    public void deleteTimelineReply(final String groupId, final String partyId, final String timelineId, final String replyId, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteTimelineReply(replyId), new ApiCallback<Api.ErrorResult>() {

            @Override
            public void onSuccess(Api.ErrorResult result) {
                DataRepository.getInstance().deleteTimelineReply(groupId, partyId, timelineId, replyId, (d) -> notifySuccess(callback, d));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (errCode == -10002) {
                    DataRepository.getInstance().deleteTimelineReply(groupId, partyId, timelineId, replyId, (d) -> notifyRetrySuccess(callback, d));
                    return;
                }
                if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }

            private void notifySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            private void notifyRetrySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }
        });
    }

    public void deleteTimelineReply(final String timelineId, final String replyId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/timelines/replys/" + replyId;
        TimelineReplyDeleteListener timelineReplyDeleteListener = new TimelineReplyDeleteListener(this, replyId, callback, timelineId);
        deleteRequest(url, Api.ErrorResult.class, null, timelineReplyDeleteListener);
    }

    /**
     * Same -10002 rule as the other reply-comment deletes.
     */
    public void deleteTimelineReplyComment(final String replyId, final String commentId, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteTimelineReplyComment(commentId), new ApiCallback<Api.ErrorResult>() {

            @Override
            public void onSuccess(Api.ErrorResult result) {
                DataRepository.getInstance().deleteTimelineReplyComment(replyId, commentId, (d) -> notifySuccess(callback, d));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (errCode == -10002) {
                    DataRepository.getInstance().deleteTimelineReplyComment(replyId, commentId, (d) -> notifyRetrySuccess(callback, d));
                    return;
                }
                if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }

            private void notifySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            private void notifyRetrySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }
        });
    }

    /**
     * The code is sent both in the path and, when non-empty, as group_code in the body. The JSON
     * goes as a single multipart form field named "data", not as a raw body. Null departments or
     * etc0 are omitted.
     */
    public void doAddShop(String barcode, List<String> departments, String etc0, Callbacks.Callback3 callback) {
        String url = serverUrl + "/groups/codes/" + barcode + "/users";
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(barcode)) {
                json.put("group_code", barcode);
            }
            if (departments != null) {
                json.put("departments", new JSONArray(departments));
            }
            if (etc0 != null) {
                json.put("etc0", etc0);
            }
        } catch (JSONException ignored) {
        }
        // Params keeps one value per key, so a second add with the same key replaces the first.
        Params param = new Params();
        param.add("data", json.toString());
        AddShopListener addShopListener = new AddShopListener(this, callback, barcode, departments, etc0);
        multipartRequest(url, Api.GroupUserInfo.class, null, param, null, null, null, addShopListener);
    }

    /**
     * PUT with no body; the group id travels only in the URL. doRejectCheck follows the same
     * pattern.
     */
    public void doAgreeCheck(String groupId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/groups/users/" + groupId + "/agree";
        AgreeCheckCallback agreeCheckCallback = new AgreeCheckCallback(this, callback, groupId);
        putRequest(url, Api.ErrorResult.class, null, agreeCheckCallback);
    }

    /**
     * POSTs the E.164 number and reports the parsed account states through the listener.
     */
    public void doCheckAccountState(String mobi_e164, Callbacks.Callback3 callback) {
        String url = serverUrl + "/accounts/state";
        JSONObject json = new JSONObject();
        try {
            json.put("mobi_e164", mobi_e164);
        } catch (JSONException ignored) {
        }
        AccountStateListener accountStateListener = new AccountStateListener(this, callback, mobi_e164);
        postRequest(url, Api.AccountStates.class, json.toString(), accountStateListener);
    }

    /**
     * Sends the device details from DeviceUtil along with the email, phone and auth code. A JSON
     * error is only logged, and the possibly incomplete body is still sent.
     */
    public void doCleansing(String email, String mobi_phone, String auth_code, Callbacks.Callback3 callback) {
        String url = serverUrl + "/accounts/mobi";
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
            json.put("mobi_phone", mobi_phone);
            json.put("auth_code", auth_code);
            json.put("device", DeviceUtil.getDeviceInfos(getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CleansingListener cleansingListener = new CleansingListener(this, callback, email, mobi_phone, auth_code);
        putRequest(url, Api.ErrorResult.class, json.toString(), cleansingListener);
    }

    /**
     * Re-authenticates with the stored account id and client secret. Any non-zero outcome is
     * turned into -1 with code -7 and its message, so callers see one uniform failure whatever
     * reauth reported.
     */
    public void doReAuth(Callbacks.Callback3 callback) {
        reauth(App.getAccountId(), PreferenceUtil.getInstance(getContext()).getClientSecret(), new Callbacks.Callback3() {
            @Override
            public void onDone(int key, Object result, Object a) {
                if (callback != null) {
                    if (key == 0) {
                        callback.onDone(key, result, a);
                    } else {
                        callback.onDone(-1, -7, ApiErrorCode.getErrorMessage(-7));
                    }
                }
            }
        });
    }

    public void doRejectCheck(String groupId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/groups/users/" + groupId + "/reject";
        RejectCheckListener rejectCheckListener = new RejectCheckListener(this, callback, groupId);
        putRequest(url, Api.ErrorResult.class, null, rejectCheckListener);
    }

    public void emailCertification(String email, Callbacks.Callback3 callback) {
        String url = serverUrl + "/accounts/authcode/email";
        JSONObject json = new JSONObject();
        try {
            json.put("lan", App.getLan());
            json.put("target", email);
        } catch (JSONException ignored) {
        }
        // The callback runs once for each returned row; if the server returns no rows, it is never
        // called. Success passes an empty string as the third argument.
        postRequest(url, Api.AuthCodeInfo.class, json.toString(), new OnResponseListener() {

            @Override
            public void onDone(boolean ok, List<?> result, int errCode, String errMsg) {
                if (ok) {
                    for (int i = 0; i < result.size(); i++) {
                        Api.AuthCodeInfo.Data data = (Api.AuthCodeInfo.Data) result.get(i);
                        if (callback != null) {
                            callback.onDone(toResultCode(ok), data, "");
                        }
                    }
                } else if (callback != null) {
                    callback.onDone(toResultCode(ok), errCode, errMsg);
                }
            }
        });
    }

    /**
     * Blocking variant: call.execute() runs on the calling thread and waits for the response.
     * Returns null on any failure, on an IOException, or when the body is empty. Only a non-null
     * list is saved through the repository.
     */
    public List<Emoticon> emoticons(List<String> tags) {
        JSONObject body = new JSONObject();
        try {
            body.put("tags", new JSONArray(tags));
        } catch (JSONException ignored) {
        }
        Call<Api.EmoticonInfos> call = apiInterface.postEmoticons(createRequestBodyForJson(body));
        List<Emoticon> result = null;
        try {
            retrofit2.Response<Api.EmoticonInfos> response = call.execute();
            if (response != null && response.isSuccessful()) {
                if (response.body() != null) {
                    Api.EmoticonInfos data = response.body();
                    result = data.data;
                }
            } else {
                Result errorResult = response.errorBody() != null ? ErrorUtils.parseError(response) : null;
                int errCode = errorResult != null ? errorResult.getErrCode() : -1;
                // on -7 the token is refreshed and the request retried once
                if (errCode == -7) {
                    // A retry needs call.clone() because a Retrofit Call can be executed only
                    // once. If refreshToken() returns a negative value, no retry is made and null
                    // is returned.
                    if (refreshToken() >= 0) {
                        Call<Api.EmoticonInfos> clone = call.clone();
                        response = clone.execute();
                        if (response != null && response.isSuccessful()) {
                            if (response.body() != null) {
                                Api.EmoticonInfos data = response.body();
                                result = data.data;
                            }
                        } else {
                            // The error code from the retry is recomputed but not returned;
                            // callers only see a null list.
                            errorResult = response.errorBody() != null ? ErrorUtils.parseError(response) : null;
                            errCode = errorResult != null ? errorResult.getErrCode() : -1;
                        }
                    }
                }
            }
            if (result != null) {
                DataRepository.getInstance().saveEmoticons(tags, result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asynchronous variant. On success, saving and notifying the caller are left to the
     * repository, which receives result.data as it is, even when null.
     */
    public void emoticons(List<String> tags, Callbacks.Callback2 callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("tags", new JSONArray(tags));
        } catch (JSONException e) {
        }
        enqueueCall(apiInterface.postEmoticons(createRequestBodyForJson(body)), new ApiCallback<Api.EmoticonInfos>() {
            @Override
            public void onSuccess(Api.EmoticonInfos result) {
                DataRepository.getInstance().saveEmoticons(tags, result.data, callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback == null) {
                    return;
                }
                callback.onDone(-1, errCode);
            }
        });
    }

    /**
     * Forwards the outcome to the listener first and only then raises the app-wide network-error
     * or server-notice signal. A null result from the executor becomes error code 1 with an empty
     * message, so neither signal fires for it. The header argument is not forwarded; the executor
     * always receives null.
     */
    public void execute(String uri, int method, int timeout, final Class<?> clazz, Map<String, String> header, Params params, String body, final OnResponseListener listener) {
        volleyExecutor.execute(uri, method, timeout, clazz, null, params, body, new VolleyHttpExecutor.Callback() {
            @Override
            public void onNetworkError(Result result) {
                if (listener != null) {
                    if (result == null) {
                        result = new Api.ErrorResult();
                        result.setError(1, "");
                    }
                    listener.onDone(false, result.getRows(), result.getErrCode(), result.getErrMsg());
                }
                // Code 0 triggers the network-error signal and code 2 forwards the error object as
                // a server notice; every other code is only reported to the listener.
                if (result.getErrCode() == 0) {
                    sendNetworkError();
                } else if (result.getErrCode() == 2) {
                    sendServerNotice(result.getErrObj());
                }
            }

            @Override
            public void onResult(boolean ok, Result result) {
                if (listener != null) {
                    // On a completed request the listener gets the parsed rows together with the
                    // error code and message, whether or not ok is true.
                    listener.onDone(ok, result.getRows(), result.getErrCode(), result.getErrMsg());
                }
            }
        });
    }

    public void execute(String uri, int method, final Class<?> clazz, Map<String, String> header, Params params, String body, final OnResponseListener listener) {
        volleyExecutor.execute(uri, method, clazz, null, params, body, new VolleyHttpExecutor.Callback() {
            @Override
            public void onNetworkError(Result result) {
                if (listener != null) {
                    if (result == null) {
                        result = new Api.ErrorResult();
                        result.setError(1, "");
                    }
                    listener.onDone(false, result.getRows(), result.getErrCode(), result.getErrMsg());
                }
                if (result.getErrCode() == 0) {
                    sendNetworkError();
                } else if (result.getErrCode() == 2) {
                    sendServerNotice(result.getErrObj());
                }
            }

            @Override
            public void onResult(boolean ok, Result result) {
                if (listener != null) {
                    listener.onDone(ok, result.getRows(), result.getErrCode(), result.getErrMsg());
                }
            }
        });
    }

    /**
     * group_id and type are added only when non-empty, but ver is always "0", party carries the
     * force flag, and members is always included, even when key is null.
     */
    public void findChatroom(String groupId, boolean force, String key, String type, Callbacks.Callback2 callback) {
        Map<String, String> args = new HashMap<>();
        if (!Utils.isEmpty(groupId)) {
            args.put("group_id", groupId);
        }
        if (!Utils.isEmpty(type)) {
            args.put("type", type);
        }
        args.put("ver", Integer.toString(0));
        args.put("party", Boolean.toString(force));
        args.put("members", key);
        enqueueCall(apiInterface.getFindChatroom(args), new ApiCallback<Api.Chatrooms>() {

            @Override
            public void onSuccess(Api.Chatrooms result) {
                if (callback != null) {
                    callback.onDone(0, result.data);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }
        });
    }

    public void findChatroom(String group_id, boolean inc_party_chat, String inc_chatrooms, String type, Callbacks.Callback3 callback) {
        String url = serverUrl + "/chatrooms/find";

        Params params = new Params();
        // group_id and type are sent only when not empty. ver is always 0, and party is always
        // sent as "true" or "false".
        if (!TextUtils.isEmpty(group_id)) params.add("group_id", group_id);
        params.add("ver", Integer.toString(0));

        if (!TextUtils.isEmpty(type)) params.add("type", type);
        params.add("party", inc_party_chat ? "true" : "false");
        params.add("members", inc_chatrooms);


        getRequest(url, Api.Chatrooms.class, params,
                new ChatroomListResponse(this, callback, group_id, inc_party_chat, inc_chatrooms, type));

    }


    public void findEmail(String real_name, String mobi_e164, Callbacks.Callback2 callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null name is sent as an empty string and other names are trimmed. The Callback3
            // overload below sends real_name unchanged.
            jsonObject.put("real_name", (real_name == null) ? "" : real_name.trim());
            // Android's JSONObject.put removes the key when the value is null, so a null number is
            // left out of the body.
            jsonObject.put("mobi_e164", mobi_e164);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.Emails> call = apiInterface.postAccountsEmail(createRequestBodyForJson(jsonObject));
        ApiCallback<Api.Emails> data = new ApiCallback<Api.Emails>() {
            @Override
            public void onSuccess(Api.Emails response) {
                // data may be null; the callback then gets a null account list with code 0.
                Api.Emails.Data data = response.data;
                if (callback != null)
                    callback.onDone(0, (data != null) ? data.accounts : null);
            }

            @Override
            public void onError(int code, String reason) {
                // Errors report -1 with the server code as the second argument.
                if (callback != null)
                    callback.onDone(-1, code);
            }
        };
        final ApiCallback<Api.Emails> cb = data;
        call.enqueue(cb);
    }

    public void findEmail(String real_name, String mobi_e164, Callbacks.Callback3 callback) {
        String url = serverUrl + "/accounts/email";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("real_name", real_name);
            jsonObject.put("mobi_e164", mobi_e164);
        } catch (JSONException e) {
        }

        postRequest(url, Api.Emails.class, jsonObject.toString(),
                new FindEmailCallback(this, callback, real_name, mobi_e164));
    }

    public void findEmailByCode(String code_id, String auth_call_tran_id, String mobi_e164, Callbacks.Callback2 callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("auth_call_tran_id", auth_call_tran_id);
            jsonObject.put("mobi_e164", mobi_e164);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.Emails> call = apiInterface.postAccountsEmailCodes(code_id, createRequestBodyForJson(jsonObject));
        call.enqueue(new ApiCallback<Api.Emails>() {
            @Override
            public void onSuccess(Api.Emails response) {
                // Same result shape as findEmail: 0 with the account list, or -1 with the error
                // code.
                Api.Emails.Data data = response.data;
                if (callback != null)
                    callback.onDone(0, (data != null) ? data.accounts : null);
            }

            @Override
            public void onError(int code, String reason) {
                if (callback != null)
                    callback.onDone(-1, code);
            }
        });
    }

    public void fiodTransactionSend(String transactionId, String auth_result, Callbacks.Callback3 callback) {
        // Posts straight to the FIDO server URL with no path added, not to serverUrl.
        String url = fidoServerUrl;

        JSONObject jsonObject = new JSONObject();

        try {
            // Empty values are left out of the body entirely instead of being sent as empty
            // strings.
            if (!TextUtils.isEmpty(transactionId)) jsonObject.put("tranId", transactionId);
            if (!TextUtils.isEmpty(auth_result)) jsonObject.put("authResult", auth_result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        postRequest(url, Api.SendFidoResult.class, jsonObject.toString(), new TransactionIdListener(this, callback, transactionId, auth_result));
    }

    public void freeBoardFileAdd(String group_id, String account_id, String timeline_id, String file, String thumbnail, String orig_file, String filename, boolean is_last, Callbacks.Callback3 callback) {

        String url = serverUrl + "/timelines/" + timeline_id + "/files";
        // Whether the group is B2C decides which file gives the reported size and whether the
        // preview file is uploaded.
        boolean isB2C = Group.isB2C(group_id);

        JSONObject jsonObject = new JSONObject();
        try {
            int whs[];

            // B2C reads the size only from file; if file is empty, width and height go out as 0.
            if (isB2C) {

                if (TextUtils.isEmpty(file)) {
                    whs = null;
                } else {
                    whs = getMediaSize(file);
                }
            } else {
                // For other groups the original file is preferred for size, with file as the
                // fallback.
                if (!TextUtils.isEmpty(orig_file)) {
                    whs = getMediaSize(orig_file);
                } else {
                    whs = getMediaSize(file);
                }
            }
            // A missing size is sent as 0 rather than leaving the keys out.
            jsonObject.put("width", whs != null ? whs[0] : 0);
            jsonObject.put("height", whs != null ? whs[1] : 0);

            if (!TextUtils.isEmpty(thumbnail)) {
                int[] w_h = ImageUtil.getBitmapOfSize(thumbnail);
                jsonObject.put("thumb_width", w_h[0]);
                jsonObject.put("thumb_height", w_h[1]);
            }
            // is_last goes to the server as done_all, and is also handed to the save handler.
            jsonObject.put("done_all", is_last);
        } catch (JSONException e) {
        }

        Params params = new Params();
        // The size JSON travels as a multipart form field named "data", not as the request body.
        params.add("data", jsonObject.toString());


        Debug.trace("+++++ json data = " + jsonObject.toString());

        String previewPath = file;
        if (!isB2C && !TextUtils.isEmpty(orig_file) && FileUtil.isVideoFile(orig_file)) { // B2B 그룹의 비디오 파일이면 file 경로를 보내지 않는다
            previewPath = "";
        }
        // The third slot carries orig_file here, while freeBoardReplyFileAdd passes filename in
        // the same position.
        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(previewPath, thumbnail, orig_file);
        TimelineFileSaveHandler listener = new TimelineFileSaveHandler(this,
                group_id, account_id, timeline_id, filename, isB2C, thumbnail, orig_file, file, callback, is_last);
        multipartRequest(url, Api.FreeBoardFileInfos.class, null, params, null, fileData, null, listener);
    }

    public void freeBoardMapAdd(String timelineId, String center, int zoom, String map_type, String place_search,
                                Callbacks.Callback3 callback) {
        String url = serverUrl + "/timelines/" + timelineId + "/maps";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("center", center);
            jsonObject.put("zoom", zoom);
            jsonObject.put("mapType", map_type);
            jsonObject.put("place_search", place_search);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String body = jsonObject.toString();

        // The listener keeps the original map arguments alongside the callback.
        FreeBoardMapAddListener listener = new FreeBoardMapAddListener(this, callback, timelineId, center, zoom, map_type, place_search);

        postRequest(url, Api.FreeBoardEdit.class, body, listener);
    }

    public void freeBoardReplyFileAdd(String group_id, String account_id, String timeline_id, String reply_id,
                                      String file, String thumbnail, String filename,
                                      Callbacks.Callback3 callback) {

        String url = serverUrl + "/timelines/replies/" + reply_id + "/files";

        JSONObject jsonObject = new JSONObject();
        try {
            // Width, height and thumbnail size keys are only included for paths that are not
            // empty; nothing defaults them to 0.
            if (!TextUtils.isEmpty(file)) {
                int[] xy = ImageUtil.getBitmapOfSize(file);
                jsonObject.put("width", xy[0]);
                jsonObject.put("height", xy[1]);
            }
            if (!TextUtils.isEmpty(thumbnail)) {
                int[] xy = ImageUtil.getBitmapOfSize(thumbnail);
                jsonObject.put("thumb_width", xy[0]);
                jsonObject.put("thumb_height", xy[1]);
            }
        } catch (JSONException e) {
        }

        Params params = new Params();
        params.add("data", jsonObject.toString());
        // The reply upload sends file, thumbnail and filename together with the "data" field.
        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(file, thumbnail, filename);
        ReplyFileResponseListener listener = new ReplyFileResponseListener(this,
                file, thumbnail, callback, group_id, account_id, timeline_id, reply_id, filename);

        multipartRequest(url, Api.TimelineReplyFileinfo.class, null, params, null, fileData, null, listener);
    }

    public void freeBoardReplyMapAdd(String freeBoard_reply_id, String center, int zoom, String map_type, String place_search,
                                     Callbacks.Callback3 callback) {
        String url = serverUrl + "/timelines/replys/" + freeBoard_reply_id + "/maps";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("center", center);
            jsonObject.put("zoom", zoom);
            jsonObject.put("mapType", map_type);
            jsonObject.put("place_search", place_search);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String body = jsonObject.toString();

        // Same body as freeBoardMapAdd, posted to the reply's map path.
        FreeBoardReplyMapAddCallback listener = new FreeBoardReplyMapAddCallback(this, callback, freeBoard_reply_id, center, zoom, map_type, place_search);
        postRequest(url, Api.FreeBoardTimelineReply.class, body, listener);
    }

    /**
     * Blocking call: Retrofit's execute() runs on the calling thread, so this must be called off
     * the Android main thread. It returns null on any failure, including an IOException.
     */
    public Account getAccount(String id) {
        Call<Api.AccountInfo> call = apiInterface.getAccount(id);
        retrofit2.Response<Api.AccountInfo> response = null;
        try {
            response = call.execute();
            if (response != null && response.isSuccessful()) {
                return (response.body() != null) ? response.body().data : null;
            } else {
                Result error = null;
                if (response.errorBody() != null) {
                    error = ErrorUtils.parseError(response);
                }
                int errCode = (error != null) ? error.getErrCode() : -1;
                // -7 triggers a token refresh and one retry. A Retrofit Call can be executed only
                // once, so the retry goes through clone(). If the refresh returns a negative
                // value, this returns null without retrying.
                if (errCode == -7) {
                    int n = refreshToken();
                    if (n < 0) return null;
                    response = call.clone().execute();
                    if (response != null && response.isSuccessful()) {
                        Account info = (response.body() != null) ? response.body().data : null;
                        if (info != null) {
                            // Only the retried response is written to AccountDB here; a first-try
                            // success returns without storing.
                            AccountDB.getInstance().add(info, true);
                        }
                        return info;
                    } else {
                        error = null;
                        if (response.errorBody() != null) {
                            error = ErrorUtils.parseError(response);
                        }
                        errCode = (error != null) ? error.getErrCode() : -1;
                        // On the retry path, -3 records the id as unknown, the same as on the
                        // first try below.
                        if (errCode == -3) {  // 존재하지 않는 사용자 id
                            AccountDB.getInstance().insertUnknownId(id, true);
                        }
                    }

                } else if (errCode == -3) {  // 존재하지 않는 사용자 id
                    AccountDB.getInstance().insertUnknownId(id, true);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    public void getAccount(String id, Callbacks.Callback2 callback) {
        Call<Api.AccountInfo> call = apiInterface.getAccount(id);

        ApiCallback<Api.AccountInfo> data = new ApiCallback<Api.AccountInfo>() {

            @Override
            public void onSuccess(Api.AccountInfo response) {
                Account info = response.data;
                if (info != null) {
                    // A non-null account is saved first, and saveAccount reports to the callback.
                    // A response with no data reports (0, 0).
                    DataRepository.getInstance().saveAccount(info, callback);
                } else {
                    if (callback != null)
                        callback.onDone(0, 0);
                }
            }

            @Override
            public void onError(int code, String reason) {
                // -3 marks the id as unknown, and the callback still gets the error.
                if (code == -3) {  // 존재하지 않는 사용자 id
                    AccountDB.getInstance().insertUnknownId(id, false);
                }
                if (callback != null)
                    callback.onDone(-1, code);
            }
        };
        final ApiCallback<Api.AccountInfo> cb = data;
        enqueueCall(call, cb);
    }

    public void getAccount(String id, Callbacks.Callback3 callback) {
        String url = serverUrl + "/accounts/" + id;
        // The Callback3 variant goes through getRequest with no query parameters.
        getRequest(url, Api.AccountInfo.class, null, new AccountListener(this, callback, id));
    }

    public void getAccountBlocks(int offset, int limit, String sync_dt, Callbacks.Callback2 callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("offset", String.valueOf(offset));
        map.put("limit", String.valueOf(limit));
        map.put("sync_dt", sync_dt);

        Call<Api.AccountBlocksResult> call = apiInterface.getAccountBlocks(map);
        ApiCallback<Api.AccountBlocksResult> data = new ApiCallback<Api.AccountBlocksResult>() {
            // extra is unboxed straight to boolean, so saveAccountBlocks must pass a non-null
            // Boolean. false means more rows remain and asks for the next page; true ends paging
            // and reports success once.
            private void continueSync(int _limit, String sync_dt, Callbacks.Callback2 callback, int off, Object extra) {
                if (!(Boolean) extra) {
                    // The next page starts at the offset handed back by saveAccountBlocks plus the
                    // limit, e.g. offset 0 and limit 50 give 50, then 100. Recursion ends only
                    // when extra is true.
                    getAccountBlocks(off + _limit, _limit, sync_dt, callback);
                    return;
                }
                if (callback == null) return;
                callback.onDone(0, null);
            }

            @Override
            public void onSuccess(Api.AccountBlocksResult response) {
                // The lambda's offset parameter shadows the method's offset; continueSync gets the
                // value that saveAccountBlocks hands back.
                DataRepository.getInstance().saveAccountBlocks(offset, response.data, (offset, extra) -> {
                    continueSync(limit, sync_dt, callback, offset, extra);
                });
            }

            @Override
            public void onError(int code, String reason) {
                // An error ends paging at whichever page failed; rows saved from earlier pages
                // stay saved.
                if (callback == null) return;
                callback.onDone(-1, code);
            }
        };
        final ApiCallback<Api.AccountBlocksResult> cb = data;
        enqueueCall(call, cb);
    }

    public void getAccountInfoMulti(HashSet<String> accountIds, Callbacks.Callback2  callback) {
        // The id set is copied into a list for the request; the set itself is handed to
        // saveAccounts.
        Call<Api.AccountInfos> call = apiInterface.postAccountInfoMulti(
                new AccountDatas("2", new ArrayList<>(accountIds), ""));


        enqueueCall(call, new ApiCallback<Api.AccountInfos>() {
            @Override
            public void onSuccess(Api.AccountInfos response) {
                List<Account> accounts = (response.data != null) ? response.data.accounts : null;
                if (accounts != null)
                    DataRepository.getInstance().saveAccounts(accounts, accountIds, callback);
            }

            @Override
            public void onError(int code, String reason) {
            }

        });

    }

    public void getAccounts(List<String> accountIds, Callbacks.Callback3 callback) {

        String url = serverUrl + "/accounts/info/multi";

        // Empty ids and the literal strings "null" and "NULL" are dropped before the request.
        List<String> ids = new ArrayList<>();
        for (String id : accountIds) {
            if (TextUtils.isEmpty(id)) continue;
            if (id.equals("null") || id.equals("NULL")) continue;
            ids.add(id);
        }
        // With nothing left to ask for, the callback gets (0, null, null) at once and no request
        // is sent.
        if (ids.isEmpty()) {
            if (callback != null)
                callback.onDone(0, null, null);

            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account_ids", new JSONArray(ids));
            jsonObject.put("ver", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback receives both the caller's list and the filtered list, so results can be
        // matched against either.
        GetAccount.send(url, 1, jsonObject.toString(), null,
                ids, Api.AccountInfos.class, new GetAccountsCallback(this, callback, accountIds, ids));
    }



    public void getAdss(String group_id, int offset, int limit, String category, boolean important, boolean except_all_zone, Callbacks.Callback2 callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("group_id", group_id);
        map.put("offset", "" + offset);
        map.put("lmit", "" + limit);
        map.put("category", category);
        map.put("only_important", important ? "true" : "false");
        map.put("except_all_zone", except_all_zone ? "true" : "false");

        Call<Api.AdsListResult> call = apiInterface.getAdss(map);
        ApiCallback<Api.AdsListResult> data = new ApiCallback<Api.AdsListResult>() {
            @Override
            public void onSuccess(Api.AdsListResult response) {
                if (callback != null)
                    callback.onDone(0, null);
            }

            @Override
            public void onError(int code, String reason) {
                if (callback != null)
                    callback.onDone(-1, code);
            }
        };
        final ApiCallback<Api.AdsListResult> cb = data;
        enqueueCall(call, cb);
    }

    public void getApartmentSOSs(String group_id, String occupation, Callbacks.Callback2 callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("group_id", group_id);
        map.put("category", occupation);

        Call<Api.ApartmentSOSListResult> call = apiInterface.getApartmentSOSs(map);
        ApiCallback<Api.ApartmentSOSListResult> data = new ApiCallback<Api.ApartmentSOSListResult>() {
            private static void showRows(List rows, Callbacks.Callback2 callback, int code) {
                // Cached rows count as success. With no cached rows, the server's error code is
                // reported as -1.
                if (!rows.isEmpty()) {
                    if (callback != null)
                        callback.onDone(0, rows);

                } else { // 기존 데이터가 없을때 에러처리해준다
                    if (callback != null)
                        callback.onDone(-1, code);
                }
            }

            // Reads the cached rows on the disk IO executor, then hands them to the callback on
            // the main thread.
            private static void loadFromCache(String group_id, String occupation, Callbacks.Callback2 callback, int code) {
                List rows = ApartmentSOSDB.getInstance().gets(group_id, occupation);
                AppExecutors.getInstance().getMainThreadExecutor().execute(() -> {
                    showRows(rows, callback, code);
                });
            }

            @Override
            public void onSuccess(Api.ApartmentSOSListResult response) {
                // rows may be null here when the response has no data; saveApartmentSOSs receives
                // it as is.
                List<ApartmentSOS> rows = (response != null && response.data != null) ? response.data.rows : null;
                DataRepository.getInstance().saveApartmentSOSs(group_id, occupation, rows, callback);

            }

            @Override
            public void onError(int code, String reason) { // 실패하면 저장된 데이터를 불러온다
                // The database read is moved to the disk IO executor so it does not run on the
                // thread that delivers the error.
                AppExecutors.getInstance().getDiskIOExecutor().execute(() -> {
                    loadFromCache(group_id, occupation, callback, code);
                });
            }
        };
        final ApiCallback<Api.ApartmentSOSListResult> cb = data;
        enqueueCall(call, cb);
    }

    public APIInterface getApiInterface() {
        return apiInterface;
    }

    public void getAptMoreInfoBadge(String group_id, Callbacks.Callback2 callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("group_id", group_id);
        Call<Api.AptMoreInfoBadge> call = apiInterface.getAptMoreInfoBadge(map);
        ApiCallback<Api.AptMoreInfoBadge> cb = new ApiCallback<Api.AptMoreInfoBadge>() {
            @Override
            public void onSuccess(Api.AptMoreInfoBadge response) {
                if (callback != null)
                    callback.onDone(0, response.data != null && response.data.badge);
            }

            @Override
            public void onError(int code, String reason) {
                if (callback != null)
                    callback.onDone(-1, code);
            }
        };
        enqueueCall(call, cb);
    }

    /**
     * Blocking, like getAccount(String): it must run off the main thread, and it returns null on
     * every failure path. The account id comes from MyAccount, not from a parameter.
     */
    public Api.Badges.Data getBadges(String oidriver_caller) {

        HashMap<String, String> map = new HashMap<>();
        map.put("ver", "1");

        if (!Utils.isEmpty(oidriver_caller))
            map.put("oidriver_caller_id", oidriver_caller);

        Call<Api.Badges> call = apiInterface.getBadges(MyAccount.getInstance().getId(), map);
        retrofit2.Response<Api.Badges> response = null;
        try {
            response = call.execute();
            if (response != null && response.isSuccessful()) {
                return (response.body() != null) ? response.body().data : null;

            } else {
                Result error = null;
                if (response.errorBody() != null) {
                    error = ErrorUtils.parseError(response);
                }
                int errCode = (error != null) ? error.getErrCode() : -1;
                // Only -7 gets a token refresh and a single retry through clone(); any other error
                // code returns null straight away.
                if (errCode == -7) {
                    int n = refreshToken();
                    if (n < 0) return null;
                    response = call.clone().execute();
                    if (response != null && response.isSuccessful()) {
                        return (response.body() != null) ? response.body().data : null;
                    } else {
                        error = null;
                        if (response.errorBody() != null) {
                            error = ErrorUtils.parseError(response);
                        }
                        if (error != null) {
                            error.getErrCode();
                        }
                    }
                } else {
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void getBadges(String account_id, String oidriver_caller_id, Callbacks.Callback3 callback) {

        String url = serverUrl + "/accounts/" + account_id + "/badges";

        Params params = new Params();
        // ver is always 1; oidriver_caller_id is added only when not empty.
        params.add("ver", "1");

        if (!TextUtils.isEmpty(oidriver_caller_id))
            params.add("oidriver_caller_id", oidriver_caller_id);

        getRequest(url, Api.Badges.class, params, new GetBadgesListener(this, callback, account_id, oidriver_caller_id));
    }

    public void getBoardList(String group_id, String board_sync_dt, Callbacks.Callback3 callback) {
        String url = serverUrl + "/groups/" + group_id + "/boards";

        Params params = new Params();
        params.add("board_sync_dt", board_sync_dt);

        getRequest(url, Api.Boards.class, params, new BoardListListener(this, group_id, board_sync_dt, callback));
    }

    public void getBoards(String group_id, String sync_dt, Callbacks.Callback2 callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("board_sync_dt", sync_dt);


        Call<Api.BoardInfos> call = apiInterface.getBoards(group_id, map);
        enqueueCall(call, new ApiCallback<Api.BoardInfos>() {
            @Override
            public void onSuccess(Api.BoardInfos response) {
                // An empty sync date is passed to saveBoards as true, so it can tell a full list
                // from an incremental one.
                DataRepository.getInstance().saveBoards(group_id, response.data, Utils.isEmpty(sync_dt), callback);
            }

            @Override
            public void onError(int code, String reason) {
                if (callback != null)
                    callback.onDone(-1, code);

            }
        });

    }

    public void getByEmployeePhone(String employee_phone_e164_or_code, Callbacks.Callback2 callback) {

        HashMap<String, String> map = null;
        // With a null argument the map stays null and no query entry is built.
        if (employee_phone_e164_or_code != null) {
            map = new HashMap<>();
            map.put("employee_phone_e164_or_code", employee_phone_e164_or_code);
        }

        Call<Api.EmployeeAndOidriverAreasInfo> call = apiInterface.getByEmployeePhone(map);
        ApiCallback<Api.EmployeeAndOidriverAreasInfo> cb = new ApiCallback<Api.EmployeeAndOidriverAreasInfo>() {
            @Override
            public void onSuccess(Api.EmployeeAndOidriverAreasInfo response) {
                if (callback != null)
                    callback.onDone(0, response.data);
            }

            @Override
            public void onError(int code, String reason) {
                if (callback != null)
                    callback.onDone(-1, code);
            }
        };
        enqueueCall(call, cb);
    }

    public void getCategories(String group_id, String sync_dt, Callbacks.Callback2 callback) {
        // When isOverDay reports sync_dt past the 180 limit, an empty category_sync_dt is sent,
        // and saveCategories is told through is_sync_data.
        boolean is_sync_data = DateUtil.isOverDay(sync_dt, 180);
        sync_dt = is_sync_data ? "" : sync_dt;

        HashMap<String, String> map = new HashMap<>();
        map.put("category_sync_dt", sync_dt);

        Call<Api.CategoryInfos> call = apiInterface.getCategories(group_id, map);
        ApiCallback<Api.CategoryInfos> data = new ApiCallback<Api.CategoryInfos>() {
            @Override
            public void onSuccess(Api.CategoryInfos response) {
                DataRepository.getInstance().saveCategories(group_id, "", is_sync_data, response.data, callback);
            }

            @Override
            public void onError(int code, String reason) {
                if (callback != null)
                    callback.onDone(-1, code);
            }
        };
        final ApiCallback<Api.CategoryInfos> cb = data;
        enqueueCall(call, cb);
    }

    public void getChatMessage(String group_id, String room_id, String chat_id, final Callbacks.Callback3 callback) {

        final String url = serverUrl + "/chatrooms/chat/" + chat_id;

        Params params = new Params();
        params.add("group_id", group_id);
        params.add("room_id", room_id);
        params.add("chat_id", chat_id);

        GetChatMessage.send(url, "", params, Api.ChatInfo.class, new GetChatMessage.Callback() {
            @Override
            public void onSendProgress(float progress) {

            }

            @Override
            public void onSendComplete(Result result) {
                Chat chat = null;
                Api.ChatInfo chatInfo = (Api.ChatInfo)result;
                if(chatInfo != null) {
                    // The first row is taken as the requested message. chat stays null when the
                    // result itself is null.
                    chat = (Chat) chatInfo.getRows().get(0);
                }

                // Completion always reports code 0, even when chat is null, so callers must
                // null-check the chat. Errors report (-1, errorcode, message) and a cancel reports
                // (-1, -1, "").
                if(callback != null) callback.onDone(0, chat, null);
            }

            @Override
            public void onSendError(int errorcode, String errorMessage) {
                if(callback != null) {
                    callback.onDone(-1, errorcode, errorMessage);
                }
            }

            @Override
            public void onSendCanceled() {
                if(callback != null) {
                    callback.onDone(-1, -1, "");
                }
            }
        });
    }

    public void getChatMessages(String group_id, String room_id, String last_id, String sync_dt, boolean includeOwner, String creatorId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/chatrooms/" + room_id + "/chat";
        boolean isOver = DateUtil.isOverDay(sync_dt, Consts.EXPIRED_SYNC_DAY);
        String syncDt = sync_dt;
        String lastId = last_id;
        // If sync_dt is older than Consts.EXPIRED_SYNC_DAY, both the sync date and last_id are
        // cleared so the request asks for everything. The listener still receives the original
        // last_id and sync_dt together with isOver.
        if(isOver) {
            syncDt = "";
            lastId = "";
        }

        Params params = new Params();
        if(!TextUtils.isEmpty(null))
            params.add("ver", null);

        params.add("last_id", lastId);
        params.add("sync_dt", syncDt);

        ChatMessagesListener responseListener = new ChatMessagesListener(this, isOver, group_id, room_id, includeOwner,
                creatorId, callback, last_id, sync_dt);

        getRequest(url, Api.ChatInfos.class, params, responseListener);
    }

    public void getChatReadState(String chatId, boolean withMemberInfo, final Callbacks.Callback2 callback) {
        Map<String, String> opts = new HashMap<>();
        // The flag is sent as the literal string "true" or "false".
        opts.put("with_member_info", withMemberInfo ? "true" : "false");
        Call<Api.ChatReadStateInfo> call = apiInterface.chatReadState(chatId, opts);
        enqueueCall(call, new ApiCallback<Api.ChatReadStateInfo>() {
            @Override
            public void onSuccess(Api.ChatReadStateInfo readState) {
                if(callback == null) return;
                callback.onDone(0, readState.data);
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback == null) return;
                callback.onDone(-1, error);
            }
        });
    }

    public void getChatroomMembers(String groupId, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/chatrooms/" +
                groupId + "/members";

        ChatroomMembersListener responseListener =
                new ChatroomMembersListener(this, callback, groupId);

        getRequest(url, Api.ChatroomMemberInfos.class, null, responseListener);
    }

    public void getChatroomPropMulti(String groupId, String propName, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/chatrooms/" +
                groupId + "/prop";

        Params params = new Params();
        params.add("names", propName);

        ChatroomsResponseHandler responseListener =
                new ChatroomsResponseHandler(this, callback, groupId, propName);

        getRequest(url, Api.ChatroomInfo.class, params, responseListener);
    }

    public void getChatroomProperty(String groupId, final String propName, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/chatrooms/" +
                groupId + "/prop/" + propName;

        ChatroomPropertyListener responseListener =
                new ChatroomPropertyListener(this, callback, groupId, propName);

        getRequest(url, Api.ChatroomInfo.class, null, responseListener);
    }

    public void getChatroomPropertys(String groupId, String propName, final Callbacks.Callback2 callback) {

        Map<String, String> opts = new HashMap<>();
        opts.put("names", propName);
        Call<Api.ChatroomInfo> call = apiInterface.getChatroomPropertys(groupId, opts);
        enqueueCall(call, new ApiCallback<Api.ChatroomInfo >() {
            @Override
            public void onSuccess(Api.ChatroomInfo chatroomInfo) {
                if(callback != null) callback.onDone(0, chatroomInfo.data);
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    /**
     * This variant puts names into the URL query string itself and passes null params, while the
     * Callback2 overload sends it through the Retrofit options map.
     */
    public void getChatroomPropertys(String groupId, String propName, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/chatrooms/" + groupId + "/prop?names=" + propName;

        ChatroomListener responseListener =
                new ChatroomListener(this, callback, groupId, propName);

        getRequest(url, Api.ChatroomInfo.class, null, responseListener);
    }

    public void getChatrooms(String groupId, String sync_dt, final Callbacks.Callback2 callback) {
        // A sync date more than 180 days old is cleared so the request is not incremental.
        // childOver carries that decision on to saveChatrooms.
        boolean isOver = DateUtil.isOverDay(sync_dt, 180);
        if(isOver == true)
            sync_dt = "";
        // These final copies let the anonymous callback capture the values.
        final boolean childOver = isOver;
        Map<String, String> options = new HashMap<>();
        final String _groupId = groupId;
        options.put("group_id",_groupId);
        options.put("ver", Integer.toString(0));
        options.put("sync_dt", sync_dt);

        Call<Api.ChatroomInfos> call = apiInterface.getChatrooms(options);
        enqueueCall(call, new ApiCallback<Api.ChatroomInfos >() {

            // This ignores the code and object the repository passes back. It always reports 0
            // with the chat rooms as received from the server.
            private static void sendChatrooms(Callbacks.Callback2 callback, Api.ChatroomInfos.Data data, int code, Object obj) {
                if(callback != null) callback.onDone(0, data.chat_rooms);
            }

            @Override
            public void onSuccess(Api.ChatroomInfos chatroomInfos) {
                if(chatroomInfos.data != null) {
                    Api.ChatroomInfos.Data data = chatroomInfos.data;
                    DataRepository.getInstance().saveChatrooms(_groupId, data, childOver,
                            (code, obj) -> sendChatrooms(callback, data, code, obj));
                } else {
                    if(callback == null) return;
                    // A response without data still counts as success and is reported as (0, 0).
                    callback.onDone(0, 0);
                }
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    public void getChats(String groupId, String roomId, String last_id, String sync_dt, boolean includeOwner, String mention_users, final Callbacks.Callback2 callback) {
        // This passes a null ver, so no "ver" option is sent.
        getChats(groupId, roomId, last_id, sync_dt, null, includeOwner, mention_users, callback);
    }

    public void getChats(String groupId, final String roomId, String last_id, String sync_dt, String ver, boolean includeOwner, String mention_users, final Callbacks.Callback2 callback) {
        // This is the same 180-day reset as in getChatrooms; childOver goes on to saveChats.
        boolean isOver = DateUtil.isOverDay(sync_dt, 180);
        if(isOver == true)
            sync_dt = "";
        final boolean childOver = isOver;
        Map<String, String> options = new HashMap<>();
        final String _groupId = groupId;
        final boolean _includeOwner = includeOwner;
        final String _mention_users = mention_users;
        if(!Utils.isEmpty(ver))
            options.put("ver", ver);
        options.put("last_id", last_id);
        options.put("sync_dt", sync_dt);

        Call<Api.ChatInfos> call = apiInterface.getChats(roomId, options);
        enqueueCall(call, new ApiCallback<Api.ChatInfos >() {

            @Override
            public void onSuccess(Api.ChatInfos chatInfos) {
                // chatInfos.data is passed on without a null check. saveChats gets the caller's
                // callback and is the one that reports completion.
                DataRepository.getInstance().saveChats(_groupId, roomId, _includeOwner, _mention_users, chatInfos.data, childOver, callback);
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    /**
     * Every call builds a new OkHttpClient and Retrofit, so keep the returned instance instead of
     * calling this per request. Every request passes through addTokenHeader and has 30-second
     * connect, read and write timeouts. When Utils.isEmpty(baseUrl) holds, Config.getServerUrl()
     * is used, which is a different source from the serverUrl field read from Consts.
     */
    public synchronized Retrofit getClient(String baseUrl) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient().newBuilder()
                .addInterceptor(chain -> addTokenHeader(chain))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(Utils.isEmpty(baseUrl) ? Config.getServerUrl() : baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create());
        return builder.build();
    }

    public void getDepartmentNames(String groupId, String sync_dt, final Callbacks.Callback2 callback) {
        boolean isOver = DateUtil.isOverDay(sync_dt, 180);
        if(isOver == true) {
            sync_dt = "";
        }
        final boolean childOver = isOver;
        Map<String, String> opts = new HashMap<>();
        // The department endpoints name their sync date department_sync_dt.
        opts.put("department_sync_dt", sync_dt);

        Call<Api.DepartmentNameListInfo> call = apiInterface.getDepartmentNames(groupId, opts);
        enqueueCall(call, new ApiCallback<Api.DepartmentNameListInfo >() {

            @Override
            public void onSuccess(Api.DepartmentNameListInfo result) {
                // Missing data is reported here as (0, 0), while getDepartments reports (0, null),
                // so each caller must handle its own form.
                if(result.data == null) {
                    if(callback != null) callback.onDone(0, 0);
                    return;
                }
                DataRepository.getInstance().saveDepartmentNames(groupId, result.data.rows,
                        result.data.sync_dt, childOver, callback);
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    public void getDepartments(String groupId, String sync_dt, final Callbacks.Callback2 callback) {
        boolean isOver = DateUtil.isOverDay(sync_dt, 180);
        if(isOver == true) {
            sync_dt = "";
        }
        final boolean childOver = isOver;
        Map<String, String> opts = new HashMap<>();
        opts.put("department_sync_dt", sync_dt);

        Call<Api.DepartmentListInfo> call = apiInterface.getDepartments(groupId, opts);
        enqueueCall(call, new ApiCallback<Api.DepartmentListInfo >() {
            private static void sendDepartments(Callbacks.Callback2 callback, Api.DepartmentListInfo info, int code, Object obj) {
                if(callback == null) return;
                callback.onDone(0, info.data);
            }

            @Override
            public void onSuccess(Api.DepartmentListInfo departmentListInfo) {
                if(departmentListInfo.data == null) {
                    if(callback != null) callback.onDone(0, null);
                    return;
                }
                Api.DepartmentListInfo.Data data = departmentListInfo.data;
                // After saving, the callback gets the server's data, not whatever the repository
                // passes to its completion.
                DataRepository.getInstance().saveDepartments(groupId, data.departments, data.group_user_count, data.sync_dt,
                        childOver, (code, o) -> sendDepartments(callback, departmentListInfo, code, o));
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    public void getEmployeeAndOidriverAreas(String employeePhoneCode, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/oidriver_areas/by_employee_phone";

        // With a null phone code, no params object is sent at all rather than an empty value.
        Params params = null;
        if(employeePhoneCode != null) {
            params = new Params();
            params.add("employee_phone_e164_or_code", employeePhoneCode);
        }

        EmployeeAreasResponse responseListener =
                new EmployeeAreasResponse(this, callback, employeePhoneCode);

        getRequest(url, Api.EmployeeAndOidriverAreasInfo.class, params, responseListener);
    }

    public void getFreeBoardReply(String freeBoardReplyId, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/timelines/" +
                        "replys/" + freeBoardReplyId;

        FreeBoardReplyListener responseListener =
                new FreeBoardReplyListener(this, callback, freeBoardReplyId);

        getRequest(url, Api.FreeBoardReplyGet.class, null, responseListener);
    }

    public void getFreeBoardReplyList(String freeBoardId, String groupId, String sync_dt, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/timelines/" +
                freeBoardId + "/replys";

        Params params = new Params();
        params.add("party_id", groupId);
        params.add("timeline_sync_dt", sync_dt);

        FreeBoardReplyListResponseListener responseListener =
                new FreeBoardReplyListResponseListener(this, callback, freeBoardId, groupId, sync_dt);

        getRequest(url, Api.FreeBoardReplyListGet.class, params, responseListener);
    }

    public void getGoogleMapsStaticUrl(String latlong, float zoom, final Callbacks.Callback2 callback) {
        // A JSONException is only printed. The request still goes out with whatever fields were
        // put before the failure.
        JSONObject json = new JSONObject();
        try {
            json.put("center", latlong);
            json.put("zoom", zoom);
            json.put("lan", DeviceUtil.getLan(App.getAppContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.StaticUrlInfo> call = apiInterface.postGoogleMapsStaticUrl(createRequestBodyForJson(json));
        enqueueCall(call, new ApiCallback<Api.StaticUrlInfo>() {
            @Override
            public void onSuccess(Api.StaticUrlInfo staticUrlInfo) {
                if(staticUrlInfo.data != null) {
                    Debug.trace("******* static url = " + staticUrlInfo.data.url);
                }
                if(callback == null) return;
                // A missing data block yields an empty URL with code 0, not an error.
                callback.onDone(0, staticUrlInfo.data != null ? staticUrlInfo.data.url : "");
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback == null) return;
                callback.onDone(-1, error);
            }
        });
    }

    public void getGroup(String groupId, final Callbacks.Callback2 callback) {
        Call<Api.GroupInfo> call = apiInterface.getGroup(groupId);
        enqueueCall(call, new ApiCallback<Api.GroupInfo >() {
            @Override
            public void onSuccess(Api.GroupInfo group) {
                DataRepository.getInstance().saveGroup(group.data, callback);
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    public void getGroup(String groupId, Callbacks.Callback3 callback) {
        final String url = serverUrl + "/groups/" + groupId;

        GroupInfoFetchListener responseListener =
                new GroupInfoFetchListener(this, callback, groupId);

        Params params = new Params();
        // This overload always sends with_usage=false.
        params.add("with_usage", "false");

        getRequest(url, Api.GetGroupInfo.class, params, responseListener);
    }

    public void getGroup(String groupId, boolean withUsage, final Callbacks.Callback2 callback) {
        // Group data is never requested through this overload.
        getGroup(groupId, withUsage, false, callback);
    }

    public void getGroup(String groupId, boolean withUsage, boolean withGroupData, final Callbacks.Callback2 callback) {
        Map<String,String> opts = new HashMap<>();
        opts.put("with_usage", Boolean.toString(withUsage));
        opts.put("with_group_data", Boolean.toString(withGroupData));
        Call<Api.GroupInfo> call = apiInterface.getGroup(groupId, opts);
        enqueueCall(call, new ApiCallback<Api.GroupInfo>() {
            @Override
            public void onSuccess(Api.GroupInfo groupInfo) {
                DataRepository.getInstance().saveGroup(groupInfo.data, callback);
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    public void getGroupNews(String groupId, final String sync_dt, final Callbacks.Callback2 callback) {
        Map<String, String> opts = new HashMap<>();
        // Both getGroupNews overloads send dont_init_badge=true along with the caller's
        // news_sync_dt, which is not subject to any age reset.
        opts.put("dont_init_badge", "true");
        opts.put("news_sync_dt", sync_dt);
        Call<Api.NewsInfo> call = apiInterface.getGroupNews(groupId, opts);
        enqueueCall(call, new ApiCallback<Api.NewsInfo>() {
            @Override
            public void onSuccess(Api.NewsInfo newsInfo) {
                if(newsInfo.data != null) {
                    DataRepository.getInstance().saveNews(groupId, newsInfo.data, callback);
                }
                else {
                    if(callback == null) return;
                    callback.onDone(0, 0);
                }
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback == null) return;
                callback.onDone(-1, error);
            }
        });
    }

    public void getGroupNews(String groupId, final String sync_dt, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/groups/" + groupId + "/news";
        Params params = new Params();
        params.add("dont_init_badge", "true");
        params.add("news_sync_dt", sync_dt);

        GroupNewsListener responseListener =
                new GroupNewsListener(this, groupId, callback, sync_dt);

        getRequest(url, Api.GroupNews.class, params, responseListener);
    }

    public void getGroupSenders(String groupId, Callbacks.Callback2 callback) {
        // The sync date comes from the local OicallDB, not from the caller. If it is more than 180
        // days old it is dropped, and isOver is handed on to saveGroupSenders. This endpoint is
        // queried with ver=1, whereas getChatrooms sends 0.
        final String sync_dt = OicallDB.getInstance().getGroupOicallSenderSyncDate(groupId);
        boolean isOver = DateUtil.isOverDay(sync_dt, 180);
        final String _sync_dt = isOver ? "" : sync_dt;
        Map<String, String> opts = new HashMap<>();
        opts.put("sender_sync_dt", _sync_dt);
        opts.put("ver", "1");

        Call<Api.GroupSenderInfos> call = apiInterface.getGroupSenders(groupId, opts);
        enqueueCall(call, new ApiCallback<Api.GroupSenderInfos >() {
            @Override
            public void onSuccess(Api.GroupSenderInfos list) {
                DataRepository.getInstance().saveGroupSenders(groupId, list.data, isOver, callback);
            }

            @Override
            public void onError(int error, String errMsg) {
                if (callback == null) return;
                callback.onDone(-1, error);
            }
        });
    }

    /**
     * This is a blocking lookup of one user: call.execute() runs on the calling thread, so it must
     * not be called from the Android main thread. It returns null when the request fails, throws
     * IOException, or lists no users. Note that it goes through ApiClient.getInstance() rather
     * than this instance's apiInterface.
     */
    public GroupUser getGroupUser(String groupId, String userId) {
        List<String> users = new ArrayList<>();
        users.add(userId);
        Call<Api.GroupUsers> call = ApiClient.getInstance().getApiInterface()
                .postGroupUsersInfoMulti(groupId, new GroupUserDatas(users));

        GroupUser groupUser = null;

        try {
            retrofit2.Response<Api.GroupUsers> response = call.execute();

            if(response != null && !response.isSuccessful()) {
                Result errResult = null;

                if(response.errorBody() != null)
                    errResult = ErrorUtils.parseError(response);

                int errCode = errResult != null ? errResult.getErrCode() : -1;
                // Only error code -7 leads to a refresh and retry. Any other failed response, or
                // one whose error body cannot be parsed (code -1), returns null without retrying.
                if(errCode == -7) {
                    // refresh token and retry
                    if(refreshToken() < 0) return null;
                    // A Retrofit Call can be executed only once, so the retry after the token
                    // refresh runs on a clone. It is retried a single time; if the retry fails or
                    // comes back empty, null is returned.
                    response = call.clone().execute();

                    if(response != null && response.isSuccessful()) {
                        List<GroupUser> result = response.body() != null ? response.body().data.group_users : null;
                        if(result != null && !result.isEmpty())
                            groupUser = result.get(0);
                    }
                }

                return groupUser;
            }

            // This is reached only for a successful response. Only the body is null-checked; its
            // data field is dereferenced directly.
            List<GroupUser> result = response.body() != null ? response.body().data.group_users : null;
            if(result == null || result.isEmpty())
                return groupUser;

            groupUser = result.get(0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return groupUser;
    }

    public void getGroupUser(String groupId, Boolean withExtendCar, Boolean withParkingSms, final Callbacks.Callback2 callback) {
        // A null Boolean leaves its key out of the query entirely instead of sending false.
        Map<String, Boolean> opts = new HashMap<>();
        if(withExtendCar != null)
            opts.put("with_extend_car", withExtendCar);
        if(withParkingSms != null)
            opts.put("with_parking_sms", withParkingSms);
        Call<Api.GroupUserInfo> call = apiInterface.getGroupUser(groupId, opts);
        enqueueCall(call, new ApiCallback<Api.GroupUserInfo >() {
            private static void sendGroupUser(Callbacks.Callback2 callback, Api.GroupUserInfo groupUserInfo, int code, Object obj) {
                if(callback == null) return;
                callback.onDone(0, groupUserInfo.data);
            }

            @Override
            public void onSuccess(Api.GroupUserInfo groupUserInfo) {
                if(groupUserInfo.data == null) {
                    if(callback != null) callback.onDone(0, null);
                    return;
                }

                DataRepository.getInstance().saveGroupUser(groupUserInfo.data,
                        (code, obj) -> sendGroupUser(callback, groupUserInfo, code, obj));
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    public void getGroupUser(String groupId, Callbacks.Callback2 callback) {
        Call<Api.GroupUserInfo> call = apiInterface.getGroupUser(groupId);
        enqueueCall(call, new ApiCallback<Api.GroupUserInfo >() {
            @Override
            public void onSuccess(Api.GroupUserInfo groupUserInfo) {
                if(groupUserInfo.data == null) {
                    if(callback != null) callback.onDone(0, null);
                    return;
                }

                DataRepository.getInstance().saveGroupUser(groupUserInfo.data, callback);
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    public void getGroupUser(String groupId, boolean withExtendCar, final Callbacks.Callback2 callback) {
        // withParkingSms is passed as null, so it is left out of the query.
        getGroupUser(groupId, withExtendCar, (Boolean)null, callback);
    }

    public void getGroupUser(String groupId, boolean withExtendCar, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/groups/users/" + groupId;

        GroupUserListener responseListener =
                new GroupUserListener(this, callback, groupId, withExtendCar);

        Params params = new Params();
        // Unlike the Callback2 overloads, this one always sends with_extend_car, even when it is
        // false.
        params.add("with_extend_car", withExtendCar ? "true" : "false");

        getRequest(url, Api.GroupUserInfo.class, params, responseListener);
    }

    public void getGroupUsers(String groupId, int offset, int limit, String group_user_sync_dt, final Callbacks.Callback2 callback) {
        Map<String,String> opts = new HashMap<>();
        opts.put("offset", String.valueOf(offset));
        opts.put("limit", String.valueOf(limit));
        // This sync date is sent as given, without the 180-day reset the other sync calls apply.
        // Offset and limit go as decimal strings, e.g. offset 40 and limit 20 become "40" and
        // "20".
        opts.put("group_user_sync_dt", group_user_sync_dt);
        Call<Api.GroupUsers> call = apiInterface.getGroupUsers(groupId, opts);
        enqueueCall(call, new ApiCallback<Api.GroupUsers>() {
            private static void sendGroupUsers(Callbacks.Callback2 callback, Api.GroupUsers groupUsers, int code, Object obj) {
                if(callback == null) return;
                callback.onDone(0, groupUsers.data);
            }

            @Override
            public void onSuccess(Api.GroupUsers groupUsers) {
                DataRepository.getInstance().saveGroupUsers(groupId, groupUsers.data,
                        (code, obj) -> sendGroupUsers(callback, groupUsers, code, obj));
            }

            @Override
            public void onError(int error, String errMsg) {
                if (callback == null) return;
                callback.onDone(-1, error);
            }
        });

    }

    /**
     * All getRequest overloads pass 0 as the second argument to execute. Only the idx overload
     * forwards a caller-chosen index.
     */
    public void getRequest(String urlSuff, Class<?> clazz, Params params, OnResponseListener cb) {
        execute(urlSuff, 0, clazz, null, params, null, cb);
    }

    public void getRequest(String urlSuff, Class<?> clazz, Params params, String logTag, OnResponseListener cb) {
        execute(urlSuff, 0, clazz, null, params, logTag, cb);
    }

    public void getRequest(String urlSuff, int idx, Class<?> clazz, Params params, OnResponseListener cb) {
        execute(urlSuff, 0, idx, clazz, null, params, null, cb);
    }

    /**
     * Sync of notices. When noticeSyncDt is empty, isAll tells the repository this is an initial
     * load. If the sync date is older than 180 days, an empty date is sent instead, so the server
     * returns everything.
     */
    public void getNotices(String groupId, final String partyId, String noticeSyncDt, final Callbacks.Callback2 callback) {
        final boolean isAll = Utils.isEmpty(noticeSyncDt);
        final boolean isOverDay = DateUtil.isOverDay(noticeSyncDt, 180);
        // Both sync keys below get this same value, so an expired date clears the message sync as
        // well as the notice sync.
        final String syncDt = isOverDay ? "" : noticeSyncDt;

        HashMap<String, String> params = new HashMap<String, String>();
        if (!Utils.isEmpty(groupId)) {
            params.put("group_id", groupId);
        }
        params.put("party_id", partyId);
        params.put("notice_sync_dt", syncDt);
        params.put("message_sync_dt", syncDt);
        // On success the repository saves the notices and invokes the callback. On failure the
        // callback gets -1 and the server result code.
        enqueueCall(apiInterface.getNotices(params), new ApiCallback<Api.NoticeInfos>() {
            @Override
            public void onSuccess(Api.NoticeInfos notices) {
                DataRepository.getInstance().saveNotices(groupId, partyId, isAll, isOverDay, notices.data, callback);
            }

            @Override
            public void onError(int result, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, result);
                }
            }
        });
    }

    /**
     * "ver" is always sent. "tranId" is added only when lastTranId is non-empty.
     */
    public void getNotice(String groupId, String partyId, String noticeId, int newVer, String lastTranId, String prevUpdateDt, final Callbacks.Callback3 callback) {
        String urlSuff = serverUrl + "/notices/" + noticeId;

        final Params opts = new Params();
        opts.add("ver", Integer.toString(newVer));
        if (!TextUtils.isEmpty(lastTranId)) {
            opts.add("tranId", lastTranId);
        }
        OnResponseListener responseHandler = new NoticeResponseListener(this, prevUpdateDt, partyId, noticeId, callback, groupId, newVer, lastTranId);
        getRequest(urlSuff, Api.NoticeGet.class, opts, responseHandler);
    }

    public void getListNoticeReply(String noticeId, String partyId, String noticeReplySyncDt, final Callbacks.Callback3 callback) {
        String urlSuff = serverUrl + "/notices/" + noticeId + "/replys";

        final Params opts = new Params();
        opts.add("party_id", partyId);
        opts.add("notice_reply_sync_dt", noticeReplySyncDt);
        OnResponseListener responseHandler = new NoticeReplySyncListener(this, callback, noticeId, partyId, noticeReplySyncDt);
        getRequest(urlSuff, Api.NoticeReplySync.class, opts, responseHandler);
    }

    public void getListScheduleReply(String scheduleId, String partyId, String scheduleReplySyncDt, final Callbacks.Callback3 callback) {
        String urlSuff = serverUrl + "/schedules/" + scheduleId + "/replys";

        final Params opts = new Params();
        opts.add("party_id", partyId);
        opts.add("notice_reply_sync_dt", scheduleReplySyncDt);
        OnResponseListener responseHandler = new ScheduleReplysSyncResponseHandler(this, callback, scheduleId, partyId, scheduleReplySyncDt);
        getRequest(urlSuff, Api.ScheduleReplysSync.class, opts, responseHandler);
    }

    public void getListTimelineReply(String timelineId, String partyId, String timelineReplySyncDt, final Callbacks.Callback3 callback) {
        String urlSuff = serverUrl + "/timelines/" + timelineId + "/replys";

        final Params opts = new Params();
        opts.add("party_id", partyId);
        opts.add("notice_reply_sync_dt", timelineReplySyncDt);
        OnResponseListener responseHandler = new TimelineReplySyncListener(this, callback, timelineId, partyId, timelineReplySyncDt);
        getRequest(urlSuff, Api.TimelineReplySync.class, opts, responseHandler);
    }

    public void getNoticeReply(String noticeId, String partyId, String replySyncDt, final Callbacks.Callback3 callback) {
        String urlSuff = serverUrl + "/notices/" + noticeId + "/replys";
        final Params opts = new Params();
        opts.add("party_id", partyId);
        opts.add("notice_reply_sync_dt", replySyncDt);
        OnResponseListener responseHandler = new NoticeReplyListener(this, callback, noticeId, partyId, replySyncDt);
        getRequest(urlSuff, Api.NoticeReplyGet.class, opts, responseHandler);
    }

    public void getNoticeReply(String replyId, final Callbacks.Callback3 callback) {
        String urlSuff = serverUrl + "/notices/replys/" + replyId;
        OnResponseListener responseHandler = new NoticeReplyGetResponse(this, callback, replyId);
        getRequest(urlSuff, Api.NoticeReplyGet.class, null, responseHandler);
    }

    public void getOidriverCallLog(String tranId, final Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/oidriver-call-logs/" + tranId;
        OnResponseListener responseHandler = new OidriverCallLogListener(this, callback, tranId);
        getRequest(urlStr, Api.OidriverCallLogInfo.class, null, responseHandler);
    }

    /**
     * Blocking call, because Call.execute runs on the calling thread. Do not call it from the
     * Android main thread. Returns the message body data, or null on any failure, including an
     * IOException.
     */
    public Message getMessage(String msgId) {
        Call<Api.getMessage> call = apiInterface.getMessage(msgId);
        try {
            retrofit2.Response<Api.getMessage> response = call.execute();
            if (response == null || !response.isSuccessful()) {
                Result err = null;
                if (response.errorBody() != null) {
                    err = ErrorUtils.parseError(response);
                }
                int errCode = err != null ? err.getErrCode() : -1;
                // An error code of -7 triggers one token refresh and a single retry. Any other
                // error code returns null without a retry.
                if (errCode == -7) {
                    //reissue token
                    if (refreshToken() >= 0) {
                        // A Retrofit Call can be executed only once, so the retry needs a fresh
                        // copy.
                        call = call.clone();
                        response = call.execute();
                        // If the retry fails, the parsed error code is not used further and the
                        // method falls through to return null.
                        if (response == null || !response.isSuccessful()) {
                            err = null;
                            if (response.errorBody() != null) {
                                err = ErrorUtils.parseError(response);
                            }
                            errCode = err != null ? err.getErrCode() : -1;
                        } else {
                            return response.body() != null ? response.body().data : null;
                        }
                    }
                }
            } else {
                return response.body() != null ? response.body().data : null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asynchronous variant that fetches the message body through the listener path.
     */
    public void getMessage(String msgId, final Callbacks.Callback3 callback) {
        String urlSuff = serverUrl + "/messages/" + msgId + "/body";
        OnResponseListener responseHandler = new MessageFetchHandler(this, callback, msgId);
        getRequest(urlSuff, Api.getMessage.class, null, responseHandler);
    }

    /**
     * offset is sent only when it is 0 or greater, and limit only when it is above 0. For example,
     * offset 0 with limit 0 sends "offset=0" and no "limit". "only_succ" is always sent as "true"
     * or "false".
     */
    public void getOicallLog(String partyId, String startDt, String endDt, int offset, int limit,  boolean onlySucc, Callbacks.Callback2 callback) {
               HashMap<String, String> params = new HashMap<String, String>();
                params.put("start_dt", startDt);
                params.put("end_dt", endDt);
                if (offset > -1) {
                    params.put("offset", String.valueOf(offset));
                }
                if (limit > 0) {
                    params.put("limit", String.valueOf(limit));
                }
                params.put("only_succ", String.valueOf(onlySucc));

                enqueueCall(apiInterface.getOicallLog(partyId, params), new ApiCallback<Api.OicallLogInfo>() {
                    @Override
                    public void onSuccess(Api.OicallLogInfo oicallLogInfo) {
                        DataRepository.getInstance().saveOicallLogs(partyId, oicallLogInfo.data, callback);
                    }

                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    /**
     * Same offset and limit rules as getOicallLog, without the success-only filter.
     */
    public void getOidriverCallLogsCaller(String startDt, String endDt, int offset, int limit, Callbacks.Callback2 callback) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("start_dt", startDt);
                params.put("end_dt", endDt);
                if (offset > -1) {
                    params.put("offset", String.valueOf(offset));
                }
                if (limit > 0) {
                    params.put("limit", String.valueOf(limit));
                }
                enqueueCall(apiInterface.getOidriverCallLogsCaller(params), new ApiCallback<Api.OidriverCallLogsInfo>() {
                    @Override
                    public void onSuccess(Api.OidriverCallLogsInfo logsInfo) {
                        // When data is null, nothing is saved and the callback gets (0, ""). Other
                        // methods in this class report an empty success as (0, null) or (0, 0), so
                        // callers must not assume a single shape.
                        if (logsInfo.data != null) {
                            DataRepository.getInstance().saveOidriverCallLogsCaller(logsInfo.data, callback);
                        } else {
                            if (callback != null) {
                                callback.onDone(0, "");
                            }
                        }
                    }

                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    /**
     * Callback3 variant of the same query. The listener receives the original paging values.
     */
    public void getOidriverCallLogsCaller(String startDt, String endDt, int offset, int limit, Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/oidriver-call-logs/caller";
        final Params opts = new Params();
        opts.add("start_dt", startDt);
        opts.add("end_dt", endDt);
        if (offset > -1) {
            opts.add("offset", String.valueOf(offset));
        }
        if (limit > 0) {
            opts.add("limit", String.valueOf(limit));
        }
        OnResponseListener responseHandler = new CallLogsResponseHandler(this, callback, startDt, endDt, offset, limit);
        getRequest(urlStr, Api.OidriverCallLogsInfo.class, opts, responseHandler);
    }

    public void getOidrivers(Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.getOidrivers(), new ApiCallback<Api.OidriverCallerInfo>() {
            @Override
            public void onSuccess(Api.OidriverCallerInfo oidriverCallerInfo) {
                // Null data ends with (0, null) and no save.
                if (oidriverCallerInfo.data != null) {
                    DataRepository.getInstance().saveOidrivers(oidriverCallerInfo.data, callback);
                } else {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                }
            }

            @Override
            public void onError(int result, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, result);
                }
            }
        });
    }

    public void getOidrivers(Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/accounts/oidrivers";
        OnResponseListener responseHandler = new OidriverCallerListener(this, callback);
        getRequest(urlStr, Api.OidriverCallerInfo.class, null, responseHandler);
    }

    public void getOidriversInfo(Callbacks.Callback2 callback) {
                enqueueCall(apiInterface.getOidriversInfo(), new ApiCallback<Api.OidriversInfo>() {
                    @Override
                    public void onSuccess(Api.OidriversInfo oidriversInfo) {
                        if (oidriversInfo.data != null) {
                            DataRepository.getInstance().saveOidriversInfo(oidriversInfo.data, callback);
                        } else {
                            if (callback != null) {
                                callback.onDone(0, null);
                            }
                        }
                    }

                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    public void getOidriversInfo(Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/accounts/oidrivers/info";
        OnResponseListener responseHandler = new OidriversInfoListener(this, callback);
        getRequest(urlStr, Api.OidriversInfo.class, null, responseHandler);
    }

    /**
     * Unlike the Callback3 overload, accountIds are passed to GroupUserDatas unfiltered.
     */
    public void getGroupUsers(String groupId, List<String> accountIds, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.postGroupUsersInfoMulti(groupId, new GroupUserDatas(accountIds)), new ApiCallback<Api.GroupUsers>() {
            @Override
            public void onSuccess(Api.GroupUsers groupUsers) {
                DataRepository.getInstance().saveGroupUsers(groupId, groupUsers.data, callback);
            }

            @Override
            public void onError(int result, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, result);
                }
            }
        });
    }

    /**
     * Empty account ids are dropped before the request is built.
     */
    public void getGroupUsers(String groupId, List<String> accountIds, Callbacks.Callback3 callback) {
        String urlSuff = serverUrl + "/groups/" + groupId + "/users/info/multi";

        List<String> ids = new ArrayList<>();
        for (String accountId : accountIds) {
            if (!TextUtils.isEmpty(accountId)) {
                ids.add(accountId);
            }
        }
        // When no usable id remains, no request is sent and the callback gets (0, null, null).
        if (ids.isEmpty()) {
            if (callback != null) {
                callback.onDone(0, null, null);
            }
            return;
        }

        JSONObject jsonBody = new JSONObject();
        try{
            JSONArray jsonArray = new JSONArray(ids);
            jsonBody.put("account_ids", jsonArray);
        } catch (JSONException e){
            e.printStackTrace();
        }

        // The listener receives the unfiltered accountIds, not the filtered list that was sent.
        GetGroupUser.send(urlSuff, 1, groupId, jsonBody.toString(), null, Api.GroupUsers.class, new GetGroupUsersListener(this, callback, groupId, accountIds));
    }

    /**
     * Fetches caller data for a finished call. What happens depends on whether DBManager still
     * holds a transaction id.
     */
    public void getOicallLogCaller(String callId, String callTranID, Callbacks.Callback2 callback) {
        // An empty transaction id fails at once with code -100039, and no request is made.
        if (Utils.isEmpty(callTranID)) {
            if (callback != null) {
                callback.onDone(-1, -100039);
            }
            return;
        }
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("tran_id", callTranID);
                    // With no stored transaction id, caller info is saved directly.
                    if (Utils.isEmpty(DBManager.getInstance().getTranId(false))) {
                        saveCallerInfo(callId, params, callback);
                    } else {
                        // Otherwise the call end is reported first, and its result and message are
                        // passed on when the usage is saved. The order matters because the save
                        // step receives that outcome.
                        putOicallEnd(callId, callTranID, (result, errMsg)->{
                            saveUsageWithCallback(callId, params, callback, result, errMsg);
                        });
                    }
    }

    /**
     * A JSON failure is only logged, and the request is still posted with whatever body was built.
     */
    public void getPartysInfo(List<String> partyIds, Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/parties/info/multi";

        JSONObject jsonBody = new JSONObject();
        try{
            JSONArray jsonArray = new JSONArray(partyIds);
            jsonBody.put("party_ids", jsonArray);
        } catch (JSONException e){
            e.printStackTrace();
        }
        PartysListCallback responseHandler = new PartysListCallback(this, callback, partyIds);
        postRequest(urlStr, Api.Partys.class, jsonBody.toString(), responseHandler);
    }

    /**
     * Parameter-to-key mapping as written: api goes to "tag", tag to "ref_id" and value to
     * "group_id". api is skipped only when null, so an empty api string is still sent. tag and
     * value are skipped when empty.
     */
    public void getPoint(String api, String tag, String value, Callbacks.Callback2 callback) {
                HashMap<String, String> params = new HashMap<String, String>();
                if (api != null) {
                    params.put("tag", api);
                }
                if (!Utils.isEmpty(tag)) {
                    params.put("ref_id", tag);
                }
                if (!Utils.isEmpty(value)) {
                    params.put("group_id", value);
                }
                enqueueCall(apiInterface.getPoint(params), new ApiCallback<Api.PointInfo>() {
                    @Override
                    public void onSuccess(Api.PointInfo pointInfo) {
                        // The point data is handed straight to the callback without being stored.
                        if (callback != null) {
                            callback.onDone(0, pointInfo.data);
                        }
                    }
                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    public void getPolls(String tag, Callbacks.Callback2 callback) {
                enqueueCall(apiInterface.getPolls(tag), new ApiCallback<Api.PollData>() {
                    @Override
                    public void onSuccess(Api.PollData pollData) {
                        if (callback != null) {
                            callback.onDone(0, pollData.data);
                        }
                    }
                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    /**
     * Callback3 variant. The tag is placed directly in the URL path.
     */
    public void getPolls(String tag, Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/polls/" + tag;
        OnResponseListener responseHandler = new PollFetchHandler(this, callback, tag);
        getRequest(urlStr, Api.PollData.class, null, responseHandler);
    }

    /**
     * "dont_init_badge" is always sent as "true".
     */
    public void getPartyNews(String groupId, String syncDt, Callbacks.Callback2 callback) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("dont_init_badge", "true");
                params.put("news_sync_dt", syncDt);
                enqueueCall(apiInterface.getPartiesNews(groupId, params), new ApiCallback<Api.NewsInfo>() {
                    @Override
                    public void onSuccess(Api.NewsInfo newsInfo) {
                        if (newsInfo.data != null) {
                            DataRepository.getInstance().saveNews(groupId, newsInfo.data, callback);
                        } else {
                            if (callback != null) {
                                callback.onDone(0, 0);
                            }
                        }
                    }
                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    public void getPartyNews(String groupId, String syncDt, Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/groups/" + groupId + "/parties/news";
        final Params opts = new Params();
        opts.add("dont_init_badge", "true");
        opts.add("news_sync_dt", syncDt);
        PartyNewsListener responseHandler = new PartyNewsListener(this, groupId, callback, syncDt);
        getRequest(urlStr, Api.PartyNews.class, opts, responseHandler);

    }
    public void getParties(String groupId, String syncDt, String invitationSyncDt, Callbacks.Callback2 callback) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("party_sync_dt", syncDt);
                params.put("invitation_sync_dt", invitationSyncDt);
                enqueueCall(apiInterface.getParties(groupId, params), new ApiCallback<Api.PartyInfos>() {
                    @Override
                    public void onSuccess(Api.PartyInfos partyInfos) {
                        // Null data skips the save and reports (0, 0).
                        if (partyInfos.data != null) {
                            DataRepository.getInstance().saveParties(groupId, partyInfos.data, callback);
                        } else {
                            if (callback != null) {
                                callback.onDone(0, 0);
                            }
                        }
                    }
                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    public void getParkingSmsList(String carNo, Callbacks.Callback2 callback) {
                enqueueCall(apiInterface.getParkingSmsList(carNo), new ApiCallback<Api.ParkingSmsListResult>() {
                    @Override
                    public void onSuccess(Api.ParkingSmsListResult parkingSmsListResult) {
                        DataRepository.getInstance().saveParkingSmsList(carNo, parkingSmsListResult.data, callback);
                    }

                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    public void getParkingSms(String sms_id, Callbacks.Callback2 callback) {
                enqueueCall(apiInterface.getParkingSms(sms_id), new ApiCallback<Api.ParkingSmsResult>() {
                    @Override
                    public void onSuccess(Api.ParkingSmsResult parkingSmsResult) {
                        DataRepository.getInstance().saveParkingSMS(parkingSmsResult.data.row, callback);
                    }

                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    public void getParkingPhone(String carNo, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.getParkingPhone(carNo), new ApiCallback<Api.CarsInfo>() {
            @Override
            public void onSuccess(Api.CarsInfo parkingPhoneResult) {
                DataRepository.getInstance().saveCarList(carNo, parkingPhoneResult.data, callback);
            }

            @Override
            public void onError(int result, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, result);
                }
            }
        });
    }

    /**
     * Expiry here uses Consts.EXPIRED_SYNC_DAY, while the Callback2 overload uses a fixed 180
     * days. An expired date sends an empty sync date and marks the fetch as full.
     */
    public void getHolidayTables(String regionCode, String syncDt, Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/holiday-tables";
        final Params opts = new Params();

        boolean isAll = DateUtil.isOverDay(syncDt, Consts.EXPIRED_SYNC_DAY);
        String querySyncDt = isAll ? "" : syncDt;

        if (!TextUtils.isEmpty(regionCode)) {
            opts.add("region_code", regionCode);
        }
        opts.add("holiday_table_sync_dt", querySyncDt);

        // The listener gets the caller's original syncDt, not the cleared query value.
        HolidayTablesResponseListener responseHandler = new HolidayTablesResponseListener(this, isAll, callback, regionCode, syncDt);
        getRequest(urlStr, Api.HolidayTables.class, opts, responseHandler);
    }

    /**
     * An expired sync date over 180 days is replaced by "" in the query. isAll goes to
     * saveHolidayTables so the save knows the response is a full set.
     */
    public void getHolidayTables(String regionCode, String syncDt, Callbacks.Callback2 callback) {
        boolean isAll = DateUtil.isOverDay(syncDt, 180);
        syncDt = isAll ? "" : syncDt;

        HashMap<String, String> params = new HashMap<String, String>();
        if (!Utils.isEmpty(regionCode)) {
            params.put("region_code", regionCode);
        }
        params.put("holiday_table_sync_dt", syncDt);

        enqueueCall(apiInterface.getHolidayTables(params), new ApiCallback<Api.HolidayTables>() {
            @Override
            public void onSuccess(Api.HolidayTables holidayTables) {
                if (holidayTables.data != null) {
                    DataRepository.getInstance().saveHolidayTables(holidayTables.data, isAll, callback);
                } else {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                }
            }

            @Override
            public void onError(int result, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, result);
                }
            }
        });
    }

    /**
     * Null data skips the save and reports (0, 0).
     */
    public void getGroups(String groupSyncDt, String invitationSyncDt, Callbacks.Callback2 callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_sync_dt", groupSyncDt);
        params.put("invitation_sync_dt", invitationSyncDt);
        enqueueCall(apiInterface.getGroups(params), new ApiCallback<Api.GroupInfos>() {
            @Override
            public void onSuccess(Api.GroupInfos groupInfos) {
                if (groupInfos.data != null) {
                    DataRepository.getInstance().saveGroups(groupInfos.data, callback);
                } else {
                    if (callback != null) {
                        callback.onDone(0, 0);
                    }
                }
            }

            @Override
            public void onError(int result, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, result);
                }
            }
        });
    }

    public void getInvitations(String invitationSyncDt, Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/invitations";
        OnResponseListener responseHandler = new InvitationsListener(this, invitationSyncDt, callback);
        getRequest(urlStr, Api.Invitations.class, null, responseHandler);
    }

    /**
     * accountId is not sent to the server. It is only used to key the saved departments.
     */
    public void getOwnDepartments(String accountId, String departmentId, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.getOwnDepartments(departmentId), new ApiCallback<Api.OwnDepartmentListInfo>() {
            @Override
            public void onSuccess(Api.OwnDepartmentListInfo ownDepartmentListInfo) {
                // The callback runs after the save finishes, but it always reports success with
                // the response data. The save's own result and message are not passed on.
                DataRepository.getInstance().saveOwnDepartments(accountId, ownDepartmentListInfo.data, (result, errMsg)->{
                    if (callback != null) {
                        callback.onDone(0, ownDepartmentListInfo.data);
                    }
                });
            }

            @Override
            public void onError(int result, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, result);
                }
            }
        });
    }

    /**
     * Exposes the shared Retrofit instance, so other code can build services with the same
     * configuration.
     */
    public Retrofit getRetrofit() {
        return retrofit;
    }

    public void getSchedule(String groupId, String partyId, String scheduleId, String prevUpdateDt, Callbacks.Callback3 callback)
    {
        String url = serverUrl + "/schedules/" + scheduleId;
        OnResponseListener listener = new GetScheduleListener(this, prevUpdateDt, groupId, partyId, scheduleId, callback);
        getRequest(url, Api.getSchedule.class, null, listener);
    }

    public void getSchedules(final String talkId, final String groupId, String syncDt, final Callbacks.Callback2 callback)
    {
        // A sync date older than 180 days is cleared so the server sends everything again.
        // finalIsOver tells the repository that the stored rows are being replaced rather than
        // merged.
        boolean isOver = DateUtil.isOverDay(syncDt, 180);
        if (isOver) syncDt = "";
        HashMap<String, String> map = new HashMap<>();
        if (!Utils.isEmpty(talkId)) {
            map.put("group_id", talkId);
        }
        // party_id and schedule_sync_dt are always sent, even when empty. group_id is only sent
        // when talkId is non-empty.
        map.put("party_id", groupId);
        map.put("schedule_sync_dt", syncDt);
        final boolean finalIsOver = isOver;
        enqueueCall(apiInterface.getSchedules(map), new ApiCallback<Api.ScheduleInfos>() {
            @Override
            public void onSuccess(Api.ScheduleInfos data) {
                DataRepository.getInstance().saveSchedules(talkId, groupId, finalIsOver, data.data, callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) callback.onDone(-1, errCode);
            }
        });
    }

    public void getShopCode(String groupCode, String phone, String synDt, final Callbacks.Callback2 callback) {
        HashMap<String, String> map = new HashMap<>();
        if (!Utils.isEmpty(groupCode)) {
            map.put("group_code", groupCode);
        }
        if (!Utils.isEmpty(phone)) {
            map.put("mobi_e164", phone);
        }
        if (!Utils.isEmpty(synDt)) {
            map.put("inviter", synDt);
        }
        enqueueCall(apiInterface.getShopCode(map), new ApiCallback<Api.ShopCodeInfo>() {
            @Override
            public void onSuccess(Api.ShopCodeInfo data) {
                // A missing body or data gives the callback (0, null) rather than failing.
                if (callback != null) callback.onDone(0, data != null && data.data != null ? data.data.row : null);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) callback.onDone(-1, errCode);
            }
        });
    }

    public void getTalks(final String groupId, final String partyId, final String accountId, String lastId, String syncDt, final Callbacks.Callback2 callback) {
        boolean isOver = DateUtil.isOverDay(syncDt, 180);
        if (isOver) syncDt = "";
        // isInit is read after the expiry check has cleared syncDt, so an empty date and a date
        // older than 180 days both count as an initial load.
        final boolean isInit = Utils.isEmpty(syncDt);
        final boolean finalIsOver = isOver;

        String ver = "";
        HashMap<String, String> map = new HashMap<>();
        if (!Utils.isEmpty(ver)) {
            map.put("ver", ver);
        }
        map.put("last_id", lastId);
        map.put("sync_dt", syncDt);

        enqueueCall(apiInterface.getChats(partyId, map), new ApiCallback<Api.ChatInfos>() {
            @Override
            public void onSuccess(Api.ChatInfos data) {
                DataRepository.getInstance().saveNotiTalk(groupId, partyId, accountId, data.data, finalIsOver, isInit, callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) callback.onDone(-1, errCode);
            }
        });
    }

    public void getThinkCallSate(String messageId, final Callbacks.Callback2 callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tranId", messageId);
        enqueueCall(apiInterface.getThinkCallState(map), new ApiCallback<Api.ThinkCallState>() {
            @Override
            public void onSuccess(Api.ThinkCallState data) {
                State state = data.data;
                if (callback != null) callback.onDone(0, state);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) callback.onDone(-1, errCode);
            }
        });
    }

    public void getTimeline(String groupId, String partyId, String timelineId, String prevUpdateDt, final Callbacks.Callback3 callback)
    {
        String url = serverUrl + "/timelines/" + timelineId;
        OnResponseListener listener = new TimelineListener(this, prevUpdateDt, groupId, partyId, timelineId, callback);
        getRequest(url, Api.getTimeline.class, null, listener);
    }

    public void getTimelines(final String talkId, final String groupId, String syncDt, final Callbacks.Callback2 callback) {
        // isInit is taken before an expired syncDt is cleared, so a date older than 180 days
        // counts as expired but not as initial. getTalks takes it after clearing, so there an
        // expired date counts as both.
        boolean isInit = Utils.isEmpty(syncDt);
        final boolean isInitial = isInit;
        boolean isOver = DateUtil.isOverDay(syncDt, 180);
        if (isOver) syncDt = "";
        final boolean finalIsOver = isOver;
        HashMap<String, String> map = new HashMap<>();
        if (!Utils.isEmpty(talkId)) {
            map.put("group_id", talkId);
        }
        // Unlike getSchedules, party_id is left out when groupId is empty.
        if (!Utils.isEmpty(groupId)) {
            map.put("party_id", groupId);
        }
        map.put("timeline_sync_dt", syncDt);

        enqueueCall(apiInterface.getTimelines(map), new ApiCallback<Api.TimelineInfos>() {
            @Override
            public void onSuccess(Api.TimelineInfos data) {
                DataRepository.getInstance().saveTimelines(talkId, groupId, isInitial, finalIsOver, data.data, callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) callback.onDone(-1, errCode);
            }
        });
    }

    public void groupOiCallRequest(String groupId, String e164, Receiver receiver, final Callbacks.Callback3 callback) {

        String url = serverUrl + "/" + "groups/" + groupId + "/oicall-request";
        // The OI call mode is read at request time and the same value goes to the listener, so the
        // response is handled with the mode that was actually sent.
        int type = DBManager.getInstance().getOicallMode();
        JSONObject data = new JSONObject();
        try {
            data.put("oicall_mode", type);
            data.put("delegator_phone_e164", e164);
            JSONObject oiCallReceiver = new JSONObject();
            // With a null receiver the "receiver" object is left out. name is only added when
            // non-empty, and phone_e164 is always added.
            if (receiver != null) {
                if (!TextUtils.isEmpty(receiver.name))
                    oiCallReceiver.put("name", receiver.name);
                oiCallReceiver.put("phone_e164", receiver.phone_e164);
                data.put("receiver", oiCallReceiver);
            }
        } catch (JSONException e) {
        }


        // A JSONException is swallowed, so the body holds whatever fields were put before it.
        String body = data.toString();
        OnResponseListener listener = new GroupOiCallListener(this, type, receiver, callback, groupId, e164);
        postRequest(url, Api.oiCallLog.class, body, listener);

    }

    public void groupOpen(String groupId, String accountId, String memo, String certi, String certi2, String certi3,
                          String groupSyncDt, final Callbacks.Callback3 callback)
    {
        String url = serverUrl + "/groups/" + groupId + "/open";
        // The cutoff here is Consts.EXPIRED_SYNC_DAY, not the 180 days the list calls use.
        final boolean isInitialize = DateUtil.isOverDay(groupSyncDt, Consts.EXPIRED_SYNC_DAY);
        // an expired sync date requests the full group user list
        String userSyncDt = isInitialize ? "" : groupSyncDt;

        Params params = new Params();
        // Version "3" is sent on every group open.
        params.add("ver", "3");
        if (!TextUtils.isEmpty(groupId)) {
            params.add("group_id", groupId);
        }
        // group_user_sync_dt is always sent. It is empty when the group sync date has expired,
        // which asks for the full user list.
        params.add("group_user_sync_dt", userSyncDt);

        OnResponseListener listener = new GroupOpenListener(this, isInitialize, groupId, callback, accountId, memo, certi, certi2, certi3, groupSyncDt);
        getRequest(url, Api.GroupOpenInfos.class, params, listener);
    }

    public void initBadges(String accountId, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.putBadgesInit(accountId), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult data) {
                if (callback != null) callback.onDone(0, null);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) callback.onDone(-1, errCode);
            }
        });
    }

    // Same endpoint as the Callback2 overload, but it goes through putRequest and
    // BadgesInitListener instead of Retrofit. The callback type picks the path.
    public void initBadges(String accountId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/accounts/" + accountId + "/badges/init";

        OnResponseListener listener = new BadgesInitListener(this, callback, accountId);
        putRequest(url, Api.ErrorResult.class, null, listener);
    }

    public void join(String number, String name, String email, String birthday, String grade, String photo, String thumb, String fileName, String countryIso, final Callbacks.Callback2 callback) {
        HashMap<String, RequestBody> data = new HashMap<>();
        RequestBody body = buildProfileBody(number, name, email, birthday, grade, photo, thumb, fileName, countryIso);
        data.put("data", body);

        List<MultipartBody.Part> parts = buildPhotoParts(photo, thumb, fileName);

        enqueueCall(apiInterface.postJoin(data, parts), new ApiCallback<Api.JoinInfo>() {

            @Override
            public void onSuccess(Api.JoinInfo data) {
                // With no account in the reply, the callback gets (0, null) and the join flag and
                // event point are not stored.
                if(data.data == null) {
                    if (callback != null) callback.onDone(0, null);
                    return;
                }
                // The join flag and event point are stored before the account save starts, so they
                // are set even if the save later fails.
                PreferenceUtil.getInstance().setJoin(true);
                PreferenceUtil.getInstance().setEventPoint(data.data.event_point);
                DataRepository.getInstance().saveAccount(data.data.account, callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // On failure the photo and thumbnail files are deleted, so the caller must not
                // reuse them. On success they are left in place.
                FileUtil.deletes(photo, thumb);
                if (callback != null) callback.onDone(-1, errCode);
            }
        });
    }

    public void multipartExecute(final String url, int requestType, Class<?> responseClass, Map<String, String> headers, final Params params, String method, final MultiPartRequest.FileData data, final OnProgressListener listener, final OnResponseListener responseListener)
    {
        try {
            volleyExecutor.execute(url, requestType, responseClass, null, params, method, data,
                    new ProgressHttpEntityWrapper.ProgressCallback() {
                        public void progress(float progress, long totalSize) {
                            if (listener != null) listener.onProgress(progress, totalSize);
                        }
                    },
                    new VolleyHttpExecutor.Callback() {
                        @Override
                        public void onResult(boolean success, Result result) {
                            if (responseListener != null) {
                                responseListener.onDone(success, result.getRows(), result.getErrCode(), result.getErrMsg());
                            }
                        }

                        @Override
                        public void onNetworkError(Result result) {
                            // A network failure can come with no result. It is replaced with error
                            // code 1 so the listener still gets exactly one onDone(false, ...).
                            if (result == null) {
                                result = new Api.ErrorResult();
                                result.setError(1, "");
                            }
                            if (responseListener != null)
                            {
                                responseListener.onDone(false, result.getRows(), result.getErrCode(), result.getErrMsg());
                            }
                            if (result.getErrCode() == 0) {
                                sendNetworkError();
                            } else if (result.getErrCode() == 2) {
                                sendServerNotice(result.getErrObj());
                            }
                        }
                    }
            );
        }
        catch (Exception e) {
            e.printStackTrace();
            if (responseListener != null)
                responseListener.onDone(false, new ArrayList<>(), 1, "");
        }
    }

    public void multipartExecute(final String url, Class<?> responseClass, Map<String, String> headers, final Params params, String method, final MultiPartRequest.FileData data, final OnProgressListener listener, final OnResponseListener responseListener) {
        // Request type 1 is the default for multipart calls that do not give one.
        multipartExecute(url, 1, responseClass, headers, params, method, data, listener, responseListener);
    }

    // Alias of multipartExecute with the default request type.
    public void multipartRequest(final String url, Class<?> responseClass, Map<String, String> headers, final Params params, String method, final MultiPartRequest.FileData data, final OnProgressListener listener, final OnResponseListener responseListener) {
        multipartExecute(url, responseClass, headers, params, method, data, listener, responseListener);
    }

    public void multipartRequest(final String url, int requestType, Class<?> responseClass, Map<String, String> headers, final Params params, String method, final MultiPartRequest.FileData data, final OnProgressListener listener, final OnResponseListener responseListener) {
        multipartExecute(url, requestType, responseClass, headers, params, method, data, listener, responseListener);
    }

    public void noticeCommentFileAdd(final String talkId, final String groupId, final String accountId, String replyId, final String commentId, final String mediaPath, final String thumPath, final String thumbPath, final Callbacks.Callback3 callback)
    {
        String url = serverUrl + "/notices/replies/comments/" + commentId + "/files";
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mediaPath)) {
                // Only mediaPath and thumPath are measured. thumbPath is passed through as the
                // third file without being measured.
                int[] l = ImageUtil.getBitmapOfSize(mediaPath);
                json.put("width", l[0]);
                json.put("height", l[1]);
            }

            if (!TextUtils.isEmpty(thumPath)) {
                int[] l = ImageUtil.getBitmapOfSize(thumPath);
                json.put("thumb_width", l[0]);
                json.put("thumb_height", l[1]);
            }
        } catch (JSONException localJSONException) {
        }
        Params params = new Params();
        params.add("data", json.toString());
        MultiPartRequest.FileData data = new MultiPartRequest.FileData(mediaPath, thumPath, thumbPath);
        OnResponseListener listener = new NoticeCommentFileListener(this, talkId, groupId, accountId, replyId, commentId, mediaPath, thumPath, callback, thumbPath);

        multipartRequest(url, Api.NoticeReplyFileinfo.class, null, params, null, data, null, listener);
    }

    public void noticeFileAdd(final String groupId, final String accountId, String noticeId, final String mediaPath, final String thumbPath, final String filePath, final String path, final boolean isContinued, final Callbacks.Callback3 callback)
    {
        String url = serverUrl + "/notices/" + noticeId + "/files";
        boolean isB2C = Group.isB2C(groupId);
        JSONObject json = new JSONObject();
        try {
            int[] l = null;
            if (isB2C) {
                if (!TextUtils.isEmpty(mediaPath))
                    l = getMediaSize(mediaPath);
            } else
            {
                // A non-B2C notice measures filePath when there is one and falls back to
                // mediaPath.
                if (!TextUtils.isEmpty(filePath)) {
                    l = getMediaSize(filePath);
                } else {
                    l = getMediaSize(mediaPath);
                }
            }

            // l stays null for a B2C notice with no mediaPath, and then width and height are sent
            // as 0.
            json.put("width", l != null ? l[0] : 0);
            json.put("height", l != null ? l[1] : 0);

            if (!TextUtils.isEmpty(thumbPath)) {
                int[] size = ImageUtil.getBitmapOfSize(thumbPath);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }

            // done_all carries isContinued straight to the server.
            json.put("done_all", isContinued);
        } catch (JSONException localJSONException) {
        }

        Params params = new Params();
        params.add("data", json.toString());
        // a video file of a non-B2C group is sent without the media file
        String uploadFile = !isB2C && !TextUtils.isEmpty(filePath) && FileUtil.isVideoFile(filePath) ? "" : mediaPath;
        MultiPartRequest.FileData data = new MultiPartRequest.FileData(uploadFile, thumbPath, filePath);
        OnResponseListener listener = new NoticeFileAddResponse(this, groupId, accountId, noticeId, path, isB2C, thumbPath, filePath, mediaPath, callback, isContinued);

        multipartRequest(url, Api.NoticeFileInfos.class, null, params, null, data, null, listener);
    }

    public void noticeGoodCancel(String noticeId, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/" + noticeId + "/goods";
        OnResponseListener listener = new NoticeGoodCancelListener(this, noticeId, callback);
        deleteRequest(url, Api.ErrorResult.class, null, listener);
    }

    public void noticeGoodPrecess(String accountId, String accountName, String noticeId, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/" + noticeId + "/goods";
        OnResponseListener listener = new NoticeGoodAddListener(this, noticeId, accountId, accountName, callback);
        postRequest(url, Api.NoticeGood.class, null, listener);
    }

    // Same POST as the overload above. This one carries no account id or name to the listener.
    public void noticeGoodPrecess(String noticeId, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/" + noticeId + "/goods";
        OnResponseListener listener = new AddedIndexListener(this, callback, noticeId);
        postRequest(url, Api.NoticeGood.class, null, listener);
    }

    public void noticeImportant(String noticeId, boolean isImportant, final Callbacks.Callback3 callback) {
        final boolean finalIsImportant = isImportant;
        String url = serverUrl + "/notices/" + noticeId + "/important";
        JSONObject json = new JSONObject();
        try {
            json.put("important", isImportant);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = json.toString();

        ReAuthForwardListener l = new ReAuthForwardListener(this, callback, finalIsImportant, noticeId);
        putRequest(url, Api.ErrorResult.class, body, l);
    }

    public void noticeMapAdd(String noticeId, String center, int zoom, String mapType, String placeSearch, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/" + noticeId + "/maps";
        JSONObject json = new JSONObject();
        try {
            json.put("center", center);
            json.put("zoom", zoom);
            json.put("mapType", mapType);
            json.put("place_search", placeSearch);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String body = json.toString();
        OnResponseListener l = new NoticeMapAddListener(this, callback, noticeId, center, zoom, mapType, placeSearch);
        postRequest(url, Api.Notices.class, body, l);
    }

    public void noticeModify(String noticeId, String title,
                             Content content, boolean isOpened, boolean isImportant,
                             List<_Map> _maps, final Callbacks.Callback3 callback)
    {
        String url = serverUrl + "/notices/" + noticeId;
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("important", isImportant);

            JSONObject contentJson = new JSONObject();
            // content is sent only when non-null. title, important and opened are always sent.
            if (content != null) {
                contentJson.put("type", content.type);
                contentJson.put("body", content.body);

                json.put("content", contentJson);
            }

            json.put("opened", isOpened);

            // With a null list "maps" is left out and the stored maps stay as they are. An empty
            // list sends an empty array.
            if (_maps != null)
                json.put("maps", mapsArrayToJson(_maps));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String body = json.toString();
        OnResponseListener l = new NoticeModifyListener(this,
                noticeId,
                callback,
                title,
                content,
                isOpened,
                isImportant,
                _maps);

        putRequest(url, Api.NoticeModify.class, body, l);
    }

    public void noticeReplies(long reqNo,
                              String id,
                              String text,
                              String emoticon,
                              List<_Map> maps,
                              String mediaPath,
                              String thumbPath,
                              String fileName, final Callbacks.Callback3 callback)
    {
        String url = serverUrl + "/notices/" + id + "/replies";
        JSONObject json = new JSONObject();
        try {
            // text and emoticon are only sent when non-empty, so a reply can carry just a file or
            // maps.
            if (!TextUtils.isEmpty(text))
                json.put("text", text);

            if (!TextUtils.isEmpty(emoticon))
                json.put("emoticon", emoticon);

            if (maps != null)
                json.put("maps", new JSONArray(maps));

            if (!TextUtils.isEmpty(mediaPath)) {
                int[] size = ImageUtil.getBitmapOfSize(mediaPath);
                json.put("width", size[0]);
                json.put("height", size[1]);
            }

            // A reqNo of 0 means none, and req_no is then left out of the body.
            if (reqNo != 0)
                json.put("req_no", reqNo);

            if (!TextUtils.isEmpty(thumbPath)) {
                int[] size = ImageUtil.getBitmapOfSize(thumbPath);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }
        } catch (JSONException e) {
        }
        Params params = new Params();
        params.add("data", json.toString());
        MultiPartRequest.FileData data = new MultiPartRequest.FileData(mediaPath, thumbPath, fileName);
        OnResponseListener l = new NoticeRepliesListener(this, callback, reqNo, id, text, emoticon, maps, mediaPath, thumbPath, fileName);
        multipartRequest(url, Api.NoiceReply.class, null, params, null, data, null, l);
    }

    public void noticeReplyCommentModify(String commentId, String comment, String emoticon, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/replies/comments/" + commentId;
        JSONObject json = new JSONObject();
        try {
            json.put("text", comment);
            json.put("emoticon", emoticon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = json.toString();
        OnResponseListener l = new NoticeReplyResponseHandler(this, callback, commentId, comment, emoticon);
        putRequest(url, Api.NoiceReply.class, data, l);
    }

    public void httpExecute(String url,
                            int method,
                            Class<?> responseClass,
                            Map<String, String> headers,
                            HttpExecutor.Params data,
                            String jsonData,
                            final OnResponseListener responseListener) {

        httpExecutor.execute(url, data, jsonData, responseClass, method,
                new HttpExecutor.Callback() {
                    public void onResult(boolean success, Result result) {
                        if (success) {
                            if (responseListener != null) {
                                responseListener.onDone(success, result.getRows(), result.getErrCode(), result.getErrMsg());
                            }
                        } else {
                            // A failure with no result is replaced with error code 1. That is
                            // neither 0 nor 2, so the listener is told but no broadcast is sent.
                            if (result == null) {
                                result = new Api.ErrorResult();
                                result.setError(1, "");
                            }
                            if (responseListener != null) {
                                responseListener.onDone(false, result.getRows(), result.getErrCode(), result.getErrMsg());
                            }
                            if (result.getErrCode() == 0) {
                                sendNetworkError();
                            } else if (result.getErrCode() == 2) {
                                sendServerNotice(result.getErrObj());
                            }
                        }
                    }
                },
                null);
    }

    public interface OnProgressListener {
        void onProgress(float progress, long totalSize);
    }


    /**
     * The "data" part carries image sizes only for the paths that are non-empty. With only a
     * thumbnail path, it holds just thumb_width and thumb_height.
     */
    public void noticeReplyFileAdd(final String group_id, final String party_id, final String notice_id, final String comment_id, String orgFilePath, String thumFilePath, final String filename, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/notices/replies/" + comment_id + "/files";
        JSONObject datauriJobj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(orgFilePath)) {
                // Index 0 is sent as the width and index 1 as the height.
                int[] sizes = ImageUtil.getBitmapOfSize(orgFilePath);
                datauriJobj.put("width", sizes[0]);
                datauriJobj.put("height", sizes[1]);
            }
            if (!TextUtils.isEmpty(thumFilePath)) {
                int[] sizes = ImageUtil.getBitmapOfSize(thumFilePath);
                datauriJobj.put("thumb_width", sizes[0]);
                datauriJobj.put("thumb_height", sizes[1]);
            }
        } catch (JSONException e) {
        }
        ApiClient.Params param = new ApiClient.Params();
        param.add("data", datauriJobj.toString());
        // Both paths go into the file part even when one is empty; only the size metadata above is
        // conditional.
        MultiPartRequest.FileData fdata = new MultiPartRequest.FileData(orgFilePath, thumFilePath, filename);
        NoticeReplyFileUpload listener3 = new NoticeReplyFileUpload(this, group_id, party_id, notice_id, comment_id, orgFilePath, thumFilePath, listener, filename);
        multipartRequest(urlString, Api.NoticeReplyFileinfo.class, null, param, null, fdata, null, listener3);
    }

    public void noticeReplyGoodPrecess(final String notice_comment_id, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/notices/replys/" + notice_comment_id + "/goods";
        NoticeReplyGoodListener restListener = new NoticeReplyGoodListener(this, listener, notice_comment_id);
        // The request has no body; the comment id in the URL is all the server gets.
        postRequest(urlString, Api.NoticeReplyGood.class, null, restListener);
    }

    public void noticeReplyMapAdd(final String comment_id, final String center, final int zoom, final String map_type, final String place_search, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/notices/replys/" + comment_id + "/maps";
        JSONObject obj = new JSONObject();
        try {
            obj.put("center", center);
            obj.put("zoom", zoom);
            obj.put("mapType", map_type);
            obj.put("place_search", place_search);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = obj.toString();

        NoticeReplyMapAddListener restListener = new NoticeReplyMapAddListener(this, listener, comment_id, center, zoom, map_type, place_search);
        postRequest(urlString, Api.NoiceReply.class, body, restListener);
    }

    public void noticeReplyModify(final String notice_comment_id, final String text, final String emoticon, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/notices/replies/" + notice_comment_id;
        JSONObject obj = new JSONObject();
        try {
            obj.put("text", text);
            obj.put("emoticon", emoticon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = obj.toString();

        NoticeReplyModifyListener restListener = new NoticeReplyModifyListener(this, listener, notice_comment_id, text, emoticon);
        putRequest(urlString, Api.NoiceReply.class, body, restListener);
    }

    public void noticeReplyWrite(final String notice_id, final String text, final List<_Map> maps, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/notices/" + notice_id + "/replys";

        JSONObject obj = new JSONObject();
        try {
            obj.put("text", text);
            if (maps != null) {
                obj.put("maps", new JSONArray(maps));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = obj.toString();

        NoticeReplyWriteListener restListener = new NoticeReplyWriteListener(this, listener, notice_id, text, maps);
        postRequest(urlString, Api.NoiceReply.class, body, restListener);
    }

    public void noticeShare(final String notice_id, final boolean opened, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/notices/" + notice_id + "/open";

        JSONObject obj = new JSONObject();
        try {
            obj.put("opened", opened);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = obj.toString();

        NoticeShareListener restListener = new NoticeShareListener(this, listener, opened, notice_id);
        putRequest(urlString, Api.ErrorResult.class, body, restListener);
    }


    /**
     * Empty ids and a zero req_no are left out of the body, not sent as blanks, so 0 cannot be
     * used as a real request number.
     */
    public void noticeWrite(String group_id, String party_id, String category_id, Sec sec, String title, Content content, List<_Map> maps, Target target, boolean have_file, boolean opened, long req_no, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/notices";
        JSONObject obj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(group_id)) {
                obj.put("group_id", group_id);
            }
            if (!TextUtils.isEmpty(party_id)) {
                obj.put("party_id", party_id);
            }
            if (!TextUtils.isEmpty(category_id)) {
                obj.put("category_id", category_id);
            }
            // JSONObject.put with a null value removes the key, so a null title produces a body
            // with no "title" at all.
            obj.put("title", title);
            if (req_no != 0) {
                obj.put("req_no", req_no);
            }

            // Built even when sec is null but attached only when sec is present; the same holds
            // for content and target below.
            JSONObject arg = new JSONObject();
            if (sec != null) {
                arg.put("type", sec.type);
                arg.put("pw", sec.pw);
                obj.put("sec", arg);
            }

            JSONObject content_arg = new JSONObject();
            if (content != null) {
                content_arg.put("type", content.type);
                content_arg.put("body", content.body);
                obj.put("content", content_arg);
            }

            if (maps != null) {
                obj.put("maps", mapsArrayToJson(maps));
            }

            // A target whose two lists are both null is still sent, as an empty "target" object.
            JSONObject target_arg = new JSONObject();
            if (target != null) {
                if (target.departments != null) {
                    target_arg.put("departments", new JSONArray(target.departments));
                }
                if (target.group_user_ids != null) {
                    target_arg.put("group_user_ids", new JSONArray(target.group_user_ids));
                }
                obj.put("target", target_arg);
            }
            // The two flags are always sent, unlike the optional fields above.
            obj.put("have_file", have_file);
            obj.put("opened", opened);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = obj.toString();

        NoticeWriteResponseHandler restListener = new NoticeWriteResponseHandler(this, listener, group_id, party_id, category_id, sec, title, content, maps, target, have_file, opened, req_no);
        postRequest(urlString, Api.Notices.class, body, restListener);
    }

    public void oicallSender(final String groupId, final String userId, final String phone_number_e164, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/groups/users/" + groupId + "/oicall-sender";
        JSONObject oicallObject = new JSONObject();
        try {
            JSONObject senderObject = new JSONObject();
            senderObject.put("type", userId);
            senderObject.put("pre_reg_phone_e164", phone_number_e164);
            oicallObject.put("sender", senderObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = oicallObject.toString();
        OicallSendListener restListener = new OicallSendListener(this, listener, groupId, userId, phone_number_e164);
        putRequest(urlString, Api.ErrorResult.class, body, restListener);
    }

    /**
     * The listener is called only after saveOpenGroup finishes, so callers see the group data once
     * it is stored locally.
     */
    public void openGroup(final String group_id, String group_user_sync_dt, Callbacks.Callback2 listener) {
        HashMap<String, String> options = new HashMap<>();
        options.put("group_id", group_id);
        // Sent as the string "3", not as a number.
        options.put("ver", "3");
        // A sync date older than 180 days is sent as empty
        boolean isOverDay = DateUtil.isOverDay(group_user_sync_dt, 180);
        options.put("group_user_sync_dt", isOverDay ? "" : group_user_sync_dt);
        enqueueCall(apiInterface.openGroup(group_id, options), new ApiCallback<Api.GroupOpenInfos>() {
            @Override
            public void onSuccess(Api.GroupOpenInfos r) {
                DataRepository.getInstance().saveOpenGroup(group_id, r.data, (resultType, result) -> notifyDone(listener, r, resultType, result));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }

            // Ignores resultType and result from the save and always reports 0 with the server
            // data.
            private static void notifyDone(Callbacks.Callback2 listener, Api.GroupOpenInfos r, int resultType, Object result) {
                if (listener != null) {
                    listener.onDone(0, r.data);
                }
            }
        });
    }

    /**
     * "enabled" is always true here. Calling this turns the feature on and only the force flag and
     * the car list vary.
     */
    public void parkingPhoneSettings(final String group_id, boolean force, List<Car> cars, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/groups/users/" + group_id + "/parking-phone";

        JSONObject obj = new JSONObject();
        try {
            obj.put("ver", 2);
            obj.put("enabled", true);
            obj.put("force", force);

            // With null cars the key is left out; an empty list still sends an empty "cars" array.
            if (cars != null) {
                obj.put("cars", carsToJson(cars));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = obj.toString();

        ParkingPhoneSettingsResponse restListener = new ParkingPhoneSettingsResponse(this, group_id, listener, force, cars);
        putRequest(urlString, Api.ParkingPhone.class, body, restListener);
    }

    /**
     * GET request whose options travel as parameters. group_id is skipped when empty, but every
     * sync date is always added, null included.
     */
    public void partyOpen(final String party_id, final String group_id, String notice_sync_dt, String schedule_sync_dt, String timeline_sync_dt, String party_user_sync_dt, String invitation_sync_dt, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/parties/" + party_id + "/open";

        ApiClient.Params param = new ApiClient.Params();
        if (!TextUtils.isEmpty(group_id)) {
            param.add("group_id", group_id);
        }
        param.add("notice_sync_dt", notice_sync_dt);
        param.add("schedule_sync_dt", schedule_sync_dt);
        param.add("timeline_sync_dt", timeline_sync_dt);
        param.add("party_user_sync_dt", party_user_sync_dt);
        param.add("invitation_sync_dt", invitation_sync_dt);
        PartyOpenHandler restListener = new PartyOpenHandler(this, group_id, party_id, listener, notice_sync_dt, schedule_sync_dt, timeline_sync_dt, party_user_sync_dt, invitation_sync_dt);
        getRequest(urlString, Api.PartyOpenInfos.class, param, restListener);
    }

    /**
     * Retrofit path. When the response has no data, it reports success with null and stores
     * nothing.
     */
    public void postExchanges(final int exchange_value, Bank bank, final Callbacks.Callback2 listener) {
        enqueueCall(apiInterface.postExchanges(new ExchangeDatas("caller", exchange_value, bank)), new ApiCallback<Api.ExchangeInfo>() {
            @Override
            public void onSuccess(Api.ExchangeInfo r) {
                if (r.data == null) {
                    if (listener != null) {
                        listener.onDone(0, null);
                    }
                    return;
                }

                DataRepository.getInstance().saveExchange(r.data.row, (resultType, result) -> notifyDone(listener, r, resultType, result));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }

            // Reads r.data.row, which onSuccess has already checked for a null data object.
            private static void notifyDone(Callbacks.Callback2 listener, Api.ExchangeInfo r, int resultType, Object result) {
                if (listener != null) {
                    listener.onDone(0, r.data.row);
                }
            }
        });
    }

    /**
     * bank must be non-null. Its fields are read outside any null check, and a
     * NullPointerException is not caught by the JSONException handler.
     */
    public void postExchanges(final int exchange_value, Bank bank, final Callbacks.Callback3 listener) {
        String url = serverUrl + "/accounts/exchanges";
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "caller");
            obj.put("value", exchange_value);
            JSONObject bankobj = new JSONObject();
            bankobj.put("num", bank.num);
            bankobj.put("name", bank.name);
            bankobj.put("account_name", bank.account_name);
            obj.put("bank", bankobj);
        } catch (JSONException e) {
        }

        ExchangeListener restListener = new ExchangeListener(this, listener, exchange_value, bank);
        postRequest(url, Api.ExchangeInfo.class, obj.toString(), restListener);
    }

    /**
     * On success the notice is marked liked in the local database and a like row for the current
     * account is added, before the listener runs.
     */
    public void postGoodNotice(String group_id, final String notice_id, final Callbacks.Callback2 listener) {
        enqueueCall(apiInterface.postGoodNotice(notice_id), new ApiCallback<Api.GoodInfo>() {
            @Override
            public void onSuccess(Api.GoodInfo r) {
                ArticleDB.getInstance().updateNoticeGood(notice_id, true);
                ArticleDB.getInstance().insertNoticeGood(group_id, "", notice_id, MyAccount.getInstance().getId(), "");
                if (listener != null) {
                    // When the response has no data, 0 is reported as the added index.
                    listener.onDone(0, r.data != null ? r.data.addedIndex : 0);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }
        });
    }

    /**
     * Unlike the notice and timeline variants, nothing is written to the local database here.
     */
    public void postGoodSchedule(final String schedule_id, final Callbacks.Callback2 listener) {
        enqueueCall(apiInterface.postGoodSchedule(schedule_id), new ApiCallback<Api.GoodInfo>() {
            @Override
            public void onSuccess(Api.GoodInfo r) {
                if (listener != null) {
                    listener.onDone(0, r.data != null ? r.data.addedIndex : 0);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }
        });
    }

    /**
     * Only the like flag is updated locally; no like row is inserted, unlike postGoodNotice.
     */
    public void postGoodTimeline(String group_id, final String timeline_id, final Callbacks.Callback2 listener) {
        enqueueCall(apiInterface.postGoodTimeline(timeline_id), new ApiCallback<Api.GoodInfo>() {
            @Override
            public void onSuccess(Api.GoodInfo r) {
                ArticleDB.getInstance().updateTimelineGood(timeline_id, true);
                if (listener != null) {
                    listener.onDone(0, r.data != null ? r.data.addedIndex : 0);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }
        });
    }

    /**
     * zoom is a float here, while noticeReplyMapAdd sends an int.
     */
    public void postGoogleMapsStaticUrl(final String center, final float zoom, final Callbacks.Callback3 listener) {
        String url = serverUrl + "/maps/static-url";

        JSONObject obj = new JSONObject();
        try {
            obj.put("center", center);
            obj.put("zoom", zoom);
            obj.put("lan", DeviceUtil.getLan(App.context()));
        } catch (JSONException e) {
        }

        StaticUrlListener restListener = new StaticUrlListener(this, listener, center, zoom);
        postRequest(url, Api.StaticUrlInfo.class, obj.toString(), restListener);
    }

    /**
     * Multipart request. The JSON goes in the "data" part and the photos go in separate file parts
     * built from the same paths.
     */
    public void postNoticeComment(final String group_id, final String party_id, final String notice_id, long req_no, String text, String emoticon, List<_Map> maps, String orgFilePath, String thumFilePath, final String filename, final Callbacks.Callback2 listener) {
        HashMap<String, RequestBody> requestMap = new HashMap<>();
        requestMap.put("data", buildTimelineBody(req_no, text, emoticon, maps, orgFilePath, thumFilePath, filename));
        List<MultipartBody.Part> files = buildPhotoParts(orgFilePath, thumFilePath, filename);

        enqueueCall(apiInterface.postNoticeComment(notice_id, requestMap, files), new ApiCallback<Api.NoticeReplyInfo>() {
            @Override
            public void onSuccess(Api.NoticeReplyInfo r) {
                // The listener is passed to DataRepository, which calls it once the comments are
                // saved; no direct success callback is made here.
                DataRepository.getInstance().saveNoticeComments(group_id, party_id, r.data, listener);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }
        });
    }

    public void postOicallRequest(final String groupId, final String accountId, final Receiver receiver, final Callbacks.Callback2 listener) {
        // The mode is read once before the request and captured, so the success branch uses the
        // mode that was sent, even if it changes meanwhile.
        int oicallMode = OicallDB.getInstance().getOicallMode();
        JSONObject obj = new JSONObject();
        try {
            obj.put("oicall_mode", oicallMode);
            // Only a null accountId is skipped; an empty string is still sent.
            if (accountId != null) {
                obj.put("delegator_phone_e164", accountId);
            }
            if (receiver != null) {
                JSONObject jRcv = new JSONObject();
                if (!Utils.isEmpty(receiver.name)) {
                    jRcv.put("name", receiver.name);
                }
                // phone_e164 is always put, while name is skipped when empty.
                jRcv.put("phone_e164", receiver.phone_e164);
                obj.put("receiver", jRcv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.postOicallRequest(groupId, createRequestBodyForJson(obj)), new ApiCallback<Api.OicallRequest>() {
            @Override
            public void onSuccess(Api.OicallRequest r) {
                // Only mode 0 starts the calling screen; other modes just report the response.
                if (oicallMode == 0) {
                    // Falls back to the localized "unknown" label when the receiver has no name.
                    OICALL_SEND_NAME = !TextUtils.isEmpty(receiver.name) ? receiver.name : App.context().getString(R.string.label_unknown);
                    // The calling screen is shown over other apps, so it needs the overlay permission
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(App.context())) {
                        Debug.trace("##### ApiClient statService {");
                        Intent intent = new Intent(App.context(), CallingService.class);
                        intent.putExtra("sender_name", OICALL_SEND_NAME);
                        // Cleared right after it is copied into the intent, so the name travels
                        // with the intent and not through this static field.
                        OICALL_SEND_NAME = "";
                        // On API 26 and later, a service started this way must call
                        // startForeground soon after it starts, or the system stops it.
                        ContextCompat.startForegroundService(context, intent);
                        Debug.trace("##### ApiClient statService }");
                    } else {
                        // Without the permission no screen is shown, but the listener below still
                        // gets success.
                        OICALL_SEND_NAME = "";
                    }
                }

                if (listener != null) {
                    listener.onDone(0, r.data);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }
        });
    }

    /**
     * Retrofit path. A null area or start is left out of the body, not sent as null.
     */
    public void postOidriverRequest(final String area, Start start, final Callbacks.Callback2 listener) {
        JSONObject obj = new JSONObject();
        try {
            if (area != null) {
                obj.put("area", area);
            }
            if (start != null) {
                JSONObject jstart = startToJson(start);
                obj.put("start", jstart);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.postOidriverRequest(createRequestBodyForJson(obj)), new ApiCallback<Api.OidriverCallLogInfo>() {
            @Override
            public void onSuccess(Api.OidriverCallLogInfo r) {
                if (listener != null) {
                    // Reports null instead of failing when the response has no data.
                    listener.onDone(0, r.data != null ? r.data.row : null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    // Every error except -4907 is reported as -100036
                    listener.onDone(-1, errorCode != -4907 ? -100036 : errorCode);
                }
            }
        });
    }

    /**
     * Volley path to the same endpoint as the Callback2 overload. Errors here go to
     * OidriverPostListener and not through the -100036 mapping.
     */
    public void postOidriverRequest(final String area, Start start, final Callbacks.Callback3 listener) {
        String url = serverUrl + "/accounts/oidriver-request";
        JSONObject obj = new JSONObject();
        try {
            if (area != null) {
                obj.put("area", area);
            }
            if (start != null) {
                obj.put("start", startToJson(start));
            }
        } catch (JSONException e) {
        }

        OidriverPostListener restListener = new OidriverPostListener(this, listener, area, start);
        postRequest(url, Api.OidriverCallLogInfo.class, obj.toString(), restListener);
    }

    /**
     * tag and account_id are always put, but a null one is dropped by JSONObject.put. The optional
     * ids are skipped when empty.
     */
    public void postPoint(final String tag, final String account_id, String ref_id, String group_id, String target_account_id, final Callbacks.Callback2 listener) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tag", tag);
            obj.put("account_id", account_id);
            if (!Utils.isEmpty(ref_id)) {
                obj.put("ref_id", ref_id);
            }
            if (!Utils.isEmpty(group_id)) {
                obj.put("group_id", group_id);
            }
            if (!Utils.isEmpty(target_account_id)) {
                obj.put("target_account_id", target_account_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.postPoint(createRequestBodyForJson(obj)), new ApiCallback<Api.PointInfo>() {
            @Override
            public void onSuccess(Api.PointInfo r) {
                if (listener != null) {
                    listener.onDone(0, r.data);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }
        });
    }

    public void postRequest(String url, Class<?> responseType, String body, final OnResponseListener listener) {
        // Method 1 is POST
        execute(url, 1, responseType, null, null, body, listener);
    }

    /**
     * Same request shape as postNoticeComment. The server response is saved as schedule comments
     * before the listener is called.
     */
    public void postScheduleComment(final String group_id, final String party_id, final String schedule_id, long req_no, String text, String emoticon, List<_Map> maps, String orgFilePath, String thumFilePath, final String filename, final Callbacks.Callback2 listener) {
        HashMap<String, RequestBody> requestMap = new HashMap<>();
        requestMap.put("data", buildTimelineBody(req_no, text, emoticon, maps, orgFilePath, thumFilePath, filename));

        List<MultipartBody.Part> files = buildPhotoParts(orgFilePath, thumFilePath, filename);

        enqueueCall(apiInterface.postScheduleComment(schedule_id, requestMap, files), new ApiCallback<Api.ScheduleReplyInfo>() {
            @Override
            public void onSuccess(Api.ScheduleReplyInfo r) {
                DataRepository.getInstance().saveScheduleComments(group_id, party_id, r.data, listener);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }
        });
    }

    /**
     * Builds the same body as postScheduleComment but posts it to a different endpoint and saves
     * the result as schedule replies.
     */
    public void postScheduleReplies(final String group_id, final String party_id, final String schedule_id, long req_no, String text, String emoticon, List<_Map> maps, String orgFilePath, String thumFilePath, final String filename, final Callbacks.Callback2 listener) {
        HashMap<String, RequestBody> requestMap = new HashMap<>();
        requestMap.put("data", buildTimelineBody(req_no, text, emoticon, maps, orgFilePath, thumFilePath, filename));

        List<MultipartBody.Part> files = buildPhotoParts(orgFilePath, thumFilePath, filename);

        enqueueCall(apiInterface.postScheduleReplies(schedule_id, requestMap, files), new ApiCallback<Api.ScheduleReplyInfo>() {
            @Override
            public void onSuccess(Api.ScheduleReplyInfo r) {
                DataRepository.getInstance().saveScheduleReplies(group_id, party_id, r.data, listener);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }
        });
    }

    /**
     * Posts a reply to a timeline entry, with an optional attached file. Callback convention used
     * throughout: onDone(0, ...) on success and onDone(-1, errcode) on failure.
     */
    public void postTimelineComment(String chatroomId, String accountId, String tlId, long endId, String userName, String msg, List<_Map> children, String filePath, String fileName, String contentType, Callbacks.Callback2 callback) {
        HashMap<String, RequestBody> data = new HashMap<>();
        data.put("data", buildTimelineBody(endId, userName, msg, children, filePath, fileName, contentType));
        // The same file arguments feed both the JSON body and the multipart photo parts, so the
        // body and the attachment describe the same file.
        enqueueCall(apiInterface.postTimelineComment(tlId, data, buildPhotoParts(filePath, fileName, contentType)), new ApiCallback<Api.TimelineReplyInfo>() {
            @Override
            public void onSuccess(Api.TimelineReplyInfo timelineReplyInfo) {
                // On success, the callback is handed to the repository and fires only after the
                // comments are saved locally.
                DataRepository.getInstance().saveTimelineComments(chatroomId, accountId, timelineReplyInfo.data, callback);
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    /**
     * Requests a link preview for url and caches it locally on success.
     */
    public void postUrlPreview(String url, Callbacks.Callback3 callback) {
        String targetURL = serverUrl + "/graph";

        // Returns without invoking the callback when url is null or empty, so callers must not
        // wait on it in that case.
        if (TextUtils.isEmpty(url)) return;
        StringBuilder urlBuilder = new StringBuilder();
        if ((!url.startsWith("http://") && !url.startsWith("https://"))) {
            urlBuilder.append("http://");
        }
        String encodedURL = urlBuilder.append(url).toString();
        String shortURL = encodedURL.replace("(", "");

        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("url", shortURL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postRequest(targetURL, Api.UrlPreviewInfo.class, bodyObj.toString(), new ApiClient.OnResponseListener() {
            @Override
            public void onDone(boolean success, List<?> resultList, int errCode, String errMsg) {
                if (success) {
                    Api.UrlPreviewInfo urlPreviewInfo = null;
                    // Only the last element of resultList is kept.
                    for (int i = 0; i < resultList.size(); i++) {
                        urlPreviewInfo = (Api.UrlPreviewInfo) resultList.get(i);
                    }

                    if ( urlPreviewInfo != null ) {
                        if ( urlPreviewInfo.data.error != null ) {
                            if (callback != null) {
                                callback.onDone(-1, urlPreviewInfo.data.error.status, urlPreviewInfo.data.error.message);
                            }
                        } else {
                            // The cache entry is keyed by the caller's original url, not the
                            // normalized one sent to the server. In the example above, the key is
                            // "example.com/a(b".
                            DBManager.getInstance().insertUrlPreview(url, urlPreviewInfo, false);
                            UrlPreview urlPreview = new UrlPreview(url, urlPreviewInfo, true);

                            if (callback != null) {
                                callback.onDone(0, urlPreview, "");
                            }
                        }
                    } else {
                        if (callback != null) {
                            // A successful response with no parsed item is still reported as
                            // failure, with code 0 and an empty message.
                            callback.onDone(-1, 0, "");
                        }
                    }
                } else if ( ApiErrorCode.isErrInvalidToken(errCode) ) {
                    // 토큰이 유효하지 않은 경우 다시 요청한다
                    postUrlPreview(url, callback);
                } else {
                    // The invalid-token branch above re-issues the identical request with the same
                    // callback, so the caller sees only the outcome of the final attempt.
                    if (callback != null) {
                        callback.onDone(-1, errCode, errMsg);
                    }
                }
            }
        });
    }

    /**
     * labelName must be non-null. "group" selects the /groups/users/ endpoint, and any other value
     * selects /parties/users/.
     */
    public void pushSettings(String labelName, String address, boolean doNotPushNotice, boolean doNotPushSchedule, boolean doNotPushMonitoring, boolean doNotPushNotiTalk, Callbacks.Callback3 callback) {
        boolean isGroup = labelName.equals("group");
        String targetURL = serverUrl + (isGroup ? "/groups/users/" : "/parties/users/") + address + "/push";

        JSONObject bodyObj = new JSONObject();
        try {
            JSONObject pushObj = new JSONObject();
            pushObj.put("notice", doNotPushNotice);
            pushObj.put("schedule", doNotPushSchedule);
            // The timeline flag is always sent as true, whatever the caller wants.
            pushObj.put("timeline", true);
            if (isGroup) {
                // notitalk is included only for groups. doNotPushMonitoring is never put in the
                // body; it goes only to the response handler.
                pushObj.put("notitalk", doNotPushNotiTalk);
                Debug.trace("**** api push notitalk = " + doNotPushNotiTalk);
            }
            bodyObj.put("do_not_push", pushObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String reqBody = bodyObj.toString();
        PushSettingsResponseHandler responseHandler = new PushSettingsResponseHandler(this, callback, labelName, address, doNotPushNotice, doNotPushSchedule, doNotPushMonitoring, doNotPushNotiTalk);

        putRequest(targetURL, Api.ErrorResult.class, reqBody, responseHandler);
    }

    /**
     * For group members, photoParts is null, so no photo parts are sent. Otherwise an empty list
     * is passed to accountToJson before the call is enqueued. The JSON must therefore be built
     * first, so that anything added to the list is included.
     */
    public void putAccount(@NonNull Account me, boolean isGroupMember, boolean isFontSet, Callbacks.Callback2 callback) {
        ArrayList<MultipartBody.Part> photoParts = isGroupMember ? null : new ArrayList<>();
        HashMap<String, RequestBody> data = new HashMap<>();
        data.put("data", createRequestBodyForJson(accountToJson(me, isGroupMember, isFontSet, photoParts)));

        enqueueCall(apiInterface.putAccount(me._id, data, photoParts), new ApiCallback<Api.AccountInfo>() {
            @Override
            public void onSuccess(Api.AccountInfo accountInfo) {
                if (accountInfo.data != null) {
                    DataRepository.getInstance().updateAccount(accountInfo.data, callback);
                } else if (callback != null) {
                    // A success response without data still reports success, with 0 as the
                    // payload.
                    callback.onDone(0, 0);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void putAccountKeepAlive(String acctId, Callbacks.Callback3 callback) {
        String targetUrl = serverUrl + "/accounts/" + acctId + "/keep_alive";
        // The keep-alive PUT carries no body.
        putRequest(targetUrl, Api.AccountKeepAlive.class, null, new AccountKeepAliveListener(this, callback, acctId));
    }

    public void putBeginTranId(String groudId, String tran_id, Callbacks.Callback3 callback) {
        String put_endUrl = serverUrl + "/groups/" + groudId + "/oicall-begin";
        JSONObject json = new JSONObject();
        try {
            json.put("tran_id", tran_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        putRequest(put_endUrl, Api.ErrorResult.class, json.toString(), new TranIdSaveCallback(this, groudId, tran_id, callback));
    }

    public void putChatroomPush(String chatroomId, boolean doNotPush, Callbacks.Callback2 callback) {
        // true is sent as "on" and false as "off".
        ChatroomPushData requestBody = new ChatroomPushData(doNotPush ? "on" : "off");
        enqueueCall(apiInterface.putChatroomPush(chatroomId, requestBody), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult errorResult) {
                // The callback waits for the local push-alert update to finish. The repository's
                // result code is ignored, and success with the requested value is always reported.
                DataRepository.getInstance().updateChatroomPushAlert(chatroomId, doNotPush, (resCode, data) -> {
                    if (callback != null) {
                        callback.onDone(0, doNotPush);
                    }
                });
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void putDoNotPushNotiTalk(String chatroomId, boolean doNotPushNotiTalk, Callbacks.Callback2 callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("do_not_push_notitalk", doNotPushNotiTalk);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.putDoNotPushNotitalk(chatroomId, createRequestBodyForJson(json)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult errorResult) {
                ChatroomDB chatroomDB = ChatroomDB.getInstance();
                // The local chatroom flag is updated before the callback runs, so the callback
                // sees the stored value.
                chatroomDB.updateDoNotPushNotiTalk(chatroomId, doNotPushNotiTalk);

                if (callback != null) {
                    callback.onDone(0, doNotPushNotiTalk);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void putDriver(String carNum, String groupUserId, Callbacks.Callback2 callback) {
        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("car_num", carNum);
            bodyObj.put("group_user_id", groupUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.putDriver(createRequestBodyForJson(bodyObj)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult errorResult) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void putEndTranId(String groupId, String tran_id, Callbacks.Callback3 callback) {
        String put_endUrl = serverUrl + "/groups/" + groupId + "/oicall-end";
        JSONObject json = new JSONObject();
        try {
            json.put("tran_id", tran_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        putRequest(put_endUrl, Api.ErrorResult.class, json.toString(), new TranIdClearListener(this, callback, groupId, tran_id));
    }

    /**
     * The request is keyed by callerId. chatroomId is used only for the local update after
     * success.
     */
    public void putGroupPush(String chatroomId, String callerId, DoNotPush doNotPush, Callbacks.Callback2 callback) {
        DoNotPushData requestBody = new DoNotPushData(doNotPush);
        enqueueCall(apiInterface.putGroupPush(callerId, requestBody), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult publicErrorResult) {
                DataRepository.getInstance().updateGroupDoNotPush(chatroomId, doNotPush, callback);
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    /**
     * Sends only the non-null fields. lan and nation are always sent, taken from the device.
     */
    public void putGroupUser(String groupUserId, String name, List<String> departments, String etc0, Callbacks.Callback2 callback) {
        Context context = App.getAppContext();

        HashMap<String, RequestBody> data = new HashMap<>();
        JSONObject obj = new JSONObject();
        try {
            obj.put("lan", DeviceUtil.getLan(context));
            obj.put("nation", DeviceUtil.getSimNation(context));
            if (name != null) obj.put("name", name);
            if (departments != null) obj.put("departments", new JSONArray(departments));
            if (etc0 != null) obj.put("etc0", etc0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.put("data", createRequestBodyForJson(obj));

        enqueueCall(apiInterface.putGroupUser(groupUserId, data), new ApiCallback<Api.GroupUserInfo>() {
            @Override
            public void onSuccess(Api.GroupUserInfo groupUserInfo) {
                if (groupUserInfo.data == null) {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                } else {
                    DataRepository.getInstance().saveGroupUser(groupUserInfo.data, callback);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void putGroupUser(GroupUser me, int accountLevel, boolean deletePhoto, boolean isFontSet, boolean marketingAgree, boolean marketingPush, Callbacks.Callback2 callback) {
        Context context = App.getAppContext();

        // deletePhoto gives a null part list, so no file is uploaded when the photo is being
        // removed.
        ArrayList<MultipartBody.Part> photoParts = deletePhoto ? null : new ArrayList<>();
        HashMap<String, RequestBody> data = new HashMap<>();
        JSONObject obj = new JSONObject();
        try {
            // A null email is sent as an empty string, which differs from the other optional
            // fields. Those are left out when null.
            obj.put("email", me.email != null ? me.email : "");
            obj.put("lan", DeviceUtil.getLan(context));
            obj.put("nation", DeviceUtil.getSimNation(context));
            if (me.name != null) obj.put("name", me.name.trim());
            String nationalPhoneNumber = me.getNationalPhoneNumber(context);
            if (nationalPhoneNumber != null) obj.put("mobi_phone", nationalPhoneNumber);
            if (me.introduce != null) obj.put("introduce", me.introduce.trim());
            if (me.birthday != null) obj.put("birthday", birthdayToJson(me.birthday));
            // age_group is sent only when positive. sex is sent only when it is above -1.
            if (me.age_group > 0) obj.put("age_group", me.age_group);
            obj.put("marketing_agree", marketingAgree);
            obj.put("marketing_push", marketingPush);
            if (me.sex > -1) obj.put("sex", me.sex);
            // "home" may be written twice. If getAddress() is non-null, the object built below
            // replaces the one from me.home.addr, because a later put with the same key wins.
            if (me.home != null) obj.put("home", addressToJson(me.home.addr));
            obj.put("image_del", deletePhoto);
            if (me.departments != null) obj.put("departments", new JSONArray(me.departments));
            if (me.reg_no != null) obj.put("reg_no", me.reg_no);
            if (me.level != null) obj.put("level", me.level);
            if (me.etc0 != null) obj.put("etc0", me.etc0);
            if (me.etc1 != null) obj.put("etc1", me.etc1);
            if (me.etc2 != null) obj.put("etc2", me.etc2);
            if (me.getAddress() != null) {
                JSONObject addressObj = new JSONObject();
                addressObj.put("addr", me.getAddress());
                obj.put("home", addressObj);
            }

            // Photos are attached only when not deleting, isFontSet is true, and a photo is
            // present.
            if (!deletePhoto && isFontSet && me.photo != null) {
                putPhotoFiles(obj, photoParts, me.photo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.put("data", createRequestBodyForJson(obj));

        enqueueCall(apiInterface.putGroupUser(me._id, data, photoParts), new ApiCallback<Api.GroupUserInfo>() {
            @Override
            public void onSuccess(Api.GroupUserInfo groupUserInfo) {
                if (groupUserInfo.data == null) {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                } else {
                    DataRepository.getInstance().saveGroupUser(groupUserInfo.data, callback);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    /**
     * Same field rules as putGroupUser(GroupUser, ...), but the values come from explicit
     * arguments.
     */
    public void putGroupUserAgree(String groupUserId, String email, String name, String mobi_phone, String introduce,
                                  Birthday birthday, int sex, Photo photo, boolean deletePhoto, boolean isFontSet,
                                  List<String> departments, String address, String reg_no, String level,
                                  String etc0, String etc1, String etc2,
                                  Callbacks.Callback2 callback) {
        Context context = App.getAppContext();

        ArrayList<MultipartBody.Part> photoParts = deletePhoto ? null : new ArrayList<>();
        HashMap<String, RequestBody> data = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("email", email != null ? email : "");
            json.put("lan", DeviceUtil.getLan(context));
            json.put("nation", DeviceUtil.getSimNation(context));
            if (name != null) json.put("name", name);
            if (mobi_phone != null) json.put("mobi_phone", mobi_phone);
            if (introduce != null) json.put("introduce", introduce);
            // This birthday entry is overwritten by the one built below whenever birthday is
            // non-null.
            if (birthday != null) json.put("birthday", birthdayToJson(birthday));
            if (sex > -1) json.put("sex", sex);
            json.put("image_del", deletePhoto);
            if (departments != null) json.put("departments", new JSONArray(departments));
            if (reg_no != null) json.put("reg_no", reg_no);
            if (level != null) json.put("level", level);
            if (etc0 != null) json.put("etc0", etc0);
            if (etc1 != null) json.put("etc1", etc1);
            if (etc2 != null) json.put("etc2", etc2);

            // luna is always written. year, month and day are written only when non-empty.
            if (birthday != null) {
                JSONObject birtObj = new JSONObject();
                birtObj.put("luna", birthday.luna);
                if (!Utils.isEmpty(birthday.year)) birtObj.put("year", birthday.year);
                if (!Utils.isEmpty(birthday.month)) birtObj.put("month", birthday.month);
                if (!Utils.isEmpty(birthday.day)) birtObj.put("day", birthday.day);
                json.put("birthday", birtObj);
            }
            // This repeats the sex entry above with the same value, so the result does not change.
            if (sex > -1) json.put("sex", sex);
            if (address != null) {
                JSONObject addrObj = new JSONObject();
                addrObj.put("addr", address);
                json.put("home", addrObj);
            }

            if (!deletePhoto && isFontSet && photo != null) {
                putPhotoFiles(json, photoParts, photo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.put("data", createRequestBodyForJson(json));

        enqueueCall(apiInterface.putGroupUserAgree(groupUserId, data, photoParts), new ApiCallback<Api.GroupUserInfo>() {
            @Override
            public void onSuccess(Api.GroupUserInfo groupUserInfo) {
                if (groupUserInfo.data == null) {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                } else {
                    DataRepository.getInstance().saveGroupUser(groupUserInfo.data, callback);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void putGroupUserReject(String groupId, String groupUserId, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.putGroupUserReject(groupUserId), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult errorResult) {
                // On success, the group is removed from local storage. The callback is handed to
                // the repository.
                DataRepository.getInstance().deleteGroup(groupId, callback);
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(0, errcode);
                }
            }
        });
    }

    public void putInvitationsAnswer(String invitationId, String answer, Callbacks.Callback3 callback) {
        // Answers a single invitation.
        String inviteAnswerURL = serverUrl + "/invitations/" + invitationId + "/answer";
        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("answer", answer);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        putRequest(inviteAnswerURL, Api.InvitationAnswerInfo.class, bodyObj.toString(), new OnResponseListener() {
            @Override
            public void onDone(boolean success, List<?> resultList, int errCode, String errMsg) {
                if (success) {
                    Api.InvitationAnswerInfo.Data invitationInfo = null;
                    // Only the last element of resultList is passed on. The value is null when the
                    // list is empty.
                    for (int i = 0; i < resultList.size(); i++) {
                        invitationInfo = (Api.InvitationAnswerInfo.Data) resultList.get(i);
                    }

                    if (callback != null) {
                        callback.onDone(0, invitationInfo, "");
                    }
                } else {
                    if (callback != null) {
                        callback.onDone(-1, errCode, errMsg);
                    }
                }
            }
        });
    }

    /**
     * Answers several invitations in one request.
     */
    public void putInvitationsAnswer(List<InvitationAnswer> list, Callbacks.Callback3 callback) {
        String putUrl = serverUrl + "/invitations/answer";
        JSONObject putJson = new JSONObject();

        // A null or empty list leaves the body as "{}", and the request is still sent.
        if (list != null && list.size() > 0) {
            try {
                JSONArray jsonArray = new JSONArray();

                for (InvitationAnswer invitationAnswer : list) {
                    JSONObject json = new JSONObject();
                    json.put("_id", invitationAnswer._id);
                    json.put("party_id", invitationAnswer.party_id);
                    json.put("answer", invitationAnswer.answer);

                    jsonArray.put(json);
                }

                putJson.put("invitations", jsonArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        putRequest(putUrl, Api.InvitationAnswerInfos.class, putJson.toString(), new OnResponseListener() {
            @Override
            public void onDone(boolean success, List<?> resultList, int errCode, String errMsg) {
                if (callback != null) {
                    // Only the success flag and the error details are passed on. Parsed results
                    // are discarded.
                    callback.onDone(toResultCode(success), errCode, errMsg);
                }
            }
        });
    }

    public void putNoticeImportant(String id, boolean important, Callbacks.Callback2 callback) {
        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("important", important);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.putNoticeImportant(id, createRequestBodyForJson(bodyObj)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult errorResult) {
                if (callback != null) {
                    // On success, the requested value is echoed back rather than anything read
                    // from the response.
                    callback.onDone(0, important);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void putNoticeOpen(String id, boolean read, Callbacks.Callback2 callback) {
        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("opened", read);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.putNoticeOpen(id, createRequestBodyForJson(bodyObj)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult errorResult) {
                if (callback != null) {
                    // On success, the requested read state is echoed back to the caller.
                    callback.onDone(0, read);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void putOicallBegin(final String accountId, final String tranId, final Callback2 callback) {
        Call<Api.ErrorResult> call = apiInterface.putOicallBegin(accountId, new TranIdData(tranId));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                // The transaction id is recorded locally only after the server accepts the begin
                // call.
                GroupDB.getInstance().insertTranId(accountId, tranId);
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    // Throughout this class, Callback2 receives 0 with a payload on success, and
                    // -1 with the HTTP status code on error.
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putOicallEnd(final String accountId, final String tranId, final Callback2 callback) {
        Call<Api.ErrorResult> call = apiInterface.putOicallEnd(accountId, new TranIdData(tranId));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                // The local record is removed by account alone, so any tranId stored for this
                // account is cleared.
                GroupDB.getInstance().deleteTranId(accountId);
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putOicallSender(final String oicallId, final String tranId, final String e164OrCode, final Callback2 callback) {
        Call<Api.ErrorResult> call = apiInterface.putOicallSender(oicallId, new SenderData(tranId, e164OrCode));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                if (callback != null) {
                    // This success result reports (0, 0), while most sibling calls report (0,
                    // null).
                    callback.onDone(0, 0);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putOidriver(final String accountId, final boolean enabled, final String number, final String platNo, final Boolean force, final Start start, final Callback2 callback) {
        Call<Api.OidriverInfo> call;
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", enabled);
            // A null number is sent as an explicit JSON null, an empty string leaves the key out
            // entirely, and any other value is sent as is.
            if (number == null || !Utils.isEmpty(number)) {
                json.put("employee_mobi_e164_or_code", number == null ? JSONObject.NULL : number);
            }
            if (platNo != null) {
                json.put("name", platNo.trim());
            }
            if (force != null) {
                json.put("force", force);
            }
            // Unlike the Callback3 overload, "start" is always written here, even when start is
            // null.
            json.put("start", startToJson(start));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        call = apiInterface.putOidriver(accountId, createRequestBodyForJson(json));
        enqueueCall(call, new ApiCallback<Api.OidriverInfo>() {
            @Override
            public void onSuccess(Api.OidriverInfo result) {
                if (result.data != null) {
                    // When the server returns a row, the callback is handed to the repository and
                    // fires from there, not here.
                    DataRepository.getInstance().updateOidriver(result.data.row, enabled, callback);
                } else if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putOidriver(final String accountId, final boolean enabled, final String number, final String platNo, final Boolean force, final Start start, final Callback3 callback) {
        String params = serverUrl + "/accounts/" + accountId + "/oidriver";
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", enabled);
            // The same three-way rule applies here: null sends JSON null, empty omits the key, and
            // anything else is sent.
            if (number == null || !TextUtils.isEmpty(number)) {
                json.put("employee_mobi_e164_or_code", number == null ? JSONObject.NULL : number);
            }
            if (platNo != null) {
                json.put("name", platNo.trim());
            }
            if (force != null) {
                json.put("force", force);
            }
            // In this overload a null start omits the key, so the body can carry only "enabled".
            if (start != null) {
                json.put("start", startToJson(start));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = json.toString();
        OidriverInfoListener listener = new OidriverInfoListener(this, enabled, callback, accountId, number, platNo, force, start);
        putRequest(params, Api.OidriverInfoResult.class, body, listener);
    }

    public void putOidriverCallers(final String accountId, final String area, final Boolean delStart, final Start start, final Callback3 callback) {
        // Fields passed as null are left out of the body.
        String params = serverUrl + "/accounts/" + accountId + "/oidriver-callers";
        JSONObject json = new JSONObject();
        try {
            if (area != null) {
                json.put("area", area);
            }
            if (delStart != null) {
                json.put("del_start", delStart);
            }
            if (start != null) {
                json.put("start", startToJson(start));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = json.toString();
        OidriverCallersListener listener = new OidriverCallersListener(this, callback, accountId, area, delStart, start);
        putRequest(params, Api.OidriverInfoResult.class, body, listener);
    }

    public void putParkingPhone(String accountId, boolean enabled, List<CarData> cars, final Callback2 callback) {
        // The leading constant and flag are passed unchanged on every call. Only enabled and cars
        // vary.
        Call<Api.ParkingPhoneInfo> call = apiInterface.putParkingPhone(accountId, new ParkingPhoneData(3, true, enabled, cars));
        enqueueCall(call, new ApiCallback<Api.ParkingPhoneInfo>() {
            @Override
            public void onSuccess(Api.ParkingPhoneInfo result) {
                // Without a group_user the call reports success with null and saves nothing
                // locally.
                if (result.data.group_user == null) {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                    return;
                }
                // The callback fires once the save finishes, whatever error the save reports, and
                // it carries the server's group_user.
                DataRepository.getInstance().saveParkingPhone(result.data.group_user, result.data.extend_cars, (error, results) -> {
                    if (callback != null) {
                        callback.onDone(0, result.data.group_user);
                    }
                });
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putPartiesPush(final String accountId, final String partyId, final DoNotPush doNotPush, final Callback2 callback) {
        // accountId is not sent to the server. It is used only for the local update after success.
        Call<Api.ErrorResult> call = apiInterface.putPartiesPush(partyId, new DoNotPushData(doNotPush));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                // The repository completes the callback on success, so no onDone call is made
                // here.
                DataRepository.getInstance().updatePartyDoNotPush(accountId, doNotPush, callback);
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putPollsDo(String pollId, List<String> items, final Callback2 callback) {
        JSONObject json = new JSONObject();
        try {
            // This overload sends "ver" 4, while the Callback3 overload sends 2.
            json.put("ver", 4);
            json.put("item_ids", new JSONArray(items));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.DoPollResult> call = apiInterface.putPollsDo(pollId, createRequestBodyForJson(json));
        enqueueCall(call, new ApiCallback<Api.DoPollResult>() {
            @Override
            public void onSuccess(Api.DoPollResult result) {
                if (callback != null) {
                    callback.onDone(0, result.data);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putPollsDo(String pollId, List<String> items, final Callback3 callback) {
        String params = serverUrl + "/polls/" + pollId + "/do";
        JSONObject json = new JSONObject();
        try {
            // This overload sends "ver" 2, while the Callback2 overload sends 4.
            json.put("ver", 2);
            json.put("item_ids", new JSONArray(items));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = json.toString();
        PollsDoListener listener = new PollsDoListener(this, callback, pollId, items);
        putRequest(params, Api.DoPollResult.class, body, listener);
    }

    /**
     * Every PUT goes through execute() with this listener.
     */
    public void putRequest(String url, Class<?> type, String body, OnResponseListener callback) {
        execute(url, com.android.volley.Request.Method.PUT, type, null, null, body, callback);
    }

    public void putScheduleImportant(String scheduleId, final boolean important, final Callback2 callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("important", important);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.ErrorResult> call = apiInterface.putScheduleImportant(scheduleId, createRequestBodyForJson(json));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                if (callback != null) {
                    // The callback echoes the requested value rather than anything read from the
                    // response.
                    callback.onDone(0, important);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putTimelineImportant(String timelineId, final boolean important, final Callback2 callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("important", important);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.ErrorResult> call = apiInterface.putTimelineImportant(timelineId, createRequestBodyForJson(obj));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                if (callback != null) {
                    callback.onDone(0, important);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putTimelineOpen(String timelineId, final boolean opened, final Callback2 callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("opened", opened);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.ErrorResult> call = apiInterface.putTimelineOpen(timelineId, createRequestBodyForJson(obj));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                if (callback != null) {
                    callback.onDone(0, opened);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void readAll(String accountId, final List<String> types, final Callback2 callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("types", new JSONArray(types));
        } catch (JSONException e) {
        }
        Call<Api.ErrorResult> call = apiInterface.putReadAll(accountId, createRequestBodyForJson(json));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                // Badges for the given types are summed from the local store and taken off the
                // room unread count. For example, with 10 unread and badges of 3 and 2, the count
                // becomes 5. Nothing here clamps the result at zero.
                int dm = 0;
                for (String type : types) {
                    dm += NotiTalkDB.getInstance().getBadge(accountId, type);
                }
                int roomUnread = ChatroomDB.getInstance().getRoomUnread(accountId);
                ChatroomDB.getInstance().updateRoomUnread(accountId, roomUnread - dm);
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void readAll(final String accountId, final Callback2 callback) {
        Call<Api.ErrorResult> call = apiInterface.putReadAll(accountId);
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                // Reading everything sets the local room unread count to 0, and the repository
                // completes the callback.
                DataRepository.getInstance().updateRoomUnread(accountId, 0, callback);
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void reauth(String account_id, String clientSecret, final Callback3 callback) {
        String url = serverUrl + "/auth/refresh";
        JSONObject obj = new JSONObject();
        try {
            obj.put("account_id", account_id);
            obj.put("client_secret", clientSecret);
            obj.put("device", DeviceUtil.getDeviceInfos(getContext()));
        } catch (JSONException e) {
        }
        postRequest(url, Api.AccessTokenInfo.class, obj.toString(), new OnResponseListener() {
            @Override
            public void onDone(boolean success, List<?> items, int statusCode, final String error) {
                AccessToken data = null;
                // AccessToken 저장하기
                if (success) {
                    // Only the last item is kept. An empty list leaves data null, so nothing is
                    // saved, but the callback still reports success.
                    for (int i = 0; i < items.size(); i++) {
                        data = (AccessToken) items.get(i);
                    }
                    if (data != null) {
                        PreferenceUtil.getInstance(getContext()).putAccessToken(data.token, data.client_secret);
                    }
                }
                if (callback != null) {
                    // On failure the second argument is the HTTP status code. On success it is the
                    // AccessToken, which may be null.
                    callback.onDone(toResultCode(success), !success ? statusCode : data, error);
                }
            }
        });
    }

    /**
     * This is a blocking call through call.execute(), so it must not run on the main thread, where
     * Android rejects network I/O. It returns 0 on success, the server's error code on a failed
     * response, and -1 on an IOException.
     */
    public int refreshToken() {
        int reuslt = -1;

        JSONObject json = new JSONObject();
        try {
            json.put("account_id", PreferenceUtil.getInstance().getAccountId());
            json.put("client_secret", PreferenceUtil.getInstance().getClientSecret());
            json.put("device", DeviceUtil.getDeviceInfos(App.context(), PreferenceUtil.getInstance().getDeviceId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = createRequestBodyForJson(json);
        Call<Api.AccessTokenInfo> call = apiInterface.postAuthRefresh(body);
        try {
            retrofit2.Response<Api.AccessTokenInfo> response = call.execute();
            if(response.body() == null || !response.body().success()) {
                Result errorResult = null;
                if(response.errorBody() != null) {
                    errorResult = ErrorUtils.parseError(response);
                }
                Result result = null;
                if(response.body() != null) {
                    result = response.body();
                }
                // The error body's code takes precedence over the code in a body that reports
                // failure.
                reuslt = errorResult != null ? errorResult.getErrCode() : result.getErrCode();
                if(errorResult != null) {
                    errorResult.getErrMsg();
                } else {
                    result.getErrMsg();
                }
                return reuslt;
            } else {
                // 토큰 갱신
                Api.AccessTokenInfo result = response.body();
                // A successful response without data still returns 0, and no token is stored.
                if (result != null && result.data != null) {
                    AccessToken data = result.data;
                    PreferenceUtil.getInstance().putAccessToken(data.token, data.client_secret);
                }
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return reuslt;
    }

    /**
     * This is the asynchronous form of the token refresh. On success it stores the new token pair
     * before calling back with (0, 0).
     */
    public void refreshToken(String account_id, String clientSecret, final Callback2 callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("account_id", account_id);
            obj.put("client_secret", clientSecret);
            obj.put("device", DeviceUtil.getDeviceInfos(App.getAppContext(), PreferenceUtil.getInstance().getDeviceId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.AccessTokenInfo> call = apiInterface.postAuthRefresh(createRequestBodyForJson(obj));
        enqueueCall(call, new ApiCallback<Api.AccessTokenInfo>() {
            @Override
            public void onSuccess(Api.AccessTokenInfo result) {
                AccessToken data = result.data;
                if (data != null) {
                    PreferenceUtil.getInstance().putAccessToken(data.token, data.client_secret);
                }
                if (callback != null) {
                    callback.onDone(0, 0);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void registerParkingSms(String id, String name, String phoneE164, String carNum, String arsYn, Callback2 callback) {
        JSONObject json = new JSONObject();

        try {
            if (name != null) {
                // Text fields are trimmed before sending, and null fields are omitted.
                json.put("name", name.trim());
            }
            if (phoneE164 != null) {
                json.put("phone_e164", phoneE164.trim());
            }
            if (carNum != null) {
                json.put("car_num", carNum.trim());
            }
            // Unlike the other fields, this key is always written. org.json drops a key put with a
            // null value, so a null arsYn still ends up leaving it out.
            json.put("ars_yn", arsYn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.ErrorResult> call = apiInterface.postParkingSms(id, createRequestBodyForJson(json));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                if (callback == null) {
                    return;
                }
                callback.onDone(0, null);
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback == null) {
                    return;
                }
                callback.onDone(-1, statusCode);
            }

        });
    }

    public void replyFileDelete(String type, String replyFileId, Callback3 callback) {
        String params = null;
        int typeValue = Board.getTypeValue(type);
        // Only type values 0, 1 and 2 map to an endpoint. Any other type returns without a request
        // and without calling the callback.
        switch (typeValue) {
            case 0: {
                params = serverUrl + "/notices/replies/files/" + replyFileId;
                break;
            }
            case 1: {
                params = serverUrl + "/schedules/replies/files/" + replyFileId;
                break;
            }
            case 2: {
                params = serverUrl + "/timelines/replies/files/" + replyFileId;
                break;
            }
            default: {
                return;
            }
        }
        DeleteReplyFileListener listener = new DeleteReplyFileListener(this, typeValue, replyFileId, callback, type);
        deleteRequest(params, Api.ErrorResult.class, null, listener);
    }

    public void replyNoticeComment(long reqNo, String replyId,
                                   String text, String emoticon,
                                   List<_Map> maps,
                                   String originalFile, String thumbnailFile, String fileName,
                                   Callback3 callback) {

        String params = serverUrl + "/notices/replies/" + replyId + "/comments";

        // 넣을 데이터가 없으면 아예 뺀다.
        JSONObject dataJson = new JSONObject();
        try {
            if (!TextUtils.isEmpty(text)) {
                dataJson.put("text", text);
            }
            if (!TextUtils.isEmpty(emoticon)) {
                dataJson.put("emoticon", emoticon);
            }
            if (maps != null) {
                dataJson.put("maps", new JSONArray(maps));
            }
            if (!TextUtils.isEmpty(originalFile)) {
                // This reads the image size from the local file on the calling thread. Index 0 is
                // the width and index 1 is the height.
                int[] imageWH = ImageUtil.getBitmapOfSize(originalFile);
                dataJson.put("width", imageWH[0]);
                dataJson.put("height", imageWH[1]);
            }
            if (!TextUtils.isEmpty(thumbnailFile)) {
                int[] imageWH = ImageUtil.getBitmapOfSize(thumbnailFile);
                dataJson.put("thumb_width", imageWH[0]);
                dataJson.put("thumb_height", imageWH[1]);
            }
            if (reqNo != 0) {
                dataJson.put("req_no", reqNo);
            }
        } catch (JSONException e) {
        }

        Params ps = new Params();
        // The JSON travels as a single "data" form field, while the files go as separate multipart
        // parts.
        ps.add("data", dataJson.toString());

        MultiPartRequest.FileData fd = new MultiPartRequest.FileData(originalFile, thumbnailFile, fileName);

        // The listener receives every argument of this call along with the callback.
        ListResponseRetryListener listener = new ListResponseRetryListener(this, callback, reqNo, replyId, text, emoticon, maps, originalFile, thumbnailFile, fileName);
        multipartRequest(params, Api.NoiceReply.class, null, ps, null, fd, null, listener);

    }

    public void replyScheduleComment(long req_no, String comment_id, String text, String emoticon, List<_Map> maps, String resized_path, String thumb_path, String content_type, Callbacks.Callback3 cb) {
        String url = serverUrl + "/schedules/replies/" + comment_id + "/comments";

        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(text))
                json.put("text", text);

            if (!TextUtils.isEmpty(emoticon))
                json.put("emoticon", emoticon);

            if (maps != null) {
                JSONArray array = new JSONArray(maps);
                json.put("maps", array);
            }

            // Dimensions are read from the files on disk. width/height come from resized_path and
            // thumb_width/thumb_height from thumb_path. Index 0 is the width and index 1 the
            // height.
            int[] size;
            if (!TextUtils.isEmpty(resized_path)) {
                size = ImageUtil.getBitmapOfSize(resized_path);
                json.put("width", size[0]);
                json.put("height", size[1]);
            }
            if (!TextUtils.isEmpty(thumb_path)) {
                size = ImageUtil.getBitmapOfSize(thumb_path);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }

            // A req_no of 0 means none, and the field is left out. The listener still receives the
            // raw value.
            if (req_no != 0)
                json.put("req_no", req_no);
        } catch (JSONException ignored) {
        }

        // All JSON fields travel as a single string part named "data" next to the file parts. A
        // JSONException above leaves only the fields put before it.
        Params params = new Params();
        params.add("data", json.toString());

        // Either path may be empty. The dimension fields for an empty path are then left out
        // above.
        MultiPartRequest.FileData data = new MultiPartRequest.FileData(resized_path, thumb_path, content_type);

        // The listener receives every argument of this call along with cb.
        ScheduleCommentReplyResponse response = new ScheduleCommentReplyResponse(this, cb, req_no, comment_id, text, emoticon, maps, resized_path, thumb_path, content_type);
        multipartRequest(url, Api.ScheduleReplys.class, null, params, null, data, null, response);

    }

    public void replyTimelineComment(long req_no, String comment_id, String text, String emoticon, List<_Map> maps, String resized_path, String thumb_path, String content_type, Callbacks.Callback3 cb) {
        String url = serverUrl + "/timelines/replies/" + comment_id + "/comments";
        JSONObject json = new JSONObject();
        try {

            if (!TextUtils.isEmpty(text))
                json.put("text", text);

            if (!TextUtils.isEmpty(emoticon))
                json.put("emoticon", emoticon);

            if (maps != null) {
                JSONArray array = new JSONArray(maps);
                json.put("maps", array);
            }

            int[] size;
            // Same size rules as replyScheduleComment: dimension fields only for non-empty paths.
            if (!TextUtils.isEmpty(resized_path)) {
                size = ImageUtil.getBitmapOfSize(resized_path);
                json.put("width", size[0]);
                json.put("height", size[1]);
            }
            if (!TextUtils.isEmpty(thumb_path)) {
                size = ImageUtil.getBitmapOfSize(thumb_path);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }

            if (req_no != 0)
                json.put("req_no", req_no);
        } catch (JSONException ignored) {
        }

        Params params = new Params();
        params.add("data", json.toString());

        MultiPartRequest.FileData data = new MultiPartRequest.FileData(resized_path, thumb_path, content_type);

        TimelineReplyListener timelineReplyListener = new TimelineReplyListener(this, cb, req_no, comment_id, text, emoticon, maps, resized_path, thumb_path, content_type);
        multipartRequest(url, Api.FreeBoardReplyGet.class, null, params, null, data, null, timelineReplyListener);
    }

    public void report(String groupId, String account_id, String name, String room_id, List<String> chat_ids, boolean isStopOiCall, Callbacks.Callback2 cb) {
        JSONObject json = new JSONObject();
        try {
            json.put("account_id", account_id);
            json.put("name", name);
            if (!Utils.isEmpty(room_id))
                json.put("room_id", room_id);
            // chat_ids is sent only when the list is non-empty, and room_id only when it is not
            // empty.
            if (chat_ids != null && !chat_ids.isEmpty()) {
                JSONArray ids = new JSONArray(chat_ids);
                json.put("chat_ids", ids);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enqueueCall(apiInterface.postAccusations(createRequestBodyForJson(json)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                // The local repository is updated only after the server accepts the accusation. cb
                // fires once, at the very end of whichever chain runs.
                DataRepository.getInstance().report(groupId, room_id, (i, o) -> {
                    // Without isStopOiCall the chain ends here and the block and contact syncs are
                    // skipped.
                    if (!isStopOiCall) {
                        if (cb != null) cb.onDone(0, null);
                        return;
                    }
                    // contacts 동기화 (차단리스트에 추가된 연락처가 있으면 클라이언트에 반영 필요)
                    ApiClient.this.getAccountBlocks(0, 1000, AccountBlockDB.getInstance().getSyncDate(), (i1, o1) -> {
                        // Contacts sync from their own last sync date with an empty map. cb
                        // reports 0 whether or not either sync succeeded.
                        syncContacts(MyAccount.getInstance().getId(), new HashMap<>(), AccountContactDB.getInstance().getSyncDate(), false, (i11, o11) -> {
                            if (cb == null) return;
                            cb.onDone(0, null);
                        });
                    });
                });
            }

            @Override
            public void onError(int code, String error) {
                if(cb == null) return;
                // On failure, cb gets -1 with the error code as its result, not a message.
                cb.onDone(-1, code);
            }
        });
    }

    /**
     * Report Exception Report Server
     */
    public void reportError(String exceptionStackTrace, Callbacks.Callback0 cb) {
        String url = serverUrl + "/error";
        JSONObject json = new JSONObject();
        try {
            // The stack trace is capped by getMaxByteString at 5120, so large traces are cut
            // before sending.
            json.put("error", getMaxByteString(exceptionStackTrace, 5120));
            json.put("device", DeviceUtil.getDeviceInfo(getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(url, Api.ErrorReportResult.class, json.toString(), new OnResponseListener() {
            @Override
            public void onDone(boolean result, List<?> resultData, int resultCode, String msg) {
                // A failed error report is only logged. It is never retried or passed on to cb.
                if (!result) {
                    Debug.error("#### report error fail. " + msg + "(" + resultCode + ")");
                }
                // cb runs on success and on failure alike, so callers cannot tell the two apart.
                if (cb != null) cb.onDone();
            }
        });
    }

    public void requestJoin(String groupId, String email, String name, Birthday birth, int sex, Home home, String recommender_id, String recommender_name, String primary, String thumb, String content_type, Callbacks.Callback3 cb) {
        String url = serverUrl + "/groups/" + groupId + "/request-join";

        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(email))
                json.put("email", email);

            if (!TextUtils.isEmpty(name))
                json.put("name", name);

            if (birth != null) {
                JSONObject jsonBirth = new JSONObject();
                // luna is always sent. year, month and day are each left out when empty.
                jsonBirth.put("luna", birth.luna);
                if (!TextUtils.isEmpty(birth.year))
                    jsonBirth.put("year", birth.year);
                if (!TextUtils.isEmpty(birth.month))
                    jsonBirth.put("month", birth.month);
                if (!TextUtils.isEmpty(birth.day))
                    jsonBirth.put("day", birth.day);
                json.put("birthday", jsonBirth);
            }
            // sex is always sent, even when no other profile field is.
            json.put("sex", sex);

            if (home != null) {
                JSONObject jsonHome = new JSONObject();
                // post_code is always sent with home. addr is only sent when not empty.
                jsonHome.put("post_code", home.post_code);
                if (!TextUtils.isEmpty(home.addr))
                    jsonHome.put("addr", home.addr);
                json.put("home", jsonHome);
            }
            // Recommender fields are independent. Either can be sent without the other.
            if (!TextUtils.isEmpty(recommender_id))
                json.put("recommender_id", recommender_id);
            if (!TextUtils.isEmpty(recommender_name))
                json.put("recommender_name", recommender_name);

            int[] size;
            if (!TextUtils.isEmpty(primary)) {
                size = ImageUtil.getBitmapOfSize(primary);
                json.put("width", size[0]);
                json.put("height", size[1]);
            }
            if (!TextUtils.isEmpty(thumb)) {
                size = ImageUtil.getBitmapOfSize(thumb);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }

        } catch (JSONException ignored) {
        }

        Params params = new Params();
        params.add("data", json.toString());

        MultiPartRequest.FileData data = new MultiPartRequest.FileData(primary, thumb, content_type);

        // The listener receives every argument, including both image paths.
        JoinRequestRetry response = new JoinRequestRetry(this, cb, groupId, email, name, birth, sex, home, recommender_id, recommender_name, primary, thumb, content_type);
        multipartRequest(url, Api.ErrorResult.class, null, params, null, data, null, response);
    }

    // 원콜 - Thinkall 전화 사용 등록
    public void requestThinkCall(String nickName, String phoneNumber, boolean isEntered, Callbacks.Callback2 cb) {
        Context context = App.getAppContext();
        // A non-empty nickname switches the request to "v2" and adds real_name, trimmed. Without
        // one, "v1" is sent with no real_name.
        boolean isNickNameRequested = !Utils.isEmpty(nickName);
        JSONObject json = new JSONObject();
        try {
            json.put("ver", isNickNameRequested ? "v2" : "v1");
            if (isNickNameRequested)
                json.put("real_name", nickName.trim());
            json.put("mobi_e164", phoneNumber);
            json.put("mobi_key", DeviceUtil.getMobiKey(context));
            json.put("lan", DeviceUtil.getLan(context));
            // for_join carries isEntered unchanged.
            json.put("for_join", isEntered);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = createRequestBodyForJson(json);
        enqueueCall(apiInterface.postThinkCall(body), new ApiCallback<Api.ThinkCallInfo>() {
            @Override
            public void onSuccess(Api.ThinkCallInfo data) {
                if (cb == null) return;
                // Success hands data.data to cb with status 0. Errors below pass -1 and the
                // numeric code.
                cb.onDone(0, data.data);
            }

            @Override
            public void onError(int code, String status_display) {
                if (cb == null) return;
                cb.onDone(-1, code);
            }
        });
    }

    // 원톡 - 가상 전화 사용 등록
    public void requestParkingPhoneCall(String phoneNumber, Callbacks.Callback2 cb) {
        JSONObject json = new JSONObject();
        try {
            // The phone number goes in the path, so the body holds only oicall_mode 1.
            // requestOiCall sends the same body through postRequest.
            json.put("oicall_mode", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = createRequestBodyForJson(json);
        enqueueCall(apiInterface.postOicallLogsRequest(phoneNumber, body), new ApiCallback<Api.OicallRequest>() {
            @Override
            public void onSuccess(Api.OicallRequest result) {
                if (cb == null) return;
                cb.onDone(0, result.data);
            }

            @Override
            public void onError(int code, String status_display) {
                if (cb == null) return;
                cb.onDone(-1, code);
            }
        });
    }

    public void requestOiCall(final String phone_number, final Callbacks.Callback3 cb) {
        String url = serverUrl + "/oicall-logs/" + phone_number + "/oicall-request";

        JSONObject json = new JSONObject();
        try {
            // The body holds only oicall_mode 1. The phone number goes in the URL path.
            json.put("oicall_mode", 1);
        } catch (JSONException ignored) {
        }

        postRequest(url, Api.oiCallLog.class, json.toString(), new OicallLogListener(this, cb, phone_number));
    }

    public void requestOiCallUsageHistory(final String phone_number, final String tran_id, final Callbacks.Callback3 cb) {
        String url = serverUrl + "/oicall-logs/caller";
        Params params = new Params();

        if (!TextUtils.isEmpty(tran_id)) {
            params.add("tran_id", tran_id);
        } else {
            final String result = "";
            final String msg = "empty tran id";
            cb.onDone(toResultCode(false), result, msg);
        }

        String tran_id_end = DBManager.getInstance().getTranId(false);
        // The end tran id from DBManager only decides whether putEndTranId runs. Its result is
        // ignored.
        if (!TextUtils.isEmpty(tran_id_end))
            putEndTranId(phone_number, tran_id, new Callbacks.Callback3() {
                @Override
                public void onDone(int statusCode, Object result, Object msg) {
                    // do nothing
                }
            });

        // The query carries tran_id only when it was non-empty.
        getRequest(url, Api.oiCallLogSub.class, params, new OiCallUsageHandler(this, phone_number, cb, tran_id));
    }

    public void requestOiCallUsageHistoryReceiver(final String account_id, final String phone, final Callbacks.Callback3 cb) {
        String url = serverUrl + "/calls/receiver";
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(phone))
                json.put("delegator_phone_e164", phone);

            if (!TextUtils.isEmpty(account_id))
                json.put("account_id", account_id);
        } catch (JSONException ignored) {
        }
        // Both fields are optional, so the body can be an empty JSON object when phone and
        // account_id are both empty.
        postRequest(url, Api.oiCallLogReceiver.class, json.toString(), new OiCallUsageHistoryListener(this, cb, account_id, phone));
    }

    public void scheduleCommentFileAdd(String groupId, String requestId, String account_id, String name, String req_reply_id, String resized_path, String thumb_path, String content_type, Callbacks.Callback3 cb) {
        // The target is the reply comment's id, and the other ids are only handed to the listener.
        String url = serverUrl + "/schedules/replies/comments/" + req_reply_id + "/files";

        JSONObject json = new JSONObject();
        try {
            int[] size;
            if (!TextUtils.isEmpty(resized_path)) {
                size = ImageUtil.getBitmapOfSize(resized_path);
                json.put("width", size[0]);
                json.put("height", size[1]);
            }
            if (!TextUtils.isEmpty(thumb_path)) {
                size = ImageUtil.getBitmapOfSize(thumb_path);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }
        } catch (JSONException e) {
        }

        Params params = new Params();
        params.add("data", json.toString());
        MultiPartRequest.FileData data = new MultiPartRequest.FileData(resized_path, thumb_path, content_type);

        ReplyCommentFileListener fileListener = new ReplyCommentFileListener(this, groupId, requestId, account_id, name, req_reply_id, resized_path, thumb_path, cb, content_type);
        multipartRequest(url, Api.NoticeReplyFileinfo.class, null, params, null, data, null, fileListener);
    }

    public void scheduleFileAdd(String groupId, String account_id, String requestId, String resized, String thumb, String image_path, String content_type, boolean doneAllSchedule, Callbacks.Callback3 cb) {
        String url = serverUrl + "/schedules/" + requestId + "/files";

        boolean isB2C = Group.isB2C(groupId);

        // Video인 경우 사이즈 얻어오기 위해서  image_path을 사용. b2c가 아닌 경우에 한한다.
        JSONObject json = new JSONObject();
        try {
            int[] size;
            // The B2C branch reads the size from resized only and leaves size null when resized is
            // empty. Other groups prefer image_path, which can be a video, and fall back to
            // resized when image_path is empty.
            if (isB2C) {
                size = TextUtils.isEmpty(resized) ? null : getMediaSize(resized);
            } else {
                size = TextUtils.isEmpty(image_path) ? getMediaSize(resized) : getMediaSize(image_path);
            }
            // width and height are always sent. They become 0 when no size was found, for example
            // a B2C upload with an empty resized path.
            json.put("width", size != null ? size[0] : 0);
            json.put("height", size != null ? size[1] : 0);
            if (!TextUtils.isEmpty(thumb)) {
                size = ImageUtil.getBitmapOfSize(thumb);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }
            // done_all is always sent, alongside the file.
            json.put("done_all", doneAllSchedule);
        } catch (JSONException ignored) {
        }

        Params params = new Params();
        params.add("data", json.toString());

        String primary = resized;
        // For non-B2C groups whose image_path is a video, the primary part is blanked. Only the
        // thumbnail and the original file at image_path are uploaded then.
        if (!isB2C && !TextUtils.isEmpty(image_path) && FileUtil.isVideoFile(image_path))
            primary = "";
        // The third FileData argument here is image_path, where the other upload methods pass
        // content_type. content_type still reaches the listener.
        MultiPartRequest.FileData data = new MultiPartRequest.FileData(primary, thumb, image_path);

        ScheduleFileListener scheduleFileListener = new ScheduleFileListener(this, groupId, account_id, requestId, content_type, isB2C, thumb, image_path, resized, cb, doneAllSchedule);
        multipartRequest(url, Api.ScheduleFileInfos.class, null, params, null, data, null, scheduleFileListener);

    }

    /**
     * 중요 일정 지정/해제 API
     */
    public void scheduleImportant(String id, final boolean important, final Callbacks.Callback3 cb) {
        String url = serverUrl + "/schedules/" + id + "/important";

        JSONObject json = new JSONObject();
        try {
            json.put("important", important);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener gets the id and flag so it can act on them once the call finishes.
        putRequest(url, Api.ErrorResult.class, json.toString(), new ScheduleImportantListener(this, cb, important, id));
    }

    public void scheduleModify(String id, String title, Content content, boolean important, boolean priority, String start_date, String end_date, List<_Map> maps, final Callbacks.Callback3 cb) {
        String url = serverUrl + "/schedules/" + id;

        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("start_dt", start_date);
            json.put("end_dt", end_date);
            json.put("important", important);
            json.put("allday", priority);
            // The content object is attached only when content is non-null. title, dates,
            // important and allday are always put.
            JSONObject contentObj = new JSONObject();
            if (content != null) {
                contentObj.put("type", content.type);
                contentObj.put("body", content.body);

                json.put("content", contentObj);
            }
            if (maps != null) {
                // The maps here go through mapsArrayToJson. The reply methods wrap the list with
                // new JSONArray(maps) instead.
                JSONArray array = mapsArrayToJson(maps);
                json.put("maps", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener receives every edited field along with the id.
        ScheduleResponseListener listener = new ScheduleResponseListener(this, id, cb, title, content, important, priority, start_date, end_date, maps);

        putRequest(url, Api.ScheduleModify.class, json.toString(), listener);
    }

    // [start] Schedule 댓글 Function
    public void scheduleReplies(long req_no, String card_id, String text, String emoticon, List<_Map> maps, String resized_path, String thumb_path, String content_type, Callbacks.Callback3 cb) {
        String url = serverUrl + "/schedules/" + card_id + "/replies";
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(text))
                json.put("text", text);
            if (!TextUtils.isEmpty(emoticon))
                json.put("emoticon", emoticon);
            if (maps != null) {
                JSONArray array = new JSONArray(maps);
                json.put("maps", array);
            }

            int[] size;
            if (!TextUtils.isEmpty(resized_path)) {
                size = ImageUtil.getBitmapOfSize(resized_path);
                json.put("width", size[0]);
                json.put("height", size[1]);
            }
            if (!TextUtils.isEmpty(thumb_path)) {
                size = ImageUtil.getBitmapOfSize(thumb_path);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }
            if (req_no != 0)
                json.put("req_no", req_no);
        } catch (JSONException e) {
        }

        Params params = new Params();
        params.add("data", json.toString());

        MultiPartRequest.FileData data = new MultiPartRequest.FileData(resized_path, thumb_path, content_type);

        ScheduleRepliesCallback repliesCallback = new ScheduleRepliesCallback(this, cb, req_no, card_id, text, emoticon, maps, resized_path, thumb_path, content_type);
        multipartRequest(url, Api.ScheduleReplys.class, null, params, null, data, null, repliesCallback);

    }

    public void scheduleReplyCommentModify(String comment_id, String text, String emoticon, final Callbacks.Callback3 cb) {
        String url = serverUrl + "/schedules/replies/comments/" + comment_id;
        JSONObject json = new JSONObject();
        try {
            // text and emoticon are put unconditionally, unlike the reply-create methods that skip
            // empty values.
            json.put("text", text);
            json.put("emoticon", emoticon);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ReplyCommentModifyListener listener = new ReplyCommentModifyListener(this, cb, comment_id, text, emoticon);
        putRequest(url, Api.ScheduleReplys.class, json.toString(), listener);
    }

    public void scheduleReplyFileAdd(String groupId, String requestId, String account_id, String reply_id, String resized_path, String thumb_path, String content_type, Callbacks.Callback3 cb) {
        String url = serverUrl + "/schedules/replies/" + reply_id + "/files";
        JSONObject json = new JSONObject();
        try {
            int[] size;
            // Dimension fields appear only for non-empty paths. With both paths empty, "data" is
            // an empty object.
            if (!TextUtils.isEmpty(resized_path)) {
                size = ImageUtil.getBitmapOfSize(resized_path);
                json.put("width", size[0]);
                json.put("height", size[1]);
            }
            if (!TextUtils.isEmpty(thumb_path)) {
                size = ImageUtil.getBitmapOfSize(thumb_path);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }

        } catch (JSONException e) {
        }

        Params params = new Params();
        params.add("data", json.toString());
        MultiPartRequest.FileData data = new MultiPartRequest.FileData(resized_path, thumb_path, content_type);

        ReplyFileAddListener listener = new ReplyFileAddListener(this, groupId, requestId, account_id, reply_id, resized_path, thumb_path, cb, content_type);
        multipartRequest(url, Api.ScheduleReplyFileinfo.class, null, params, null, data, null, listener);
    }

    public void scheduleReplyModify(String id, String text, String emoticon, final Callbacks.Callback3 cb) {
        String url = serverUrl + "/schedules/replies/" + id;
        JSONObject json = new JSONObject();
        try {
            json.put("text", text);
            json.put("emoticon", emoticon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ScheduleReplyListener listener = new ScheduleReplyListener(this, cb, id, text, emoticon);
        putRequest(url, Api.ScheduleReplys.class, json.toString(), listener);
    }

    public void scheduleReplyWrite(String card_id, String text, List<_Map> maps, final Callbacks.Callback3 cb) {
        // Unlike scheduleReplies, this posts plain JSON to "/replys" with no files or dimensions.
        String url = serverUrl + "/schedules/" + card_id + "/replys";
        JSONObject json = new JSONObject();
        try {
            json.put("text", text);
            if (maps != null) {
                JSONArray array = new JSONArray(maps);
                json.put("maps", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ScheduleReplyResponseHandler handler = new ScheduleReplyResponseHandler(this, cb, card_id, text, maps);

        postRequest(url, Api.ScheduleReplys.class, json.toString(), handler);
    }

    public void secessionGroup(final String groupId, final Callbacks.Callback3 cb) {
        String url = serverUrl + "/groups/" + groupId + "/users/me";
        // "users/me" targets the signed-in account. No body is sent.
        deleteRequest(url, Api.ErrorResult.class, null, new SecessionGroupListener(this, groupId, cb));
    }

    public void secessionParty(final String userId, final String partyId, final String groupId, Callbacks.Callback3 callback) {
        String server = serverUrl + "/accounts/" + groupId + "/from-party";

        JSONObject data = new JSONObject();
        try {
            data.put("party_id", partyId);
        } catch (JSONException e) {
        }

        // A DELETE that carries a JSON body. groupId goes in the path and partyId goes in the
        // body.
        String params = data.toString();
        SecessionPartyListener listener = new SecessionPartyListener(this, userId, partyId, callback, groupId);
        deleteRequest(server, Api.ErrorResult.class, params, listener);
    }

    // 인증 메일 발송
    public void sendAuthCodeToEmail(String email, final Callbacks.Callback2 listener) {

        JSONObject data = new JSONObject();
        try {
            data.put("lan", DeviceUtil.getLan(App.getAppContext()));
            data.put("target", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<Api.AuthCodeInfo> call = apiInterface.postAuthCodeEmail(createRequestBodyForJson(data));
        enqueueCall(call, new ApiCallback<Api.AuthCodeInfo>() {
            @Override
            public void onSuccess(Api.AuthCodeInfo authCodeInfo) {
                if (listener != null) {
                    // On success the second argument is the auth code, or "" when the response has
                    // no data. On error it is the integer resultCode, so receivers must check the
                    // first argument before reading the second.
                    listener.onDone(0, (authCodeInfo.data != null) ? authCodeInfo.data.auth_code : "");
                }
            }

            @Override
            public void onError(int resultCode, String message) {
                if (listener != null) {
                    listener.onDone(-1, resultCode);
                }
            }
        });
    }

    public long sendChatFile(final String userId,
                             final String userName,
                             final String roomId,
                             final long req_no,
                             final boolean bomb,
                             final String file,
                             final String videoPath,
                             final String thumb,
                             final String emoticon) {
        JSONObject data = new JSONObject();
        try {
            int[] orgSize;
            // The original size comes from file when it is non-empty, and from videoPath
            // otherwise. The thumbnail size always comes from thumb.
            if (!TextUtils.isEmpty(file)) {
                orgSize = getMediaSize(file);
            } else {
                orgSize = getMediaSize(videoPath);
            }
            int[] thumbSize = getMediaSize(thumb);
            data.put("req_no", req_no);
            data.put("bomb", bomb);
            data.put("width", orgSize[0]);
            data.put("height", orgSize[1]);
            data.put("thumb_width", thumbSize[0]);
            data.put("thumb_height", thumbSize[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Params params = new Params();
        params.add("data", data.toString());
        // The return value is always -1.
        return -1;
    }

    public void sendChatMessage(final String userId,
                                final String userName,
                                final String roomId,
                                final long req_no,
                                final String message,
                                final String emoticon,
                                final boolean bomb,
                                final _Map map,
                                final Callbacks.Callback3 callback) {
        final String server = serverUrl + "/chatrooms/" + roomId + "/chat";
        JSONObject data = new JSONObject();
        try {
            data.put("req_no", req_no);
            data.put("msg", message);
            // An empty emoticon is omitted rather than sent as "". The map object is added only
            // when map is non-null.
            if (!TextUtils.isEmpty(emoticon)) {
                data.put("emoticon", emoticon);
            }
            data.put("bomb", bomb);
            if (map != null) {
                JSONObject jmap = new JSONObject();
                jmap.put("center", map.center);
                jmap.put("zoom", map.getZoom());
                jmap.put("address", map.address);
                jmap.put("static_url", map.static_url);
                data.put("map", jmap);
            }
        } catch (JSONException e) {
        }

        String postData = data.toString();
        Debug.trace("@@@@@@@@@@@ sendChatMessage data = " + postData);
        ChatSend.send(server, userName, roomId, userId, req_no, postData, Api.ChatIdInfo.class, new ChatSend.Callback() {

            @Override
            public void onSendComplete(long reqNo, String groupId, String userId, String roomId, Result response) {

                // A null response yields null data, yet the callback still gets result code 0.
                // Only the first row of the response is read.
                final Api.ChatIdInfo.Data chatidInfo = (response != null) ? (Api.ChatIdInfo.Data) ((Api.ChatIdInfo) response).getRows().get(0) : null;

                if (callback != null) {
                    // Success passes the parsed chat id data and a null third argument.
                    callback.onDone(0, chatidInfo, null);
                }
            }

            @Override
            public void onSendCanceled(long reqNo, String groupId, String userId, String roomId) {
                if (callback != null) {
                    // Cancellation and failure both report -1 as the first argument. A third
                    // argument of -1 marks a cancel, while a failure carries the server's
                    // errorCode there instead.
                    callback.onDone(-1, reqNo, -1);
                }
            }

            @Override
            public void onSendProgress(long reqNo, String groupId, String userId, String roomId, float progress) {

            }

            @Override
            public void onSendError(long reqNo, String userName, String groupId, String roomId, int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onDone(-1, reqNo, errorCode);
                }
            }
        });
    }

    public void sendConfirmPartyInvitation(final String targetUserId,
                                           final String senderUserId,
                                           final String invitationId,
                                           final Callbacks.Callback3 callback) {
        String server = serverUrl + "/parties/" + targetUserId + "/users";
        JSONObject data = new JSONObject();
        try {
            // senderUserId is sent as group_id and only when non-empty. targetUserId fills the
            // /parties/{id} path segment.
            if (!TextUtils.isEmpty(senderUserId)) {
                data.put("group_id", senderUserId);
            }
            data.put("invitation_id", invitationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String param = data.toString();
        ReAuthConfirmPartyInvitationListener listener = new ReAuthConfirmPartyInvitationListener(this, callback, targetUserId, senderUserId, invitationId);
        postRequest(server, Api.ErrorResult.class, param, listener);
    }

    public void sendInvitations(final String targetUserId,
                                final String senderUserId,
                                final List<InvitaionTarget> targets,
                                final Callbacks.Callback3 callback) {
        String server = serverUrl + "/invitations";

        JSONObject data = new JSONObject();
        try {
            // targetUserId is sent as group_id and senderUserId as party_id.
            if (!TextUtils.isEmpty(targetUserId)) {
                data.put("group_id", targetUserId);
            }
            data.put("party_id", senderUserId);

            // The target array is left out when the list is null or empty, not sent as an empty
            // array.
            if (targets != null && targets.size() > 0) {
                JSONArray jtargets = new JSONArray();
                for (InvitaionTarget target : targets) {
                    JSONObject jtarget = new JSONObject();
                    jtarget.put("inv_type", target.inv_type);
                    jtarget.put("value", target.value);
                    jtargets.put(jtarget);
                }
                data.put("target", jtargets);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = data.toString();
        SendInvitationsListener listener = new SendInvitationsListener(this, callback, targetUserId, senderUserId, targets);
        postRequest(server, Api.ErrorResult.class, params, listener);
    }

    public void setBadges(String targetUserId,
                          String targetGroupId,
                          String targetPartyId,
                          String invId,
                          final Callbacks.Callback3 callback) {
        String server = serverUrl + "/accounts/" + targetUserId + "/badges";

        JSONObject data = new JSONObject();
        try {
            data.put("group_id", targetGroupId);
            // party_id is optional here, while group_id and type are always put. A null group_id
            // still drops out of the body, because put(name, null) removes the key.
            if (!TextUtils.isEmpty(targetPartyId)) {
                data.put("party_id", targetPartyId);
            }
            data.put("type", invId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = data.toString();
        BadgesListener listener = new BadgesListener(this, callback, targetUserId, targetGroupId, targetPartyId, invId);
        putRequest(server, Api.ErrorResult.class, params, listener);
    }

    // Shop Code Check
    public void shopCodeCheck(String groupCode, String mobile, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/code";

        Params params = new Params();
        // Each lookup key is added only when non-empty. With both empty the GET goes out with no
        // query fields.
        if (!TextUtils.isEmpty(groupCode)) {
            params.add("group_code", groupCode);
        }
        if (!TextUtils.isEmpty(mobile)) {
            params.add("mobi_e164", mobile);
        }
        ShopCodeCheckListener listener = new ShopCodeCheckListener(this, callback, groupCode, mobile);
        getRequest(server, Api.ShopCodeCheck.class, params, listener);
    }

    public void syncCategories(String groupId, String syncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/" + groupId + "/categories";

        boolean expired = DateUtil.isOverDay(syncDt, Consts.EXPIRED_SYNC_DAY);
        // If the stored date is older than Consts.EXPIRED_SYNC_DAY days, an empty sync date is
        // sent instead. The listener still gets the original syncDt along with the expired flag,
        // so it can tell the two cases apart.
        String useSyncDt = (expired) ? "" : syncDt;
        Params params = new Params();
        params.add("category_sync_dt", useSyncDt);

        CategoriesListener listener = new CategoriesListener(this, callback, expired, groupId, syncDt);
        getRequest(server, Api.Categories.class, params, listener);
    }

    public void syncChatrooms(String groupId, String syncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/chatrooms/recent";

        boolean expired = DateUtil.isOverDay(syncDt, Consts.EXPIRED_SYNC_DAY);
        String useSyncDt = (expired) ? "" : syncDt;
        ApiClient.Params params = new ApiClient.Params();
        params.add("group_id", groupId);
        // The chatroom list always asks for version 0 of the response format.
        params.add("ver", Integer.toString(0));
        params.add("sync_dt", useSyncDt);

        ChatroomListResponseListener listener = new ChatroomListResponseListener(this, expired, groupId, callback, syncDt);
        getRequest(server, Api.ChatroomList.class, params, listener);
    }

    // 연락처 동기화
    public void syncContact(String groupId, Map<String, String> contacts, String syncDt, boolean reSend, Callbacks.Callback3 callback) {
        String server = serverUrl + "/accounts/" + groupId + "/contacts/multi";
        // Sent through postRequest. syncContacts below sends the same version and fields through
        // the Retrofit interface instead.
        String version = "v2";
        JSONObject data = new JSONObject();
        try {
            data.put("ver", version);
            data.put("contacts", mapToJson(contacts));
            data.put("sync_dt", syncDt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = data.toString();
        AccountContactSyncListener listener = new AccountContactSyncListener(this, reSend, callback, groupId, contacts, syncDt);
        postRequest(server, Api.AccountContactInfo.class, params, listener);
    }

    public void syncContacts(String groupId, final Map<String, String> contacts, String syncDt, final boolean reSend, final Callbacks.Callback2 listener) {
        String version = "v2";
        Call<Api.AccountContactInfo> call = apiInterface.postContacts(groupId, new ContactsBodyData(version, contacts, syncDt));
        enqueueCall(call, new ApiCallback<Api.AccountContactInfo>() {
            @Override
            public void onSuccess(Api.AccountContactInfo accountContactInfo) {
                // With data present, the repository saves it and is handed the listener to report
                // completion, which may be null. Without data, the listener is told 0, 0 directly
                // and nothing is saved.
                if (accountContactInfo.data != null) {
                    DataRepository.getInstance().saveAccountContactInfo(accountContactInfo.data, contacts, reSend, listener);

                }
                else {
                    if (listener != null) {
                        listener.onDone(0, 0);
                    }
                }

            }

            @Override
            public void onError(int resultCode, String message) {
                // Errors report -1 with the HTTP or API result code as the second argument.
                if (listener != null) {
                    listener.onDone(-1, resultCode);
                }

            }
        });

    }

    // 자유게시판 동기화
    public void syncFreeBoard(String groupId, String partyId, String timelineSyncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/timelines";

        Params params = new Params();
        params.add("group_id", groupId);
        params.add("party_id", partyId);
        // Unlike syncTimeline, this sends timelineSyncDt as given, with no expiry check. It also
        // always adds group_id and party_id, even when they are empty.
        params.add("timeline_sync_dt", timelineSyncDt);
        FreeBoardSyncListener listener = new FreeBoardSyncListener(this, callback, groupId, partyId, timelineSyncDt);
        getRequest(server, Api.FreeBoardSync.class, params, listener);
    }

    // 그룹 정보 가져오기
    public void syncGetGroup(String groupId, final boolean withUsage, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/" + groupId;

        Params params = new Params();
        // Sent as the literal strings "true"/"false", since Params holds only strings.
        params.add("with_usage", (withUsage) ? "true" : "false");
        GroupInfoResponseListener listener = new GroupInfoResponseListener(this, groupId, callback, withUsage);
        getRequest(server, Api.GetGroupInfo.class, params, listener);
    }

    public void syncGroupSenders(String groupId, final String stSyncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/" + groupId + "/senders";

        boolean expired = DateUtil.isOverDay(stSyncDt, Consts.EXPIRED_SYNC_DAY);
        String useSyncDt = (expired) ? "" : stSyncDt;
        Params params = new Params();
        params.add("sender_sync_dt", useSyncDt);
        // Sender sync always requests version "1" of the response format.
        params.add("ver", "1");

        GroupSendersSyncResponse listener = new GroupSendersSyncResponse(this, expired, groupId, callback, stSyncDt);
        getRequest(server, Api.GetGroupSenders.class, params, listener);
    }

    // 그룹 사용자 정보 가져오기
    public void syncGroupUsers(String groupId, final String stGroupSyncDt, final String stInvitationSyncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/" + groupId + "/users";

        Params params = new Params();
        params.add("group_sync_dt", stGroupSyncDt);
        params.add("invitation_sync_dt", stInvitationSyncDt);

        SyncGroupUsersCallback listener = new SyncGroupUsersCallback(this, callback, groupId, stGroupSyncDt, stInvitationSyncDt);
        getRequest(server, Api.GroupUserInfos.class, params, listener);
    }

    // 그룹정보 가져오기
    public void syncGroups(final String stGroupSyncDt, final String stInvitationSyncDt, final Callbacks.Callback3 callback) {
        // Same endpoint and parameters as syncGroupsSub. The two differ only in the listener that
        // handles the result.
        String server = serverUrl + "/groups";

        Params params = new Params();
        params.add("group_sync_dt", stGroupSyncDt);
        params.add("invitation_sync_dt", stInvitationSyncDt);

        GroupSyncHandler listener = new GroupSyncHandler(this, callback, stGroupSyncDt, stInvitationSyncDt);
        getRequest(server, Api.GroupInfos.class, params, listener);
    }

    public void syncGroupsBanner(final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/banner";
        GroupsBannerListener listener = new GroupsBannerListener(this, callback);
        // Passing null params sends the GET with no query fields.
        getRequest(server, Api.GroupsInfo.class, null, listener);
    }

    public void syncGroupsRequestJoin(final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/enabled-request-join";

        SyncGroupsRequestJoinCallback listener = new SyncGroupsRequestJoinCallback(this, callback);
        getRequest(server, Api.GroupsInfo.class, null, listener);
    }

    public void syncGroupsSub(String stGroupSyncDt, String stInvitationSyncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups";

        Params params = new Params();
        params.add("group_sync_dt", stGroupSyncDt);
        params.add("invitation_sync_dt", stInvitationSyncDt);

        BackgroundDoneListener listener = new BackgroundDoneListener(this, callback, stGroupSyncDt, stInvitationSyncDt);
        getRequest(server, Api.GroupInfos.class, params, listener);
    }

    public void syncMessage(final String msgId, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/messages/" + msgId;

        MessageListener listener = new MessageListener(this, callback, msgId);
        getRequest(server, Api.getMessage.class, null, listener);
    }

    // 공지사항 동기화
    public void syncNotice(String groupId, String partyId, String syncDt, String messageSyncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/notices";

        String stNoticeSyncDt = "";
        String stMessageSyncDt = "";
        boolean expired = DateUtil.isOverDay(syncDt, Consts.EXPIRED_SYNC_DAY);
        if (expired) {
            // Expiry clears both dates together. A stale notice date also discards the message
            // date, even if that one is recent. The "" initial values above are always
            // overwritten.
            stNoticeSyncDt = stMessageSyncDt = "";
        } else {
            stNoticeSyncDt = syncDt;
            stMessageSyncDt = messageSyncDt;
        }
        Params params = new Params();
        if (!TextUtils.isEmpty(groupId)) {
            params.add("group_id", groupId);
        }
        params.add("party_id", partyId);
        params.add("notice_sync_dt", stNoticeSyncDt);
        params.add("message_sync_dt", stMessageSyncDt);
        NoticeSyncListener listener = new NoticeSyncListener(this, expired, groupId, partyId, callback, syncDt, messageSyncDt);
        getRequest(server, Api.NoticeSync.class, params, listener);
    }

    // 통화 로그 동기화
    public void syncOicallLog(String mobile, String startDt, String endDt, final int offset, final int limit, final boolean onlySucc, final Callbacks.Callback3 callback) {
        // mobile fills the path segment where other group endpoints put a group id.
        String server = serverUrl + "/groups/" + mobile + "/users/oicall-log";
        Params params = new Params();
        params.add("start_dt", startDt);
        params.add("end_dt", endDt);
        // offset and limit page the log. For example, offset 20 with limit 20 asks for the third
        // page of 20 entries.
        params.add("offset", String.valueOf(offset));
        params.add("limit", String.valueOf(limit));
        params.add("only_succ", (onlySucc) ? "true" : "false");
        SyncOicallLogListener listener = new SyncOicallLogListener(this, mobile, callback, startDt, endDt, offset, limit, onlySucc);
        getRequest(server, Api.GetOicallLog.class, params, listener);
    }

    public void syncOnlyGroupUser(String userId, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/users/" + userId;
        SyncOnlyGroupUserCallback listener = new SyncOnlyGroupUserCallback(this, callback, userId);
        getRequest(server, Api.GroupUserInfo.class, null, listener);
    }

    // 파트 사용자 정보 가져오기
    public void syncPartyUsers(String partyId, String groupId, String stPartyUserSyncDt, final String stInvitationSyncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/parties/" + partyId + "/users";

        Params params = new Params();
        params.add("group_id", groupId);
        params.add("party_user_sync_dt", stPartyUserSyncDt);
        // Only null skips invitation_sync_dt. An empty string is still sent as an empty parameter.
        if (stInvitationSyncDt != null) {
            params.add("invitation_sync_dt", stInvitationSyncDt);
        }
        SyncPartyUsersCallback listener = new SyncPartyUsersCallback(this, callback, partyId, groupId, stPartyUserSyncDt, stInvitationSyncDt);
        getRequest(server, Api.PartyUserInfos.class, params, listener);
    }

    // 파트정보 가져오기
    public void syncPartys(String groupId, String stPartySyncDt, final String stInvitationSyncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/" + groupId + "/parties";

        Params params = new Params();
        params.add("party_sync_dt", stPartySyncDt);
        params.add("invitation_sync_dt", stInvitationSyncDt);

        SyncPartysCallback listener = new SyncPartysCallback(this, callback, groupId, stPartySyncDt, stInvitationSyncDt);
        getRequest(server, Api.PartyInfos.class, params, listener);
    }

    public void syncSchedule(String groupId, String partyId, String syncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/schedules";

        boolean expired = DateUtil.isOverDay(syncDt, Consts.EXPIRED_SYNC_DAY);
        String stScheduleSyncDt = (expired) ? "" : syncDt;
        Params params = new Params();
        params.add("group_id", groupId);
        params.add("party_id", partyId);
        params.add("schedule_sync_dt", stScheduleSyncDt);

        ScheduleSyncListener listener = new ScheduleSyncListener(this, expired, groupId, partyId, callback, syncDt);
        getRequest(server, Api.ScheduleSync.class, params, listener);
    }

    // 피드 조회 (타임라인 동기화)
    public void syncTimeline(String groupId, String partyId, String syncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/timelines";

        boolean expired = DateUtil.isOverDay(syncDt, Consts.EXPIRED_SYNC_DAY);
        String useSyncDt = (expired) ? "" : syncDt;
        Params params = new Params();
        // Empty ids are left out of the query entirely rather than sent as empty values. The sync
        // date is always sent, and may be "" after expiry.
        if (!TextUtils.isEmpty(groupId))
            params.add("group_id", groupId);
        if (!TextUtils.isEmpty(partyId))
            params.add("party_id", partyId);
        params.add("timeline_sync_dt", useSyncDt);

        TimelineSyncListener listener = new TimelineSyncListener(this, expired, groupId, partyId, callback, syncDt);
        getRequest(server, Api.FreeBoardSync.class, params, listener);
    }

    // 자유게시판에 타임라인 댓글 파일 등록
    public void timelineCommentFileAdd(String strategicCode, String partyId, String timelineId, String replyId, String commentId, String orgPath, String thumbPath, String multipartFiledName, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/timelines/replies/comments/" + commentId + "/files";
        JSONObject jparams = new JSONObject();
        try {
            if (!TextUtils.isEmpty(orgPath)) {
                // Width and height are sent only for paths that are non-empty. Each comes from
                // ImageUtil.getBitmapOfSize as [width, height].
                int[] orgSize = ImageUtil.getBitmapOfSize(orgPath);
                jparams.put("width", orgSize[0]);
                jparams.put("height", orgSize[1]);
            }
            if (!TextUtils.isEmpty(thumbPath)) {
                int[] thumbSize = ImageUtil.getBitmapOfSize(thumbPath);
                jparams.put("thumb_width", thumbSize[0]);
                jparams.put("thumb_height", thumbSize[1]);
            }
        } catch (JSONException e) {
        }

        Params params = new Params();
        params.add("data", jparams.toString());

        // FileData is built even when orgPath or thumbPath is empty. The JSON above simply lacks
        // size fields for a missing file.
        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(orgPath, thumbPath, multipartFiledName);

        TimelineReplyCommentFileListener listener = new TimelineReplyCommentFileListener(this, strategicCode, partyId, timelineId, replyId, commentId, orgPath, thumbPath, callback, multipartFiledName);
        // The nulls are the unused slots of multipartRequest. Only the data field and the files
        // are sent.
        multipartRequest(server, Api.NoticeReplyFileinfo.class, null, params, null, fileData, null, listener);
    }

    public void timelineImportant(String timelineId, boolean important, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/timelines/" + timelineId + "/important";

        JSONObject data = new JSONObject();
        try {
            data.put("important", important);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = data.toString();
        TimelineImportantListener listener = new TimelineImportantListener(this, callback, important, timelineId);
        // A PUT whose body holds only the important flag. The listener is given the same flag and
        // timelineId.
        putRequest(server, Api.ErrorResult.class, params, listener);
    }

    public void timelineModify(String timelineId, String title, Content content, boolean opened, boolean important, List<_Map> maps, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/timelines/" + timelineId;

        JSONObject data = new JSONObject();
        try {
            data.put("title", title);
            data.put("important", important);

            final JSONObject jobjContent = new JSONObject();
            // content is added only when non-null, and then with both type and body. maps is added
            // only when non-null, and an empty list is still sent as an empty array.
            if (content != null) {
                jobjContent.put("type", content.type);
                jobjContent.put("body", content.body);
                data.put("content", jobjContent);
            }
            data.put("opened", opened);
            if (maps != null) {
                JSONArray aryMaps = mapsArrayToJson(maps);
                data.put("maps", aryMaps);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = data.toString();
        // The listener receives every original argument along with the result.
        TimelineModifyCallback listener = new TimelineModifyCallback(this, timelineId, callback, title, content, important, opened, maps);
        putRequest(server, Api.timelineModify.class, params, listener);
    }

    public void timelineReplies(long req_no,
                                String strategicCode,
                                String message,
                                String emoticon,
                                List<_Map> maps,
                                String orgPath,
                                String thumbPath,
                                String multipartFiledName,
                                final Callbacks.Callback3 callback) {
        String server = serverUrl + "/timelines/" + strategicCode + "/replies";

        JSONObject data = new JSONObject();
        try {
            if (!TextUtils.isEmpty(message)) {
                data.put("text", message);
            }
            if (!TextUtils.isEmpty(emoticon)) {
                data.put("emoticon", emoticon);
            }
            if (maps != null) {
                JSONArray aryMaps = new JSONArray(maps);
                data.put("maps", aryMaps);
            }
            if (!TextUtils.isEmpty(orgPath)) {
                int[] orgSize = ImageUtil.getBitmapOfSize(orgPath);
                data.put("width", orgSize[0]);
                data.put("height", orgSize[1]);
            }
            if (!TextUtils.isEmpty(thumbPath)) {
                int[] thumbSize = ImageUtil.getBitmapOfSize(thumbPath);
                data.put("thumb_width", thumbSize[0]);
                data.put("thumb_height", thumbSize[1]);
            }
            // A req_no of 0 means none, so the field is omitted.
            if (req_no != 0) {
                data.put("req_no", req_no);
            }
        } catch (JSONException e) {
        }

        Params params = new Params();
        params.add("data", data.toString());

        // The reply fields go as a single JSON string under the "data" form field, next to the
        // files.
        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(orgPath, thumbPath, multipartFiledName);

        TimelineRepliesCallback listener = new TimelineRepliesCallback(this, strategicCode, callback, req_no, message, emoticon, maps, orgPath, thumbPath, multipartFiledName);
        multipartRequest(server, Api.FreeBoardReplyGet.class, null, params, null, fileData, null, listener);
    }

    public void timelineReplyCommentModify(String commentId, String text, String emoticon, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/timelines/replies/comments/" + commentId;

        JSONObject data = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key. A null text or emoticon therefore
            // drops that field from the body instead of sending JSON null.
            data.put("text", text);
            data.put("emoticon", emoticon);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = data.toString();
        TimelineReplyCommentModifyListener listener = new TimelineReplyCommentModifyListener(this, callback, commentId, text, emoticon);
        // The response is parsed as Api.FreeBoardReplyGet, the same type timelineReplies uses.
        putRequest(server, Api.FreeBoardReplyGet.class, params, listener);
    }

    public void timelineReplyModify(String timelineId, String msg, String emoticon, net.brabevel.common.util.Callbacks.Callback3 done) {
        String url = serverUrl + "/timelines/replies/" + timelineId;
        JSONObject data = new JSONObject();
        try {
            data.put("text", msg);
            data.put("emoticon", emoticon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putRequest(url, Api.FreeBoardReplyGet.class, data.toString(), new TimelineReplyModifyListener(this, done, timelineId, msg, emoticon));
    }

	public void timelineReplyWrite(String timelineId, String reply, List<_Map> maps, net.brabevel.common.util.Callbacks.Callback3 done) {
		String url = serverUrl + "/timelines/" + timelineId + "/replys";
		JSONObject data = new JSONObject();
		try {
			data.put("text", reply);

			// A null list leaves the "maps" key out entirely rather than sending an empty array.
			if (maps != null)
				data.put("maps", new JSONArray(maps));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest(url, Api.FreeBoardTimelineReply.class, data.toString(), new TimelineReplyWriteListener(this, done, timelineId, reply, maps));
	}

    public void timelineShare(String timelineId, boolean open, net.brabevel.common.util.Callbacks.Callback3 done) {
        String url = serverUrl + "/timelines/" + timelineId + "/open";
        JSONObject data = new JSONObject();
        try {
            data.put("opened", open);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putRequest(url, Api.ErrorResult.class, data.toString(), new TimelineShareListener(this, done, open, timelineId));
    }

    public void transeLateLeader(String partyUserId, net.brabevel.common.util.Callbacks.Callback3 done) {
        String url = serverUrl + "/parties/users/" + partyUserId + "/admin";
        // The PUT carries no body; the target is named entirely by the path.
        putRequest(url, Api.ErrorResult.class, null, new ReauthForwarder(this, done, partyUserId));
    }

    public void updateAccount(String id, String email, String mobiPhoneE164, String name, String real_name, String introduce, int sex, boolean luna, String year, String month, String day, boolean delImg, String msgImgPath, String thumbImgPath, final String oldAndroidImgUrl, Cert cert, final net.brabevel.common.util.Callbacks.Callback3 done) {
        String url = serverUrl + "/accounts/" + id;

        JSONObject data = new JSONObject();
        try {
            data.put("email", email);
            data.put("lan", net.brabevel.oitalk.App.getLan());
            data.put("nation", net.brabevel.oitalk.App.getSimNation());
            // Null becomes "" so the name key is always present; JSONObject.put with a null value
            // would drop the key instead.
            data.put("name", name != null ? name.trim() : "");
            data.put("real_name", real_name != null ? real_name.trim() : "");
            // A null email or introduce removes the key, so the body then has no such field at
            // all.
            data.put("introduce", introduce);
            data.put("image_del", delImg);

            if (!TextUtils.isEmpty(msgImgPath)) {
                // The size is only sent with a new image; wh[0] goes out as width and wh[1] as
                // height.
                int[] wh = net.brabevel.common.util.image.ImageUtil.getBitmapOfSize(msgImgPath);
                data.put("width", wh[0]);
                data.put("height", wh[1]);
            }

            if (!TextUtils.isEmpty(thumbImgPath)) {
                int[] wh = net.brabevel.common.util.image.ImageUtil.getBitmapOfSize(thumbImgPath);
                data.put("thumb_width", wh[0]);
                data.put("thumb_height", wh[1]);
            }

            data.put("sex", sex);

            JSONObject birthday = new JSONObject();
            birthday.put("luna", luna);
            birthday.put("year", year);
            birthday.put("month", month);
            birthday.put("day", day);

            data.put("birthday", birthday);

            if (cert != null) {
                // Unlike the short overload, which nests cert as an object, this sends it as a
                // Gson-built JSON string inside the data object.
                data.put("cert", new Gson().toJson(cert));
            }
        } catch (JSONException e) {
        }

        Params params = new Params();
        // The whole JSON body travels as one multipart text field named "data", next to the image
        // parts.
        params.add("data", data.toString());
        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(msgImgPath, thumbImgPath, oldAndroidImgUrl);

        multipartRequest(url, 2, Api.AccountInfo.class, null, params, null, fileData, null, new AccountUpdateCallback(this, delImg, done, id, email, mobiPhoneE164, name, real_name, introduce, sex, luna, year, month, day, msgImgPath, thumbImgPath, oldAndroidImgUrl, cert));
    }

    /**
     * This overload changes only email, language, nation, name and cert, and sends no image parts.
     */
    public void updateAccount(String id, String email, String name, Cert cert, final net.brabevel.common.util.Callbacks.Callback3 done) {
        String url = serverUrl + "/accounts/" + id;

        JSONObject data = new JSONObject();
        try {
            data.put("email", email);
            data.put("lan", net.brabevel.oitalk.App.getLan());
            data.put("nation", net.brabevel.oitalk.App.getSimNation());
            data.put("name", name != null ? name.trim() : "");

            if (cert != null) {
                JSONObject cert_j = new JSONObject();

                // Each cert field is copied only when non-null, so unset fields are absent rather
                // than sent as null.
                if (cert.org_type != null)
                    cert_j.put("org_type", cert.org_type);
                if (cert.enc_msg != null)
                    cert_j.put("enc_msg", cert.enc_msg);
                if (cert.cert_num != null)
                    cert_j.put("cert_num", cert.cert_num);
                if (cert.date != null)
                    cert_j.put("date", cert.date);
                if (cert.ci != null)
                    cert_j.put("ci", cert.ci);
                if (cert.di != null)
                    cert_j.put("di", cert.di);
                if (cert.tel_no != null)
                    cert_j.put("tel_no", cert.tel_no);
                if (cert.tel_com_cd != null)
                    cert_j.put("tel_com_cd", cert.tel_com_cd);
                if (cert.birthday != null)
                    cert_j.put("birthday", cert.birthday);
                if (cert.nation != null)
                    cert_j.put("nation", cert.nation);
                if (cert.sex != null)
                    cert_j.put("sex", cert.sex);
                if (cert.name != null)
                    cert_j.put("name", cert.name);
                if (cert.result != null)
                    cert_j.put("result", cert.result);
                if (cert.cert_met != null)
                    cert_j.put("cert_met", cert.cert_met);
                if (cert.ip != null)
                    cert_j.put("ip", cert.ip);
                if (cert.m_name != null)
                    cert_j.put("m_name", cert.m_name);
                if (cert.m_birthDay != null)
                    cert_j.put("m_birthDay", cert.m_birthDay);
                if (cert.m_gender != null)
                    cert_j.put("m_gender", cert.m_gender);
                if (cert.plus_info != null)
                    cert_j.put("plus_info", cert.plus_info);

                data.put("cert", cert_j);
            }
        } catch (JSONException e) {
        }

        Params params = new Params();
        params.add("data", data.toString());

        // All-null file data means the multipart request carries no image.
        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(null, null, null);

        multipartRequest(url, 2, Api.AccountInfo.class, null, params, null, fileData, null, new UpdateAccountResponseListener(this, done, id, email, name, cert));
    }

    public void updateAccountBlockType(String accountId, String contactAccountId, String type, net.brabevel.common.util.Callbacks.Callback2 done) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Callback2 gets 0 with null on success and -1 with the server error code on failure.
        enqueueCall(apiInterface.putAccountBlocks(accountId, createRequestBodyForJson(data)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                // Local block state changes only after the server accepts, so a failed call leaves
                // the stored rows as they were.
                AccountBlockDB.getInstance().updateType(accountId, type);
                // The contact row is keyed by the signed-in account and the contact, while the
                // block row is keyed by accountId alone.
                AccountContactDB.getInstance().updateBlockType(MyAccount.getInstance().getId(), contactAccountId, type);
                if (done != null)
                    done.onDone(0, null);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (done != null)
                    done.onDone(-1, errorCode);
            }
        });
    }

    public void updateDevice(final net.brabevel.common.util.Callbacks.Callback2 done) {
        JSONObject data = new JSONObject();
        try {
            data.put("device", DeviceUtil.getDeviceInfosToJson(getContext(), PreferenceUtil.getInstance().getDeviceId()));
        } catch (JSONException e) {
            if (done != null)
                done.onDone(-1, 0);
        }
        enqueueCall(apiInterface.putDevice(createRequestBodyForJson(data)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                // Version and language are stored only after the server accepts the device info,
                // and are read again at that moment.
                PreferenceUtil.getInstance().putVerAndLan(DeviceUtil.getAppVersion(ApiClient.this.getContext()), DeviceUtil.getLan(ApiClient.this.getContext()));
                if (done != null)
                    done.onDone(0, 0);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (done != null)
                    done.onDone(-1, errorCode);
            }
        });
    }

    public void updateDevice(final net.brabevel.common.util.Callbacks.Callback3 done) {
        String url = serverUrl + "/device";

        JSONObject data = new JSONObject();
        try {
            data.put("device", DeviceUtil.getDeviceInfos(getContext()));
        } catch (JSONException e) {
            if (done != null)
                done.onDone(-1, 0, 0);
        }

        putRequest(url, Api.ErrorResult.class, data.toString(), new OnResponseListener() {
            @Override
            public void onDone(boolean isSucceed, List<?> items, int errorCode, String errorMsg) {
                if(isSucceed){
                    // Same stored values as the other overload, but through separate setters and
                    // only on success.
                    PreferenceUtil.getInstance(getContext()).setAppVersion(DeviceUtil.getAppVersion(getContext()));
                    PreferenceUtil.getInstance(getContext()).setCurrentLanguage(DeviceUtil.getLan(getContext()));
                }

                if (done != null)
                    done.onDone(toResultCode(isSucceed), errorCode, errorMsg);
            }
        });
    }

    public void updateGroupUser(final String id, final String email, String real_name, List<String> departs, final String name, final String introduce, String mobiPhone, final int member_type, final boolean delImg, String msgImgPath, String thumbImgPath, final String oldAndroidImgUrl, boolean markup_agree, Birthday birthday, int sex, String address, String reg_no, String level, String etc0, String etc1, String etc2, final net.brabevel.common.util.Callbacks.Callback3 done) {
        String url;
        // Agreeing to the markup sends the same profile to a different endpoint.
        if (markup_agree)
            url = serverUrl + "/groups/users/" + id + "/profile-n-agree";
        else
            url = serverUrl + "/groups/users/" + id;

        JSONObject data = new JSONObject();
        try {
            // These keys are always present: null becomes "", while the optional keys below are
            // sent only when non-null.
            data.put("email", email != null ? email : "");
            data.put("lan", net.brabevel.oitalk.App.getLan());
            data.put("nation", net.brabevel.oitalk.App.getSimNation());
            data.put("name", name != null ? name : "");
            data.put("introduce", introduce != null ? introduce : "");
            data.put("mobi_phone", mobiPhone != null ? mobiPhone : "");
            data.put("image_del", delImg);
            if (departs != null) {
                JSONArray departs_j = new JSONArray(departs);
                data.put("departments", departs_j);
            }
            if (reg_no != null)
                data.put("reg_no", reg_no);
            if (level != null)
                data.put("level", level);
            if (etc0 != null)
                data.put("etc0", etc0);
            if (etc1 != null)
                data.put("etc1", etc1);
            if (etc2 != null)
                data.put("etc2", etc2);
            if (birthday != null) {
                JSONObject obj = new JSONObject();
                obj.put("luna", birthday.luna);
                // Empty birthday parts are left out, but the luna flag is always included.
                if (!TextUtils.isEmpty(birthday.year))
                    obj.put("year", birthday.year);
                if (!TextUtils.isEmpty(birthday.month))
                    obj.put("month", birthday.month);
                if (!TextUtils.isEmpty(birthday.day))
                    obj.put("day", birthday.day);
                data.put("birthday", obj);
            }
            // Any negative sex means "not given" and omits the key; 0 and above are sent.
            if (sex > -1)
                data.put("sex", sex);
            if (address != null) {
                JSONObject obj = new JSONObject();
                // The address is wrapped as {"addr": address} under the "home" key.
                obj.put("addr", address);
                data.put("home", obj);
            }
            if (!TextUtils.isEmpty(msgImgPath)) {
                final int[] wh = net.brabevel.common.util.image.ImageUtil.getBitmapOfSize(msgImgPath);
                data.put("width", wh[0]);
                data.put("height", wh[1]);
            }
            if (!TextUtils.isEmpty(thumbImgPath)) {
                int[] wh = net.brabevel.common.util.image.ImageUtil.getBitmapOfSize(thumbImgPath);
                data.put("thumb_width", wh[0]);
                data.put("thumb_height", wh[1]);
            }
        } catch (JSONException e) {
        }

        Params params = new Params();
        params.add("data", data.toString());
        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(msgImgPath, thumbImgPath, oldAndroidImgUrl);

        multipartRequest(url, 2, Api.GroupUserInfo.class, null, params, null, fileData, null, new UpdateGroupUserListener(this, id, done, email, real_name, departs, name, introduce, mobiPhone, member_type, delImg, msgImgPath, thumbImgPath, oldAndroidImgUrl, markup_agree, birthday, sex, address, reg_no, level, etc0, etc1, etc2));
    }

    public void updateGroupUser(final String id, List<String> departs, String reg_no, final net.brabevel.common.util.Callbacks.Callback3 done) {
        String url = serverUrl + "/groups/users/" + id;

        JSONObject data = new JSONObject();
        try {
            if (departs != null) {
                JSONArray departs_j = new JSONArray(departs);
                data.put("departments", departs_j);
            }
            // Here reg_no is sent under the "etc0" key, while the long overload sends it as
            // "reg_no" and etc0 separately.
            if (reg_no != null)
                data.put("etc0", reg_no);
        } catch (JSONException e) {
        }

        Params params = new Params();
        params.add("data", data.toString());

        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(null, null, null);

        multipartRequest(url, 2, Api.GroupUserInfo.class, null, params, null, fileData, null, new GroupUserUpdateListener(this, done, id, departs, reg_no));
    }

    public void updateParkingSms(final String id, String parkingId, String phoneE164, String carNumber, String smsReceivedYn, final net.brabevel.common.util.Callbacks.Callback2 done) {
        JSONObject data = new JSONObject();
        try {
            // Values are trimmed and sent only when non-null; a null smsReceivedYn drops "ars_yn"
            // too.
            if (parkingId != null)
                data.put("name", parkingId.trim());
            if (phoneE164 != null)
                data.put("phone_e164", phoneE164.trim());
            if (carNumber != null)
                data.put("car_num", carNumber.trim());
            data.put("ars_yn", smsReceivedYn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enqueueCall(apiInterface.putParkingSms(id, createRequestBodyForJson(data)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                if (done == null)
                    return;
                done.onDone(0, null);
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (done == null)
                    return;
                done.onDone(-1, errorCode);
            }
        });
    }

    public void updatePartyInfo(String partyId, String name, String desc, String extId, boolean delImg, String patternName, String msgImgPath, String thumbImgPath, String oldAndroidImgUrl, net.brabevel.common.util.Callbacks.Callback3 done) {
        String url = serverUrl + "/parties/" + partyId;

        JSONObject data = new JSONObject();
        try {
            data.put("name", name);
            // desc, group_id and pattern_name are left out when empty, while name and image_del
            // are always put.
            if (!TextUtils.isEmpty(desc))
                data.put("desc", desc);
            data.put("image_del", delImg);
            if (!TextUtils.isEmpty(extId))
                data.put("group_id", extId);
            if (!TextUtils.isEmpty(patternName)) {
                data.put("pattern_name", patternName);
            }
            if (!TextUtils.isEmpty(msgImgPath)) {
                final int[] wh = net.brabevel.common.util.image.ImageUtil.getBitmapOfSize(msgImgPath);
                data.put("width", wh[0]);
                data.put("height", wh[1]);
            }
            if (!TextUtils.isEmpty(thumbImgPath)) {
                int[] wh = net.brabevel.common.util.image.ImageUtil.getBitmapOfSize(thumbImgPath);
                data.put("thumb_width", wh[0]);
                data.put("thumb_height", wh[1]);
            }
        } catch (JSONException e) {
        }

        Params params = new Params();
        params.add("data", data.toString());
        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(msgImgPath, thumbImgPath, oldAndroidImgUrl);

        multipartRequest(url, 2, Api.PartyInfo.class, null, params, null, fileData, null, new ReAuthRetryListListener(this, done, partyId, name, desc, extId, delImg, patternName, msgImgPath, thumbImgPath, oldAndroidImgUrl));
    }

    public void updatePushAlert(String chatroomId, boolean enable, final net.brabevel.common.util.Callbacks.Callback2 done) {
        JSONObject data = new JSONObject();
        try {
            // The server takes the strings "on" and "off", not a boolean.
            data.put("value", enable ? "on" : "off");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enqueueCall(apiInterface.putPushAlert(chatroomId, createRequestBodyForJson(data)), new ApiCallback<Api.PushAlertInfo>() {
            @Override
            public void onSuccess(Api.PushAlertInfo result) {
                // done fires only after the local repository update completes, and it reports the
                // requested enable value, not anything read back.
                DataRepository.getInstance().updateChatroomPushAlert(chatroomId, enable, (error, msg) -> {
                    if (done == null)
                        return;
                    done.onDone(0, enable);
                });
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (done == null)
                    return;
                done.onDone(-1, errorCode);
            }
        });
    }

    public void updateReadAll(String chatroomId, net.brabevel.common.util.Callbacks.Callback3 done) {
        String url = serverUrl + "/chatrooms/" + chatroomId + "/readall";
        putRequest(url, Api.ErrorResult.class, null, new ReadAllListener(this, done, chatroomId));
    }

    public void urlPreviewRequest(final String url, final net.brabevel.common.util.Callbacks.Callback3 done) {
        String requestUrl = serverUrl + "/graph";
        // An empty url returns before any request, and done is never called in that case.
        if (TextUtils.isEmpty(url))
            return;

        StringBuilder httpUrl = new StringBuilder();
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            httpUrl.append("http://");
        }
        httpUrl.append(url);
        String _url = httpUrl.toString().replace("(", "");

        JSONObject data = new JSONObject();
        try {
            data.put("url", _url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the request body carries the normalized address; send receives the url exactly as
        // the caller passed it.
        GetUrlPreview.send(url, requestUrl, 1, data.toString(), null, Api.UrlPreviewInfo.class, new GetUrlPreview.Callback() {
            @Override
            public void onSendProgress(float percent) {
            }

            @Override
            public void onSendCanceled() {
                // A cancel is reported as a failure with code -1 and an empty message.
                if (done != null) {
                    done.onDone(-1, -1, "");
                }
            }

            @Override
            public void onSendComplete(Result result) {
                // The cast relies on UrlPreviewInfo being the class passed to send above.
                Api.UrlPreviewInfo urlPreviewInfo = (Api.UrlPreviewInfo) result;
                if (done != null)
                    done.onDone(0, urlPreviewInfo, null);
            }

            @Override
            public void onSendError(int errorCode, String errorMsg) {
                if (done != null)
                    done.onDone(-1, errorCode, errorMsg);
            }
        });
    }

    public void verify(final net.brabevel.common.util.Callbacks.Callback2 done) {
        Context context = net.brabevel.oitalk.App.context();
        JSONObject data = new JSONObject();
        try {
            data.put("app_ver", DeviceUtil.getAppVersion(context));
            data.put("os_type", DeviceUtil.getOSType());
            data.put("os_ver", DeviceUtil.getOSVer());
            data.put("model", DeviceUtil.getModel());
            data.put("app_name", DeviceUtil.getAppPackageName(context));

            // The phone number is included only when the account has one.
            if (!Utils.isEmpty(MyAccount.getInstance().getMobiE164()))
                data.put("mobi_e164", MyAccount.getInstance().getMobiE164());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enqueueCall(apiInterface.postVerify(createRequestBodyForJson(data)), new ApiCallback<Api.VerifyInfo>() {
            @Override
            public void onSuccess(Api.VerifyInfo result) {
                Verify verify = result.data;
                if (verify != null) {
                    // With no config, oicall mode is stored as 0 and oidriver as disabled; with no
                    // data at all, neither value is touched.
                    OicallDB.getInstance().insertOicallMode(verify.config != null ? verify.config.oicall_mode : 0);
                    PreferenceUtil.getInstance().setDisableOidriver(verify.config != null ? verify.config.disable_oidriver : true);
                }
                if (done == null)
                    return;
                // done can receive a null verify when the response had no data.
                done.onDone(0, verify);
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (done == null)
                    return;
                done.onDone(-1, errorCode);
            }
        });
    }
}
