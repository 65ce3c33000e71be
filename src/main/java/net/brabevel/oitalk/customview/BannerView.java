/*
 * Shows a banner inside a FrameLayout that advertises a group and can slide up into view or down
 * out of view. setBannerData fills the banner on the main-thread handler: the first group's name,
 * styled text and thumbnail, or an alternative sub layout when there is no group but a proposed
 * count. show fades the banner in after a short delay. showView and hideView slide it with a 500
 * ms animator. The isShowing and isHiding flags stop a slide from restarting in the same
 * direction, and a cancelled slide turns into the opposite slide. A tap on either layout reports
 * the current group's name and id to the registered listener.
 */
package net.brabevel.oitalk.customview;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.organization.GroupPatternImages;

public class BannerView extends FrameLayout implements View.OnClickListener
{
	private Context         context         = null;
	private View            rootView        = null;
	private RelativeLayout  bannerLayout    = null;
	private LinearLayout    bannerSubLayout = null;
	private TextView        explanationText = null;
	private ImageView       groupImage      = null;
	private ImageView       bgImage         = null;
	private ImageView       openOrgBgImage  = null;

	private Animation           showAnimation         = null;
	/**
	 * Chooses between sliding in and fading in when the delayed show runs.
	 */
	private boolean             pendingSlideOnShow    = false;
	/**
	 * True while a slide-in animation is running.
	 */
	private boolean             isShowing;
	/**
	 * True while a slide-out animation is running.
	 */
	private boolean             isHiding;
	private static final Interpolator interpolator          = new FastOutSlowInInterpolator();

	private OnClickBannerListener clickListener           = null;

