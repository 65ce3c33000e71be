/*
 * Wraps the key-value fields of an incoming message in an Android Bundle and gives typed read
 * access to them. Instances come from a Parcel, from an existing Bundle, or from a string map, and
 * nearly every getter reads through getDataStr, which returns "" instead of null when the bundle
 * or the value is missing. Because of that, instance checks such as isChatType can call equals on
 * getType() directly. The "type" field drives classification: the static helpers test a raw type
 * string, the instance ones test getType(), and getAccountId and getAccId choose which field names
 * the account from that type. The "sec" field holds JSON that getSec parses into Sec on every
 * call.
 */
package net.brabevel.oitalk.api.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;

public class Payload implements Serializable, Cloneable, Parcelable {

    /**
     * The type codes a message can carry; isValidType accepts exactly these sixteen values.
     */
    public final static String TYPE_IMGP = "imgp";	// 이미지 첨부(비밀방)
    public final static String TYPE_ICG = "icg";	// 그룹초대
    public final static String TYPE_ICGP = "icgp";	// 그룹초대(비밀방)
    public final static String TYPE_NTD = "ntd";	// 알림톡
    public final static String TYPE_SD = "sd";		// 일정
    public final static String TYPE_TLD = "tld";	// 타임라인
    public final static String TYPE_CM = "cm";		// 채팅
    public final static String TYPE_AS = "as";		// 대리기사
    public final static String TYPE_MSG = "msg";	// 메시지
    public final static String TYPE_CDRU = "cdru";	// 대리운전 시작
    public final static String TYPE_CA = "ca";
    public final static String TYPE_VC = "vc";		// vip or ceo 변경
    public final static String TYPE_LCC = "lcc";	// 웹채팅
    public final static String TYPE_LCR = "lcr";
    public final static String TYPE_TLC = "tlc";
    public final static String TYPE_LCE = "lce";

    /**
     * A single Gson instance shared by all payloads; it is used only by getSec.
     */
    private static final Gson smGson = new Gson();
    /**
     * Holds the result of the latest getSec call; each call overwrites it, so it is never a cache
     * to rely on.
     */
    private Sec sec;

    /**
     * Gson target for the JSON stored under "sec". Only its type string is kept and parceled, and
     * isPw and isPhone match "pw" and "phone" exactly and case-sensitively.
     */
    public class Sec implements Serializable, Cloneable, Parcelable
    {
        public String type = "";

        public Sec() {}

        /**
         * Reads the one string that writeToParcel writes, so both sides must keep the same field
         * order.
         */
        protected Sec(Parcel in) {
            type = in.readString();
        }

