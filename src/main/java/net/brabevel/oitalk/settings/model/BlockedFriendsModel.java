package net.brabevel.oitalk.settings.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.brabevel.common.SoundSearcher;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.AccountBlock;
import net.brabevel.oitalk.database.AccountBlockDB;
import net.brabevel.oitalk.settings.model.data.BMType;
import net.brabevel.oitalk.settings.presenter.BlockedFriendsContract;

/**
 * @brief 차단 친구 관리 모델
 * - Data 관련 처리
 */
public class BlockedFriendsModel extends BaseModel<BlockedFriendsContract.OnBlockedFriendsListener> {

	/**
	 * @brief 차단 계정 정보 목록
	 */
	private final List<AccountBlock> items = new ArrayList<>();

	/**
	 * @brief 필터에 의한 출력 타입
	 */
	private BMType type = BMType.BLOCK;

	/**
	 * @brief 검색 질의
	 * @details 빈 문자열이면 검색이 아님
	 */
	private String searchQuery = "";

	/**
	 * @brief 생성자
	 * @param context 컨텍스트 정보
	 */
	public BlockedFriendsModel(Context context) {
		super(context);
	}

	/**
	 * @brief 액티비티 초기화
	 * @param intent 자신을 실행시킨 외부 인텐트 정보
	 */
	@Override
	public void init(final Intent intent) {
		super.init(intent);

		// UI 이벤트 통보 후 초기화 완료
		if (getListener() != null) {
			getListener().onInitDone();
		}
	}

	/**
	 * @brief 액티비티 초기화 해제
	 */
	@Override
	public void uninit() {
		items.clear();
		super.uninit();
	}

	/**
	 * @brief 차단 계정 정보 가져오기
	 */
	public void getAccountBlocks() {
		// Fetches up to 1000 blocks starting at 0, from the stored sync date. On success the list
		// is rebuilt from AccountBlockDB, not from the response object.
		ApiClient.getInstance().getAccountBlocks(0, 1000, AccountBlockDB.getInstance().getSyncDate(), (code, obj1) -> onAccountBlocksFetched(code, obj1));
	}

	/**
	 * @brief 차단 계정 정보 리스트 가져오기
	 * @return 차단 계정 정보 리스트
	 */
	public List<AccountBlock> getItems() {
		return items;
	}

	/**
	 * @brief 필더 타입 반환
	 * @return 필더 타입
	 */
	public BMType getType() {
		return type;
	}

	/**
	 * @brief 차단 친구 타입 초기화
	 * - 필더 타입을 초기화
	 * @param accountBlock 차단 정보 객체
	 */
	public void initType(final AccountBlock accountBlock) {
		if (accountBlock == null) return;
		// Only "msg" maps to BLOCK. Every other type string maps to BLOCK_WITH_HIDE.
		type = accountBlock.equalsType("msg") ? BMType.BLOCK : BMType.BLOCK_WITH_HIDE;
	}

	/**
	 * @brief 검색 모드 체크
	 * @return 검색 모드라면 true 아니면 false
	 */
	public boolean isSearchMode() {
		return !isEmpty(searchQuery);
	}

	/**
	 * @brief 차단 계정 로드
	 * @param callback 콜백 객체
	 */
	public void loads(final Callbacks.Callback0 callback) {
		// items is cleared and refilled on a background thread. The callback or listener is
		// notified on the main thread.
		executeBackgroundThread(() -> groupAndSortBlocks(callback));
	}

	/**
	 * @brief 액티비티 상태 정보 복원
	 * @param bundle 액티비티 저장 데이터 정보
	 */
	@Override
	public void restoreInstanceState(final Bundle bundle) {
		super.restoreInstanceState(bundle);

		// UI 이벤트 통보 후 초기화 완료
		if (getListener() != null) {
			getListener().onInitDone();
		}
	}

	/**
	 * @brief 액티비티 상태 정보 저장
	 * @param bundle 액티비티 저장 데이터를 저장할 객체
	 */
	@Override
	public void saveInstanceState(final Bundle bundle) {
		super.saveInstanceState(bundle);
	}

	/**
	 * @brief 차단 계정 정보 검색
	 * - 결과는 콜백을 통해 처리된다
	 * @param query 검색 질의
	 */
	public void search(final String query) {
		executeBackgroundThread(() -> filterItems(query));
	}

	/**
	 * @brief 필더 타입 설정
	 * @param type 설정하려는 필더 타입
	 */
	public void setType(final BMType type) {
		this.type = type;
	}

	/**
	 * @brief 차단 해지
	 * - 결과는 콜백을 통해 처리된다
	 * @param _id DB 아이디
	 * @param account_id 계정 아이디
	 */
	public void unblock(final String _id, final String account_id) {
		ApiClient.getInstance().deleteAccountBlock(_id, account_id, true, (code, obj) -> onUnblockDone(_id, code, obj));
	}

