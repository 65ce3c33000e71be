/*
 * Connects the expandable contact picker screen to its model. Screen actions such as toggling a
 * contact, typing a keyword or confirming are forwarded to the model. The model answers through
 * onInitDone and onSearchDone, and the presenter redraws the view with the model's sections and
 * contacts. After onDestroy both references are null, and every method that checks isFinished then
 * does nothing.
 */
package net.brabevel.oitalk.contact.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.contact.model.ContactExpandableModel;

public class ContactExpandablePresenter implements ContactExpandableContract.Presenter, ContactExpandableContract.OnContactExpandableListener
{
    private ContactExpandableContract.View view;
    private ContactExpandableModel model;


    public ContactExpandablePresenter(ContactExpandableContract.View view, ContactExpandableModel model)
    {
        this.view = view;
        this.model = model;
        // Registers this presenter as the model's listener, so onInitDone, onSearchDone and
        // onError calls from the model land here.
        this.model.setListener(this);


    }

    @Override
    public void clickOk()
    {
        if (isFinished()) return;
        int resultError = model.getErrorCode();

        // A negative model error code means the selection cannot be returned; the error box is
        // shown instead of delivering the selected ids.
        if (resultError < 0 )
        {
            onError(resultError);
        }
        else
        {
            view.setResult(model.getSelectedIds());
        }
    }

    @Override
    public boolean isFinished()
    {
        // Returns true once onDestroy has cleared the references, so late model callbacks cannot
        // touch a destroyed view.
        return (view == null || model == null) ? true : false;
    }

    @Override
    public void onDestroy()
    {
        // The model is uninitialised before the references are dropped, because the reference is
        // gone afterwards.
        if (model != null) model.uninit();

        model = null;
        view = null;
    }

    @Override
    public void onError(int error)
    {
        if( isFinished() )
            return;
        view.showErrorBox(error);
    }

    @Override
    public void onInitDone()
    {
        if (isFinished()) return;

        // Stops the progress indicator the screen registered through setProgressId before the
        // first list is drawn.
        view.stopProgress(model.getProgressId());

        // 아이템 리스트 데이터 업데이트
        view.initUi(model.getSections(), model.getItems());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (isFinished()) return;
        model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        // Shows progress again on resume if the model is still loading its data.
        if (model.isLoading())
        {
            view.startProgress();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (isFinished()) return;
        model.saveInstanceState(outState);
    }

    @Override
    public void onSearchDone()
    {
        if( isFinished() )
            return;

        // 필터링 아이템 업데이트
        if( !model.isSingleChoiceMode() )
        {
            // 다중 체크 업데이트
            view.updateUi(model.getSections(), model.getContacts(), model.getSelectedItems());
        }
        else
        {
            // 단일 체크 업데이트
            view.updateUi(model.getSections(), model.getContacts(), model.getSelectedCount());
        }
    }

    @Override
    public void onStart(Intent intent)
    {
        if( isFinished() ) return;
        model.init(intent);
    }

    @Override
    public void setChecked(String id)
    {
        // Model data 업데이트
        if( isFinished() ) return;
        // The model is updated first, so the redraw below reads the new check state.
        model.setChecked(id);

        if( !model.isSingleChoiceMode() )
        {
            // 다중 체크 업데이트
            view.updateUi(model.getSections(), model.getContacts(), model.getSelectedItems());
        }
        else
        {
            // 단일 체크 업데이트
            view.updateUi(model.getSections(), model.getContacts(), model.getSelectedCount());
        }
    }

    @Override
    public void setKeyword(String keyword)
    {
        // Model data 업데이트
        if( isFinished() ) return;
        // Search results are not drawn here; the model reports back through onSearchDone.
        model.search(keyword);
    }

    @Override
    public void setProgressId(int id)
    {
        if( isFinished() ) return;
        model.setProgressId(id);
    }
}
