/*
 * Room DAO over contact and its full-text index; inserts replace any row with the same rowid, and
 * list queries sort by firstChar with '#' keys last.
 */
package com.talbeto.common.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ContactDao {
    /**
     * The returned values are the rowids written, one per contact, in order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insert(Contact... contactArray);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insert(List<Contact> contacts);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(Contact contact);

    @Delete
    void delete(Contact contact);

    @Delete
    void delete(List<Contact> contacts);

    @Update
    void update(Contact contact);

    @Query("delete from contact where rowid = :aid")
    void deleteById(Long aid);

    /**
     * sortFirstChar prefixes 'a', or 'z' when firstChar starts with '#': 'B' sorts as 'aB' and
     * '#1' as 'z#1', after every letter; a null firstChar gives null, which sorts first.
     */
    @Query("select *, (case when substr(firstChar, 1, 1) = '#' then 'z' else 'a' end) || firstChar as sortFirstChar from contact order by sortFirstChar asc")
    List<Contact> getAll();

    @Query("select *, (case when  substr(firstChar, 1, 1) = '#' then 'z' else 'a' end) || firstChar as sortFirstChar from contact where rowid in (:ids) order by sortFirstChar asc")
    List<Contact> getListByIds(List<Long> ids);

    @Query("select * from contact where rowid = :id")
    Contact getById(Long id);

    @Query("select * from contact order by seq desc limit 1")
    Contact fetchLastSeqContact();

    /**
     * query is an FTS4 MATCH expression; snippet() wraps matched terms in <gwd> and </gwd>, with
     * '...' where text is cut; limit and offset page the results.
     */
    @Query("select contact.rowid, contact.avatar, contact.nick, contact.note, snippet(contact_fts, '<gwd>', '</gwd>', '...') as snippet,  (case when  substr(contact.firstChar, 1, 1) = '#' then 'z' else 'a' end) || contact.firstChar as sortFirstChar  from contact join contact_fts on contact.rowid = contact_fts.rowid where contact_fts match :query order by sortFirstChar asc limit :limit offset :offset")
    List<ContactWithSnippet> queryFtsWithSnippet(String query, int limit, int offset);

    @Query("delete from contact where rowid in (:ids)")
    void deleteByIds(List<Long> ids);
}
