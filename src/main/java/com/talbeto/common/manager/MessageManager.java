/*
 * Bridges the app's WebSocket to the in-app web page, and drives chat and the hands-free voice
 * call with an assistant. onWebSocketData picks a handler by the message's header prefix, parses
 * the JSON behind it and forwards the results to the web view through callHandler, mostly on the
 * main-looper handler. Outgoing chat messages wait in a static pending list and are sent one at a
 * time, each after the previous one is acknowledged. A call runs as a loop: startTalking dials,
 * innerStartTalk opens a session, the server's session reply plays a greeting and opens the mic,
 * recognized speech is filtered and sent, and the streamed reply is cut into sentences and spoken
 * by tryPlay until the end marker reopens the mic. Call state lives in shared volatile fields
 * (talking_aid, speakend, speakQueue, speakIndex, talkSeq), and idle and reply-wait timers poll
 * them through handler.postDelayed.
 */
package com.talbeto.common.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.db.Contact;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.servertunnel.GeeputaoEnumType;
import com.talbeto.common.servertunnel.ImageCaptionResultDTO;
import com.talbeto.common.servertunnel.SystemMsg;
import com.talbeto.common.servertunnel.TalkSessionMsg;
import com.talbeto.common.servertunnel.WSManager;
import com.talbeto.common.servertunnel.WebChatAck;
import com.talbeto.common.servertunnel.WebChatMsg;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.StreamPlayer;
import com.talbeto.common.utils.TrackingHelper;
import com.talbeto.common.utils.XunfeiHelper;
import com.talbeto.common.utils.audio.AiVoiceManager;
import com.talbeto.common.utils.audio.AudioRecorder;
import com.talbeto.common.utils.audio.AudioSensorBinder;
import com.talbeto.common.utils.audio.PcmManager;
import com.talbeto.common.utils.audio.RecordStreamListener;
import com.talbeto.common.utils.audio.VoiceConfigDto;
import com.talbeto.common.utils.baidu.BaiduHelper;
import com.talbeto.common.view.HddWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton. init must run before socket data arrives, because several handlers call mWebView
 * without a null check.
 */
public class MessageManager implements WSManager.WebSocketDataListener {

    private static final String TAG = "MessageManager";

