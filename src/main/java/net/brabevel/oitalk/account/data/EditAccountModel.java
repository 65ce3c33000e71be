/*
 * Drives the account-edit screen by keeping an editable clone of the signed-in account next to the
 * stored one held by MyAccount. init builds three section headers and a flat list of rows from
 * that clone. The setters change the clone and the matching row's displayed text together.
 * isModified, needsPhotoUpload and isPhotoModified compare the clone with the stored account to
 * decide whether and how updateAccount sends it. Server results replace the clone with a fresh
 * copy of the stored account. Logout clears local stores on a background thread, then finishes on
 * the main thread before the listener is told.
 */
package net.brabevel.oitalk.account.data;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brabevel.common.badge.AppIconBadge;
import net.brabevel.common.fcm.NotificationUtil;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.account.presenter.EditAccountContract;
import net.brabevel.oitalk.activity.base.adapter.BaseItem;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter.Section;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Cert;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.database.DataRepository;

public class EditAccountModel extends BaseModel<EditAccountContract.OnEditAccountListener> {

    /**
     * Working clone edited by the setters and sent by updateAccount; stored data is only read from
     * MyAccount. Null before init and after a failed clone.
     */
    private Account account;
    private List<Section> sections = new ArrayList<>();
    /**
     * Rows in display order; findItemById searches it linearly. Set to null by uninit.
     */
    private List<AccItem> items = new ArrayList<>();

    public EditAccountModel(Context context) {
        super(context);
    }

    /**
     * Rebuilds every row from the given account, so any row text not yet saved to the clone is
     * lost. The number after the hint is 0 for the header row and 1, 2 or 3 for the rest.
     */
    private void buildItems(@NonNull Account account) {
        clearItems();
        boolean emailDisabled;
        List<AccItem> items = this.items;
        items.add(new AccItem(AccItem._ID.BASE, "", account, "", 0, -1, R.color.color_text_type2, true, false));
        items.add(new AccItem(AccItem._ID.NICK_NAME, getString(R.string.label_nickname), account.getName(), "", 1, R.drawable.login_icon_nickname_selector, R.color.color_text_type2, true, true));
        items.add(new AccItem(AccItem._ID.INTRODUCE, getString(R.string.label_introduce), account.getIntroduce(), "", 1, R.drawable.login_icon_speech_selector, R.color.color_text_type2, true, true));
        // The email row's last two flags both come from !pw_exist, assigned inline into
        // emailDisabled, so the two values always match.
        items.add(new AccItem(AccItem._ID.ID_EMAIL, getString(R.string.label_id_email), account.getEmail(), "", 1, R.drawable.login_icon_email_selector, R.color.color_text_type2, emailDisabled = !account.pw_exist, emailDisabled));
        items.add(new AccItem(AccItem._ID.SEX, getString(R.string.label_sex), formatSex(account.sex), "", 1, R.drawable.login_icon_gender_selector, R.color.color_text_type2, true, true));
        items.add(new AccItem(AccItem._ID.BIRTHDAY, getString(R.string.label_birthday), formatBirthday(account.isLunar(), account.getYear(), account.getMonth(), account.getDay()), "", 1, R.drawable.login_icon_birth_selector, R.color.color_text_type2, true, true));
        items.add(new AccItem(AccItem._ID.SECURITY, getString(R.string.label_real_name), account.getRealName(), getString(R.string.msg_lost_id_required_information), 2, R.drawable.login_icon_name_selector, R.color.color_text_type2, true, true));
        boolean certExist = account.cert != null && account.cert.isCert();
        StringBuilder identityText = new StringBuilder();
        if (certExist) {
            identityText.append(formatCertDate(account.cert.date)).append(" ").append(getString(R.string.label_user_identification_done));
        }
        // The eighth argument is false once a certificate exists, which matches updateCert calling
        // setEnabled(false) on this row after certification.
        items.add(new AccItem(AccItem._ID.IDENTITY, getString(R.string.label_user_identification), identityText.toString(), "", 3, -1, R.color.color_text_type2, !certExist, false));
        items.add(new AccItem(AccItem._ID.LOGOUT, getString(R.string.label_logout), null, "", 3, -1, R.color.color_text_type2, true, true));
        items.add(new AccItem(AccItem._ID.UNREGISTERED, getString(R.string.label_unregister_from_oitalk), null, "", 3, -1, R.color.color_red, true, false));
    }

