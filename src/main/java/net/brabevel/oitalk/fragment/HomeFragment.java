/*
 * Acts as a container that shows one child screen in fragment_home_container and forwards host
 * events to it. The child is picked from stored state. A saved selected group id leads to the
 * apartment or group home screen, depending on the group record. Without one, the group selection
 * screen appears when groups or invites exist, and the guide otherwise. onCreateView makes the
 * first choice from the arguments, and the onSwitchFragment and onSelectedTab methods replace the
 * child later; back, result, tab, badge, app bar, popup and broadcast callbacks go to the child
 * from getCurrentFragment.
 */
package net.brabevel.oitalk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.List;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.apt.AptTabType;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.group.GroupSelectionFragment;
import net.brabevel.oitalk.group.GroupTabType;
import net.brabevel.oitalk.settings.GuideFragment;

public class HomeFragment extends BaseFragmentV2 {
    /**
     * Tags passed when adding or replacing the child, one for each kind of child.
     */
    public static final String TAG_GUIDE = "guide";
    public static final String TAG_GROUP_SELECTION = "group_selection";
    public static final String TAG_GROUP = "group";
    public static final String TAG_APT = "apt";

    /**
     * Taken from the arguments in onCreateView; empty when the arguments lack group_id.
     */
    private String groupId;
    private Group group;

    private String getSavedGroupId() {
        return PreferenceUtil.getInstance().getSelectedGroupId();
    }

    /**
     * True whenever a group id is stored in preferences, whichever screen is showing.
     */
    private boolean hasSelectedGroup() {
        return !Utils.isEmpty(getSavedGroupId());
    }

    /**
     * True when the group database holds groups or at least one group invite is pending.
     */
    private boolean hasGroupsOrInvites() {
        return (GroupDB.getInstance().isExist() || BadgeManager.getInstance().getGroupInvCount() > 0);
    }

    /**
     * False for an id with no stored group, so unknown ids lead to the group home screen.
     */
    private boolean isApartment(String groupId) {
        Group group = GroupDB.getInstance().get(groupId);
        return group != null && group.isApartment();
    }

    /**
     * A non-null payload becomes the arguments unchanged and groupId is ignored, so the group
     * comes from the payload's group_id, if it has one; otherwise the arguments hold only
     * group_id.
     */
    public static HomeFragment newInstance(String groupId, Bundle payload, BasePresenter presenter) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle;
        if (payload != null) {
            bundle = payload;
        } else {
            bundle = new Bundle();
            bundle.putString("group_id", groupId);
        }

        fragment.setArguments(bundle);
        fragment.setPresenter(presenter);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class's view is discarded; the returned view is the inflated fragment_home
        // layout passed through initView.
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        View view;

        Serializable childTabType = null;
        Payload.Sec sec = null;
        if (bundle != null) {
            // child_tab_type and sec choose the first child's starting tab and section.
            groupId = bundle.getString("group_id", "");
            group = GroupDB.getInstance().get(groupId);
            childTabType = bundle.getSerializable("child_tab_type");
            sec = bundle.getParcelable("sec");
        }

        view = initView(inflater.inflate(R.layout.fragment_home, container, false));

        BaseFragmentV2 fragment;
        String tag;
        if (hasSelectedGroup()) {
            // An argument group id wins over the saved one, and the saved id fills in only when
            // the argument is empty. Example: an empty group_id with saved id g1 belonging to an
            // apartment group gives AptHomeFragment tagged apt.
            if (Utils.isEmpty(groupId)) groupId = getSavedGroupId();

            if (isApartment(groupId)) {
                // The tab type is passed only when it has this child's enum type; a GroupTabType
                // here becomes null.
                fragment = AptHomeFragment.newInstance(groupId,
                        presenter,
                        childTabType instanceof AptTabType ? (AptTabType) childTabType : null,
                        bundle.getBundle("payload"));
                tag = TAG_APT;
            } else {
                fragment = GroupHomeFragment.newInstance(groupId,
                        presenter,
                        childTabType instanceof GroupTabType ? (GroupTabType) childTabType : null,
                        sec);
                tag = TAG_GROUP;
            }
        } else {
            // With no saved group, the selection screen is shown if there is anything to choose or
            // accept, and the guide otherwise.
            if (hasGroupsOrInvites()) {
                fragment = GroupSelectionFragment.newInstance(presenter);
                tag = TAG_GROUP_SELECTION;
            } else {
                fragment = GuideFragment.newInstance(presenter);
                tag = TAG_GUIDE;
            }
        }