    /**
     * Appended to the final chunk of a spoken reply; tryPlay checks endsWith on it to know the
     * chunk is the last one and the AI's turn is over.
     */
    private static final String VoiceEndFlag = "\n\n\n\n\n\n\n\n\n";
    private static volatile MessageManager instance;
    private Handler handler;
    private HddWebView mWebView;
    private Context context;
    private Activity mainActivity;
    /**
     * Raw JSON strings of outgoing chat messages, kept in send order and locked on the list
     * itself. An entry stays until its ack arrives or its content filter fails, so a reconnect can
     * resend it.
     */
    private static List<String> pendingList = new ArrayList<>();
    /**
     * Msgid of the pending message now in flight. Null lets tryPushPending send the head of the
     * list; removePending and a reconnect clear it.
     */
    private static volatile Long pendingMsgId = null;
    /**
     * Epoch ms when waiting for the user to speak began. It is set to 0 as soon as any speech is
     * recognized, which turns the idle checks off until onAiTalkEnd sets it again.
     */
    private static volatile long waitUserSpeakBeginTime;
    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    MessageManager created = new MessageManager();
                    // The handler runs on the main looper, and memberId is read once when the
                    // instance is created. Other threads see the instance only once both are set.
                    created.handler = new Handler(AppApplication.getInstance().getMainLooper());
                    created.memberId = AppConfig.getMemberId();
                    instance = created;
                }
            }
        }
        return instance;
    }


    /**
     * Stores the web view, the context used to play the bundled dial tones, and the main activity.
     */
    public void init(Context context, HddWebView webView, Activity mainActivity) {
        this.mWebView = webView;
        this.context = context;
        this.mainActivity = mainActivity;
    }

    /**
     * Assistant id of the current call; non-null means a call is running. Playback, mic and timer
     * callbacks test it and stop once stopTalking has cleared it.
     */
    public volatile Long talking_aid = null;

    /**
     * Set only by the standalone startVoiceRecognize, not by the in-call mic; while true, a call
     * cannot start.
     */
    private volatile boolean recording = false;

    /**
     * Per-stream receive state keyed by generateCtlKey, holding the server msgid, reply ids, the
     * accumulated text buffer and the stopped flag.
     */
    private Map<String, MsgReceiveCtl> receiveCtl = new ConcurrentHashMap<>();

    /**
     * Activity of the running call, whose window gets the keep-screen-on flag while the call
     * lasts.
     */
    private Activity activity;

    /**
     * Reply text cut into sentences and waiting to be spoken. Null means nothing is queued or the
     * call ended; handleAiTalk recreates it.
     */
    private volatile StringBuffer speakQueue;
    /**
     * Offset in the accumulated reply text up to which sentences are already queued. Every chunk
     * hands handleAiTalk the whole text so far, so this index keeps earlier sentences from being
     * queued again.
     */
    private volatile int speakIndex = 0;
    /**
     * True while no prompt or reply is being played; startMic will not open the mic while it is
     * false.
     */
    private volatile Boolean speakend = true;
    // speakend is reassigned, so the blocks that test and set it share this lock instead.
    private final Object speakLock = new Object();
    /**
     * True from startTalking until innerStartTalk or stopTalking; dialVoiceStart keeps looping the
     * dial tone only while it holds.
     */
    private volatile boolean dialing = false;

    private volatile boolean enableMic = true;
    public volatile boolean enableSpeaker = true;

    public boolean isEnableMic() {
        return enableMic;
    }

    /**
     * Only a change from disabled to enabled reopens the mic, and startMic still requires an
     * active call and no speech playing; disabling always stops recognition and recording.
     */
    public void setEnableMic(boolean bEnable) {
        boolean orig = enableMic;
        enableMic = bEnable;
        if (bEnable) {
            if (orig == false) {
                startMic();
            }
        } else {
            stopMic();
        }
    }

    /**
     * Server msgid of the reply already announced to the web side as aiTalk true; a different
     * msgid triggers a new announcement.
     */
    private volatile Long currentServerMsgId = null;
    /**
     * Timestamp of the last talk message sent, also used as its msgid. 0 means no reply is
     * awaited; startServerReplyCheck stops when this no longer equals its seq, and tryPlay resets
     * it once reply speech starts.
     */
    private volatile long talkSeq = 0;
    /**
     * Talk messages sent in this call; handleChatMsg voices replies only once it is above 0.
     */
    private volatile long talkCount = 0;

    /**
     * Voice settings parsed from the contact in innerStartTalk, or the default voice. directPlay
     * and tryPlay need it set.
     */
    private volatile VoiceConfigDto voiceConfigDto = null;
    private volatile Contact contact = null;
    /**
     * Run once by stopTalking when the call ends.
     */
    private volatile Runnable afterTalkCb = null;
    private volatile Integer memberId;//当前登录的用户
    /**
     * When true, startServerReplyCheck skips most filler prompts and polls every second instead.
     */
    private volatile boolean mute = false;

    public void setMemberId(Integer id) {
        memberId = id;
    }

    /**
     * Flips the route using enableSpeaker, which only onSwitchSpeaker updates, so the field
     * changes when the audio layer reports back.
     */
    public void switchSpeaker() {
        switchSpeaker(!enableSpeaker);
    }

    public void switchSpeaker(boolean enable) {
        AudioSensorBinder.getInstance().setSpeakerForTalk(enable);
    }

    /**
     * When an ad is added during the current call, any speech in progress is cut off and an empty
     * talk message is sent through afterContentFilter, which restarts the reply wait.
     */
    public void onAdResult(Long aid, boolean added) {
        if (aid.equals(talking_aid) && added) {
            // 如果广告加进去了，停止说话和生成
            if (speakend == false) {
                XunfeiHelper.stopTextToVoice();
                PcmManager.stopPlay();
                speakend = true;
            }
            afterContentFilter("");
        }
    }

    public void mute(boolean mute) {
        this.mute = mute;
    }

    /**
     * Appends a chunk to the stream's buffer and returns all text so far. Chunks "你好" then "，世界"
     * return "你好" and then "你好，世界"; empty content adds nothing but still returns the buffer.
     */
    private String combineMessage(WebChatMsg msg, MsgReceiveCtl msgReceiveCtl) {
        if (msgReceiveCtl.getSb() == null) {
            msgReceiveCtl.setSb(new StringBuffer());
        }
        if (!TextUtils.isEmpty(msg.getContent())) {
            msgReceiveCtl.getSb().append(msg.getContent());
        }
        return msgReceiveCtl.getSb().toString();
    }

    /**
     * talk is the whole reply received so far. New text from speakIndex on is cut at a splitter
     * and queued: with "。" in the splitter list, "你好。今天" at index 0 queues "你好。" and sets
     * speakIndex to 3. Splitters are tried in array order, the first found wins, and a match at
     * index 0 does not count. On finish the rest plus VoiceEndFlag is queued and speakIndex goes
     * back to 0. Unfinished text with no splitter is queued only when the queue is empty and more
     * than 30 characters remain, so a long unpunctuated sentence still gets spoken.
     */
    private void handleAiTalk(String talk, boolean finish) {//finish 是否完成
        if (TextUtils.isEmpty(talk)) {
            return;
        }
        synchronized (speakLock) {
            String receiveKey = generateCtlKey(talking_aid, true);
            MsgReceiveCtl msgReceiveCtl = receiveCtl.get(receiveKey);
            // A stream stopped by stopGenerate ends the AI turn here instead of queuing more text.
            if (msgReceiveCtl != null && Boolean.TRUE.equals(msgReceiveCtl.getStopped())) {
                // 已经取消了，结束这次说话
                onAiTalkEnd();
                return;
            }
            if (speakQueue == null) {
                speakQueue = new StringBuffer();
            }
            while (true) {
                int splitAt = -1;
                for (int i = 0; i < StreamPlayer.splitter.length; i++) {
                    splitAt = talk.indexOf(StreamPlayer.splitter[i], speakIndex);
                    if (splitAt > 0) {
                        break;
                    }
                }
                if (splitAt > 0) {
                    speakQueue.append(talk.substring(speakIndex, splitAt + 1));
                    speakIndex = splitAt + 1;
                }
                if (splitAt <= 0) {
                    //表示最后一段了
                    if (finish) {//如果说完了
                        speakQueue.append(talk.substring(speakIndex));
                        speakQueue.append(VoiceEndFlag);
                        speakIndex = 0;
                        break;
                    } else {//如果没完成,队列为空并且剩余字数已经超过了 30个字
                        if (speakQueue.length() > 0) {
                            break;
                        }
                        if (talk.length() - speakIndex > 30) {
                            speakQueue.append(talk.substring(speakIndex));
                            speakIndex = talk.length();
                            break;
                        }
                        break;
                    }
                }
            }

        }
        // Runs outside the lock because tryPlay takes speakLock itself.
        tryPlay();
    }

    /**
     * Prefers a cached recording keyed by voice name and text. On a miss it synthesizes the text
     * and then stores the TTS output path in the cache for that key. The completion marks speech
     * ended before running the runnable, so a runnable that calls startMic sees speakend true.
     */
    private void directPlay(String content, Runnable runnable) {
        synchronized (speakLock) {
            // Returns without running runnable when something is already speaking. Empty content
            // plays nothing and runs runnable at once.
            if (speakend == false) {
                return;
            }
            if (TextUtils.isEmpty(content)) {
                if (runnable != null) {
                    runnable.run();
                }
                return;
            }
            speakend = false;
            Logger.trace(TAG, "play text:" + content);
            String cache = AiVoiceManager.getInstance().get(voiceConfigDto.getN(), content);
            if (TextUtils.isEmpty(cache)) {
                XunfeiHelper.startTextToVoice(voiceConfigDto, content, null, 0, (b, s) -> {
                    speakend = true;
                    AiVoiceManager.getInstance().put(voiceConfigDto.getN(), content, XunfeiHelper.getDefaultTtsPath());
                    if (runnable != null) {
                        runnable.run();
                    }
                });
            } else {
                PcmManager.startPlay(cache, 0, (ok) -> {
                    speakend = true;
                    if (runnable != null) {
                        runnable.run();
                    }
                });
            }
        }
    }

    /**
     * After the prompt, resumes any queued reply speech 10 ms later. A prompt asked for while
     * speech is playing is dropped.
     */
    private void directPlay(String content) {
        directPlay(content, () -> {
            handler.postDelayed(() -> tryPlay(), 10);
        });
    }

    /**
     * Speaks the whole queue as one TTS request and lets only one request run at a time. Each
     * completion posts the next tryPlay, so sentences arriving meanwhile are gathered into the
     * following request.
     */
    private void tryPlay() {
        if (talking_aid == null) {
            // A finished call throws away queued text so nothing is spoken after hang-up.
            speakQueue = null;
            return;
        }

        String txt = null;
        synchronized (speakLock) {
            if (!speakend) {
                return;
            }
            if (speakQueue != null) {
                txt = speakQueue.toString();
                speakQueue = null;
            }
            if (TextUtils.isEmpty(txt)) {
                return;
            }
            String finalTxt = txt;
            speakend = false;
            // Reply speech has started, so clearing talkSeq ends the filler prompts of
            // startServerReplyCheck.
            talkSeq = 0;
            Logger.trace(TAG, "play text:" + txt);
            XunfeiHelper.startTextToVoice(voiceConfigDto, txt, null, 0, (b, s) -> {
                Logger.trace(TAG, "startTextToVoice end here:");
                // 继续下一个
                String rctlKey = generateCtlKey(talking_aid, true);
                MsgReceiveCtl rctl = receiveCtl.get(rctlKey);
                // If the stream was stopped, stopGenerate has already ended the turn through
                // onAiTalkEnd, so nothing more is scheduled here.
                if (rctl != null && Boolean.TRUE.equals(rctl.getStopped())) {
                    Logger.trace(TAG, "current stream is stop generate");
                    return;
                }
                Logger.trace(TAG, "continue handle");

                // The last chunk ends the AI turn, which reopens the mic; any other chunk frees
                // the player and tries the next queued text.
                if (finalTxt.endsWith(VoiceEndFlag)) {
                    handler.postDelayed(() -> {
                        onAiTalkEnd();
                    }, 10);
                } else {
                    speakend = true;
                    handler.postDelayed(() -> tryPlay(), 10);
                }
            });
        }
    }

    /**
     * A dropped connection ends a running call. On reconnect the in-flight marker is cleared so
     * the head of the pending list, still unacknowledged, is sent again.
     */
    @Override
    public void onStatusChange(boolean connect) {
        if (talking_aid != null) {
            // 处理中断问题
            if (!connect) {
                stopTalking("连接中断");
            }
        }
        if (mWebView != null) {
            handler.post(() -> {
                Logger.trace(TAG, "wsStatus:" + connect);
                mWebView.callHandler("wsStatus", new Object[]{connect});
            });
        }

        if (connect) {
            handler.postDelayed(() -> {
                pendingMsgId = null;
                tryPushPending();
            }, 1);
        }
    }

    public void sendChatResult(Long aid, Long webMsgId, String content, List<Long> replyIds, Long tm, boolean finish) {
        sendChatResult(aid, webMsgId, GeeputaoEnumType.ChatType.Chat.getType(), content, null, null, null, replyIds, tm, finish);
    }

    /**
     * Builds the chatResult payload for the web side; prompt, width, height and tm are included
     * only when given. The call is posted to the main looper.
     */
    public void sendChatResult(Long aid, Long webMsgId, String type, String content, String prompt, Integer width, Integer height, List<Long> replyIds, Long tm, boolean finish) {
        JSONObject result = new JSONObject();
        result.put("aid", aid);
        result.put("msgid", webMsgId);
        result.put("replyIds", replyIds);
        result.put("type", type);
        result.put("content", content);
        if (!TextUtils.isEmpty(prompt)) {
            result.put("prompt", prompt);
        }
        if (width != null) {
            result.put("width", width);
        }
        if (height != null) {
            result.put("height", height);
        }
        result.put("finish", finish);
        if (tm != null) {
            result.put("tm", tm);
        }
        handler.post(() -> {
            Logger.trace(TAG, "chatResult:" + result.toJSONString());
            mWebView.callHandler("chatResult", new Object[]{result});
        });
    }

    /**
     * 说不下去了
     */
    private void forceChatFinish(Long aid, MsgReceiveCtl msgReceiveCtl, Long tm, String receiveKey) {
        // Sends whatever text the previous stream had gathered as a finished result under that
        // stream's msgid and reply ids, then drops the buffer. Nothing is sent when the buffer is
        // empty.
        WebChatMsg finishMsg = new WebChatMsg();
        finishMsg.setAid(aid);
        finishMsg.setType(GeeputaoEnumType.ChatType.Chat.getType());
        finishMsg.setContent("");
        finishMsg.setFinish(true);

        String msg = combineMessage(finishMsg, msgReceiveCtl);
        if (msg != null && msg.length() > 0) {
            sendChatResult(aid, msgReceiveCtl.getMsgId(),//服务器的msgId
                    msg,
                    msgReceiveCtl.getReplyIds(),
                    tm,
                    true
            );
        }

        msgReceiveCtl.setSb(null);//重新生成
    }

    /**
     * The receive control of a stream is replaced whenever a new server msgid arrives; for chat,
     * unfinished text of the old message is flushed first as finished. Chunks of a stopped message
     * are ignored. Talk chunks are voiced only for the current call after the user has spoken,
     * while chat chunks go to the web side as the full text so far.
     */
    private void handleChatMsg(String msg) {
        try {
            // Skips the first four characters, where the header sits, and parses the rest as JSON.
            String msgStr = msg.substring(4);
            WebChatMsg msgObject = JSON.parseObject(msgStr, WebChatMsg.class);
            if (msgObject == null || msgObject.getAid() == null) {
                Logger.error(TAG, "msg or msg.aid is null");
                return;
            }
            boolean isTalk = GeeputaoEnumType.ChatType.Talk.getType().equals(msgObject.getType());
            String receiveKey = generateCtlKey(msgObject.getAid(), isTalk);
            MsgReceiveCtl msgReceiveCtl = receiveCtl.get(receiveKey);
            if (msgReceiveCtl == null) {//第一条
                msgReceiveCtl = new MsgReceiveCtl(msgObject.getMsgid(), msgObject.getReplyIds());
                receiveCtl.put(receiveKey, msgReceiveCtl);
            } else {
                // 如果上一条没有处理完成
                if (!msgReceiveCtl.getMsgId().equals(msgObject.getMsgid())) {//不是同一个消息
                    if (isTalk == false && msgReceiveCtl.getSb() != null && msgReceiveCtl.getSb().length() > 0) {
                        Logger.error(TAG, "prev msg is not finished, force end");
                        forceChatFinish(msgObject.getAid(), msgReceiveCtl, msgObject.getTm(), receiveKey);
                    }
                    msgReceiveCtl = new MsgReceiveCtl(msgObject.getMsgid(), msgObject.getReplyIds());
                    receiveCtl.put(receiveKey, msgReceiveCtl);
                } else {// 同一条消息的输出
                    if (Boolean.TRUE.equals(msgReceiveCtl.getStopped())) {
                        Logger.trace(TAG, "stop generating, ignore");
                        // 已经取消生成
                        return;
                    }
                }
            }
            String word = combineMessage(msgObject, msgReceiveCtl);
            if (isTalk) {
                // talkCount above 0 keeps replies from being voiced before the user has sent
                // anything in this call.
                if (msgObject.getAid().equals(talking_aid) && talkCount > 0) {
                    if (!msgObject.getMsgid().equals(currentServerMsgId)) {
                        currentServerMsgId = msgObject.getMsgid();
                        Logger.trace(TAG, "aiTalk: Begin");
                        mWebView.callHandler("aiTalk", new Object[]{true});
                    }
                    // 已经取消的话，返回
                    if (Boolean.TRUE.equals(msgReceiveCtl.getStopped())) {
                        return;
                    }
                    boolean finish = msgObject.getFinish();
                    // Posted so that handleAiTalk runs on the main looper in arrival order with
                    // the other playback steps.
                    handler.postDelayed(() -> handleAiTalk(word, finish), 0);
                }
            } else {
                //发送图片
                if (GeeputaoEnumType.ChatType.Image.getType().equals(msgObject.getType())) {
                    imageHandle(msgObject);
                } else {
                    sendChatResult(msgObject.getAid(), msgObject.getMsgid(),//服务器的msgId
                            word,
                            msgObject.getReplyIds(),
                            msgObject.getTm(),
                            msgObject.getFinish()
                    );
                }
                // For chat a finished message drops its buffer; talk buffers are left as they are
                // and are replaced when a new msgid arrives.
                if (msgObject.getFinish()) {
                    msgReceiveCtl.setSb(null);//重新生成
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "handle msg error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 图片处理
     */
    private void imageHandle(WebChatMsg msgObject) {
        // First sends a placeholder result with no content, only the server's width and height,
        // and with the server's finish flag.
        sendChatResult(msgObject.getAid(), msgObject.getMsgid(),//服务器的msgId
                msgObject.getType(),
                null,
                null,
                msgObject.getWidth(),
                msgObject.getHeight(),
                msgObject.getReplyIds(),
                msgObject.getTm(),
                msgObject.getFinish()
        );

        // Once the bitmap loads, it is saved as a PNG to a fixed file, uploaded, and the upload
        // result is sent as the finished result with the prompt and the real bitmap size. A null
        // bitmap produces no second result.
        DbHelper.OpComplete<Bitmap> doOpComplete = bitmap -> {
            if (null != bitmap) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                //保存图片
                String path = AppApplication.getInstance().getExternalFilesDir("msc").getAbsolutePath() + "/text2image.png";
                CommonUtils.saveBitmap2file(bitmap, Bitmap.CompressFormat.PNG, path);
                //上传图片
                String res = CommonUtils.saveToFileServer(path, true, 256);
                bitmap.recycle();
                sendChatResult(msgObject.getAid(), msgObject.getMsgid(),//服务器的msgId
                        msgObject.getType(),
                        res, //res
                        msgObject.getPrompt(),//返回用户输入的引导描述
                        width,
                        height,
                        msgObject.getReplyIds(), //ids
                        msgObject.getTm(),//tm
                        true //finish
                );
            }
        };

        // Only the subtypes "base64" and "url" load an image. A base64 decode failure is logged,
        // and the null bytes are still passed on.
        if (msgObject.getSubtype().equals("base64")) {
            byte[] bytes = null;
            try {
                bytes = android.util.Base64.decode(msgObject.getContent(), android.util.Base64.DEFAULT);
            } catch (Exception e) {
                Logger.trace(TAG, "base64 decode error:" + e.getMessage());
            }
            CommonUtils.loadBitmapFromByte(bytes, doOpComplete);
        } else if (msgObject.getSubtype().equals("url")) {
            CommonUtils.loadBitmapFromUrl(msgObject.getContent(), doOpComplete);
        }
    }


    /**
     * Each ack stores the member id and the assistant's pending time. The ack for the latest talk
     * message is kept in lastAck, which moves startServerReplyCheck past its 200 ms ack polling,
     * and its msgid is cleared before removePending and the web callback. Any other ack removes
     * the matching pending chat and lets the next one go out.
     */
    private void handleAckMsg(String msg) {
        try {
            String msgStr = msg.substring(4);
            WebChatAck msgObject = JSON.parseObject(msgStr, WebChatAck.class);
            if (msgObject == null || msgObject.getAid() == null) {
                Logger.error(TAG, "msg or msg.aid is null");
                return;
            }
            AppConfig.setMemberId(msgObject.getMember());
            AppConfig.setPendingTime(msgObject.getAid(), msgObject.getPending());

            if (msgObject.getMsgid() != null && msgObject.getMsgid().equals(talkSeq)) {
                //如果是最后一条
                lastAck = msgObject;
                msgObject.setMsgid(null);
            }
            removePending(msgObject.getMsgid());
            Logger.trace(TAG, "chatAck:" + msgStr);
            mWebView.callHandler("chatAck", new Object[]{JSONObject.toJSON(msgObject)});
        } catch (Exception e) {
            Logger.error(TAG, "handle msg error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void handleImageCaption(String msg) {
        try {
            Logger.trace(TAG, "handleImageCaption:");
            String msgStr = msg.substring(4);
            ImageCaptionResultDTO imageCaptionResultDTO = JSONObject.parseObject(msgStr, ImageCaptionResultDTO.class);
            if (mWebView != null) {
                Logger.trace(TAG, "imageCaptionResult:" + msgStr);
                mWebView.callHandler("imageCaptionResult", new Object[]{JSON.toJSON(imageCaptionResultDTO)});
            }
        } catch (Exception e) {
            Logger.error(TAG, "handleImageCaption msg error:" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Ends any call at once and logs out half a second later.
     */
    private void handleTokenChange() {
        stopTalking("");
        handler.postDelayed(() -> WebViewActivity.logout(), 500);
    }

    /**
     * The server's answer to sendTalkSession: the contact's greeting is played, and the mic opens
     * when it finishes.
     */
    private void handleTalkSessionMsg(String msg) {
        try {
            String msgStr = msg.substring(4);
            TalkSessionMsg msgObject = JSON.parseObject(msgStr, TalkSessionMsg.class);
            if (msgObject == null || msgObject.getAid() == null) {
                Logger.error(TAG, "msg or msg.aid is null");
                return;
            }
            directPlay(contact.helloText, () -> startMic());
        } catch (Exception e) {
            Logger.error(TAG, "handleTalkSessionMsg msg error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Clearing talkSeq stops the reply wait. During a call the current speech is stopped, and
     * after one second an error prompt plays and the call ends.
     */
    private void handleServerError() {
        Logger.trace(TAG, "handleServerError:");
        talkSeq = 0;
        if (talking_aid != null) {
            XunfeiHelper.stopTextToVoice();
            speakend = true;
            handler.postDelayed(() -> {
                directPlay(ServerErrorPrompt, () -> {
                    stopTalking("");
                });
            }, 1000);
        }
    }

    /**
     * A system message of talk type counts as a failure of the call; all others go to the web side
     * unchanged.
     */
    private void handleSystemMsg(String msg) {
        try {
            Logger.trace(TAG, "handleSystemMsg:");
            String msgStr = msg.substring(4);
            SystemMsg systemMsg = JSONObject.parseObject(msgStr, SystemMsg.class);
            if (GeeputaoEnumType.ChatType.Talk.getType().equals(systemMsg.getType())) {
                handleServerError();
            } else {
                sendSystemMsgToWeb(msgStr);
            }
        } catch (Exception e) {
            Logger.error(TAG, "handleSystemMsg msg error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Forgets the logged-in member both here and in AppConfig, then asks the web side to log in
     * again.
     */
    private void handleMemberInvalidMsg(String msg) {
        //需要重新登录了，直接回调
        memberId = null;
        AppConfig.setMemberId(null);
        mWebView.callHandler("memberInvalid", new Object[]{});
    }

    /**
     * Headers are checked in this order and the first prefix that matches decides the handler.
     */
    @Override
    public void onWebSocketData(String obj) {
        Logger.trace(TAG, "onWebSocketData:" + obj);
        if (obj.startsWith(GeeputaoEnumType.SocketHeader.Chat.getType())) {
            handleChatMsg(obj);
        } else if (obj.startsWith(GeeputaoEnumType.SocketHeader.Ack.getType())) {
            handleAckMsg(obj);
        } else if (obj.startsWith(GeeputaoEnumType.SocketHeader.TalkSession.getType())) {
            handleTalkSessionMsg(obj);
        } else if (obj.startsWith(GeeputaoEnumType.SocketHeader.TokenChange.getType())) {
            handleTokenChange();
        } else if (obj.startsWith(GeeputaoEnumType.SocketHeader.ImageCaptionResult.getType())) {
            handleImageCaption(obj);
        } else if (obj.startsWith(GeeputaoEnumType.SocketHeader.System.getType())) {
            handleSystemMsg(obj);
        } else if (obj.startsWith(GeeputaoEnumType.SocketHeader.MemberInvalid.getType())) {
            handleMemberInvalidMsg(obj);
        } else {
            Logger.error(TAG, "unknow msg type");
        }
    }


    /**
     * Standalone dictation outside a call. It refuses while another recognition or a call is
     * running and reports that as an ended result with an error text. Recorded audio is streamed
     * into the recognizer, and a final result stops both.
     */
    public void startVoiceRecognize() {

        if (recording) {
            Logger.trace(TAG, "previous record is not finish");
            notifyRecognizeResult(true, "上一个识别未结束", "");
            return;
        }
        if (talking_aid != null) {
            Logger.trace(TAG, "previous talking is not finish");
            notifyRecognizeResult(true, "当前正在通话中", "");
            return;
        }
        recording = true;

        XunfeiHelper.startVoiceRecognize("10000", "10000", new XunfeiHelper.RecognizeListener() {
            @Override
            public void onRecognizeResult(boolean end, String err, String speak) {
                notifyRecognizeResult(end, err, speak);
                if (end) {
                    stopVoiceRecognize();
                }
            }
        });
        AudioRecorder.getInstance().startRecord(XunfeiHelper.getRecognizeAudioSource(), new RecordStreamListener() {
            @Override
            public void recordOfByte(byte[] data, int begin, int end) {
                XunfeiHelper.writeRecognizeData(data, begin, end);
            }
        });

    }

    public void stopVoiceRecognize() {
        AudioRecorder.getInstance().stopRecord();
        XunfeiHelper.stopVoiceRecognize();
        recording = false;
    }

    /**
     * The web side is told only when the route actually changes.
     */
    public void onSwitchSpeaker(boolean enable) {
        boolean changed = enableSpeaker != enable;
        enableSpeaker = enable;
        if (changed) {
            notifyTalkStatus(GeeputaoEnumType.TalkStatus.SpeakerSwitch.getType(), "");
        }
    }

    public void notifyRecognizeResult(boolean end, String err, String speak) {
        JSONObject obj = new JSONObject();
        obj.put("end", end);
        obj.put("err", err);
        obj.put("result", speak);
        if (mWebView != null) {
            Logger.trace(TAG, "recognizeResult:" + obj.toJSONString());
            mWebView.callHandler("recognizeResult", new Object[]{obj});
        }
    }

    public void notifyTalkStatus(String status, String msg) {
        JSONObject obj = new JSONObject();
        obj.put("status", status);
        obj.put("speaker", enableSpeaker);
        obj.put("msg", msg);
        if (mWebView != null) {
            Logger.trace(TAG, "talkStatus:" + obj.toJSONString());
            mWebView.callHandler("talkStatus", new Object[]{obj});
        }
    }

    /**
     * Polls while the reply to talk message seq is awaited, and stops as soon as talkSeq changes
     * (a new message, reply speech starting, or the call ending). Before any ack it polls every
     * 200 ms. With an ack and a pending time, the first round plays AskRed and waits 15 s; later
     * rounds wait until 10 s after sending or repeat AskRed unless muted. Without a pending time
     * the call ends after 50 s.
     */
    void startServerReplyCheck(long seq, Long count) {
        Logger.trace(TAG, String.format("startServerReplyCheck: seq:%s, talkSeq:%s", seq, talkSeq));
        if (talkSeq == seq && talkSeq != 0 && talking_aid != null) {
            long next = 10000;
            long now = System.currentTimeMillis();
            long sentAt = talkSeq;
            long pendingTime = AppConfig.getPendingTime(talking_aid);
            if (lastAck == null) {
                // 还没收到 ack
                next = 200;
            } else {
                //如果ack里的pending信息有值，则按那个来
                if (pendingTime > 0) {
                    if (count == 0) {
                        // Any non-zero count marks AskRed as played; the value itself is only
                        // carried on to later rounds.
                        count = pendingTime;
                        directPlay(AskRed);
                        next = 15000;
                    } else {
                        if ((now - sentAt) < 10000) {
                            next = 10000 - (now - sentAt);
                        } else {
                            if (!mute) {
                                directPlay(AskRed);
                            }
                        }
                    }
                } else {
                    if (now - sentAt > 50000) {
                        stopTalking("网络超时");
                        return;
                    } else {
                        if (mute) {
                            next = 1000;
                        } else {
                            // The thresholds are ms since sending. At 600 ms it plays "嗯!" and
                            // waits 2500 - 600 = 1900 ms, landing near 2.5 s. At 3000 ms it plays
                            // "稍等一下" and waits 5500 - 3000 = 2500 ms. After 5.5 s the wait is 5000
                            // ms, and after 8 s the prompt repeats every 6.5 s. Under 500 ms the
                            // next check waits for the 500 ms mark.
                            if (now - sentAt > 8000) {
                                directPlay("当前网络信号差，请稍候");
                                next = 6500;
                            } else if (now - sentAt > 5500) {
                                directPlay("别着急，马上就好");
                                next = 5000;
                            } else if (now - sentAt > 2500) {
                                directPlay("稍等一下");
                                next = 5500 + sentAt - now;
                            } else if (now - sentAt >= 500) {
                                directPlay("嗯!");
                                next = 2500 + sentAt - now;
                            } else {
                                next = 500 + sentAt - now;
                            }
                        }
                    }
                }
            }
            Long finalCount = count;
            // count is copied into a final local so the lambda can carry it to the next round.
            handler.postDelayed(() -> startServerReplyCheck(seq, finalCount), next);
        }
    }

    /**
     * Sends the user's text as a talk message whose msgid is the send time, and starts the reply
     * wait 300 ms later. lastAck is cleared before sending so that the ack for this message cannot
     * be wiped out afterwards.
     */
    private void afterContentFilter(String str) {
        if (talking_aid != null) {
            talkSeq = System.currentTimeMillis();
            talkCount++;
            handler.postDelayed(() -> startServerReplyCheck(talkSeq, 0L), 300);
            lastAck = null;
            sendTalk(WebChatMsg.newChatMsg(talking_aid, talkSeq, str));
        }
    }

    /**
     * Opens recognition only during a call, with the mic enabled and nothing playing. A recognizer
     * error ends the call, and any recognized text stops the idle clock. On a final result the mic
     * closes. A short hang-up phrase ends the call after a goodbye. Other text is content-filtered
     * unless the server turned filtering off: accepted text is sent, rejected text gets a warning
     * and the mic reopens, and a null verdict ends the call. An empty result reopens the mic
     * straight away.
     */
    private void startMic() {
        if (talking_aid != null && enableMic && speakend) {
            Logger.trace(TAG, "打开mic");
            XunfeiHelper.startVoiceRecognize("10000", "1500", new XunfeiHelper.RecognizeListener() {
                @Override
                public void onRecognizeResult(boolean end, String err, String speak) {
                    if (!TextUtils.isEmpty(err)) {
                        stopTalking("设备错误");
                        return;
                    }
                    if (!TextUtils.isEmpty(speak)) {
                        waitUserSpeakBeginTime = 0;
                    }
                    if (end) {
                        if (talking_aid == null) {
                            return;
                        }
                        stopMic();
                        if (!TextUtils.isEmpty(speak)) {
                            // Both conditions must hold: "挂断挂断吧" (5 characters) hangs up, while a
                            // longer sentence containing the phrase is sent as normal speech.
                            if ((speak.indexOf(ShutDownCommand0) >= 0
                                    || speak.indexOf(ShutDownCommand1) >= 0)
                                    && speak.length() < 8) {
                                directPlay(ShutDownPrompt, () -> stopTalking(""));
                            } else {
                                if ((RedLimitHelper.redLimitResult != null &&
                                        RedLimitHelper.redLimitResult.getContentFilter() != null &&
                                        !RedLimitHelper.redLimitResult.getContentFilter())
                                ) {
                                    // 已关闭内容过滤
                                    afterContentFilter(speak);
                                } else {
                                    BaiduHelper.contentFilter(speak, b -> {
                                        if (b == null) {
                                            stopTalking("连接中断");
                                        } else {
                                            if (b) {
                                                afterContentFilter(speak);
                                            } else {
                                                directPlay(CONTENT_FORBID_TALK, () -> startMic());
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            startMic();
                        }
                    }
                }
            });
            AudioRecorder.getInstance().startRecord(XunfeiHelper.getRecognizeAudioSource(), new RecordStreamListener() {
                @Override
                public void recordOfByte(byte[] data, int begin, int end) {
                    XunfeiHelper.writeRecognizeData(data, begin, end);
                }
            });
        } else {
            Logger.trace(TAG, "not in talk or not enableMic or ai is speaking");
        }
    }

    private void stopMic() {
        Logger.trace(TAG, "关闭mic");
        AudioRecorder.getInstance().stopRecord();
        XunfeiHelper.stopVoiceRecognize();
    }

    //最后一条信息
    private volatile WebChatAck lastAck = null;

    /**
     * Played by startServerReplyCheck when the ack carries a pending time.
     */
    private static final String AskRed = "抱歉呀，当前找我的人特别多，您可以选择以下方式获得回复，1、红包打赏。2、成为神机会员无广告秒回。3、看视频立即回复。";
    private static final String ShutDownCommand0 = "挂断挂断";
    private static final String ShutDownCommand1 = "挂吧挂吧";
    private static final String ShutDownPrompt = "好的，那我挂了，再见";
    private static final String IdlePrompt = "你还在么? 这么半天没有理我，那我就先挂了，有事你再call我，拜拜";
    /**
     * Idle limit in ms used by checkForShutdown; checkForIdle compares against the same 60000
     * written inline.
     */
    private static final long ShutdownIdleTime = 60000;

    /**
     * Sent to the web side when a chat message fails the content filter; the talk variant below is
     * spoken in a call.
     */
    private static final String CONTENT_FORBID_CHAT = "抱歉，您的内容可能违反了我们的社区规范，请调整后再试。";
    private static final String CONTENT_FORBID_TALK = "抱歉，您的内容可能违反了我们的社区规范，请调整后再试。";

    private static final String ServerErrorPrompt = "当前网络信号差，请重新打给我";
    private static final String PleasWait = "当前排队人数较多，请稍候";

    /**
     * Ends dialing, which stops the dial-tone loop, and gives up if the call was hung up
     * meanwhile. The contact's voice JSON is parsed, with the default voice when parsing fails or
     * yields nothing. After 200 ms the web side is told the call began and a session message
     * carrying the current time is sent, which the server answers with a TalkSession message.
     */
    private void innerStartTalk() {
        dialing = false;
        if (talking_aid == null) {
            Logger.error(TAG, "通话已挂断？");
            return;
        }
        try {
            voiceConfigDto = JSONObject.parseObject(contact.voice, VoiceConfigDto.class);
        } catch (Exception ignored) {
        }
        if (voiceConfigDto == null) {
            voiceConfigDto = AiVoiceManager.defaultVoice;
        }
        // With startOrStop false, this only stops the dial tone.
        dialVoiceControl(null, false, obj -> {
        });

        //等待200毫秒后通知通话开始
        handler.postDelayed(() -> {
            notifyTalkStatus(GeeputaoEnumType.TalkStatus.Begin.getType(), "通话开始");
            sendTalkSession(TalkSessionMsg.newMsg(talking_aid, System.currentTimeMillis() + ""));
        }, 200);
    }

    /**
     * true plays the named bundled PCM file and calls opComplete when it finishes; false stops
     * PcmManager playback whatever is playing.
     */
    private void dialVoiceControl(String name, boolean startOrStop, DbHelper.OpComplete<String> opComplete) {
        if (startOrStop) {
            PcmManager.startPlay(context, null, String.format("%ssound/%s", "resource:", name), 0, opComplete);
        } else {
            PcmManager.stopPlay();
        }
    }

    /**
     * Replays the dial tone with a 300 ms pause for as long as dialing stays true.
     */
    private void dialVoiceStart() {
        if (dialing) {
            dialVoiceControl("dialStart.pcm", true, obj -> handler.postDelayed(() -> dialVoiceStart(), 300));
        }
    }

    /**
     * Refuses while dictation, another call or dialing is running, or the socket is not open, each
     * time reporting the call as ended. Otherwise it marks the call active, resets the per-call
     * speech, mic and idle state, keeps the screen on and starts the dial tone. After the contact
     * loads, the idle checks start 10 s later and innerStartTalk runs after
     * CommonUtils.randomInt(2500, 4500) ms.
     */
    public void startTalking(Long aid, Activity activity, Runnable onBefore, Runnable afterEnd) {

        if (recording) {
            Logger.trace(TAG, "previous record is not finish");
            notifyTalkStatus(GeeputaoEnumType.TalkStatus.End.getType(), "上一个语音识别未结束");
            return;
        }
        if (talking_aid != null) {
            Logger.trace(TAG, "previous talking is not finish");
            notifyTalkStatus(GeeputaoEnumType.TalkStatus.End.getType(), "上一个通话未结束");
            return;
        }
        if (dialing) {
            Logger.trace(TAG, "previous talking is dialing");
            notifyTalkStatus(GeeputaoEnumType.TalkStatus.End.getType(), "上一个通话未结束");
            return;
        }
        int status = WSManager.getInstance().getStatus();
        // Only an open socket lets a call begin.
        if (status != WSManager.STATUS_OPEN) {
            notifyTalkStatus(GeeputaoEnumType.TalkStatus.End.getType(), "无法接通");
            return;
        }

        talking_aid = aid;
        if (onBefore != null) {
            onBefore.run();
        }
        afterTalkCb = afterEnd;
        dialing = true;
        mute = false;

        dialVoiceStart();

        talkCount = 0;
        enableMic = true;
        this.activity = activity;
        speakQueue = new StringBuffer();
        speakIndex = 0;
        speakend = true;
        XunfeiHelper.stopTextToVoice();
        waitUserSpeakBeginTime = System.currentTimeMillis();
        // The speaker is used unless a headset is plugged in.
        enableSpeaker = !AudioSensorBinder.getInstance().isUsingHeadSet();
        notifyTalkStatus(GeeputaoEnumType.TalkStatus.Prepare.getType(), "拨号ing");

        // Drops the talk receive control left from an earlier call, so its stopped flag cannot
        // silence this call's replies.
        receiveCtl.remove(generateCtlKey(aid, true));
        handler.post(() -> {
            // 长亮
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });

        DbHelper.getContactById(aid, con -> {
            contact = con;
            handler.postDelayed(() -> {
                checkForIdle();
            }, 10000);
            handler.postDelayed(() -> {
                innerStartTalk();
            }, CommonUtils.randomInt(2500, 4500));

        });

    }

    /**
     * Runs 5 s after the idle prompt. If the user still has not spoken past ShutdownIdleTime the
     * call ends; otherwise the regular idle checks resume every 10 s.
     */
    private void checkForShutdown() {
        if (talking_aid == null) {
            return;
        }
        //连续60秒没有声音
        if (waitUserSpeakBeginTime > 0) {
            if ((System.currentTimeMillis() - waitUserSpeakBeginTime) > ShutdownIdleTime) {
                stopTalking("");
                return;
            }
        }
        handler.postDelayed(() -> checkForIdle(), 10000);
    }

    /**
     * Checks every 10 s. After more than 60 s with no recognized speech it plays IdlePrompt,
     * reopens the mic and schedules checkForShutdown 5 s later. A clock set at time 0 passes the
     * checks up to 60 s and prompts at the 70 s check.
     */
    private void checkForIdle() {
        if (talking_aid == null) {
            return;
        }
        //连续60秒没有声音
        if (waitUserSpeakBeginTime > 0) {
            if ((System.currentTimeMillis() - waitUserSpeakBeginTime) > 60000) {
                directPlay(IdlePrompt, () -> {
                    startMic();
                    handler.postDelayed(() -> checkForShutdown(), 5000);
                });
                return;
            }
        }
        handler.postDelayed(() -> checkForIdle(), 10000);
    }

    private void stopSpeak() {
        XunfeiHelper.stopTextToVoice();
        PcmManager.stopPlay();
    }

    /**
     * Clearing talking_aid first makes the call end only once and lets pending timers and
     * callbacks see that it is over. A null msg becomes the default end text, while an empty
     * string is passed through. A hang-up tone plays, after which the speaker route is restored.
     */
    public void stopTalking(String msg) {
        if (talking_aid != null) {
            talking_aid = null;
            if (afterTalkCb != null) {
                afterTalkCb.run();
            }

            dialing = false;
            stopMic();
            stopSpeak();

            if (msg == null) {
                msg = "通话结束";
            }
            speakQueue = null;
            speakIndex = 0;
            talkSeq = 0;


            notifyTalkStatus(GeeputaoEnumType.TalkStatus.End.getType(), msg);
            dialVoiceControl("dialStop.pcm", true, obj -> switchSpeaker(true));//默认用扬声器
            if (activity != null) {
                handler.post(() -> {
                    // 取消长亮
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                });
            }
        }
    }

    /**
     * Separates talk from chat streams of the same assistant: aid 42 gives "42.true" for talk and
     * "42.false" for chat.
     */
    private String generateCtlKey(Long aid, boolean isTalk) {
        return String.format("%s.%s", aid, isTalk);
    }

    /**
     * Marks the stream stopped so that later chunks and playback callbacks ignore it, and tells
     * the server with a finish message whose msgid is the current time. A talk stream cuts off the
     * speech and ends the AI turn; a chat stream flushes its text as finished.
     */
    public void stopGenerate(Long aid, boolean isTalk) {
        Logger.trace(TAG, "stopGenerate " + aid + "   istalk:" + isTalk);
        String rctlKey = generateCtlKey(aid, isTalk);
        MsgReceiveCtl rctl = receiveCtl.get(rctlKey);
        if (rctl == null) {
            return;
        }
        Logger.trace(TAG, "set ctl to stop:" + rctl);
        rctl.setStopped(true);

        WebChatMsg finishMsg = new WebChatMsg();
        finishMsg.setMsgid(System.currentTimeMillis());
        finishMsg.setAid(aid);
        finishMsg.setFinish(true);// 结束
        if (isTalk) {
            _sendChat(finishMsg, GeeputaoEnumType.ChatType.Talk.getType());
        } else {
            _sendChat(finishMsg, GeeputaoEnumType.ChatType.Chat.getType());
        }
        if (isTalk) {
            synchronized (speakLock) {
                Logger.trace(TAG, "check spead end:" + speakend);
                if (!speakend) {
                    Logger.trace(TAG, "call stop TextToVoice");
                    XunfeiHelper.stopTextToVoice();
                }
                onAiTalkEnd();
            }
        } else {
            forceChatFinish(aid, rctl, null, rctlKey);
        }

    }

    // aitalk ,end
    private void onAiTalkEnd() {
        // speakend must be true before startMic, which refuses to open while speech is playing.
        // The idle clock restarts here because it is now the user's turn.
        Logger.trace(TAG, "onAiTalkEnd");
        speakend = true; // ai 说话结束
        speakQueue = null;
        speakIndex = 0;
        waitUserSpeakBeginTime = System.currentTimeMillis();
        Logger.trace(TAG, "aiTalk: end");
        mWebView.callHandler("aiTalk", new Object[]{false});
        startMic();
    }

    /**
     * Messages without an assistant id are dropped. Others get the type and current member stamped
     * on them, then the chat header is prefixed to their JSON and they are sent on the socket.
     */
    private void _sendChat(WebChatMsg msg, String type) {
        if (msg == null || msg.getAid() == null) {
            Logger.trace(TAG, "chat with empty assistant, return");
            return;
        }
        msg.setType(type);
        msg.setMember(memberId);
        String content = GeeputaoEnumType.SocketHeader.Chat.getType() + JSONObject.toJSONString(msg);
        Logger.trace(TAG, "send chat message:" + content);
        TrackingHelper.onChat();
        WSManager.getInstance().send(content);
    }

    /**
     * Exact duplicate strings are kept only once.
     */
    private void addPending(String val) {
        Logger.trace(TAG, "add pending:" + val);
        synchronized (pendingList) {
            if (!pendingList.contains(val)) {
                pendingList.add(val);
            }
        }
    }

    /**
     * Each entry is parsed to compare msgids, and a null id matches an entry whose msgid is null.
     * Only a match clears the in-flight marker, but the next push is always scheduled.
     */
    private void removePending(Long id) {
        Logger.trace(TAG, "remove pending:" + id);
        synchronized (pendingList) {
            for (int i = 0; i < pendingList.size(); i++) {
                WebChatMsg msg = JSON.parseObject(pendingList.get(i), WebChatMsg.class);
                if (msg.getMsgid() == null && id == null || msg.getMsgid() != null && msg.getMsgid().equals(id)) {
                    pendingList.remove(i);
                    pendingMsgId = null;
                    break;
                }
            }
        }
        handler.postDelayed(() -> tryPushPending(), 1);
    }

    /**
     * Sends the head of the pending list only when nothing is in flight, and marks its msgid as in
     * flight. Empty content is sent at once; other content passes the content filter unless the
     * server turned it off. A null verdict reports a client network error and a rejection reports
     * a content-filter error, and both remove the entry, which pushes the next one. A sent entry
     * stays until its ack.
     */
    public void tryPushPending() {
        Logger.trace(TAG, "try to push pending msg");
        WebChatMsg msg = null;
        synchronized (pendingList) {
            if (pendingMsgId == null) {
                if (!pendingList.isEmpty()) {
                    msg = JSON.parseObject(pendingList.get(0), WebChatMsg.class);
                    pendingMsgId = msg.getMsgid();
                }
            } else {
                return;
            }
        }
        if (msg != null) {
            Logger.trace(TAG, "found msg");
            if (TextUtils.isEmpty(msg.getContent())) {
                _sendChat(msg, GeeputaoEnumType.ChatType.Chat.getType());
            } else {
                if (RedLimitHelper.redLimitResult != null &&
                        RedLimitHelper.redLimitResult.getContentFilter() != null &&
                        !RedLimitHelper.redLimitResult.getContentFilter()) {
                    // 已关闭内容过滤
                    _sendChat(msg, GeeputaoEnumType.ChatType.Chat.getType());
                } else {
                    WebChatMsg finalMsg = msg;
                    BaiduHelper.contentFilter(msg.getContent(), b -> {

                        SystemMsg sysMsg = new SystemMsg();
                        sysMsg.setType(GeeputaoEnumType.ChatType.Chat.getType());
                        sysMsg.setAid(finalMsg.getAid());
                        sysMsg.setMsgid(finalMsg.getMsgid());
                        sysMsg.setReplyIds(new ArrayList<>());
                        sysMsg.getReplyIds().add(finalMsg.getMsgid());

                        if (b == null) {
                            sysMsg.setErrCode(GeeputaoEnumType.ERRCODE_CLIENT_NETWORK);
                            sendSystemMsgToWeb(JSON.toJSONString(sysMsg));
                            removePending(finalMsg.getMsgid());
                        } else {
                            if (b) {
                                _sendChat(finalMsg, GeeputaoEnumType.ChatType.Chat.getType());
                            } else {
                                sysMsg.setErrCode(GeeputaoEnumType.ERRCODE_CLIENT_CONTENT_FILTER);
                                sysMsg.setContent(CONTENT_FORBID_CHAT);
                                sendSystemMsgToWeb(JSON.toJSONString(sysMsg));
                                removePending(finalMsg.getMsgid());
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * Parsing only checks that the text is a JSON object; the raw string is what gets queued and
     * later parsed again.
     */
    public void sendChat(String msg) {
        WebChatMsg chatMsg = JSON.parseObject(msg, WebChatMsg.class);
        if (chatMsg == null) {
            return;
        }
        addPending(msg);
        tryPushPending();
    }

    //发送系统消息给web端
    public void sendSystemMsgToWeb(String msg) {
        if (mWebView != null) {
            JSONObject object = JSONObject.parseObject(msg);
            Logger.trace(TAG, "systemMsg:" + msg);
            mWebView.callHandler("systemMsg", new Object[]{object});
        }
    }

    public void sendTalk(WebChatMsg msg) {
        _sendChat(msg, GeeputaoEnumType.ChatType.Talk.getType());
    }

    /**
     * A session message needs an assistant id and non-empty content, else it is not sent.
     */
    public void sendTalkSession(TalkSessionMsg msg) {
        if (msg == null || msg.getAid() == null || TextUtils.isEmpty(msg.getContent())) {
            Logger.trace(TAG, "sendTalkSession with empty message, return");
            return;
        }
        String content = GeeputaoEnumType.SocketHeader.TalkSession.getType() + JSONObject.toJSONString(msg);
        Logger.trace(TAG, "send talk session message:" + content);
        WSManager.getInstance().send(content);

    }
}
