/*
 * Backs the parking SMS settings screen: it loads the group, group user and parking SMS data for a
 * join or edit request, tracks the chosen alert mode and phone number, and runs the server calls
 * that register or update the car's SMS alerts. Setup comes from either an Intent (init) or a
 * saved Bundle (restoreInstanceState); both read a shop code and a Meta. A shop code puts the
 * model in join mode with data taken from it, while a Meta alone goes through loadMeta, which
 * reads the local DBs and then refreshes from the server. Registration chains callbacks (photo
 * preparation, joining or agreeing to the group, syncing the account and groups, setting the
 * parking phone, then registering or updating), and each step stops on the first error by
 * reporting to the listener. The listener is checked again in most callbacks, so results that
 * arrive after it is cleared are dropped.
 */
package net.brabevel.oitalk.apt.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.image.ReduceSizeOfImageWorkerV2;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ImageDownloadWorker;
import net.brabevel.oitalk.api.model.ExtendCar;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.ParkingPhone;
import net.brabevel.oitalk.api.model.ParkingSMS;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.api.retrofit.data.CarData;
import net.brabevel.oitalk.apt.presenter.ParkingSmsSettingsContract;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.database.ParkingSMSDB;
import net.brabevel.oitalk.terms.data.TermsType;
import net.brabevel.oitalk.webview.Meta;

public class ParkingSmsSettingsModel extends BaseModel<ParkingSmsSettingsContract.OnParkingSmsSettingsListener> {
    /**
     * Always holds two labels after construction: index 0 is the combined SMS and ARS option and
     * index 1 is the SMS-only option; getMenuItems and setARS rely on this order.
     */
    private final List<String> menuItemNames = new ArrayList<>();
    private ShopCode shopCode = null;
    private String arsYn;
    /**
     * A non-empty _id on this Meta means an existing registration is being edited (see isUpdate);
     * its group_id, car number and phone feed the join and parking-phone calls.
     */
    private Meta meta;
    private Group group;
    private GroupUser groupUser;
    /**
     * Group-level parking SMS options; its sms and ars flags decide which alert modes getMenuItems
     * offers, and its org_name fills the terms text.
     */
    private ParkingSMS parkingSms;
    /**
     * Index into mobiE164List; getMobiE164 reads the list at this position without a range check,
     * so it must stay below the list size.
     */
    private int phoneNumberIndex = 0;
    /**
     * Filled by loadMobiList with exactly one entry, the account's own E.164 mobile number.
     */
    private final List<String> mobiE164List = new ArrayList<>();

    /**
     * True when the screen is joining a group rather than editing; set by a shop code, by loadMeta
     * when the group is unknown or not agreed, or restored from the Bundle.
     */
    private boolean isJoin = false;

    public ParkingSmsSettingsModel(Context context) {
        super(context);

        // The combined label is built by joining the SMS and ARS labels with "+"; setARS later
        // compares list entries against these strings, so both must stay distinct.
        menuItemNames.add(getString(R.string.label_sms) + "+" + getString(R.string.label_ars1));
        menuItemNames.add(getString(R.string.label_sms));
    }

    @Override
    public void uninit() {
        menuItemNames.clear();
        mobiE164List.clear();
        super.uninit();
    }

    @Override
    public void restoreInstanceState(Bundle bundle)
    {
        super.restoreInstanceState(bundle);

        // Read first so that a shop code found below can still force it to true.
        isJoin = bundle.getBoolean("is_join");

        Serializable serializable = bundle.getSerializable("shop_code");
        if(serializable instanceof ShopCode){
            shopCode = (ShopCode)serializable;
            isJoin = true;
            // A shop code without a group user still gets an empty GroupUser, so later photo and
            // name lookups find an object instead of null.
            setGroupUser(shopCode.group_user != null ? shopCode.getGroupUser() : new GroupUser());
            setParkingSms(shopCode.group_data != null ? shopCode.group_data.parking_sms : null);
        }

        serializable = bundle.getSerializable("meta");
        // Must run before the listener is told init is done, because getMobiE164 indexes this
        // list.
        loadMobiList();
        if(serializable instanceof Meta) {
            // With no shop code the Meta drives a local and server load; loadMeta signals the
            // listener itself, so this path returns without calling onInitDone here.
            if (shopCode == null) {
                loadMeta((Meta)serializable);
                return;
            }
            meta = (Meta) serializable;
            // With a shop code the Meta is only stored, because group user and parking SMS data
            // already came from the shop code.
            if(getListener() == null) return;
        }
        else if(getListener() == null) return;

        // Reached when there is no Meta, or when a shop code and a Meta are both present.
        getListener().onInitDone();
    }

