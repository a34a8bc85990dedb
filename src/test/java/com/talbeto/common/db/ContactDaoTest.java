/*
 * Tests ContactDao on the database that AppTestBase starts with. It covers inserts of one contact,
 * a list and varargs, replacing by id, update, four kinds of delete, list order, lookups, the
 * highest-seq contact, and full-text search with snippets and paging. Every DAO call goes through
 * offMain. Most tests check the search index as well as the rows, so a row change that leaves the
 * index stale fails.
 */
package com.talbeto.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talbeto.common.AppTestBase;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class ContactDaoTest extends AppTestBase {

    private ContactDao dao;

    @Before
    public void openDao() {
        dao = DbHelper.getContactDao();
    }

    /**
     * The note is derived from the nick; every other field keeps its default.
     */
    private static Contact contact(long id, String nick, String firstChar, Long seq) {
        Contact contact = new Contact();
        contact.id = id;
        contact.nick = nick;
        contact.firstChar = firstChar;
        contact.seq = seq;
        contact.note = "note of " + nick;
        return contact;
    }

    private List<String> nicks(List<Contact> contacts) {
        return contacts.stream().map(c -> c.nick).collect(Collectors.toList());
    }

    @Test
    public void saveOneListAndArrayAndReplaceById() throws Exception {
        offMain(() -> dao.insert(contact(1, "Ann", "A", 1L)));
        offMain(() -> dao.insert(Arrays.asList(contact(2, "Bob", "B", 2L), contact(3, "Cid", "C", 3L))));
        // The varargs insert returns the row ids in argument order. Existing id 1 is replaced, not
        // rejected.
        List<Long> ids = offMain(() -> dao.insert(contact(4, "Dan", "D", 4L), contact(1, "Amy", "A", 5L)));
        assertEquals(Arrays.asList(4L, 1L), ids);
        // getAll orders by first letter, so Amy takes Ann's place at the head.
        assertEquals(Arrays.asList("Amy", "Bob", "Cid", "Dan"), nicks(offMain(dao::getAll)));
        // the replaced row is found by search under its new text only
        assertEquals(1, offMain(() -> dao.queryFtsWithSnippet("Amy", 10, 0)).size());
        assertEquals(0, offMain(() -> dao.queryFtsWithSnippet("Ann", 10, 0)).size());
    }

    @Test
    public void updateRewritesTheRowAndItsIndex() throws Exception {
        offMain(() -> dao.insert(contact(1, "Ann", "A", 1L)));
        Contact changed = contact(1, "Eve", "E", 9L);
        changed.talk = true;
        offMain(() -> {
            dao.update(changed);
            return null;
        });
        Contact read = offMain(() -> dao.getById(1L));
        assertEquals("Eve", read.nick);
        assertEquals(true, read.talk);
        assertEquals(1, offMain(() -> dao.queryFtsWithSnippet("Eve", 10, 0)).size());
    }

    @Test
    public void deleteByObjectListIdAndIds() throws Exception {
        offMain(() -> dao.insert(contact(1, "A1", "A", 1L), contact(2, "A2", "A", 1L), contact(3, "A3", "A", 1L),
                contact(4, "A4", "A", 1L), contact(5, "A5", "A", 1L), contact(6, "A6", "A", 1L)));
        offMain(() -> {
            // Delete by object goes by id: the empty nick and null seq don't stop row 1 from
            // going.
            dao.delete(contact(1, "", "", null));
            dao.delete(Arrays.asList(contact(2, "", "", null)));
            dao.deleteById(3L);
            dao.deleteByIds(Arrays.asList(4L, 5L));
            return null;
        });
        assertEquals(Arrays.asList("A6"), nicks(offMain(dao::getAll)));
        assertEquals(0, offMain(() -> dao.queryFtsWithSnippet("A1", 10, 0)).size());
    }

    @Test
    public void listsAreInFirstLetterOrderWithHashLast() throws Exception {
        offMain(() -> dao.insert(contact(1, "hash", "#", 1L), contact(2, "zed", "Z", 2L),
                contact(3, "abe", "A", 3L), contact(4, "bea", "B", 4L)));
        // The "#" contact sorts after Z, and getListByIds keeps that order rather than the order
        // of the ids given.
        assertEquals(Arrays.asList("abe", "bea", "zed", "hash"), nicks(offMain(dao::getAll)));
        assertEquals(Arrays.asList("bea", "zed", "hash"), nicks(offMain(() -> dao.getListByIds(Arrays.asList(1L, 2L, 4L)))));
    }

    @Test
    public void loadOneByIdAndForTheCall() throws Exception {
        offMain(() -> dao.insert(contact(5, "Fay", "F", 1L)));
        assertEquals("Fay", offMain(() -> dao.getById(5L)).nick);
        // A missing id gives null rather than an exception.
        assertNull(offMain(() -> dao.getById(6L)));
        CompletableFuture<Contact> loaded = new CompletableFuture<>();
        // getContactById answers through a callback, which the future waits up to 5 s for.
        DbHelper.getContactById(5L, loaded::complete);
        assertEquals("Fay", loaded.get(5, TimeUnit.SECONDS).nick);
    }

    @Test
    public void lastSeqContactHasTheHighestSeq() throws Exception {
        // An empty table gives null. With rows present, the null seq does not win over 30.
        assertNull(offMain(dao::fetchLastSeqContact));
        offMain(() -> dao.insert(contact(1, "low", "L", 3L), contact(2, "none", "N", null), contact(3, "high", "H", 30L)));
        assertEquals("high", offMain(dao::fetchLastSeqContact).nick);
    }

    @Test
    public void searchHighlightsAndPages() throws Exception {
        offMain(() -> dao.insert(contact(1, "cat one", "C", 1L), contact(2, "dog", "D", 1L),
                contact(3, "cat two", "#", 1L), contact(4, "cat three", "B", 1L)));
        List<ContactWithSnippet> page1 = offMain(() -> dao.queryFtsWithSnippet("cat", 2, 0));
        List<ContactWithSnippet> page2 = offMain(() -> dao.queryFtsWithSnippet("cat", 2, 2));
        // Matches come in firstChar order with # last: B (4), C (1), then # (3). Offset 2 leaves
        // only id 3, and dog never matches.
        assertEquals(Arrays.asList(4L, 1L), page1.stream().map(c -> c.id).collect(Collectors.toList()));
        assertEquals(Arrays.asList(3L), page2.stream().map(c -> c.id).collect(Collectors.toList()));
        // The snippet wraps the matched word in gwd tags, while nick stays plain.
        assertEquals("<gwd>cat</gwd> three", page1.get(0).snippet);
        assertEquals("cat three", page1.get(0).nick);
    }
}
