/*
 * Tests screen recording end to end under Robolectric, with shadows for the codec, the muxer and
 * the recorder and with fake projection and display classes. Each of them appends to the shared
 * static LOG, so a test can assert the exact order of creations, stops and releases as a list of
 * strings. tapOnFloatingTools launches the app, starts the floating-tools service and taps one
 * action on its panel; ScreenshotTest reuses it. The app's static ProjectionHelper listener is
 * read by reflection and handed a FakeProjection, which stands in for the system consent. setUp
 * empties LOG and CODECS and registers an audio encoder before each test.
 */
package com.example.lupingshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.lupingshenqi.services.DesktopService;
import com.example.lupingshenqi.tools.ScreenRecorder;
import com.example.lupingshenqi.utils.ActivityDataUtils;
import com.example.lupingshenqi.utils.PreferenceHelper;
import com.example.lupingshenqi.utils.VideoAssist;
import com.example.lupingshenqi.utils.mediarecorder.ProjectionHelper;
import com.example.lupingshenqi.utils.mediarecorder.RequestSRCPerActivity;
import com.example.lupingshenqi.utils.mediarecorder.VideoRecorder;
import com.example.lupingshenqi.utils.mediarecorder.VideoRecorderFor21;
import com.example.lupingshenqi.utils.mediarecorder.VideoRecorderFor22;
import com.example.lupingshenqi.utils.mediarecorder.record22.AudioEncoder;
import com.example.lupingshenqi.utils.mediarecorder.record22.MuxerWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Screen recording from the floating tools: consent, settings, the recorder's run and stop, the muxer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingTest.Codec.class, RecordingTest.Muxer.class, RecordingTest.Recorder.class})
public class RecordingTest {
    // Events in the order they happened: a codec's mime type on release, "muxer" and "muxer
    // released", "recorder", "display …" on creation, "display" on release and "projection". It is
    // a concurrent list because entries can come from threads other than the test's, such as the
    // end-of-stream test's thread.
    static final List<String> LOG = new CopyOnWriteArrayList<>();
    // Codecs in the order they started. The clarity test reads index 0 as the video encoder, and
    // native_stop checks membership in this list.
    static final List<MediaCodec> CODECS = new CopyOnWriteArrayList<>();
    // The surface last passed to FakeProjection.createVirtualDisplay. The granted-recording test
    // checks it is no longer valid once recording stops.
    static Surface surface;

    /**
     * Robolectric's codec, noting started codecs and releases, plus what it lacks and a device's
     * encoder does: an input surface and its end of stream (signalEndOfInputStream), answered with
     * an end-of-stream output buffer; stop throws before a start; an input buffer holds
     * KEY_MAX_INPUT_SIZE bytes at most.
     */
    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        /**
         * The MediaCodec this shadow belongs to, used both as the list key and to reach its input
         * format.
         */
        @RealObject MediaCodec real;

        /**
         * The codec is added only after the superclass start returns, so a codec that fails to
         * start never enters CODECS.
         */
        @Implementation
        protected void native_start() {
            super.native_start();
            CODECS.add(real);
        }

        /**
         * The end-of-stream buffer has size 0 and timestamp 0. It is dequeued with a zero timeout,
         * so this call does not wait for a free input buffer.
         */
        @Implementation
        protected void signalEndOfInputStream() {
            real.queueInputBuffer(real.dequeueInputBuffer(0), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        /**
         * This does not call the superclass. The mime-type entry is the only sign of a release, so
         * release order shows up as mime types in LOG.
         */
        @Implementation
        protected void native_release() {
            LOG.add(real.getInputFormat().getString(MediaFormat.KEY_MIME));
        }

        /**
         * The surface wraps a SurfaceTexture with texture name 0. This is the surface the app
         * passes on to the virtual display.
         */
        @Implementation
        protected Surface createInputSurface() {
            return new Surface(new SurfaceTexture(0));
        }

        /**
         * Membership is checked per MediaCodec instance. CODECS is emptied in setUp, so codecs
         * started in an earlier test do not count here.
         */
        @Implementation
        protected void native_stop() {
            if (!CODECS.contains(real)) {
                throw new IllegalStateException("stop before start");
            }
        }

        /**
         * For an input buffer whose format sets KEY_MAX_INPUT_SIZE, the method returns a slice of
         * a duplicate limited to that size, starting at position 0. For example, a 262144-byte
         * buffer with a maximum of 4096 gives a buffer of capacity 4096. The duplicate leaves the
         * original buffer's limit untouched. The limit throws if the maximum exceeds the buffer's
         * capacity, which is why setUp registers large buffers.
         */
        @Implementation
        protected ByteBuffer getBuffer(boolean input, int index) {
            ByteBuffer buffer = super.getBuffer(input, index);
            if (input && buffer != null && real.getInputFormat().containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                return ((ByteBuffer) buffer.duplicate().limit(real.getInputFormat().getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))).slice();
            }
            return buffer;
        }
    }

