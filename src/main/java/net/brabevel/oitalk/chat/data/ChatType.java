package net.brabevel.oitalk.chat.data;

/**
 * Chat category keys are kept as String constants, not as an enum.
 */
public interface ChatType {
    // 입차
    String PARKING = "parking";
    // 배송
    String DELIVERY = "delivery";
    // 긴급
    String EMERGENCY = "emergency";
    // 알림
    String NOTI = "noti";
    // 설문
    String POLL = "poll";
    // tts
    String TTS = "tts";
}
