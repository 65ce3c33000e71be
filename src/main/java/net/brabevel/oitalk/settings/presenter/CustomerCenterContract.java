package net.brabevel.oitalk.settings.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.ServerNotice;
import net.brabevel.oitalk.settings.model.data.CustomerCenterItem;
import net.brabevel.oitalk.terms.data.TermsType;

/**
 * Contract for the customer center: a sectioned list whose items open the guide, the server notice
 * or a terms page.
 */
public class CustomerCenterContract {
    public interface View extends BaseView<CustomerCenterContract.Presenter> {
        /**
         * Error box 공통
         *
         * BaseView 메소드를 사용한다.
         */

        /**
         * 화면 업데이트
         */
        void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<CustomerCenterItem> items);

        /**
         * 가이드 Activity 시작
         */
        void startGuideActivity();

        /**
         * 이용약관 Activity 시작
         *
         * @param termsType - 이용 약관
         */
        void startTermsDetailViewActivity(TermsType termsType);


        /**
         * 서버 공고 출력
         */
        void showServerNoticeBox(ServerNotice serverNotice);
    }

    public interface Presenter extends BasePresenter {
        /**
         * 아이템 클릭 listener
         *
         * @param customerCenteId - 고객 센터 아이디
         */
        void clickItem(CustomerCenterItem._ID customerCenteId);
    }

    /**
     * Called when the notice requested through getServerNotice arrives. The presenter then closes
     * the progress and shows the notice.
     */
    public interface OnCustomerCenterListener extends BaseModelListener {
        /**
         * 시스템 공고 다운로드 완료
         *
         * @param serverNotice - 서버 공고
         */
        void onServerNoticeDonwloaded(ServerNotice serverNotice);
    }
}
