/*
 * Holds one group as Gson decodes it from the server's JSON, plus a few client-only flags, and
 * turns that data into the yes/no answers and strings the app asks about a group. Most settings
 * sit in nested objects such as photo, group_user, board, ui and license. Most helpers walk a
 * null-checked chain into them and fall back to false, an empty string or a fixed number when a
 * link is missing. clone copies those nested objects so a copy can be edited on its own, and
 * compareTo and the equals overloads order groups by name and compare them by id or by displayed
 * fields.
 */
package net.brabevel.oitalk.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Utils;

@SuppressWarnings("serial")
public class Group implements Serializable, Cloneable, Comparable<Group> {

    /**
     * Server values of the type field; the type checks further down compare against the same
     * literals written inline, so editing a constant here does not change those checks.
     */
    public static final String GROUP_TYPE_NORMAL = "nor";
    public static final String GROUP_TYPE_CALL = "call";
    public static final String GROUP_TYPE_PLUS = "plus";
    public static final String GROUP_TYPE_SHOP = "shop";
    public static final String GROUP_TYPE_INVITATION = "inv";

    /**
     * Id that isB2C treats the same as an empty id.
     */
    public static final String MAIN_GROUP_ID = "000000010000010001000000";

    public static final int DEFUALT_USER_POLICY_SHOWN_ORG = 3;

    //서버 데이터 규격
    @Expose
    @SerializedName("_id")
    public String _id;
    /**
     * getName substitutes "" when this is empty, and compareTo sorts by that result.
     */
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("photo")
    public Photo photo;
    @Expose
    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("dn_url")
    public String dn_url;
    /**
     * Read by isNorType, isCallType, isPlus, isShopType and isInvitation; an unknown or null type
     * makes all of them false.
     */
    @Expose
    @SerializedName("type")		//nor, call, plus, shop, inv
    public String type;
    /**
     * Only isSimple and isBulk look at style: isVisible hides nor groups with either style, and
     * isOiCallEnabled skips the agree check for simple groups unless agree is "no".
     */
    @Expose
    @SerializedName("style")		//simple, bulk
    public String style;
    @Expose
    @SerializedName("desc")
    public String desc;

    @Expose
    @SerializedName("group_code")
    public String group_code;
    @Expose
    @SerializedName("taxpayer_id_num")
    public String taxpayer_id_num; //사업자등록번호
    /**
     * getGroupUserId prefers this flat id and falls back to group_user._id only when this is
     * empty.
     */
    @Expose
    @SerializedName("group_user_id")
    public String group_user_id;

    /**
     * Compared with "yes", "no" and "wait" by isAgree, isNo and isWait; any other value, null
     * included, makes all three false.
     */
    @Expose
    @SerializedName("agree")
    public String agree;

    /**
     * A value of 7 on its own makes isExpire true, whatever license and group_user say.
     */
    @Expose
    @SerializedName("reg_state")
    public int reg_state;

    @Expose
    @SerializedName("subscription")
    public Subscription subscription;

    @Expose
    @SerializedName("office")
    public Office office;

    @Expose
    @SerializedName("sign")
    public Sign sign;

    /**
     * When board is null, isNotUseNorCategory and isNotUseOpenArticle return true, while
     * isUseTimeline, isUseNotice and isUseSchedule return false.
     */
    @Expose
    @SerializedName("board")
    public GroupBoard board;

    @Expose
    @SerializedName("permission")
    public Permission permission;

    /**
     * Per-member data; the admin, guest, expiry, remaining-seconds, shown_org and parking-phone
     * checks all read through it and answer false, 0 or -1 when it is null.
     */
    @Expose
    @SerializedName("group_user")
    public GroupUser group_user;

    @Expose
    @SerializedName("oicall")
    public OiCall oicall;

    @Expose
    @SerializedName("usage")
    public Usage usage;

    @Expose
    @SerializedName("ui")
    public Ui ui;

