/*
 * Drives MainActivity under Robolectric and checks what the user sees and what the app does: the
 * main screen, mute and volume handling, the info slider, the social and terms links, and playback
 * with its buffering dialog, failures and title polling. Each test starts from setUp, which
 * registers the stream with the shadow media player, sets music volume to 9 and builds a resumed,
 * focused activity. Two shadows fill gaps in Robolectric: one routes adjustVolume to the music
 * stream, the other makes prepare() fail. Background work is awaited through waitFor, which
 * alternates short real sleeps with advancing the main looper clock.
 */
package com.syrania.tacoma;

import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import global.Constant;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowVolumeKeys.class)
public class MainActivityTest {

    /** The device raises the music stream on AudioManager.adjustVolume; Robolectric's shadow does not. */
    @Implements(AudioManager.class)
    public static class ShadowVolumeKeys extends ShadowAudioManager {
        @Implementation
        protected void adjustVolume(int direction, int flags) {
            adjustStreamVolume(STREAM_MUSIC, direction, flags);
        }
    }

    /** A device's prepare() throws when the station can't be reached or its format is unsupported. */
    @Implements(MediaPlayer.class)
    public static class ShadowUnreachableStation extends ShadowMediaPlayer {
        @Implementation
        protected void prepare() {
            // Applied only where a test names it in @Config, so every prepare call fails and the
            // activity's failure path runs.
            throw new IllegalStateException("Prepare failed.: status=0x1");
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AudioManager audio;

    @Before
    public void setUp() {
        // The shadow player must know a data source before it accepts it; this one lasts 3600000
        // ms (one hour) and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.RadioURL), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // The assertions take the maximum music volume as 15, so 9 maps to a seek bar progress of
        // 9 * 100 / 15 = 60.
        audio.setStreamVolume(STREAM_MUSIC, 9, 0);
        // The flag is static and outlives an activity, so it is reset here to keep one test's
        // playback from leaking into the next.
        MainActivity.playing = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns the resource id the background drawable was built from, so a button's icon can be
     * compared with an R.drawable id.
     */
    private static int drawableOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private void pressKey(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private static boolean playing() {
        return MainActivity.mediaPlayer.isPlaying();
    }

    /** Runs Robolectric's clock on in steps of 100 ms, with short real waits for background work. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void mainScreenShowsTitleButtonsVolumeAndFooter() {
        assertEquals(activity.getString(R.string.title), ((TextView) view(R.id.tv_title)).getText().toString());
        RecyclerView buttons = view(R.id.rvBtns);
        String[] labels = activity.getResources().getStringArray(R.array.social_media);
        // Five buttons are expected; the label loop also assumes the string array has no more than
        // five entries.
        assertEquals(5, buttons.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((Button) buttons.getChildAt(i).findViewById(R.id.btn_)).getText().toString());
        }
        SeekBar volume = view(R.id.seekBar_volume);
        assertEquals(100, volume.getMax());
        assertEquals(9 * 100 / 15, volume.getProgress());
        for (int id : new int[] {R.id.btn_info, R.id.btn_play_puase, R.id.btn_mute, R.id.seekBar_volume}) {
            assertTrue(view(id).isShown());
        }
        assertTrue(((TextView) view(R.id.tvTos)).getText().toString().contains("Privacy Policy"));
    }

    @Test
    public void muteToggleMutesAndLeavingUnmutes() {
        View mute = view(R.id.btn_mute);
        mute.performClick();
        assertTrue(audio.isStreamMute(STREAM_MUSIC));
        assertEquals(R.drawable.mute_bt, drawableOf(mute));
        mute.performClick();
        assertFalse(audio.isStreamMute(STREAM_MUSIC));
        assertEquals(R.drawable.volume_bt, drawableOf(mute));
        // Mutes a third time so the teardown below must undo the mute when the activity is left.
        mute.performClick();
        controller.pause().stop().destroy();
        assertFalse(audio.isStreamMute(STREAM_MUSIC));
    }

    @Test
    public void seekBarMovedByUserSetsVolume() {
        SeekBar volume = view(R.id.seekBar_volume);
        // One DPAD_LEFT step moves the bar from 60 to 55; the stream then becomes 15 * 55 / 100 =
        // 8, and the player gets 0.55.
        volume.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(55, volume.getProgress());
        assertEquals(15 * 55 / 100, audio.getStreamVolume(STREAM_MUSIC));
        assertEquals(0.55f, shadowOf(MainActivity.mediaPlayer).getLeftVolume(), 0.001f);
    }

    @Test
    public void volumeKeysRaiseVolumeAndMoveSeekBarUnlessMuted() {
        SeekBar volume = view(R.id.seekBar_volume);
        // After VOLUME_DOWN the player's left and right volume are expected to stay at 0.6, the
        // bar's starting 60 of 100.
        pressKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0.6f, shadowOf(MainActivity.mediaPlayer).getLeftVolume(), 0.001f);
        assertEquals(0.6f, shadowOf(MainActivity.mediaPlayer).getRightVolume(), 0.001f);
        // VOLUME_UP raises the stream from 9 to 10, and the bar follows to 10 * 100 / 15 = 66.
        pressKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(10, audio.getStreamVolume(STREAM_MUSIC));
        assertEquals(10 * 100 / 15, volume.getProgress());
        view(R.id.btn_mute).performClick();
        // While muted, the key still raises the stream to 11, but the bar is expected to stay at
        // 66.
        pressKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(11, audio.getStreamVolume(STREAM_MUSIC));
        assertEquals(10 * 100 / 15, volume.getProgress());
    }

    @Test
    public void infoOpensSliderAndCloseOrBackClosesIt() {
        View slider = view(R.id.relative_footer_slider);
        View[] footer = {view(R.id.btn_info), view(R.id.btn_mute), view(R.id.btn_play_puase)};
        assertEquals(View.GONE, slider.getVisibility());
        // Each closing action runs once in turn: the close image, then the back key.
        for (Runnable close : new Runnable[] {
                () -> view(R.id.img_close_footer).performClick(), () -> pressKey(KeyEvent.KEYCODE_BACK)}) {
            view(R.id.btn_info).performClick();
            assertEquals(View.VISIBLE, slider.getVisibility());
            for (View control : footer) {
                assertFalse(control.isClickable());
            }
            close.run();
            assertEquals(View.GONE, slider.getVisibility());
            for (View control : footer) {
                assertTrue(control.isClickable());
            }
        }
        // Neither way of closing touches the volume or finishes the activity; while the slider is
        // open, back only closes it.
        assertEquals(9, audio.getStreamVolume(STREAM_MUSIC));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rotationOrBackKeyStopsPlaybackAndPolling() throws Exception {
        view(R.id.btn_play_puase).performClick();
        waitFor(MainActivityTest::playing);
        MediaPlayer rotated = MainActivity.mediaPlayer;
        // Recreating the activity, as on rotation, must release the old player, so its shadow
        // reaches END.
        activity = controller.recreate().get();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(rotated).getState());
        view(R.id.btn_play_puase).performClick();
        waitFor(MainActivityTest::playing);
        MediaPlayer player = MainActivity.mediaPlayer;
        // Back with the slider closed must finish the activity, release the player, clear the
        // static player reference and reset the playing flag.
        pressKey(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        assertNull(MainActivity.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(MainActivity.playing);
        // Once the looper is drained, no task may be left scheduled, which shows that title
        // polling stopped with the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void socialButtonsOpenTheirAddresses() {
        RecyclerView buttons = view(R.id.rvBtns);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = buttons.getChildAt(i).findViewById(R.id.btn_);
            button.performClick();
            // getNextStartedActivity consumes each intent, so every click is matched with the
            // intent it started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            // The button labelled Email is expected to open a chooser that wraps an ACTION_SEND
            // with the contact address and subject; every other button opens its address with
            // ACTION_VIEW.
            if (button.getText().toString().equals("Email")) {
                assertEquals(Intent.ACTION_CHOOSER, started.getAction());
                Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, send.getAction());
                assertArrayEquals(new String[] {Constant.Email_Contact}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
                assertEquals(Constant.Email_Subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                opened.add(started.getDataString());
            }
        }
        // The addresses must be opened in exactly this order, which follows the order of the
        // buttons.
        assertEquals(Arrays.asList(Constant.WEBSITE_URL, Constant.facebook, Constant.twitter, Constant.youtube), opened);
    }

    @Test
    public void termsLinksOpenTheirAddresses() {
        TextView terms = view(R.id.tvTos);
        assertTrue(terms.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(Constant.broadcastMetrix_URL, clickLink(terms, activity.getString(R.string.hyper_link_name_company_rights)));
        assertEquals(Constant.PRIVACY_POLICY_URL, clickLink(terms, "Privacy Policy"));
    }

    /**
     * Finds the link's text in the spanned terms, requires exactly one ClickSpan over that range,
     * clicks it and returns the address of the ACTION_VIEW it starts.
     */
    private String clickLink(TextView terms, String link) {
        Spanned text = (Spanned) terms.getText();
        int start = text.toString().indexOf(link);
        ClickSpan[] spans = text.getSpans(start, start + link.length(), ClickSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(terms);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    @Test
    public void playBuffersThenPausesAndResumes() throws Exception {
        Button play = view(R.id.btn_play_puase);
        play.performClick();
        // The first click is expected to show a ProgressDialog reading "Buffering...", which must
        // close once the player is playing.
        ProgressDialog buffering = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(buffering.isShowing());
        assertEquals("Buffering...", shadowOf(buffering).getMessage().toString());
        waitFor(MainActivityTest::playing);
        assertFalse(buffering.isShowing());
        assertEquals(DataSource.toDataSource(Constant.RadioURL), shadowOf(MainActivity.mediaPlayer).getDataSource());
        assertEquals(R.drawable.pause_bt, drawableOf(play));
        play.performClick();
        assertFalse(playing());
        assertEquals(R.drawable.play_bt, drawableOf(play));
        play.performClick();
        assertTrue(playing());
        assertEquals(R.drawable.pause_bt, drawableOf(play));
        // Across play, pause and resume only one dialog is ever shown, so resuming does not buffer
        // again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void playOfflineShowsToastAndPlaysNothing() {
        // With no active network info the device counts as offline; the player must get no data
        // source and no dialog may appear.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        view(R.id.btn_play_puase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("please check your network connectivity.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(MainActivity.mediaPlayer).getDataSource());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pollShowsTheStreamTitleOrTheDefault() throws Exception {
        Path dir = Files.createTempDirectory("radio");
        // The audio is 20000 zero bytes, and the title file's first line is what the server sends
        // as StreamTitle.
        Path audioFile = Files.write(dir.resolve("audio.mp3"), new byte[20000]);
        Path title = Files.writeString(dir.resolve("title.txt"), "First Song\n");
        int port;
        // Opening a socket on port 0 and closing it yields a port number for the server process to
        // bind.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Runs stubs/RadioServer.java through the JDK's java launcher as a separate process,
        // discarding its output.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RadioServer.java",
                String.valueOf(port), audioFile.toString(), title.toString()).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        String radioUrl = Constant.RadioURL;
        // RadioURL is static, so it is swapped to the local server here and restored in finally;
        // the new URL also needs its own media info.
        Constant.RadioURL = "http://localhost:" + port + "/stream";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.RadioURL), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        try {
            TextView shown = view(R.id.tv_title);
            view(R.id.btn_play_puase).performClick();
            waitFor(() -> shown.getText().toString().equals("First Song"));
            // With an empty title file the server sends StreamTitle='', for which RadioStreamMeta
            // returns "", and the title view is expected to fall back to R.string.title.
            Files.writeString(title, "");
            waitFor(() -> shown.getText().toString().equals(activity.getString(R.string.title)));
        } finally {
            Constant.RadioURL = radioUrl;
            server.destroy();
        }
    }

    @Test
    @Config(shadows = ShadowUnreachableStation.class)
    public void failedPrepareStartsNothingAndShowsPlay() throws Exception {
        Button play = view(R.id.btn_play_puase);
        play.performClick();
        ProgressDialog buffering = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Waits for the buffering dialog to close rather than for playback, because with this
        // shadow the player never starts.
        waitFor(() -> !buffering.isShowing());
        assertFalse(playing());
        assertEquals(R.drawable.play_bt, drawableOf(play));
    }

    @Test
    public void afterErrorOrEndTheNextPressPlaysAgain() throws Exception {
        Button play = view(R.id.btn_play_puase);
        play.performClick();
        waitFor(MainActivityTest::playing);
        // A server-died error, and later the completion callback, must each stop playback and show
        // the play icon, and the next press must play again.
        shadowOf(MainActivity.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertFalse(playing());
        assertEquals(R.drawable.play_bt, drawableOf(play));
        play.performClick();
        waitFor(MainActivityTest::playing);
        shadowOf(MainActivity.mediaPlayer).invokeCompletionListener();
        assertFalse(playing());
        assertEquals(R.drawable.play_bt, drawableOf(play));
        play.performClick();
        waitFor(MainActivityTest::playing);
    }
}