        // A child is added only when the container is empty, so a child the fragment manager
        // restored after recreation is kept rather than doubled.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_home_container) == null) {
            addFragment(R.id.fragment_home_container, fragment, false, tag);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Broadcasts go to the child when there is one, and the child's result is returned.
     */
    @Override
    public boolean onReceiver(Intent intent) {
        if (getCurrentFragment() != null) {
            return getCurrentFragment().onReceiver(intent);
        } else {
            return super.onReceiver(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Results go to the child only; the base class handles them only when there is no child.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        BaseFragmentV2 fragment = getCurrentFragment();
        if (fragment == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The child decides the back press; the base class answers only when there is no child.
     */
    @Override
    public boolean onBackPressed() {
        BaseFragmentV2 fragment = getCurrentFragment();
        if (fragment != null) {
            return fragment.onBackPressed();
        }
        return super.onBackPressed();
    }

    /**
     * Tab, app bar and foreground events are dropped when there is no child, without calling the
     * base class.
     */
    @Override
    public void onSelectTab(int position) {
        BaseFragmentV2 fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }

        fragment.onSelectTab(position);
    }

    @Override
    public void onUpdateBadges(int... count) {
        BaseFragmentV2 fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onUpdateBadges(count);
        }
    }

    @Override
    public void onUpdateAppBar() {
        BaseFragmentV2 fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }

        fragment.onUpdateAppBar();
    }

    /**
     * Rebuilds the child from the saved group id rather than the groupId field. A group opens on
     * the NOTICE tab, and an apartment opens with no tab or payload. The group selection screen is
     * always replaced, but a guide already showing is left in place.
     */
    public void onSwitchFragment() {
        BaseFragmentV2 fragment;
        String tag;
        BaseFragmentV2 currentFragment = getCurrentFragment();

        if (hasSelectedGroup()) {
            if (isApartment(getSavedGroupId())) {
                fragment = AptHomeFragment.newInstance(getSavedGroupId(), presenter, null, null);
                tag = TAG_APT;
            } else {
                fragment = GroupHomeFragment.newInstance(getSavedGroupId(), presenter, GroupTabType.NOTICE, null);
                tag = TAG_GROUP;
            }

            replaceFragment(R.id.fragment_home_container, fragment, false, tag);
        } else {
            if (hasGroupsOrInvites()) {
                fragment = GroupSelectionFragment.newInstance(presenter);
                tag = TAG_GROUP_SELECTION;
            } else {
                if (currentFragment instanceof GuideFragment) {
                    return;
                }

                fragment = GuideFragment.newInstance(presenter);
                tag = TAG_GUIDE;
            }

            replaceFragment(R.id.fragment_home_container, fragment, false, tag);
        }
    }

    /**
     * Hides the group floating action button when hosted by MainActivity, then chooses as
     * onSwitchFragment does. The difference is that it only checks that some group is saved, then
     * opens the groupId given, with the given tab, sec and bundle.
     */
    public void onSwitchFragment(String groupId, GroupTabType groupTabType, AptTabType aptTabType, Payload.Sec sec, Bundle bundle) {
        if (getParentActivity() instanceof MainActivity) {
            ((MainActivity) getParentActivity()).showGroupFloatingActionButton(false);
        }

        BaseFragmentV2 fragment;
        String tag;
        BaseFragmentV2 currentFragment = getCurrentFragment();

        if (hasSelectedGroup()) {
            if (isApartment(groupId)) {
                fragment = AptHomeFragment.newInstance(groupId, presenter, aptTabType, bundle);
                tag = TAG_APT;
            } else {
                fragment = GroupHomeFragment.newInstance(groupId, presenter, groupTabType, sec);
                tag = TAG_GROUP;
            }

            replaceFragment(R.id.fragment_home_container, fragment, false, tag);
        } else {
            if (hasGroupsOrInvites()) {
                fragment = GroupSelectionFragment.newInstance(presenter);
                tag = TAG_GROUP_SELECTION;
            } else {
                if (currentFragment instanceof GuideFragment) {
                    return;
                }
                fragment = GuideFragment.newInstance(presenter);
                tag = TAG_GUIDE;
            }

            replaceFragment(R.id.fragment_home_container, fragment, false, tag);
        }
    }

    /**
     * Popup questions go to the child first; the base class answers only when there is no child.
     */
    @Override
    public boolean onClosePopup() {
        return getCurrentFragment() != null ? getCurrentFragment().onClosePopup() : super.onClosePopup();
    }

    @Override
    public boolean isPopupOpened() {
        return getCurrentFragment() != null ? getCurrentFragment().isPopupOpened() : super.isPopupOpened();
    }

    @Override
    public void onReturnedToForeground() {
        BaseFragmentV2 fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }

        fragment.onReturnedToForeground();
    }

