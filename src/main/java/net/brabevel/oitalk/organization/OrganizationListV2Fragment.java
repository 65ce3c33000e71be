/*
 * Shows the user's groups and shop groups in a two-column sectioned grid, with an invitation tile
 * first when invitations exist, keeps that list in step with the server and the local Groups
 * store, and slides a banner footer in and out while the list is dragged. A sync goes from
 * syncData through SyncGroupsCallback, which refills Groups and the invitation map, and back to
 * the UI thread, where refreshAll rebuilds adapter items and section headers. The inherited
 * sync-done flag lets only one remote sync run at a time, and mMillis holds the earliest time
 * onSyncData will sync again. Banner state in bannerGroups and bannerCount is filled by the
 * pull-to-refresh path or bannerValueCheck and is only displayed when the language is "ko".
 * Broadcast intents arriving in onReceiver patch single groups and redraw the list.
 */
package net.brabevel.oitalk.organization;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.FragmentManagerHelper;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiManager;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Invitation;
import net.brabevel.oitalk.api.model.SyncDate;
import net.brabevel.oitalk.customview.CustomGridLayoutManager;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.group.ad.AdActivity;
import net.brabevel.oitalk.group.main.GroupMainActivity;
import net.brabevel.oitalk.invitation.GroupInvitationListActivity;
import net.brabevel.oitalk.organization.adapter.OrganizationV2Adapter;

/**
 * 디자인리뉴얼 v2 오그룹 리스트 프래그먼트.
 *
 */