    @Expose
    @SerializedName("request_join")
    public RequestJoin request_join;

    @Expose
    @SerializedName("license")
    public License license;

    /**
     * isShopEnabled and isProduct both reduce to product.enabled, and isVisible hides nor groups
     * whose product is enabled.
     */
    @Expose
    @SerializedName("product")
    public Product product;

    @Expose
    @SerializedName("mini")
    public Mini mini;

    /**
     * isAdmin and isDepartmentAdamin read the flags inside group_user, not these two fields.
     */
    @Expose
    @SerializedName("admin")
    public boolean admin = false;
    @Expose
    @SerializedName("department_admin")
    public boolean department_admin = false;

    @Expose
    @SerializedName("reg_dt")
    public String reg_dt;
    @Expose
    @SerializedName("update_dt")
    public String update_dt;
    @Expose
    @SerializedName("access")
    public String access;
    @Expose
    @SerializedName("creator_id")
    public String creator_id;
    @Expose
    @SerializedName("owner_id")
    public String owner_id;
    @Expose
    @SerializedName("ip")
    public String ip;
    @Expose
    @SerializedName("private")
    public boolean isPrivate;
    @Expose
    @SerializedName("lower_name")
    public String lower_name;
    @Expose
    @SerializedName("opened")
    public boolean opened;
    @Expose
    @SerializedName("deleted")
    public boolean deleted;
    @Expose
    @SerializedName("deleted_group_dt")
    public String deleted_group_dt;

    @Expose
    @SerializedName("category")
    public String category;

    @Expose
    @SerializedName("business_item")
    public String business_item;

    @Expose
    @SerializedName("business_type")
    public String business_type;

    /**
     * getUserPolicyShownOrg reads group_user.policy.shown_org rather than this field.
     */
    @Expose
    @SerializedName("user_policy_shown_org")
    public int user_policy_shown_org;

    @Expose
    @SerializedName("auth_call_only")
    public boolean auth_call_only;

    /**
     * clone gives the copy its own ArrayList holding the same strings.
     */
    @Expose
    @SerializedName("emoticon_packs")
    public List<String> emoticon_packs ;

    @Expose
    @SerializedName("emergency_noti")
    public EmergencyNoti emergency_noti;

    @Expose
    @SerializedName("new_flag")
    public boolean new_flag;
    public boolean is_waiting_group = false;
    public boolean isWaitingGroup = false;
    private boolean is_favorite = false;
    private boolean checked = false;


    /**
     * Object.clone first copies every field by reference; each non-null nested model is then
     * replaced by its own clone, and the emoticon list by a new list, so edits to those on the
     * copy do not reach the original. Null members stay null, and strings and primitives need no
     * copy. If any nested clone throws CloneNotSupportedException, the whole copy fails.
     */
    @Override
    public Group clone() throws CloneNotSupportedException {
        Group clone = (Group) super.clone();

        if( photo != null ) {
            clone.photo = photo.clone();
        }
        if( subscription != null ) {
            clone.subscription = subscription.clone();
        }
        if( office != null ) {
            clone.office = office.clone();
        }
        if( sign != null ) {
            clone.sign = sign.clone();
        }
        if( board != null ) {
            clone.board = board.clone();
        }

        if( permission != null ) {
            clone.permission = permission.clone();
        }

        if( group_user != null ) {
            clone.group_user = group_user.clone();
        }
        if( oicall != null ) {
            clone.oicall = oicall.clone();
        }
        if( usage != null ) {
            clone.usage = usage.clone();
        }
        if( ui != null ) {
            clone.ui = ui.clone();
        }
        if( request_join != null ) {
            clone.request_join = request_join.clone();
        }
        if( license != null ) {
            clone.license = license.clone();
        }
        if( product != null ) {
            clone.product = product.clone();
        }
        if( mini != null ) {
            clone.mini = mini.clone();
        }
        if( emergency_noti != null ) {
            clone.emergency_noti = emergency_noti.clone();
        }
        if( emoticon_packs != null ) {
            clone.emoticon_packs = new ArrayList<>( emoticon_packs );
        }

        return clone;
    }


