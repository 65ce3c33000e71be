/*
 * Lets a view receive a presenter of its bound BasePresenter type.
 */
package net.brabevel.oitalk.activity.base;

public interface BaseView<T extends BasePresenter> {

	void	setPresenter(T presenter);

}
