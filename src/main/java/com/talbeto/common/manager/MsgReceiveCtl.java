package com.talbeto.common.manager;

import java.util.List;

/**
 * The state of one streamed reply: the server's msgid and replyIds, the text received so far
 * and whether the user stopped it.
 */
public class MsgReceiveCtl {
    private final Long msgId;
    private final List<Long> replyIds;
    private StringBuffer sb;
    private Boolean stopped;

    public MsgReceiveCtl(Long msgId, List<Long> replyIds) {
        this.msgId = msgId;
        this.replyIds = replyIds;
    }

    public Long getMsgId() {
        return msgId;
    }

    public List<Long> getReplyIds() {
        return replyIds;
    }

    public StringBuffer getSb() {
        return sb;
    }

    public void setSb(StringBuffer sb) {
        this.sb = sb;
    }

    public Boolean getStopped() {
        return stopped;
    }

    public void setStopped(Boolean stopped) {
        this.stopped = stopped;
    }
}
