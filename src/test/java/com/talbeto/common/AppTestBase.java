/*
 * Before each test, resets the static state that would otherwise carry over from earlier tests and
 * gives Robolectric's AudioRecord a scripted microphone. It then starts standIns and the activity,
 * and waits until the page hears that the socket is open. Tests see results only through the log:
 * HddWebView and MessageManager log what they do, and calls, spoken, objects and logCount parse
 * those lines. waitFor drives the main looper, so anything posted to it runs only while a test
 * waits.
 */
package com.talbeto.common;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.manager.MessageManager;
import com.talbeto.common.servertunnel.WSManager;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Starts the app as WebViewActivity does, against the stand-ins of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The aid of the contact that the tests chat with; MessagingTest's frames use 7.
     */
    protected static final Long AID = 7L;
    protected StandIns standIns;
    protected ActivityController<WebViewActivity> app;
    protected MessageManager mm;
    /**
     * Queued by speak on the test thread and drained by the recorder thread, hence a concurrent
     * queue.
     */
    private final Queue<Byte> microphone = new ConcurrentLinkedQueue<>();

    @Before
    public void startApp() throws Exception {
        // Reflection clears private statics, so that singletons, pending chats and the database
        // field start unset in every test.
        setField(MessageManager.class, null, "instance", null);
        setField(MessageManager.class, null, "pendingList", new ArrayList<>());
        setField(MessageManager.class, null, "pendingMsgId", null);
        setField(WSManager.class, null, "instance", null);
        setField(DbHelper.class, null, "database", null);
        RedLimitHelper.redLimitResult = null;
        // the microphone: silence, but for what speak() queues, at about the pace of a real one
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                sleep(20);
                // The read always fills the whole request, so it never returns less than size or
                // an error code.
                for (int i = 0; i < size; i++) {
                    Byte b = microphone.poll();
                    data[offset + i] = b == null ? 0 : b;
                }
                return size;
            }
        });
        standIns = StandIns.start();
        app = Robolectric.buildActivity(WebViewActivity.class).setup();
        mm = MessageManager.getInstance();
        // The app counts as started only once the page has received wsStatus(true).
        waitFor(() -> calls("wsStatus").contains("true"));
    }

    @After
    public void stopApp() throws Exception {
        // Talk and recognition stop before the activity is torn down and standIns stops. The
        // database is closed only if this test opened it.
        mm.stopTalking(null);
        mm.stopVoiceRecognize();
        app.pause().stop().destroy();
        standIns.stop();
        if (getField(DbHelper.class, null, "database") != null) {
            DbHelper.getDatabase().close();
        }
    }

    protected void speak(String text) {
        for (byte b : text.getBytes(UTF_8)) {
            microphone.add(b);
        }
    }

    /** Whether the microphone has taken all that speak() gave it. */
    protected boolean heard() {
        return microphone.isEmpty();
    }

    /** The arguments of each call of the web page's function method, in order. */
    protected static List<String> calls(String method) {
        // callHandler logs each script as method(args). Dropping the name, the opening parenthesis
        // and the last character leaves the args: wsStatus(true) gives true.
        return ShadowLog.getLogsForTag("HddWebView").stream().map(l -> l.msg)
                .filter(m -> m.startsWith(method + "("))
                .map(m -> m.substring(method.length() + 1, m.length() - 1)).collect(Collectors.toList());
    }

    /** The texts that MessageManager has spoken. */
    protected static List<String> spoken() {
        return ShadowLog.getLogsForTag("MessageManager").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("play text:")).map(m -> m.substring(10).trim()).collect(Collectors.toList());
    }

    protected static List<JSONObject> objects(String method) {
        return calls(method).stream().map(JSON::parseObject).collect(Collectors.toList());
    }

    protected static long logCount(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(msg)).count();
    }

    /** Runs the main looper, and lets real time pass, until condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of 20 ms real sleep plus 50 ms of looper time. The final assert fails
        // the test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs work off the main thread, where Room lets it query. */
    protected static <T> T offMain(Callable<T> work) throws Exception {
        // Each call makes a new single-thread executor and blocks on it; an exception from work
        // comes back wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    protected static Object getField(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
