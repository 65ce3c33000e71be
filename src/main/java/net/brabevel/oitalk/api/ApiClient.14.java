package net.brabevel.oitalk.api;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import java.util.List;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.model.Birthday;
import net.brabevel.oitalk.api.model.Cert;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.model.Verify;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.api.retrofit.APIInterface;
import net.brabevel.oitalk.api.retrofit.ApiCallback;
import net.brabevel.oitalk.api.volley.MultiPartRequest;
import net.brabevel.oitalk.database.AccountBlockDB;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.DataRepository;
import net.brabevel.oitalk.database.OicallDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

	/**
	 * Read once when the class is initialized, so every URL below uses this copy for the life of
	 * the process.
	 */
	private static String serverUrl = Consts.getServerUrl();

	private APIInterface apiInterface;

	// Holds the lazily created singleton instance.
	private static class InstanceHolder {
		/**
		 * Class initialization runs once, so concurrent first callers still get a single instance.
		 */
		private static final ApiClient instance = new ApiClient();
	}

	public interface OnResponseListener {
		void onDone(boolean isSucceed, List<?> items, int errorCode, String errorMsg);
	}

	public interface OnProgressListener{
		void onProgress(float percent, long totalBytes);
	}

	public static class Params{
		private ContentValues values;

		public Params(){
			values = new ContentValues();
		}

		/**
		 * ContentValues keeps one value per name, so adding an existing name replaces it.
		 */
		public void add(String name, String value){
			values.put(name, value);
		}

		public ContentValues items(){
			return values;
		}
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
        putRequest(url, Api.FreeBoardReplyGet.class, data.toString(), new TimelineReplyListener2(this, done, timelineId, msg, emoticon));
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

        multipartRequest(url, 2, Api.AccountInfo.class, null, params, null, fileData, null, new AccountCertCallback(this, done, id, email, name, cert));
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