	private RequestManager glide = null;
	private Group            group   = null;
	/**
	 * Created on the constructing thread, so posted runnables run on that thread's looper,
	 * normally the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Runs 300 ms after show(). Unless a slide is pending, it makes the root visible and plays the
	 * animation loaded from resources.
	 */
	private Runnable showRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (pendingSlideOnShow)
				slideIn(rootView);
			else
			{
				rootView.setVisibility(VISIBLE);
				rootView.startAnimation(showAnimation);
			}
		}
	};

	public BannerView(@NonNull Context context)
	{
		super(context);
		init(context);

	}

	public BannerView(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public BannerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void setAnimation(Context context)
	{
		showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_banner_show);
		showAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
	}

	/**
	 * Loads the group thumbnail from its URL when one is given. Otherwise it loads the pattern
	 * image resource for the pattern name, falling back to an exclamation-mark icon if that load
	 * fails.
	 */
	private void loadThumbnail(String thumbUrl, String patternName, ImageView imageView)
	{
		RequestBuilder<Drawable> requestBuilder;
		if (!TextUtils.isEmpty(thumbUrl))
		{
			requestBuilder = glide.load(thumbUrl);
		}
		else
		{
			requestBuilder = glide.load(GroupPatternImages.getPatternResId(patternName)).error(R.drawable.icon_exclamationmark);
		}
		requestBuilder.into(imageView);
	}

	private void slideOut(final View view)
	{
		isHiding    = true;
		// Moves the view down by its own height, fully below its resting place, over 500 ms with a
		// fast-out-slow-in curve.
		ViewPropertyAnimator animator = view.animate().translationY(view.getHeight())
				.setInterpolator(interpolator)
				.setDuration(500L);
		animator.setListener(new Animator.AnimatorListener()
		{

			@Override
			public void onAnimationStart(Animator animator)
			{
			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				isHiding    = false;
				// The view is made GONE only after the slide finishes, so the movement stays
				// visible.
				view.setVisibility(GONE);

			}

			@Override
			public void onAnimationCancel(Animator animator)
			{
				isHiding   = false;

				// If a slide-out is cancelled and no slide-in is running, the banner slides back
				// in.
				if (!isShowing)
					slideIn(view);
			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{
			}
		});
		animator.start();
	}

	private void init(Context context)
	{
		this.context    = context;
		// In the layout editor nothing is inflated, so the view fields stay null in previews.
		if (isInEditMode())
			return;

		// Inflates without attaching and then adds the result explicitly, so the layout's own
		// parameters are applied to it as a child of this frame.
		final View view = LayoutInflater.from(context).inflate(R.layout.layout_banner, this, false);
		addView(view);
		rootView = view;
		bannerLayout    = view.findViewById(R.id.ll_banner);
		bannerLayout.setOnClickListener(this);

		bannerSubLayout = view.findViewById(R.id.ll_banner_sub);
		bannerSubLayout.setOnClickListener(this);

		explanationText = view.findViewById(R.id.tv_explanation);
		groupImage      = view.findViewById(R.id.iv_group_img);

		bgImage        = view.findViewById(R.id.iv_bg);
		openOrgBgImage = view.findViewById(R.id.iv_open_org_bg);
		setAnimation(context);

		if (context == null) return;
		try
		{
			// Glide setup failures are only logged; glide stays null in that case.
			glide = Glide.with(context);
		}catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void slideIn(final View view)
	{
		isShowing   = true;
		// Returns the view to its resting position. Visibility is switched on when the animation
		// starts, not before.
		ViewPropertyAnimator animator = view.animate().translationY(0f)
				.setInterpolator(interpolator)
				.setDuration(500L);
		animator.setListener(new Animator.AnimatorListener()
		{

			@Override
			public void onAnimationStart(Animator animator)
			{
				view.setVisibility(VISIBLE);

			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				isShowing   = false;


			}

			@Override
			public void onAnimationCancel(Animator animator)
			{
				isShowing   = false;

				// If a slide-in is cancelled and no slide-out is running, the banner slides back
				// down.
				if (!isHiding)
					slideOut(view);
			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{
			}
		});
		animator.start();
	}

	public void cancel()
	{
		// Cancelling the running animation fires its cancel callback, which reverses direction as
		// described in slideIn and slideOut.
		rootView.animate().cancel();
	}
	
	public void hideView()
	{
		// Only hides a visible banner that is not already hiding, so repeated calls do not restart
		// the slide.
		if (rootView.getVisibility() == View.VISIBLE && !isHiding)
			slideOut(rootView);
	}

	public void showView()
	{
		// Only shows a banner that is not visible and not already sliding in.
		if (rootView.getVisibility() != View.VISIBLE && !isShowing)
			slideIn(rootView);
	}

	public void setOnClickBannerListener(OnClickBannerListener listener)
	{
		clickListener = listener;
	}

	public interface OnBannerViewListener
	{
		void onShowBanner();
		void onHideBanner();
	}


	public void uninit()
	{
		// Only the listener is released; handler callbacks that are already posted are not
		// removed.
		clickListener = null;

	}
	@Override
	public void onClick(View v)
	{
		// Both layouts report the same group. Empty strings are sent when no group is set, as in
		// the sub-layout case.
		switch (v.getId())
		{
			case R.id.ll_banner :
				if (clickListener != null)
				{
					String groupName = this.group != null? this.group.getName() : "";
					String groupId   = this.group != null? this.group._id : "";
					clickListener.onClickBanner(groupName, groupId);
				}
				break;
			case R.id.ll_banner_sub:
				if (clickListener != null)
				{
					String groupName = this.group != null? this.group.getName() : "";
					String groupId   = this.group != null? this.group._id : "";
					clickListener.onClickBanner(groupName, groupId);
				}
				break;
		}
	}

	public interface OnClickBannerListener
	{
		void onClickBanner(String groupName, String groupId);

	}

	public void show()
	{
		handler.postDelayed(showRunnable, 300);
	}

	/**
	 * The work is posted to the handler so view changes happen on its thread. With at least one
	 * group, the first group is displayed. With no groups but proposedCount above zero, the sub
	 * layout is prepared and the root is hidden. In any other case nothing changes.
	 */
	public void setBannerData(List<Group> groups, final int proposedCount)
	{
		if (handler == null)
			return;

		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				int size = 0;
				if (groups != null)
					size = groups.size();
				if (size > 0)
				{
					BannerView.this.group = groups.get(0);
					groupImage.setVisibility(VISIBLE);
					bgImage.setVisibility(VISIBLE);
					openOrgBgImage.setVisibility(GONE);

					bannerLayout.setVisibility(VISIBLE);
					bannerSubLayout.setVisibility(GONE);

					String source = String.format(context.getString(R.string.label_org_exp),
							(size > 0 ?  group.getName() : "") );
					// Converts 16 dp to pixels for the enlarged name text.
					int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
					// The styling spans cover as many leading characters as the group name has.
					// For example, a name of 5 characters styles characters 0 to 5 of the
					// formatted text.
					int bookNameSize = group.getName().length();

					SpannableStringBuilder spannableText = new SpannableStringBuilder(source);

					spannableText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yellow_A200)), 0, bookNameSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableText.setSpan(new AbsoluteSizeSpan(textSize), 0, bookNameSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableText.setSpan(new StyleSpan(Typeface.BOLD), 0, bookNameSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					explanationText.append(spannableText);
					explanationText.setText(spannableText);
					loadThumbnail(group.getThumbUrl(), group.getPatternName(), groupImage);
					// Resets any slide offset so the banner appears in place without animating.
					rootView.setTranslationY(0f);
					rootView.setVisibility(VISIBLE);
				}
				else if (size == 0 && proposedCount > 0)
				{
					BannerView.this.group = null;

					groupImage.setVisibility(GONE);
					bgImage.setVisibility(GONE);
					bannerLayout.setVisibility(GONE);

					openOrgBgImage.setVisibility(VISIBLE);
					bannerSubLayout.setVisibility(VISIBLE);

					// The sub layout is made visible inside the root, but the root itself stays
					// GONE until a later show.
					rootView.setVisibility(GONE);
				}
			}
		});

	}

}
