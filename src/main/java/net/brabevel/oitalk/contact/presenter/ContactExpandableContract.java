/*
 * Defines the contract for an expandable, sectioned contact picker. The model reports finished
 * searches through the listener. The presenter takes check toggles, keyword changes and
 * confirmation from the screen. The view receives sectioned contact lists to draw, plus the chosen
 * ids when the user confirms.
 */
package net.brabevel.oitalk.contact.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.contact.model.LocalContact;

public class ContactExpandableContract
{
    /** Interface (사용자측) **/

    public interface OnContactExpandableListener extends BaseModelListener
    {
        void onSearchDone();
    }

    /** Presenter (Activity측) **/

    public interface Presenter extends BasePresenter
    {
        void setChecked(String id);        // 바인딩된 아이템의 토글값을 바꾸라
        void setKeyword(String keyword);   // 바인딩된 리스트뷰를 업데이트 하라
        void clickOk();                    // 확인 누른걸로 처리하라
    }

    /** View (Activity측) **/

    public interface View extends BaseView<Presenter>
    {
        void initUi(List<SectionedRecyclerViewAdapter.Section> sections, List<LocalContact> items);
        /**
         * Multi-selection overload: receives the currently selected contacts so the screen can
         * mark each one.
         */
        void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<LocalContact> items, List<LocalContact> selected);
        /**
         * Single-selection overload: receives only how many contacts are selected instead of the
         * contacts themselves.
         */
        void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<LocalContact> items, int count);
        void setResult(List<String> ids);
    }
}
