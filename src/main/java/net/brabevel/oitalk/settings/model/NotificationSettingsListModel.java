/*
 * Builds the per-group and per-party notification settings list: a title, one or two sections and
 * a combined list holding all groups followed by all parties. Whether groups and parties exist is
 * read from the databases when the object is created, which fixes the title and whether a party
 * section is added. init adds the sections, then loads both lists on the disk IO executor and
 * reports onInitDone on the main thread executor. So getItems is only filled after that signal,
 * and getSections needs init to have run first.
 */
package net.brabevel.oitalk.settings.model;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.PartyDB;
import net.brabevel.oitalk.settings.presenter.NotificationSettingsListContract;

public class NotificationSettingsListModel extends BaseModel<NotificationSettingsListContract.OnNotificationSettingsListListener>
{
    private List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
    private List<Group> groups = new ArrayList<>();
    private String title = "";
    private int groupCount = 0;
    /**
     * These initializers run before the constructor body, so buildTitle already sees the stored
     * flags.
     */
    private boolean groupExists = GroupDB.getInstance().isExist();
    private boolean partyExists = PartyDB.getInstance().isExist();

    public NotificationSettingsListModel(Context context)
    {
        super(context);
        title = buildTitle(groupExists, partyExists);
    }

    private void addGroups(List<Group> items)
    {
        groups.addAll(items);
        // Only the group count is kept; getSections uses it as the offset where parties begin.
        groupCount = items.size();
    }

    private void addParties(List<Party> items)
    {
        // Party items go into the same Group list, after the groups.
        groups.addAll(items);
    }

    private String buildTitle(boolean hasGroups, boolean hasParties)
    {
        StringBuilder sb = new StringBuilder();

        // With both flags true the title is the group label, a slash, the party label and the
        // notifications label, in that order; with one flag only, the slash is left out.
        if (hasGroups)
            sb.append(getString(R.string.default_group));

        if (hasGroups && hasParties)
            sb.append("/");

        if (hasParties)
            sb.append(getString(R.string.label_party));

        sb.append(getString(R.string.label_notifications_by_group_or_party));
        return sb.toString();
    }

    private void addSections()
    {
        sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_my_group), 0, -1, true, false, false));
        if (hasParty())
            sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_my_party), 0, -1, true, false, false));
    }

    private boolean hasParty()
    {
        return partyExists;
    }

    private void notifyInitDone()
    {
        if (getListener() != null)
            getListener().onInitDone();
    }

    private boolean isExistGroup()
    {
        return groupExists;
    }

    private static void runCallback(Callbacks.Callback0 callback)
    {
        if (callback != null)
            callback.onDone();
    }

    private void loadData(Callbacks.Callback0 callback)
    {
        addGroups(GroupDB.getInstance().gets(false));
        addParties(PartyDB.getInstance().gets());

        AppExecutors.getInstance().getMainThreadExecutor().execute(() -> runCallback(callback));
    }

    private void loadDataInBackground(Callbacks.Callback0 callback)
    {
        AppExecutors.getInstance().getDiskIOExecutor().execute(() -> loadData(callback));
    }

    public String getGroupId(Group group)
    {
        // Parties are Group subclasses in the shared list, so the instance check decides which id
        // slot gets _id; the other gets an empty string.
        return group instanceof Party ? "" : group._id;
    }

    public List<Group> getItems()
    {
        return groups;
    }

    public String getPartyId(Group group)
    {
        return group instanceof Party ? group._id : "";
    }

    public List<SectionedRecyclerViewAdapter.Section> getSections()
    {
        List<SectionedRecyclerViewAdapter.Section> allSections = new ArrayList<>();

        int position = 0;
        SectionedRecyclerViewAdapter.Section myGroup = sections.get(0);
        myGroup.setPosition(position);
        allSections.add(myGroup);

        if (hasParty())
        {
            // Parties are listed right after the groups
            position += groupCount;
            SectionedRecyclerViewAdapter.Section myParty = sections.get(1);
            myParty.setPosition(position);
            allSections.add(myParty);
        }

        return allSections;
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public void init(Intent intent)
    {
        super.init(intent);
        addSections();
        loadDataInBackground(this::notifyInitDone);
    }

    @Override
    public void uninit()
    {
        super.uninit();
    }
}
