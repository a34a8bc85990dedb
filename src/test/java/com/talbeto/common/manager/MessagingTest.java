/*
 * Tests MessageManager end to end over the socket to standIns. It covers sending chats, content
 * filtering, acks, streamed and image replies, frames pushed by the server, and stopping
 * generation. Each test acts through mm or standIns.chat. It checks only the calls that reach the
 * page, parsed from the log, and the frames that standIns.chat records in order.
 */
package com.talbeto.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppTestBase;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.servertunnel.GeeputaoEnumType;
import com.talbeto.common.servertunnel.WSManager;
import com.talbeto.common.utils.RedLimitHelper;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

public class MessagingTest extends AppTestBase {

    /**
     * The content is inserted raw, so it must contain no quotes or backslashes.
     */
    private static String chat(long msgid, String content) {
        return "{\"aid\":7,\"msgid\":" + msgid + ",\"content\":\"" + content + "\"}";
    }

    /** The chatResult calls that answer the user's message msgid. */
    private static List<JSONObject> results(long msgid) {
        // A result answers msgid when its replyIds array contains that id.
        return objects("chatResult").stream().filter(r -> r.getJSONArray("replyIds").toJavaList(Long.class).contains(msgid))
                .collect(Collectors.toList());
    }

    private static boolean answered(long msgid) {
        // finish marks the last piece of a streamed reply.
        return results(msgid).stream().anyMatch(r -> r.getBooleanValue("finish"));
    }

    private static JSONObject systemMsg(long msgid) {
        return objects("systemMsg").stream().filter(m -> m.getLongValue("msgid") == msgid).findFirst().orElse(null);
    }

    @Test
    public void startConnectsAndTellsThePage() {
        assertEquals(WSManager.STATUS_OPEN, WSManager.getInstance().getStatus());
        // Exactly one status call shows that the setup connected only once.
        assertEquals(List.of("true"), calls("wsStatus"));
    }

    @Test
    public void reconnectSendsThePendingHeadAgain() {
        // drop cuts the connection from the server's side. The page must hear false, then true
        // again, and the chat sent while the socket was down still gets its answer.
        standIns.chat.drop();
        waitFor(() -> calls("wsStatus").contains("false"));
        mm.sendChat(chat(1, "hello"));
        waitFor(() -> answered(1));
        assertEquals(List.of("true", "false", "true"), calls("wsStatus"));
    }

    @Test
    public void chatsAreFilteredAndSentOneAtATime() {
        mm.sendChat(chat(1, "hello"));
        // The second chat is blocked on the device: it gets a systemMsg with the filter error code
        // and appears in no frame.
        mm.sendChat(chat(2, "赌博"));
        mm.sendChat(chat(3, "world"));
        waitFor(() -> answered(1) && answered(3));
        JSONObject blocked = systemMsg(2);
        assertEquals(GeeputaoEnumType.ERRCODE_CLIENT_CONTENT_FILTER, blocked.getIntValue("errCode"));
        assertFalse(standIns.chat.frames.stream().anyMatch(f -> f.contains("赌博")));
        // each chat goes out only once the one before it is acked
        List<String> frames = standIns.chat.frames.stream().filter(f -> f.startsWith("> CHT:") || f.startsWith("< ACK:"))
                .map(f -> f.substring(0, 6) + JSONObject.parseObject(f.substring(6)).getLong("msgid")).collect(Collectors.toList());
        // In the frames, ">" marks sent and "<" received. Chat 3 leaves only after ack 1, and chat
        // 2 is skipped entirely.
        assertEquals(List.of("> CHT:1", "< ACK:1", "> CHT:3", "< ACK:3"), frames);
    }

    @Test
    public void unreachableFilterReportsANetworkError() throws Exception {
        // With the filter service stopped, the chat is reported as a network error instead of
        // being sent or blocked.
        standIns.filter.stop();
        mm.sendChat(chat(1, "hello"));
        waitFor(() -> systemMsg(1) != null);
        assertEquals(GeeputaoEnumType.ERRCODE_CLIENT_NETWORK, systemMsg(1).getIntValue("errCode"));
    }

    @Test
    public void filterSwitchedOffSendsUnfiltered() {
        // contentFilter false switches filtering off, so the same text goes out and is answered
        // with no systemMsg.
        RedLimitHelper.redLimitResult = new RedLimitHelper.RedLimitResult();
        RedLimitHelper.redLimitResult.setContentFilter(false);
        mm.sendChat(chat(1, "赌博"));
        waitFor(() -> answered(1));
        assertTrue(objects("systemMsg").isEmpty());
    }