public class OrganizationListV2Fragment
        extends BaseFragment
    implements View.OnClickListener,
               AbsListView.OnScrollListener,
               ViewTreeObserver.OnScrollChangedListener {

    /* 그리드 레이아웃 매니저 span count */
    private final static int SPAN_COUNT = 2;

    /**
     * 내 그룹.
     */
    public static final int TYPE_ITEM_MY_GROUP = 0;

    /**
     * 미니앱 그룹.
     */
    public static final int TYPE_ITEM_MY_SHOP = 1;

    /**
     * 그룹 초대.
     */
    public static final int TYPE_ITEM_INVITATION = 2;


    /* 자세히보기 액티비티 요청 코드  */
    private final static int REQUEST_SIGN_OPEN_GROUP = 30001;

    /* 오픈그룹 배너 애니메이션 인터폴레이터 */
    private static final Interpolator SLIDE_INTERPOLATOR = new FastOutSlowInInterpolator();

    /* 그리드뷰레이아웃매니저사용 */
    private RecyclerView recyclerView = null;

    /* 그리드뷰레이아웃매니저사용 */
    private SectionedRecyclerViewAdapter sectionedAdapter = null;

    /**
     * Filled in loadView with index 0 for my groups and index 1 for shops; updateSections looks
     * them up by the TYPE_ITEM_ constants, so the list order must match those values.
     */
    private List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();

    /* 어댑터 */
    // 항상 sectionedAdapter가 set 되면 같이 초기화되야 한다.
    private OrganizationV2Adapter organizationAdapter;

    private ImageView groupImage;

    private ImageView bgImage;

    private ImageView openOrgBgImage;

    /* Swipe */
    private SwipeRefreshLayout swipeRefreshLayout;

    /* 그룹 전체 보기 여부. */
    private boolean showMyGroups = true;

    /* 미니혜택 전체 보기 여부. */
    private boolean showShopGroups = true;

    /**
     * Touch state for the footer slide: the down point, the previous Y for each step, and
     * touchSlop as the distance a move must reach before it counts as a drag.
     */
    private float touchDownX;
    private float touchDownY;
    private float lastTouchY;
    private float touchSlop;
    private boolean isDragging;

    /**
     * Vertical drag summed since the last change of direction, in whole pixels; negative means the
     * finger moved up and hides the footer, positive shows it.
     */
    private int scrollOffset;

    /**
     * Set while a footer slide runs, so the touch handler does not restart it and each cancel
     * handler knows whether to start the opposite slide.
     */
    private boolean isShowAnimating;
    private boolean isHideAnimating;

    /** 배너 애니메이션. */
    private Animation bannerShowAnimation;

    /** MainActivity 참조 변수. */
    private MainActivity mainActivity = null;

    /** 그룹 초대.  */
    private ConcurrentHashMap<String, Invitation> invitationMap = new ConcurrentHashMap<>();

    /**
     * Banner groups from the latest banner sync or bannerValueCheck; only the first one is shown
     * in the banner and passed to the detail screen.
     */
    private List<Group> bannerGroups = new CopyOnWriteArrayList<>();
    /**
     * Banner count from the same source; a positive count with no banner groups switches the
     * banner to the open-group layout.
     */
    private int bannerCount = 0;

    /* 배너 소속 view */
    private RelativeLayout footerView = null;
    private RelativeLayout bannerLayout = null;
    private LinearLayout bannerSubLayout = null;
    private TextView explanationText = null;
    private TextView titleText = null;
    private TextView subtitleText = null;

    // 배너가 숨겨졌는지 여부.
    private boolean wasHiddenByUser = false;

    // 한글인 경우에만 광고 배너를 출력한다.
    private Locale locale = null;
    /**
     * Empty until onCreate sets it, so every "ko" check fails before then.
     */
    private String lang = "";

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment; it only delays showBannerRunnable.
     */
    private Handler handler = new Handler();

    /**
     * Posted with a 300 ms delay by the banner paths; once viewHide has slid the footer out it
     * slides it back in, otherwise it makes the footer visible and plays the XML show animation.
     */
    private Runnable showBannerRunnable = new Runnable() {
        @Override
        public void run() {

            if(wasHiddenByUser) {
                // 숨겨진 배너는 슬라이드 애니메이션으로 다시 보여준다.
                showFooter(footerView);
            } else {
                footerView.setVisibility(View.VISIBLE);
                footerView.startAnimation(bannerShowAnimation);
            }
        }
    };

    private boolean isGroupsEmpty() {
        return Groups.isEmpty();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_organization_list_v2;
    }

    @Override
    public View loadView(View view) {
        // A null view only gets the show animation loaded and null returned.
        if (view == null) {
            loadBannerShowAnimation();
            return view;
        }

        this.swipeRefreshLayout = view.findViewById(R.id.swipe); // SwipeRefreshLayout
        this.recyclerView = view.findViewById(R.id.lv_list);

        footerView = view.findViewById(R.id.footer_view);
        // The footer starts visible only when this page is current, the language is "ko" and
        // banner groups are already held; otherwise it waits for banner data.
        footerView.setVisibility(isCurrentFragment() && lang.equals("ko") && getBannerGroupCount() > 0 ? View.VISIBLE : View.GONE);

        bannerLayout = view.findViewById(R.id.ll_banner); // 배너 레이아웃
        bannerLayout.setOnClickListener(this);
        bannerSubLayout = view.findViewById(R.id.ll_banner_sub);
        bannerSubLayout.setOnClickListener(this);
        explanationText = view.findViewById(R.id.tv_explanation); // 설명 텍스트 뷰
        groupImage = view.findViewById(R.id.iv_group_img); // 그룹 이미지 뷰
        bgImage = view.findViewById(R.id.iv_bg); // 광고 배너 백그라운드 이미지 뷰
        openOrgBgImage = view.findViewById(R.id.iv_open_org_bg); // 오픈그룹 광고 배너 백그라운드 이미지 뷰

        // SwipeRefreshLayout
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull during a running sync is dropped at once, because syncData would return
                // without calling back and the spinner would keep turning.
                if (!isSyncDone()) {
                    hideRefreshIndicator();
                    return;
                }
                syncData(new Callbacks.Callback2() {
                    @Override
                    public void onDone(int resultCode, Object successArg) {

                        // A null or true flag reloads groups from the store with cached data
                        // cleared, redraws, and on a successful sync also fetches the banner;
                        // false only stops the spinner.
                        if (successArg == null || ((boolean) successArg)) {
                            // 그룹 리스트를 로컬 DB에서 가져와서 넣는다.
                            reloadGroupsInBackground(true, new Callbacks.Callback0() {
                                @Override
                                public void onDone() {

                                    // refreshAll also stops the spinner, so the banner fetch below
                                    // starts after the list is redrawn.
                                    refreshAll();

                                    // The banner is fetched only when the sync itself returned 0.
                                    if (resultCode == 0) {

                                        // 배너 로드
                                        syncBanner(new Callbacks.Callback3() {
                                            @Override
                                            public void onDone(int resultCode, Object listReceived, Object countReceived) {

                                                // This resultCode is the banner call's own
                                                // parameter, which hides the sync result of the same
                                                // name checked above.
                                                if (resultCode == 0) {

                                                    List<Group> groupList = (List<Group>) listReceived;
                                                    // The held banner list is replaced, not merged; a
                                                    // null or empty list leaves it empty.
                                                    bannerGroups.clear();
                                                    if (groupList != null && groupList.size() > 0) {
                                                        bannerGroups.addAll(groupList);
                                                    }
                                                    // The cast needs an Integer count; null or any other
                                                    // type throws here.
                                                    bannerCount = (int) countReceived;

                                                    // View work is moved to the UI thread before any
                                                    // view is touched.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            // Posted only when the language is "ko", the footer is
                                                            // not yet visible and either a banner group or a
                                                            // positive banner count exists.
                                                            if (footerView != null && lang.equals("ko") && (getBannerGroupCount() > 0 || bannerCount > 0) && footerView.getVisibility() != View.VISIBLE) {
                                                                handler.postDelayed(showBannerRunnable, 300L);
                                                            }
                                                            // 기본 정보 가져오기
                                                            updateBannerView();
                                                            getNoAgreeNorGroup();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            // A false flag means no reload, so only the spinner is stopped.
                            hideRefreshIndicator();
                        }
                    }
                });
            };
        });

        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(view.getContext(), SPAN_COUNT);
        // 아이템 스팬 카운트.
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int gridPosition) {
                        // Maps a grid position to the wrapped adapter's position; a negative
                        // result marks a section header, which spans both columns. Shop items also
                        // take both columns and every other item one, so two group tiles share a
                        // row while each shop fills a row.
                        int adapterPosition = sectionedAdapter.sectionedPositionToPosition(gridPosition);
                        if (adapterPosition < 0) return SPAN_COUNT;

                        int type = organizationAdapter.getItemViewType(adapterPosition);
                        return (type == TYPE_ITEM_MY_SHOP) ? SPAN_COUNT : 1;
                    }
                });
        final int gridSpacingPixelsHorizontal = getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
        final int gridSpacingPixelsVertical = getResources().getDimensionPixelSize(R.dimen.dimen_15dp);
        // The item adapter must exist before the span lookup and the sectioned wrapper use it; it
        // gets the current show flags and the first item list before being wrapped.
        organizationAdapter = new OrganizationV2Adapter(getLifecycleActivity(), mGlideRequestManager, this);
        organizationAdapter.setHasStableIds(true);
        organizationAdapter.setShowItems(showMyGroups, showShopGroups);
        organizationAdapter.setItems(buildGroupItems());

        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(SPAN_COUNT, gridSpacingPixelsHorizontal, gridSpacingPixelsVertical);
        recyclerView.addItemDecoration(gridSpacingItemDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Wraps organizationAdapter and adds header rows from the section_item layout; grid
        // positions are turned back into item positions with sectionedPositionToPosition wherever
        // an item type is needed.
        sectionedAdapter = new SectionedRecyclerViewAdapter(view.getContext(),
                R.layout.section_item, R.id.tv_title, organizationAdapter);
        sectionedAdapter.setOnSectionedClickListener(new SectionedRecyclerViewAdapter.OnSectionedClickListener() {
            @Override
            public void onClick(int sectionPosition, boolean isShow) {
                // A header click toggles the matching show flag; any other section position leaves
                // both flags as they were but still reapplies them and redraws.
                switch (sectionPosition) {
                    case TYPE_ITEM_MY_GROUP:
                        showMyGroups = isShow;
                        break;
                    case TYPE_ITEM_MY_SHOP:
                        showShopGroups = isShow;
                        break;
                }
                organizationAdapter.setShowItems(showMyGroups, showShopGroups);
                notifyAdapter();
            }
        });

        organizationAdapter.setOnItemClickListener(new OrganizationV2Adapter.OnItemClickListener() {
            @Override
            public void onClick(Group group) {

                // Null is ignored, and the invitation tile opens the invitation list before any
                // other check.
                if (group == null) {
                    return;
                }

                if (group.isInvitation()) {
                    openInvitationList();
                    return;
                }

                // isWaitingGroup is set by SyncGroupsCallback on request_join_groups entries;
                // those only get the withdraw prompt, while other groups are routed by reg_state,
                // shop type and agreement.
                if (!group.isWaitingGroup) {

                    // 정지된 그룹
                    if (group.reg_state == 7) {
                        showPauseGroup();
                        return;
                    }
                    // Shop groups with the mini app enabled go to the ad screen once agreed and to
                    // the agreement profile screen otherwise.
                    if (group.isShopTypeAndMiniEnabled()) {
                        if (group.isAgree()) {
                            openGroupAd(group._id, null);
                        } else {
                            openGroupAgreeProfile(group);
                        }
                    } else {
                        openGroup(group);
                    }
                } else { // 초대 대기 상태의 그룹
                    showDeletedWatingGroup(group._id);
                }
            }

            @Override
            public void onClickExpiration() {
                // The adapter's expiration callback only shows a fixed alert.
                showExpirationPopup();
            }
        });

        recyclerView.setAdapter(sectionedAdapter);

        // 리사이클러뷰의 스크롤 체크가 정확히 되지 않아서 사용한다.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Tracks drags itself and always returns false, so the RecyclerView still receives
                // every event and scrolls as usual.
                final int action = ev.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // Remember where the motion event started
                        touchDownX = ev.getX();
                        touchDownY = ev.getY();
                        // lastTouchY starts at the down point, so the first move's step is its
                        // full distance from there.
                        lastTouchY = touchDownY;
                        isDragging = false;
                        break;
                    }

                    case MotionEvent.ACTION_MOVE:
                        final float x = ev.getX();
                        final float y = ev.getY();
                        float dx = x - touchDownX;
                        float dy = y - touchDownY;
                        float stepY = y - lastTouchY;
                        lastTouchY = y;
                        // Once the distance from the down point reaches touchSlop the gesture
                        // stays a drag until the next down or up; with a slop of 16, a move of (9,
                        // 12) has distance 15 and is not yet a drag.
                        if (!isDragging) {
                            double distance = Math.sqrt(dx * dx + dy * dy);
                            isDragging = distance >= touchSlop;
                        }
                        if (isDragging) {
                            // The keyboard is hidden on every move event of a drag.
                            CommonUtil.hideKeypad(getLifecycleActivity(), v);

                            // Detect a change in scroll direction, and reset
                            // the scroll offset if the list changed direction
                            if ((stepY > 0 && scrollOffset < 0) || (stepY < 0 && scrollOffset > 0)) {

                                // Cancelling the running slide fires its cancel listener, which
                                // starts the opposite slide unless that one is already running.
                                footerView.animate().cancel();
                                scrollOffset = 0;
                            }
                            // The compound assignment narrows the float sum to int, truncating
                            // toward zero: offset 0 plus a step of -0.7 stays 0, while -3.5 gives
                            // -3, so steps under one pixel never move the offset.
                            scrollOffset += stepY;

                            // Dragging up (negative offset) hides a visible footer. Dragging down
                            // shows a GONE footer, but only when banner data exists and the
                            // language is "ko".
                            if (scrollOffset < 0 && footerView.getVisibility() == View.VISIBLE
                                    && !isHideAnimating) {
                                hideFooter(footerView);
                            } else if (scrollOffset > 0 && footerView.getVisibility() == View.GONE
                                    && !isShowAnimating && lang.equals("ko") && (getBannerGroupCount() > 0 || bannerCount > 0)) {

                                showFooter(footerView);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (isDragging) {
                            isDragging = false;
                        }

                        // performClick runs on every up, whether or not the gesture was a drag.
                        v.performClick();
                        break;
                }

                return false;
            }
        });

        // Sections are rebuilt on each view creation: my groups start at position 0 and shops
        // start after the my-group count, which includes the invitation tile.
        sections.clear();
        sections.add(new SectionedRecyclerViewAdapter.Section(TYPE_ITEM_MY_GROUP, getString(R.string.default_group), showMyGroups));
        sections.add(new SectionedRecyclerViewAdapter.Section(getMyGroupItemCount(), getString(R.string.label_my_shop), showShopGroups));

        // Loaded on both paths of loadView because showBannerRunnable starts it without a null
        // check.
        loadBannerShowAnimation();

        return view;
    }

    /**
     * 현재 프래그먼트가 보여지는지 여부 결과를 리턴한다.
     */
    private boolean isCurrentFragment() {

        // Any exception from the fragment lookup counts as not current.
        try {
            return FragmentManagerHelper.isEqualFragment(FragmentManagerHelper.FM_ORGANIZATION);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 새로고침 표시 숨김.
     */
    private void hideRefreshIndicator() {

        // 스와이프 갱신 동작 상태를 취소한다.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 그룹 리스트를 로컬 DB에서 가져와서 UI에 그린다.
     */
    private void refreshAll() {

        // 뱃지 업데이트
        sendBroadCastUpdateBadge(0);

        // Must run on the UI thread because it touches views. The group-count broadcast follows
        // the badge broadcast, then items are replaced, sections are recomputed from Groups
        // counts, and one notify redraws everything.
        broadcastGroupCount(getGroupCount());

        hideRefreshIndicator();

        // 어댑터 업데이트
        setAdapterItems(buildGroupItems());
        // 섹션 업데이트.
        updateSections();

        notifyAdapter();
    }

    private void refreshAllInUIThread(final Callbacks.Callback0 callback) {

        // Runs refreshAll and then the optional callback on the UI thread in that order, so the
        // callback sees the rebuilt list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                refreshAll();

                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    private void syncData(@NonNull final Callbacks.Callback2 callback) {
        // Only one sync runs at a time: while the inherited sync-done flag is false this returns
        // without ever calling callback.
        if (!isSyncDone()) {
            Debug.trace("*********** OrganizationListV2Fragment 동기화 중");
            return;
        }

        // The flag stays false until the response handler below sets it back.
        setSyncDone(false);
        Debug.trace("*********** OrganizationListV2Fragment 동기화 begin");

        // send REST API
        syncGroupsRemote("", "", new Callbacks.Callback2() {
            @Override
            public void onDone(int resultCode, Object isGroupListChangedReceived) {

                boolean isGroupListChanged;
                // Reports unchanged only for a sync that returned 0 with a false flag while hosted
                // by MainActivity; any failure or other host reports changed, so callers redraw.
                // The incoming flag is built from DBManager counts in SyncGroupsCallback.
                if (resultCode == 0 && !(boolean) isGroupListChangedReceived
                        && getLifecycleActivity() instanceof MainActivity) {
                    Debug.trace("++++++++++++++++++++ 여기냐? *************************");
                    isGroupListChanged = false;
                } else {
                    isGroupListChanged = true;
                }

                // Schedules the next timed sync one minute after the stored group sync time, then
                // releases the flag so later syncs can start.
                mMillis = nextSyncMillis();

                setSyncDone(true);
                Debug.trace("*********** OrganizationListV2Fragment 동기화 end");

                if (callback != null) {
                    callback.onDone(resultCode, isGroupListChanged);
                }
            }
        });
    }

    /**
     * Removes the group from both Groups lists it may be in; nothing is redrawn here.
     */
    private void removeGroupLocally(@NonNull String gid) {

        // 로컬 디비에서 삭제
        Groups.removeGroup(gid);
        Groups.removeOicallUseGroup(gid);
    }

    private void loadBannerShowAnimation() {
        // The listener does nothing; the animation is only played by showBannerRunnable.
        bannerShowAnimation = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.anim_banner_show);

        bannerShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void setBadgeFlagForGroup(@NonNull String gid) {
        Groups.setBadgeFlag(gid);
    }

    private void setAdapterItems(List<Group> input) {

        // Skipped until loadView has created the adapter.
        if (getOrganizationAdapter() != null) {
            getOrganizationAdapter().setItems(input);
        }
    }

    private void updateSections() {

        int myGroupCount = getMyGroupItemCount();

        // If loadView has not filled sections yet, get throws and the catch only prints it,
        // leaving the headers unchanged.
        try {

            List<SectionedRecyclerViewAdapter.Section> validSections = new ArrayList<>();
            // The my-group header shows with my groups or invitations; the shop header shows only
            // with shops and moves to start after the my-group items, so 3 groups plus an
            // invitation tile put it at 4.
            if (myGroupCount > 0 || BadgeManager.getInstance().getGroupInvCount() > 0) {
                validSections.add(sections.get(TYPE_ITEM_MY_GROUP));
            }

            if (getShopGroupCount() > 0) {
                sections.get(TYPE_ITEM_MY_SHOP).setFirstPosition(myGroupCount);
                validSections.add(sections.get(TYPE_ITEM_MY_SHOP));
            }

            int count = validSections.size();
            SectionedRecyclerViewAdapter.Section[] dummy = new SectionedRecyclerViewAdapter.Section[count];
            if (sectionedAdapter != null) {
                sectionedAdapter.setSections(validSections.toArray(dummy));
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showExpirationPopup() {

        MessageBox.showMessage(getLifecycleActivity(), getString(R.string.label_alert), getString(R.string.label_expiration_popup));
    }

    /** 아래 -> 위로 애니메이션 */
    private void showFooter(final View footerView) {

        // Slides the footer back to zero translation over 500 ms, making it visible when the slide
        // starts because hideFooter leaves it GONE.
        isShowAnimating = true;
        ViewPropertyAnimator animator = footerView.animate()
                                                  .translationY(0)
                                                  .setInterpolator(SLIDE_INTERPOLATOR)
                                                  .setDuration(500);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                footerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isShowAnimating = false;
            }

            // A cancelled show, such as one cut off by a change of drag direction, starts a hide
            // at once unless a hide is already running.
            @Override
            public void onAnimationCancel(Animator animation) {
                isShowAnimating = false;

                if (! isHideAnimating) {
                    hideFooter(footerView);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * chatId is optional and only added when non-null; the flags make an AdActivity already in the
     * task come to the top and receive the intent instead of a new one being stacked.
     */
    private void openGroupAd(@NonNull String groupId, String chatId) {

        // 그룹 광고 액티비티를 연다.
        Intent intent = new Intent(getLifecycleActivity(), AdActivity.class);
        intent.putExtra("group_id", groupId);
        if (chatId != null) {
            intent.putExtra("chat_id", chatId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void doNothing() {}

    private void openInvitationList() {

        Intent intent = new Intent(getLifecycleActivity(), GroupInvitationListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openGroup(@NonNull Group groupReceived) {

        Group groupSelected = groupReceived;
        // Groups whose agree value is "no" are not opened; "yes" opens the group main screen and
        // any other value the agreement profile screen.
        if (groupSelected == null || groupSelected.agree.equals("no")) {
            return;
        }

        Intent intent;

        intent = new Intent(getLifecycleActivity(),
                            groupSelected.agree.equals("yes") ? GroupMainActivity.class : GroupUserAgreeUserProfileActivity.class);

        intent.putExtra("group_id", groupSelected._id);
        intent.putExtra("group_name", groupSelected.getName());
        intent.putExtra("group_creator_id", groupSelected.creator_id);
        intent.putExtra("group_user_id", groupSelected.group_user_id);
        startActivity(intent);
    }

    private void openGroupAgreeProfile(Group groupReceived) {

        // Group extras are added only for a non-null group, while is_shop_list is always set.
        Intent intent = new Intent(getLifecycleActivity(), GroupUserAgreeUserProfileActivity.class);
        Group group = groupReceived;
        if(group != null) {
            intent.putExtra("group_id", group._id);
            intent.putExtra("group_user_id", group.group_user_id);
            intent.putExtra("group_name", group.getName());
            intent.putExtra("group_creator_id", group.creator_id);
            // shop is true only when the type is exactly "shop".
            intent.putExtra("shop", group.type.equals("shop"));
        }
        intent.putExtra("is_shop_list", true);
        startActivity(intent);
    }

    /**
     * 자세히 보기 액티비티 호출.
     */
    private void openOpenGroupSign() {
        // Opens the detail screen for the first banner group, with empty strings when none is
        // held, and expects a result under REQUEST_SIGN_OPEN_GROUP.
        Intent intent = new Intent(getLifecycleActivity(), SignOpenGroupActivity.class);
        intent.putExtra("group_name", getBannerGroupCount() > 0 ? bannerGroups.get(0).getName() : "");
        intent.putExtra("group_id", getBannerGroupCount() > 0 ? bannerGroups.get(0)._id : "");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_SIGN_OPEN_GROUP);
    }

    public boolean isExistBadge(@NonNull String gid) {
        return Groups.isExistBadge(gid);
    }

    private OrganizationV2Adapter getOrganizationAdapter() {
        return organizationAdapter;
    }

    private List<Group> buildGroupItems() {

        // Copies the groups from Groups with hide_noagree false, then puts a placeholder Group of
        // type "inv" first when invitations exist, so that tile becomes adapter position 0.
        boolean hide_noagree = false;
        List<Group> groups = new ArrayList<>();
        groups.addAll(Groups.getGroups(hide_noagree));

        // 초대 항목을 맨 앞에 넣는다.
        if (hasGroupInvitation()) {
            Group round = new Group();
            round.type = "inv";
            groups.add(0, round);
        }

        return groups;
    }

    private void showPauseGroup() {

        MessageBox.showMessage(getLifecycleActivity(), getString(R.string.label_alert),
                               getString(R.string.label_group_pause));
    }

    /**
     * Gives insets only to items that are neither headers nor TYPE_ITEM_MY_SHOP, and only while my
     * groups are expanded; all others get zero.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount = 0;
        private int spacingPixelsVertical = 0;
        private int spacingPixelsHorizontal = 0;

        public GridSpacingItemDecoration(int spanCount, int spacingPixelsHorizontal, int spacingPixelsVertical) {
            this.spanCount = spanCount;
            this.spacingPixelsVertical = spacingPixelsVertical;
            this.spacingPixelsHorizontal = spacingPixelsHorizontal;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int gridPosition = parent.getChildAdapterPosition(view);

            int adapterPosition = sectionedAdapter.sectionedPositionToPosition(gridPosition);
            // 섹션 레이블은 제외.
            if (adapterPosition < 0) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            // Sectioned Adapter에 의한 섹션 레이블과 초대가 레이블은 제외하고
            // 마이그룹 처리.
            int type = organizationAdapter.getItemViewType(adapterPosition);
            if (type == TYPE_ITEM_MY_SHOP || !showMyGroups) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            // Guards the modulo and divisions below against a zero span count.
            if (spanCount <= 0) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            // Left and right insets use the value stored as spacingPixelsVertical (the 15dp size),
            // top and bottom use spacingPixelsHorizontal (10dp). With 30 px and two columns,
            // column 0 gets left 30 and right 15, column 1 left 15 and right 30, so both edges and
            // the middle gap are 30 px.
            int column = adapterPosition % spanCount;
            outRect.left = spacingPixelsVertical - column * spacingPixelsVertical / spanCount;
            outRect.right = (column + 1) * spacingPixelsVertical / spanCount;
            // Only the first row, positions 0 and 1, gets top spacing, and every tile gets bottom
            // spacing; positions count the invitation tile when present.
            outRect.top = adapterPosition/spanCount > 0 ? 0 : spacingPixelsHorizontal;
            outRect.bottom = spacingPixelsHorizontal;
        }
    }

    private int getMyGroupItemCount() {

        // Adds one for the invitation tile so the shop section's start position makes room for it.
        return Groups.getMyGroupCount() + (hasGroupInvitation() ? 1 : 0);  // 디자인 리뉴얼 v2
    }

    private int getShopGroupCount() {

        return Groups.getShopCount();
    }

    private boolean hasGroupInvitation() {
        // Decides both whether the invitation tile is added and whether the my-group count
        // includes it.
        return BadgeManager.getInstance().getGroupInvCount() > 0;
    }

    /**
     * Reloads badge flags in Groups, then runs callback on the UI thread.
     */
    private void loadBadgeFlagsThen(@NonNull final Callbacks.Callback0 callback) {

        Groups.loadBadgeFlags(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPageChanged() {

        // Skipped while the activity is gone or finishing; otherwise banner data is dropped until
        // the next banner sync or bannerValueCheck refills it.
        if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) {
            return;
        }

        Debug.trace("#### OrganizationListV2Fragment onPageChanged");

        bannerGroups.clear();
        bannerCount = 0;
    }

    @Override
    public void onSyncData() {

        // Only the visible page syncs.
        if (! isCurrentFragment()) {
            return;
        }

        Debug.trace("*********** OrganizationListV2Fragment onSyncData");

        // 첫 로딩시 또는 시간이 지난 경우에만 동기화한다.
        if (mMillis < DateUtil.getCurrentTimeMillis()) {

            // mMillis of zero or less marks the first load: the next sync time is set, groups load
            // from the store without clearing, badges are fetched, and the list redraws only if
            // groups or invitations exist.
            if (mMillis <= 0L) {
                mMillis = nextSyncMillis();
                reloadGroupsInBackground(false, new Callbacks.Callback0() { // 로컬에서 로드

                    @Override
                    public void onDone() {

                        loadBadgesThen(new Callbacks.Callback0() {
                            @Override
                            public void onDone() {

                                if (Groups.getCount() > 0 || BadgeManager.getInstance().getGroupInvCount() > 0) {
                                    refreshAll();
                                }
                            }
                        });
                    }
                });
            } else {

                // 그룹 리스트 동기화, 프래그먼트에서 하므로 백그라운드로 할 필요없음
                syncData(new Callbacks.Callback2() {
                    @Override
                    public void onDone(int resultCode, Object o) {

                        // syncData always passes a boxed boolean, so this unboxing cast holds.
                        boolean isGroupListChanged = (boolean) o;
                        if (isGroupListChanged) { // 그룹 리스트가 변경되었다면 UI에 반영한다.
                            refreshAll();
                        }
                    }
                });
            }
        } else {

            // Before the next sync time only badges are fetched; after a group sync at time T, the
            // next timed sync happens only once T plus 60 000 ms has passed.
            loadBadgesThen(new Callbacks.Callback0() {
                @Override
                public void onDone() {

                    Debug.trace(
                            "**** group count = " + Groups.getCount() +
                                    ", inv count = " + BadgeManager.getInstance().getGroupInvCount());

                    if (Groups.getCount() <= 0) {
                        BadgeManager.getInstance().getGroupInvCount();
                    }
                }
            });
        }
    }

    // 백그라운드 스레드로 처리한다.
    @Override
    public void preloadData() {

        // Preloads only while another page is showing; the visible page loads through onSyncData
        // and onResume.
        if (isCurrentFragment()) {
            return;
        }

        // 그룹 프래그먼트 데이터 로드
        Debug.trace("*********** OrganizationListV2Fragment preload data {");
        reloadGroupsInBackground(false, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                refreshAll();
            }
        });
        Debug.trace("*********** OrganizationListV2Fragment preload data }");
    }

    public void addBannerGroup(@NonNull Group group) {
        // Null and deleted groups are skipped.
        if (group == null) {
            return;
        }

        if (!group.deleted) {
            bannerGroups.add(group);
        }
    }

    public void addBannerGroups(List<Group> groups) {
        if (groups == null || groups.isEmpty()) {
            return;
        }

        for (Group gr : groups) {
            addBannerGroup(gr);
        }
    }

    public void loadBannerGroups(Callbacks.Callback0 callback) {
        // Appends the stored banner groups without clearing those already held, then calls back on
        // the caller's thread.
        addBannerGroups(DBManager.getInstance().getBannerGroups());
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Converts the stored group sync time from UTC to local milliseconds before adding one minute.
     */
    private long nextSyncMillis() {
        // 마지막 동기화 시각 1분 뒤
        return DateUtil.convertUTCToLocalTimeMillis(SyncDate.getGroupSyncDate()) + 60000L;
    }

    /**
     * 그룹 리스트를 서버와 동기화한다.
     */
    private void syncGroupsRemote(String groupSyncDate,
                                  String groupJoinSyncDate,
                                  @NonNull final Callbacks.Callback2 callback) {

        // SyncGroupsCallback stores the response in this fragment and later calls callback on the
        // UI thread with the result code and a flag.
        ApiClient.getInstance().syncGroups(groupSyncDate, groupJoinSyncDate, new SyncGroupsCallback(this, callback));
    }

    private void broadcastGroupCount(int count) {
        try {
            // Skipped without a live activity; any failure while broadcasting is only printed.
            if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) return;

            Intent intent = new Intent("net.brabevel.oitalk.update_actionbar_group_title");
            intent.putExtra("count", count);
            getLifecycleActivity().sendBroadcast(intent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void addGroupLocally(@NonNull Group group) {

        Groups.addGroup(group);
    }

    /**
     * 그룹 리스트 cal back 전용.
     *
     * @param list 그룹 리스트
     */
    final void addGroupList(@NonNull List<Group> list) {

        // Package-private so SyncGroupsCallback can store synced groups.
        Groups.addGroups(list);
    }

    final void addInvitations(List<Invitation> invitations) {

        // Keyed by invitation id, so a repeated id replaces the earlier entry; null or empty input
        // changes nothing.
        if (invitations != null && !invitations.isEmpty()) {
            for (Invitation inv : invitations) {
                invitationMap.put(inv._id, inv);
            }
        }
    }

    private void loadBannerImage(String imageUrl, String groupImgName, ImageView image) {

        RequestBuilder<Drawable> requestBuilder;

        // A non-empty URL loads the photo; otherwise the group's pattern drawable is used, with
        // the exclamation-mark icon if that load fails.
        if (!TextUtils.isEmpty(imageUrl)) {
            requestBuilder = Glide.with(getLifecycleActivity()).load(imageUrl);
        } else {
            requestBuilder = Glide.with(getLifecycleActivity())
                                  .load(GroupPatternImages.getPatternResId(groupImgName))
                                  .error(R.drawable.icon_exclamationmark);
        }

        requestBuilder.into(image);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language is read once here, so every "ko" check uses the language at creation time.
        locale = getResources().getConfiguration().locale;
        lang = locale.getLanguage();
        // The platform's scaled touch slop becomes the drag threshold in the touch listener.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity; any other activity throws ClassCastException here.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainActivity = null;

        if (showBannerRunnable != null) {
            // Removes a pending delayed banner show so it cannot run after destruction.
            handler.removeCallbacks(showBannerRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Slides a visible footer out on leaving and marks it as user-hidden, so the next delayed
        // show slides it back.
        viewHide();
    }

    @Override
    public void onReceiver(Intent intent) {

        if (isFinished()) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // Badge updates need no group id and only rebuild items on the UI thread; sections are not
        // recomputed.
        if (action.equals("net.brabevel.oitalk.update_badge")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setAdapterItems(buildGroupItems());
                    notifyAdapter();
                }
            });
            return;
        }

        // Every other action needs a non-empty group_id extra.
        String groupId = intent.getStringExtra("group_id");
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        switch (action) {
            case "net.brabevel.oitalk.group_badge_new_flag": {
                Group group = findGroupById(groupId);
                if (group == null) {
                    return;
                }
                // new_flag defaults to false when missing; the group is stored again and its badge
                // flag set before the shared redraw.
                group.new_flag = intent.getBooleanExtra("new_flag", false);
                addGroupLocally(group);
                setBadgeFlagForGroup(groupId);
                break;
            }

            case "net.brabevel.oitalk.remove_group":
                // Removal redraws at once from local data, then syncs and, if a change is
                // reported, reloads badge flags and redraws again; the early return skips the
                // shared redraw below.
                removeGroupLocally(groupId);
                refreshAllInUIThread(new Callbacks.Callback0() {
                    @Override
                    public void onDone() {
                        syncData(new Callbacks.Callback2() {
                            @Override
                            public void onDone(int resultCode, Object o) {
                                boolean isGroupListChanged = (boolean) o;
                                if (isGroupListChanged) {
                                    loadBadgeFlagsThen(new Callbacks.Callback0() {
                                        @Override
                                        public void onDone() {
                                            refreshAll();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
                return;

            case "net.brabevel.oitalk.group_agree": {
                // Needs a non-empty agree value and a known group; the value is written back into
                // the stored group.
                String agree = intent.getStringExtra("agree");
                if (TextUtils.isEmpty(agree)) {
                    return;
                }
                Group group = findGroupById(groupId);
                if (group == null) {
                    return;
                }
                group.agree = agree;
                addGroupLocally(group);
                break;
            }

            default:
                return;
        }

        // Shared redraw for the new-flag and agree cases.
        refreshAllInUIThread(null);
    }

    /* 삭제(탈퇴) 대기 상태일 때. */
    public void showDeletedWatingGroup(@NonNull final String groupId) {
        // On confirm, withdraws the join request; success is followed by a sync and, when a change
        // is reported, a badge-flag reload and redraw, while failure shows a toast.
        MessageBox.showConfirmMessage(getLifecycleActivity(),
                getString(R.string.label_alert), getString(R.string.alert_group_delete_ask),
                new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onBackPressed() {
                        doNothing();
                    }

                    @Override
                    public void onClick(int index, int button) {
                        // 확인 버튼
                        if (button == -1) {
                            deleteJoinRequest(groupId, new Callbacks.Callback2() {
                                @Override
                                public void onDone(int resultCode, Object o) {
                                    if (resultCode == 0) {

                                        syncData(new Callbacks.Callback2() {
                                            @Override
                                            public void onDone(int resultCode, Object o) {
                                                boolean isGroupListChanged = (boolean) o;
                                                if (isGroupListChanged) {
                                                    loadBadgeFlagsThen(new Callbacks.Callback0() {
                                                        @Override
                                                        public void onDone() {
                                                            refreshAll();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    } else {
                                        showToastMessage(getString(R.string.deleted_fail));
                                    }
                                }
                            });
                        }
                    }
                }
        );

        MessageBox.setButtonPositiveText(R.string.label_draw);
        MessageBox.setButtonNegativeText(R.string.cancel);
    }

    /**
     * 그룹 추가 문의 전화 다이얼로그.
     */
    public void showInquiryDialog() {

        MessageBox.showConfirmMessage(getLifecycleActivity(),
                getString(R.string.ask),
                getString(R.string.alert_group_add_ask),
                new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onBackPressed() {
                        doNothing();
                    }

                    @Override
                    public void onClick(int index, int button) {
                        // 확인 버튼
                        if (button == -1) {
                            // ACTION_DIAL opens the dialer with the number filled in; the user
                            // still places the call.
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.main_phone_number))));
                        }
                    }
                }
        );

        MessageBox.setButtonPositiveText(R.string.dialing);
        MessageBox.setButtonNegativeText(R.string.cancel2);
    }

    private void deleteJoinRequest(@NonNull final String groupId,
                                   @NonNull final Callbacks.Callback2 callback) {

        // Forwards the result code and first payload; the second payload is dropped.
        ApiClient.getInstance().deleteRequestJoin(groupId, new Callbacks.Callback3() {
            @Override
            public void onDone(int resultCode, Object o, Object o2) {

                if (callback != null) {
                    callback.onDone(resultCode, o);
                }
            }
        });
    }

    private void syncBanner(final Callbacks.Callback3 callback) {
        // Passes the banner group list and count through unchanged.
        ApiClient.getInstance().syncGroupsBanner(new Callbacks.Callback3() {
            @Override
            public void onDone(int resultCode, Object groupListObject, Object countObject) {

                if (callback != null) {
                    callback.onDone(resultCode, groupListObject, countObject);
                }
            }
        });
    }

    private void syncJoinRequests(final Callbacks.Callback2 callback) {
        // Forwards the result code and first payload only.
        ApiClient.getInstance().syncGroupsRequestJoin(new Callbacks.Callback3() {

            @Override
            public void onDone(int resultCode, Object successOrErrorObject, Object arg2) {

                if (callback != null) {
                    callback.onDone(resultCode, successOrErrorObject);
                }
            }
        });
    }

    private Group findGroupById(final String groupId) {
        return Groups.findGroup(groupId);
    }

    /**
     * 화면에 그린다.
     * 변경사항이 있으면 notifyDataSetChanged를 호출해야 한다.
     */
    public void notifyAdapter() {

        // Notifies only organizationAdapter, and only once it exists.
        if (getOrganizationAdapter() != null) {
            getOrganizationAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds items and redraws without recomputing sections or sending refreshAll's broadcasts.
     */
    public void refresh() {
        setAdapterItems(buildGroupItems());
        notifyAdapter();
    }

    private void reloadAllThen(@NonNull final Callbacks.Callback0 callback) {

        reloadGroups(callback);
    }

    /**
     * Clears cached data, then hands callback to Groups.loadGroups on the caller's thread.
     */
    private void reloadGroups(@NonNull final Callbacks.Callback0 callback) {

        clearData();
        Groups.loadGroups(callback);
    }

    /* 그룹 리스트 백그라운드 스레드로 로드. */
    private void reloadGroupsInBackground(final boolean clear_cached_data,
                                          @NonNull final Callbacks.Callback0 callback) {

        // Clears first when asked, calls Groups.loadGroups on a background thread, then posts
        // callback to the UI thread after that call returns.
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {

                if (clear_cached_data) {
                    clearData();
                }
                Groups.loadGroups(null);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                });
            }
        });
    }

    private void loadBadgesThen(@NonNull final Callbacks.Callback0 callback) {

        // Fetches badges for App.getAccountId() and runs callback on the UI thread afterwards.
        ApiManager.getInstance().doGetBadges(App.getAccountId(),
                                             new Callbacks.Callback0() {
                                                 @Override
                                                 public void onDone() {

                                                     runOnUiThread(new Runnable() {
                                                         @Override
                                                         public void run() {

                                                             if (callback != null) {
                                                                 callback.onDone();
                                                             }
                                                         }
                                                     });
                                                 }
                                             });
    }

    @Override
    public void viewHide() {

        // Only a visible footer is hidden and marked, so the next delayed show slides it back
        // instead of animating in place.
        if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
            hideFooter(footerView);
            wasHiddenByUser = true;
        }
    }

    /** 위 -> 아래로 애니메이션 */
    private void hideFooter(@NonNull final View thisFooterView) {

        // Slides the footer down by its own height over 500 ms and sets it GONE when the slide
        // ends; a cancelled hide starts a show unless one is already running.
        isHideAnimating = true;
        ViewPropertyAnimator animator = thisFooterView.animate()
                                                  .translationY(thisFooterView.getHeight())
                                                  .setInterpolator(SLIDE_INTERPOLATOR)
                                                  .setDuration(500);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isHideAnimating = false;
                thisFooterView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isHideAnimating = false;

                if (! isShowAnimating) {
                    showFooter(thisFooterView);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /* 배너 뷰 업데이트. */
    private void updateBannerView() {
        // With banner groups, the first group's name and image are shown; with none but a positive
        // count, the open-group background and sub-layout are shown instead; with neither, the
        // views stay as they were.
        if (bannerGroups.size() > 0) {
            groupImage.setVisibility(View.VISIBLE);
            bgImage.setVisibility(View.VISIBLE);
            openOrgBgImage.setVisibility(View.GONE);

            // The main banner layout replaces the sub-layout.
            bannerLayout.setVisibility(View.VISIBLE);
            bannerSubLayout.setVisibility(View.GONE);

            // The explanation format receives the first banner group's name.
            String explanation = String.format(getString(R.string.label_org_exp), getBannerGroupCount() > 0 ? bannerGroups.get(0).getName() : "");

            int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            Spannable spannable = new SpannableStringBuilder(explanation);
            // Colour, 16dp size and bold cover characters from 0 up to the name's length, so a
            // 4-character name styles characters 0 to 3.
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getLifecycleActivity(), R.color.yellow_A200)), 0, bannerGroups.get(0).getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new AbsoluteSizeSpan(textSize), 0, bannerGroups.get(0).getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, bannerGroups.get(0).getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            explanationText.append(spannable);
            explanationText.setText(spannable);

            // The image comes from the first group's thumbnail URL or, without one, its pattern
            // name.
            loadBannerImage(bannerGroups.get(0).photo.getThumbUrl(), bannerGroups.get(0).photo.pattern_name, groupImage);
        } else if (bannerGroups.size() == 0 && bannerCount > 0) {
            groupImage.setVisibility(View.GONE);
            bgImage.setVisibility(View.GONE);

            bannerLayout.setVisibility(View.GONE);

            openOrgBgImage.setVisibility(View.VISIBLE);
            bannerSubLayout.setVisibility(View.VISIBLE);
        }
    }

    /* 백버튼 처리. */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int getCount() {

        // Reports 0 while no context is attached.
        return getContext() == null ? 0 : getGroupCount();
    }

    public int getGroupCount() {

        return Groups.getCount();
    }

    @Override
    public String getLabel() {

        // Falls back to the application context when no activity is attached.
        if (getLifecycleActivity() != null) {
            return getString(R.string.default_group_sub);
        } else {
            return App.context().getString(R.string.default_group_sub);
        }
    }

    private int getBannerGroupCount() {
        return bannerGroups.size();
    }

    @Override
    public void clearData() {

        // SyncGroupsCallback calls this before storing a new payload, so it empties both Groups
        // and the invitation map.
        Groups.clears();
        if (invitationMap != null && !invitationMap.isEmpty()) {
            invitationMap.clear();
        }
    }

    @Override
    public int getBadge() {

        return Groups.getBadgeCount();
    }

    /**
     * Returns the first group from Groups.findGroupNoAgree for which isNorType is true, or null
     * when the lookup gives null or nothing matches.
     */
    public Group getNoAgreeNorGroup() {

        List<Group> groups = Groups.findGroupNoAgree();
        if (groups == null) {
            return null;
        }

        int count = groups.size();
        for (int i = 0; i < count; i++) {

            Group group = groups.get(i);
            if (group.isNorType()) {

                return group;
            }
        }

        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.trace("******** OrganizationListV2Fragment onResume {");

        // Only the visible page redraws from cached data at once and then syncs; a reported change
        // reloads badge flags and redraws again. The banner listener, when set, is asked to sync
        // right after the sync starts, not after it ends.
        if (isCurrentFragment()) {

            refreshAll();

            // 이 fragment는 항상 내부에서 동기화 시킨다.
            syncData(new Callbacks.Callback2() {
                @Override
                public void onDone(int resultCode, Object o) {

                    boolean isGroupListChanged = (boolean) o;
                    if (isGroupListChanged) { // 그룹 리스트가 변경되었다면 UI에 반영한다.
                        loadBadgeFlagsThen(new Callbacks.Callback0() {
                            @Override
                            public void onDone() {
                                refreshAll();
                            }
                        });
                    }
                }
            });

            if (mGroupBannerListener != null) {
                mGroupBannerListener.doSyncGroupBanner();
            }
        }

        Debug.trace("******** OrganizationListV2Fragment onResume }");
    }

    /**
     * The delayed show is decided from the incoming list and count before they replace the held
     * ones; the banner views are then updated on the UI thread.
     */
    @Override
    public void bannerValueCheck(List<Group> groups, int bannerCnt) {

        // 고정 배너
        if (footerView != null && lang.equals("ko") && ((groups != null && groups.size() > 0) || bannerCnt > 0) && footerView.getVisibility() != View.VISIBLE) {

            handler.postDelayed(showBannerRunnable, 300L);
        }

        // Replaces the held list with the incoming one; null or empty leaves it empty.
        bannerGroups.clear();
        if (groups != null && groups.size() > 0) {
            bannerGroups.addAll(groups);
        }

        this.bannerCount = bannerCnt;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBannerView();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Both banner layouts open the same detail screen.
        switch (v.getId()) {
            case R.id.ll_banner_sub:
            case R.id.ll_banner: {
                openOpenGroupSign();
            } break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    // 리스트가 맨 위에 있을 때만 SwipeRefreshLayout을 활성화한다.
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

        // Pull-to-refresh is enabled only when the first visible index is 0 and the first child's
        // top is not above the list's top; a top of -12 disables it.
        int recyclerViewTopPadding = 0;
        if (recyclerView != null && recyclerView.getChildCount() != 0) {

            // 첫번째 뷰의 top 좌표.
            recyclerViewTopPadding = recyclerView.getChildAt(0).getTop();
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(i == 0 && recyclerViewTopPadding >= 0);
        }
    }

    @Override
    public void onScrollChanged() {

    }

}
