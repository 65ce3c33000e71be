/*
 * Shows the stored chatrooms in a list where one room can be checked and then read through
 * getCheckedRoom. Each onStart loads rooms from DBManager on a background thread into a map keyed
 * by room _id, then on the UI thread hands a newest-first copy to ChatroomAdapter and switches
 * between the list and the empty view. Clicks store the checked position in the adapter, and
 * redraws are posted through the handler, which onDestroy empties and drops. loadView must have
 * created the adapter, or loading and clicks change nothing on screen.
 */
package net.brabevel.oitalk.chat.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.LastChat;
import net.brabevel.oitalk.chat.ChatroomAdapter;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.fragment.BaseFragment;

public class SharedChatroomFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
	// Newest first: by last chat time, falling back to the room's registration time
	private static final Comparator<Chatroom> chatroomComparator = new Comparator<Chatroom>() {
		
		// Compares strings case-insensitively with the operands reversed, so larger keys come
		// first; a room with no last chat time and no reg_dt gets an empty key and sorts last,
		// since the empty string is smaller than any other.
		@Override
		public int compare(Chatroom lho, Chatroom rho) 
		{
			String lparam = "";
			String rparam = "";
			String lho_reg_dt = "";
			String rho_reg_dt = "";
			LastChat lho_last_chat = null;
			LastChat rho_last_chat = null;
			
			lho_reg_dt = TextUtils.isEmpty(lho.reg_dt) ? "" : lho.reg_dt;
			rho_reg_dt = TextUtils.isEmpty(rho.reg_dt) ? "" : rho.reg_dt;
			
			lparam = lho_reg_dt;
			rparam = rho_reg_dt;
			
			lho_last_chat = lho.last_chat;
			rho_last_chat = rho.last_chat;
			
			if (lho_last_chat != null && !TextUtils.isEmpty(lho_last_chat.reg_dt))
			{
				lparam = lho.last_chat.reg_dt;
			}
			
			if (rho_last_chat != null && !TextUtils.isEmpty(rho_last_chat.reg_dt))
			{
				rparam = rho.last_chat.reg_dt;
			}
			
			return rparam.compareToIgnoreCase(lparam);
		}
	};
	
	private	View	emptyView = null;
	private ListView listView = null;
	private ChatroomAdapter	adapter	= null;
	
	/**
	 * Written on the background thread and read on the UI thread, so it is touched only inside
	 * synchronized methods; a room seen again replaces its earlier entry.
	 */
	private Map<String, Chatroom> chatrooms = new HashMap<String, Chatroom>();
	
	private String roomFilterKey = "000000010000010001000000";
	
	private Handler handler = new Handler();
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {

			if (getAdapter() != null)
			{
				getAdapter().notifyDataSetChanged();
			}
			
		}
	};
	
	/**
	 * A room already cached under the same _id passes its bomb state to the new object before
	 * being replaced, so a reload keeps that state rather than the one just read.
	 */
	private void cacheChatroom(Chatroom item) {
		if (item == null)
		{
			return;
		}
		
		if (chatrooms.containsKey(item._id))
		{
			Chatroom cachedItem = chatrooms.get(item._id);
			if (cachedItem != null)
			{
				item.bombFlag = cachedItem.isBomb();
			}
		}
		
		chatrooms.put(item._id, item);
	}
	
	/**
	 * Keeps rooms whose category is null, empty or anything but "msg", and skips null items. For
	 * categories null, "msg" and "a", the first and third are cached.
	 */
	private synchronized void cacheChatrooms(List<Chatroom> aChatrooms) {
		if (aChatrooms == null || aChatrooms.isEmpty())
		{
			return;
		}
		
		for (Iterator<Chatroom> it = aChatrooms.iterator(); it.hasNext();)
		{
			Chatroom item = it.next();
			if (item != null)
			{
				if (TextUtils.isEmpty(item.category) || (!TextUtils.isEmpty(item.category) && !item.category.equals("msg")))
				{
					cacheChatroom(item);
				}
			}
		}
	}
	
	private ChatroomAdapter getAdapter() {
		return adapter;
	}
	
	private synchronized List<Chatroom> getSortedChatrooms() {
		List<Chatroom> chatrooms = new ArrayList<Chatroom>();
		
		if (this.chatrooms != null)
		{
			Collection<Chatroom> list = this.chatrooms.values();
			chatrooms.addAll(list);
			sort(chatrooms);
		}
		
		return chatrooms;
	}
	
	private void loadChatroomsFromDb() {
		cacheChatrooms(DBManager.getInstance().getChatrooms(roomFilterKey));
	}
	
	/**
	 * Skipped once the fragment is detached; a count of zero shows the empty view instead of the
	 * list.
	 */
	private void updateEmptyState(int count) {
		if (getLifecycleActivity() == null)
		{
			return;
		}
		boolean empty = (count <= 0);
		setEmptyVisible(empty);
	}
	
	/**
	 * Does nothing after onDestroy, because the handler is then null.
	 */
	private void notifyAdapter() {
		if (handler != null)
		{
			handler.post(refreshTask);
		}
	}
	
	private void sort(List<Chatroom> list) {
		Collections.sort(list, chatroomComparator);
	}
	
	private void setEmptyVisible(boolean visible) {
		if (listView != null)
		{
			listView.setVisibility(visible ? View.GONE : View.VISIBLE);
		}
		
		if (emptyView != null)
		{
			emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Null when there is no adapter or the checked position is -1, the value unCheckeds sets.
	 */
	public Chatroom getCheckedRoom() {
		
		if (getAdapter() != null)
		{
			int position = getAdapter().getCheckedPosition();
			if (position > -1)
			{
				return getAdapter().getItem(position);
			}
		}
		
		return null;
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.fragment_chatroomlist;
	}
	
	@Override
	public View loadView(View view) {
		TextView tvMsg = null;
		
		emptyView = view.findViewById(R.id.v_empty);
		// emptyView is used without a null check, so the layout must contain v_empty.
		tvMsg = (TextView)emptyView.findViewById(R.id.tv_msg);
		if (tvMsg != null)
		{
			tvMsg.setText(R.string.msg_empty_chat_list);
		}
		
		listView = (ListView)view.findViewById(R.id.lv_listview);
		if (listView != null)
		{
			adapter = new ChatroomAdapter(getContext(), 0, null, true);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
		
		return view;
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops pending refreshTask posts so none run against a destroyed view.
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if (getAdapter() != null)
		{
			getAdapter().setCheckedPosition(position);
		}
		
		notifyAdapter();
	}
	
	@Override
	public void onReceiver(Intent intent) {
	}

	@Override
	public void onResume() {
		super.onResume();
		notifyAdapter();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// The map is never cleared, so each start merges newly read rooms into what earlier starts
		// cached.
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			
			@Override
			public void run() {
				loadChatroomsFromDb();
			}
		}, new ThreadUtil.ThreadCallback() {	
			@Override
			public void onTerminate() {
				
				// The fragment may be detached by the time loading ends, in which case the UI
				// update is skipped.
				if (getLifecycleActivity() != null)
				{
					getLifecycleActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getAdapter() != null)
							{
								getAdapter().setItems(getSortedChatrooms());
								notifyAdapter();
								updateEmptyState(getAdapter().getCount());
							}
						}
					});
				}
			}
		});
	}
	
	public void unCheckeds() {
		if (getAdapter() != null)
		{
			getAdapter().setCheckedPosition(-1);
		}
		notifyAdapter();
	}
}
