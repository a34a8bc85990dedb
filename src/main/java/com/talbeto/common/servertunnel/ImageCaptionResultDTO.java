/*
 * Bean with a getter and setter per field: aid and msgid tie the caption to an assistant and a
 * message, url points at the captioned image, and caption holds the text.
 */
package com.talbeto.common.servertunnel;

/**
 * The server's caption of an image that a chat sent.
 */
public class ImageCaptionResultDTO {
    private Long aid;
    private Long msgid;
    private String url;
    private String caption;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
