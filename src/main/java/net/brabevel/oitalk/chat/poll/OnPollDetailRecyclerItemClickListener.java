package net.brabevel.oitalk.chat.poll;

import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;

/**
 * Clicks of the poll detail rows: the attached photo, an item's check box, the vote button and an
 * item's image.
 */
public interface OnPollDetailRecyclerItemClickListener extends OnRecyclerItemClickListener {
    void clickPhotoAttach(String att_url);

    void clickChecked(String item_id);

    void clickPolls();

    void clickImage(String image_url);
}
