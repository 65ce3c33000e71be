/*
 * Binds the header row of a poll detail list: the subject, a status line about the poll's end,
 * voting mode and rate, and a collage of attached photos shown in a nested grid. onBind builds the
 * status text and then, when the poll has files, calls layoutPhotos before handing the files to
 * PollCollagePhotoAdapter, because layoutPhotos sizes the container and writes each file's uiWidth
 * and uiHeight. The grid's span lookup, GridSpacingItemDecoration and layoutPhotos each derive the
 * same arrangement from the photo count: one full-width photo, two per row for two or four photos,
 * otherwise rows of three followed by rows of two for any remainder.
 */
package net.brabevel.oitalk.chat.poll.vh;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.VoteCountSec;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.chat.poll.OnPollDetailRecyclerItemClickListener;
import net.brabevel.oitalk.chat.poll.PollCollagePhotoAdapter;
import net.brabevel.oitalk.chat.poll.data.PollDetailItem;
import net.brabevel.oitalk.chat.vh.OnCollagePhotosRecyclerItemClickListener;

public class VHPollDetailHeader1 extends BaseViewHolder<PollDetailItem, OnPollDetailRecyclerItemClickListener> {
    private final int columnCount = 3;
    /**
     * Six grid spans, so a row can hold three photos of span 2, two of span 3, or one of span 6;
     * columnCount (3) is used instead by the decoration and by layoutPhotos.
     */
    private final int photoSpanCount = 3 * 2;

    private final TextView subjectText;
    private final TextView endingDateText;
    private ConstraintLayout imageContainer;
    private RecyclerView photoRecyclerView;

    private PollCollagePhotoAdapter photoAdapter;
    private SimpleDateFormat dateFormat;

    private DecimalFormat rateFormat;

