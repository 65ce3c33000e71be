/*
 * Wraps ApiClient calls with local follow-up work: once a server call finishes, it updates the
 * local database, contacts, badge counts or preferences, then reports to an optional caller
 * callback. getInstance lazily creates one shared instance bound to the application context, and
 * the constructor takes ApiClient's shared instance. Most methods skip the request and never call
 * the callback when apiClient is null; doDeleteChatroom reports -1 instead, and doSyncContacts
 * calls ApiClient.getInstance directly. doAuth chains into doSyncContacts, so a successful login
 * also syncs contacts before the caller hears back. Contact inserts and emoticon storage run on a
 * background thread through ThreadUtil.
 */
package net.brabevel.oitalk.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.badge.AppIconBadge;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.api.model.Emoticon;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.keyboard.emoticon.EmoticonTags;

public class ApiManager
{
    /**
     * Shared instance, created on the first getInstance call with the application context and
     * reused afterwards.
     */
    private static ApiManager instance = null;

    private ApiClient apiClient = null;
    private Context context = null;

    public ApiManager(Context context)
    {
        this.context = context;
        this.apiClient = ApiClient.getInstance();
    }

    /**
     * Falls back to App.context() when the instance was built with a null context and caches it in
     * the field; the returned stored date marks the last contact sync and drives incremental
     * uploads.
     */
    private String getContactSyncDate()
    {
        if (context == null) {
            context = App.context();
        }

        return PreferenceUtil.getInstance(context).getAccountContactSyncDate();
    }

    public static ApiManager getInstance()
    {
        if (instance == null) {
            instance = new ApiManager(App.context());
        }

        return instance;
    }

