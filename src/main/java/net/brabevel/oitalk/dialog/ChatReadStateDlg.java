package net.brabevel.oitalk.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.ChatReadState;
import net.brabevel.oitalk.dialog.base.BaseDialog;

/**
 * Dialog listing a group's members with a read or unread badge for each. Through the static
 * instance, show() keeps at most one dialog at a time.
 */
public class ChatReadStateDlg extends BaseDialog {

    private Context context = null;
    private DLGListAdapter adapter = null;

    private List<AccountContact> contacts = null;
    private Map<String, ChatReadState> readStates = new HashMap<String, ChatReadState>();
    
    private String groupId = "";

    private OnItemClickListener itemClickListener = null;
    private ChatReadStateDlg.OnClickListener clickListener = null;

    /**
     * Set by show() and cleared in onDismissDialog. close() and instance() act on it.
     */
    private static ChatReadStateDlg instance;

    public static void close() {
        if (ChatReadStateDlg.instance != null)
            ChatReadStateDlg.instance.onDismissDialog();
    }

    public ChatReadStateDlg(Context context, String groupId, List<AccountContact> users, List<ChatReadState> readInfos) {

        super(context, LinearLayout.LayoutParams.MATCH_PARENT, R.layout.dialog_chat_read_state_list,
        context.getString(R.string.label_read_confirm), 0, "", null, null);

        this.context = context;
        this.groupId = groupId;
        this.contacts = users;
        // Read states are indexed by account_id, so a later entry with the same id replaces an
        // earlier one.
        if(readInfos != null && !readInfos.isEmpty()) {
        		for(ChatReadState info : readInfos) {
        			this.readStates.put(info.account_id, info);
        		}
        }
    }

    private void loadThumbnail(Context context, ImageView imageView, String thumbnailUrl) {
 
        int reourceIndex = Utils.getResourceIdFromAttr(context, R.attr.profile_install_small);

        if (!TextUtils.isEmpty(thumbnailUrl))
            PicassoImageLoader.loadImage(thumbnailUrl, imageView, reourceIndex, reourceIndex);
        else
            PicassoImageLoader.loadImage(reourceIndex, imageView);

    }

    public static ChatReadStateDlg instance() {
        return instance;
    }
    
    private ChatReadState getReadState(String accountId) {
    		return readStates.get(accountId);
    }

    public static void show(Context context, String groupId, List<AccountContact> users, List<ChatReadState> readInfos) {

	// An existing instance is reused unchanged. Arguments of later calls are ignored until it is
	// dismissed.
	if (instance == null)
	    instance = new ChatReadStateDlg(context, groupId, users, readInfos);

	instance.show();

    }

    public DLGListAdapter getAdapter() {
	return this.adapter;
    }

    @Override
    public void initContentsView(View contentsView) {

	ListView listView = (ListView) findViewById(R.id.listview);
	if (listView != null) {
	    adapter = new DLGListAdapter(context, 0, contacts);
	    listView.setAdapter(adapter);
	}
    }

    @Override
    public void onBackPressed() {
	dismiss();
	super.onBackPressed();
    }

    @Override
    public void onCancelDialog() {

    }

    @Override
    public void onClick(View view) {

	int id = view.getId();

	// Any view other than btn_positive reports -2, the same result as the negative button.
	int result = -2;

	switch (id) {

	case R.id.btn_positive:
	    result = -1;
	    break;

	case R.id.btn_negative:
	    result = -2;
	    break;

	default:
	    break;
	}

	// The listener fires at most once and is cleared after it is called.
	if (clickListener != null) {
	    clickListener.onClick(result);
	    clickListener = null;
	}

	dismiss();
    }

    @Override
    public void onDismissDialog() {

	if (itemClickListener != null)
	    itemClickListener = null;

	if (clickListener != null)
	    clickListener = null;

	// Clearing the static instance lets the next show() build a new dialog with fresh data.
	if (instance != null)
	    instance = null;
    }

    public void setOnClickListener(ChatReadStateDlg.OnClickListener clickListener) {
	this.clickListener = clickListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
	this.itemClickListener = itemClickListener;
    }

    public class DLGListAdapter extends ArrayAdapter<AccountContact> {

	private List<AccountContact> items = null;
	private Context context = null;
	private LayoutInflater inflater = null;

	public DLGListAdapter(Context context, int resource, List<AccountContact> objects) {
	    // The base class gets the outer contacts while getCount and getItem read items. Both hold
	    // the same list when built from initContentsView.
	    super(context, resource, contacts);

	    this.context = context;
	    this.inflater = LayoutInflater.from(context);
	    this.items = objects;
	}

	@Override
	public int getCount() {
	    return items != null ? items.size() : 0;
	}

	@Override
	public AccountContact getItem(int position) {
	    return items != null ? items.get(position) : null;
	}

	public List<AccountContact> getItems() {
	    List<AccountContact> objects = new ArrayList<>();
	    for (int index = 0; index < getCount(); index++) {
		AccountContact item = getItem(index);

		if (item != null)
		    objects.add(item);
	    }
	    return objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    
	    View view = convertView;
	    // Rows are recycled, so a holder is created only together with a newly inflated view.
	    if (view == null) {
		
	    		view = inflater.inflate(R.layout.item_chat_read_state, parent, false);
		view.setTag(new ChatReadStateDlg.ViewHolder(view));
	    }

	    ChatReadStateDlg.ViewHolder holder = (ChatReadStateDlg.ViewHolder) view.getTag();

	    AccountContact contact = getItem(position);
	    // An account with no read state entry is shown as unread.
	    ChatReadState readInfo = getReadState(contact.getAccountId());
	    
	    if (holder != null) {
	    	
	    		ChatReadStateDlg.this.loadThumbnail(view.getContext(), holder.avatarView, contact.getThumbUrl());
			holder.nameView.setText(contact.getName());
			boolean boolRead = (readInfo != null && readInfo.read);
			holder.readView.setText(context.getString(boolRead ? R.string.label_read : R.string.label_unread));
			holder.readView.setBackgroundResource(boolRead ? R.drawable.chat_read_bg : R.drawable.chat_unread_bg);
	    }
	    return view;

	}
    }

    class ViewHolder {

	public RoundedImageView avatarView;
	public TextView nameView;
	public TextView readView;
	
	public ViewHolder(View itemView) {
		this.avatarView = (RoundedImageView) itemView.findViewById(R.id.iv_profile);
		this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
		this.readView = (TextView) itemView.findViewById(R.id.tv_read);

	}
    }

    public interface OnClickListener {
        public void onClick(int which);
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);

    }

}
