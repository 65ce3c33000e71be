/*
 * Supplies a customer-center screen with a single section and a list of menu entries, downloads
 * the server notice on request, and maps entries to terms types. init adds the section and builds
 * the entries before telling the listener. The notice download reports back on the main thread
 * through the same listener, with a null notice standing for a failure. uninit clears and drops
 * the entry list.
 */
package net.brabevel.oitalk.settings.model;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.DeviceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.filedownload.ServerNoticeDownloader;
import net.brabevel.oitalk.api.model.ServerNotice;
import net.brabevel.oitalk.settings.model.data.CustomerCenterItem;
import net.brabevel.oitalk.settings.presenter.CustomerCenterContract;
import net.brabevel.oitalk.terms.data.TermsType;

public class CustomerCenterModel extends BaseModel<CustomerCenterContract.OnCustomerCenterListener>
{
    private List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
    private List<CustomerCenterItem> items = new ArrayList<>();

    public CustomerCenterModel(Context context)
    {
        super(context);
    }

    private void buildItems()
    {
        // Clearing first lets the list be rebuilt without duplicates.
        clearItems();

        items.add(new CustomerCenterItem(CustomerCenterItem._ID.ID_SYS_NOTI, getString(R.string.label_system_notice), true));
        items.add(new CustomerCenterItem(CustomerCenterItem._ID.ID_SERVICE, getString(R.string.label_service_terms), true));

        // The privacy entry is left out when DeviceUtil.isLanJa is true, so the list holds three
        // entries in that case and four otherwise.
        if (DeviceUtil.isLanJa(getAppContext()) == false)
            items.add(new CustomerCenterItem(CustomerCenterItem._ID.ID_PRIVACY, getString(R.string.label_privacy_info_policy), true));

        items.add(new CustomerCenterItem(CustomerCenterItem._ID.ID_LOCATION, getString(R.string.label_terms_of_location), true));
    }

    private void clearItems()
    {
        if (items != null)
            items.clear();
    }

    private void addSection()
    {
        sections.add(new SectionedRecyclerViewAdapter.Section("", 1, -1, true, false, false));
    }

    public List<CustomerCenterItem> getItems()
    {
        return items;
    }

    public List<SectionedRecyclerViewAdapter.Section> getSections()
    {
        return sections;
    }

    public void getServerNotice()
    {
        // The downloader's callbacks are posted to the main thread before the listener is touched,
        // and the listener is checked at delivery time rather than when the download starts.
        ServerNoticeDownloader.getInstance().get(new ServerNoticeDownloader.OnDownloadListener()
        {
            private void notifyNoticeLoaded(ServerNotice notice)
            {
                if (getListener() != null)
                    getListener().onServerNoticeDonwloaded(notice);
            }

            private void notifyNoticeFailed()
            {
                if (getListener() != null)
                    getListener().onServerNoticeDonwloaded(null);
            }

            @Override
            public void onCompleted(ServerNotice serverNotice)
            {
                executeMainThread(() -> notifyNoticeLoaded(serverNotice));
            }

            @Override
            public void onFail()
            {
                // A failure is reported through the same listener method as a success, with a null
                // notice.
                executeMainThread(this::notifyNoticeFailed);
            }
        });
    }

    public TermsType getTermsType(CustomerCenterItem._ID id)
    {
        // Any id other than the service and privacy entries, including the system notice, falls
        // through to the location terms.
        if (id == CustomerCenterItem._ID.ID_SERVICE)
            return TermsType.T_SERVICE;
        else if (id == CustomerCenterItem._ID.ID_PRIVACY)
            return TermsType.T_PRIVACY;
        else
            return TermsType.T_LOCATION;
    }

    @Override
    public void init(Intent intent)
    {
        super.init(intent);
        addSection();
        buildItems();

        if (getListener() != null)
            getListener().onInitDone();
    }

    @Override
    public void uninit()
    {
        if (items != null)
            items.clear();

        items = null;
        super.uninit();
    }
}