    /**
     * With no groups or invites, any child other than the guide is replaced by the guide and the
     * intent is dropped. Otherwise a group or apartment child gets the child_tab_type extra when
     * its type fits, and null if not. An apartment child also gets is_refresh, defaulting to
     * false, and the payload bundle; selection and guide children ignore the intent.
     */
    public void onSelectedTab(Intent intent) {
        Serializable childTabType = intent.getSerializableExtra("child_tab_type");
        BaseFragmentV2 fragment = getCurrentFragment();

        if (!hasGroupsOrInvites() && !(fragment instanceof GuideFragment)) {
            replaceFragment(R.id.fragment_home_container, GuideFragment.newInstance(presenter), false, TAG_GUIDE);
            return;
        }

        if (fragment instanceof GroupHomeFragment) {
            ((GroupHomeFragment) fragment).onSelectedTab(childTabType instanceof GroupTabType ? (GroupTabType) childTabType : null);
        } else if (fragment instanceof AptHomeFragment) {
            ((AptHomeFragment) fragment).onSelectedTab(childTabType instanceof AptTabType ? (AptTabType) childTabType : null, intent.getBooleanExtra("is_refresh", false));
            ((AptHomeFragment) fragment).setNotiTalkInfo(intent.getBundleExtra("payload"));
        }
    }

    /**
     * Only a group home child reacts; any other child ignores the call.
     */
    public void onSelectedTab(GroupTabType groupTabType) {
        BaseFragmentV2 fragment = getCurrentFragment();

        if (fragment instanceof GroupHomeFragment) {
            ((GroupHomeFragment) fragment).onSelectedTab(groupTabType);
        }
    }

    /**
     * Returns null while the fragment is not added, because the child fragment manager is
     * unavailable then, and also when getFragments throws IllegalStateException. Otherwise the
     * first child is taken as the shown one, and the cast assumes it is a BaseFragmentV2.
     */
    public BaseFragmentV2 getChildFragment() {
        BaseFragmentV2 fragment = null;

        try {
            if (!isAdded()) {
                return null;
            }

            List<Fragment> fragments = getChildFragmentManager().getFragments();

            if (fragments != null && !fragments.isEmpty()) {
                fragment = (BaseFragmentV2) fragments.get(0);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return fragment;
    }

    /**
     * Each forwarding method in this class looks up the child through here on every call, so it
     * reaches whatever child is shown at that moment.
     */
    public BaseFragmentV2 getCurrentFragment() {
        return getChildFragment();
    }
}