    @Override
    public void saveInstanceState(Bundle bundle)
    {
        super.saveInstanceState(bundle);

        // Only the shop code, the Meta and the join flag are stored; restoreInstanceState rebuilds
        // the group user and parking SMS data from the shop code, or reloads them through
        // loadMeta.
        if(shopCode != null){
            bundle.putSerializable("shop_code", shopCode);
        }

        if(meta != null){
            bundle.putSerializable("meta", meta);
        }

        bundle.putBoolean("is_join", isJoin);
    }

    public boolean isJoin() {
        return isJoin;
    }

    public void loadTerms(final TermsType terms_type){
        executeBackgroundThread(() -> {
            // Runs off the main thread because it reads an asset file; the parking SMS terms come
            // from one file and every other terms type from the reminder file.
            String sterms = FileUtil.readAssets(getAppContext(), "terms/" + (terms_type.equals(TermsType.T_PARKING_SMS) ? "parking_sms_info_agree.txt" : "parking_sms_reminder.txt"));

            String[] terms;

            if(terms_type.equals(TermsType.T_PARKING_SMS)){
                // Only the parking SMS terms get the ${org_name} placeholder replaced; getOrgName
                // returns an empty string when no parking SMS data is loaded yet.
                terms = sterms.replace("${org_name}", getOrgName()).split("\\\\r?\\\\n|\\\\r");
            }else{
                terms = sterms.split("\\\\r?\\\\n|\\\\r");
            }

            // The listener is checked again on the main thread because it may have been cleared
            // while the file was being read.
            executeMainThread(()->{
                if(getListener() == null) return;
                getListener().onTermsLoadDone(terms_type, terms);
            });
        });
    }

    @Override
    public void init(Intent intent)
    {
        super.init(intent);

        // Same sequence as restoreInstanceState, but the values come from Intent extras.
        Serializable serializable = getIntentSerializableExtra(intent,"shop_code");
        if(serializable instanceof ShopCode){
            shopCode = (ShopCode)serializable;
            isJoin = true;
            setGroupUser(shopCode.group_user != null ? shopCode.getGroupUser() : new GroupUser());
            setParkingSms(shopCode.group_data != null ? shopCode.group_data.parking_sms : null);
        }

        serializable = getIntentSerializableExtra(intent,"meta");
        // Loaded before any listener call so the phone number list is ready when the screen asks
        // for it.
        loadMobiList();
        if(serializable instanceof Meta){
            // Without a shop code, loadMeta takes over and decides when the listener hears
            // onInitDone and onSyncDone.
            if(shopCode == null) {
                loadMeta((Meta) serializable);
                return;
            }
            meta = (Meta)serializable;
            if(getListener() == null) return;
        }
        else if(getListener() == null) return;

        // Fires immediately when there is no Meta, or when a shop code already supplied the data.
        getListener().onInitDone();
    }

    private void loadMeta(final Meta meta){
        if(meta == null) return;

        this.meta = meta;

        // Falls back to the currently selected group when the Meta carries no group id.
        final String group_id = !isEmpty(meta.group_id) ? meta.group_id : PreferenceUtil.getInstance().getSelectedGroupId();
        group = GroupDB.getInstance().get(group_id);
        // Join mode is chosen when the group is not in the local DB or the user has not agreed to
        // it yet.
        isJoin = group == null || !group.isAgree();

        if(group != null && group.group_user != null){
            // An empty embedded group user id means the record is looked up by the account id;
            // otherwise it is read by its own id, and the embedded object is used if neither
            // lookup finds one.
            groupUser = isEmpty(group.group_user._id) ? GroupUserDB.getInstance().findByAccId(group_id, MyAccount.getInstance().getId()) : GroupUserDB.getInstance().get(group_id, group.group_user._id);
            if(groupUser == null) groupUser = group.group_user;
        }

        // Only an edit (Meta id and car number both set) reads the stored ARS flag for that car; a
        // new registration defaults to "Y", which maps to the combined option.
        arsYn = !isEmpty(meta._id) && !isEmpty(meta.getCarNum()) ? ParkingSMSDB.getInstance().getArsYn(group_id, meta.getCarNum()) : "Y";

        // When parking SMS data for the group is already cached, the screen is told it can draw
        // now; getGroupInfo below then refreshes from the server and ends with onSyncDone.
        if(ParkingSMSDB.getInstance().isExistGroup(group_id)){
            setParkingSms(ParkingSMSDB.getInstance().getParkingSMSGroup(group_id));
            if(getListener() != null){
                getListener().onInitDone();
            }
        }

        // Runs whether or not cached data existed; getGroupUserId gives an empty id when no group
        // user was found.
        getGroupInfo(group_id, getGroupUserId(), meta._id, meta.getCarNum());

        Debug.trace("**** loadData done");
    }

    private void loadMobiList(){
        mobiE164List.clear();
        String mobiE164 = MyAccount.getInstance().getMobiE164();
        // Only the account's own number is offered, so the list size is always one after this
        // call.
        mobiE164List.add(mobiE164);
    }