	/**
	 * @brief 차단 계정 정보중 타입 수정
	 * - 결과는 콜백을 통해 처리된다
	 * @param _id DB 아이디
	 * @param account_id 계정 아이디
	 * @param new_type 새로 지정하는 차단 타입
	 */
	public void updateType(final String _id, final String account_id, final String new_type) {
		ApiClient.getInstance().updateAccountBlockType(_id, account_id, new_type, (code, obj) -> onTypeUpdated(_id, new_type, code, obj));
	}

	/**
	 * @brief 계정 차단 타입 변경
	 * - 현재 필터 타입에 맞춰 변경하거나 차단 해제
	 * @param accountBlock 차단 계정 정보
	 */
	public void updateType(final AccountBlock accountBlock) {
		// 친구 차단 해제시
		if (type == BMType.UNBLOCK) {
			// UNBLOCK deletes the block instead of changing its type.
			unblock(accountBlock._id, accountBlock.account_id);
			return;
		}

		// 이미 같은 차단 타입이라면 목록만 갱신
		if (accountBlock.equalsType(type == BMType.BLOCK ? "msg" : "msg_profile")) {
			// 필터에 의한 목록 재필터링
			if (getListener() != null) {
				// If there is no listener, even the re-search is skipped.
				if (isSearchMode()) {
					search(searchQuery);
				} else {
					getListener().onUpdateDone();
				}
			}
			return;
		}

		// 변경
		updateType(accountBlock._id, accountBlock.account_id, type == BMType.BLOCK ? "msg" : "msg_profile");
	}

	//---------------------------------------------------------------------------------------------
	// private methods
	//---------------------------------------------------------------------------------------------

	/**
	 * @brief 차단 계정 목록을 가공 저장 및 콜백 호출
	 * @param callback 콜백 객체
	 */
	private void groupAndSortBlocks(final Callbacks.Callback0 callback) {
		// 내부 데이터 클리어
		items.clear();

		// These are buckets by the first character: Hangul, English, Hanja, digit, other. The
		// bucket order is the display order.
		List<AccountBlock> list1 = new ArrayList<>(), list2 = new ArrayList<>(), list3 = new ArrayList<>(), list4 = new ArrayList<>(), list5 = new ArrayList<>();

		List<AccountBlock> list = AccountBlockDB.getInstance().gets();
		Set<String> check = new HashSet<>();
		for (AccountBlock block : list) {
			// Entries with no name and repeated account_ids are dropped; the first row with a
			// given account_id wins.
			if (block == null || isEmpty(block.name) || check.contains(block.account_id)) continue;
			check.add(block.account_id);

			char c = block.name.charAt(0);

			if (SoundSearcher.isHangul(c)) {
				list1.add(block);
			} else if (SoundSearcher.isEng(c)) {
				list2.add(block);
			} else if (SoundSearcher.isHanja(c)) {
				list3.add(block);
			} else if (SoundSearcher.isNum(c)) {
				list4.add(block);
			} else {
				list5.add(block);
			}
		}

		// Each bucket is sorted by AccountBlock's natural order, and buckets are never mixed.
		if (list1.size() > 1) sortBlocks(list1);
		if (list2.size() > 1) sortBlocks(list2);
		if (list3.size() > 1) sortBlocks(list3);
		if (list4.size() > 1) sortBlocks(list4);
		if (list5.size() > 1) sortBlocks(list5);

		items.addAll(list1);
		items.addAll(list2);
		items.addAll(list3);
		items.addAll(list4);
		items.addAll(list5);

		executeMainThread(() -> notifyLoadDone(callback));
	}

	/**
	 * @brief 차단 계정 정보 목록을 필터링
	 * @param query 검색 질의
	 */
	private void filterItems(final String query) {
		// An empty query is still stored here, which turns search mode off.
		searchQuery = query;

		// 검색어가 없으면 전체 목록
		if (isEmpty(query)) {
			publishResults(getItems());
			return;
		}

		// 검색
		List<AccountBlock> list = new ArrayList<>();
		// Filtering always starts from the full items list, not the previous search result.
		for (final AccountBlock block : items) {
			if (matchesQuery(block, searchQuery)) {
				list.add(block);
			}
		}
		publishResults(list);
	}

	/**
	 * @brief 차단 계정 목록 가져오기 완료시 콜백 호출
	 * @param callback 콜백 객체
	 */
	private void notifyLoadDone(Callbacks.Callback0 callback) {
		// A supplied callback takes the place of onLoadDone. The listener is used only when there
		// is no callback.
		if (callback != null) {
			callback.onDone();
			return;
		}

		// 이벤트 통보
		if (getListener() == null) return;
		getListener().onLoadDone();
	}

