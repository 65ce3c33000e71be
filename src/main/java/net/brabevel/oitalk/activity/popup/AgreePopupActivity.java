/*
 * Shows a consent popup for one group, loaded by id from the local group store. The user either
 * agrees after ticking the terms box or rejects after a confirmation box. Agreeing may first fetch
 * or shrink the profile image, then sends the name, phone and photo through putGroupUserAgree.
 * Success chains an account fetch and a group fetch before closing with the group id as the
 * result. Rejecting shows progress, calls putGroupUserReject and closes on status 0.
 */
package net.brabevel.oitalk.activity.popup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ReduceSizeOfImageWorkerV2;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ImageDownloadWorker;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.CustomLinkMovementMethod;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.terms.TermsDetailViewActivity;
import net.brabevel.oitalk.terms.data.TermsType;

public class AgreePopupActivity extends BasePermissionActivityV2 {
	private TextView labelView;
	private CheckBox checkBox;
	private Group group;
	private GroupUser groupUser;
	private String name;
	private String introduce;
	private String phoneNumber;
	private Photo photo;

	/**
	 * True when the account has a thumbnail URL but the local photo is null or has an empty
	 * thumbnail URL.
	 */
	private boolean needsThumbUpload() {
		return !Utils.isEmpty(MyAccount.getInstance().getThumbUrl()) && (photo == null || Utils.isEmpty(photo.getThumbUrl()));
	}

	private void downloadImage(final String url, final int w, final int h, final Callbacks.Callback2 callback){
		// Adapts the worker result through notifyCallback, so callers get SUCCESS with the message
		// or FAIL with the status.
		ImageDownloadWorker.getInstance().gets(new ImageDownloadWorker.Item(url, w, h, (ok, status, message) -> notifyCallback(callback, ok, status, message)));
	}

	private String getAccountEmail() {
		return groupUser != null ? groupUser.email : null;
	}

	private String getGroupName(){
		// Without a loaded group, a fixed default label is shown and used in the reject prompt and
		// the terms screen.
		return group != null ? group.getName() : "오이톡";
	}

	private String getGroupUserId(){
		// Empty when either the group or its embedded group_user is missing; both the agree and
		// reject requests use this id.
		return group != null && group.group_user != null ? group.group_user._id : "";
	}

	public String getPhoneE164(){
		// An agreed group takes the number from the stored group user, or empty if there is none;
		// otherwise the account's own mobile number in E.164 is used.
		return group != null && group.isAgree() ?
				(groupUser != null ? groupUser.getPhoneNumberE164() : "") : MyAccount.getInstance().getMobiE164();
	}

	private SpannableString buildTermsSpan(){
		// Only the terms label inside the combined text is underlined, and a tap on it opens the
		// terms screen.
		return Utils.getUnderlineSpan(getString(R.string.laber_3rd_agree_terms) + getString(R.string.label_chameleon_info_agree_sub), ContextCompat.getColor(this, R.color.color_text_type88), this::onTermsClicked, new String[]{getString(R.string.laber_3rd_agree_terms)});
	}

	private boolean isAgreeChecked(){
		return checkBox != null && checkBox.isChecked();
	}

	private boolean isPhotoChanged(){
		Photo photo = MyAccount.getInstance().get().photo;
		// Changed when only the local copy exists or when equals reports a difference; both null
		// counts as unchanged.
		return (photo == null && this.photo != null) || (photo != null && !photo.equals(this.photo));
	}

	private boolean isThumbAndUrlSame(String thumbUrl, String url){
		return (MyAccount.getInstance().getThumbUrl().equals(thumbUrl) && MyAccount.getInstance().getUrl().equals(url));
	}

	private void onUrlUploaded(Object resultData, int status, Object message) {
		// Status 0 keeps the returned value as the full image URL; any other status drops the
		// whole photo, so the update is sent without one.
		if (status == 0) {
			photo.url = (String) resultData;
		} else {
			photo = null;
		}
		updateGroupUser();
	}

	private void onThumbUploaded(int status, Object resultData) {
		// On status 0 the result becomes the thumbnail URL and the full image is fetched next; on
		// failure the photo is dropped and the update is sent at once.
		if (status == 0) {
			if (photo == null) {
				photo = new Photo();
			}

			photo.thumb_url = (String) resultData;

			// The second callback argument is passed as both the result and the message, because
			// notifyCallback puts the message or the failing status there.
			downloadImage(getUrl(), getWidth(), getHeight(), (status1, message) -> onUrlUploaded(message, status1, message));
		} else {
			photo = null;

			updateGroupUser();
		}
	}