    public boolean isAgree() {
        return group != null && group.isAgree();
    }

    public String getRealName(){
        return MyAccount.getInstance().getRealName();
    }

    public String getCarNum(){
        return meta != null && !isEmpty(meta.getCarNum()) ? meta.getCarNum() : "";
    }

    public String getGroupId(){
        // Lookup order is shop code, then the loaded group, then the Meta's group id, then the
        // selected group from preferences.
        if(shopCode != null) {
            return shopCode.getId();
        }
        if(group != null){
            return group._id;
        }

        if(meta != null && !isEmpty(meta.group_id)){
            return meta.group_id;
        }

        return PreferenceUtil.getInstance().getSelectedGroupId();
    }

    public boolean isRegisterLaterButtonVisible(){
        // The register-later button shows only for a group not yet agreed and a new (non-edit)
        // registration.
        return !isAgree() && !isUpdate();
    }

    public String getGroupName(){
        if(shopCode != null) {
            return shopCode.getName();
        }

        if(group != null){
            return group.getName();
        }
        return "";
    }

    public String getGroupUserId(){
        // Returns an empty string when there is no group user; register and update pass it on as
        // is.
        return groupUser != null ? groupUser._id : "";
    }

    public boolean isUpdate() {
        // A Meta with an empty or missing _id counts as a new registration.
        return meta != null && !isEmpty(meta._id);
    }

    public String getSubmitText()
    {
        return meta != null ? meta.submit_text : "";
    }

    public boolean isApartment(){
        // A shop code overrides the loaded group when deciding the apartment type.
        if(shopCode != null) return shopCode.isApartment();
        return group != null && group.isApartment();
    }

    public String getOrgName(){
        // Empty unless parking SMS data is loaded and its org_name is non-empty.
        return parkingSms != null && !isEmpty(parkingSms.org_name) ? parkingSms.org_name : "";
    }

    public List<String> getMenuItems(){
        // A new list is built on each call, so callers can change it without touching
        // menuItemNames; with no parking SMS data both options are offered.
        List<String> menuItems = new ArrayList<>();
        if(parkingSms == null) {
            menuItems.addAll(menuItemNames);
            return menuItems;
        }

        // Possible results are empty (sms off), [SMS] (sms on, ars off) or [SMS+ARS, SMS] (both
        // on); ARS alone is never offered because it also requires sms.
        if(parkingSms.sms) menuItems.add(menuItemNames.get(1));
        // Inserted at index 0 so the combined option comes first, matching the positions getArsPos
        // returns.
        if(parkingSms.sms && parkingSms.ars) menuItems.add(0, menuItemNames.get(0));

        return menuItems;
    }

    public int getArsPos(){
        // With one option or none there is no real choice, so the flag is forced to "N" here as a
        // side effect; e.g. sms on and ars off gives [SMS], which sets arsYn to "N" and returns 0.
        if(getMenuItems().size() <= 1){
            arsYn = "N";
            return 0;
        }
        // A null flag is treated like "Y" and selects the combined option at position 0; "N" or
        // any other value selects position 1.
        return arsYn == null || arsYn.equals("Y") ? 0 : 1;
    }

    public boolean isSms(){
        // True only for exactly "N"; a null or "Y" flag means ARS is on.
        return "N".equals(arsYn);
    }

    public void setARS(int pos){
        List<String> menuItems = getMenuItems();

        if(menuItems.isEmpty()) {
            arsYn = "N";
            return;
        }

        // The choice is decided by label text, not by position: with [SMS+ARS, SMS], pos 1 matches
        // the SMS label and sets "N", and pos 0 sets "Y". A pos outside the current list throws
        // from get.
        arsYn = menuItems.get(pos).equals(menuItemNames.get(1)) ? "N" : "Y";
        Debug.trace("*** ars_yn = " + arsYn);
    }

    public List<String> getNationalPhoneNumbers(){
        List<String> list = new ArrayList<>();

        for(String mobiE164 : mobiE164List){
            list.add(PhoneNumberUtils.formattedNationalPhoneNumber(mobiE164));
        }
        return list;
    }

    public int getPhoneNumberCheckedPos(){
        return phoneNumberIndex;
    }

    public void setPhoneNumberChecked(int pos){
        // No range check; positions must come from getNationalPhoneNumbers, whose size matches
        // mobiE164List.
        phoneNumberIndex = pos;
    }

    public String getNationalPhoneNumber(){
        String mobiE164 = getMobiE164();
        return isEmpty(mobiE164) ? "" : PhoneNumberUtils.formattedNationalPhoneNumber(mobiE164);
    }

    public String getMobiE164(){
        // Throws if phoneNumberIndex is outside mobiE164List, for example before loadMobiList has
        // run.
        return mobiE164List.get(phoneNumberIndex);
    }

    public String getGuideUrl(){
        return Config.getGuideUrl() + "?name=parking-sms&button=false";
    }

