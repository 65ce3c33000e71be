/*
 * Runs on the thread CategoriesListener starts, with all its writes inside one database
 * transaction.
 */
package net.brabevel.oitalk.api;

import net.brabevel.oitalk.database.DBManager;

/**
 * Writes synced categories and their sync_dt under groupId.
 */
class CategoriesSaveTask implements Runnable {
    CategoriesListener listener;
    private Api.Categories.Data d;

    CategoriesSaveTask(CategoriesListener listener, Api.Categories.Data d) {
        this.listener = listener;
        this.d = d;
    }

    @Override
    public void run() {
        try {
            DBManager.getInstance().beginTransaction();

            // When clearBeforeSave is set, deleteCategorys runs for the group before the insert,
            // so the delete and the insert share one transaction.
            if (listener.clearBeforeSave) {
                DBManager.getInstance().deleteCategorys(listener.groupId, "");
            }

            DBManager.getInstance().insertCategories(listener.groupId, "", d.categories, d.sync_dt, false);

            // If a call above throws, this mark is skipped and the finally block ends the
            // transaction without it; the exception still leaves run.
            DBManager.getInstance().setTransactionSuccessful();
        }
        finally {
            DBManager.getInstance().endTransaction();
        }
    }
}
