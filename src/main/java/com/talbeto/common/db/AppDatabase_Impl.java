/*
 * Creates the SQLite schema behind AppDatabase and checks it on each open. RoomOpenHelper calls
 * the delegate's createAllTables on a new file, onValidateSchema on later opens, and onPreMigrate
 * and onPostMigrate around migrations. contact holds the rows and contact_fts indexes four of its
 * text columns, with four triggers keeping the index in step with inserts, updates and deletes.
 * The invalidation tracker links the index to contact, and contactDao() hands out one
 * ContactDao_Impl per database.
 */
package com.talbeto.common.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.FtsTableInfo;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AppDatabase in the shape Room 2.6.1 generates it; written by hand, as no annotation processor
 * runs in this build.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile ContactDao _contactDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) declares schema version 1. The hash arguments after the delegate must equal the
    // one createAllTables stores in room_master_table, or Room rejects the file on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // rowid is declared INTEGER PRIMARY KEY, so Contact.id aliases SQLite's own rowid, which
        // contact_fts uses as its docid. talk is the only NOT NULL column, matching Contact's
        // primitive boolean.
        db.execSQL("CREATE TABLE IF NOT EXISTS `contact` (`rowid` INTEGER, `avatar` TEXT, `bigpic` TEXT, `nick` TEXT, `note` TEXT, `signature` TEXT, `firstChar` TEXT, `sex` INTEGER, `age` INTEGER, `description` TEXT, `voice` TEXT, `helloText` TEXT, `talk` INTEGER NOT NULL, `tags` TEXT, `creatorId` INTEGER, `creatorNick` TEXT, `content` TEXT, `lastcheck` INTEGER, `seq` INTEGER, `aiseq` INTEGER, PRIMARY KEY(`rowid`))");
        // content=`contact` makes an external-content FTS4 table: it stores only the index and
        // reads column text from contact by docid, so the triggers below must keep that index
        // current.
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `contact_fts` USING FTS4(`nick` TEXT, `note` TEXT, `description` TEXT, `tags` TEXT, content=`contact`)");
        // Before a contact row changes or goes, its old terms are removed from the index under
        // OLD.rowid, and after an insert or update the new text is indexed under NEW.rowid. The
        // delete has to run before the write because FTS4 reads the old text, still in contact, to
        // remove its terms.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_contact_fts_BEFORE_UPDATE BEFORE UPDATE ON `contact` BEGIN DELETE FROM `contact_fts` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_contact_fts_BEFORE_DELETE BEFORE DELETE ON `contact` BEGIN DELETE FROM `contact_fts` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_contact_fts_AFTER_UPDATE AFTER UPDATE ON `contact` BEGIN INSERT INTO `contact_fts`(`docid`, `nick`, `note`, `description`, `tags`) VALUES (NEW.`rowid`, NEW.`nick`, NEW.`note`, NEW.`description`, NEW.`tags`); END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_contact_fts_AFTER_INSERT AFTER INSERT ON `contact` BEGIN INSERT INTO `contact_fts`(`docid`, `nick`, `note`, `description`, `tags`) VALUES (NEW.`rowid`, NEW.`nick`, NEW.`note`, NEW.`description`, NEW.`tags`); END");
        // room_master_table keeps one row with the identity hash, which Room compares against the
        // hash given above on later opens.
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d004ebfbb425571c548e022904dbd2d')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Dropping contact also drops the sync triggers defined on it, so no trigger is left
        // pointing at the dropped index.
        db.execSQL("DROP TABLE IF EXISTS `contact`");
        db.execSQL("DROP TABLE IF EXISTS `contact_fts`");
        // Registered RoomDatabase.Callbacks, if any, hear of the destructive migration only after
        // both tables are gone.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The connection is stored and change tracking is set up before any user callback's onOpen
        // runs.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes the room_fts_content_sync triggers while migrations run, and onPostMigrate puts
        // the four back, so both places must change together with createAllTables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
        // These statements must stay identical to the trigger statements in createAllTables, or
        // migrated and fresh databases index differently.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_contact_fts_BEFORE_UPDATE BEFORE UPDATE ON `contact` BEGIN DELETE FROM `contact_fts` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_contact_fts_BEFORE_DELETE BEFORE DELETE ON `contact` BEGIN DELETE FROM `contact_fts` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_contact_fts_AFTER_UPDATE AFTER UPDATE ON `contact` BEGIN INSERT INTO `contact_fts`(`docid`, `nick`, `note`, `description`, `tags`) VALUES (NEW.`rowid`, NEW.`nick`, NEW.`note`, NEW.`description`, NEW.`tags`); END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_contact_fts_AFTER_INSERT AFTER INSERT ON `contact` BEGIN INSERT INTO `contact_fts`(`docid`, `nick`, `note`, `description`, `tags`) VALUES (NEW.`rowid`, NEW.`nick`, NEW.`note`, NEW.`description`, NEW.`tags`); END");
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // The expected contact table, compared with the layout read from the file. Each Column
        // gives its name, type, NOT NULL flag, position in the primary key (1 only for rowid) and
        // default.
        final HashMap<String, TableInfo.Column> _columnsContact = new HashMap<String, TableInfo.Column>(20);
        _columnsContact.put("rowid", new TableInfo.Column("rowid", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("bigpic", new TableInfo.Column("bigpic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("nick", new TableInfo.Column("nick", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("signature", new TableInfo.Column("signature", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("firstChar", new TableInfo.Column("firstChar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("sex", new TableInfo.Column("sex", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("age", new TableInfo.Column("age", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("voice", new TableInfo.Column("voice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("helloText", new TableInfo.Column("helloText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("talk", new TableInfo.Column("talk", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("creatorId", new TableInfo.Column("creatorId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("creatorNick", new TableInfo.Column("creatorNick", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("lastcheck", new TableInfo.Column("lastcheck", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("seq", new TableInfo.Column("seq", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("aiseq", new TableInfo.Column("aiseq", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContact = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContact = new TableInfo("contact", _columnsContact, _foreignKeysContact, _indicesContact);
        final TableInfo _existingContact = TableInfo.read(db, "contact");
        // Any difference fails validation, and Room reports this message with the expected and
        // found layouts.
        if (!_infoContact.equals(_existingContact)) {
          return new RoomOpenHelper.ValidationResult(false, "contact(com.talbeto.common.db.Contact).\n"
                  + " Expected:\n" + _infoContact + "\n"
                  + " Found:\n" + _existingContact);
        }
        // For the FTS table, only its column set and the options parsed from this creating SQL are
        // compared with what the file holds.
        final HashSet<String> _columnsContactFts = new HashSet<String>(4);
        _columnsContactFts.add("nick");
        _columnsContactFts.add("note");
        _columnsContactFts.add("description");
        _columnsContactFts.add("tags");
        final FtsTableInfo _infoContactFts = new FtsTableInfo("contact_fts", _columnsContactFts, "CREATE VIRTUAL TABLE IF NOT EXISTS `contact_fts` USING FTS4(`nick` TEXT, `note` TEXT, `description` TEXT, `tags` TEXT, content=`contact`)");
        final FtsTableInfo _existingContactFts = FtsTableInfo.read(db, "contact_fts");
        if (!_infoContactFts.equals(_existingContactFts)) {
          return new RoomOpenHelper.ValidationResult(false, "contact_fts.\n"
                  + " Expected:\n" + _infoContactFts + "\n"
                  + " Found:\n" + _existingContactFts);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5d004ebfbb425571c548e022904dbd2d", "5d004ebfbb425571c548e022904dbd2d");
    // Hands the callback to the configured SQLite helper factory, under the database name from the
    // configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // contact_fts is registered as a shadow of contact, so an observer of contact_fts also hears
    // of changes to contact, the table whose text it indexes. Both tables are watched, and there
    // are no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(1);
    _shadowTablesMap.put("contact_fts", "contact");
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contact","contact_fts");
  }

  @Override
  public void clearAllTables() {
    // Must not run on the main thread. The delete runs in one transaction, and the BEFORE DELETE
    // trigger clears the index row by row.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `contact`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction, a full WAL checkpoint runs, and VACUUM runs only when no outer
      // transaction is still open, since SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the converters ContactDao_Impl declares it needs, so Room can check them against those
    // supplied when the database is built.
    _typeConvertersMap.put(ContactDao.class, ContactDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Empty: schema version 1 has no auto-migrations or specs.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ContactDao contactDao() {
    // Double-checked creation. The volatile field lets later calls skip the lock once a DAO
    // exists, and the check inside the lock keeps two threads from each building one.
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new ContactDao_Impl(this);
        }
        return _contactDao;
      }
    }
  }
}