    public void syncAccount(Callbacks.Callback1 callback){
        ApiClient.getInstance().getAccount(MyAccount.getInstance().getId(), (result_code, result_object) -> {
            // The account result object is ignored; the callback receives only the result code.
            if(callback == null) return;
            callback.onDone(result_code);
        });
    }

    public void updateParkingPhone(String group_id, String group_user_id, boolean new_account, String car_num, String phone, Callbacks.Callback1 callback){
        // Without a listener the call is skipped and the callback never runs.
        if(getListener() == null) return;

        // No connection is reported as error -100000 without calling the server, and the callback
        // is not called.
        if(!NetworkUtil.isConnected(getAppContext())){
            getListener().onError(-100000);
            return;
        }

        List<CarData> car_data = new ArrayList<>();
        // The server takes a list of car entries; a single entry carries the "ok" status, the car
        // number and the phone.
        car_data.add(new CarData("ok", car_num, phone));
        ApiClient.getInstance().putParkingPhone(group_user_id, new_account, car_data, (result_code, result_object) -> {
            if(getListener() == null) return;

            // On failure the server's error object is reported as an Integer code, or -1 when it
            // is null, and the callback is skipped, so callers only continue on success.
            if(result_code != 0) {
                getListener().onError(result_object != null ? (Integer)result_object : -1);
                return;
            }

            // The server's updated group user replaces the local one so later calls use its id and
            // photo.
            if(result_object instanceof GroupUser){
                setGroupUser((GroupUser)result_object);
            }
            if(callback == null) return;
            callback.onDone(result_code);
        });
    }

    public void updateParkingPhone(boolean new_user){
        String group_id = getGroupId();
        String group_user_id = getGroupUserId();
        // Car number and phone come from the Meta, not from the screen's current selections, and
        // are empty when there is no Meta.
        final String car_num = meta != null ? meta.getCarNum() : "";
        final String phone = meta != null ? meta.mobi_e164 : "";

        // register only runs after the parking phone update succeeds, because the long overload
        // calls its callback on success only.
        updateParkingPhone(group_id, group_user_id, new_user, car_num, phone, result_code -> register());
    }
    
    public void regiter(final boolean new_user){

        // An agreed group goes straight to the API: an edit updates the existing entry and a new
        // entry is registered.
        if(isAgree()) {
            if(isUpdate()) update(); else register();
        }
        else if(shopCode == null){
            // Not agreed and no shop code: the user first agrees to the group through
            // registerWithMeta; register then runs only for a new user.
            registerWithMeta(() -> {
                if(getListener() == null) return;

                // When new_user is false the flow ends after joining and the SMS entry is not
                // registered here.
                if(!new_user){
                    getListener().onRegiterDone();
                    return;
                }

                register();
            });
        }
        else{
            // With a shop code the user is added to the shop group first, after preparing the
            // photo.
            registerShopWithPhoto(() -> {
                if(getListener() == null) return;

                if(!new_user){
                    getListener().onRegiterDone();
                    return;
                }

                register();
            });
        }
    }

    private void register(){
        // Values are read before the async call so the request uses the state at the time of
        // sending.
        final String group_id = getGroupId();
        final String group_user_id = getGroupUserId();
        final String real_name = getRealName();
        final String car_num = getCarNum();
        final String phone = getMobiE164();
        // The group user id is not sent with the request; it is kept for the group user refresh
        // after success.
        ApiClient.getInstance().registerParkingSms(group_id, real_name, phone, car_num, arsYn, (result_code, result_object) -> {
            if(getListener() == null) return;

            if(result_code != 0) {
                getListener().onError((Integer)result_object);
                return;
            }

            // onRegiterDone fires after the group sync, whatever its result, because the
            // in_result_code is not checked.
            syncGroupAndNotify(group_id, group_user_id, in_result_code->{
                if(getListener() == null) return;
                getListener().onRegiterDone();
            });
        });
    }

    private void registerWithMeta(Callbacks.Callback0 callback){
        // Photo preparation has three paths: a photo equal to the account photo is downloaded
        // again (thumb, then full size); an unchanged photo is resized; any other photo goes to
        // the agree call unchanged.
        Photo photo = groupUser != null ? groupUser.photo : null;
        final String url = getUrlOf(photo);
        final String thumb_url = thumbUrlOf(photo);

        // Example: thumb and full URLs both equal the account's own values, so the thumb is
        // fetched at the thumb size first and onThumbUploadedAgree continues with the full image.
        if (isSamePhoto(thumb_url, url)) {
            downloadImage(thumb_url, thumbWidth(photo), thumbHeight(photo), (result_code, result_object) -> onThumbUploadedAgree(photo, callback, result_code, result_object));
        }else if(!isPhotoChanged(photo)){
            // The full image is resized to fit within 1920 by 1920 into the app cache directory
            // before the agree call.
            ReduceSizeOfImageWorkerV2.getInstance().gets(new ReduceSizeOfImageWorkerV2.Item(getAppContext().getCacheDir().getPath(), getUrlOf(photo), 1920, 1920, out_image_list -> onImagesLoaded(photo, callback, out_image_list)));
        }else{
            // Sent as is; the removed flag is true only when the account has a thumb and this
            // photo has none.
            agreeGroupUser(groupUser, meta, isThumbRemoved(thumb_url), isPhotoChanged(photo), callback);
        }
    }

