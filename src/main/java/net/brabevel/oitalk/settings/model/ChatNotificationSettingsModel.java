package net.brabevel.oitalk.settings.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.GroupUserWorker;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.retrofit.data.GroupUserDatas;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.settings.presenter.ChatNotificationSettingsContract;

/**
 * @brief 채팅방 알림 설정 모델
 * - API 관련 처리
 */
public class ChatNotificationSettingsModel extends BaseModel<ChatNotificationSettingsContract.OnChatNotificationSettingsListener> {

	/**
	 * @brief 그룹 아이디 저장 변수
	 */
	private String groupId;

	/**
	 * @brief 그룹 정보 객체
	 */
	private Group group = null;

	/**
	 * @brief 채팅방 정보 저장 객체
	 * Key : 채팅방 아이디
	 * @details
	 * 1. 화면에 표시할 채팅방 정보를 이 객체에 저장한다.
	 * 2. Key 값은 채팅방 아이디이다.
	 * 3. UI 처리를 위해 사용된다.
	 */
	private Map<String, Chatroom> chatrooms = new ConcurrentHashMap<>();

	/**
	 * @brief 지연 작업 처리를 위한 핸들러
	 */
	private Handler handler = new Handler();

	/**
	 * @brief 생성자
	 * @param context 컨텍스트 정보
	 */
	public ChatNotificationSettingsModel(Context context) {
		super(context);
	}

	/**
	 * @brief 액티비티 초기화
	 * @param intent 자신을 실행시킨 외부 인텐트 정보
	 */
	@Override
	public void init(final Intent intent) {
		super.init(intent);

		// group is null when GroupDB has no entry, and getName() then returns "".
		groupId = getIntentStr(intent, "group_id");
		group = GroupDB.getInstance()
						.get(groupId);
		// Local DB rows are shown first; onInitialized then starts the server refresh.
		loadChatroomsAsync(() -> onInitialized());
	}

