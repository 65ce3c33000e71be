/*
 * Holds live chat messages in process-wide static state, split by delivery state: confirmed
 * messages keyed by seqno, messages still sending, failed ones, and a list of seqnos awaiting
 * confirmation. setChatMessage routes each message by its state, moving it out of the sending map
 * and seqno list once it succeeds or fails. getChatMessages builds the display list: confirmed
 * messages sorted by registration date, then sending, then failed ones in insertion order. The
 * seqno list acts as a queue: addSeqNo pushes at the head, takeSeqNo peeks at the tail and
 * removeSeqNo drops the match nearest the tail.
 */
package net.brabevel.oitalk.chat.livechat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.oitalk.chat.livechat.api.model.LiveChatMessage;

public class LiveChatDataManager
{
    /**
     * Confirmed messages by seqno; a ConcurrentHashMap, unlike the two insertion-ordered maps
     * below.
     */
    private static ConcurrentHashMap<String, LiveChatMessage> messageCache = new ConcurrentHashMap<String, LiveChatMessage>();

	/**
	 * LinkedHashMaps keep insertion order, and getChatMessages appends their values in that order.
	 */
	private static LinkedHashMap<String, LiveChatMessage> sendingMessages 	= new LinkedHashMap<>();
	private static LinkedHashMap<String, LiveChatMessage> failMessages 		= new LinkedHashMap<>();
	private static List<String> seqNoList = new ArrayList<>();

    private static void sortByRegDate(List<LiveChatMessage> chatMessages)
    {
        // Lexicographic compareTo on the getRegDate strings, so the order is chronological only
        // when the date text sorts that way.
        Collections.sort(chatMessages, new Comparator<LiveChatMessage>()
        {
            @Override
            public int compare(LiveChatMessage message, LiveChatMessage t1) {
                String time1, time2;
                time1 = message.getRegDate();
                time2 = t1.getRegDate();
                int comMessage = time1.compareTo(time2);
                return comMessage;
            }
        });
    }
	
	public static void addSeqNo(String seqNo)
	{
		synchronized (seqNoList)
		{
			// The newest seqno goes to index 0, leaving the oldest at the end where takeSeqNo
			// reads.
			seqNoList.add(0, seqNo);
		}
	}
	
	public static void clearAll()
	{
        // Empties all four stores; init does exactly this.
        messageCache.clear();

		sendingMessages.clear();
		failMessages.clear();

		seqNoList.clear();
	}
	
	public static int cntSeqNos()
	{
		return seqNoList.size();
	}

    public static void deleteChatMessage(String uid)
    {
        if (TextUtils.isEmpty(uid))
            return;

        try
        {
            if (messageCache.containsKey(uid))
                messageCache.remove(uid);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void deleteChatMessage(LiveChatMessage message)
    {
        if (message == null)
            return;

        // Removes the message from the confirmed cache and the failed map; the sending map and
        // seqno list are left as they are.
        deleteChatMessage(message.seqno);

        deleteFailChatMessage(message.seqno);
    }

	public static void deleteFailChatMessage(String uid)
	{
		try
		{
			if (failMessages.containsKey(uid))
                failMessages.remove(uid);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
    public static LiveChatMessage getChatMessage(String uid)
    {
        LiveChatMessage chatMessage = null;
        // Returns null when uid isn't cached.
        if (messageCache.containsKey(uid))
            chatMessage = messageCache.get(uid);

        return chatMessage;
    }
    
    /**
     * Locked on the class, so two calls don't build lists at the same time; the maps themselves
     * stay unlocked for other methods.
     */
    public synchronized static List<LiveChatMessage> getChatMessages()
    {
        List<LiveChatMessage> list = new ArrayList<>();
        if (!messageCache.isEmpty())
        {
            Set<String> keySets = messageCache.keySet();
            for (String key : keySets)
            {
                try {
                    if (!messageCache.containsKey(key))
                        continue;

                    LiveChatMessage thisLiveChat = messageCache.get(key);

                    if (thisLiveChat == null)
                        continue;

                    list.add(thisLiveChat);
                }
                catch (ConcurrentModificationException e)
                {
                    e.printStackTrace();
                }
            }
            // Only the confirmed part is sorted. With cached a (10:01) and b (10:02), one sending
            // s and one failed f, the result is [a, b, s, f].
            sortByRegDate(list);
        }

		if (!sendingMessages.isEmpty())
            list.addAll(sendingMessages.values());

		if (!failMessages.isEmpty())
            list.addAll(failMessages.values());

		return list;
	}
	
	public static List<LiveChatMessage> getFailMessages()
	{
		List<LiveChatMessage> messages = new ArrayList<>();
		// A fresh list, so the caller can change it without touching failMessages.
		messages.addAll(failMessages.values());
		return messages;
	}

	public static LiveChatMessage getSendingMessage(String uid)
	{
		return sendingMessages.get(uid);
	}
	
	public static void init()
	{
		clearAll();
	}
	
	public static boolean isExsitFailMessage()
	{
		return !failMessages.isEmpty();
	}

	public static boolean isSeqNoEmpty()
	{
		return seqNoList.isEmpty();
	}

    public static void removeSeqNo(String seqNo)
    {
    	// Scans from the end and removes one occurrence only: removing b from [c, b, a, b] drops
    	// index 3, the older entry.
    	for (int i=seqNoList.size()-1; i>=0; i--)
    	{
    		String seq = seqNoList.get(i);
    		if (seq!=null && seq.equals(seqNo))
    		{
    			seqNoList.remove(i);
    			break;
    		}
    	}
    }

    public static void setChatMessage(LiveChatMessage message)
    {
        // On success the message is cached and cleared from sending and the seqno list;
        // failMessages is not touched on this path.
        if (message.state == LiveChatMessage.MSG_STATE_SUCCESS)
        {
            messageCache.put(message.seqno, message);

            if (sendingMessages.containsKey(message.seqno))
                sendingMessages.remove(message.seqno);

            removeSeqNo(message.seqno);

        }
        else if (message.state == LiveChatMessage.MSG_STATE_SENDING)
        {
            // A repeated seqno replaces the map entry but adds a second entry to the seqno list.
            sendingMessages.put(message.seqno, message);
            addSeqNo(message.seqno);
        }
        else
            setFailMessage(message);
    }

    public static void setFailChatMessages(List<LiveChatMessage> lst)
    {
        if (lst==null || lst.isEmpty())
            return;

        for (LiveChatMessage message : lst)
            setFailMessage(message);
    }

	public static void setFailMessage(LiveChatMessage message)
	{
		// Any other state lands in failMessages; a message that was still sending also loses its
		// seqno entry, while one that never was sending is simply added.
		if (sendingMessages.containsKey(message.seqno))
		{
            sendingMessages.remove(message.seqno);
			try
			{
				removeSeqNo(message.seqno);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		failMessages.put(message.seqno, message);
	}
	
	public static String takeSeqNo()
	{
		// Peeks without removing: after addSeqNo("a") then addSeqNo("b") the list is [b, a] and
		// this returns "a"; an empty list gives an empty string.
		int cnt = seqNoList.size()-1;
		if (cnt < 0)
			return "";
		
		String strRet = seqNoList.get(cnt);

  		return strRet;
	}
		
    public static void updateUnRead(String uid, int count)
    {
        LiveChatMessage thisLiveChat = null;
        if (messageCache.containsKey(uid))
        {
            thisLiveChat = messageCache.get(uid);
            // Changes the count on the cached object in place, so every holder of that same object
            // sees it; an unknown uid is ignored.
            thisLiveChat.un_read = count;
        }
    }
}