    /**
     * Orders by getName with String.compareTo, which is case-sensitive, so "B" sorts before "a"; a
     * null other throws NullPointerException.
     */
    @Override
    public int compareTo(Group other) {
        return getName().compareTo(other.getName());
    }

    /**
     * This overload does not override Object.equals, so collections and Objects.equals do not use
     * it. It is true only when _id is non-null and equal to groupId; a group with a null _id never
     * matches.
     */
    public boolean equals(String groupId) {
        if (_id == null) {
            return false;
        }
        if(_id.equals(groupId)) {
            return true;
        }
        return false;
    }

    /**
     * Also an overload. It compares name, photo, category, checked, is_waiting_group, isExpire,
     * group_user and the update date. name, photo, category and group_user are compared only when
     * non-null on this object, so a null here accepts any value on other. Once those pass, the
     * result is whether the getUpdateDt strings match; for example, update_dt "a" against "b"
     * gives false.
     */
    public boolean equals(Group other) {
        if(other==null) return false;

        if(name != null) {
            if (!name.equals(other.name)) {
                return false;
            }
        }
        if(photo != null) {
            if (!photo.equals(other.photo)) {
                return false;
            }
        }
        if(category != null) {
            if (!category.equals(other.category)) {
                return false;
            }
        }
        if(checked != other.checked) {
            return false;
        }
        if(is_waiting_group != other.is_waiting_group) {
            return false;
        }

        // Compares the derived expiry, so a change in license, reg_state or group_user that flips
        // isExpire makes the groups differ.
        if(this.isExpire() != other.isExpire()) {
            return false;
        }

        if(group_user!=null) {
            if(!group_user.equals(other.group_user)) {
                return false;
            }
        }
        if(this.getUpdateDt().equals(other.getUpdateDt())) {
            return true;
        }
        return getUpdateDt().equals(other.getUpdateDt());
    }

    /*** getter&setter ***/
    public String getThumbUrl() {
        // This getter and the next two return "" instead of null when photo is absent; otherwise
        // they pass on Photo's value.
        if(photo != null){
            return photo.getThumbUrl();
        }
        return "";
    }

    public String getUrl() {
        if(photo != null){
            return photo.getUrl();
        }
        return "";
    }
    public String getPatternName() {
        if(photo != null){
            return photo.getPatternName();
        }
        return "";
    }

    public String getUpdateDt() {
        // A null update_dt reads as "", which lets equals(Group) call equals on the result without
        // a null check.
        if(update_dt != null){
            return update_dt;
        }
        return "";
    }

    public boolean isUserPolicyShownOrg() {
        // Only a positive shown_org counts; both 0 and the -1 fallback give false.
        return getUserPolicyShownOrg() > 0;
    }

    public String getName() {
        if(!Utils.isEmpty(name))
            return name;
        return "";
    }

    public String getGroupUserId() {
        // If the flat id is empty, group_user._id is returned as is, which may itself be null; ""
        // is returned only when group_user is also missing.
        if(!Utils.isEmpty(group_user_id)){
            return group_user_id;
        }
        if(group_user != null){
            return group_user._id;
        }
        return "";
    }

    public String getBIName() {
        // Only null becomes ""; an empty business_item is returned unchanged.
        if(business_item != null){
            return business_item;
        }
        return "";
    }


    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isFavorite() {
        return is_favorite;
    }

    public void setFavorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public int getUserPolicyShownOrg() {
        // -1 marks a missing group_user or policy, and isUserPolicyShownOrg reads it as not shown.
        if(group_user != null && group_user.policy != null) {
            return group_user.policy.shown_org;
        }
        return -1;
    }