    /**
     * The five empty strings fill the optional auth parameters. On success the caller receives the
     * contact sync's errCode and data, not the auth result, so a failed sync is reported even
     * though login succeeded; an auth failure is passed straight through.
     */
    public void doAuth(String account_name, String account_pw, final Callbacks.Callback2 doneCallback)
    {
        if (apiClient != null) {
            apiClient.auth(account_name, account_pw, "", "", "", "", "",  new Callbacks.Callback3()
            {
                @Override
                public void onDone(final int errCode, final Object data, final Object userData0)
                {
                    if (errCode == 0) {
                        // Incremental sync (allSync false) using the stored sync date.
                        doSyncContacts(false, new Callbacks.Callback3()
                        {
                            @Override
                            public void onDone(final int errCode, final Object data, final Object userData0)
                            {
                                if (doneCallback != null) {
                                    doneCallback.onDone(errCode, data);
                                }
                            }
                        });
                    } else {
                        if (doneCallback != null) {
                            doneCallback.onDone(errCode, data);
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards the lookup unchanged and passes on only errCode and data, dropping userData0.
     */
    public void doFindChatroom(final String name, final boolean by_account, final String account_id, final String online_url, final Callbacks.Callback2 doneCallback)
    {
        if (apiClient != null) {
            apiClient.findChatroom(name, by_account, account_id, online_url, new Callbacks.Callback3() {

                @Override
                public void onDone(int errCode, Object data, Object userData0)
                {
                    if (doneCallback != null) {
                        doneCallback.onDone(errCode, data);
                    }
                }
            });
        }
    }

    /**
     * With allSync true, all upload contacts are sent with an empty sync date; with false, only
     * PhoneBook's incremental set goes out with the stored date.
     */
    public void doSyncContacts(final boolean allSync, final Callbacks.Callback3 doneCallback)
    {
        final String accountId = App.getAccountId();
        final Map<String, String> contacts = PhoneBook.getUploadContacts(allSync);
        final String sync_date = allSync ? "" :getContactSyncDate();

        ApiClient.getInstance().syncContact(accountId, contacts, sync_date, allSync, new Callbacks.Callback3()
        {
            @Override
            public void onDone(final int errCode, final Object data, final Object userData0)
            {
                // The account id is read again here rather than reusing accountId captured above,
                // so if the account has been cleared by the time the response arrives, the reload
                // is skipped.
                if (!TextUtils.isEmpty(App.getAccountId())) {
                    AccountContacts.reload(App.getAccountId());
                }

                if (errCode == 0) {
                    // On success, local contacts are inserted before the callback, so the callback
                    // runs on the background thread; on failure it runs on whichever thread
                    // delivered the response.
                    ThreadUtil.runOnBackgroundThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PhoneBook.insertLocalContacts();
                            if (doneCallback != null) {
                                doneCallback.onDone(errCode, data, userData0);
                            }
                        }
                    });
                } else {
                    if (doneCallback != null) {
                        doneCallback.onDone(errCode, data, userData0);
                    }
                }
            }
        });
    }

    /**
     * Fetches emoticon metadata for the given tags, stores returned ones and registers their
     * tag-to-URL mapping, then records requested tags the server did not return as invalid.
     */
    public void doEmoticons(final List<String> tags, final Callbacks.Callback1 doneCallback)
    {
        if (apiClient != null) {
            apiClient.emoticons(tags, new Callbacks.Callback2()
            {
                @Override
                public void onDone(final int errCode, final Object data)
                {
                    if (errCode == 0 && data != null) {
                        ThreadUtil.runOnBackgroundThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Unchecked cast; data is expected to be a List of Emoticon on
                                // success.
                                List<Emoticon> list = (List<Emoticon>) data;
                                Map<String, Object> emoticons = new HashMap<>();
                                if (list != null && !list.isEmpty()) {
                                    DBManager.getInstance().insertEmoticons( list );
                                    for (Emoticon emotion : list) {
                                        EmoticonTags.addDownloadEmoticon(emotion.tag, emotion.xh_url);
                                        // The map is keyed by tag only so the invalid-tag scan
                                        // below can test which requested tags came back.
                                        emoticons.put(emotion.tag, emotion._id);
                                    }
                                }

                                // Example: tags a, b, c with a and c returned gives 3 > 2, so b is
                                // stored as invalid. When the counts are equal, the scan is
                                // skipped.
                                if (list == null || tags.size() > list.size()) {
                                    List<String> invalidEmoticons = new ArrayList<>();

                                    for (String invalidTag : tags) {
                                        if (emoticons.containsKey(invalidTag) == false) {
                                            invalidEmoticons.add(invalidTag);
                                        }
                                    }

                                    DBManager.getInstance().insertInvalidEmoticons(invalidEmoticons);
                                }

                                // Called on the background thread, after the database writes.
                                if (doneCallback != null) {
                                    doneCallback.onDone(errCode);
                                }
                            }
                        });

                    } else {
                        if (doneCallback != null) {
                            doneCallback.onDone(errCode);
                        }
                    }
                }
            });
        }
    }

    /**
     * Removes the chatroom locally on success. On failure, data is read as a numeric server code,
     * and -3 or -8 also remove the local row. The callback always fires once the response arrives.
     */
    public void doDeleteChatroom(final String accountId, final String roomId, final Callbacks.Callback2 doneCallback)
    {
        if (apiClient != null) {
            apiClient.deleteChatroom(roomId, new Callbacks.Callback3() {
                @Override
                public void onDone(int errCode, Object data, Object userData0)
                {
                    try {
                        if (errCode == 0) {
                            DBManager.getInstance().deleteChatroom(accountId, roomId);
                        } else {
                            if (data != null) {
                                // Unboxing cast; data that is not an Integer throws, is caught
                                // below, leaves the local row in place and still reaches the
                                // callback.
                                int erroCode = (int)data;
                                if (erroCode == -3 || erroCode == -8) {
                                    DBManager.getInstance().deleteChatroom(accountId, roomId);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (doneCallback != null) {
                        doneCallback.onDone(errCode, data);
                    }
                }
            });
        } else if (doneCallback != null) {
            // Without a client, the caller still gets a reply, with -1 as both code and data.
            doneCallback.onDone(-1, -1);
        }
    }
    
    public void doSyncGroups(final Callbacks.Callback1 doneCallback)
    {
        if (apiClient != null) {
            // Both string arguments are sent empty; only errCode is forwarded.
            apiClient.syncGroups("", "", new Callbacks.Callback3() {
                @Override
                public void onDone(int errCode, Object data, Object userData0)
                {
                    if (doneCallback != null) {
                        doneCallback.onDone(errCode);
                    }
                }
            });
        }
    }
    
    /**
     * 뱃지 표시
     * @param account_id : 새 톡이 있는 account ID
     * @param xh_type : 새 톡을 포함하고 있는 channel의 XT 형식
     * @param xh_value : 새 톡을 포함하고 있는 channel의 XH 값
     * @param online_url : XH Type이 Chatroom 인 경우, 수신된 online URL
     * @param doneCallback
     */
    public void doSetBadges(String account_id, String xh_type, String xh_value, String online_url, final Callbacks.Callback1 doneCallback)
    {
        // Nothing is sent and the callback never fires when the account id is empty or there is no
        // client.
        if (apiClient != null && !TextUtils.isEmpty(account_id)) {
            apiClient.setBadges(account_id, xh_type, xh_value, online_url, new Callbacks.Callback3() {
                @Override
                public void onDone(int errCode, Object data, Object userData0)
                {
                    if (doneCallback != null) {
                        doneCallback.onDone(errCode);
                    }
                }
            });
        }
    }


    /**
     * Loads the account's badges into BadgeManager, then saves the new total to preferences and
     * shows it on the launcher icon. The callback carries no result and fires even on error.
     */
    public void doGetBadges(String account_id, final Callbacks.Callback0 doneCallback)
    {
        if (apiClient != null && !TextUtils.isEmpty(account_id)) {
            apiClient.getBadges(account_id, null,  new Callbacks.Callback3() {
                @Override
                public void onDone(int errCode, Object data, Object userData0)
                {
                    // On error or empty data, the stored count and icon badge stay unchanged.
                    if (errCode == 0 && data != null) {
                        Api.Badges.Data badges = (Api.Badges.Data)data;
                        BadgeManager.getInstance().setBadges(badges);

                        int totalCount = BadgeManager.getInstance().getBadgeTotalCount();
                        PreferenceUtil.getInstance(App.context()).setAppBadgeCount(totalCount);
                        AppIconBadge.setBadge(App.context(), totalCount);
                    }

                    if (doneCallback != null) {
                        doneCallback.onDone();
                    }
                }
            });
        }
    }

    public void doAccountKeepAlive(String accountId, final Callbacks.Callback2 doneCallback) {
        // Empty account id returns without calling the callback.
        if (TextUtils.isEmpty(accountId)) {
            return;
        }
        if (apiClient != null) {
            apiClient.putAccountKeepAlive(accountId, new Callbacks.Callback3() {

                @Override
                public void onDone(int errCode, Object data, Object userData0)
                {
                    if (errCode == 0 && data != null) {
                        // Cast assumes the server returns the period as a Long.
                        PreferenceUtil.getInstance(App.context()).setAccountKeepAlivePeriod((Long)data);
                    }

                    if (doneCallback != null) {
                        doneCallback.onDone(errCode, data);
                    }
                }
            });
        }
    }
}
