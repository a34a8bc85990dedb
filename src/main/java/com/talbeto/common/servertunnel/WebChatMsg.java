/*
 * Bean for one chat or talk message, with a getter and setter per field; aid and msgid identify
 * the assistant and the message, and newChatMsg builds an outgoing text message from those two and
 * the content.
 */
package com.talbeto.common.servertunnel;

import java.util.List;

/**
 * A chat or talk message, either way over the socket: the user's text, or a chunk of the
 * assistant's streamed reply.
 */
public class WebChatMsg {
    private Long aid;
    private Long msgid;
    private String type;
    private String subtype;
    private String content;
    private String prompt;
    private Integer width;
    private Integer height;
    /**
     * The setter stores the caller's list and the getter returns it, so later changes to that list
     * show through.
     */
    private List<Long> replyIds;
    private Long tm;
    /**
     * Primitive, so a message that never sets it reads as unfinished.
     */
    private boolean finish;
    private Integer member;

    /**
     * Fills only aid, msgid and content: type, replyIds, tm and the rest stay null, and finish
     * stays false.
     */
    public static WebChatMsg newChatMsg(Long aid, Long msgid, String content) {
        WebChatMsg msg = new WebChatMsg();
        msg.setAid(aid);
        msg.setMsgid(msgid);
        msg.setContent(content);
        return msg;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public List<Long> getReplyIds() {
        return replyIds;
    }

    public void setReplyIds(List<Long> replyIds) {
        this.replyIds = replyIds;
    }

    public Long getTm() {
        return tm;
    }

    public void setTm(Long tm) {
        this.tm = tm;
    }

    public boolean getFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public Integer getMember() {
        return member;
    }

    public void setMember(Integer member) {
        this.member = member;
    }
}