    private void clearItems() {
        if (items != null)
            items.clear();
    }

    private void clearSections() {
        if (sections != null)
            sections.clear();
    }

    private boolean needsPhotoUpload() {
        // True when the stored account has a photo but the clone has none or has an empty
        // thumbnail URL.
        return MyAccount.getInstance().get().photo != null && (account.photo == null || isEmpty(account.getThumbUrl()));
    }

    public AccItem findItemById(AccItem._ID id) {
        for (AccItem item : items) {
            if (item.getId() == id)
                return item;
        }
        return null;
    }

    /**
     * Each non-empty part is followed by its unit label, and empty parts are skipped. The lunar
     * prefix appears only when all three parts are present. For example, lunar with an empty month
     * gives year, year label, day, day label and no prefix.
     */
    private String formatBirthday(boolean lunar, @NonNull String year, @NonNull String month, @NonNull String day) {
        StringBuilder result = new StringBuilder();
        if (lunar && !Utils.isEmpty(year) && !Utils.isEmpty(month) && !Utils.isEmpty(day))
            result.append("(").append(getString(R.string.label_lunar_s)).append(")");
        if (!Utils.isEmpty(year))
            result.append(year).append(getString(R.string.label_year));
        if (!Utils.isEmpty(month))
            result.append(month).append(getString(R.string.label_month));
        if (!Utils.isEmpty(day))
            result.append(day).append(getString(R.string.label_day));
        return result.toString();
    }

    /**
     * Converts a "yyyyMMddHHmmss" stamp to "yyyy.MM.dd". An empty input gives "", and an
     * unparseable one is passed raw to DateUtil's string overload.
     */
    private String formatCertDate(String date) {
        if (Utils.isEmpty(date))
            return "";

        Date formattedDate;
        String result;
        try {
            formattedDate = DateUtil.getDateFromString(date, "yyyyMMddHHmmss");
            result = DateUtil.formattedDateToStr(formattedDate, "yyyy.MM.dd");
        } catch (ParseException e) {
            e.printStackTrace();
            result = DateUtil.formattedDateToStr(date, "yyyy.MM.dd");
        }
        return result;
    }

    /**
     * Zero or negative gives empty text, 1 gives the man label, and any other positive value gives
     * the woman label.
     */
    private String formatSex(final int sex) {
        if (sex <= 0)
            return "";

        return getString(sex == 1 ? R.string.label_man : R.string.label_woman);
    }

    public void getAccount() {
        // Fetches the signed-in account by id; the reply goes to onSyncResult, which recopies and
        // rebuilds only on success.
        ApiClient.getInstance().getAccount(MyAccount.getInstance().getId(), (result, data) -> onSyncResult(result, data));
    }

    public void logout() {
        // The clearing steps block, so they run off the main thread; clearLocalData then hops back
        // to the main thread for finishLogout.
        executeBackgroundThread(this::clearLocalData);
    }

    public String getDay() {
        return account != null ? account.getDay() : "0";
    }

    public String getMonth() {
        return account != null ? account.getMonth() : "0";
    }

    /**
     * Fixed positions 1, 4 and 6 are set on the three headers from buildSections. This needs init
     * to have run and uninit not to have run; otherwise get(0..2) fails.
     */
    public List<Section> getSections() {
        List<Section> result = new ArrayList<>();
        Section section1 = sections.get(0);
        section1.setPosition(1);
        result.add(section1);
        Section section2 = sections.get(1);
        section2.setPosition(4);
        result.add(section2);
        Section section3 = sections.get(2);
        section3.setPosition(6);
        result.add(section3);
        return result;
    }

    public String getYear() {
        return account != null ? account.getYear() : "0";
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        // Order matters: the clone must exist before buildItems reads it, and the listener is told
        // only after the rows exist.
        buildSections();
        reloadAccountCopy();
        buildItems(account);
        if (getListener() == null) {
            return;
        }
        getListener().onInitDone();
    }

    public boolean isLunar() {
        return account != null && account.isLunar();
    }

