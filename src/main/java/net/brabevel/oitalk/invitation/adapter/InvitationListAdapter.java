/*
 * Shows invitations in a list where each row has an accept/reject radio pair. getView reuses or
 * inflates a row, binds the party and caller names, and sets the selection from the answers map
 * keyed by invitation id. It also stores the row position on the radio group. This adapter is
 * every group's checked-change listener, so onCheckedChanged reads that position back and passes
 * the choice to OnCheckedListener. getCount and getItem read the list held here, which setItems
 * can swap, not the list given to ArrayAdapter.
 */
package net.brabevel.oitalk.invitation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Invitation;
import net.brabevel.oitalk.api.model.InvitationAnswer;
import net.brabevel.oitalk.api.model.Photo;

public class InvitationListAdapter extends ArrayAdapter<Invitation> implements RadioGroup.OnCheckedChangeListener {
    private Context context;
    private LayoutInflater inflater;
    private List<Invitation> invitations;
    private Map<String, InvitationAnswer> answers;
    private DisplayImageOptions displayOptions;
    private OnCheckedListener listener;


    /**
     * Receives the row position, with true when Accept is the checked button and false otherwise.
     */
    public interface OnCheckedListener {
        void answer(int position, boolean accepted);
    }

    public InvitationListAdapter(Context context, int resource, List<Invitation> objects, Map<String, InvitationAnswer> answers, OnCheckedListener listener) {
        super(context, resource, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.invitations = objects;
        this.answers = answers;
        displayOptions = createDisplayOptions();
        this.listener = listener;
    }

    /**
     * A negative id clears the image, and any other id goes to the Picasso loader. Exceptions are
     * only printed, so a failed image does not stop the row from binding.
     */
    private void loadImage(int resId, ImageView view) {
        try {
            if (resId < 0) {
                view.setImageDrawable(null);
            } else {
                PicassoImageLoader.loadImage(resId, view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setThumbUrl(String url, ImageView view) {
    }


    private DisplayImageOptions createDisplayOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.oitalk_profile_01_install)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Returns the photo's thumbnail URL, or an empty string when there is no photo or its URL is
     * empty, so callers need only one isEmpty check.
     */
    private String getThumbUrl(Invitation invitation) {
        Photo photo = invitation.photo;
        if (photo != null && !TextUtils.isEmpty(photo.getThumbUrl())) {
            return invitation.photo.getThumbUrl();
        }
        return "";
    }

    private int getDefaultImageResId(Invitation invitation) {
        return 0;
    }

    private String emptyToBlank(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }

    /**
     * Cached child views for one row, kept as the row view's tag so recycled rows skip
     * findViewById.
     */
    static class InvitationViewHolder {
        public RoundedImageView profilePic;
        public TextView partyName;
        public TextView contents;
        public TextView name;
        public RadioGroup radioGroup;
        public RadioButton acceptButton;
        public RadioButton rejectButton;
    }

    private InvitationViewHolder createViewHolder(View view) {
        InvitationViewHolder holder = new InvitationViewHolder();
        holder.profilePic = view.findViewById(R.id.ni_profile_pic);
        holder.partyName = view.findViewById(R.id.tv_party_name);
        holder.contents = view.findViewById(R.id.tv_contents);
        holder.name = view.findViewById(R.id.tv_name);
        holder.radioGroup = view.findViewById(R.id.v_radio_group);
        holder.acceptButton = view.findViewById(R.id.rb_accept);
        holder.rejectButton = view.findViewById(R.id.rb_reject);

        // Every row's group reports to this one adapter, and rows are told apart only by the
        // group's tag set in getView.
        holder.radioGroup.setOnCheckedChangeListener(this);

        return holder;
    }

    /**
     * Inflates without attaching to the parent, because the list adds the returned view itself,
     * then tags the view with a fresh holder.
     */
    private View inflateItemView(ViewGroup parent) {
        View v = inflater.inflate(R.layout.invitation_list_item_row, parent, false);
        InvitationViewHolder holder = createViewHolder(v);
        v.setTag(holder);
        return v;
    }

    /**
     * An invitation with no entry in answers, or with a null entry, counts as accepted. For
     * example, an empty map makes every row start on Accept.
     */
    private boolean isAccepted(String id) {
        if (answers.containsKey(id)) {
            InvitationAnswer answer = answers.get(id);
            if (answer != null) {
                return answer.isYes();
            }
        }
        return true;
    }

    @Override
    public int getCount() {
        return invitations != null ? invitations.size() : 0;
    }

    @Override
    public Invitation getItem(int position) {
        // Positions outside 0..getCount()-1 return null instead of throwing, and getView then
        // leaves the row unbound.
        if (position >= 0 && position <= getCount()-1) {
            try {
                return invitations.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = view;
        if (v == null) {
            v = inflateItemView(parent);
        }

        // The tag is the holder made in inflateItemView, so a recycled view already carries its
        // cached children.
        InvitationViewHolder holder = (InvitationViewHolder) v.getTag();

        Invitation invitation = getItem(position);
        if (holder != null && invitation != null) {
            holder.partyName.setText(emptyToBlank(invitation.party_name));
            holder.name.setText(emptyToBlank(invitation.caller.name));
            // The tag is set before check so that any checked-change callback reads this
            // row's position, not the one the recycled view showed before.
            holder.radioGroup.setTag(position);

            // check fires onCheckedChanged whenever the selected button changes, so binding a row
            // can send its stored answer back to the listener.
            holder.radioGroup.check(isAccepted(invitation._id) ? R.id.rb_accept : R.id.rb_reject);

            String url = getThumbUrl(invitation);
            if (!TextUtils.isEmpty(url)) {
                setThumbUrl(url, holder.profilePic);
            } else {
                loadImage(getDefaultImageResId(invitation), holder.profilePic);
            }
        }
        return v;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The parameter i is not used, and acceptance is read from the group's currently checked
        // button. The position is the tag that getView set on this group just before calling
        // check.
        boolean checked = radioGroup.getCheckedRadioButtonId() == R.id.rb_accept;
        int position = (Integer) radioGroup.getTag();

        if (listener != null) {
            listener.answer(position, checked);
        }
    }

    /**
     * Replaces both references without notifying, so callers must call notifyDataSetChanged for
     * the list to redraw.
     */
    public void setItems(List<Invitation> items, Map<String, InvitationAnswer> results) {
        this.invitations = items;
        this.answers = results;
    }
}
