package com.talbeto.common.db;

/**
 * A contact found by full-text search; snippet holds the match between <gwd> and </gwd>.
 */
public class ContactWithSnippet {
    public Long id;
    public String avatar;
    public String nick;
    public String note;
    public String snippet;
}
