package net.brabevel.oitalk.api.data;

/**
 * Body of PUT /groups/users/{id}/oicall-sender, the same JSON the Volley oicallSender builds:
 * {"sender": {"type", "pre_reg_phone_e164"}}.
 */
public class SenderData {
    public Sender sender;

    public SenderData(String type, String pre_reg_phone_e164) {
        this.sender = new Sender();
        this.sender.type = type;
        this.sender.pre_reg_phone_e164 = pre_reg_phone_e164;
    }

    public static class Sender {
        public String type;
        public String pre_reg_phone_e164;
    }
}
