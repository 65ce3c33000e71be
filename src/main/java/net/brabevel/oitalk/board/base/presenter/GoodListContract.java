/*
 * Groups the listener, presenter and view interfaces for a list of _Good items: the model signals
 * onLoadDone, the view shows a title and the items, and a tapped item opens its profile.
 */
package net.brabevel.oitalk.board.base.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model._Good;

public class GoodListContract {
	public interface OnGoodListListener extends BaseModelListener{
		void onLoadDone();
	}
	
	public interface Presenter extends BasePresenter{
		void clickProfile(_Good item);
	}
	
	public interface View extends BaseView<Presenter>{
		void initUi(String title);
		void updateUi(List<_Good> items);
		void startProfileActivity(String name, String id, boolean isGroup);
	}
}
