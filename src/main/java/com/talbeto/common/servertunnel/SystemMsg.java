/*
 * Bean carrying one system notice, with a getter and setter per field: aid, msgid and replyIds
 * identify the chat it concerns, errCode classifies the failure and content carries its text.
 */
package com.talbeto.common.servertunnel;

import java.util.List;

/**
 * A system message about a chat or talk: an error of the server's, or of the client's
 * (errCode ERRCODE_CLIENT_*).
 */
public class SystemMsg {
    private String type;
    private Long aid;
    private Long msgid;
    private List<Long> replyIds;
    /**
     * Boxed, so a notice can carry no code at all; client-side codes come from GeeputaoEnumType's
     * ERRCODE_CLIENT_ constants.
     */
    private Integer errCode;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public Long getMsgid() {
        return msgid;
    }

    public void setMsgid(Long msgid) {
        this.msgid = msgid;
    }

    public List<Long> getReplyIds() {
        return replyIds;
    }

    public void setReplyIds(List<Long> replyIds) {
        this.replyIds = replyIds;
    }

    public Integer getErrCode() {
        return errCode;
    }

    public void setErrCode(Integer errCode) {
        this.errCode = errCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
