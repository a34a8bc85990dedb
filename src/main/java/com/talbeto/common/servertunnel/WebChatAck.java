package com.talbeto.common.servertunnel;

/**
 * The server's acknowledgement of a chat or talk: the member it was taken for, and how long the
 * assistant's queue makes the reply wait (pending, 0 when it does not).
 */
public class WebChatAck {
    private Long aid;
    private Long msgid;
    private Integer member;
    private Long pending;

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

    public Integer getMember() {
        return member;
    }

    public void setMember(Integer member) {
        this.member = member;
    }

    public Long getPending() {
        return pending;
    }

    public void setPending(Long pending) {
        this.pending = pending;
    }
}
