/*
 * Lifecycle contract a presenter exposes: resuming, finished query, view detachment.
 */
package net.brabevel.oitalk.activity.base;

public interface BasePresenter {

    void    onResuming();

	boolean	isFinished();

	void	onDetachView();
}