    private void onPhotoUploadedAgree(Photo photo, Object result_object, Callbacks.Callback0 callback, int result_code, Object result_object1) {
        // A failed full-size download drops the group user's photo, so the agree call proceeds
        // without one instead of stopping.
        if (result_code != 0) {
            clearPhoto();
        } else {
            setUrl(photo, (String) result_object1);
        }
        // The flags are computed after the photo changes above, so they describe the photo
        // actually being sent.
        agreeGroupUser(groupUser, meta, isThumbRemoved(thumbUrlOf(photo)), isPhotoChanged(photo), callback);
    }

    private void onImagesLoaded(Photo photo, Callbacks.Callback0 callback, List out_image_list) {
        // The first output path replaces the photo URL only when it is non-empty; otherwise the
        // original URL is kept.
        if (out_image_list != null && !out_image_list.isEmpty() && !isEmpty((String) out_image_list.get(0)))
        {
            setUrl(photo, (String) out_image_list.get(0));
        }
        agreeGroupUser(groupUser, meta, isThumbRemoved(thumbUrlOf(photo)), isPhotoChanged(photo), callback);
    }

    private void onThumbUploadedAgree(Photo photo, Callbacks.Callback0 callback, int result_code, Object result_object) {
        // When the thumb download fails the photo is cleared and the agree call runs at once,
        // skipping the full-size download.
        if (result_code != 0) {
            clearPhoto();
            agreeGroupUser(groupUser, meta, isThumbRemoved(thumbUrlOf(photo)), isPhotoChanged(photo), callback);
            return;
        }
        // The string result of the thumb download becomes the new thumb URL before the full image
        // is fetched.
        final String url = (String) result_object;
        setThumbUrl(photo, url);
        // The full image is fetched at the photo's own width and height, which are 0 when there is
        // no photo.
        downloadImage(getUrlOf(photo), width(photo), photoHeight(photo), (result_code1, result_object1) -> onPhotoUploadedAgree(photo, result_object, callback, result_code1, result_object1));
    }

    private void registerShopWithPhoto(Callbacks.Callback0 callback){
        Photo photo = groupUser != null ? groupUser.photo : null;
        final String thumb_url = thumbUrlOf(photo);
        final String url = getUrlOf(photo);
        // Only a photo equal to the account photo is downloaded again; any other photo is sent to
        // addShop directly with its removed and changed flags.
        if (isSamePhoto(thumb_url, url)) {
            downloadImage(thumb_url, thumbWidth(photo), thumbHeight(photo), (result_code, result_object) -> onThumbUploaded(callback, photo, result_code, result_object));
        }else{
            // No resize step here, unlike registerWithMeta.
            addShop(groupUser, meta, isThumbRemoved(thumb_url), isPhotoChanged(photo), callback);
        }
    }

    private void onThumbUploaded(Callbacks.Callback0 callback, Photo photo, int result_code, Object result_object) {
        if (result_code != 0) {
            clearPhoto();
            // Flags are computed for a null photo: with no photo, removed is true when the account
            // has a thumb and changed is true when the account has a photo.
            addShop(groupUser, meta, isThumbRemoved(thumbUrlOf(null)), isPhotoChanged(null), callback);
            return;
        }
        final String thumb_url = (String) result_object;

        setThumbUrl(photo, thumb_url);

        // The thumb URL has been updated first, so only the full image remains before addShop.
        downloadImage(getUrlOf(photo), width(photo), photoHeight(photo), (result_code1, result_object1) -> onPhotoUploaded(photo, result_object, callback, result_code1, result_object1));
    }

    private void onPhotoUploaded(Photo photo, Object result_object, Callbacks.Callback0 callback, int result_code, Object result_object1) {
        final String url = (String) result_object;
        // Failure clears the photo but addShop still runs; success stores the downloaded string as
        // the full URL.
        if (result_code != 0) {
            clearPhoto();
        } else {
            setUrl(photo, (String) result_object1);
        }
        addShop(groupUser, meta, isThumbRemoved(thumbUrlOf(photo)), isPhotoChanged(photo), callback);
    }
    
    private void clearPhoto(){
        // Nothing to clear when there is no group user; otherwise the photo is removed from the
        // object later sent to the server.
        if(groupUser == null) return;
        groupUser.photo = null;
    }

