package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * 초대틀 혹은 초대장 발송 API 재 인증 응답 콜백 클래스
 */
class SendInvitationsReAuthCallback implements Callbacks.Callback3 {
    final SendInvitationsListener listener;

    SendInvitationsReAuthCallback(final SendInvitationsListener l){ listener = l; }

    @Override
    public void onDone(final int resultCode, final Object result, final Object extra) {
        // Code 0 resends to the same party, sender and invitee list with the same callback.
        // Otherwise the re-auth result goes to the caller.
        if (resultCode == 0){ // 재 인증 성공
            listener.apiClient.sendInvitations(listener.partyId, listener.senderId, listener.invitees, listener.callback); // 재 호출
        }
        else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, result, extra);
            }
        }
    }
}
