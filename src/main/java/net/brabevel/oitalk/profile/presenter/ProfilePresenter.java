/*
 * Connects a profile screen to its ProfileModel. Clicks and OiCall events read state from the
 * model and tell the view what to show or which screen to open. The model is built with this
 * presenter as its listener, so model events come back here as oiCallDone, oiCallEnd,
 * oiCallWaiting and the other callbacks. The view is set by attachView, and detactView clears both
 * view and model, after which nearly every method returns early. OiCall handling branches on the
 * model's oicall mode: mode 0 opens an outgoing waiting screen or sends at once, and mode 1 sends
 * an inbound call and later requests usage history.
 */
package net.brabevel.oitalk.profile.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.profile.data.ProfileModel;

public class ProfilePresenter implements ProfileContract.Presenter,
		ProfileContract.OnProfileClickListener, ProfileContract.OnOiCallEventListener
{
	private Activity activity = null;
	private ProfileContract.View view = null;
	private ProfileModel model = null;
	
	public ProfilePresenter(Activity activity, Handler handler)
	{
		this.activity = activity;
		
		// Passing this lets the model report results back through the listener interfaces this
		// class implements.
		model = new ProfileModel(activity, handler, this);
	}

	private void onBlockDone(int code)
	{
		// The result code is ignored, so any completed block marks the view as blocked.
		if(view == null) return;
		view.updateBlock(true);
	}
	
	private void onReportDone(int code)
	{
		// A finished report also marks the profile as blocked, the same as onBlockDone.
		if(view == null) return;
		view.updateBlock(true);
	}
	
	private void onUnblockDone(int code)
	{
		// Unblocking redraws the whole view from the model, so the block state shown comes from
		// the model.
		onUpdate();
	}
	
	@Override
	public void attachView(ProfileContract.View view)
	{
		this.view = view;
	}

	@Override
	public void block()
	{
		if(model == null) return;
		
		model.block(code ->
		{
			onBlockDone(code);
		});
	}

	@Override
	public void detactView()
	{
		// Nulling the model, view and activity makes every later click or callback return early,
		// so uninit runs at most once.
		if(model != null)
		{
			model.uninit();
			model = null;
		}

		view = null;
		activity = null;
	}

	@Override
	public String getId()
	{
		// Returns an empty id once the presenter is detached.
		return model != null ? model.getId() : "";
	}

	@Override
	public boolean isEmptyTranId()
	{
		// With no model, the transaction id counts as empty, so history requests are skipped.
		return model != null ? model.isEmtpyTranId() : true;
	}

	@Override
	public void oiCallDone(Receiver receiver, OicallLog oicallLog)
	{
		if(view == null) return;
		if(receiver == null) return;

		// Mode 0 opens the outgoing display with the receiver's name and E.164 number, mode 1
		// hands the call log and group id to the view, and any other mode does nothing.
		if(model.getOicallMode() == 0)
		{
			view.startOiCallOutgoingDisplayActivity(receiver.name, receiver.phone_e164);
		}
		
		if(model.getOicallMode() == 1)
		{
			view.sendInboundOicall(oicallLog, model.getGroupId());
		}
	}

	@Override
	public void oiCallEnd(Intent intent, boolean displayNeeded)
	{
		if(view == null || model == null) return;
		// Goes on only when the model treats the intent as a retry and holds a phone number.
		if(!model.isOiCallRetry(intent)) return;
		if(model.isEmptyPhoneNumber()) return;
		
		int status = model.getOiCallStatus();
		
		// A negative status shows the alert with the remaining and used seconds and stops the
		// call.
		if(status < 0)
		{
			view.showAlertPopup(model.getRemainingSec(), model.getUsedSec(), status);
			
			return;
		}
		
		// The transaction id must be stored from the intent before isEmptyTranId is checked below.
		model.setTranId(intent);
		
		if(model.getOicallMode() == 1)
		{
			if(displayNeeded && !isEmptyTranId())
			{
				requestOiCallUsageHistroy();
			}
		} 
		else 
		{
			// Non-inbound modes go through sendOiCall, which checks the mode again and may open
			// the waiting screen.
			sendOiCall();
		}
	}

	@Override
	public void oiCallError(String tag, String msg, int status)
	{
		if(view == null || model == null) return;
		
		view.showErrorBox(tag, msg, status);
	}

	@Override
	public void oiCallFavoriteDone()
	{
		if(view == null || model == null) return;
		
		view.setFavoriteSelected(model.isFavoriteSelected());
	}

	@Override
	public void oiCallUsageHistoryDone()
	{
		if(view == null || model == null) return;
		
		view.startOicallEndActivity(
				model.getGroupId(),
				model.getGroupName(),
				model.getGroupUserId(),
				model.getPhoneNumberE164(),
				model.getName(),
				model.getRemainingSec(),
				model.getUsedSec());
	}

	@Override
	public void oiCallWaiting(Intent intent, boolean displayNeeded)
	{
		// Unlike oiCallEnd, this path skips the retry and status checks and needs no view.
		if(model == null) return;
		
		model.setTranId(intent);
		
		if(model.getOicallMode() == 1)
		{
			if(displayNeeded && !isEmptyTranId())
			{
				requestOiCallUsageHistroy();
			}
		} 
		else 
		{
			// Non-inbound modes send straight away here, with no waiting screen.
			model.sendOiCall(false);
		}
	}

	@Override
	public void oiWaitDisplayDone()
	{
		if(view == null || model == null) return;
		view.startInboundOicallWatingForConnectionActivity(
				model.getGroupId(),
				model.getGroupName(),
				model.getGroupUserId(),
				model.getPhoneNumberE164(),
				model.getName(),
				model.getName(),
				model.getRemainingSec(),
				model.getVirtualNum());
	}

	@Override
	public void onClickCall()
	{
		if(view == null || model == null) return;
		
		view.actionDial(model.getPhoneNumber());
	}

	@Override
	public void onClickChat()
	{
		if(view == null || model == null) return;
		if(model.isSelfAccount()) return;
		if(model.isEmptyAccountId())
		{
			view.showErrorBox(-100000);
			
			return;
		}
		else
		{
			view.startChatActivity(model.getGroupId(), model.getGroupName(), model.getAccountId(), "");
		}
	}

	@Override
	public void onClickDeptMore()
	{
		if(view == null || model == null) return;
		
		view.showDepartmentListDlg(model.getDepartments());
	}

	@Override
	public void onClickEdit()
	{
		if(view == null || model == null) return;
		
		// Main group members and OiCall contacts edit the account, and everyone else edits the
		// group user record.
		boolean addUser = model.isMainGroup() || model.isOiCallContact();
		
		if(addUser)
		{
			view.startEidtAccountActivity();
		}
		else
		{
			view.startEidtGroupUserActivity(model.getGroupId(),
											model.getAccountId(),
											model.getName(),
											model.getGroupUserId());
		}
	}

	@Override
	public void onClickEmailCopy()
	{
		if(view == null || model == null) return;
		
		model.copyEmail();
	}

	@Override
	public void onClickFavorite()
	{
		if(view == null || model == null) return;
		
		model.setFavoriteSelected(!model.isFavoriteSelected());
	}

	@Override
	public void onClickLiveChat()
	{
		if(view == null || model == null) return;
	
		view.startLiveChatCallActivity(model.getGroupId(), "", model.getMyAccountId(), model.getAccountId());
	}

	@Override
	public void onClickMyChatroom()
	{
		if(view == null || model == null) return;
		
		view.startChatActivity(model.getGroupId(), model.getGroupName(), "", "alone");
	}

	@Override
	public void onClickOiCall()
	{
		if(view == null || model == null) return;
		
		// OiCall counts as activated when the group has at least one registered phone number.
		// Otherwise registered senders get the guide screen for their group, and anyone else gets
		// error -100003.
		boolean oicallActivated = model.getRegPhoneNumber(
				model.getGroupId()
			).size() > 0 ? true : false;

		if(oicallActivated)
		{
			int oiCallStatus = model.getOiCallStatus();
			
			if(oiCallStatus < 0)
			{
				view.showAlertPopup(model.getRemainingSec(), model.getUsedSec(), oiCallStatus);
			}
			else
			{
				sendOiCall();
			}
		}
		else
		{
			if(model.isRegSenders(model.getGroupId()))
			{
				Group group = model.getGroup(model.getGroupId());
				
				if(group == null) return;
				
				view.startOiphoneGuideActivity(group);
			}
			else
			{
				view.showErrorBox(-100003);
			}
		}
	}

	@Override
	public void onClickProfile()
	{
		if(view == null || model == null) return;
		// With no thumbnail URL, no image viewer is opened.
		if(TextUtils.isEmpty(model.getThumbUrl())) return;
		
		view.startImageViewerActivity(model.getUrl(), model.getThumbUrl());
	}

	@Override
	public void onEditDone()
	{
		if(view == null || model == null) return;
		
		// The group user is reloaded before onUpdate, so the view shows the edited data.
		model.reloadGroupUser();
		onUpdate();
	}

	@Override
	public void onReportResult()
	{
		if(model == null) return;

		model.report(code -> onReportDone(code));
	}

	@Override
	public void onResuming()
	{
		if(view == null || model == null) return;
		
		// The view is drawn twice: at once from local data, then again when syncData finishes.
		model.initFavoriteSelected();
		onUpdate();
		model.syncData(new Callbacks.Callback0() {

			@Override
			public void onDone()
			{
				onUpdate();
			}
			
		});
	}

	@Override
	public void onUpdate()
	{
		if(view == null || model == null) return;
		
		view.updateView(
				model.getName(),
				model.getPhoneNumber(),
				model.getIntroduce(),
				model.getDepartmentName(),
				"",
				model.getThumbUrl(),
				model.isMyChatroomActivated(),
				model.isEditActivated(),
				model.isChatActivated(),
				model.isLiveChatActivated(),
				model.isCallActivated(),
				model.isOiCallActivated(),
				model.isFavoriteActivated(),
				model.isDeptMoreActivated(),
				model.isUninstall(),
				model.isFavoriteSelected(),
				model.isMainGroup(),
				model.isPlus(),
				model.isOiCallContact(),
				model.isBlock(),
				model.isBlocked(),
				model.getEmail());
	}

	@Override
	public void report()
	{
		if(model == null) return;

		view.startReportActivity(model.getAccountId());
	}

	@Override
	public void requestOiCallUsageHistroy()
	{
		// The history request is sent only when a transaction id has been stored by oiCallEnd or
		// oiCallWaiting.
		if(model == null || isEmptyTranId()) return;
		
		model.requestOiCallUsageHistory();
	}

	@Override
	public void sendInboundCall()
	{
		
	}

	@Override
	public void sendOiCall()
	{
		if(view == null || model == null) return;
		
		// In mode 0 with display allowed, the waiting screen opens and nothing is sent here. Mode
		// 0 with do-not-display and mode 1 both send immediately, and any other mode sends
		// nothing.
		if(model.getOicallMode() == 0)
		{
			if(!model.isOiCallDoNotDisplay())
			{
				view.startOiCallWatingForConnectionActivity(
						model.getGroupId(),
						model.getGroupName(),
						model.getGroupUserId(),
						model.getPhoneNumberE164(),
						model.getName(),
						model.getName(),
						model.getRemainingSec());
				
				return;
			}
		}
		else if(model.getOicallMode() != 1)
		{
			return;
		}
		
		model.sendOiCall(false);
	}

	@Override
	public void setIntent(Intent intent)
	{
		if(model == null) return;
		
		model.setIntent(intent);
	}

	@Override
	public void unblock()
	{
		if(model == null) return;
		
		model.unblock(code -> onUnblockDone(code));
	}
}
