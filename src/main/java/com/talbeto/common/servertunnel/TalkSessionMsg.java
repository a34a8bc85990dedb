package com.talbeto.common.servertunnel;

/**
 * Opens a talk session with an assistant; the server answers with one of its own.
 */
public class TalkSessionMsg {
    private Long aid;
    private String content;

    public static TalkSessionMsg newMsg(Long aid, String content) {
        TalkSessionMsg msg = new TalkSessionMsg();
        msg.setAid(aid);
        msg.setContent(content);
        return msg;
    }

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