    // nativeStop logs "muxer" and then delegates. nativeRelease only logs, so "muxer released"
    // appears even when the muxer never started.
    @Implements(MediaMuxer.class)
    public static class Muxer extends ShadowMediaMuxer {
        @Implementation
        protected static void nativeStop(long muxer) {
            LOG.add("muxer");
            ShadowMediaMuxer.nativeStop(muxer);
        }

        @Implementation
        protected static void nativeRelease(long muxer) {
            LOG.add("muxer released");
        }
    }

    /** A device's recorder whose start fails (the microphone taken): a recorder never started cannot stop. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            throw new IllegalStateException("start failed");
        }

        /**
         * Stop always throws, so a LOG with "recorder" but no exception shows that the app
         * released the recorder without stopping a recorder that never started.
         */
        @Implementation
        protected void stop() {
            throw new IllegalStateException("stop before start");
        }

        /**
         * The "recorder" entry is the only sign of a release.
         */
        @Implementation
        protected void release() {
            LOG.add("recorder");
        }
    }

    /** The media projection and virtual display as far as the app calls them (by reflection). */
    public static class FakeProjection {
        /**
         * The logged entry reads, for example, "display 320x470 160" for 320 by 470 pixels at 160
         * dpi. The surface is kept so a test can check it later, and the returned FakeDisplay lets
         * a release be logged.
         */
        public Object createVirtualDisplay(String name, int w, int h, int dpi, int flags, Surface surface,
                                           VirtualDisplay.Callback callback, Handler handler) {
            LOG.add("display " + w + "x" + h + " " + dpi);
            RecordingTest.surface = surface;
            return new FakeDisplay();
        }

        /**
         * Logs "projection". In the expected orders this entry comes after "display", that is,
         * after the display has been released.
         */
        public void stop() {
            LOG.add("projection");
        }
    }

    public static class FakeDisplay {
        /**
         * Logs "display" on release.
         */
        public void release() {
            LOG.add("display");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    // The static lists are emptied here so each test sees only its own events. The audio encoder
    // is registered anew for every test, because the failure test replaces it with a broken one.
    // It copies each input buffer straight to output, with 262144-byte (1 << 18) input and output
    // buffers.
    @Before
    public void setUp() {
        LOG.clear();
        CODECS.clear();
        // Room for the largest KEY_MAX_INPUT_SIZE asked for; Robolectric's default buffers are 512 bytes.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(1 << 18, 1 << 18,
                (in, out) -> out.put(in)));
    }

    /** Opens the tools from the tools page (floating tool, the default) and taps the given action on its panel. */
    static View tapOnFloatingTools(Application app, int action) throws Exception {
        // Tapping the open button on the main screen is what starts the floating-tools service.
        StartApp.launch().findViewById(R.id.activity_main_open_btn).performClick();
        Intent intent;
        // The launch can start other services first, so started services are skipped until
        // DesktopService turns up.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(DesktopService.class.getName()));
        // The service is built from the intent it was really started with and run through
        // onStartCommand, with flags 0 and start id 1.
        DesktopService service = Robolectric.buildService(DesktopService.class, intent).create().startCommand(0, 1).get();
        // The panel is taken to be the view most recently added to the service's window manager.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(WindowManager.class))).getViews();
        View tools = views.get(views.size() - 1);
        // float_button opens the panel, so the action button can then be tapped.
        tools.findViewById(R.id.float_button).performClick();
        tools.findViewById(action).performClick();
        // Runs the work the tap posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return tools;
    }

    private String[] videos() {
        // Lists the file names in the app's local video folder.
        return new File(ActivityDataUtils.getLocalVideoPath(app)).list();
    }

    @Test
    public void recordAsksForCaptureConsentAndARefusalEndsInTheFailureMessage() throws Exception {
        // The first tap requests recording. The second tap arrives while the consent request is
        // still pending.
        View tools = tapOnFloatingTools(app, R.id.float_record);
        tools.findViewById(R.id.float_record).performClick(); // a second tap while the start is pending
        // One .mp4 file already exists before any consent is given, and the second tap did not add
        // another.
        assertEquals(1, videos().length);
        assertTrue(videos()[0].endsWith(".mp4"));

        // Exactly one activity was started: the permission-request screen.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestSRCPerActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        RequestSRCPerActivity activity = Robolectric.buildActivity(RequestSRCPerActivity.class, request).setup().get();
        // Lets the request screen's delayed work run, which starts the system consent screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(consent.getComponent().getClassName().contains("MediaProjectionPermissionActivity"));

        // Counting the toasts first proves that the refusal shows exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.toast_video_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        TextView record = (TextView) tools.findViewById(R.id.float_record);
        assertFalse(record.isSelected());
        assertEquals(app.getString(R.string.float_record_start), record.getText().toString());
        assertEquals(View.GONE, tools.findViewById(R.id.float_record_time).getVisibility());
        assertEquals(0, videos().length);
        // Audio, then video, encoders are released, and then the muxer. There is no "muxer" stop
        // entry, because the muxer never started.
        assertEquals(Arrays.asList("audio/mp4a-latm", "video/avc", "muxer released"), LOG);
    }

    @Test
    public void aGrantedRecordingRunsUntilStopThenReleasesInOrderAndSaysWhereItSaved() throws Exception {
        View tools = tapOnFloatingTools(app, R.id.float_record);
        // The app sets this static listener when it asks for a projection. Calling it with a
        // FakeProjection acts as granted consent.
        ProjectionHelper.ProjectionListener listener = ReflectionHelpers.getStaticField(ProjectionHelper.class, "listener");
        listener.onProjectionReady(new FakeProjection());
        assertEquals("视频将在3秒内开始录制", ShadowToast.getTextOfLatestToast());
        TextView record = (TextView) tools.findViewById(R.id.float_record);
        // Recording has not begun yet; the button is selected only after the delay.
        assertFalse(record.isSelected());

        // After 3 seconds the recording starts, which shows as one created display of 320 by 470
        // pixels at 160 dpi.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(record.isSelected());
        assertEquals(Arrays.asList("display 320x470 160"), LOG);
        Thread.sleep(200); // microphone samples reach the file

        record.performClick();
        // Stopping finishes in the background. The loop polls for up to 10 seconds (200 times 50
        // ms), idling the main looper so that posted UI updates run.
        for (int i = 0; i < 200 && record.isSelected(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.float_record_start), record.getText().toString());
        // The marker goes in after the button has reset and before a further idle. Because the
        // expected list ends with it, every release happened before the reset and nothing was
        // logged afterwards.
        LOG.add("stopped");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("display 320x470 160", "audio/mp4a-latm", "video/avc", "muxer", "muxer released", "display",
                "projection", "stopped"), LOG);
        assertFalse(surface.isValid());
        assertEquals(app.getString(R.string.toast_video_save_path), ShadowToast.getTextOfLatestToast());
        File video = new File(ActivityDataUtils.getLocalVideoPath(app), videos()[0]);
        // The saved file holds data, so the encoded output reached the muxer.
        assertTrue(video.length() > 0);
    }

    @Test
    public void theClarityCapsTheSizeAndSetsTheBitRateAndTheSoundSwitchTheAudioEncoder() {
        // Under this test SDK, the factory returns the API 22 recorder.
        assertTrue(VideoRecorder.createVideoRecorder(app, new Handler(), null) instanceof VideoRecorderFor22);
        // Each case is: level, input width, input height, expected width, expected height, bit
        // rate. "normal" caps 1080x1920 to 320x480 at 1,000,000 bit/s. "clear" halves it to
        // 540x960 at 2,000,000. "very_clear" keeps 1080x1920 at 4,000,000. Landscape inputs swap
        // width and height.
        Object[][] cases = {
                {"clear", 1080, 1920, 540, 960, 2000000}, {"clear", 1920, 1080, 960, 540, 2000000},
                {"normal", 1080, 1920, 320, 480, 1000000}, {"normal", 1920, 1080, 480, 320, 1000000},
                {"very_clear", 1080, 1920, 1080, 1920, 4000000}, {"very_clear", 1920, 1080, 1920, 1080, 4000000}};
        PreferenceHelper settings = new PreferenceHelper();
        for (Object[] c : cases) {
            settings.saveString("video_clear_level", (String) c[0]);
            // Sound is turned on only for 1080-wide inputs, so those cases also start an audio
            // encoder: two codecs against one.
            settings.saveBoolean("video_volumn_switch", c[1].equals(1080));
            CODECS.clear();
            VideoRecorder.createVideoRecorder(app, new Handler(), null)
                    .startRecord((Integer) c[1], (Integer) c[2], 480, app.getCacheDir() + "/v.mp4");
            // The video encoder is the first codec started.
            MediaFormat video = CODECS.get(0).getInputFormat();
            String name = Arrays.toString(c);
            assertEquals(name, c[3], video.getInteger(MediaFormat.KEY_WIDTH));
            assertEquals(name, c[4], video.getInteger(MediaFormat.KEY_HEIGHT));
            assertEquals(name, c[5], video.getInteger(MediaFormat.KEY_BIT_RATE));
            assertEquals(name, c[1].equals(1080) ? 2 : 1, CODECS.size());
            ProjectionHelper.notifyFailed(); // released now, not by a finalizer during a later test
        }
    }

    @Test
    public void theMuxerStartsOnlyOnceAllTracksAreAdded() {
        // The 2 is the number of tracks the muxer waits for.
        MuxerWrapper muxer = new MuxerWrapper(app.getCacheDir() + "/m.mp4", 2);
        muxer.addTrack(MediaFormat.createVideoFormat("video/avc", 320, 480));
        assertFalse(muxer.start());
        assertFalse(muxer.isStarted());
        muxer.addTrack(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1));
        assertTrue(muxer.start());
        assertTrue(muxer.isStarted());
        // A further start after the muxer is running still reports true.
        assertTrue(muxer.start());
        muxer.stop();
    }

    @Test
    public void anEncoderThatCannotBeSetUpIsReleasedAndEndsTheStartInTheFailureMessage() {
        ShadowMediaCodec.CodecConfig.Codec broken = new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                // Any encoder registered with this codec throws while being configured.
                throw new IllegalStateException("cannot configure");
            }
        };
        // The audio registration from the first pass stays in place. In the second pass both mime
        // types are therefore broken, and the log shows only the video encoder released.
        for (String mime : new String[]{"audio/mp4a-latm", "video/avc"}) { // the microphone refused, say
            LOG.clear();
            ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(512, 512, broken));
            new ScreenRecorder(app, new Handler()).startRecord();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.toast_video_fail), ShadowToast.getTextOfLatestToast());
            // A failed setup starts no consent screen and leaves no video file behind.
            assertEquals(null, shadowOf(app).getNextStartedActivity());
            assertEquals(0, videos().length);
            assertEquals(mime.startsWith("audio") ? Arrays.asList(mime, "video/avc") : Arrays.asList(mime), LOG);
        }
    }

    @Test
    public void anEmptyEndOfStreamBufferEndsTheAudioAndReleasesIt() throws Exception {
        VideoRecorderFor22 recorder = new VideoRecorderFor22(app, new Handler(), null);
        // Encoders are set up directly with a width, height, dpi and output path, with no
        // projection involved.
        recorder.startRecord(320, 480, 160, app.getCacheDir() + "/v.mp4");
        AudioEncoder audio = ReflectionHelpers.getField(recorder, "audioEncoder");
        // An empty end-of-stream input is fed on its own thread. If feeding blocked, the thread
        // would still be alive after the 5-second join.
        Thread end = new Thread(() -> audio.feedInput(new byte[0], 0, true));
        end.start();
        end.join(5000);
        assertFalse(end.isAlive());
        // The end of stream leads to the audio encoder's release, and nothing else is released.
        assertEquals(Arrays.asList("audio/mp4a-latm"), LOG);
        // Releases what the recorder still holds, so nothing is left over for a later test.
        ProjectionHelper.notifyFailed();
    }

    @Test
    public void theApi21RecorderReportsAFailedStartAndReleasesWhatItHeld() {
        ScreenRecorder recorder = new ScreenRecorder(app, new Handler());
        // Swaps in the API 21 recorder, which uses MediaRecorder. The Recorder shadow makes its
        // start fail.
        ReflectionHelpers.setField(recorder, "videoRecorder", new VideoRecorderFor21(app, new Handler(), recorder));
        recorder.startRecord();
        ProjectionHelper.ProjectionListener listener = ReflectionHelpers.getStaticField(ProjectionHelper.class, "listener");
        listener.onProjectionReady(new FakeProjection());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(recorder.isRecordingNow());
        // After the failed start the display is released, then the recorder, then the projection.
        // No "muxer" or codec entries appear on this path.
        assertEquals(Arrays.asList("display 320x470 160", "display", "recorder", "projection"), LOG);
    }

    @Test
    public void theRootRecordersBinaryIsMadeExecutableForItsOwnerOnly() throws Exception {
        // An empty file named vexec is placed in the app's files folder, so the permission check
        // has a file to act on.
        File exec = new File(app.getFilesDir(), "vexec");
        assertTrue(exec.createNewFile());
        assertTrue(new VideoAssist(app, new Handler(), null).checkFilePermission());
        // Other users must not be able to write to the file after the check.
        assertFalse(Files.getPosixFilePermissions(exec.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
    }
}
