/*
 * Persists contact records in a SQLite table named contact through Room and runs full-text search
 * over a companion contact_fts table. Writes go through three adapters and one reusable delete
 * statement, all built in the constructor. Each write runs in its own transaction, which is marked
 * successful only after the statement returns, so a thrown exception rolls it back. Reads bind
 * their arguments, open a cursor and copy each row column by column into new objects. The cursor
 * is closed and the query released in a finally block. The list queries sort with an expression
 * that puts contacts whose firstChar starts with '#' after all others.
 */
package com.talbeto.common.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ContactDao by mapping each method to fixed or runtime-built SQL. Every method first
 * asserts it is not inside a suspending transaction, so blocking calls here must not be made from
 * that context.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDao_Impl implements ContactDao {
  // Database that every query, statement and transaction in this class runs against; the adapters
  // below are bound to it as well.
  private final RoomDatabase __db;

  // Writes whole Contact rows with INSERT OR REPLACE and binds all 20 columns in the order they
  // are listed in its SQL.
  private final EntityInsertionAdapter<Contact> __insertionAdapterOfContact;

  // Deletes a row matched by the entity's id; only the id is bound, so the other fields of the
  // passed object play no part.
  private final EntityDeletionOrUpdateAdapter<Contact> __deletionAdapterOfContact;

  // Rewrites every column of the row whose rowid equals the entity's id, binding 21 values: 20 for
  // SET and the id again for WHERE.
  private final EntityDeletionOrUpdateAdapter<Contact> __updateAdapterOfContact;

  // Holds the single-id delete so the compiled statement can be reused across calls to deleteById;
  // each use must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Builds all write helpers up front from the given database. Each adapter's bind index must
  // match the position of its column in that adapter's SQL text, so reordering columns in one
  // place without the other would write values into the wrong columns.
  public ContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholder 1 takes the id, so a null id lets SQLite assign a new rowid while a non-null id
    // that already exists replaces that row.
    this.__insertionAdapterOfContact = new EntityInsertionAdapter<Contact>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a rowid conflict into a delete of the old row followed by the insert,
        // instead of an error, so re-inserting a known contact overwrites it.
        return "INSERT OR REPLACE INTO `contact` (`rowid`,`avatar`,`bigpic`,`nick`,`note`,`signature`,`firstChar`,`sex`,`age`,`description`,`voice`,`helloText`,`talk`,`tags`,`creatorId`,`creatorNick`,`content`,`lastcheck`,`seq`,`aiseq`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        // Every nullable field follows the same pattern: bindNull when absent, otherwise bindLong
        // for numeric fields and bindString for text, so SQL NULL is preserved both ways.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.avatar == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.avatar);
        }
        if (value.bigpic == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.bigpic);
        }
        if (value.nick == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.nick);
        }
        if (value.note == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.note);
        }
        if (value.signature == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.signature);
        }
        if (value.firstChar == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.firstChar);
        }
        if (value.sex == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.sex);
        }
        if (value.age == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.age);
        }
        if (value.description == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.description);
        }
        if (value.voice == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.voice);
        }
        if (value.helloText == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.helloText);
        }
        // talk is a primitive boolean and is never null; it is stored as 1 for true and 0 for
        // false.
        final int _tmp;
        _tmp = value.talk ? 1 : 0;
        stmt.bindLong(13, _tmp);
        if (value.tags == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.tags);
        }
        if (value.creatorId == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.creatorId);
        }
        if (value.creatorNick == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.creatorNick);
        }
        if (value.content == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.content);
        }
        if (value.lastcheck == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.lastcheck);
        }
        if (value.seq == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.seq);
        }
        if (value.aiseq == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.aiseq);
        }
      }
    };
    // Only the key is needed to delete, so this adapter's bind writes placeholder 1 alone.
    this.__deletionAdapterOfContact = new EntityDeletionOrUpdateAdapter<Contact>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `contact` WHERE `rowid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        // With a null id the WHERE clause compares rowid to NULL, which matches no row, so nothing
        // is deleted.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    // Used by update; the entity's own id selects the target row.
    this.__updateAdapterOfContact = new EntityDeletionOrUpdateAdapter<Contact>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint violation fail the statement and undo its changes,
        // unlike the REPLACE behaviour of the insert adapter.
        return "UPDATE OR ABORT `contact` SET `rowid` = ?,`avatar` = ?,`bigpic` = ?,`nick` = ?,`note` = ?,`signature` = ?,`firstChar` = ?,`sex` = ?,`age` = ?,`description` = ?,`voice` = ?,`helloText` = ?,`talk` = ?,`tags` = ?,`creatorId` = ?,`creatorNick` = ?,`content` = ?,`lastcheck` = ?,`seq` = ?,`aiseq` = ? WHERE `rowid` = ?";
      }

      // Placeholders 1 to 20 mirror the insert adapter's bind exactly; 21 repeats the id for the
      // WHERE clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.avatar == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.avatar);
        }
        if (value.bigpic == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.bigpic);
        }
        if (value.nick == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.nick);
        }
        if (value.note == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.note);
        }
        if (value.signature == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.signature);
        }
        if (value.firstChar == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.firstChar);
        }
        if (value.sex == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.sex);
        }
        if (value.age == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.age);
        }
        if (value.description == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.description);
        }
        if (value.voice == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.voice);
        }
        if (value.helloText == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.helloText);
        }
        final int _tmp;
        _tmp = value.talk ? 1 : 0;
        stmt.bindLong(13, _tmp);
        if (value.tags == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.tags);
        }
        if (value.creatorId == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.creatorId);
        }
        if (value.creatorNick == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.creatorNick);
        }
        if (value.content == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.content);
        }
        if (value.lastcheck == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.lastcheck);
        }
        if (value.seq == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.seq);
        }
        if (value.aiseq == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.aiseq);
        }
        // Binding the id a second time selects the row; since SET also writes the same id to
        // rowid, the key stays unchanged. A null id matches no row.
        if (value.id == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.id);
        }
      }
    };
    // The SQL never varies, so one statement can be shared; deleteByIds cannot use this pattern
    // because its placeholder count changes per call.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from contact where rowid = ?";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insert(final Contact... contactArray) {
    // Each insert overload wraps the adapter call in a transaction, so a batch is all-or-nothing:
    // if any row fails, none of the batch is kept.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per input contact, in input order; for a contact with a null id this is
      // the rowid SQLite assigned.
      List<Long> _result = __insertionAdapterOfContact.insertAndReturnIdsList(contactArray);
      // Marking success before endTransaction is what commits; an exception skips this line and
      // endTransaction then rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and failure so the transaction is always closed.
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<Contact> contacts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same as the varargs overload but takes a List; an empty list still opens and commits an
      // empty transaction and returns an empty list.
      List<Long> _result = __insertionAdapterOfContact.insertAndReturnIdsList(contacts);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Single-row insert returning the new or replaced row id, boxed from the adapter's primitive
  // long result.
  @Override
  public Long insert(final Contact contact) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfContact.insertAndReturnId(contact);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes by the contact's id only; a contact whose row no longer exists causes no error and
  // simply affects zero rows.
  @Override
  public void delete(final Contact contact) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfContact.handle(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<Contact> contacts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All deletions in the list share one transaction, so either every matching row goes or none
      // does.
      __deletionAdapterOfContact.handleMultiple(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites every stored column with the object's current values; fields left null in the
  // object become NULL in the row.
  @Override
  public void update(final Contact contact) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfContact.handle(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes one row by key without needing a Contact object; a null aid deletes nothing since
  // rowid = NULL is never true.
  @Override
  public void deleteById(final Long aid) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared statement for this call. Binding happens before the transaction opens, and
    // the release in finally returns it for later calls.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    if (aid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, aid);
    }
    // The delete runs inside its own transaction even though it is one statement, matching the
    // other write methods.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the shared statement is handed back even when the delete
      // throws.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Reads every contact sorted by a computed key. For firstChar "B" the key is "aB"; for "#" it is
  // "z#". Since 'a' sorts before 'z', all '#' entries come last. A NULL firstChar makes the key
  // NULL, which SQLite sorts first in ascending order.
  @Override
  public List<Contact> getAll() {
    final String _sql = "select *, (case when substr(firstChar, 1, 1) = '#' then 'z' else 'a' end) || firstChar as sortFirstChar from contact order by sortFirstChar asc";
    // The query takes no arguments, hence zero bind slots; the statement object is returned to
    // Room's pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passes false so the cursor is not copied before reading, and null so the query cannot be
    // cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop. The extra sortFirstChar
      // column from select * plus the alias is not mapped. A missing column throws here, before
      // any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfBigpic = CursorUtil.getColumnIndexOrThrow(_cursor, "bigpic");
      final int _cursorIndexOfNick = CursorUtil.getColumnIndexOrThrow(_cursor, "nick");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfFirstChar = CursorUtil.getColumnIndexOrThrow(_cursor, "firstChar");
      final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "voice");
      final int _cursorIndexOfHelloText = CursorUtil.getColumnIndexOrThrow(_cursor, "helloText");
      final int _cursorIndexOfTalk = CursorUtil.getColumnIndexOrThrow(_cursor, "talk");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorId");
      final int _cursorIndexOfCreatorNick = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorNick");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfLastcheck = CursorUtil.getColumnIndexOrThrow(_cursor, "lastcheck");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfAiseq = CursorUtil.getColumnIndexOrThrow(_cursor, "aiseq");
      // Sized from the row count up front; the loop then walks every row once, in the query's sort
      // order.
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item;
        _item = new Contact();
        // Each column is checked for NULL before reading, so nullable fields come back as null
        // rather than as 0 or an empty value.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _item.avatar = null;
        } else {
          _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        if (_cursor.isNull(_cursorIndexOfBigpic)) {
          _item.bigpic = null;
        } else {
          _item.bigpic = _cursor.getString(_cursorIndexOfBigpic);
        }
        if (_cursor.isNull(_cursorIndexOfNick)) {
          _item.nick = null;
        } else {
          _item.nick = _cursor.getString(_cursorIndexOfNick);
        }
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _item.note = null;
        } else {
          _item.note = _cursor.getString(_cursorIndexOfNote);
        }
        if (_cursor.isNull(_cursorIndexOfSignature)) {
          _item.signature = null;
        } else {
          _item.signature = _cursor.getString(_cursorIndexOfSignature);
        }
        if (_cursor.isNull(_cursorIndexOfFirstChar)) {
          _item.firstChar = null;
        } else {
          _item.firstChar = _cursor.getString(_cursorIndexOfFirstChar);
        }
        if (_cursor.isNull(_cursorIndexOfSex)) {
          _item.sex = null;
        } else {
          _item.sex = _cursor.getInt(_cursorIndexOfSex);
        }
        if (_cursor.isNull(_cursorIndexOfAge)) {
          _item.age = null;
        } else {
          _item.age = _cursor.getInt(_cursorIndexOfAge);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfVoice)) {
          _item.voice = null;
        } else {
          _item.voice = _cursor.getString(_cursorIndexOfVoice);
        }
        if (_cursor.isNull(_cursorIndexOfHelloText)) {
          _item.helloText = null;
        } else {
          _item.helloText = _cursor.getString(_cursorIndexOfHelloText);
        }
        // talk is read without a NULL check; 0 becomes false and any nonzero value becomes true.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTalk);
        _item.talk = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _item.tags = null;
        } else {
          _item.tags = _cursor.getString(_cursorIndexOfTags);
        }
        if (_cursor.isNull(_cursorIndexOfCreatorId)) {
          _item.creatorId = null;
        } else {
          // creatorId is read as an int although it is bound with bindLong on write.
          _item.creatorId = _cursor.getInt(_cursorIndexOfCreatorId);
        }
        if (_cursor.isNull(_cursorIndexOfCreatorNick)) {
          _item.creatorNick = null;
        } else {
          _item.creatorNick = _cursor.getString(_cursorIndexOfCreatorNick);
        }
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _item.content = null;
        } else {
          _item.content = _cursor.getString(_cursorIndexOfContent);
        }
        if (_cursor.isNull(_cursorIndexOfLastcheck)) {
          _item.lastcheck = null;
        } else {
          _item.lastcheck = _cursor.getLong(_cursorIndexOfLastcheck);
        }
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _item.seq = null;
        } else {
          _item.seq = _cursor.getLong(_cursorIndexOfSeq);
        }
        if (_cursor.isNull(_cursorIndexOfAiseq)) {
          _item.aiseq = null;
        } else {
          _item.aiseq = _cursor.getLong(_cursorIndexOfAiseq);
        }
        // Each row becomes a new Contact, so the list holds no shared instances.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Fetches the contacts whose rowid appears in ids, using the same '#'-last ordering as getAll
  // rather than the order of ids. Duplicate ids yield one row each, and ids with no row are
  // silently absent.
  @Override
  public List<Contact> getListByIds(final List<Long> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The SQL is built per call because the number of placeholders depends on ids.size(). Example:
    // three ids produce "in (?,?,?)".
    _stringBuilder.append("select *, (case when  substr(firstChar, 1, 1) = '#' then 'z' else 'a' end) || firstChar as sortFirstChar from contact where rowid in (");
    final int _inputSize = ids.size();
    // With an empty list this writes no placeholders, giving "in ()", which SQLite treats as
    // matching nothing, so an empty list is returned.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") order by sortFirstChar asc");
    final String _sql = _stringBuilder.toString();
    // One bind slot per id; there are no other arguments in this query.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in list order to placeholders 1..n; a null entry binds NULL, which matches no
    // row.
    for (Long _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The statement is fully bound before the assertion and the query, so a failed assertion
    // leaves no open cursor.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfBigpic = CursorUtil.getColumnIndexOrThrow(_cursor, "bigpic");
      final int _cursorIndexOfNick = CursorUtil.getColumnIndexOrThrow(_cursor, "nick");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfFirstChar = CursorUtil.getColumnIndexOrThrow(_cursor, "firstChar");
      final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "voice");
      final int _cursorIndexOfHelloText = CursorUtil.getColumnIndexOrThrow(_cursor, "helloText");
      final int _cursorIndexOfTalk = CursorUtil.getColumnIndexOrThrow(_cursor, "talk");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorId");
      final int _cursorIndexOfCreatorNick = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorNick");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfLastcheck = CursorUtil.getColumnIndexOrThrow(_cursor, "lastcheck");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfAiseq = CursorUtil.getColumnIndexOrThrow(_cursor, "aiseq");
      // Rows are mapped exactly as in getAll; the local names carry a _1 suffix only because _item
      // is already the loop variable above.
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item_1;
        _item_1 = new Contact();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item_1.id = null;
        } else {
          _item_1.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _item_1.avatar = null;
        } else {
          _item_1.avatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        if (_cursor.isNull(_cursorIndexOfBigpic)) {
          _item_1.bigpic = null;
        } else {
          _item_1.bigpic = _cursor.getString(_cursorIndexOfBigpic);
        }
        if (_cursor.isNull(_cursorIndexOfNick)) {
          _item_1.nick = null;
        } else {
          _item_1.nick = _cursor.getString(_cursorIndexOfNick);
        }
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _item_1.note = null;
        } else {
          _item_1.note = _cursor.getString(_cursorIndexOfNote);
        }
        if (_cursor.isNull(_cursorIndexOfSignature)) {
          _item_1.signature = null;
        } else {
          _item_1.signature = _cursor.getString(_cursorIndexOfSignature);
        }
        if (_cursor.isNull(_cursorIndexOfFirstChar)) {
          _item_1.firstChar = null;
        } else {
          _item_1.firstChar = _cursor.getString(_cursorIndexOfFirstChar);
        }
        if (_cursor.isNull(_cursorIndexOfSex)) {
          _item_1.sex = null;
        } else {
          _item_1.sex = _cursor.getInt(_cursorIndexOfSex);
        }
        if (_cursor.isNull(_cursorIndexOfAge)) {
          _item_1.age = null;
        } else {
          _item_1.age = _cursor.getInt(_cursorIndexOfAge);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item_1.description = null;
        } else {
          _item_1.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfVoice)) {
          _item_1.voice = null;
        } else {
          _item_1.voice = _cursor.getString(_cursorIndexOfVoice);
        }
        if (_cursor.isNull(_cursorIndexOfHelloText)) {
          _item_1.helloText = null;
        } else {
          _item_1.helloText = _cursor.getString(_cursorIndexOfHelloText);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTalk);
        _item_1.talk = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _item_1.tags = null;
        } else {
          _item_1.tags = _cursor.getString(_cursorIndexOfTags);
        }
        if (_cursor.isNull(_cursorIndexOfCreatorId)) {
          _item_1.creatorId = null;
        } else {
          _item_1.creatorId = _cursor.getInt(_cursorIndexOfCreatorId);
        }
        if (_cursor.isNull(_cursorIndexOfCreatorNick)) {
          _item_1.creatorNick = null;
        } else {
          _item_1.creatorNick = _cursor.getString(_cursorIndexOfCreatorNick);
        }
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _item_1.content = null;
        } else {
          _item_1.content = _cursor.getString(_cursorIndexOfContent);
        }
        if (_cursor.isNull(_cursorIndexOfLastcheck)) {
          _item_1.lastcheck = null;
        } else {
          _item_1.lastcheck = _cursor.getLong(_cursorIndexOfLastcheck);
        }
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _item_1.seq = null;
        } else {
          _item_1.seq = _cursor.getLong(_cursorIndexOfSeq);
        }
        if (_cursor.isNull(_cursorIndexOfAiseq)) {
          _item_1.aiseq = null;
        } else {
          _item_1.aiseq = _cursor.getLong(_cursorIndexOfAiseq);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the contact with the given rowid, or null when no row matches, including when id
  // itself is null.
  @Override
  public Contact getById(final Long id) {
    // Unlike the list queries this selects no sort column, so the cursor holds only the table's
    // own columns.
    final String _sql = "select * from contact where rowid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfBigpic = CursorUtil.getColumnIndexOrThrow(_cursor, "bigpic");
      final int _cursorIndexOfNick = CursorUtil.getColumnIndexOrThrow(_cursor, "nick");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfFirstChar = CursorUtil.getColumnIndexOrThrow(_cursor, "firstChar");
      final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "voice");
      final int _cursorIndexOfHelloText = CursorUtil.getColumnIndexOrThrow(_cursor, "helloText");
      final int _cursorIndexOfTalk = CursorUtil.getColumnIndexOrThrow(_cursor, "talk");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorId");
      final int _cursorIndexOfCreatorNick = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorNick");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfLastcheck = CursorUtil.getColumnIndexOrThrow(_cursor, "lastcheck");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfAiseq = CursorUtil.getColumnIndexOrThrow(_cursor, "aiseq");
      final Contact _result;
      // Only the first row is read; rowid is unique, so at most one row can match anyway.
      if(_cursor.moveToFirst()) {
        _result = new Contact();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _result.avatar = null;
        } else {
          _result.avatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        if (_cursor.isNull(_cursorIndexOfBigpic)) {
          _result.bigpic = null;
        } else {
          _result.bigpic = _cursor.getString(_cursorIndexOfBigpic);
        }
        if (_cursor.isNull(_cursorIndexOfNick)) {
          _result.nick = null;
        } else {
          _result.nick = _cursor.getString(_cursorIndexOfNick);
        }
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _result.note = null;
        } else {
          _result.note = _cursor.getString(_cursorIndexOfNote);
        }
        if (_cursor.isNull(_cursorIndexOfSignature)) {
          _result.signature = null;
        } else {
          _result.signature = _cursor.getString(_cursorIndexOfSignature);
        }
        if (_cursor.isNull(_cursorIndexOfFirstChar)) {
          _result.firstChar = null;
        } else {
          _result.firstChar = _cursor.getString(_cursorIndexOfFirstChar);
        }
        if (_cursor.isNull(_cursorIndexOfSex)) {
          _result.sex = null;
        } else {
          _result.sex = _cursor.getInt(_cursorIndexOfSex);
        }
        if (_cursor.isNull(_cursorIndexOfAge)) {
          _result.age = null;
        } else {
          _result.age = _cursor.getInt(_cursorIndexOfAge);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfVoice)) {
          _result.voice = null;
        } else {
          _result.voice = _cursor.getString(_cursorIndexOfVoice);
        }
        if (_cursor.isNull(_cursorIndexOfHelloText)) {
          _result.helloText = null;
        } else {
          _result.helloText = _cursor.getString(_cursorIndexOfHelloText);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTalk);
        _result.talk = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _result.tags = null;
        } else {
          _result.tags = _cursor.getString(_cursorIndexOfTags);
        }
        if (_cursor.isNull(_cursorIndexOfCreatorId)) {
          _result.creatorId = null;
        } else {
          _result.creatorId = _cursor.getInt(_cursorIndexOfCreatorId);
        }
        if (_cursor.isNull(_cursorIndexOfCreatorNick)) {
          _result.creatorNick = null;
        } else {
          _result.creatorNick = _cursor.getString(_cursorIndexOfCreatorNick);
        }
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _result.content = null;
        } else {
          _result.content = _cursor.getString(_cursorIndexOfContent);
        }
        if (_cursor.isNull(_cursorIndexOfLastcheck)) {
          _result.lastcheck = null;
        } else {
          _result.lastcheck = _cursor.getLong(_cursorIndexOfLastcheck);
        }
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _result.seq = null;
        } else {
          _result.seq = _cursor.getLong(_cursorIndexOfSeq);
        }
        if (_cursor.isNull(_cursorIndexOfAiseq)) {
          _result.aiseq = null;
        } else {
          _result.aiseq = _cursor.getLong(_cursorIndexOfAiseq);
        }
      } else {
        // An empty cursor yields null rather than an empty Contact, so callers must handle null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the contact with the highest seq, or null if the table is empty. In SQLite NULL sorts
  // below every number, so rows with a NULL seq are picked only when no row has a seq.
  @Override
  public Contact fetchLastSeqContact() {
    // LIMIT 1 keeps just the top row; when several rows share the highest seq, which of them comes
    // back is not fixed by this query.
    final String _sql = "select * from contact order by seq desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfBigpic = CursorUtil.getColumnIndexOrThrow(_cursor, "bigpic");
      final int _cursorIndexOfNick = CursorUtil.getColumnIndexOrThrow(_cursor, "nick");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfFirstChar = CursorUtil.getColumnIndexOrThrow(_cursor, "firstChar");
      final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "voice");
      final int _cursorIndexOfHelloText = CursorUtil.getColumnIndexOrThrow(_cursor, "helloText");
      final int _cursorIndexOfTalk = CursorUtil.getColumnIndexOrThrow(_cursor, "talk");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorId");
      final int _cursorIndexOfCreatorNick = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorNick");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfLastcheck = CursorUtil.getColumnIndexOrThrow(_cursor, "lastcheck");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfAiseq = CursorUtil.getColumnIndexOrThrow(_cursor, "aiseq");
      final Contact _result;
      // Maps the single row the same way as getById.
      if(_cursor.moveToFirst()) {
        _result = new Contact();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _result.avatar = null;
        } else {
          _result.avatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        if (_cursor.isNull(_cursorIndexOfBigpic)) {
          _result.bigpic = null;
        } else {
          _result.bigpic = _cursor.getString(_cursorIndexOfBigpic);
        }
        if (_cursor.isNull(_cursorIndexOfNick)) {
          _result.nick = null;
        } else {
          _result.nick = _cursor.getString(_cursorIndexOfNick);
        }
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _result.note = null;
        } else {
          _result.note = _cursor.getString(_cursorIndexOfNote);
        }
        if (_cursor.isNull(_cursorIndexOfSignature)) {
          _result.signature = null;
        } else {
          _result.signature = _cursor.getString(_cursorIndexOfSignature);
        }
        if (_cursor.isNull(_cursorIndexOfFirstChar)) {
          _result.firstChar = null;
        } else {
          _result.firstChar = _cursor.getString(_cursorIndexOfFirstChar);
        }
        if (_cursor.isNull(_cursorIndexOfSex)) {
          _result.sex = null;
        } else {
          _result.sex = _cursor.getInt(_cursorIndexOfSex);
        }
        if (_cursor.isNull(_cursorIndexOfAge)) {
          _result.age = null;
        } else {
          _result.age = _cursor.getInt(_cursorIndexOfAge);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfVoice)) {
          _result.voice = null;
        } else {
          _result.voice = _cursor.getString(_cursorIndexOfVoice);
        }
        if (_cursor.isNull(_cursorIndexOfHelloText)) {
          _result.helloText = null;
        } else {
          _result.helloText = _cursor.getString(_cursorIndexOfHelloText);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTalk);
        _result.talk = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _result.tags = null;
        } else {
          _result.tags = _cursor.getString(_cursorIndexOfTags);
        }
        if (_cursor.isNull(_cursorIndexOfCreatorId)) {
          _result.creatorId = null;
        } else {
          _result.creatorId = _cursor.getInt(_cursorIndexOfCreatorId);
        }
        if (_cursor.isNull(_cursorIndexOfCreatorNick)) {
          _result.creatorNick = null;
        } else {
          _result.creatorNick = _cursor.getString(_cursorIndexOfCreatorNick);
        }
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _result.content = null;
        } else {
          _result.content = _cursor.getString(_cursorIndexOfContent);
        }
        if (_cursor.isNull(_cursorIndexOfLastcheck)) {
          _result.lastcheck = null;
        } else {
          _result.lastcheck = _cursor.getLong(_cursorIndexOfLastcheck);
        }
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _result.seq = null;
        } else {
          _result.seq = _cursor.getLong(_cursorIndexOfSeq);
        }
        if (_cursor.isNull(_cursorIndexOfAiseq)) {
          _result.aiseq = null;
        } else {
          _result.aiseq = _cursor.getLong(_cursorIndexOfAiseq);
        }
      } else {
        // No rows means there is no contact with any seq ordering to report.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs a full-text MATCH against contact_fts and returns a page of lightweight results carrying
  // id, avatar, nick, note and a highlighted snippet instead of full Contact objects.
  @Override
  public List<ContactWithSnippet> queryFtsWithSnippet(final String query, final int limit,
      final int offset) {
    // The join ties each FTS hit back to its contact by rowid. snippet() wraps matched terms in
    // '<gwd>' and '</gwd>' and marks elided text with '...'. Results use the same '#'-last
    // ordering before paging.
    final String _sql = "select contact.rowid, contact.avatar, contact.nick, contact.note, snippet(contact_fts, '<gwd>', '</gwd>', '...') as snippet,  (case when  substr(contact.firstChar, 1, 1) = '#' then 'z' else 'a' end) || contact.firstChar as sortFirstChar  from contact join contact_fts on contact.rowid = contact_fts.rowid where contact_fts match ? order by sortFirstChar asc limit ? offset?";
    // Three bind slots: the match expression, then limit, then offset.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null query binds NULL to MATCH, which matches no rows.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // Paging is applied after sorting: limit 20 with offset 40 returns the 41st to 60th matches.
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are read by fixed position 0 to 4, following the select list. The sortFirstChar
      // column at position 5 is used only for ordering and is never read, so reordering the select
      // list would shift these positions.
      final List<ContactWithSnippet> _result = new ArrayList<ContactWithSnippet>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactWithSnippet _item;
        _item = new ContactWithSnippet();
        if (_cursor.isNull(0)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(0);
        }
        if (_cursor.isNull(1)) {
          _item.avatar = null;
        } else {
          _item.avatar = _cursor.getString(1);
        }
        if (_cursor.isNull(2)) {
          _item.nick = null;
        } else {
          _item.nick = _cursor.getString(2);
        }
        if (_cursor.isNull(3)) {
          _item.note = null;
        } else {
          _item.note = _cursor.getString(3);
        }
        if (_cursor.isNull(4)) {
          _item.snippet = null;
        } else {
          _item.snippet = _cursor.getString(4);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deletes all rows whose rowid is in ids as one transaction; an empty list compiles "in ()" and
  // deletes nothing.
  @Override
  public void deleteByIds(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Built per call because the placeholder count varies, so this cannot reuse a shared statement
    // as deleteById does.
    _stringBuilder.append("delete from contact where rowid in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // A fresh statement is compiled for each call from the assembled SQL; for two ids it is
    // "delete from contact where rowid in (?,?)".
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Ids bind to placeholders 1..n in list order; null entries bind NULL and match no row.
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The whole multi-row delete commits together or rolls back together.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // This DAO maps every column with built-in cursor getters and bind calls, so it declares no type
  // converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