	private void onImageReduced(List paths){
		// Only a non-empty first path replaces the full URL; in every case the update still goes
		// out.
		if (paths != null && !paths.isEmpty() && !Utils.isEmpty((String)paths.get(0))) {
			photo.url = (String)paths.get(0);
		}

		updateGroupUser();
	}

	private static void notifyCallback(@Nullable Callbacks.Callback2 callback, boolean ok, int status, String message){
		if(ok){
			if(callback != null)
				callback.onDone(Callbacks.SUCCESS, message);
		}else{
			if(callback != null)
				callback.onDone(Callbacks.FAIL, status);
		}
	}

	private void onTermsClicked(String text){
		startTermsDetailViewActivity(getGroupName());
	}

	private void onErrorDismissed(int errorId, int position){
		// Only the reject failure and the update failure close the screen when their box is
		// dismissed.
		switch (errorId){
			case -100029:
			case -100030:
				finish();
				break;
		}
	}

	private void onRejectDone(int status){
		// Status 0 closes with RESULT_OK and no data; any other status shows error -100029, whose
		// dismissal also closes the screen.
		if (status == 0)
			finishOk();
		else
			showErrorMessage(-100029);
	}

	private void onRejectResponse(int progressId, int status, Object result){
		hideProgress(progressId, () -> onRejectDone(status));
	}

	private void onRejectConfirmed(int which){
		// Only the positive button starts the request.
		if (which == DialogInterface.BUTTON_POSITIVE)
			reject();
	}

	private static void notifyCallback1(@Nullable Callbacks.Callback1 callback, int status, Object result){
		if(callback != null)
			callback.onDone(status);
	}

	private void onAccountSynced(int status, Object result) {
		// After a successful update the account is fetched, then the groups, whatever the account
		// fetch returned; a failure shows -100030.
		if (status == 0)
			syncAccount(status1 -> syncGroupsAfterAccount(status1));
		else
			showErrorMessage(-100030);
	}

	private void onGroupsSynced(int status, Object result) {
		// The group fetch status is ignored, and the screen closes with the group id either way.
		finishWithResult();
	}

	private void syncGroupsAfterAccount(int status){
		syncGroups((status1, data) -> onGroupsSynced(status1, data));
	}