    private int thumbWidth(Photo photo){
        return photo != null ? photo.getThumbWidth() : 0;
    }

    private int thumbHeight(Photo photo){
        return photo != null ? photo.getThumbHeight() : 0;
    }

    private void setThumbUrl(Photo photo, String url){
        if(photo == null) photo = new Photo();
        photo.thumb_url = url;
    }

    private int width(Photo photo){
        return photo != null ? photo.getWidth() : 0;
    }

    private int photoHeight(Photo photo){
        return photo != null ? photo.getHeight() : 0;
    }

    private void setUrl(Photo photo, String url){
        if(photo == null) photo = new Photo();
        photo.url = url;
    }

    private String thumbUrlOf(Photo photo){
        return photo != null ? photo.getThumbUrl() : "";
    }

    private String getUrlOf(Photo photo){
        return photo != null ? photo.getUrl() : "";
    }

    // true when the photo still matches the account's own photo
    private boolean isSamePhoto(String thumb_url, String url){
        String o_thumb_url = MyAccount.getInstance().getThumbUrl();
        String o_url = MyAccount.getInstance().getUrl();

        // All four must hold: both URLs non-empty where checked and equal to the account's thumb
        // and full URLs; an empty thumb URL returns false at once.
        return !isEmpty(thumb_url) && !isEmpty(o_url) && o_thumb_url.equals(thumb_url) && o_url.equals(url);
    }

    private boolean isThumbRemoved(String thumb_url){
        String o_thumb_url = MyAccount.getInstance().getThumbUrl();
        // True when the account has a thumb and the given thumb URL is empty; an empty account
        // thumb always gives false.
        return !isEmpty(o_thumb_url) && isEmpty(thumb_url);
    }

    private boolean isPhotoChanged(Photo photo){
        Photo o_photo = MyAccount.getInstance().get().photo;
        // Changed when the account has no photo but one is given, or when the account photo is not
        // equal to it by Photo.equals; both null counts as unchanged.
        return o_photo == null && photo != null || o_photo != null && !o_photo.equals(photo);
    }

    private void downloadImage(String download_url, int width, int height, final Callbacks.Callback2 callback){
        ImageDownloadWorker.getInstance().gets(new ImageDownloadWorker.Item(download_url, width, height, (result, result_code, result_object) -> {
            // Maps the worker's boolean into Callbacks codes: success passes the downloaded
            // result, failure passes the worker's result code as the object.
            if(result) {
                if (callback == null) return;
                callback.onDone(Callbacks.SUCCESS, result_object);
            }
            else {
                if (callback == null) return;
                callback.onDone(Callbacks.FAIL, result_code);
            }
        }));
    }

    // Phone number registered for the given car, or the fallback when none matches
    private String getRecvPhone(String car_num, String default_phone){
        // Returns an empty string, not default_phone, when there is no group user or no car
        // number.
        if(groupUser == null || isEmpty(car_num)) return "";

        ParkingPhone parkingPhone = groupUser.parking_phone;
        // The main parking phone is checked before the extra cars, and among extra cars the first
        // match in list order wins.
        if(parkingPhone != null && parkingPhone.isCarNumEquals(car_num)){
            return groupUser.parking_phone.getRecvPhoneE164();
        }

        List<ExtendCar> extendCars = groupUser.extend_cars;
        if(extendCars != null && !extendCars.isEmpty()){
            for(ExtendCar car : extendCars){
                if(car.isCarNumEquals(car_num)) return car.getRecvPhoneE164();
            }
        }
        return default_phone;
    }

    private void notifyEmptyResult(String id, Callbacks.Callback2 callback){
        // The id is ignored; the callback always gets SUCCESS with a null result.
        if(callback != null) callback.onDone(Callbacks.SUCCESS, null);
    }

    private void update(){
        final String group_id = getGroupId();
        final String group_user_id = getGroupUserId();
        final String real_name = getRealName();
        final String car_num = getCarNum();
        final String phone = getMobiE164();
        // The flag is kept so the local DB write after the call uses the same value as the
        // request.
        final String ars_yn = arsYn;
        // Requires a Meta with a non-empty _id, which regiter ensures by calling this only when
        // isUpdate is true.
        ApiClient.getInstance().updateParkingSms(meta._id, real_name, phone, car_num, arsYn, (result_code, result_object) -> {
            if(getListener() == null) return;
            if(result_code != 0) {
                getListener().onError((Integer)result_object);
                return;
            }

            // The local parking SMS record is updated right after success, before the group is
            // synced from the server.
            ParkingSMSDB.getInstance().update(group_id, car_num, phone, ars_yn);
            // onUpdateDone fires after the sync whatever its result, because in_result_code is not
            // checked.
            syncGroupAndNotify(group_id, group_user_id, in_result_code -> {
                if(getListener() == null) return;
                getListener().onUpdateDone();
            });
        });
    }