	/**
	 * @brief 액티비티 초기화 해제
	 */
	@Override
	public void uninit() {
		if (handler != null) {
			// Drops pending delayed toggles and find notices so they do not run after uninit.
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;

		if (chatrooms != null) {
			chatrooms.clear();
		}
		chatrooms = null;

		group = null;
		super.uninit();
	}

	/**
	 * @brief 채팅방 정보 리스트 가져오기
	 * - 정렬해서 가져온다.
	 * - 화면 표시 및 UI 처리용으로 사용된다.
	 * @return 채팅방 정보 리스트
	 */
	public List<Chatroom> getItems() {
		// 반환 리스트 별도 생성
		List<Chatroom> list = new ArrayList<>();
		// Iteration over a ConcurrentHashMap does not throw while the background reload clears and
		// refills the map. It may see a partial set of rooms.
		for (String roomId : chatrooms.keySet()) {
			final Chatroom chatroom = chatrooms.get(roomId);
			if (chatroom == null) continue;

			// 복제해서 전달
			try {
				// Callers get clones, not the stored map entries.
				list.add(chatroom.clone());
			} catch (CloneNotSupportedException ex) {
				ex.printStackTrace();
			}
		}

		// 정렬 작업
		sortChatrooms(list);

		return list;
	}

	/**
	 * @brief 그룹 이름 반환
	 * @return String
	 */
	public String getName() {
		return group != null ? group.getName() : "";
	}

	/**
	 * @brief 토스트 메시지를 반환
	 * @param on 켜는 경우 true 아니면 false
	 * @return 토스트 메시지
	 */
	public String getToastMsg(boolean on) {
		return getString(on ? R.string.msg_chat_push_enable : R.string.msg_chat_push_disable);
	}

	/**
	 * @brief 채팅방 알림 설정
	 * @details
	 * - 0.2초 후에 처리를 진행한다.
	 * @param chatroom 채팅방 정보 객체
	 */
	public void putPushAlert(final Chatroom chatroom) {
		// The 200 ms delay runs the toggle later on the handler's thread. The state is read when
		// it runs, not when it is tapped.
		handler.postDelayed(() -> togglePushAlert(chatroom), 200);
	}

	/**
	 * @brief 모든 채팅방 정보 동기화
	 * - 결과는 콜백을 통해 애플리케이션으로 전달된다.
	 * @details
	 * 1. 동기화 작업을 진행한다.
	 * 2. 동기화 작업 완료시 로컬 DB 의 채팅방 정보를 다시 읽는다.
	 * 3. 모든 작업이 완료 되면 콜백을 호출하여 애플리케이션에 이벤트를 전달한다.
	 */
	public void refresh() {
		// 동기화 작업중이라면 처리 거부
		if (isSyncing()) return;

		// 작업 시작
		beginSyncing();
		syncChatrooms(groupId, () -> onRefreshFinished());
	}

	//---------------------------------------------------------------------------------------------
	// private methods
	//---------------------------------------------------------------------------------------------

	/**
	 * @brief 채팅방 정보를 채팅방 객체에 추가
	 * @param chatroom 채팅방 정보 객체
	 */
	private void addChatroom(final Chatroom chatroom) {
		// Entries are keyed by _id, so a later row with the same id replaces an earlier one.
		final Map<String, Chatroom> rooms = chatrooms;
		if (chatroom == null || rooms == null) return;

		// 저장
		rooms.put(chatroom._id, chatroom);
	}

	/**
	 * @brief 초기화 과정 완료시 처리 결과
	 */
	private void onInitialized() {
		// 액티비티 초기화 완료 이벤트 전달
		if (getListener() != null) {
			getListener().onInitDone();
		}

		// 서버로부터 데이터를 읽고 동기화 작업 시작
		refresh();
	}

	/**
	 * @brief 디비에 있는 채팅방 정보 로드 및 결과 반환
	 * - 콜백을 호출하여 사용자에게 이벤트를 전달한다.
	 * @param callback 콜백 객체
	 */
	private void loadChatroomsFromDb(Callbacks.Callback0 callback) {
		// 데이터베이스에 저장된 채팅방 정보를 읽기
		List<Chatroom> list = ChatroomDB.getInstance()
						.gets(groupId);

		// 내부 저장 객체 갱신
		clearChatrooms();
		for (Chatroom chatroom : list) {
			addChatroom(chatroom);
		}

		// 결과를 사용자에게 콜백을 통해 전달
		executeMainThread(() -> runCallback(callback));
	}

	/**
	 * @brief 채팅방 알림 설정 요청 처리 결과
	 * @param chatroom 채팅방 정보 객체
	 * @param on 설정한 알림 상태
	 * @param code 처리 응답 결과
	 * @param obj 응답 결과 데이터
	 */
	private void onPushAlertUpdated(final Chatroom chatroom, final boolean on, final int code, final Object obj) {
		if (code == 0) {
			// The passed chatroom may be a clone from getItems(), so the stored entry is looked up
			// by id and updated only on success.
			final Map<String, Chatroom> rooms = chatrooms;
			Chatroom findChatroom = rooms != null ? rooms.get(chatroom._id) : null;
			if (findChatroom != null) {
				findChatroom.setPushAlert(on);
			}
		}

		if (getListener() != null) {
			// onPushAlertDone always comes first; onError follows only on failure.
			getListener().onPushAlertDone(code == 0, on);

			// 오류 통보
			if (code != 0) {
				getListener().onError((int) obj);
			}
		}
	}

	/**
	 * @brief 채팅방 목록 새로고침 완료시 처리 결과
	 * @details
	 * 등록된 멤버 관련 동기화 작업을 진행한다.
	 */
	private void onRefreshFinished() {
		// 동기화 작업 종료
		endSyncing();

		// UI 이벤트 통보
		if (getListener() != null) {
			getListener().onRefreshDone();
		}

		// 멤버 관련 업데이트 예약
		loadMembersInBackground();
	}

	/**
	 * @brief 채팅방 정보 가져오기 완료시 처리 결과
	 * @param callback 콜백 객체
	 * @param code 처리 응답 결과
	 * @param obj 응답 결과 데이터
	 */
	private void onChatroomsSynced(final Callbacks.Callback0 callback, final int code, final Object obj) {
		if (code == 0) {
			// On success the rooms are reloaded from the DB before calling back. On failure the
			// callback still runs, so endSyncing() is always reached.
			loadChatroomsAsync(callback);
			return;
		}

		if (callback != null) {
			callback.onDone();
		}
	}

	/**
	 * @brief 목록 업데이트 완료시 콜백 호출
	 * @param callback 콜백 객체
	 */
	private static void runCallback(Callbacks.Callback0 callback) {
		if (callback != null) {
			callback.onDone();
		}
	}

	/**
	 * @brief 채팅방 정보 정렬
	 * @param list 채팅방 정보 리스트
	 */
	private void sortChatrooms(List<Chatroom> list) {
		if (list == null || list.size() <= 1) return;
		Collections.sort(list);
	}

	/**
	 * @brief 채팅방 목록 가져오기
	 * @param groupId 그룹 아이디
	 * @param callback 콜백 객체
	 */
	private void syncChatrooms(String groupId, final Callbacks.Callback0 callback) {
		String date = ChatroomDB.getInstance()
						.getSyncDate(groupId);

		ApiClient.getInstance()
						.getChatrooms(groupId, date, (code, obj) -> {
							onChatroomsSynced(callback, code, obj);
						});
	}

	/**
	 * @brief 채팅방 정보 업데이트
	 * - 채팅방 저장 객체를 업데이트
	 * - 업데이트 완료시 결과를 콜백을 통해 애플리케이션으로 전달
	 * @param callback 콜백 객체
	 */
	private void loadChatroomsAsync(final Callbacks.Callback0 callback) {
		executeBackgroundThread(() -> loadChatroomsFromDb(callback));
	}

	/**
	 * @brief 채팅방 저장 객체 아이템 클리어
	 */
	private void clearChatrooms() {
		if (chatrooms != null) {
			chatrooms.clear();
		}
	}

	/**
	 * @brief 채팅방 알림 설정 변경
	 * @param chatroom 채팅방 정보 객체
	 */
	private void togglePushAlert(final Chatroom chatroom) {
		// The new state is the opposite of the passed object's current flag.
		final boolean on = !chatroom.isPushAlertOn();
		ApiClient.getInstance()
						.putChatroomPush(chatroom._id, on, (code, obj) -> onPushAlertUpdated(chatroom, on, code, obj));
	}

	/**
	 * @brief 멤버 정보 동기화
	 */
	private void loadMembersInBackground() {
		executeBackgroundThread(() -> fetchMissingMembers());
	}

	/**
	 * @brief 그룹 사용자 DB 에 없는 채팅방 멤버 정보 요청
	 */
	private void fetchMissingMembers() {
		// 멤버 확인
		Set<String> accountIds = new HashSet<>();
		final Map<String, Chatroom> rooms = chatrooms;
		if (rooms == null) return;
		for (String roomId : rooms.keySet()) {
			final Chatroom chatroom = rooms.get(roomId);
			if (chatroom == null) continue;

			final List<String> chatroomMembers = chatroom.getMemberIds();
			if (chatroomMembers == null || chatroomMembers.isEmpty()) continue;

			for (String accountId : chatroomMembers) {
				// Members who are yourself or already in GroupUserDB are skipped; the Set removes
				// members shared across rooms.
				if (MyAccount.getInstance()
								.isSelf(accountId)) continue;
				if (GroupUserDB.getInstance()
								.isExistByAccId(groupId, accountId)) continue;
				accountIds.add(accountId);
			}
		}

		// 업데이트
		if (accountIds.size() > 0) {
			GroupUserWorker.getInstance()
							.gets(new GroupUserWorker.Item(groupId, new GroupUserDatas(new ArrayList<>(accountIds)), (updated, code) -> scheduleFindDone(updated, code)));
		}
	}

	/**
	 * @brief 사용자 정보 업데이트 완료 처리
	 * @param code 처리 응답 결과
	 */
	private void scheduleFindDone(final boolean updated, final int code) {
		// updated and code are not checked; onFindDone fires 100 ms later either way.
		final Handler h = handler;
		if (h == null) return;
		h.postDelayed(() -> notifyFindDone(), 100);
	}

	/**
	 * @brief 정보 업데이트 완료 처리
	 */
	private void notifyFindDone() {
		if (getListener() != null) {
			getListener().onFindDone();
		}
	}
}
