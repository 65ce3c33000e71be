package net.brabevel.common.fcm;

public interface NotificationID {
    String GROUP_KEY = "new_message";

    /**
     * NotificationUtil cancels this summary ID whenever one or no active notifications remain.
     */
    int GROUP_ID = 0;               // sumarry id
    int DEFAULT = 1;                // default
    int CHAT = 2;                   // server message
    int LIVE_CHAT = 3;
    int INVITATION = 4;             // square live 초대
    int NOTI_TALK = 5;              // 점내알림
    int GROUP_INVITATION = 6;       // 그룹 초대
    int CONSULTATION_ANSWER = 7;    // 상담요청자에게 답변통보
    int VISIT_CAR = 8;              // 입차알림
}