    private void getGroupInfo(final String group_id, final String group_user_id, final String meta_id, final String car_num){
        ApiClient.getInstance().getGroup(group_id, false, true, (result_code, result_object) -> {
            if(getListener() == null) return;
            // Any failure is reported to the listener and ends the load, so onSyncDone is not
            // sent.
            if(result_code != 0) {
                getListener().onError((Integer)result_object);
                return;
            }

            // Parking SMS data is read again from the local DB after the group call returns.
            setParkingSms(ParkingSMSDB.getInstance().getParkingSMSGroup(group_id));
            fetchGroupUser(group_user_id, (result_code_, result_object_) -> {
                if(getListener() == null) return;
                if(result_code_ != 0) {
                    getListener().onError((Integer)result_object_);
                    return;
                }

                // A new registration (no Meta id) has no SMS entry to fetch, so the group user and
                // group data are reread and the sync ends.
                if(isEmpty(meta_id)) {
                    groupUser = GroupUserDB.getInstance().get(group_id, group_user_id);
                    setParkingSms(ParkingSMSDB.getInstance().getParkingSMSGroup(group_id));
                    getListener().onSyncDone();
                    return;
                }
                // For an edit, the SMS entry is fetched first; on failure fetchParkingSms reports
                // the error and this callback never runs.
                fetchParkingSms(meta_id, result_code_1 -> {
                    if(getListener() == null) return;

                    groupUser = GroupUserDB.getInstance().get(group_id, group_user_id);
                    setParkingSms(ParkingSMSDB.getInstance().getParkingSMSGroup(group_id));
                    // The flag set from the server by fetchParkingSms is replaced here by the DB
                    // value for the car, or "Y" when there is no car number.
                    arsYn = !isEmpty(car_num) ? ParkingSMSDB.getInstance().getArsYn(group_id, car_num) : "Y";
                    getListener().onSyncDone();
                });
            });
        });
    }

    private void fetchGroupUser(final String group_user_id, Callbacks.Callback2 callback){
        // The two boolean arguments are passed to ApiClient.getGroupUser unchanged; the raw
        // callback receives the result code and object.
        ApiClient.getInstance().getGroupUser(group_user_id, true, true, callback);
    }

    private void fetchParkingSms(final String parking_sms_id, final Callbacks.Callback1 callback){
        ApiClient.getInstance().getParkingSms(parking_sms_id, (result_code, result_object) -> {
            if(getListener() == null) return;
            // On failure the error goes to the listener and the callback is not called.
            if(result_code != 0) {
                getListener().onError((Integer)result_object);
                return;
            }

            // The ARS flag from the fetched entry is stored before the callback runs.
            if(result_object instanceof ParkingSMS){
                arsYn = ((ParkingSMS)result_object).ars_yn;
            }

            if(callback == null) return;
            callback.onDone(result_code);
        });
    }

    /**
     * Meta must not be null: its group code, department ids, etc0 and inviter are sent, and its
     * group id, car number and phone are kept for the later parking-phone step.
     */
    private void addShop(GroupUser groupUser, final @NonNull Meta meta, final boolean is_photo_removed, final boolean is_photo_changed, Callbacks.Callback0 onResultCallback){
        final String org_id =  meta.group_id;
        String name = groupUser != null ? groupUser.getName() : "";
        Photo photo = groupUser != null ? groupUser.photo : null;
        String addr = meta.getCarNum();
        String phone = meta.mobi_e164;
        // The group user's name and photo go with the request, and the two flags tell the server
        // whether the photo was removed or changed.
        ApiClient.getInstance().addShop(meta.group_code, meta.dept_ids, meta.etc0, name, photo, meta.inviter, is_photo_removed, is_photo_changed, (result_code, result_object) -> {
            if(getListener() == null) return;

            if (result_code != 0) {
                getListener().onError(result_object != null ? (Integer)result_object : -1);
                return;
            }

            if(result_object instanceof GroupUser){
                setGroupUser((GroupUser)result_object);
            }
            // The new group user id is read from the server result and passed on to the
            // parking-phone update.
            String group_user_id = result_object != null ? ((GroupUser)result_object)._id : "";

            // All groups are synced before the parking phone is set, so onGroupSynced can check
            // the group type locally.
            syncGroups((result_code_, result_object_) -> onGroupSynced(onResultCallback, org_id, group_user_id, addr, phone, result_code_, result_object_));
        });
    }