    /***** Util ******/

    public boolean isVisible(){
        // plus groups and shop groups with category apartment are visible. A nor group is visible
        // only when its style is neither simple nor bulk and its product is not enabled. Any other
        // type gives false, for example call, inv or a shop group outside apartment. Example: type
        // nor with style simple gives false.
        if(isPlus() || isApartment()){
            return true;
        }else {
            if(isNorType() && !isSimple() && !isBulk() && !isProduct()){
                return true;
            }
        }
        return false;
    }

    public boolean isApartment(){
        return "shop".equals(type) && "apartment".equals(category);
    }

    /**
     * Same test as the instance method, applied to raw values the caller passes in.
     */
    public static boolean isApartment(String type, String category){
        return "shop".equals(type) && "apartment".equals(category);
    }

    public static boolean isShopType(String type){
        return "shop".equals(type);
    }
    public static boolean isNorType(String type){
        return "nor".equals(type);
    }
    /**
     * True for an empty id or for MAIN_GROUP_ID; isGroupProfile negates this, so such ids are
     * never profile groups.
     */
    public static boolean isB2C(String group_id){
        return Utils.isEmpty(group_id) || MAIN_GROUP_ID.equals(group_id);
    }


    public boolean isCallType(){
        return "call".equals(type);
    }
    public boolean isNorType(){
        return "nor".equals(type);
    }
    public boolean isPlus(){
        return "plus".equals(type);
    }
    public boolean isShopType(){
        return "shop".equals(type);
    }
    public boolean isInvitation(){
        return "inv".equals(type);
    }
    /**
     * Same test as isProduct below.
     */
    public boolean isShopEnabled(){
        return product != null && product.enabled;
    }
    public boolean isProduct(){
        return product != null && product.enabled;
    }
    public boolean isAdmin(){
        return group_user != null && group_user.admin;
    }
    public boolean isDepartmentAdamin(){
        return group_user != null && group_user.department_admin;
    }
    public boolean isReadOnly(){
        // True when group_user has neither admin flag, and also when group_user is null.
        return !isAdmin() && !isDepartmentAdamin();
    }

    /**
     * The fallback here is 0, while getPermissionDepartmentAdminSchedule falls back to 1, so the
     * two differ when permission data is missing.
     */
    public int getPermissionUserSchedule(){
        if(permission != null && permission.user != null){
            return permission.user.schedule;
        }
        return 0;
    }

    public int getPermissionDepartmentAdminSchedule(){
        if(permission != null && permission.department_admin != null){
            return permission.department_admin.schedule;
        }
        return 1;
    }

    public boolean isGuest(){
        return group_user != null && group_user.isGeust();
    }
    public int getRemainingSec(){
        return group_user != null && group_user.oicall != null ? group_user.oicall.remaining_sec : 0;
    }
    public boolean isAgree(){
        return "yes".equals(agree);
    }
    public boolean isNo(){
        return "no".equals(agree);
    }
    public boolean isWait(){
        return "wait".equals(agree);
    }
    public boolean isExpire() {
        // True if any of three sources says so: the license, reg_state 7, or group_user. A missing
        // license or group_user adds nothing.
        return (license != null && license.isExpire()) ||  reg_state == 7 || (group_user != null && group_user.isExpire());
    }
    public boolean isNotUseNorCategory() {
        return board != null ? board.not_use_nor_category : true;
    }

    public boolean isNotUseOpenArticle() {
        return board != null ? board.not_use_open_article : true;
    }

    public boolean isUseTimeline() {
        return board != null && board.timeline;
    }

    public boolean isUseNotice() {
        return board != null && board.notice;
    }

