/*
 * Runs on a background thread after a party is created. It stores the last party in the reply list
 * in the local database, then reports that party and the server message to the creating listener's
 * callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.database.DBManager;

/**
 * 약속 생성 후 목록 데이터를 처리하는 백그라운드 업무 Runnable 클래스
 */
class PartyListInsertTask implements Runnable {
    final CreatePartyListener listener;
    final List results;
    final boolean success;
    final String message;

    PartyListInsertTask(final CreatePartyListener l, final List r, final boolean isSuccess, final String msg){
        listener = l;
        results = r;
        success = isSuccess;
        message = msg;
    }

    @Override
    public void run() {
        // 목록의 마지막 약속 데이터를 sqlite에 insert한다.
        Party party = null;
        for (int i=0; i<results.size(); i++) {
            party = (Party) results.get(i);
        }
        if (party != null) {
            // Nothing is inserted for an empty list, and the callback then receives a null party.
            DBManager.getInstance().insertParty(party, true);
        }

        if (listener.callback != null) {
            listener.callback.onDone(listener.apiClient.toResultCode(success), party, message);
        }
    }
}