    @Test
    public void ackStoresMemberAndPendingTimeThenTellsThePage() {
        // pending 4000 makes the ack carry a pending time of 4000, which must end up stored for
        // AID.
        standIns.chat.pending = 4000;
        mm.sendChat(chat(1, "hello"));
        waitFor(() -> !calls("chatAck").isEmpty());
        JSONObject ack = objects("chatAck").get(0);
        assertEquals(1, ack.getLongValue("msgid"));
        waitFor(() -> AppConfig.getPendingTime(AID) == 4000);
        // The member id carried by the ack is stored in AppConfig.
        assertEquals(ack.getInteger("member"), AppConfig.getMemberId());
    }

    @Test
    public void streamedReplyAccumulatesUpToFinish() {
        mm.sendChat(chat(1, "hello"));
        waitFor(() -> answered(1));
        List<String> texts = results(1).stream().map(r -> r.getString("content")).collect(Collectors.toList());
        // Each piece repeats the whole reply so far, and the last one, ending in 。, carries
        // finish.
        assertEquals(List.of("你说：h", "你说：hello", "你说：hello。"), texts);
    }

    @Test
    public void newReplyFinishesTheUnfinishedOne() {
        // Message 100 is still unfinished when 101 arrives for the same reply ids. The app
        // finishes 100 with its text unchanged before showing 101, giving three calls.
        standIns.chat.push("CHT:{\"aid\":7,\"msgid\":100,\"type\":\"chat\",\"content\":\"abc\",\"replyIds\":[9]}");
        standIns.chat.push("CHT:{\"aid\":7,\"msgid\":101,\"type\":\"chat\",\"content\":\"x\",\"replyIds\":[9],\"finish\":true}");
        waitFor(() -> calls("chatResult").size() == 3);
        List<String> seen = objects("chatResult").stream()
                .map(r -> r.getLong("msgid") + r.getString("content") + r.getBooleanValue("finish")).collect(Collectors.toList());
        assertEquals(List.of("100abcfalse", "100abctrue", "101xtrue"), seen);
    }

    @Test
    public void generatedImageIsUploadedAndShown() {
        // Runs once per image subtype. msgid is the subtype's length, 6 for base64 and 3 for url,
        // so the two runs get different ids.
        for (String subtype : List.of("base64", "url")) {
            standIns.chat.imageSubtype = subtype;
            long msgid = subtype.length();
            mm.sendChat(chat(msgid, "画一只猫"));
            waitFor(() -> results(msgid).size() == 2);
            // The first result of an image prompt has no content. The second carries the uploaded
            // file's address under /files/, with the prompt and a size of 64 by 48.
            assertNull(results(msgid).get(0).getString("content"));
            JSONObject image = results(msgid).get(1);
            assertTrue(image.getString("content").startsWith(standIns.files.url().replace("/upload", "/files/")));
            assertEquals("image", image.getString("type"));
            assertEquals("画一只猫", image.getString("prompt"));
            assertEquals(64, image.getIntValue("width"));
            assertEquals(48, image.getIntValue("height"));
        }
    }

    @Test
    public void imageCaptionReachesThePage() {
        standIns.chat.push("ICR:{\"aid\":7,\"msgid\":3,\"url\":\"http://x/1.png\",\"caption\":\"a cat\"}");
        waitFor(() -> !calls("imageCaptionResult").isEmpty());
        assertEquals("a cat", objects("imageCaptionResult").get(0).getString("caption"));
    }

    @Test
    public void systemMessageReachesThePage() {
        standIns.chat.push("SYS:{\"type\":\"chat\",\"aid\":7,\"msgid\":4,\"errCode\":500}");
        waitFor(() -> systemMsg(4) != null);
        assertEquals(500, systemMsg(4).getIntValue("errCode"));
    }

    @Test
    public void memberInvalidClearsTheMember() {
        AppConfig.setMemberId(12);
        standIns.chat.push("MIV:{}");
        waitFor(() -> calls("memberInvalid").size() == 1);
        // MIV clears the stored member id as well as telling the page.
        assertNull(AppConfig.getMemberId());
    }

    @Test
    public void stopGenerateFinishesTheTextSoFar() {
        mm.sendChat(chat(1, "a long question that takes a while to restate"));
        waitFor(() -> !results(1).isEmpty());
        // Generation is stopped while the reply is still streaming, so the text is finished where
        // it stands.
        mm.stopGenerate(AID, false);
        waitFor(() -> answered(1));
        int seen = results(1).size();
        // Half a second of quiet and another looper pass show that no result arrives after finish.
        sleep(500);
        waitFor(() -> true);
        assertEquals(seen, results(1).size());
        // Under 20 characters shows the reply was cut short; the full restatement of the question
        // is longer.
        assertTrue(results(1).get(seen - 1).getString("content").length() < 20);
        // The stop also reaches the server, as a sent chat frame with finish true.
        assertTrue(standIns.chat.frames.stream().anyMatch(f -> f.startsWith("> CHT:") && f.contains("\"finish\":true")));
    }
}
