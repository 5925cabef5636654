/*
 * Robolectric tests of the player screen and the faves editor, run against the sample database.
 * They cover the verse list and title, and playback from an expansion zip with seek, stop and
 * resume. They also cover the toast for each failed load step, pause, and speed controls gated on
 * membership. Others cover release and restart around a phone call, bookmark flipping, the
 * move-first item, and the history row written on leaving. Before each test, setup opens the
 * database and chooses passus 01, chapter 1, and makes every media source report 10000 ms. Tests
 * that need audio first write their own obb.
 */
package com.ek.kbiblece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** MediaPlayer's playback parameters, which Robolectric's own shadow leaves out. */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts as a default PlaybackParams and then holds whatever was last set, so a test can
         * read back the speed the player applied.
         */
        PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    /**
     * Opens a new handle through BibleDbHelper and picks passus 01, chapter 1. Membership goes
     * back to 0, so the speed controls stay off unless a test raises it.
     */
    @Before
    public void chooseGenesisChapterOne() {
        AppGlobals.g_Db = new BibleDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        AppGlobals.g_Testament = "舊約";
        AppGlobals.g_PassusNo = "01";
        AppGlobals.g_ChapterNo = "1";
        AppGlobals.g_Membership = 0;
        // Every data source reports a 10000 ms track with no preparation delay, which is why the
        // seek bar's max is 10000 below.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Registers the app's files folder as an external storage directory with Robolectric's
        // environment.
        ShadowEnvironment.addExternalDir(RuntimeEnvironment.getApplication().getFilesDir().getPath());
    }

    /** Writes main.5.<package>.obb holding one entry of stand-in mp3 bytes. */
    static void writeObb(String entryName, int method) throws Exception {
        byte[] data = new byte[256];
        ZipEntry entry = new ZipEntry(entryName);
        entry.setMethod(method);
        // ZipOutputStream needs a STORED entry's CRC and size before putNextEntry. For a DEFLATED
        // entry it works them out from the data.
        if (method == ZipEntry.STORED) {
            CRC32 crc = new CRC32();
            crc.update(data);
            entry.setCrc(crc.getValue());
            entry.setSize(data.length);
        }
        // The file name is what APKExpansionSupport builds for main version 5 of this package,
        // inside the app's obb folder.
        File obbDir = RuntimeEnvironment.getApplication().getObbDir();
        // Each call overwrites the previous file, so one test can change the entry's name or
        // method between plays.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(obbDir, "main.5.com.ek.kbiblece.obb")))) {
            zip.putNextEntry(entry);
            zip.write(data);
            zip.closeEntry();
        }
    }

    /**
     * Runs everything queued on the main looper, so posted callbacks have happened before the next
     * check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the player, presses play and drains the looper, so loading and starting have run
     * before the caller checks.
     */
    private static LawDetailActivity play() {
        LawDetailActivity activity = Robolectric.setupActivity(LawDetailActivity.class);
        activity.findViewById(R.id.btnMusicPlay).performClick();
        idle();
        return activity;
    }

    /**
     * Returns the first column of the first row as a string.
     */
    private static String query(String sql) {
        return DatabaseUtils.stringForQuery(AppGlobals.g_Db, sql, null);
    }

    @Test
    public void showsTheChaptersVerses() {
        // Row 2 gets its own nodus_text and a null English text before the screen loads. The
        // checks below then show that each row's nodus_text is read, and that a missing English
        // line still leaves two rows.
        AppGlobals.g_Db.execSQL("update bible set nodus_text = '第二節', en_content_text = null where _id = 2");
        LawDetailActivity activity = Robolectric.setupActivity(LawDetailActivity.class);
        ListView listView = (ListView) activity.findViewById(R.id.lvLawdetail);

        assertEquals(2, listView.getCount());
        // The content line joins the Chinese and English texts with a newline.
        assertEquals("示例經文，第一章第一節。\nSample text, chapter 1 verse 1.",
                ((TextView) listView.getChildAt(0).findViewById(R.id.txtDbLawDetailRow_Content_Text)).getText().toString());
        assertEquals("第二節", ((TextView) listView.getChildAt(1).findViewById(R.id.txtDbLawDetailRow_Nodus_Text)).getText().toString());
        // The title is testament, book name and chapter, here the first book's chapter 1.
        assertEquals("舊約 創世記 - 第一章", ((Toolbar) activity.findViewById(R.id.law_detail_toolbar)).getTitle());
    }

    @Test
    public void playFollowSeekAndStop() throws Exception {
        // This is the entry the player asks for with passus 01 and chapter 1. With no obb, or with
        // only another entry, loading fails, as playbackErrorsShowTheirToasts shows.
        writeObb("01/01_001.mp3", ZipEntry.STORED);
        LawDetailActivity activity = play();
        Button playButton = (Button) activity.findViewById(R.id.btnMusicPlay);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.playSeekBar);

        // Play state 1 means playing, and the play button now carries the stop label 停.
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(1, AppGlobals.m_PlayState);
        assertEquals("停", playButton.getText().toString());
        // The seek bar's max is the track length, the 10000 ms from the info provider.
        assertEquals(10000, seekBar.getMax());

        // Advances Robolectric's clock by 2 s, which the shadow player's position follows. The
        // loop then waits at most 40 × 50 ms = 2 s of real time for the screen's periodic update
        // to copy 2000 into the seek bar.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        for (int i = 0; i < 40 && seekBar.getProgress() != 2000; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(2000, seekBar.getProgress());

        // onStopTrackingTouch is called by hand, as the end of a drag would call it. After that
        // the player sits at 5000 ms.
        seekBar.setProgress(5000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals(5000, activity.mediaPlayer.getCurrentPosition());

        // Pressing the button while playing releases the player and nulls the field. The position
        // is kept in savedPosition, and the label returns to 播.
        playButton.performClick();
        assertNull(activity.mediaPlayer);
        assertEquals(5000, activity.savedPosition);
        assertEquals("播", playButton.getText().toString());

        // A new play starts from savedPosition, 5000, not from 0.
        playButton.performClick();
        idle();
        assertEquals(5000, activity.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void playbackErrorsShowTheirToasts() throws Exception {
        // No obb file exists yet, so loading fails at its first step.
        play();
        assertEquals("語音檔案載入錯誤", ShadowToast.getTextOfLatestToast());

        // The obb holds only 01_002, so getInputStream finds no 01/01_001.mp3 and returns null.
        writeObb("01/01_002.mp3", ZipEntry.STORED);
        play();
        assertEquals("檔案下載錯誤(getInputStream)", ShadowToast.getTextOfLatestToast());

        // The entry exists but is DEFLATED, so getAssetFileDescriptor returns null: a descriptor
        // can only cover stored bytes.
        writeObb("01/01_001.mp3", ZipEntry.DEFLATED);
        play();
        assertEquals("檔案下載錯誤(getAssetFileDescriptor)", ShadowToast.getTextOfLatestToast());

        writeObb("01/01_001.mp3", ZipEntry.STORED);
        LawDetailActivity activity = play();
        // An error raised by the player releases it and returns the play state to 0, besides
        // showing its toast.
        shadowOf(activity.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("法條語音檔可能未備妥", ShadowToast.getTextOfLatestToast());
        assertNull(activity.mediaPlayer);
        assertEquals(0, AppGlobals.m_PlayState);
    }

    @Test
    public void pauseThenPlayResumesAndSpeedStaysOffBelowMembershipSix() throws Exception {
        writeObb("01/01_001.mp3", ZipEntry.STORED);
        LawDetailActivity activity = play();

        // Pause keeps a player object and sets state 2, and play then resumes it.
        activity.findViewById(R.id.btnMusicPause).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(2, AppGlobals.m_PlayState);
        activity.findViewById(R.id.btnMusicPlay).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        // With membership 0 both speed buttons are disabled. 6 is the lowest level that enables
        // them.
        assertFalse(activity.findViewById(R.id.btnSpeedFast).isEnabled());
        assertFalse(activity.findViewById(R.id.btnSpeedSlow).isEnabled());
    }

    @Test
    @Config(shadows = ShadowSpeedMediaPlayer.class)
    public void speedAppliesFromMembershipSix() throws Exception {
        // This test needs ShadowSpeedMediaPlayer, because the speed is written through
        // setPlaybackParams and read back through getPlaybackParams.
        AppGlobals.g_Membership = 6;
        writeObb("01/01_001.mp3", ZipEntry.STORED);
        LawDetailActivity activity = play();

        ((TextView) activity.findViewById(R.id.edtPlaySpeed)).setText("1.5");
        // The fast button takes its speed from the text field, so 1.5 typed there is applied as
        // exactly 1.5.
        activity.findViewById(R.id.btnSpeedFast).performClick();
        assertEquals(1.5f, activity.mediaPlayer.getPlaybackParams().getSpeed(), 0f);
    }

    @Test
    public void callReleasesThePlayerAndIdleStartsItAgain() throws Exception {
        writeObb("01/01_001.mp3", ZipEntry.STORED);
        LawDetailActivity activity = play();
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);

        // Ringing reaches the screen's phone-state listener, which releases the player and
        // restores the play label. Going back to idle starts playback again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertNull(activity.mediaPlayer);
        assertEquals("播", ((Button) activity.findViewById(R.id.btnMusicPlay)).getText().toString());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void editFavesFlipsTheBookmark() {
        LawDetailActivity player = Robolectric.setupActivity(LawDetailActivity.class);
        // The menu item only records an Intent under Robolectric, so LawBookmarkActivity is then
        // built separately.
        shadowOf(player).clickMenuItem(R.id.action_edit_faves);
        BookListTest.assertOpened(player, LawBookmarkActivity.class);

        LawBookmarkActivity activity = Robolectric.setupActivity(LawBookmarkActivity.class);
        ListView listView = (ListView) activity.findViewById(R.id.lvLawBookmark);
        assertEquals(2, listView.getCount());
        // Row 0 is law_no 01. The sample data stores it with bookmark 1, so the tap's 1 − 1 gives
        // 0 and the star empties.
        BookListTest.tap(listView, 0);
        idle();
        assertEquals("0", query("select bookmark from law_book where law_no = '01'"));
        assertEquals("☆", ((TextView) listView.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void moveFirstMarksPlayNowAndPlaysAgain() throws Exception {
        writeObb("01/01_001.mp3", ZipEntry.STORED);
        LawDetailActivity activity = play();
        // Kept so the test can check that move-first released this player before starting a new
        // one.
        MediaPlayer first = activity.mediaPlayer;

        shadowOf(activity).clickMenuItem(R.id.action_move_first);
        idle();
        // Move-first sets play_now to 1 for law_no 01.
        assertEquals("1", query("select play_now from law_book where law_no = '01'"));
        assertTrue(activity.mediaPlayer.isPlaying());
        // END is the shadow's state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void leavingWritesTheHistoryAndBackReopensTheChapterList() {
        ActivityController<LawDetailActivity> controller = Robolectric.buildActivity(LawDetailActivity.class).setup();
        // The exit item finishes the screen. After destroy, the telephony listener must be
        // unregistered, which shows as LISTEN_NONE.
        shadowOf(controller.get()).clickMenuItem(R.id.action_exit);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(PhoneStateListener.LISTEN_NONE,
                shadowOf(controller.get().getSystemService(TelephonyManager.class)).getEventFlags());

        // Chapter 2 is chosen for the second visit. bible_play_his must end with one row, holding
        // this last chapter left.
        AppGlobals.g_ChapterNo = "2";
        controller = Robolectric.buildActivity(LawDetailActivity.class).setup();
        LawDetailActivity activity = controller.get();
        // The back key opens the chapter list and finishes the player.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        BookListTest.assertOpened(activity, LawSubActivity.class);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        Cursor cursor = AppGlobals.g_Db.rawQuery("select chapter_no from bible_play_his", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("2", cursor.getString(0));
        cursor.close();
    }
}
