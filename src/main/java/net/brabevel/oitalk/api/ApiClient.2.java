package net.brabevel.oitalk.api;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.Sec;
import net.brabevel.oitalk.api.model.SyncDate;
import net.brabevel.oitalk.api.model.Target;
import net.brabevel.oitalk.api.model.TranId;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.api.retrofit.APIInterface;
import net.brabevel.oitalk.api.retrofit.ApiCallback;
import net.brabevel.oitalk.api.volley.http.HttpExecutor;
import net.brabevel.oitalk.chat.Chatrooms;
import net.brabevel.oitalk.database.AccountBlockDB;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.DataRepository;
import net.brabevel.oitalk.organization.Groups;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ApiClient {
	Context context;

	private APIInterface apiInterface;
	/**
	 * Read once when the class loads. Later changes in Consts are not picked up.
	 */
	private static String serverUrl = Consts.getServerUrl();
	private static String fidoServerUrl = Consts.getFidoServerUrl();
	private VolleyHttpExecutor volleyExecutor;
	private HttpExecutor httpExecutor;

	
	
	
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

		postRequest(reqUrl, Api.Schedules.class, jData.toString(), new ScheduleInsertListener(callback, groupId, partyId, sec, title, content, maps, departments, haveFile, allDay, startDt,endDt,opened,reqNo,aloneId));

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

		getRequest(reqUrl, Api.DepartmentLists.class, params, new DepartmentListListener(overDay,groupId,callback,time));
	}

	// 하위부서 조회.
	public void SyncDepartmentListSub(final String groupId, final String groupuserId,Callbacks.Callback3 callback) {
		String reqUrl = serverUrl + "/groups/users/" + groupuserId + "/own-departments";

		Params params = new Params();

		if (!TextUtils.isEmpty(groupuserId)) {
			params.add("group_user_id", groupuserId);
		}

		getRequest(reqUrl, Api.DepartmentListsSub.class, null,new DepartmentSubListener(groupId,callback,groupuserId));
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

		getRequest(reqUrl, Api.DepartmentNameLists.class, params, new DepartmentNameSyncListener(overDay, groupId, callback, time));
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

		getRequest(reqUrl, Api.GroupUsers.class, params, new GroupUsersListener(callback3,callback1, overDay, groupId, isForceSync, time, offset, limit));
	}

	public void TimelineGoodCancel(final String groupId, String partyId, final String timelineId, final String accountId, Callbacks.Callback3 callback) {
	
		String reqUrl = serverUrl + "/timelines/" + timelineId + "/goods";

		// DELETE with no body. The ids are kept only for the listener.
		deleteRequest(reqUrl, Api.ErrorResult.class, null, new TimelineGoodCancelListener(callback, groupId, partyId, timelineId, accountId));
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
		getRequest(serverUrl + "/auth/fido", 3, Api.AuthFido.class, null, new AuthFidoListener(callback));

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

		getRequest(reqUrl, Api.ThinkCallState.class, params, new AuthThinkCallback(callback,tran_id));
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

}