    /**
     * Returns true when the copy differs from the stored account.
     */
    public boolean isModified() {
        // Relies on Account.equals, so only fields that equals compares count as edits.
        return !MyAccount.getInstance().get().equals(account);
    }

    public void reduceSizeOfImage(final String url, final Callbacks.Callback0 callback) {
        // compressImage runs on the background thread and calls the callback from that same
        // thread.
        executeBackgroundThread(() -> compressImage(url, callback));
    }

    public void setBirthDay(boolean lunar, @NonNull String year, @NonNull String month, @NonNull String day) {
        if (account == null)
            return;

        account.setBirthDay(lunar, year, month, day);
        BaseItem item = findItemById(AccItem._ID.BIRTHDAY);
        if (item == null)
            return;

        item.setValue(formatBirthday(lunar, year, month, day));
    }

    public void setSex(int sex) {
        if (account == null)
            return;

        account.setSex(sex);
        BaseItem item = findItemById(AccItem._ID.SEX);
        if (item == null)
            return;

        item.setValue(formatSex(sex));
    }

    /**
     * Reads the edited row id from extra "_id" and the new text from extra "data". The row text is
     * always updated. Only the nickname, introduction, real-name (SECURITY) and email rows also
     * write to the clone.
     */
    public void setData(@NonNull Intent data) {
        Serializable idObj = data.getSerializableExtra("_id");
        if (idObj == null)
            return;

        AccItem item = findItemById((AccItem._ID) idObj);
        if (item == null)
            return;

        String newData = getIntentStr(data, "data");
        item.setValue(newData);
        if (item.getId() == AccItem._ID.NICK_NAME) {
            account.name = newData;
        } else if (item.getId() == AccItem._ID.INTRODUCE) {
            account.introduce = newData;
        } else if (item.getId() == AccItem._ID.SECURITY) {
            account.real_name = newData;
        } else if (item.getId() == AccItem._ID.ID_EMAIL) {
            account.email = newData;
        }
    }

    private void buildSections() {
        clearSections();
        sections.add(new Section(getString(R.string.label_base), 0, -1, false, false, false));
        sections.add(new Section(getString(R.string.label_add), 0, -1, false, false, false));
        sections.add(new Section(getString(R.string.label_security), 0, -1, false, false, false));
    }

    /**
     * Creates an empty Photo on the clone if needed; only url changes, and any existing thumb_url
     * is kept.
     */
    public void setImagePath(final String path) {
        if (account == null)
            return;

        if (account.photo == null)
            account.photo = new Photo();

        account.photo.url = path;
    }

    public void setImagePath(final String path, final String thumbPath) {
        if (account == null)
            return;

        if (account.photo == null)
            account.photo = new Photo();

        account.photo.url = path;
        account.photo.thumb_url = thumbPath;
    }

    private boolean isPhotoModified() {
        final Photo currentPhoto = MyAccount.getInstance().get().photo;
        // True if the clone gained a photo the stored account lacks, or if the stored photo
        // differs under Photo.equals.
        return (currentPhoto == null && account.photo != null) || (currentPhoto != null && !currentPhoto.equals(account.photo));
    }

    /**
     * A null items list means uninit already ran, so a late reply is dropped. On success the clone
     * and rows are rebuilt, discarding unsaved edits. The listener hears onSyncDone even when the
     * request failed.
     */
    private void onSyncResult(final int error, final Object obj) {
        if (items == null)
            return;

        if (error == 0) {
            reloadAccountCopy();
            buildItems(account);
        }
        if (getListener() == null)
            return;

        getListener().onSyncDone();
    }

    /**
     * Runs on the main thread after clearLocalData; Glide's memory cache must be cleared on the
     * main thread.
     */
    private void finishLogout() {
        NotificationUtil.cancelAll(getAppContext());
        GlideApp.get(getAppContext()).clearMemory();
        AppIconBadge.setBadge(getAppContext(), 0);

        if (getListener() == null)
            return;

        getListener().onLogoutDone();
    }

    /**
     * Glide's disk cache must be cleared off the main thread, which is why this runs in the
     * background. The passcode and group id are reset after PreferenceUtil.uninit.
     */
    private void clearLocalData() {
        MyAccount.uninit();
        PreferenceUtil.getInstance().uninit();
        PreferenceUtil.getInstance().setScreenLockPasscode("");
        PreferenceUtil.getInstance().setSelectedGroupId("");
        DataRepository.getInstance().uninit();
        PhoneBook.getInstance().clear();
        GlideApp.get(getAppContext()).clearDiskCache();
        executeMainThread(this::finishLogout);
    }