    public boolean isUseSchedule() {
        return board != null && board.schedule;
    }
    public boolean isGroupOiCallEnabled(){
        return oicall != null && oicall.enabled;
    }
    public boolean isGroupUserOiCallEnabled(){
        return group_user != null && group_user.oicall != null && group_user.oicall.enabled;
    }
    public boolean isOiCallEnabled(){
        // Both the group-level and the member-level oicall flags must be enabled. call groups need
        // nothing more, and neither do simple groups whose agree is not "no"; every other group
        // also needs agree "yes". Example: a simple group with agree "wait" passes, but a nor
        // group with agree "wait" does not.
        if(isCallType()) {
            return isGroupOiCallEnabled() && isGroupUserOiCallEnabled();
        }
        if(isSimple() && !isNo()) {
            return isGroupOiCallEnabled() && isGroupUserOiCallEnabled(); //심플그룹은 동의 여부를 확인하지 않음
        }else{
            return isGroupOiCallEnabled() && isGroupUserOiCallEnabled() && isAgree();
        }
    }

    public boolean isOicallEnabled() {
        // Checks only the group-level flag, the same test as isGroupOiCallEnabled.
        return oicall != null && oicall.enabled;
    }

    public boolean isMiniEnabled() {
        return mini != null && mini.enabled;
    }

    public boolean isShopTypeAndMiniEnabled() {
        return isShopType() && isMiniEnabled();
    }
    public boolean isAd(){
        // True only for nor groups with mini enabled; a shop group with mini enabled gives false
        // here.
        return isNorType() && isMiniEnabled();
    }

    public boolean isHideRegNo() {
        // Each hide check below reads one ui flag and returns false when ui is missing.
        return ui != null && ui.hide_reg_no;
    }
    public boolean isHideBirthday() {
        return ui != null && ui.hide_birthday;
    }
    public boolean isHideSex() {
        return ui != null && ui.hide_sex;
    }
    public boolean isHideLevel() {
        return ui != null && ui.hide_level;
    }
    public boolean isHideEtc0() {
        return ui != null && ui.hide_etc0;
    }
    public boolean isHideEtc1() {
        return ui != null && ui.hide_etc1;
    }
    public boolean isHideEtc2() {
        return ui != null && ui.hide_etc2;
    }
    public boolean isHideHome() {
        return ui != null && ui.hide_home;
    }
    public boolean isHideMobiPhone() {
        return ui != null && ui.hide_mobi_phone;
    }
    public boolean isHideEmail() {
        return ui != null && ui.hide_email;
    }
    public boolean isEssentialDept() {
        // Requires the department flag in both member_info and essential_info; isDepartment checks
        // member_info alone.
        return request_join  != null && request_join.member_info != null && request_join.member_info.department && request_join.essential_info != null && request_join.essential_info.department;
    }
    public boolean isEssentialEtc0() {
        return request_join  != null && request_join.member_info != null && request_join.member_info.etc0 && request_join.essential_info != null && request_join.essential_info.etc0;
    }
    public boolean isDepartment() {
        return request_join  != null && request_join.member_info != null && request_join.member_info.department;
    }
    public boolean isEtc0() {
        return request_join  != null && request_join.member_info != null && request_join.member_info.etc0;
    }
    public String getEtc0Label() {
        // Returns "" only when ui or labels is missing or labels is empty. When labels is not
        // empty, the key goes straight to get and no default applies, unlike getLabel.
        return ui != null && ui.labels != null && !ui.labels.isEmpty() ? ui.labels.get("etc0") : "";
    }
    public String getDeptLabel() {
        return ui != null && ui.labels != null && !ui.labels.isEmpty() ? ui.labels.get("department") : "";
    }
    public String getLabel(String key, String defaultValue) {
        // Example: getLabel("etc1", "Etc") returns "Etc" when ui, labels or the etc1 key is
        // absent.
        String result = defaultValue;
        if(ui != null && ui.labels != null) {
            if(ui.labels.containsKey(key))
                result = ui.labels.get(key);
        }
        return result;
    }

