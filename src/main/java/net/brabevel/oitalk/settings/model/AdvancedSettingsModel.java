package net.brabevel.oitalk.settings.model;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

import net.brabevel.common.fcm.FCMBuilder;
import net.brabevel.common.fcm.FCMHelper;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.database.HolidayTablesDB;
import net.brabevel.oitalk.settings.presenter.AdvancedSettingsContract;

/**
 * @brief 상세 설정 모델
 * - API 관련 처리
 */
public class AdvancedSettingsModel extends BaseModel<AdvancedSettingsContract.OnAdvancedSettingsListener> {

	/**
	 * @brief 계정 정보 보관
	 */
	private Account account;

	/**
	 * @brief 생성자
	 * @param context 컨텍스트 정보
	 */
	public AdvancedSettingsModel(Context context) {
		// The caller is expected to call init() before the getters; until then account is null and
		// they return empty strings.
		super(context);
	}

	/**
	 * @brief 액티비티 초기화
	 * @param intent 자신을 실행시킨 외부 인텐트 정보
	 */
	@Override
	public void init(final Intent intent) {
		super.init(intent);

		// If cloning fails, account stays null and the getters below return empty strings instead
		// of throwing.
		try {
			account = MyAccount.getInstance()
							.get().clone();
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @brief 액티비티 초기화 해제
	 */
	@Override
	public void uninit() {
		account = null;
		super.uninit();
	}

	/**
	 * @brief 캐시 삭제
	 */
	public void clearCache() {
		// Starts the clear-cache chain: app caches, Glide memory, blocks, contacts, groups,
		// chatrooms, holiday tables, then onClearCacheDone.
		executeBackgroundThread(() -> clearAppCaches());
	}

	/**
	 * @brief 계정 차단 목록 가져오기
	 * @param callback 콜백 객체
	 */
	public void getAccountBlocks(final Callbacks.Callback0 callback) {
		// The result code is not checked; the callback runs whether the request succeeds or fails.
		ApiClient.getInstance()
						.getAccountBlocks(0, 0, "", (code, obj) -> onAccountBlocksDone(callback, code, obj));
	}

	/**
	 * @brief 이메일 반환
	 * @return 이메일
	 */
	public String getEmail() {
		return account != null ? account.getEmail() : "";
	}

	/**
	 * @brief 파이어베이스 인스턴스 아이디 반환
	 * @details 성공 또는 실패시 콜백 호출
	 * @param resultCallback 콜백 객체
	 */
	public void getFirebaseInstanceId(final Callbacks.Callback2 resultCallback) {
		FCMHelper.with(getAppContext())
						.setOnFirebaseInstanceIdListener(new FCMBuilder.OnFirebaseInstanceIdListener() {
							@Override
							public void onDone(String token) {
								if (resultCallback != null) {
									// The token is always reported with code 0. On error this
									// callback is not called at all; only the listener hears about
									// it.
									resultCallback.onDone(0, token);
								}
							}

							@Override
							public void onError(int errorCode) {
								// Errors are reported to the listener on the main thread. Nothing
								// is reported if the listener is already gone.
								executeMainThread(new Runnable() {
									@Override
									public void run() {
										if (getListener() == null) return;
										getListener().onGoogleApiAvailabilityError(errorCode, 9000);
									}
								});
							}
						})
						.getToken();
	}

	/**
	 * @brief 휴일 테이블 가져오기
	 * @param callback 콜백 객체
	 */
	public void getHolidayTables(final Callbacks.Callback0 callback) {
		String date = HolidayTablesDB.getInstance()
						.getSyncDate();
		ApiClient.getInstance()
						.getHolidayTables("", date, (code, obj) -> onHolidayTablesDone(callback, code, obj));
	}

	/**
	 * @brief 국내용 전화번호 반환
	 * @return 국내 사용자용 전화번호
	 */
	public String getNationalPhoneNumber() {
		if (account == null) return "";
		return PhoneNumberUtils.formattedNationalPhoneNumber(account.getPhoneNumberE164(), DeviceUtil.getSimRegionCode(getAppContext()));
	}

	/**
	 * @brief 전화번호 반환
	 * @return 전화번호
	 */
	public String getPhoneNumber() {
		return account != null ? account.getPhoneNumber() : "";
	}

	/**
	 * @brief 전화번호부 동기화
	 * @param callback 콜백 객체
	 */
	public void syncContacts(final Callbacks.Callback1 callback) {
		PhoneBook.getInstance()
						.sync(getAppContext(), true, (code, obj1, obj2, obj3) -> uploadContacts(callback, code, obj1, obj2, obj3));
	}

	//---------------------------------------------------------------------------------------------
	// private methods
	//---------------------------------------------------------------------------------------------

	/**
	 * @brief 캐시 삭제
	 */
	private void clearAppCaches() {
		// Glide's memory cache has to be cleared on the main thread, so this step is posted back
		// to it.
		App.caches();

		executeMainThread(() -> clearGlideMemory());
	}

	/**
	 * @brief 계정 차단 목록 가져오기 완료시 처리
	 * @param callback 콜백 객체
	 * @param code 응답 결과
	 * @param obj 응답 데이터
	 */
	private static void onAccountBlocksDone(Callbacks.Callback0 callback, int code, Object obj) {
		// callback 관련 처리
		if (callback == null) return;

		// The callback runs for any code, so the clear-cache chain continues past a failed block
		// fetch.
		callback.onDone();
	}

	/**
	 * @brief Glide 메모리 캐시 삭제 후 다시 로드
	 */
	private void clearGlideMemory() {
		GlideApp.get(getAppContext())
						.clearMemory();
		// Server data is reloaded only after both caches are cleared.
		loadAccountBlocksThenSync();
	}

	/**
	 * @brief 동기화 과정 로드
	 */
	private void loadAccountBlocksThenSync() {
		getAccountBlocks(() -> syncAll());
	}

	/**
	 * @brief 모든것 동기화
	 */
	private void syncAll() {
		// Each later step starts whatever result code the previous step returned.
		syncContacts((code) -> loadGroupsThenSync(code));
	}

	/**
	 * @brief 채팅방 정보 가져오기 완료시 처리
	 * @param callback 콜백 객체
	 * @param code 응답 결과
	 * @param obj 응답 데이터
	 */
	private static void onChatroomsDone(Callbacks.Callback1 callback, int code, Object obj) {
		if (callback != null) {
			callback.onDone(code);
		}
	}

	/**
	 * @brief 그룹 정보 처리 완료
	 * @param callback 콜백 객체
	 * @param code 응답 결과
	 * @param obj 응답 데이터
	 */
	private static void onGroupsDone(Callbacks.Callback1 callback, int code, Object obj) {
		if (callback != null) {
			callback.onDone(code);
		}
	}

	/**
	 * @brief 휴일 테이블 가져오기 완료시 처리
	 * @param callback 콜백 객체
	 * @param code 응답 결과
	 * @param obj 응답 데이터
	 */
	private static void onHolidayTablesDone(Callbacks.Callback0 callback, int code, Object obj) {
		// callback 관련 처리
		if (callback != null) {
			callback.onDone();
		}
	}

	/**
	 * @brief 그룹 정보 로드
	 * @param code 응답 결과
	 */
	private void loadGroupsThenSync(final int code) {
		getGroups((code2) -> loadGroupsStep(code2));
	}

	/**
	 * @brief 그룹 정보 로드 완료 후 다음 단계 진행
	 * @param code 응답 결과
	 */
	private void loadGroupsStep(final int code) {
		// This calls back at once with 0, so loading chatrooms always follows loading groups.
		completeWithZeroFallback((code2) -> loadChatroomsStep(code2));
	}

	/**
	 * @brief 그룹 정보 가져오기
	 * @param callback 콜백 객체
	 */
	private void getGroups(final Callbacks.Callback1 callback) {
		ApiClient.getInstance()
						.getGroups("", "", (code, obj) -> onGroupsDone(callback, code, obj));
	}

	/**
	 * @brief 채팅방 정보 가져오기
	 * @param callback 콜백 객체
	 */
	private void getChatrooms2(final Callbacks.Callback1 callback) {
		ApiClient.getInstance()
						.getChatrooms("000000010000010001000000", "", (code, obj) -> onChatroomsDone(callback, code, obj));
	}

	/**
	 * @brief 채팅방 정보 로드
	 * @param code 응답 결과
	 */
	private void loadChatroomsStep(final int code) {
		getChatrooms2((code2) -> onChatroomsStepDone(code2));
	}

	/**
	 * @brief 채팅방 로드 정보 처리
	 * - 휴일 테이블 가져오기 진행
	 * @param code 응답 결과
	 */
	private void onChatroomsStepDone(final int code) {
		// This calls back at once with 0, so the holiday tables always load after the chatrooms.
		completeWithZero((code2) -> loadHolidayTables(code2));
	}

	/**
	 * @brief 휴일 테이블 가져오기
	 * @param code 응답 결과
	 */
	private void loadHolidayTables(final int code) {
		// This is the last step; the listener hears about it only after the holiday tables return.
		getHolidayTables(() -> notifyCacheCleared());
	}

	/**
	 * @brief 캐시 삭제 완료 통보
	 */
	private void notifyCacheCleared() {
		// 상세 설정 화면 이벤트 처리 위임
		if (getListener() != null) {
			getListener().onClearCacheDone();
		}
	}

	/**
	 * @brief 전화번호부 동기화 완료 후 연락처 업로드
	 * @param callback 콜백 객체
	 * @param code 응답 결과
	 * @param changedContacts 변경된 연락처 정보
	 * @param obj2 응답 데이터
	 * @param obj3 응답 데이터
	 */
	private static void uploadContacts(final Callbacks.Callback1 callback, int code, Object changedContacts, Object obj2, Object obj3) {
		// A null or empty change map skips the upload and reports 0, so the chain still moves on.
		Map map = changedContacts != null ? (Map) changedContacts : null;
		if (map != null && !map.isEmpty()) {
			// The id comes from the MyAccount singleton, not from the cloned account field, so
			// this works even if init() failed to clone.
			String id = MyAccount.getInstance()
							.getId();
			ApiClient.getInstance()
							.syncContacts(id, map, "", true, (code2, obj4) -> onContactsUploaded(callback, code2, obj4));
		} else if (callback != null) {
			callback.onDone(0);
		}
	}

	/**
	 * @brief 연락처 업로드 완료 후 처리 결과 콜백 호출
	 * @param callback 콜백 객체
	 * @param code 응답 결과
	 * @param obj 응답 데이터
	 */
	private static void onContactsUploaded(Callbacks.Callback1 callback, int code, Object obj) {
		if (callback != null) {
			callback.onDone(code);
		}
	}

	/**
	 * @brief code 0 결과로 콜백 호출
	 * @param callback 콜백 객체
	 */
	private void completeWithZeroFallback(final Callbacks.Callback1 callback) {
		if (callback != null) {
			callback.onDone(0);
		}
	}

	/**
	 * @brief code 0 결과로 콜백 호출
	 * @param callback 콜백 객체
	 */
	private void completeWithZero(final Callbacks.Callback1 callback) {
		if (callback != null) {
			callback.onDone(0);
		}
	}
}
