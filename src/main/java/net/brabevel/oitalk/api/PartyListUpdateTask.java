/*
 * Runs on a background thread after a party list update. It inserts every non-null party from the
 * reply into the local database, then reports to the listener's resultCallback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.database.DBManager;

/**
 * 약속목록 업데이트 요청 API 응답 처리하는 백그라운드 업무 Runnable 클래스
 */
class PartyListUpdateTask implements Runnable {
    final ReAuthRetryListListener listener;
    final List results;
    final boolean success;
    final String message;

    PartyListUpdateTask(final ReAuthRetryListListener l, final List r, final boolean isSuccess, final String msg){
        listener = l;
        results = r;
        success = isSuccess;
        message = msg;
    }

    @Override
    public void run() {
        Party party = null;
        for (int i=0; i<results.size(); i++){
            party = (Party) results.get(i);
            if (party != null){
                // sqlite에 약속 데이터를 저장한다.
                DBManager.getInstance().insertParty(party, true);
            }
        }

        if (listener.resultCallback != null) {
            // The reported party is the last list element. It is null for an empty list or a null
            // last entry, even if earlier parties were stored.
            listener.resultCallback.onDone(listener.apiClient.toResultCode(success), party, message);
        }
    }
}
