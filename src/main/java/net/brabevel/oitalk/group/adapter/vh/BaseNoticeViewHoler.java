/*
 * Binds a Notice into one list row: profile, name, date, target departments, text, images,
 * attached files, URL preview, map, birthday, counts and bottom buttons, with clicks forwarded to
 * an OnArticleRecyclerItemClickListener along with the row's adapter position. Subclasses supply
 * the photo URL, the displayed name and whether a message is individual or shows the more and
 * share buttons. The constructor looks up views once, builds four date formats, captures "today"
 * and measures the screen width. onBind then runs the section binders in a fixed order. drawMap
 * must come after bindContent and bindImages, because the map layout depends on which of those
 * sections ended up visible. A preview that is not cached is fetched by UrlPreviewWorker and drawn
 * only if the holder still shows the same notice id.
 */
package net.brabevel.oitalk.group.adapter.vh;

import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.decorator.HorizontalDrawabledividerItemDecorator;
import net.brabevel.oitalk.api.UrlPreviewWorker;
import net.brabevel.oitalk.api.model.Message;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.customview.recyclerview.ScrollingLinearLayoutManager;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextViewV2;
import net.brabevel.oitalk.database.ArticleDB;
import net.brabevel.oitalk.emoticon.Emoticons;
import net.brabevel.oitalk.group.adapter.ImageListAdapter;
import net.brabevel.oitalk.group.adapter.OnArticleRecyclerItemClickListener;
import net.brabevel.oitalk.group.model.CategoryData;
import net.brabevel.oitalk.group.model.DepartmentData;

/**
 * One onClick serves every clickable child and dispatches on the view id, while the row itself
 * uses onItemViewClicked.
 */
public abstract class BaseNoticeViewHoler extends BaseViewHolder<Notice, OnArticleRecyclerItemClickListener> implements View.OnClickListener {
	protected RoundedImageView ivProfile;
	protected TextView tvDate;
	protected LinkEnabledTextViewV2 tvContent;
	protected TextView tvName;
	protected TextView tvDept;
	protected FrameLayout btnMore;
	protected View vBadgePoint;
	protected View vIndividualIcon;
	protected TextView tvGoodNum;
	protected TextView tvReplyNum;
	protected TextView tvReadCount;
	protected ConstraintLayout btnGood;
	protected FrameLayout btnReply;
	protected FrameLayout btnShare;

	protected TextView tvBoardType;
	protected View vBg;
	protected TextView tvMoreContent;
	private View goodIconView;
	/**
	 * Display width in pixels, read once at construction; image, map and preview widths are this
	 * value minus layout margins.
	 */
	protected int width;
	private RecyclerView imageListView;
	private ImageListAdapter imageListAdapter;
	private View fileContainer;
	private TextView fileLabelView;
	private TextView fileNameView;
	private View fileDownloadView;
	private View fileNextView;
	private View urlPreviewContainer;
	private View emptyUrlPreviewView;
	private ImageView urlPreviewImage;
	private TextView urlPreviewTitleView;
	private TextView urlPreviewDescView;
	private TextView urlPreviewSiteNameView;

	/**
	 * Set once in the constructor and never refreshed, so the "today" time-only date format is
	 * chosen relative to when the holder was created.
	 */
	private Calendar today;
	private View mapContainer;
	private FrameLayout mapErrorView;
	private RoundedImageView mapImageView;
	private TextView mapAddressView;
	protected int fontSize;
	private TextView birthdayNameView;
	private TextView birthdayDateView;
	private View birthdayContainer;

	/**
	 * Space left for the department text after fixed horizontal insets; onBind compares the
	 * measured text width against it to decide whether the text overflows.
	 */
	protected int deptContentWidth;
	/**
	 * Index 0 is for items posted today, 1 for earlier this year, 2 for other years and 3 for
	 * birthday dates; see initDateFormats for the patterns.
	 */
	private SimpleDateFormat[] dateFormats = new SimpleDateFormat[4];
	/**
	 * Scratch buffer shared by initDateFormats, buildDepartmentText and formatCount; each of them
	 * clears it before use and returns toString(), so results never share state.
	 */
	private StringBuilder textBuilder = new StringBuilder();
	/**
	 * Id of the notice most recently bound; asynchronous URL preview results for any other id are
	 * not drawn.
	 */
	private String boundNoticeId;

