/*
 * Integer request codes for launching screens for a result; the value handed back tells the caller
 * which launch a result belongs to. Interface fields are implicitly public static final, so any
 * class can implement or reference the interface to use them. The values run from 1000 through
 * 1080 with each number used exactly once. Declaration order does not follow numeric order
 * everywhere.
 */
package net.brabevel.oitalk.activity.base;

public interface ActivityRequestCodes {

    /**
     * Request codes stay well below 65536, so they fit the lower 16 bits that androidx
     * FragmentActivity requires for request codes.
     */
    int REQ_CODE_TAKE_PHOTO = 1000;
    int REQ_CODE_CHOOSE_FROM_GALLERY = 1001;
    int REQ_CODE_CROP_FROM_PHOTO = 1002;
    int REQ_CODE_CROP_FROM_GALLERY = 1003;
    int REQ_CODE_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 1004;
    int REQ_CODE_IGNORE_BATTERY_OPTIMIZATION_SETTINGS = 1005;
    int REQ_CODE_SCREEN_LOCK_SETTINGS = 1006;
    int REQ_CODE_SCREEN_LOCK = 1007;

    int REQ_CODE_CHANGE_PASSCODE = 1008;
    int REQ_CODE_PROFILE_MANAGE = 1010;
    int REQ_CODE_EDIT = 1011; //프로필 편집

    int REQ_CODE_CERT = 1012; //본인인증

    int REQ_CODE_DEPARTMENT_SELECTION = 1013;
    int REQ_CODE_OVERLAY_SETTINGS = 1014;
    int REQ_CODE_OVERLAY_PERMISSION = 1015;
    int REQ_CODE_PARKING_SETTINGS = 1016;

    int REQ_CODE_GROUP_USER_AGREE = 1017;
    int REQ_CODE_EDIT_GROUP_USER = 1019;

    /**
     * Declared out of numeric order. 1009 fills the gap between REQ_CODE_CHANGE_PASSCODE (1008)
     * and REQ_CODE_PROFILE_MANAGE (1010).
     */
    int REQ_CODE_SCREEN_UNLOCK = 1009;

    int REQ_CODE_DRIVER_SETTINGS = 1020;
    /**
     * Declared out of numeric order. 1018 fills the gap between REQ_CODE_GROUP_USER_AGREE (1017)
     * and REQ_CODE_EDIT_GROUP_USER (1019).
     */
    int REQ_CODE_PARKING_ETC_SETTINGS = 1018;
    int REQ_CODE_DRIVER_MILEAGE = 1021;
    int REQ_CODE_MILEAGE_EXCHANGE = 1022;

    int REQ_CODE_MAP_ATTACH = 1023;
    int REQ_CODE_OICALL_SENDING_NUMBER_SETTINGS = 1024;
    int REQ_CODE_FAVORITE = 1025;


    int REQ_CODE_ADD_IMAGE = 1026;
    int REQ_CODE_ADD_VIDEO = 1027;
    int REQ_CODE_ADD_FILE = 1028;
    int REQ_CODE_ADD_CAMERA = 1029;
    int REQ_CODE_ADD_CONTACT = 1030;
    int REQ_CODE_ADD_MAP = 1031;

    int REQ_CODE_PROFILE = 1032;
    int REQ_CODE_ADD_USERS  = 1033;
    int REQ_CODE_ADD_USER = 1034;


    int REQ_CODE_ROOM_RENAME            = 1035;
    int REQ_CODE_ROOM_NAME_SETTINGS     = 1036;
    int REQ_CODE_POPUP_WINDOW           = 1037;
    int REQ_CODE_GROUP_SETTINGS         = 1038;

    int REQ_CODE_LIST_REFRESH           = 1039;
    int REQ_CODE_ARTICLE_DETAIL         = 1040;
    int REQ_CODE_COMMENT_WRITE          = 1041;
    int REQ_CODE_THINKCALL_RESULT       = 1042;
    /**
     * Has its own value, 1043, so a result handler can tell this launch apart from
     * REQ_CODE_THINKCALL_RESULT (1042).
     */
    int REQ_CODE_THINKCALL_RESULT_1     = 1043;
    int REQ_CODE_FINDEMAIL_RESULT       = 1044;
    int REQ_CODE_JOINMEMBER_RESULT      = 1045;
    int REQ_CODE_CLEANSING_RESULT       = 1046;
    int REQ_CODE_QRCODE_INPUT_RESULT    = 1047;
    int REQ_CODE_POINT_POPUP_RESULT     = 1048;
    int REQ_CODE_AGREE_RESULT           = 1049;

    int REQ_CODE_GROUP_SELECTION_RESULT = 1050;
    int REQ_CODE_GROUP_USER_PROFILE     = 1051;
    int REQ_CODE_SETTINGS               = 1052;
    int REQ_CODE_PARKING_REGISTRATION_RESULT    = 1053;

    int REQ_CODE_CHAT_ADD_MEMBER        = 1054;
    int REQ_CODE_LIVE_CHAT_ADD_MEMBER   = 1055;
    int REQ_CODE_GROUP_CHAT_ADD_MEMBER  = 1056;
    int REQ_CODE_GROUP_LIVE_CHAT_ADD_MEMBER  = 1057;

    int REQ_CODE_MY_POINT               = 1058;

    int REQ_CODE_POLL_LIST              = 1059;
    int REQ_CODE_DRIVER_SELECT          = 1060;
    int REQ_CODE_OICALL_LIST            = 1061;

    int REQ_CODE_SHARE                  = 1062;
    int REQ_CODE_EDIT_ARTICLE           = 1063;
    int REQ_CODE_POINT_TUTORIAL         = 1064;
    int REQ_CODE_OICALL_GUIDE_RESULT    = 1065;
    int REQ_CODE_POINT_SAVE_RESULT      = 1066;
    int REQ_CODE_CATEGORY_SELECTION_RESULT      = 1067;
    int REQ_CODE_BOARD_SELECTION_RESULT         = 1068;
    int REQ_CODE_PARKING_PHONE_RESULT           = 1069;
    int REQ_CODE_DRIVER_RECOMMENTED     = 1070;

    int REQ_CODE_PARKING_SMS_LIST       = 1071;
    int REQ_CODE_PARKING_SMS_SETTINGS   = 1072;
    int REQ_CODE_REAL_NAME_MODIFY       = 1073;
    int REQ_CODE_GROUP_AGREE            = 1074;
    int REQ_CODE_CONTACT_SHARE          = 1075;
    int REQ_CODE_CHAT_ROOM_NAME_SETTINGS    = 1076;

    int REQ_CODE_IMAGE_DEATIL_VIEW      = 1077;
    int REQ_CODE_REPORT                 = 1078;

    int REQ_CODE_APT_MY_PROFILE_SETTINGS    = 1079;

    /**
     * Highest value in use. A new code should take 1081, because two constants sharing a value
     * would make their results indistinguishable in the handler.
     */
    int REQ_CODE_INVITE_MEMBERS             = 1080;
}