        public final Creator<Sec> CREATOR = new Creator<Sec>() {
            @Override
            public Sec createFromParcel(Parcel in) {
                return new Sec(in);
            }

            @Override
            public Sec[] newArray(int size) {
                return new Sec[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel parcel, int i) {
            parcel.writeString(type);
        }

        public boolean isPw() {
            return type != null && type.equals("pw");
        }

        public boolean isPhone() {
            return type != null && type.equals("phone");
        }
    }

    private Bundle extras;

    /**
     * Reads the Bundle written by writeToParcel, which may be null; getDataStr treats a null
     * bundle as having no fields.
     */
    public Payload(Parcel in) {
        extras = in.readBundle();
    }

    /**
     * Stores the caller's bundle by reference, so later changes to that bundle are visible through
     * this payload.
     */
    public Payload(Bundle bundle) {
        this.extras = bundle;
    }

    /**
     * Copies each map entry in as a string extra. A null value is stored as null and later reads
     * back as "" through getDataStr.
     */
    public Payload(Map<String, String> data)
    {
        extras = new Bundle();

        for (String key : data.keySet() )
        {
            String value = data.get(key);
            extras.putString(key, value);
        }
    }

    @NonNull
    public Payload clone() throws CloneNotSupportedException
    {
        // super.clone copies field references, including sec. Replacing extras with a cloned
        // Bundle lets the copy add or remove keys without touching the original.
        Payload payload = (Payload)super.clone();
        if (extras != null)
            payload.extras = (Bundle) extras.clone();
        return payload;
    }

    /**
     * Returns the live bundle, not a copy, and it may be null.
     */
    public Bundle getBundle()
    {
        return extras;
    }

    public Sec getSec(){
        // Reset first so the field never keeps a previous parse. When "sec" is absent, getDataStr
        // returns "" and Gson yields null for empty input, so the method then returns null.
        sec = null;

        if(smGson != null){
            sec = smGson.fromJson(getDataStr("sec"), Sec.class);
        }

        return sec;
    }

    /**
     * Never returns null. A missing bundle, a missing key, an empty value or any exception while
     * reading all give "".
     */
    private String getDataStr(String key)
    {
        try
        {
            String ret = "";
            Bundle bundle = extras;
            if (bundle != null)
            {
                String data = bundle.getString(key);
                if (!TextUtils.isEmpty(data))
                    ret = data;
            }
            return ret;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    // 값이 비어 있으면 defaultValue, extras가 없으면 빈 문자열
    private String getMessgeDataStr(String key, String defaultValue)
    {
        try
        {
            Bundle bundle = extras;
            if (bundle != null)
            {
                String data = bundle.getString(key);
                // Example: with the bundle present and msg set to "", a call with "hi" returns
                // "hi"; with a non-empty msg, that value is returned.
                return !TextUtils.isEmpty(data) ? data : defaultValue;
            }
            return "";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Comparison is exact and case-sensitive, so "CM" or " cm" is rejected, and null or "" returns
     * false before any comparison.
     */
    public static boolean isValidType(String type)
    {
        if (TextUtils.isEmpty(type))	// 유효하지 않는 데이터
            return false;
        if( TYPE_IMGP.equals(type) )	// 이미지 첨부(비밀방)
            return true;
        else if( TYPE_ICG.equals(type) )	// 그룹초대
            return true;
        else if( TYPE_ICGP.equals(type) )	// 그룹초대(비밀방)
            return true;
        else if( TYPE_NTD.equals(type) )	// 알림톡
            return true;
        else if( TYPE_SD.equals(type) )		// 일정
            return true;
        else if( TYPE_TLD.equals(type) )	// 타임라인
            return true;
        else if( TYPE_CM.equals(type) )		// 채팅
            return true;
        else if( TYPE_AS.equals(type) )		// 대리기사
            return true;
        else if( TYPE_MSG.equals(type) )	// 메시지
            return true;
        else if( TYPE_CDRU.equals(type) )	// 대리운전 시작
            return true;
        else if( TYPE_CA.equals(type) )		// 집사 호출
            return true;
        else if( TYPE_VC.equals(type) )		// vip or ceo 변경
            return true;
        else if( TYPE_LCC.equals(type) )	// 웹채팅
            return true;
        else if( TYPE_LCR.equals(type) )
            return true;
        else if( TYPE_TLC.equals(type) )
            return true;
        else if( TYPE_LCE.equals(type) )
            return true;
        return false;
    }

    /**
     * The constant is the receiver of equals, so a null argument simply gives false; the same
     * holds for the static helpers below.
     */
    public static boolean isCAType(String type) {
        return TYPE_CA.equals(type);
    }

    public static boolean isCdruType(String type) {
        return TYPE_CDRU.equals(type);
    }

    public static boolean isChatType(String type) {
        return TYPE_CM.equals(type);
    }

    public static boolean isMessageType(String type) {
        return TYPE_MSG.equals(type);
    }

    public static boolean isNotiType(String type) {
        return TYPE_NTD.equals(type);
    }

    public static boolean isScheduleType(String type) {
        return TYPE_SD.equals(type);
    }

    public static boolean isTimelineType(String type) {
        return TYPE_TLD.equals(type);
    }

    public static boolean isVCType(String type) {
        return TYPE_VC.equals(type);
    }

    /**
     * Returns "" when no type was sent, so isValidType(getType()) is then false and every instance
     * type check is false.
     */
    public String getType()
    {
        return getDataStr("type");
    }

    public String getEmoticon()
    {
        return getDataStr("emoticon");
    }

    // 메시지 type

    public boolean isMessageType() {
        return getType().equals(TYPE_MSG);
    }

    public String getMessageMsg(String defaultMsg) {
        return getMessgeDataStr("msg", defaultMsg);
    }

    public String getCallId() { return getDataStr("call_id"); }

    public String getRefId() { return getDataStr("ref_id"); }

    //  결과(result: accept or reject or busy)
    public String getResult() { return getDataStr("result"); }

    // reject 일 때
    public String getRejectMsg() { return getDataStr("reject_msg"); }

    public String getNoticeId()
    {
        return getDataStr("notice_id");
    }
    public String getChatId()
    {
        return getDataStr("chat_id");
    }
    public String getRoomId()
    {
        return getDataStr("room_id");
    }
    /**
     * Chat messages use creator_id, live-chat calls use caller, and live-chat replies use
     * receiver. The other two live-chat codes, "tlc" and "lce", return "" even when accid is set.
     * Every other type reads accid.
     */
    public String getAccountId()
    {
        if( isChatType() )
            return getCreatorId();
        else if(isLiveChatType()) {
            if (isLiveChatCall()) return getCaller();
            else if (isLiveChatReply()) return getReceiver();
            else return "";
        } else
        return getDataStr("accid");
    }

    /**
     * Chooses a localized string from type and result. For "lcr", any result other than accept or
     * reject, including "", gives the busy text. Any type that is neither "lcc" nor "lcr" gives
     * the end text; for example, "cm" also yields msg_end_live_chat.
     */
    public String getLiveChatPushMessage(Context context){

        String type = getType();
        String result = getResult();
        String msg;

        if ( TYPE_LCC.equals(type) ) {
            msg = context.getResources().getString(R.string.msg_call_live_chat);
        }else if(TYPE_LCR.equals(type)) {
            if(result.equals("accept")){
                msg = context.getResources().getString(R.string.msg_accept_live_chat);
            }else if(result.equals("reject")){
                msg = context.getResources().getString(R.string.msg_reject_live_chat);
            }else{
                msg = context.getResources().getString(R.string.msg_busy_live_chat);
            }
        }else{
            msg = context.getResources().getString(R.string.msg_end_live_chat);
        }
        return msg;
    }

    public boolean isLiveChatCall(){
        return getType().equals(TYPE_LCC);
    }

    public boolean isLiveChatReply(){
        return getType().equals(TYPE_LCR);
    }

    public boolean isLiveChatEnd(){
        return getType().equals(TYPE_LCE);

    }
    /**
     * Covers all four live-chat codes, while isLiveChatCall, isLiveChatReply and isLiveChatEnd
     * each test a single code.
     */
    public static boolean isLiveChatType(String type) {
        return TYPE_LCC.equals(type) || TYPE_LCR.equals(type) || TYPE_TLC.equals(type) || TYPE_LCE.equals(type);
    }

    public boolean isLiveChatType() {
        return isLiveChatType(getType());
    }

    public String getChatType()
    {
        return getDataStr("chat_type");
    }

    public String getCreatorId()
    {
        return getDataStr("creator_id");
    }

    public String getCaller()
    {
        return getDataStr("caller");
    }

    public String getReceiver()
    {
        return getDataStr("receiver");
    }

    public String getInviterId() {
        return getDataStr("inviter_id");
    }

    public String getPartyId()
    {
        return getDataStr("party_id");
    }

    public String getMsg()
    {
        return getDataStr("msg");
    }

    public String getGroupId()
    {
        return getDataStr("group_id");
    }

    public String getGroupUrl()
    {
        return getDataStr("group_url");
    }

    /**
     * Uses the same type-to-field mapping as getAccountId: creator_id for chat, caller or receiver
     * for live chat, and accid otherwise. It returns "" for the remaining live-chat codes and when
     * the chosen field is absent.
     */
    public String getAccId()
    {
        String accId = "";
        if (isChatType())
            accId = getDataStr("creator_id");
        else if( isLiveChatType() ){
            if(TYPE_LCC.equals(getType())) accId = getDataStr("caller");
            else if(TYPE_LCR.equals(getType())) accId = getDataStr("receiver");
        }
        else
            accId = getDataStr("accid");
        return accId;
    }

    public boolean isSelf()
    {
        // Compares the account resolved by getAccId with the current account held by the MyAccount
        // singleton.
        return MyAccount.getInstance().isSelf(getAccId());
    }
    public boolean isEmerg(){
        // Only the exact lowercase string "true" counts, so "TRUE" or "1" gives false.
        return getDataStr("emerg").equals("true");
    }
    public boolean isB2C()
    {
        return Group.isB2C(getGroupId());
    }
    public boolean isNotiTalk()
    {
        // Depends only on whether chat_type is non-empty, whatever the message type is.
        return !Utils.isEmpty(getChatType());
    }
    public boolean isChatType()
    {
        return getType().equals(TYPE_CM);
    }
    public boolean isMini()
    {
        return getDataStr("mini").equals("true");
    }
    public boolean isType(String type)
    {
        return getType().equals(type);
    }
    public boolean isNotiType()
    {
        return getType().equals(TYPE_NTD);
    }
    public boolean isScheduleType()
    {
        return getType().equals(TYPE_SD);
    }
    public boolean isTimelineType()
    {
        return getType().equals(TYPE_TLD);
    }
    public boolean isCdruType()
    {
        return getType().equals(TYPE_CDRU);
    }
    public boolean isCAType()
    {
        return getType().equals(TYPE_CA);
    }
    public boolean isVCType()
    {
        return getType().equals(TYPE_VC);
    }
    /**
     * Same rule as isEmerg: true only for the exact string "true", and false when the key is
     * absent.
     */
    private boolean getBool(String key){
        try {
            return "true".equals(getDataStr(key));
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
    public boolean isApt() {
        return getBool("apt");
    }
    public boolean isRepl() {
        return getBool("repl");
    }
    public boolean isBomb() {
        // getBomb and getIndividual already return "" for a missing key, so equals here cannot be
        // called on null.
        return getBomb("bomb").equals("true");
    }
    public boolean isIndividual() {
        return getIndividual("individual").equals("true");
    }
    private String getBomb(String key)
    {
        String ret = getDataStr(key);
        return !TextUtils.isEmpty(ret) ? ret : "";
    }
    private String getIndividual(String key)
    {
        String ret = getDataStr(key);
        return !TextUtils.isEmpty(ret) ? ret : "";
    }

    public boolean isInviteGroup()
    {
        String type = getType();
        return TYPE_ICG.equals(type);
    }
    /**
     * Checks only the "imgp" code, so a payload of type "icgp" returns false.
     */
    public boolean isInviteParty()
    {
        try {
            return getType().equals(TYPE_IMGP);
        }catch(Exception e){
            return false;
        }
    }
    public boolean isMainGroup() {

        boolean ret = true;
        if(!TextUtils.isEmpty(getGroupId())) {     // 그룹 정보가 없으면 메인그룹으로 간주함
            // Any non-empty group_id other than this fixed literal makes the payload count as not
            // the main group.
            ret = getGroupId().equals("000000010000010001000000");
        }

        return ret;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Both branches write a bundle entry, possibly null, so Payload(Parcel) can always read
     * exactly one bundle back.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if( extras != null )
            dest.writeBundle(extras);
        else
            dest.writeBundle(null);
    }

    /**
     * Required by the Parcelable mechanism to rebuild payloads through Payload(Parcel).
     */
    public static final Creator<Payload> CREATOR = new Creator<Payload>() {
        public Payload createFromParcel(Parcel in) {
            return new Payload(in);
        }

        public Payload[] newArray(int size) {
            return new Payload[size];
        }
    };
}