    public boolean isDisableArticleAttFile() {
        // Each of these six reads one ui.disable_button flag and returns false when ui or
        // disable_button is missing.
        return ui != null && ui.disable_button != null && ui.disable_button.article_att_file;
    }
    public boolean isDisableArticleAttPhoto() {
        return ui != null && ui.disable_button != null && ui.disable_button.article_att_photo;
    }
    public boolean isDisableArticleRunCamera() {
        return ui != null && ui.disable_button != null && ui.disable_button.article_run_camera;
    }

    public boolean isDisableChatAttFile() {
        return ui != null && ui.disable_button != null && ui.disable_button.chat_att_file;
    }
    public boolean isDisableChatAttPhoto() {
        return ui != null && ui.disable_button != null && ui.disable_button.chat_att_photo;
    }
    public boolean isDisableChatRunCamera() {
        return ui != null && ui.disable_button != null && ui.disable_button.chat_run_camera;
    }


    public boolean isSimple(){
        return "simple".equals(style);
    }
    public boolean isBulk(){
        return "bulk".equals(style);
    }

    public int getItemId() {
        // Uses String.hashCode of _id, so the same id always maps to the same int; an empty id
        // gives -1.
        if(!Utils.isEmpty(_id)){
            return _id.hashCode();
        }
        return -1;
    }

    public boolean isEmergencyNoti() {
        return emergency_noti != null ? emergency_noti.enabled : false;
    }

    public boolean isUseProfile() {
        return ui != null && ui.isUseProfile();
    }

    public boolean isGroupProfile(String group_id) {
        // Tests the given id instead of this group's _id, but still reads this group's ui.
        return !isB2C(group_id) && isUseProfile();
    }
    public boolean isGroupProfile() {
        return !isB2C(_id) && isUseProfile();
    }

    public boolean isEditDisableRegNo() {
        // Each edit check below reads one flag of ui.disable_update_profile_by_user and returns
        // false when ui or that object is missing.
        return ui != null && ui.disable_update_profile_by_user != null && ui.disable_update_profile_by_user.reg_no;
    }
    public boolean isEditDisableBirthDay() {
        return ui != null && ui.disable_update_profile_by_user != null && ui.disable_update_profile_by_user.birthday;
    }
    public boolean isEditDisableSex() {
        return ui != null && ui.disable_update_profile_by_user != null && ui.disable_update_profile_by_user.sex;
    }
    public boolean isEditDisableLevel() {
        return ui != null && ui.disable_update_profile_by_user != null && ui.disable_update_profile_by_user.level;
    }
    public boolean isEditDisableEtc0() {
        return ui != null && ui.disable_update_profile_by_user != null && ui.disable_update_profile_by_user.etc0;
    }
    public boolean isEditDisableEtc1() {
        return ui != null && ui.disable_update_profile_by_user != null && ui.disable_update_profile_by_user.etc1;
    }
    public boolean isEditDisableEtc2() {
        return ui != null && ui.disable_update_profile_by_user != null && ui.disable_update_profile_by_user.etc2;
    }
    public boolean isEditDisableHome() {
        return ui != null && ui.disable_update_profile_by_user != null && ui.disable_update_profile_by_user.home;
    }
    public boolean isEditDisableEmail() {
        return ui != null && ui.disable_update_profile_by_user != null && ui.disable_update_profile_by_user.email;
    }
    public boolean isEditDisableIntroduce() {
        return ui != null && ui.disable_update_profile_by_user != null && ui.disable_update_profile_by_user.introduce;
    }
    public boolean isEditDisableName() {
        return ui != null && ui.disable_update_profile_by_user != null && ui.disable_update_profile_by_user.name;
    }

    public boolean isParkingPhoneEnabled() {
        // True when parking_phone has a non-empty state; TextUtils.isEmpty treats null and ""
        // alike, and no particular value of state is checked.
        return group_user != null && group_user.parking_phone != null && !TextUtils.isEmpty(group_user.parking_phone.state);
    }

}
