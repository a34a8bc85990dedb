/*
 * Opens the single Room database lazily on first use and gives access to its ContactDao, plus a
 * lookup that runs on a new thread.
 */
package com.talbeto.common.db;

import androidx.room.Room;

import com.talbeto.common.AppApplication;

public class DbHelper {

    public interface OpComplete<T> {
        void onComplete(T result);
    }

    private static volatile AppDatabase database;

    public static AppDatabase getDatabase() {
        // Double-checked locking on the volatile field builds the database once, even under
        // concurrent first calls.
        if (database == null) {
            synchronized (DbHelper.class) {
                if (database == null) {
                    database = Room.databaseBuilder(AppApplication.getInstance(), AppDatabase.class, "talbeto.db").build();
                }
            }
        }
        return database;
    }

    public static ContactDao getContactDao() {
        return getDatabase().contactDao();
    }

    /** Loads the contact off the main thread and hands it, or null, to opComplete there. */
    public static void getContactById(Long aid, OpComplete<Contact> opComplete) {
        new Thread(() -> opComplete.onComplete(getContactDao().getById(aid))).start();
    }
}