    private void agreeGroupUser(final @NonNull GroupUser groupUser, final @NonNull Meta meta, final boolean is_photo_removed, final boolean is_photo_changed, final Callbacks.Callback0 onResultCallback){
        final String org_id =  meta.group_id;
        // The id, email and photo come from the parameter, while the display name and mobile phone
        // are read from the groupUser field; registerWithMeta passes that field, so both are the
        // same object.
        final String group_user_id =  groupUser._id;
        String addr = meta.getCarNum();
        String phone = meta.mobi_e164;
        String email = groupUser.getEmail();
        String display_name = this.groupUser.getName();
        String mobi_phone = this.groupUser.mobi_phone;

        ApiClient.getInstance().putGroupUserAgree(group_user_id, email, display_name, mobi_phone, null, null, -1, groupUser.photo, is_photo_removed, is_photo_changed, meta.dept_ids, "", "", "", meta.etc0, "", "", (result_code, result_object) -> {
            if(getListener() == null) return;

            // Any failure is reported as the fixed code -100030, not the server's own code.
            if(result_code != 0) {
                getListener().onError(-100030);
                return;
            }

            // The account is synced next, and onAccountSyncStep then syncs groups and sets the
            // parking phone.
            syncAccount(result_code1 -> onAccountSyncStep(org_id, group_user_id, addr, phone, onResultCallback, result_code1));
        });
    }

    private void syncGroup(String group_id, Callbacks.Callback2 onResultCallback){
        ApiClient.getInstance().getGroup(group_id, false, true, onResultCallback);
    }

    private void syncGroups(Callbacks.Callback2 onResultCallback){
        // Empty strings are passed for both filter arguments.
        ApiClient.getInstance().getGroups("", "", onResultCallback);
    }

    private void syncGroupAndNotify(String group_id, String group_user_id, Callbacks.Callback1 onResultCallback){
        // Refreshes the group and then the group user; the callback gets the group error code or
        // the group user's result code.
        syncGroup(group_id, (result_code, result_object) -> onGroupInfoForCallback(onResultCallback, group_user_id, result_code, result_object));
    }

    private void onGroupSynced(final Callbacks.Callback0 onResultCallback, String org_id, String group_user_id, String addr, String phone, int result_code, Object result_object){
        if(getListener() == null) return;
        // A failed group sync ends the join step by calling the callback directly, skipping the
        // parking-phone update.
        if(result_code != 0) {
            if(onResultCallback == null) return;
            onResultCallback.onDone();
            return;
        }

        // For a group that isNorOrApt accepts, the new group becomes the selected one, and the
        // force-changed flag is true when it differs from the previous choice; e.g. selected "A"
        // and joined "B" sets true, then selects "B".
        if(isApartmentGroup(org_id)){
            PreferenceUtil.getInstance().setForceChangedGroup(!PreferenceUtil.getInstance().getSelectedGroupId().equals(org_id));
            PreferenceUtil.getInstance().setSelectedGroupId(org_id);
        }

        // Always sent as a new account; the callback runs only if the update succeeds.
        updateParkingPhone(org_id, group_user_id, true, addr, phone, result_code1 -> {
            if(onResultCallback == null) return;
            onResultCallback.onDone();
        });
    }

    private void onGroupInfoForCallback(final Callbacks.Callback1 onResultCallback, String group_user_id, int result_code, Object result_object){
        if(onResultCallback == null) return;

        // A failed group sync returns its code without fetching the group user.
        if(result_code != 0) {
            onResultCallback.onDone(result_code);
            return;
        }

        // Only the group user result code reaches the callback; the result object is dropped.
        fetchGroupUser(group_user_id, (result_code_1, result_object_1) -> onResultCallback.onDone(result_code_1));
    }

    private boolean isApartmentGroup(String group_id){
        // Uses the local group DB, so the group must already be stored there, which the group sync
        // before each call is for.
        return GroupDB.getInstance().isNorOrApt(group_id);
    }

    private void setGroupUser(GroupUser groupUser){
        this.groupUser = groupUser;
    }

    private void setParkingSms(ParkingSMS parkingSms){
        this.parkingSms = parkingSms;
    }

    private void onRegisterGroupSynced(String group_id, String group_user_id, String addr, String phone, Callbacks.Callback0 onResultCallback, int result_code, Object result_object) {
        // Unlike onGroupSynced, neither the sync result code nor the listener is checked here; the
        // group selection and parking-phone update always run.
        if(isApartmentGroup(group_id)){
            PreferenceUtil.getInstance().setForceChangedGroup(!PreferenceUtil.getInstance().getSelectedGroupId().equals(group_id));
            PreferenceUtil.getInstance().setSelectedGroupId(group_id);
        }

        // The callback runs only if the parking-phone update succeeds, since that method skips it
        // on error.
        updateParkingPhone(group_id, group_user_id, true, addr, phone, result_code1 -> {
            if(onResultCallback == null) return;
            onResultCallback.onDone();
        });
    }

    private void onAccountSyncStep(String group_id, String group_user_id, String addr, String phone, Callbacks.Callback0 onResultCallback, int result_code) {
        // The account sync result code is not checked; groups are synced in any case.
        syncGroups((result_code_, result_object_) -> onRegisterGroupSynced(group_id, group_user_id, addr, phone, onResultCallback, result_code_, result_object_));
    }
}
