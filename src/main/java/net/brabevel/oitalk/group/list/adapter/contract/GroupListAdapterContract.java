package net.brabevel.oitalk.group.list.adapter.contract;

import android.widget.ImageView;

import java.util.List;

import net.brabevel.oitalk.api.model.Group;

/**
 * Groups the three roles GroupListAdapter plays: data holder, view state, and image loader for the
 * holders.
 */
public class GroupListAdapterContract {
	public interface OnImageLoaderListener {
		/**
		 * 분류 아이콘 이미지를 로드하는 함수.
		 * <p>
		 *
		 * @param iconCategory 분류 아이콘 코드
		 * @param ivTarget     분류 ImageView
		 */
		void displayCategoryImage(String iconCategory, ImageView ivTarget);

		/**
		 * 큰버전 분류 아이콘 이미지를 로드하는 함수
		 * <p>
		 *
		 * @param iconCategory 분류 아이콘 코드
		 * @param ivTarget 분류 ImageView
		 */
		void displayCategoryLargeImage(String iconCategory, ImageView ivTarget);

		/**
		 * BI 아이콘 이미지를 로드하는 함수.
		 * <p>
		 *
		 * @param iconResName BI 이미지 리소스 이름
		 * @param ivTarget BI 이미지를 로드할 ImageView
		 */
		void displayIconBIImage(String iconResName, ImageView ivTarget);

		/**
		 * 그룹/플러스 그룹의 background 이미지를 로드하는 메서드.
		 * <p>
		 *
		 * @param patternUrl background 이미지 URL
		 * @param bgCode     URL 이 없을 때 사용할 pattern 코드
		 * @param ivTarget   background ImageView
		 */
		void displayPatternImage(String patternUrl, String bgCode, ImageView ivTarget);
	}

	/**
	 * getItem is not declared in GroupListAdapter and is inherited from HeaderRecyclerViewAdapter.
	 */
	public interface Model {
		/**
		 * Adapter 의 Model 데이터 객체를 설정하는 메서드.
		 * <p>
		 *
		 * @param items 설정할 Group 데이터 객체
		 */
		void addItems(List<Group> items);

		/**
		 * Adapter의 Model 데이터를 초기화하는 메서드.
		 * <p>
		 */
		void clearItems();

		/**
		 * 특정한 위치의 데이터 항목을 반환하는 메서드.
		 * <p>
		 * @param pos 특정한 위치 인덱스
		 * @return Group 데이터 객체
		 */
		Group getItem(int pos);
	}

	/**
	 * The setters only store the flags; in GroupListAdapter nothing redraws until notifyAdapter().
	 */
	public interface View {
		boolean isShowNormalGroups();
		boolean isShowPlusGroups();

		void setShowNormalGroups(boolean show);
		void setShowPlusGroups(boolean show);

		void notifyAdapter();
	}
}
