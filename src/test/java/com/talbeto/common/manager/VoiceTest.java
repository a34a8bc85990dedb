package com.talbeto.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppTestBase;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.db.Contact;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.servertunnel.WebChatAck;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

public class VoiceTest extends AppTestBase {

    /**
     * The default hello text given to the contact; a call that plays it makes it the first spoken
     * line, so later replies start at index 1.
     */
    private static final String HELLO = "你好呀";

    /**
     * Joins each recorded talkStatus object into "status:msg", so an event without a message reads
     * like "end:".
     */
    private static List<String> talkStatus() {
        return objects("talkStatus").stream().map(s -> s.getString("status") + ":" + s.getString("msg")).collect(Collectors.toList());
    }

    /**
     * Each mic open ends a turn, so waits compare this count with an earlier value instead of
     * sleeping.
     */
    private static long micOpened() {
        return logCount("MessageManager", "打开mic");
    }

    /**
     * Reads FLAG_KEEP_SCREEN_ON from the activity window: a call must set it and hang-up must
     * clear it.
     */
    private boolean screenKeptOn() {
        return (app.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private void call() throws Exception {
        call(HELLO);
    }

    /** Calls the contact AID and waits until its hello text is spoken and the mic is open. */
    private void call(String helloText) throws Exception {
        Contact contact = new Contact();
        contact.id = AID;
        contact.nick = "Ann";
        contact.helloText = helloText;
        contact.voice = "{\"n\":\"xiaofeng\"}";
        // The contact is inserted before startTalking so that the call finds its hello text and
        // voice.
        offMain(() -> DbHelper.getContactDao().insert(contact));
        mm.startTalking(AID, app.get(), null, null);
        // A count of exactly one means the hello, if any, is done and the first listening turn has
        // begun.
        waitFor(() -> micOpened() == 1);
    }

    /** Says text into the call and waits until the reply has been spoken and the mic is open again. */
    private void say(String text) {
        // Taking the baseline before speaking makes the wait end on the next open, not on one
        // already counted.
        long opened = micOpened();
        speak(text);
        waitFor(() -> micOpened() > opened);
    }

    @Test
    public void voiceCallWithAContact() throws Exception {
        call();
        // Exactly two events, prepare then begin, come before the first turn.
        assertEquals(List.of("prepare:拨号ing", "begin:通话开始"), talkStatus());
        assertTrue(logCount("PcmManager", "play resource:sound/dialStart.pcm") > 0);
        assertTrue(screenKeptOn());
        assertEquals(List.of(HELLO), spoken());
        say("你好");
        assertTrue(standIns.chat.frames.stream().anyMatch(f -> f.startsWith("> CHT:") && f.contains("\"content\":\"你好\"")));
        assertEquals("你说：你好。", spoken().get(1));
        assertEquals(List.of("true", "false"), calls("aiTalk"));
        mm.stopTalking(null);
        // The end event arrives asynchronously as the third status, so the test waits for it
        // before reading it.
        waitFor(() -> talkStatus().size() == 3);
        assertEquals("end:通话结束", talkStatus().get(2));
        // Exactly one dialStop sound, so hang-up plays it once.
        assertEquals(1, logCount("PcmManager", "play resource:sound/dialStop.pcm"));
        assertFalse(screenKeptOn());
    }

    @Test
    public void contactWithoutHelloTextStillGetsTheMic() throws Exception {
        // With a null hello text nothing is spoken, yet call() still returns because the mic
        // opens.
        call(null);
        assertTrue(spoken().isEmpty());
    }

    @Test
    public void hangUpCommandOnlyWhenShort() throws Exception {
        call();
        // This long sentence holds 挂断 but is answered as ordinary talk; only the short "挂断挂断吧"
        // ends the call, with the farewell as the third spoken line.
        say("挂断挂断我还想再多聊一会");
        assertEquals("你说：挂断挂断我还想再多聊一会。", spoken().get(1));
        speak("挂断挂断吧");
        waitFor(() -> talkStatus().size() == 3);
        assertEquals("好的，那我挂了，再见", spoken().get(2));
    }

    @Test
    public void silenceGetsTheIdlePromptThenHangsUp() throws Exception {
        call();
        // The field is static, hence the null target; moving it 61 s back makes the user look
        // silent for over a minute, so the idle prompt plays and the call ends.
        setField(MessageManager.class, null, "waitUserSpeakBeginTime", System.currentTimeMillis() - 61000);
        waitFor(() -> talkStatus().size() == 3);
        assertTrue(spoken().get(1).startsWith("你还在么?"));
    }

    @Test
    public void talkSystemMessagePlaysTheErrorAndHangsUp() throws Exception {
        call();
        // A talk-type SYS frame during a call plays the network error and hangs up without
        // reaching the page as a systemMsg.
        standIns.chat.push("SYS:{\"type\":\"talk\",\"aid\":7}");
        waitFor(() -> talkStatus().size() == 3);
        assertEquals("当前网络信号差，请重新打给我", spoken().get(1));
        assertTrue(calls("systemMsg").isEmpty());
    }

    @Test
    public void tokenChangeStopsTheCallAndLogsOut() throws Exception {
        // A member id is set first so that its clearing by the TKC frame can be observed; the call
        // then ends with an empty message.
        AppConfig.setMemberId(12);
        call();
        standIns.chat.push("TKC:{}");
        waitFor(() -> AppConfig.getMemberId() == null);
        assertEquals("end:", talkStatus().get(2));
    }

    @Test
    public void stopGenerateDuringACallOpensTheMic() throws Exception {
        call();
        say("你好");
        long opened = micOpened();
        // Stopping generation mid-call reopens the mic, reports aiTalk false and sends the server
        // a CHT frame with finish true.
        mm.stopGenerate(AID, true);
        waitFor(() -> micOpened() > opened);
        assertEquals("false", calls("aiTalk").get(calls("aiTalk").size() - 1));
        waitFor(() -> standIns.chat.frames.stream().anyMatch(f -> f.startsWith("> CHT:") && f.contains("\"finish\":true")));
    }

    @Test
    public void dictationReachesThePage() {
        mm.startVoiceRecognize();
        speak("今天天气");
        waitFor(this::heard);
        sleep(100);
        // Stopping early still delivers everything heard, as one recognizeResult with end true.
        mm.stopVoiceRecognize();
        waitFor(() -> !calls("recognizeResult").isEmpty());
        JSONObject result = objects("recognizeResult").get(0);
        assertEquals("今天天气", result.getString("result"));
        assertTrue(result.getBooleanValue("end"));
    }

    @Test
    public void busyRecognitionAndCallsAreRefused() throws Exception {
        // Expected trace: the second recognize is refused ("上一个识别未结束"), and talking during
        // recognition ends at once. The call then runs prepare and begin. A second call is
        // refused, and recognizing in a call is refused ("当前正在通话中"). Hang-up ends the call. After
        // the drop, the last call can't connect, which gives six statuses in all.
        mm.startVoiceRecognize();
        mm.startVoiceRecognize();
        mm.startTalking(AID, app.get(), null, null);
        mm.stopVoiceRecognize();
        call();
        mm.startTalking(AID, app.get(), null, null);
        mm.startVoiceRecognize();
        mm.stopTalking(null);
        standIns.chat.drop();
        // The socket must be seen down before the last attempt, or it would not fail with 无法接通.
        waitFor(() -> calls("wsStatus").contains("false"));
        mm.startTalking(AID, app.get(), null, null);
        waitFor(() -> talkStatus().size() == 6);
        assertEquals(List.of("end:上一个语音识别未结束", "prepare:拨号ing", "begin:通话开始", "end:上一个通话未结束",
                "end:通话结束", "end:无法接通"), talkStatus());
        assertEquals(List.of("上一个识别未结束", "当前正在通话中"),
                objects("recognizeResult").stream().map(r -> r.getString("err")).filter(e -> e != null).collect(Collectors.toList()));
    }

    @Test
    public void inCallMicAndSpeakerControls() throws Exception {
        call();
        mm.setEnableMic(false);
        assertTrue(logCount("MessageManager", "关闭mic") > 0);
        mm.setEnableMic(true);
        // Two opens: one from call() and one from re-enabling.
        assertEquals(2, micOpened());
        AudioManager audio = (AudioManager) app.get().getSystemService(Context.AUDIO_SERVICE);
        // The state is read before switching so the check holds whichever way the speaker started.
        boolean speaker = mm.enableSpeaker;
        mm.switchSpeaker();
        waitFor(() -> talkStatus().size() == 3);
        assertEquals("speakerSwitch:", talkStatus().get(2));
        assertEquals(!speaker, audio.isSpeakerphoneOn());
    }

    @Test
    public void adResultSendsAnEmptyTalkAndWaitsForTheReply() throws Exception {
        call();
        say("你好");
        long talks = standIns.chat.frames.stream().filter(f -> f.startsWith("> CHT:")).count();
        mm.onAdResult(AID, true);
        waitFor(() -> spoken().contains("你说：。"));
        assertEquals(talks + 1, standIns.chat.frames.stream().filter(f -> f.startsWith("> CHT:")).count());
    }

    @Test
    public void replyIsSpokenSentenceBySentence() throws Exception {
        call();
        say("你好");
        // Reply chunks pushed from the server side under a fixed msgid 500.
        String frame = "CHT:{\"aid\":7,\"msgid\":500,\"type\":\"talk\",\"content\":\"%s\",\"finish\":%s}";
        // Only the text up to the full stop is spoken; "两句" stays buffered.
        standIns.chat.push(String.format(frame, "一句。两句", false));
        waitFor(() -> spoken().size() == 3);
        // A chunk with no full stop stays buffered: after 300 ms there are still three spoken
        // lines.
        standIns.chat.push(String.format(frame, "还没完", false));
        sleep(300);
        waitFor(() -> true);
        assertEquals("一句。", spoken().get(2));
        assertEquals(3, spoken().size());
        // 31 characters with no full stop: with the buffer it is spoken at once as "两句还没完" plus
        // this tail.
        String longTail = "这一段话没有句号但是已经超过了三十个字所以不能再等下去了要先说";
        standIns.chat.push(String.format(frame, longTail, false));
        waitFor(() -> spoken().size() == 4);
        assertEquals("两句还没完" + longTail, spoken().get(3));
        // finish true flushes "最后" although it has no full stop.
        standIns.chat.push(String.format(frame, "最后", true));
        waitFor(() -> spoken().size() == 5);
        assertEquals("最后", spoken().get(4));
    }

    @Test
    public void waitingPromptsFollowTheElapsedTimeAndThePendingTime() throws Exception {
        call();
        say("你好");
        // Elapsed milliseconds since talkSeq, paired with the waiting prompt expected; for
        // example, 3000 ms gives "稍等一下".
        Object[][] cases = {{600L, "嗯!"}, {3000L, "稍等一下"}, {6000L, "别着急，马上就好"}, {9000L, "当前网络信号差，请稍候"}};
        for (Object[] c : cases) {
            int before = spoken().size();
            long seq = System.currentTimeMillis() - (Long) c[0];
            setField(MessageManager.class, mm, "talkSeq", seq);
            setField(MessageManager.class, mm, "lastAck", new WebChatAck());
            mm.startServerReplyCheck(seq, 0L);
            waitFor(() -> spoken().size() > before);
            assertEquals(c[1], spoken().get(before));
            // Clearing talkSeq and waiting for speakend lets the next case start with no prompt
            // still playing.
            setField(MessageManager.class, mm, "talkSeq", 0L);
            waitFor(() -> Boolean.TRUE.equals(getSpeakend()));
        }
        // A pending time of 5000 ms with 11 s elapsed gives the crowded-server prompt.
        AppConfig.setPendingTime(AID, 5000L);
        long seq = System.currentTimeMillis() - 11000;
        setField(MessageManager.class, mm, "talkSeq", seq);
        // While muted, 16 s of main-looper time bring no new line; after unmuting, 10 s more bring
        // exactly one.
        mm.mute(true);
        mm.startServerReplyCheck(seq, 0L);
        waitFor(() -> spoken().get(spoken().size() - 1).startsWith("抱歉呀，当前找我的人特别多"));
        int prompts = spoken().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(prompts, spoken().size());
        mm.mute(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> spoken().size() == prompts + 1);
        // With talkSeq 51 s back and no pending time, the check ends the call with 网络超时.
        setField(MessageManager.class, mm, "talkSeq", System.currentTimeMillis() - 51000);
        AppConfig.setPendingTime(AID, 0L);
        mm.startServerReplyCheck((Long) getField(MessageManager.class, mm, "talkSeq"), 0L);
        waitFor(() -> talkStatus().contains("end:网络超时"));
    }

    /**
     * Rethrows any reflection failure unchecked so it can be called inside the waitFor lambda.
     */
    private Object getSpeakend() {
        try {
            return getField(MessageManager.class, mm, "speakend");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
