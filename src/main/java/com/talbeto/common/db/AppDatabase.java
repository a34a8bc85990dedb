package com.talbeto.common.db;

import androidx.room.RoomDatabase;

/**
 * The app's database: table contact, and its full-text index contact_fts (FTS4 over nick, note,
 * description and tags, with contact as its content). AppDatabase_Impl creates the schema.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract ContactDao contactDao();
}
