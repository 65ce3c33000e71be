/*
 * Writes one NoticeReply to the database inside a transaction. endTransaction sits in finally so
 * it runs even if the insert throws, and setTransactionSuccessful is reached only when the insert
 * returns normally.
 */
package net.brabevel.oitalk.api;

import net.brabevel.oitalk.api.model.NoticeReply;
import net.brabevel.oitalk.database.DBManager;

class NoticeReplyStoreTask implements Runnable
{
	final NoticeReplyWriteListener listener;
	final NoticeReply    noticeReply;
	
	NoticeReplyStoreTask(NoticeReplyWriteListener listener, NoticeReply noticeReply)
	{
		this.listener    = listener;
		this.noticeReply = noticeReply;
	}

	@Override
	public void run() 
	{
		try
		{
			DBManager.getInstance().beginTransaction();
			DBManager.getInstance().insertNoticeReply(noticeReply, false);
			DBManager.getInstance().setTransactionSuccessful();
		}
		finally
		{
			DBManager.getInstance().endTransaction();
		}		
	}
}