	private void loadGroup(String groupId){
		// An empty id, or a group not found in GroupDB, leaves every field unset, so the getters
		// fall back to empty values.
		if(Utils.isEmpty(groupId))
			return;

		group = GroupDB.getInstance().get(groupId);
		if(group == null)
			return;

		try {
			// An agreed group reads its user from GroupUserDB; otherwise the embedded group_user
			// is cloned.
			groupUser = group.isAgree() ? GroupUserDB.getInstance().get(groupId, group.group_user_id) : (group != null) ? group.group_user.clone() : null;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		name = groupUser != null ? groupUser.getName() : "";
		introduce = groupUser != null ? groupUser.getIntroduce() : "";
		phoneNumber = getPhoneE164();

		// The photo is cloned from the account only when the account has a thumbnail URL;
		// otherwise photo stays null.
		if(Utils.isEmpty(MyAccount.getInstance().getThumbUrl()))
			return;

		try {
			photo = MyAccount.getInstance().getPhoto() != null ? MyAccount.getInstance().getPhoto().clone() : null;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	private void finishWithResult(){
		Intent intent = new Intent();
		intent.putExtra("group_id", getGroupId());
		setResult(RESULT_OK, intent);
		finish();
	}

	private void showErrorMessage(int errorId){
		String errorMessage = "";
		// Codes not listed leave the message empty, but the box is still shown.
		switch (errorId){
			case -100030:
				errorMessage = getString(R.string.msg_user_info_change_failed);
				break;
			case -100029:
				errorMessage = getString(R.string.fail_group_refuse);
				break;
			case -100010:
				errorMessage = getString(R.string.msg_empty_name);
				break;
			case -100003:
				errorMessage = getString(R.string.msg_empty_phonenumber);
				break;
		}

		MessageBox.with(this).setMessage(errorMessage).setButtonType(BaseDialog.BTNType.OK).setOnDismissListener(position -> onErrorDismissed(errorId, position)).show();
	}

	private void finishOk(){
		setResult(RESULT_OK);
		finish();
	}

	private String getGroupId(){
		return group != null ? group._id : "";
	}

	private void initView(){
		findViewById(R.id.btn_close).setOnClickListener(this);
		labelView = findViewById(R.id.tv_label);
		checkBox = findViewById(R.id.checkbox);
		TextView tvTerms = findViewById(R.id.tv_terms);
		tvTerms.setMovementMethod(new CustomLinkMovementMethod(null));
		tvTerms.setText(buildTermsSpan());
		findViewById(R.id.btn_no_agree).setOnClickListener(this);
		findViewById(R.id.btn_agree).setOnClickListener(this);
	}

	public void agree(){
		// Three paths that all end in updateGroupUser. If the photo URLs match the account's, the
		// thumbnail and then the full image are fetched. If the photo is unchanged, the full image
		// goes to the size reducer with 1920 by 1920 in the cache directory. Otherwise the update
		// is sent directly.
		if(isThumbAndUrlSame(getThumbUrl(), getUrl()))
			downloadImage(getThumbUrl(), getThumbWidth(), getThumbHeight(), (status, message) -> onThumbUploaded(status, message));
		else if(!isPhotoChanged())
			ReduceSizeOfImageWorkerV2.getInstance().gets(new ReduceSizeOfImageWorkerV2.Item(getApplicationContext().getCacheDir().getPath(), getUrl(), 1920, 1920, paths -> onImageReduced(paths)));
		else
			updateGroupUser();
	}

	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(0, R.anim.down_anim);
	}

	public int getHeight() {
		return photo != null ? photo.getHeight() : 0;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return PhoneNumberUtils.formattedNationalPhoneNumber(phoneNumber);
	}

	public int getThumbHeight() {
		return photo != null ? photo.getThumbHeight() : 0;
	}

	public String getThumbUrl() {
		return photo != null ? photo.getThumbUrl() : "";
	}

	public int getThumbWidth() {
		return photo != null ? photo.getThumbWidth() : 0;
	}

	public String getUrl() {
		return photo != null ? photo.getUrl() : "";
	}

	public int getWidth() {
		return photo != null ? photo.getWidth() : 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_agree:
				// The terms box must be ticked; otherwise a message box is shown and nothing is
				// sent.
				if(!isAgreeChecked()){
					showMessageBox(getString(R.string.alert_3rd_terms_not_checked));
					return;
				}
				agree();
				break;
			case R.id.btn_close:
				finish();
				break;
			case R.id.btn_no_agree:
				showRejectBox(getGroupName());
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		overridePendingTransition(R.anim.up_anim, 0);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_agree_popup);
		initView();
		// A recreated screen takes the group id from saved state, or empty if none; a fresh one
		// reads it from the launching intent.
		loadGroup(savedInstanceState == null ? getIntent().getStringExtra("group_id") : savedInstanceState.getString("group_id", ""));

		labelView.setText(getGroupName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the group id is saved, and loadGroup rebuilds the rest from the local stores, so
		// edits made through the name, introduce or phone setters are lost on recreation.
		if(group != null)
			outState.putString("group_id", group._id);
	}

	public void reject() {
		// The progress id travels with the request, so onRejectResponse hides this same indicator
		// before handling the status.
		final int progressId = showProgress();
		ApiClient.getInstance().putGroupUserReject(getGroupId(), getGroupUserId(), (status, data) -> onRejectResponse(progressId, status, data));
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void showRejectBox(String name){
		MessageBox.with(this).setButtonType(BaseDialog.BTNType.OKCANCEL).setMessage(String.format(getString(R.string.msg_reject_to_group), name)).setPositiveButton(getString(R.string.label_reject)).setOnDismissListener(which -> onRejectConfirmed(which)).show();
	}

	public void startTermsDetailViewActivity(String groupName){
		Intent intent = new Intent(this, TermsDetailViewActivity.class);
		intent.putExtra("group_name", groupName);
		intent.putExtra("type", TermsType.T_PRIVACY_3RD);
		// CLEAR_TOP with SINGLE_TOP reuses an existing terms screen instead of stacking another
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	public void syncAccount(@Nullable Callbacks.Callback1 callback) {
		// Reduces the API result to its status before calling back.
		ApiClient.getInstance().getAccount(MyAccount.getInstance().getId(), (status, data) -> notifyCallback1(callback, status, data));
	}

	public void syncGroups(@Nullable Callbacks.Callback2 callback) {
		ApiClient.getInstance().getGroups("", "", callback);
	}

	public void updateGroupUser() {
		// Sends the name, phone and photo along with the thumbnail and change flags as computed
		// now; the unused fields go as null or -1.
		ApiClient.getInstance().putGroupUserAgree(getGroupUserId(), getAccountEmail(), name, phoneNumber, null, null, -1, photo, needsThumbUpload(), isPhotoChanged(), null, null,
				null, null, null, null, null, (status, data) -> onAccountSynced(status, data));
	}
}