    private void compressImage(final String imagePath, final Callbacks.Callback0 callback) {
        if (isEmpty(imagePath)) {
            if (callback == null)
                return;
            else
                callback.onDone();
            return;
        }

        // The image is shrunk to fit 1920 by 1920 in the app temp directory. Only the clone's
        // photo url is replaced, not its thumbnail.
        final String newImagePath = ImageUtil.reduceSizeOfImage(Config.getTempDirPath(), imagePath, 1920, 1920);
        setImagePath(newImagePath);
        if (callback == null)
            return;

        callback.onDone();
    }

    private void onUpdateResult(final int error, final Object obj) {
        if (getListener() == null)
            return;

        if (error == 0) {
            reloadAccountCopy();
            getListener().onUpdateDone();
        } else {
            // On failure obj carries the server error code as an Integer; -1 is used when none is
            // given.
            getListener().onError(obj != null ? (int) obj : -1);
        }
    }

    private void onPutAccountDone(final int error, final Object obj) {
        if (getListener() == null)
            return;

        if (error == 0) {
            reloadAccountCopy();
            getListener().onUpdateDone();
        } else {
            getListener().onError(obj != null ? (int) obj : -1);
        }
    }

    private void uploadAccount(final boolean needsPhotoUpload) {
        // Called after compression; the third putAccount argument is true here and false on the
        // direct path in updateAccount.
        ApiClient.getInstance().putAccount(account, needsPhotoUpload, true, (error, obj) -> onPutAccountDone(error, obj));
    }

    /**
     * The field is nulled before cloning, so if clone throws, account stays null rather than
     * keeping the old copy.
     */
    private void reloadAccountCopy() {
        try {
            if (account != null)
                account = null;

            account = MyAccount.getInstance().get().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Three cases: a photo upload is needed, or the photo is unchanged, so it is sent directly
     * with false; or the photo changed and no upload is needed, so it is compressed in the
     * background first and then sent by uploadAccount with true.
     */
    public void updateAccount() {
        final boolean needsPhotoUpload = needsPhotoUpload();
        final boolean isPhotoModified = isPhotoModified();
        if (needsPhotoUpload || !isPhotoModified) {
            ApiClient.getInstance().putAccount(account, needsPhotoUpload, false, (error, obj) -> onUpdateResult(error, obj));
        } else {
            reduceSizeOfImage(account.getUrl(), () -> uploadAccount(needsPhotoUpload));
        }
    }

    /**
     * Replaces only the clone's certificate with a clone of the stored one, or an empty Cert if
     * the stored one is missing. If that shows certification, the identity row gets the date and
     * done label and is disabled.
     */
    public void updateCert() {
        AccItem item = findItemById(AccItem._ID.IDENTITY);
        if (item == null)
            return;

        try {
            if (account.cert != null)
                account.cert = null;

            account.cert = MyAccount.getInstance().get().cert != null ?  MyAccount.getInstance().get().cert.clone() : new Cert();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        final boolean certExist = account.cert != null && account.cert.isCert();
        if (!certExist)
            return;

        item.setValue(formatCertDate(account.cert.date) + " " + getString(R.string.label_user_identification_done));
        item.setEnabled(false);
    }

    /**
     * Checks run in order and the first failure's code is returned: empty name, empty real name,
     * empty email, then bad email format. 0 means all passed.
     */
    public int getError() {
        if (isEmpty(account.getName()))
            return -100015;

        if (isEmpty(account.getRealName()))
            return -100010;

        if (isEmpty(account.getEmail()))
            return -100001;

        if (!Utils.isValidEmailAdress(account.getEmail()))
            return -100002;

        return 0;
    }

    public List<AccItem> getItems() {
        return items;
    }

    /**
     * Nulls both lists, so getItems returns null afterward and onSyncResult ignores late replies.
     */
    @Override
    public void uninit() {
        if (sections != null)
            sections.clear();
        sections = null;

        if (items != null)
            items.clear();
        items = null;

        super.uninit();
    }
}