	/**
	 * initDateFormats can use textBuilder and dateFormats here because field initializers run
	 * before the constructor body. The Glide request is cloned so per-item options set later do
	 * not touch the caller's request.
	 */
	public BaseNoticeViewHoler(View itemView, OnArticleRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest, int fontSize) {
		super(itemView, listener);
		initDateFormats();
		initToday();
		width = DisplayUtil.getDisplayWidth(getContext());
		this.fontSize = fontSize;
		this.glideRequest = glideRequest.clone();
		bindViews(itemView);
		itemView.setOnClickListener(this::onItemViewClicked);
		// Subtracts about 88.5 dp of insets, converting each term separately: 7.5 twice, then
		// 42.5, 16.5, 7.5 and 7. At density 3 on a 1080 px screen this leaves roughly 815 px.
		deptContentWidth = width - ((DeviceUtil.dipTopx(getContext(), 7.5f) * 2) + DeviceUtil.dipTopx(getContext(), 42.5f) + DeviceUtil.dipTopx(getContext(), 16.5f) + DeviceUtil.dipTopx(getContext(), 7.5f) + DeviceUtil.dipTopx(getContext(), 7));
	}

	/**
	 * Shows only the first map. With no other preview content, it shows a full-width image above
	 * the address; otherwise a small square image with the address beside it. Both sizes and
	 * constraints are set on every bind because the holder is reused.
	 */
	private void drawMap(List<_Map> maps, boolean hasOtherContent) {
		if(mapContainer == null) {
			return;
		}
		if(maps != null && maps.isEmpty() == false) {
			mapContainer.setVisibility(View.VISIBLE);
			mapErrorView.setVisibility(View.GONE);

			int mapImageWidth;
			int mapImageHeight;
			if(hasOtherContent == false) {
				// Wide layout: the image takes the map width at half its height, so 1000 px wide
				// gives 500 px tall. Width 0 lets the constraints stretch the view.
				mapImageWidth = getMapWidth();
				mapImageHeight = mapImageWidth / 2;
				ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mapImageView.getLayoutParams();
				params.width = 0;
				params.height = mapImageHeight;
				mapImageView.setLayoutParams(params);

				params = (ConstraintLayout.LayoutParams) mapAddressView.getLayoutParams();
				params.width = 0;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				mapAddressView.setLayoutParams(params);
				mapAddressView.setMinHeight(getDimensionPixelSize(R.dimen.map_addr_min_h));
				mapAddressView.setMaxLines(2);
			}
			else {
				// Compact layout: the image is a square of the map_small_w dimension. The address
				// has width and height 0 so it fills the space the constraints give it beside the
				// image, up to three lines.
				mapImageWidth = getDimensionPixelSize(R.dimen.map_small_w);
				mapImageHeight = mapImageWidth;
				ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mapImageView.getLayoutParams();
				params.width = mapImageWidth;
				params.height = mapImageWidth;
				mapImageView.setLayoutParams(params);

				params = (ConstraintLayout.LayoutParams) mapAddressView.getLayoutParams();
				params.width = 0;
				params.height = 0;
				mapAddressView.setLayoutParams(params);
				mapAddressView.setMaxLines(3);
			}
			// Constraints are cloned from the current container and then rewired, so a row reused
			// from the other layout mode does not keep stale connections.
			ConstraintSet cs = new ConstraintSet();
			cs.clone((ConstraintLayout) mapContainer);
			cs.connect(R.id.map_view, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
			cs.connect(R.id.map_view, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
			if(hasOtherContent == false) {
				cs.connect(R.id.map_view, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
				cs.connect(R.id.map_view, ConstraintSet.BOTTOM, R.id.tv_addr, ConstraintSet.TOP);
				cs.connect(R.id.tv_addr, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
				cs.connect(R.id.tv_addr, ConstraintSet.TOP, R.id.map_view, ConstraintSet.BOTTOM);
				cs.connect(R.id.tv_addr, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
				cs.connect(R.id.tv_addr, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
			}
			else {
				cs.connect(R.id.map_view, ConstraintSet.END, R.id.tv_addr, ConstraintSet.START);
				cs.connect(R.id.map_view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
				cs.connect(R.id.tv_addr, ConstraintSet.START, R.id.map_view, ConstraintSet.END);
				cs.connect(R.id.tv_addr, ConstraintSet.TOP, R.id.map_view, ConstraintSet.TOP);
				cs.connect(R.id.tv_addr, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
				cs.connect(R.id.tv_addr, ConstraintSet.BOTTOM, R.id.map_view, ConstraintSet.BOTTOM);
			}
			cs.applyTo((ConstraintLayout) mapContainer);

			_Map map = maps.get(0);
			mapAddressView.setText(map.getAddress());
			if(Utils.isEmpty(map.static_url)) {
				mapImageView.setImageDrawable(null);
			}
			else {
				// Both listeners return false so Glide still places the result or error into the
				// image view; they only toggle the error overlay. The override matches the size
				// computed above.
				glideRequest.clone().load(map.static_url).listener(new RequestListener<Drawable>() {
					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						if(mapErrorView != null) {
							mapErrorView.setVisibility(View.GONE);
						}
						return false;
					}

					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						if(mapErrorView != null) {
							mapErrorView.setVisibility(View.VISIBLE);
						}
						return false;
					}
				}).override(mapImageWidth, mapImageHeight).into(mapImageView);
			}
		}
		else {
			mapContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Falls back to the bundled profile drawable when there is no URL. Otherwise it loads a square
	 * thumbnail sized to the profile dimension, with the same drawable as placeholder and error
	 * image.
	 */
	private void drawProfile(ImageView iv, String photoThumbUrl) {
		if (iv == null) {
			return;
		}
		if (Utils.isEmpty(photoThumbUrl)) {
			iv.setImageDrawable(getDrawable(R.drawable.oitalk_profile_03_install_small));
		} else {
			int w = getDimensionPixelSize(R.dimen.article_list_item_profile_w);
			glideRequest.clone()
						.placeholder(R.drawable.oitalk_profile_03_install_small)
						.error(R.drawable.oitalk_profile_03_install_small)
						.override(w, w)
						.load(Utils.isEmpty(photoThumbUrl) ? R.drawable.oitalk_profile_03_install_small : photoThumbUrl)
						.into(iv);
		}
	}

	/**
	 * The birthday section is hidden when the notice has none. The date is converted from UTC to
	 * local time and formatted with dateFormats[3]; a missing date gives empty text.
	 */
	private void bindBirthday(Notice notice) {
		if(birthdayContainer == null) {
			return;
		}
		if(notice.birthday == null) {
			birthdayContainer.setVisibility(View.GONE);
			return;
		}
		birthdayContainer.setVisibility(View.VISIBLE);
		birthdayNameView.setText(notice.birthday.getText());
		Date boardDate = Utils.isEmpty(notice.birthday.dt) ? null : DateUtil.convertUtcToLocalDateTime(notice.birthday.dt);
		birthdayDateView.setText(boardDate != null ? dateFormats[3].format(boardDate) : "");
	}

	/**
	 * Chooses the text to show, fills tvContent with link handling and decides after layout
	 * whether the "more" label is needed. It always ends by binding the URL preview, even when
	 * tvContent is absent.
	 */
	private void bindContent(Notice notice, Message currentMessage) {
		if (tvContent != null) {
			// A non-null currentMessage wins, then the notice's content body, then an empty
			// string. onBind passes null, so rows show the notice content.
			String content = currentMessage != null ? currentMessage.body : notice.content != null ? notice.content.body : "";
			if (Utils.isEmpty(content)) {
				tvContent.setVisibility(View.GONE);
				tvMoreContent.setVisibility(View.GONE);
				urlPreviewContainer.setVisibility(View.GONE);
			}
			else {
				tvContent.setVisibility(View.VISIBLE);
				int contentLen = content != null ? content.length() : 0;

				// The preview URL is taken from the full text before truncation and written back
				// into the notice, so later binds and the preview worker reuse it.
				if (Utils.isEmpty(notice.preview_url)) {
					notice.preview_url = LinkEnabledTextViewV2.findUrl(content);
				}

				tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

				// Only the first 200 characters are rendered; emoticon extension tags are stripped
				// after truncation.
				if (contentLen > 200) {
					content = content.substring(0, 200);
				}
				content = Emoticons.removeExtendTags(content);
				tvContent.gatherLinksForText(content);

				// The text layout exists only after measuring, so the overflow check waits for the
				// next pre-draw. The listener removes itself first, so it runs once per bind.
				// Returning true lets the frame draw.
				tvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						tvContent.getViewTreeObserver().removeOnPreDrawListener(this);
						Layout layout = tvContent.getLayout();
						boolean ellipsis = false;
						if (layout != null) {
							int lineCount = tvContent.getLineCount();
							int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
							ellipsis = ellipsisCount > 0;
						}
						tvMoreContent.setVisibility(ellipsis ? View.VISIBLE : View.GONE);
						return true;
					}
				});
			}
		}
		bindUrlPreview(notice);
	}

	public abstract String getPhotoThumbUrl(String profileImageUrl);

	public abstract String getName(String name);

	/**
	 * Converts the UTC string to local time and picks a pattern by age. For example, a post from
	 * today shows only the time, while one from last year includes the year. Empty input gives an
	 * empty string.
	 */
	private String getDateTime(String dt) {
		if (Utils.isEmpty(dt)) {
			return "";
		}
		Date boardDate = DateUtil.convertUtcToLocalDateTime(dt);
		int index = getTemplateIndex(boardDate);
		return dateFormats[index].format(boardDate);
	}

	/**
	 * Row width minus two item margins, two image-list margins and two divider heights. This same
	 * width is given to the image adapter in bindViews.
	 */
	private int getImageWidth() {
		int margins = (getDimensionPixelSize(R.dimen.article_list_item_margin) * 2) + (getDimensionPixelSize(R.dimen.article_image_list_margin) * 2) + ((getDimensionPixelSize(R.dimen.common_divider_h) * 2));
		return width - margins;
	}

	/**
	 * Row width minus two item margins and two item paddings; it is shared by the wide map layout
	 * and the URL preview image.
	 */
	private int getMapWidth() {
		int margins = (getDimensionPixelSize(R.dimen.article_list_item_margin) * 2) + (getDimensionPixelSize(R.dimen.article_list_item_padding) * 2);
		return width - margins;
	}

	/**
	 * Returns 0 when year, month and day all match today, 2 when the year differs, and 1
	 * otherwise, including a later day in the same year.
	 */
	private int getTemplateIndex(Date boardDate) {
		int ret = 1;
		Calendar cal = Calendar.getInstance();
		cal.setTime(boardDate);
		int year = cal.get(Calendar.YEAR);
		if (year == today.get(Calendar.YEAR)) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			if (month == today.get(Calendar.MONTH) && day == today.get(Calendar.DAY_OF_MONTH)) {
				ret = 0;
			}
		}
		else {
			ret = 2;
		}
		return ret;
	}

	/**
	 * Splits attachments into images and other files. The image strip's height is set, and the
	 * adapter is told that height. The file row shows a count with the first file's name.
	 */
	private void bindImages(Notice notice) {
		if(imageListView == null) {
			return;
		}
		if(notice.files == null || notice.files.isEmpty()) {
			imageListView.setVisibility(View.GONE);
			fileContainer.setVisibility(View.GONE);
		}
		else {
			List<_File> images = notice.getImages();
			List<_File> files = notice.getFiles();

			if(images.isEmpty()) {
				imageListView.setVisibility(View.GONE);
			}
			else {
				imageListView.setVisibility(View.VISIBLE);
				int max = images.size();
				int width = getImageWidth();
				int height;
				// Several images use a strip 2.5 times wider than tall, so 1000 px gives 400 px. A
				// single image gets a height from its own size.
				if(max > 1) {
					height = (int) (width / 2.5);
				}
				else {
					_File file = images.get(0);
					height = getImageViewLayoutHeight(file, width);
				}

				// The layout params object is changed in place; the same height is passed to the
				// adapter so its items match the strip.
				ViewGroup.LayoutParams params = imageListView.getLayoutParams();
				params.height = height;
				if(imageListAdapter != null) {
					imageListAdapter.setItems(images, params.height);
				}
			}

			if(fileContainer != null) {
				if(files.isEmpty()) {
					fileContainer.setVisibility(View.GONE);
				}
				else {
					fileContainer.setVisibility(View.VISIBLE);

					int max = files.size();
					_File file = files.get(0);
					fileLabelView.setText(String.format(getString(R.string.label_attach_file_count), max));
					fileNameView.setText(file.name);
					// With one file, the download icon shows; with several, a next arrow shows
					// instead.
					if(max > 1) {
						fileDownloadView.setVisibility(View.GONE);
						fileNextView.setVisibility(View.VISIBLE);
					}
					else {
						fileDownloadView.setVisibility(View.VISIBLE);
						fileNextView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Good and reply counts are prefixed with their labels; the read count has no label. Negative
	 * counts display as 0.
	 */
	private void bindCounts(Notice notice) {
		if (tvGoodNum != null) {
			tvGoodNum.setText(formatCount(getString(R.string.label_good), notice.num_good));
		}
		if (tvReplyNum != null) {
			tvReplyNum.setText(formatCount(getString(R.string.label_reply), notice.num_reply));
		}
		if (tvReadCount != null) {
			tvReadCount.setText(formatCount("", notice.num_read));
		}
	}

	/**
	 * True when the last visible line was ellipsized. False before the view has a layout.
	 */
	private boolean isEllipsis(TextView textView) {
		if (textView.getLayout() != null) {
			int lineCount = textView.getLineCount();
			int ellipsisCount = textView.getLayout().getEllipsisCount(lineCount - 1);
			return ellipsisCount > 0;
		}
		return false;
	}

	/**
	 * Hidden first so a reused row never shows the previous notice's preview. With a cached
	 * preview, it fills the image, title, description and site name. Without one, it queues a
	 * fetch whose result arrives in onUrlPreviewLoaded.
	 */
	private void bindUrlPreview(Notice notice) {
		if (urlPreviewContainer == null) {
			return;
		}

		urlPreviewContainer.setVisibility(View.GONE);

		if (Utils.isEmpty(notice.preview_url)) {
			return;
		}

		// The preview image uses the map width at half height, the same proportions as the wide
		// map layout.
		int w = getMapWidth();
		int h = w / 2;

		ViewGroup.LayoutParams params = urlPreviewImage.getLayoutParams();
		params.height = h;

		UrlPreview cache = notice.urlpreview;
		if (cache != null) {
			urlPreviewContainer.setVisibility(View.VISIBLE);
			if (Utils.isEmpty(cache.getImageUrl())) {
				emptyUrlPreviewView.setVisibility(View.GONE);
				urlPreviewImage.setVisibility(View.GONE);
			}
			else {
				// The empty placeholder stays visible until the image arrives; it stays up if
				// loading fails.
				emptyUrlPreviewView.setVisibility(View.VISIBLE);
				urlPreviewImage.setVisibility(View.VISIBLE);
				glideRequest.clone().load(cache.img_url).addListener(new RequestListener<Drawable>() {
					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						if(emptyUrlPreviewView != null) {
							emptyUrlPreviewView.setVisibility(View.GONE);
						}
						return false;
					}

					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						return false;
					}
				}).override(w, h).into(urlPreviewImage);
			}
			setTitle(cache.title);
			setDescription(cache.description);
			// When the page gives no site name, the raw preview URL is shown instead.
			setSiteName(Utils.isEmpty(cache.site_name) ? notice.preview_url : cache.site_name);
		}
		else {
			// The lambda captures this notice object, so the callback updates the notice that
			// started the request even if the row was rebound since.
			UrlPreviewWorker.getInstance().gets(new UrlPreviewWorker.Item(notice._id, notice.preview_url, (success, ret, noticeId, preview) -> onUrlPreviewLoaded(notice, success, ret, noticeId, preview)));
		}
	}

	/**
	 * Builds "@ " followed by the all-departments label when there are no ids. Otherwise it
	 * follows the known names joined with commas; for example, two ids naming A and B give "@
	 * A,B". Ids without a name are skipped, so all-unknown ids give just "@ ".
	 */
	private String buildDepartmentText(List<String> departmentIds) {
		textBuilder.setLength(0);
		textBuilder.append("@").append(" ");
		if (departmentIds == null || departmentIds.isEmpty()) {
			textBuilder.append(getString(R.string.label_all));
		}
		else {
			List<String> names = new ArrayList<>();
			for (String id : departmentIds) {
				String name = DepartmentData.getInstance().getDepartmentName(id);
				if (Utils.isEmpty(name)) {
					continue;
				}
				names.add(name);
			}
			if (names.isEmpty() == false) {
				textBuilder.append(TextUtils.join(",", names));
			}
		}
		return textBuilder.toString();
	}

	/**
	 * Produces "tag count", or only the count when the tag is empty; for example, tag "X" with
	 * count -2 gives "X 0".
	 */
	private String formatCount(String tag, int count) {
		textBuilder.setLength(0);
		if (Utils.isEmpty(tag)) {
		}
		else {
			textBuilder.append(tag).append(" ");
		}
		textBuilder.append(count <= 0 ? 0 : count);
		return textBuilder.toString();
	}

	/**
	 * Builds SimpleDateFormat patterns from pattern letters and localized year, month and day
	 * labels. "aa" is the AM/PM marker and "h" is the 12-hour hour. Index 3 ends with the all-day
	 * label instead of a time.
	 */
	private void initDateFormats() {
		textBuilder.append("aa").append(" ").append("h").append(":").append("mm");
		dateFormats[0] = DateUtil.initSimpleDateFormat(textBuilder.toString());
		textBuilder.setLength(0);
		textBuilder.append("M").append(getString(R.string.label_month)).append(" ").append("d").append(getString(R.string.label_day)).append(" ").append(" ").append("aa").append(" ").append("h").append(":").append("mm");
		dateFormats[1] = DateUtil.initSimpleDateFormat(textBuilder.toString());
		textBuilder.setLength(0);
		textBuilder.append("yyyy").append(getString(R.string.label_year)).append(" ").append("M").append(getString(R.string.label_month)).append(" ").append("d").append(getString(R.string.label_day)).append(" ").append(" ").append("aa").append(" ").append("h").append(":").append("mm");
		dateFormats[2] = DateUtil.initSimpleDateFormat(textBuilder.toString());
		textBuilder.setLength(0);
		textBuilder.append("M").append(getString(R.string.label_month)).append(" ").append("d").append(getString(R.string.label_day)).append(" ").append(getString(R.string.default_all_day));
		dateFormats[3] = DateUtil.initSimpleDateFormat(textBuilder.toString());
	}

	/**
	 * boundNoticeId is set first so any preview still loading for a previous notice is recognised
	 * as stale.
	 */
	@Override
	public void onBind(Notice notice, @NonNull List<Object> objects) {
		boundNoticeId = notice._id;
		boolean isIndividualMessage = isIndividualMessage(notice);

		if(vBg != null) {
			vBg.setBackgroundResource(isIndividualMessage ? R.drawable.individual_message_bg : R.drawable.article_list_item_bg);
		}

		setIndividualIconVisible(isIndividualMessage);

		drawProfile(ivProfile, getPhotoThumbUrl(notice.getCreatorPhotoThumbUrl()));

		if (tvName != null) {
			tvName.setText(getName(notice.getCreatorName()));
		}

		if (tvDate != null) {
			tvDate.setText(getDateTime(notice.reg_dt));
			tvDate.setCompoundDrawablesWithIntrinsicBounds(Utils.isEmpty(notice.important_dt) ? null : getDrawable(R.drawable.notice_icon_small), null, null, null);
		}

		if (tvBoardType != null) {
			// The category label appears only when categories exist and no single category is
			// selected. A notice without a category shows the normal-category label.
			boolean showCategory = CategoryData.getInstance().isEmpty() == false && CategoryData.getInstance().getSelectId() == null;
			String boardText;
			if (showCategory) {
				boardText = Utils.isEmpty(notice.category_id) ? getString(R.string.label_category_normal) : CategoryData.getInstance().getCategoryName(notice.category_id);
			} else {
				boardText = "";
			}
			tvBoardType.setText(boardText);
		}

		String deptText = "";
		if (notice.target != null) {
			deptText = buildDepartmentText(notice.target.departments);
		}
		if (tvDept != null) {
			tvDept.setVisibility(View.VISIBLE);
			tvDept.setText(deptText);
			// The arrow and the click-through to the department list are enabled only when the
			// text is wider than deptContentWidth. The result is kept in the view tag so onClick
			// can read it.
			boolean isVisible = Utils.isEmpty(deptText) == false && (deptContentWidth - tvDept.getPaint().measureText(deptText)) < 0;
			tvDept.setCompoundDrawablesWithIntrinsicBounds(null, null, isVisible ? getDrawable(R.drawable.notice_next_n) : null, null);
			tvDept.setTag(Boolean.valueOf(isVisible));
		}

		if (btnMore != null) {
			btnMore.setVisibility(isMoreButtonVisible(notice) ? View.VISIBLE : View.GONE);
		}

		if (vBadgePoint != null) {
			vBadgePoint.setVisibility(notice.read ? View.GONE : View.VISIBLE);
		}

		bindContent(notice, null);

		bindImages(notice);

		// Must run after bindContent and bindImages, because isPreviewVisible reads the visibility
		// those methods just set.
		drawMap(notice.maps, isPreviewVisible());

		bindBirthday(notice);

		bindCounts(notice);

		// Individual messages hide good, reply and share. For other messages, share also depends
		// on the subclass.
		setBottomButtonVisibles(!isIndividualMessage, !isIndividualMessage, !isIndividualMessage && isShareButtonVisible(notice));

		if(goodIconView != null) {
			goodIconView.setSelected(notice.is_my_good);
		}
	}

	public abstract boolean isIndividualMessage(Notice notice);

	public abstract boolean isMoreButtonVisible(Notice notice);

	public abstract boolean isShareButtonVisible(Notice notice);

	private boolean isFileContainerVisible() {
		return fileContainer != null && fileContainer.getVisibility() == View.VISIBLE;
	}

	private boolean isImageListVisible() {
		return  imageListView != null && imageListView.getVisibility() == View.VISIBLE;
	}

	private boolean isPreviewVisible() {
		return isUrlPreviewVisible() || isImageListVisible() || isFileContainerVisible();
	}

	private boolean isUrlPreviewVisible() {
		return urlPreviewContainer != null && urlPreviewContainer.getVisibility() == View.VISIBLE;
	}

	/**
	 * Any image tap is reported as a tap on the whole row; the image index is not forwarded.
	 */
	private void onImageItemClicked(int position) {
		if (getListener() != null) {
			getListener().onItemClicked(getAdapterPosition());
		}
	}

	@Override
	public void onClick(View view) {
		if (getListener() == null) {
			return;
		}
		int adapterPosition = getAbsoluteAdapterPosition();
		switch (view.getId()) {
			case R.id.btn_good:
				getListener().onClickGood(adapterPosition);
				break;
			case R.id.btn_more:
				getListener().onClickMore(adapterPosition);
				break;
			case R.id.btn_reply:
				getListener().onClickReply(adapterPosition);
				break;
			case R.id.btn_share:
				getListener().onClickShare(adapterPosition);
				break;
			case R.id.iv_profile:
				getListener().onClickProfile(adapterPosition);
				break;
			case R.id.tv_dept:
				// Only acts when onBind stored true in the tag, meaning the department text
				// overflowed.
				if (view.getTag() != null && (boolean) view.getTag()) {
					getListener().onClickDepartmentNames(adapterPosition);
				}
				break;
			case R.id.v_file_container:
				getListener().onClickFile(adapterPosition);
				break;
			case R.id.v_url_preview:
				getListener().onClickUrl(adapterPosition);
				break;
			case R.id.v_map_container:
				getListener().onClickMap(adapterPosition);
				break;
		}
	}

	/**
	 * Failed fetches leave the preview hidden. On success the preview URL is saved to the database
	 * before the staleness check, so it is stored even when the row has moved on.
	 */
	private void onUrlPreviewLoaded(Notice notice, boolean success, int ret, String noticeId, UrlPreview urlPreview) {
		if (success) {
			Debug.trace("######### UrlPreviewWorker done");
			ArticleDB.getInstance().updateNoticePreviewUrl(notice._id, notice.preview_url);
			if (notice._id.equals(boundNoticeId) == false) {  // 요청을 보낸 다음 다른 게시물이 선택되었으므로
				return;
			}
			notice.urlpreview = urlPreview;
			bindUrlPreview(notice);
			// The map is redrawn because a newly visible preview switches it to the compact
			// layout.
			drawMap(notice.maps, isPreviewVisible());
		}
	}

	/**
	 * Scales the image to the given width while keeping its aspect ratio, then caps the height at
	 * that width. For example, at width 1000, a 500x1000 image scales to 1000x2000 and is capped
	 * to 1000, while 2000x1000 gives 500. Missing sizes count as square; a null file gives 0.
	 */
	public int getImageViewLayoutHeight(_File _file, int width) {
		if(_file == null) {
			return 0;
		}
		double originalWidth = (double) _file.getWidth();
		double originalHeight = (double) _file.getHeight();
		if(originalWidth == 0 || originalHeight == 0) {
			originalWidth = (double) width;
			originalHeight = width;
		}
		double newWidth, newHeight;
		double scaleRatio;
		if(originalWidth < width) {
			scaleRatio = (double) width / originalWidth;
			newHeight = originalHeight * scaleRatio;
			newWidth = width;
		}
		else if(originalWidth > width) {
			scaleRatio = originalWidth / (double) width;
			newHeight = originalHeight / scaleRatio;
			newWidth = width;
		}
		else {
			newWidth = originalWidth;
			newHeight = originalHeight;
		}
		double ret = 0;
		newHeight = (int) newHeight;
		newWidth = (int) newWidth;
		if (newHeight > newWidth) {
			ret = newWidth;
		}
		else {
			ret = newHeight;
		}
		return (int) (ret > 0 ? ret : 0);
	}

	/**
	 * A button missing from the layout is skipped.
	 */
	private void setBottomButtonVisibles(boolean isGoodVisible, boolean isReplyVisible, boolean isShareVisible) {
		if (btnGood != null) {
			btnGood.setVisibility(isGoodVisible ? View.VISIBLE : View.GONE);
		}
		if (btnReply != null) {
			btnReply.setVisibility(isReplyVisible ? View.VISIBLE : View.GONE);
		}
		if (btnShare != null) {
			btnShare.setVisibility(isShareVisible ? View.VISIBLE : View.GONE);
		}
	}

	private void initToday() {
		today = Calendar.getInstance();
		today.setTime(DateUtil.getCurrentTimeToDate());
	}

	/**
	 * Child views inside the file, preview, map and birthday containers are looked up within their
	 * container, so repeated ids such as tv_name resolve to that section's view.
	 */
	private void bindViews(View view) {
		vBg = view.findViewById(R.id.v_container);
		ivProfile = view.findViewById(R.id.iv_profile);
		tvName = view.findViewById(R.id.tv_name);
		tvDate = view.findViewById(R.id.tv_date);
		tvDept = view.findViewById(R.id.tv_dept);
		tvBoardType = view.findViewById(R.id.tv_board_type);
		btnMore = view.findViewById(R.id.btn_more);
		vBadgePoint = view.findViewById(R.id.v_badge_point);
		tvContent = view.findViewById(R.id.tv_content);
		tvMoreContent = view.findViewById(R.id.tv_more_content);
		tvGoodNum = view.findViewById(R.id.tv_good_num);
		tvReplyNum = view.findViewById(R.id.tv_reply_num);
		tvReadCount = view.findViewById(R.id.tv_read_count);
		btnGood = view.findViewById(R.id.btn_good);
		btnReply = view.findViewById(R.id.btn_reply);
		btnShare = view.findViewById(R.id.btn_share);

		if (btnGood != null) {
			goodIconView = btnGood.findViewById(R.id.v_good_icon);
		}

		vIndividualIcon = view.findViewById(R.id.v_icon_individual);

		imageListView = view.findViewById(R.id.rv_img_list);
		if(imageListView != null) {
			// Image taps go through onImageItemClicked. Stable ids are enabled, and the strip is
			// horizontal with nested scrolling off inside the outer list.
			imageListAdapter = new ImageListAdapter(getContext(), (position) -> {this.onImageItemClicked(position);}, getImageWidth());
			imageListAdapter.setHasStableIds(true);
			imageListView.setLayoutManager(new ScrollingLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, 1000));
			Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.list_item_transparent_divider_horiz);
			imageListView.addItemDecoration(new HorizontalDrawabledividerItemDecorator(drawable));

			imageListView.setAdapter(imageListAdapter);
			imageListView.setNestedScrollingEnabled(false);
		}

		fileContainer = view.findViewById(R.id.v_file_container);
		if(fileContainer != null) {
			fileLabelView = fileContainer.findViewById(R.id.tv_label);
			fileNameView = fileContainer.findViewById(R.id.tv_name);
			fileDownloadView = fileContainer.findViewById(R.id.v_download);
			fileNextView = fileContainer.findViewById(R.id.v_next);

			fileContainer.setOnClickListener(this);
		}

		urlPreviewContainer = view.findViewById(R.id.v_url_preview);
		if (urlPreviewContainer != null) {
			emptyUrlPreviewView = urlPreviewContainer.findViewById(R.id.v_empty_url_preview);
			urlPreviewImage = urlPreviewContainer.findViewById(R.id.iv_img);
			urlPreviewTitleView = urlPreviewContainer.findViewById(R.id.tv_title);
			urlPreviewDescView = urlPreviewContainer.findViewById(R.id.tv_desc);
			urlPreviewSiteNameView = urlPreviewContainer.findViewById(R.id.tv_site_name);

			urlPreviewContainer.setOnClickListener(this);
		}

		mapContainer = view.findViewById(R.id.v_map_container);
		if(mapContainer != null) {
			mapImageView = mapContainer.findViewById(R.id.map_view);
			mapErrorView = mapContainer.findViewById(R.id.v_error);
			mapAddressView = mapContainer.findViewById(R.id.tv_addr);
			mapContainer.setOnClickListener(this);
		}

		birthdayContainer = view.findViewById(R.id.v_birthday_container);
		if(birthdayContainer != null) {
			birthdayNameView = birthdayContainer.findViewById(R.id.tv_name);
			birthdayDateView = birthdayContainer.findViewById(R.id.tv_date);
		}

		// These six views are required in every layout that uses this holder, because no null
		// check precedes them.
		ivProfile.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		tvDept.setOnClickListener(this);
		btnGood.setOnClickListener(this);
		btnReply.setOnClickListener(this);
		btnShare.setOnClickListener(this);
	}

	private void onItemViewClicked(View v) {
		if (getListener() != null) {
			getListener().onItemClicked(getAbsoluteAdapterPosition());
		}
	}

	/**
	 * The description view is hidden when the text is empty. setSiteName and setTitle below follow
	 * the same rule for their views.
	 */
	private void setDescription(String desc) {
		if (urlPreviewDescView == null) {
			return;
		}
		urlPreviewDescView.setVisibility(Utils.isEmpty(desc) ? View.GONE : View.VISIBLE);
		urlPreviewDescView.setText(desc);
	}

	private void setIndividualIconVisible(boolean isIndividualMessage) {
		if(vIndividualIcon == null) {
			return;
		}
		vIndividualIcon.setVisibility(isIndividualMessage ? View.VISIBLE : View.GONE);
	}

	private void setSiteName(String siteName) {
		if (urlPreviewSiteNameView == null) {
			return;
		}
		urlPreviewSiteNameView.setVisibility(Utils.isEmpty(siteName) ? View.GONE : View.VISIBLE);
		urlPreviewSiteNameView.setText(siteName);
	}

	private void setTitle(String title) {
		if (urlPreviewTitleView == null) {
			return;
		}
		urlPreviewTitleView.setVisibility(Utils.isEmpty(title) ? View.GONE : View.VISIBLE);
		urlPreviewTitleView.setText(title);
	}
}