    public VHPollDetailHeader1(View itemView, OnPollDetailRecyclerItemClickListener listener) {
        super(itemView, listener);

        this.subjectText = findViewById(R.id.tv_subject);
        this.endingDateText = findViewById(R.id.tv_ending_date);

        this.imageContainer = findViewById(R.id.v_img_container);

        this.photoRecyclerView = findViewById(R.id.rv_list);
        this.photoRecyclerView.setNestedScrollingEnabled(false);
        // Photo taps are forwarded to the screen listener as the tapped file's id; a position with
        // no file is ignored and long presses do nothing.
        this.photoAdapter = new PollCollagePhotoAdapter(getContext(), new OnCollagePhotosRecyclerItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                _File file = photoAdapter.getItem(position);
                if (file == null) return;
                if (getListener() != null)
                    ((OnPollDetailRecyclerItemClickListener) getListener()).clickPhotoAttach(file.getId());
            }

            @Override
            public void onItemLongClicked(int position) {

            }
        });
        this.photoAdapter.setHasStableIds(true);
        setupRecyclerView(this.photoRecyclerView, this.photoAdapter);

        initDateFormat();
        // Keeps up to five fraction digits and drops trailing zeros, so 12.5 prints as "12.5" and
        // 3.0 as "3".
        this.rateFormat = new DecimalFormat("#.#####");
    }

    /**
     * Appends " · " followed by the rate and its label; the rate goes through cutDecimal before
     * formatRate. A null poll leaves the builder unchanged.
     */
    private void appendRate(@NonNull StringBuilder builder, Poll poll)
    {
        if (poll == null) return;
        builder.append(" ");
        builder.append(getString(R.string.label_middle_dot));
        builder.append(" ");
        builder.append(formatRate(cutDecimal(poll.getRate())));
        builder.append(getString(R.string.label_vote_rate));
    }

    private String formatRate(double count) {
        return rateFormat != null ? rateFormat.format(count)  : "0";
    }


    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull BaseRecyclerViewAdapter adapter)
    {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), this.photoSpanCount);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int size = 2;
                int itemCount = adapter.getItemCount();
                if (itemCount == 1) return photoSpanCount;
                int remain = itemCount % (photoSpanCount / 2);
                if (remain == 0)
                    return size;
                else if (itemCount < photoSpanCount - 1)
                    return 3;

                // A remainder of 1 gives up one three-row so the leftover four form two rows of
                // two: 7 photos give 7/3 - 1 = 1, so positions 0-2 get span 2 and 3-6 span 3. With
                // 8 photos, 2 three-rows remain and positions 6-7 get span 3.
                int numberOfThreeSpans = itemCount / 3 - (remain == 1 ? 1 : 0);
                if (position >= numberOfThreeSpans * 3)  // 세 요소 행 이후의 요소는 한 행에 두 개씩 배치
                    return 3;
                return size;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        int vSpacing = getDimensionPixelSize(R.dimen.chat_collage_photos_spacing);
        int hSpacing = getDimensionPixelSize(R.dimen.chat_collage_photos_spacing);

        // The decoration gets columnCount (3), not the 6 grid spans, because it works on photo
        // positions in rows of three.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(this.columnCount, vSpacing , hSpacing));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Disabling change animations stops photos from cross-fading when items are updated; the
        // cast relies on the animator being a SimpleItemAnimator, as the default one is.
        if (recyclerView.getItemAnimator() != null)
            ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Gives each photo spacing only on its left and top, so the first photo in a row has no left
     * gap and the first row no top gap; right and bottom are always zero.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int verticalSpacing;
        private int horizontalSpacing;

        public GridSpacingItemDecoration(int spanCount, int verticalSpacing, int horizontalSpacing) {
            this.spanCount = spanCount;
            this.verticalSpacing = verticalSpacing;
            this.horizontalSpacing = horizontalSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {

            // Recomputes the rows from the adapter's count exactly as the span lookup does, so the
            // gaps line up with the spans.
            int itemCount = parent.getAdapter().getItemCount();
            int itemPosition = parent.getChildAdapterPosition(view);

            // GridLayoutManager 동적위치조절때문에 ...
            if (itemCount == 1){
                outRect.left = 0;
                outRect.top = 0;
            }
            else if (itemCount == 2 || itemCount == 4) {
                // Rows of two: odd positions get a left gap, and positions 2 and 3 a top gap.
                outRect.left = itemPosition % 2 * horizontalSpacing;
                outRect.top = itemPosition / 2 * verticalSpacing;
            }
            else {
                int remain = itemCount % spanCount;
                // 3가 포함된 수의 행의 개수
                int numberOfThreeSpans = itemCount / spanCount - (remain == 1 ? 1 : 0);
                // Inside the three-rows, photos not at a row start get a left gap and photos past
                // the first row a top gap.
                if (itemPosition < (numberOfThreeSpans * spanCount)) {
                    outRect.left = (itemPosition % 3 > 0 ? 1 : 0) * horizontalSpacing;
                    outRect.top = (itemPosition / 3 > 0 ?  1 : 0) * verticalSpacing;
                } else {
                    // Index within the two-photo rows; odd indexes are second in their row.
                    // remainPosition is never negative, so every photo here gets a top gap, since
                    // these rows always follow at least one three-row.
                    int remainPosition = (itemPosition - (numberOfThreeSpans * spanCount));
                    outRect.left = (remainPosition % 2 > 0 ? 1 : 0) * horizontalSpacing;
                    outRect.top = (remainPosition + 1 > 0 ? 1 : 0) * verticalSpacing;
                }
            }

            outRect.right = 0;
            outRect.bottom = 0;
        }
    }

    /**
     * Builds the end-time pattern for closed polls (with two spaces before the AM/PM marker and a
     * 12-hour clock) and hands it to DateUtil.initSimpleDateFormat.
     */
    private void initDateFormat() {
        // yyyy.MM.dd  aa hh:mm
        String format = new StringBuilder()
                .append("yyyy")
                .append(".")
                .append("MM")
                .append(".")
                .append("dd")
                .append(" ")
                .append(" ")
                .append("aa")
                .append(" ")
                .append("hh")
                .append(":")
                .append("mm")
                .toString();
        dateFormat = DateUtil.initSimpleDateFormat(format);
    }

    /**
     * Width available to photos: the display's shorter side less 40dp on each side, the same in
     * either orientation.
     */
    private int getContentMaxWidth()
    {
        return getDisplayWidth() - getDimensionPixelSize(R.dimen.dimen_40dp) * 2;
    }

    /**
     * The UTC date string is converted to local time before formatting; without a format the
     * result is empty.
     */
    private String getDateTime(String dt) {
        return dateFormat != null ? dateFormat.format(DateUtil.convertUTCToLocalDate(dt)) : "";
    }

    private int getDisplayWidth()
    {
        int displaySize[] = DeviceUtil.getDisplaySize(getContext());
        return Math.min(displaySize[0], displaySize[1]);
    }

    /**
     * Scales one thumbnail to a target width while keeping its aspect ratio: thumbnails narrower
     * than 300 px target half the content width, others the content width less another 40dp per
     * side. Dividing factor by width/100 and multiplying back by factor/100 cancels to the target
     * width, so a 600x400 thumbnail with a 700 px target becomes 700x466. Non-landscape images
     * (width not above height) whose scaled height exceeds the content width go through
     * ImageUtil.getResizeImage bounded by that width instead.
     */
    private int[] calcPhotoSize(_File image)
    {
        int imageDefaultSize = 100;
        float factorSmallImage = imageDefaultSize * 3;
        boolean landscape = false;
        int width = image.getThumbWidth();
        int height = image.getThumbHeight();
        int[] size = new int[2];
        if (width > height) {
            landscape = true;
        }

        int maxContentWidth = getContentMaxWidth() - getDimensionPixelSize(R.dimen.dimen_40dp) * 2; // - landscape image plus bound
        int minContentWidth = getContentMaxWidth() / 2;

        float factor = maxContentWidth;
        if (width < factorSmallImage) {
            factor = minContentWidth;
        }
        if (width > 0) {
            factor /= ((float) width / (float) imageDefaultSize);
        } else {
            // A zero or negative width leaves factor at 1, so the result is the raw size divided
            // by 100.
            factor = 1;
        }
        float factorImageWidth = width * (factor / 100.0f);
        float factorImageHeight = height * (factor / 100.0f);

        if (!landscape && getContentMaxWidth() < factorImageHeight) {
            Point p = ImageUtil.getResizeImage(width, height, getContentMaxWidth());
            size[0] = p.x;
            size[1] = p.y;
        } else {
            size[0] = (int) factorImageWidth;
            size[1] = (int) factorImageHeight;
        }
        return size;
    }

    /**
     * Sizes imageContainer for the photo count and stores each file's display size in uiWidth and
     * uiHeight; onBind calls it only with a non-empty list.
     */
    private void layoutPhotos(List<_File> items) {
        final int maxImageCount = items.size();
        final int width = (int) Math.floor(getContentMaxWidth());
        // border margin
        final int hSpacing = getDimensionPixelSize(R.dimen.chat_collage_photos_spacing);
        int vSpacing = getDimensionPixelSize(R.dimen.chat_collage_photos_spacing);

        // A single photo keeps its own aspect ratio from calcPhotoSize; the container gets one
        // spacing of extra height.
        if (maxImageCount == 1) {
            // set image constraint
            _File imageAttrs = items.get(0);
            int[] size = calcPhotoSize(imageAttrs);
            ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) imageContainer.getLayoutParams();
            constraintLayoutParams.width = size[0];
            constraintLayoutParams.height = size[1] + vSpacing ;

            imageContainer.setLayoutParams(constraintLayoutParams);
            imageAttrs.uiWidth = size[0];
            imageAttrs.uiHeight = size[1];
            return;
        }

        int imageWidth;
        int imageHeight;
        int layoutWidth = width;
        int layoutHeight;

        // Two photos share one row of half-width squares, so no vertical spacing is added.
        if (maxImageCount == 2) {
            imageWidth = layoutWidth / 2;
            imageHeight = imageWidth;
            layoutHeight = imageHeight;
            vSpacing = 0;
        } else if (maxImageCount == 4) {
            imageWidth = layoutWidth / 2;
            imageHeight = imageWidth;
            layoutHeight = layoutWidth;
        } else {
            // Rows are the count divided by three, rounded up, each a third of the width tall with
            // one spacing between rows; 7 photos give 3 rows, matching one three-row plus two rows
            // of two.
            int numberOfRows = maxImageCount / columnCount + ((maxImageCount % columnCount > 0) ? 1 : 0);
            imageWidth = layoutWidth / 3;
            imageHeight = imageWidth;
            layoutHeight = imageHeight * numberOfRows;
            vSpacing *= (numberOfRows - 1);
        }

        // 부모 container 사이즈 조절(photoAdapter 는 적용된 사이즈 사용)
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageContainer.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutParams.height = layoutHeight + vSpacing;
        imageContainer.setLayoutParams(layoutParams);

        // 이미지 개수 3 으로 나누고 나머지가 1개 일경우
        // 마지막 두 행은 2개씩 배치된다
        int numberOfThreeSpans = maxImageCount / columnCount - (maxImageCount % columnCount == 1 ? 1 : 0);
        // Heights come from the case above; widths take the spacing off the column share. At 900
        // px with 6 px spacing, a three-row photo gets 300 - 12 = 288 and a two-row photo 450 - 6
        // = 444.
        for (int i = 0; i < maxImageCount; i++) {
            _File file = items.get(i);
            file.uiHeight = imageHeight;
            if (i < numberOfThreeSpans * columnCount) { // 요소가 세개로 구성된 행의 요소인경우
                file.uiWidth = (layoutWidth / columnCount) - ((columnCount - 1)* hSpacing);
            } else { // 요소가 두개로 구성된 행의 요소인경우
                file.uiWidth = (layoutWidth / 2) - ((2 - 1) * hSpacing);
            }
        }
    }

    @Override
    public void onBind(PollDetailItem item, @NonNull List<Object> partialBinds) {
        Poll poll = item.getPoll();
        boolean enable = poll != null && !poll.isEnd();

        this.subjectText.setEnabled(enable);
        this.endingDateText.setEnabled(enable);
        this.subjectText.setText(poll != null ? poll.subject : "");
        // A missing poll clears the status text and returns before the photo section is updated.
        if (poll == null) {
            this.endingDateText.setText("");
            return;
        }

        StringBuilder strBuilder = new StringBuilder();
        CharSequence strEnding;
        if (poll.isStart()) { // 진행중
            // Negative means the end time is still ahead; both sides are local epoch milliseconds.
            long passedMilliSeconds = DateUtil.getCurrentTimeMillis() - DateUtil.convertUTCToLocalTimeMillis(poll.end_dt);
            int stringId;
            if (passedMilliSeconds < 0) { // 종료 전
                strBuilder.append(getString(R.string.default_end)).append(" ");
                // Remaining time is shown in the largest whole unit by truncating division: 90
                // minutes left gives 0 days, then 1 hour, and under one minute shows 0 minutes.
                int time = (int)(-passedMilliSeconds / (1000 * 60 * 60 * 24));
                if (time != 0) {
                    strBuilder.append(time);
                    stringId = R.string.label_days_ago;
                } else {
                    time = (int)(-passedMilliSeconds / (1000 * 60 * 60));
                    if (time != 0) {
                        strBuilder.append(time);
                        stringId = R.string.label_hour_ago;

                    } else {
                        time = (int)(-passedMilliSeconds / (1000 * 60));
                        strBuilder.append(time);
                        stringId = R.string.label_minutes_ago;
                    }
                }
            } else { // 종료 시간 경과
                stringId = R.string.label_closing_the_vote;
                final VoteCountSec vote_count_sec = poll.vote_count_sec;
                if (vote_count_sec != null) {
                    // enabled and not yet approved waits for the approval; approved waits for
                    // the counting.
                    if (vote_count_sec.enabled && !vote_count_sec.approved)
                        stringId = R.string.label_waiting_for_the_vote_counting_to_be_approved;
                    else if (vote_count_sec.approved)
                        stringId = R.string.label_waiting_for_the_vote_counting;
                }
            }
            strBuilder.append(getString(stringId));
            StringBuilder colorStrBuilder = new StringBuilder();
            // A negative or above-one selectable count counts as multiple choice. The same label
            // goes into colorStrBuilder, which collects the segments passed with the color
            // resource to CommonUtil.getSpannableString.
            if (poll.selectable_count < 0 || poll.selectable_count > 1) {
                strBuilder.append(" ").append(getString(R.string.label_middle_dot))
                        .append(" ").append(getString(R.string.label_multiple_choice));
                colorStrBuilder.append(getString(R.string.label_multiple_choice));
            }
            if (poll.isRate()) {
                appendRate(strBuilder, poll);
                appendRate(colorStrBuilder, poll);
            }
            strEnding = CommonUtil.getSpannableString(getContext(),
                    strBuilder.toString(),
                    colorStrBuilder.toString(),
                    R.color.color_text_type100);
        } else { // 종료
            // When isStart() is false, the line starts with the end-of-voting label and the local
            // end time and is built as plain text with no span.
            strEnding = strBuilder.append(getString(R.string.label_end_of_voting))
                    .append(" ").append(getString(R.string.label_middle_dot))
                    .append(" ").append(getDateTime(poll.end_dt))
                    .toString();
            strBuilder = new StringBuilder().append(strEnding);
            // In this branch only a count above 1 adds the multiple-choice label.
            if (poll.selectable_count > 1) {
                strBuilder.append(" ").append(getString(R.string.label_middle_dot))
                        .append(" ").append(getString(R.string.label_multiple_choice));
            }
            if (poll.isRate()) {
                appendRate(strBuilder, poll);
            }
            strEnding = strBuilder.toString();
        }
        this.endingDateText.setText(strEnding);

        boolean noPhotoAttachments = item.getPoll().files == null || item.getPoll().files.isEmpty();
        if (this.imageContainer != null)
            this.imageContainer.setVisibility(noPhotoAttachments ? View.GONE : View.VISIBLE);
        // layoutPhotos runs before setItems, so each file already carries uiWidth and uiHeight
        // when the adapter binds it.
        if (!noPhotoAttachments)
            layoutPhotos(item.getPoll().files);
        if (this.photoAdapter != null) {
            this.photoAdapter.setItems(item.getPoll().files);
            this.photoRecyclerView.requestLayout();
        }
    }
}