	/**
	 * @brief 차단 친구 검색 완료시 콜백 호출
	 * @param list 검색 결과 목록
	 */
	private void notifySearchDone(final List<AccountBlock> list) {
		// 이벤트 통보
		if (getListener() == null) return;
		getListener().onSearchDone(list);
	}

	/**
	 * @brief 차단 계정 정보 가져오기 처리 완료
	 * @param code 처리 응답 결과
	 * @param obj 응답 결과 데이터
	 */
	private void onAccountBlocksFetched(final int code, final Object obj) {
		// 오류 통보
		if (code != 0) {
			if (getListener() == null) return;
			// obj is expected to be an Integer error code; -1 is used when it is null.
			getListener().onError(obj != null ? (Integer) obj : -1);
			return;
		}

		// 내부 목록 초기화(갱신) 후 콜백 호출
		loads(() -> notifySyncDone());
	}

	/**
	 * @brief 차단 동기화 완료 콜백 호출
	 */
	private void notifySyncDone() {
		// UI 이벤트 전달
		if (getListener() == null) return;
		getListener().onSyncDone();
	}

	/**
	 * @brief 차단 계정 정보 검색 결과
	 * @param list 검색 결과 목록
	 */
	private void publishResults(final List<AccountBlock> list) {
		executeMainThread(() -> notifySearchDone(list));
	}

	/**
	 * @brief 차단 해지 완료 후 콜백 처리
	 * @param _id 디비 아이디
	 * @param code 처리 응답 결과
	 * @param obj 응답 결과 데이터
	 */
	private void onUnblockDone(final String _id, final int code, final Object obj) {
		// 오류 통보
		if (getListener() == null) return;
		if (code != 0) {
			getListener().onError(obj != null ? (Integer) obj : -1);
			return;
		}

		// 내부 목록 삭제
		removeById(_id);

		// 검색 상태시 다시 필터 적용
		if (isSearchMode()) {
			// Re-running the search keeps the shown results in step with the removed item.
			search(searchQuery);
		} else {
			// UI 이벤트 통보
			getListener().onUpdateDone();
		}
	}

	/**
	 * @brief 타입 수정 완료시 처리
	 * @param _id 디비 아이디
	 * @param type 변경된 타입
	 * @param code 처리 응답 결과
	 * @param obj 응답 결과 데이터
	 */
	private void onTypeUpdated(final String _id, final String type, final int code, final Object obj) {
		// 오류 처리
		if (getListener() == null) return;
		if (code != 0) {
			getListener().onError(obj != null ? (Integer) obj : -1);
			return;
		}

		// 업데이트
		updateBlockType(_id, type);

		// 검색 상태시 다시 필터 적용
		if (isSearchMode()) {
			search(searchQuery);
		} else {
			// UI 이벤트 통보
			getListener().onUpdateDone();
		}
	}

	/**
	 * @brief 아이디를 이용해 차단 해지
	 * @param _id 디비 아이디
	 */
	private void removeById(final String _id) {
		final int count = items.size();
		for (int i = 0; i < count; i++) {
			AccountBlock block = items.get(i);
			if (block != null && block.equalsId(_id)) {
				// The loop breaks right after the removal, so the stale count is never used to
				// index past the end. Only the first match is removed.
				items.remove(i);
				break;
			}
		}
	}

	/**
	 * @brief 차단 계정 정보 검색
	 * @param block 차단 계정 정보 객체
	 * @param query 질의
	 * @return 질의를 만족하면 true 아니면 false
	 */
	private boolean matchesQuery(final AccountBlock block, final String query) {
		// 영문 질의라면 이름을 소문자로 변환 후 비교
		boolean isEng = SoundSearcher.isEng(query.charAt(0));
		// The name is lowercased only when the query starts with an English letter. The query
		// itself is used as given.
		String name = isEng ? block.getName().toLowerCase() : block.getName();
		boolean match = SoundSearcher.matchString(name, query);
		return match;
	}

	/**
	 * @brief 차단 계정 정보를 정렬
	 * @param list 차단 계정 목록
	 */
	private void sortBlocks(List<AccountBlock> list) {
		if (list == null || list.isEmpty()) return;
		Collections.sort(list);
	}

	/**
	 * @brief 내부 차단 정보 중 필터 수정
	 * @param _id 디비 아이디
	 * @param new_type 수정할 타입
	 */
	private void updateBlockType(final String _id, final String new_type) {
		final int count = items.size();
		for (int i = 0; i < count; i++) {
			AccountBlock block = items.get(i);
			if (block != null && block.equalsId(_id)) {
				// The block is changed in place, so lists already handed out see the new type too.
				block.type = new_type;
				break;
			}
		}
	}
}
