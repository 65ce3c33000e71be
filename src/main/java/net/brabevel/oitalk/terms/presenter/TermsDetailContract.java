/*
 * Declares the presenter and view roles for the int-typed terms screen, with constants for the
 * type values it passes.
 */
package net.brabevel.oitalk.terms.presenter;

public class TermsDetailContract {

	public static final int TERM_TYPE_SERVICE = 0;
	public static final int TERM_TYPE_PRIVACY = 1;
	public static final int TERM_TYPE_LOCATION_BASED = 2;

	public interface Presenter {
		void attachView(View view);

		void detachView();

		int getType();

		void initTermsDetail(int type);

		void setType(int type);
	}

	public interface View {
		void loadWebView(String fileName);
	}
}
