/*
 * Shows the verses of one chapter of a passus, read from the bible table using the testament,
 * passus and chapter held in AppGlobals, and plays that chapter's mp3 from the APK expansion zip.
 * onCreate wires the views, fills rows for LawAdapter, requests an ad and registers
 * CallStateListener for phone call state. Playback runs through togglePlayback, startPlayback and
 * the player's prepared, completion and error callbacks, which share mediaPlayer, timer and
 * savedPosition, while a Timer copies the player position into the seek bar once a second.
 * onDestroy writes the chapter and savedPosition into bible_play_his before it releases the
 * player, and the playback state is mirrored in AppGlobals.m_PlayState for other screens.
 */
package com.ek.kbiblece;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LawDetailActivity extends AppCompatActivity {


    /**
     * One map per bible row, with every column value stored as a String under its column name.
     * LawAdapter reads it by list position, and move first adds a play_now key to each map.
     */
    private List<Map<String , Object> > rows = new ArrayList<>();
    private ListView lawListView;
    private LawAdapter adapter;

    private String titleText = "" ;
    private String subtitleText = "" ;

    private Toolbar toolbar;

    private AdView adView;

    /**
     * Null when no audio is loaded, and non-null while a chapter is preparing, playing or paused.
     * Stop, an incoming call, completion, an error and onDestroy each release it and set it back
     * to null.
     */
    MediaPlayer mediaPlayer;

    private Button playButton;

    private Button pauseButton;
    private Button prevButton;

    private TextView bookmarkNameView;
    private TextView bookmarkIdView;

    private Button slowButton;
    private Button fastButton;

    EditText speedEditText;

    /**
     * Set by the ringing branch whenever a player exists, paused or playing, so when the phone
     * goes idle again playback restarts even if it had been paused.
     */
    Boolean playingBeforeCall = false;

    /**
     * Milliseconds taken from getCurrentPosition when playback is stopped, a call rings, a player
     * is replaced or the screen is destroyed. A new player starts there, and onDestroy stores it
     * as seek_position.
     */
    int savedPosition;
    /**
     * The list position that startPlayback selects and scrolls to; nothing in this class assigns
     * it, so it stays 0.
     */
    int playPosition = 0;
    int pendingPosition = 0;

    /**
     * Created in onPrepared to refresh the seek bar, and cancelled and set to null wherever the
     * player is released.
     */
    Timer timer;
    /**
     * True while the user drags the seek bar thumb, so the timer's updates do not pull the thumb
     * away from the finger.
     */
    boolean isSeeking;

    SeekBar seekBar;

    private CallStateListener callStateListener;

    /**
     * The seek bar's max is set to the track duration in milliseconds, so its progress is a
     * position in milliseconds that seekTo can take as it is. Nothing happens while the thumb
     * moves; the seek is made only once the drag ends.
     */
    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // 開始拖曳位置調整
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // 停止拖曳位置調整
            isSeeking = false;

            // 手動設定進度
            if (mediaPlayer != null)
                mediaPlayer.seekTo(seekBar.getProgress());
        }
    }

    class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                // Every move to idle comes through here, including the end of a call that never
                // rang. The flag is what decides whether playback resumes, and it is cleared on
                // every idle so a later idle does not restart anything.
                case TelephonyManager.CALL_STATE_IDLE:
                    // 沒電話

                    if (playingBeforeCall) {
                        playButton.setText(getResources().getString(R.string.stop));

                        // With mediaPlayer null at this point, startPlayback builds a new player
                        // that seeks to the savedPosition kept by the ringing branch.
                        startPlayback();
                    }

                    playingBeforeCall = false;
                    break;

                // The ringing branch releases the player instead of pausing it and keeps only the
                // position. The timer is cancelled first so no more ticks are scheduled against a
                // player that is going away. Other states, such as off-hook, have no case and
                // change nothing.
                case TelephonyManager.CALL_STATE_RINGING:
                    if (timer != null) {
                        timer.purge();
                        timer.cancel();
                        timer = null;
                    }

                    // 有電話進來，釋放資源
                    if (mediaPlayer != null) {
                        playingBeforeCall = true;
                        savedPosition = mediaPlayer.getCurrentPosition();

                        mediaPlayer.release();
                        mediaPlayer = null;

                        playButton.setText(getResources().getString(R.string.play ));
                    }

                    break;
            }
        }

    }

    /**
     * Pauses only a player that is playing, keeping it and its position so togglePlayback can
     * later resume it with start. It leaves the play label and m_PlayState alone; pausePlayback
     * sets the state. Thread.sleep holds the calling thread, the UI thread for the callers here,
     * for one second.
     */
    public void pauseMediaPlayer() {
        try {

            if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
                mediaPlayer.pause();
                Thread.sleep(1000);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Same pause as pauseMediaPlayer, but it also resets the play button label; the menu actions
     * use it before they set the state to 0.
     */
    public void pauseWithUi() {
        try {
            if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
                mediaPlayer.pause();

                playButton.setText("播");

                Thread.sleep(1000);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)   {
        // The order matters: toolbar must be found before loadRows sets its title, and rows must
        // be filled before the adapter that counts them is attached.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_law_detail);

        // 建立上方 ActionBar
        toolbar = (Toolbar) findViewById(R.id.law_detail_toolbar);
        // This title comes from whatever the previous screen left in AppGlobals; loadRows replaces
        // it with one built from the loaded rows.
        toolbar.setTitle(AppGlobals.g_TitleText);
        setSupportActionBar(toolbar);

        // 初始化各View的引用
        initViews();

        setTitle("播放畫面");

        seekBar = (SeekBar) findViewById(R.id.playSeekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());

        // 綁定Adapter
        lawListView = (ListView) findViewById(R.id.lvLawdetail);
        loadRows();

        // The adapter reads the outer rows list directly, so it shows whatever loadRows put there.
        adapter = new LawAdapter(this) ;
        lawListView.setAdapter(adapter);
        // Tapping a verse does nothing.
        lawListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });

        initAdView();

        TelephonyManager manager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        // Registers for call state here; the handling lives in CallStateListener, and onDestroy
        // unregisters it.
        callStateListener = new CallStateListener();
        manager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    // region Menu ////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_law_detail_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {

        // Saves where listening stopped: one history row per testament and passus, holding the
        // last chapter and the position in milliseconds.
        String  sSqlBibleHis;

        // A player still open, playing or paused, holds the position to keep.
        if (mediaPlayer != null) {
            // When the player is already null, savedPosition keeps whatever value stop, a call or
            // completion left in it.
            savedPosition = mediaPlayer.getCurrentPosition();
        }

        sSqlBibleHis = " select * from bible_play_his  ";
        sSqlBibleHis = sSqlBibleHis + "where testament = ? ";
        sSqlBibleHis = sSqlBibleHis + "AND passus_no = ?   " ;

        Cursor cursorBibleHis = AppGlobals.g_Db.rawQuery(sSqlBibleHis, new String[] {
                String.valueOf(AppGlobals.g_Testament), String.valueOf(AppGlobals.g_PassusNo) });

        cursorBibleHis.moveToFirst();

        // The count of history rows for this testament and passus; 0 means the passus has never
        // been saved, so a row is inserted, and otherwise every matching row is updated.
        int iRow = cursorBibleHis.getCount() ;
        cursorBibleHis.close();

        Object[] bindArgs;

        if (iRow == 0 ) {

            sSqlBibleHis = "insert into bible_play_his ";
            sSqlBibleHis = sSqlBibleHis + " ( testament ";
            sSqlBibleHis = sSqlBibleHis + " , passus_no ";
            sSqlBibleHis = sSqlBibleHis + " , passus ";
            sSqlBibleHis = sSqlBibleHis + " , chapter ";
            sSqlBibleHis = sSqlBibleHis + " , chapter_no ";
            sSqlBibleHis = sSqlBibleHis + " , nodus ";
            sSqlBibleHis = sSqlBibleHis + " , nodus_no ";
            sSqlBibleHis = sSqlBibleHis + " , seek_position ";
            sSqlBibleHis = sSqlBibleHis + " ) " ;
            sSqlBibleHis = sSqlBibleHis + " values (";
            sSqlBibleHis = sSqlBibleHis + "     ?" ;
            sSqlBibleHis = sSqlBibleHis + "  , ?" ;
            sSqlBibleHis = sSqlBibleHis + "  , ?" ;
            sSqlBibleHis = sSqlBibleHis + "  , ?" ;
            sSqlBibleHis = sSqlBibleHis + "  , ?" ;
            sSqlBibleHis = sSqlBibleHis + "  , ?" ;
            sSqlBibleHis = sSqlBibleHis + "  , ?" ;
            // The position goes into the SQL text as a number rather than as a bind argument, so
            // savedPosition 65432 makes the values list end "..., 65432 )"; the other seven
            // columns take the seven bindArgs in order.
            sSqlBibleHis = sSqlBibleHis + "  , " + Integer.toString(savedPosition);
            sSqlBibleHis = sSqlBibleHis + " ) ";

            bindArgs = new Object[] {
                    String.valueOf(AppGlobals.g_Testament),
                    String.valueOf(AppGlobals.g_PassusNo),
                    String.valueOf(AppGlobals.g_PassusNo),
                    String.valueOf(AppGlobals.g_ChapterNo),
                    String.valueOf(AppGlobals.g_ChapterNo),
                    String.valueOf(AppGlobals.g_ChapterNo),
                    String.valueOf(AppGlobals.g_ChapterNo) };

        } else {
            sSqlBibleHis = "Update bible_play_his ";
            sSqlBibleHis = sSqlBibleHis + " SET chapter_no = ?" ;
            sSqlBibleHis = sSqlBibleHis + "  , seek_position = " + Integer.toString(savedPosition);
            sSqlBibleHis = sSqlBibleHis + "  WHERE testament = ?" ;
            sSqlBibleHis = sSqlBibleHis + "  AND   passus_no = ? " ;

            // The three arguments fill the three placeholders in order: chapter_no, then testament
            // and passus_no in the WHERE clause.
            bindArgs = new Object[] {
                    String.valueOf(AppGlobals.g_ChapterNo),
                    String.valueOf(AppGlobals.g_Testament),
                    String.valueOf(AppGlobals.g_PassusNo) };

        }
        AppGlobals.g_Db.execSQL ( sSqlBibleHis, bindArgs );

        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
                PhoneStateListener.LISTEN_NONE);

        // The player is released only after the history write, which uses savedPosition taken
        // from it above.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Stops further seek bar ticks once the player is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回鍵
        if (keyCode == KeyEvent.KEYCODE_BACK) {


            // The player is paused, not released, so onDestroy can still read its position when
            // finish takes effect.
            pauseMediaPlayer();

            Intent intent = new Intent();
            intent.setClass(LawDetailActivity.this,
                    LawSubActivity.class);
            LawDetailActivity.this.startActivity(intent);

            LawDetailActivity.this.finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Opens LawBookmarkActivity without finishing, so this screen stays underneath with
            // its player paused and still open.
            case  R.id.action_edit_faves :

                pauseWithUi();

                AppGlobals.m_PlayState = 0 ;
                setPlayState(AppGlobals.m_PlayState);

                Intent intent = new Intent();
                intent.setClass(LawDetailActivity.this,
                        LawBookmarkActivity.class);
                LawDetailActivity.this.startActivity(intent);

                return true;

            case R.id.action_move_first :

                {

                    // The three memory readings are logged before, between and after the refresh
                    // so the cost of the refresh shows up in the log.
                    ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo memoryInfo1 = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo1);
                    Log.i("memory free 1 " , "" + memoryInfo1.availMem);


                    pauseWithUi();

                    int i = 0 ;
                    String lawNo ;

                    AppGlobals.m_PlayState = 0 ;
                    setPlayState(AppGlobals.m_PlayState);

                    Toast.makeText(this, "正在重新整理播放法條", Toast.LENGTH_SHORT).show();

                    // 先回寫第一個法條已完成聆聽
                    lawNo = AppGlobals.g_PassusNo;

                    String bookmarkId = bookmarkIdView.getText().toString();

                    // Marks the passus's law_book row as play_now, using the bookmark id that
                    // initViews put into bookmarkIdView.
                    updateBookmark(lawNo, bookmarkId);

                    // Each map is changed in place, so the set call puts back the same object.
                    // LawAdapter's getView never reads play_now, so the list looks the same
                    // afterwards.
                    for(i = 0 ; i   < rows.size() ; i++) {

                        Map<String, Object> row = rows.get(i);

                        // Copies each row's bookmark value into play_now; a NULL bookmark is
                        // appended as "null".
                        row.put("play_now", new StringBuffer().append(row.get("bookmark")) ) ;

                        rows.set(i, row );

                    }

                    ActivityManager.MemoryInfo memoryInfo2 = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo2);
                    Log.i("memory free 2 " , "" + memoryInfo2.availMem);

                    // 重啟聆聽
                    startPlayback();

                    ActivityManager.MemoryInfo memoryInfo3 = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo3);
                    Log.i("memory free 3 " , "" + memoryInfo3.availMem);

                }

                return true;

            // Unlike back, exit only finishes and opens no other screen; onDestroy still writes
            // the history row.
            case R.id.action_exit :
                pauseMediaPlayer();

                finish();

                return true;

            // Settings is consumed here and has no action.
            case R.id.action_settings:

                return true;
        }



        return super.onOptionsItemSelected(item);
    }


    // endregion

    private void initViews() {


        // 播放暫停按鈕
        playButton = ( Button ) findViewById(R.id.btnMusicPlay );
        // The play button's clicks go to a DetailClickListener built with this activity.
        bindPlayButton();

        pauseButton = ( Button ) findViewById(R.id.btnMusicPause );
        bindPauseButton();

        prevButton = ( Button ) findViewById(R.id.btnMusicPrivous );
        bindPrevButton();

        // 顯示重點項目名稱
        bookmarkNameView = ( TextView ) findViewById( R.id.txtLawDetailBookmarkName );
        bookmarkIdView = ( TextView ) findViewById( R.id.txtLawDetailBookmarkId );

        // The passus's law_book row, whose id move first hands to updateBookmark.
        Cursor bookmarkCursor = AppGlobals.g_Db.rawQuery("select bookmark_id, law_no from law_book where law_no = ?",
                new String[] { String.valueOf(AppGlobals.g_PassusNo) });
        // When law_no has no law_book row, both views keep the text they have in the layout.
        if (bookmarkCursor.moveToFirst()) {
            bookmarkIdView.setText(bookmarkCursor.getString(0));
            bookmarkNameView.setText(bookmarkCursor.getString(1));
        }
        bookmarkCursor.close();

        // 變慢播放
        slowButton = ( Button ) findViewById(R.id.btnSpeedSlow );
        bindSlowButton();

        fastButton = ( Button ) findViewById(R.id.btnSpeedFast );
        bindFastButton();

        speedEditText =  ( EditText ) findViewById(R.id.edtPlaySpeed );

        // 不足 6 時停用播放速度調整
        if (AppGlobals.g_Membership < 6) {
            // Both buttons call applySpeed, which checks the same membership level again, so the
            // level gates the speed twice.
            fastButton.setEnabled(false);
            slowButton.setEnabled(false);
        }

        // 播放速度請用加減改變
        speedEditText.setEnabled(false);

        AppGlobals.m_PlayState = 0;                 // 0：沒有播放，1： 正在播放，2: 己暫停
        setPlayState(AppGlobals.m_PlayState);

    }

    // 初始化廣告
    private void initAdView() {

        try {

            adView = (AdView) findViewById(R.id.adView);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            // 在測試機上測試廣告的程式碼
            final String TEST_DEVICE_ID = "8F9EA3CA935C749E0D0347CE5EFB1CE3";

            // Ad requests made from the listed device are served as test ads; other devices get
            // ordinary ads.
            adRequestBuilder.addTestDevice(TEST_DEVICE_ID);

            AdRequest adRequest = adRequestBuilder.build();

            // Start loading the ad.
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.getMessage().toString();
        }

    }

    /**
     * These three overrides only pass through to the superclass and add nothing to the lifecycle.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Loads the verses of the current chapter, in _id order, into rows and sets the toolbar title
     * from them. It must run after the toolbar is assigned.
     */
    final void loadRows() {

        StringBuffer sSql = new StringBuffer();

        sSql.append("select _id  ");
        sSql.append(", testament  ");
        sSql.append(", passus_no  ");
        sSql.append(", passus  ");
        sSql.append(", chapter  ");
        sSql.append(", chapter_no  ");
        sSql.append(", nodus  ");
        sSql.append(", nodus_text  ");
        // SQLite's || gives NULL when either operand is NULL, so a verse that is missing either
        // its own text or its English text gets a null content_text.
        sSql.append(", ( content_text || '\n' || en_content_text ) as content_text  ");
        sSql.append(", bookmark  ");
        sSql.append(", wish_list  ");
        sSql.append("from bible  ");
        sSql.append("where testament = ? " );
        sSql.append(" AND passus_no = ? " );
        sSql.append(" AND chapter_no = ? " );
        sSql.append(" order by _id ");


        Cursor cursor = AppGlobals.g_Db.rawQuery(sSql.toString(), new String[] {
                String.valueOf(AppGlobals.g_Testament),
                String.valueOf(AppGlobals.g_PassusNo),
                String.valueOf(AppGlobals.g_ChapterNo) });
        // The result of moveToFirst is not checked: the do-while body always runs at least once,
        // and every read sits inside the try.
        cursor.moveToFirst();

        // Clearing first keeps rows from holding two copies when loadRows runs again.
        rows.clear();

        do {

            try {

                Map<String, Object> row = new HashMap<String, Object>();
                row.put("_id", cursor.getString(0));
                row.put("testament", cursor.getString(1));
                row.put("passus_no", cursor.getString(2));
                row.put("passus", cursor.getString(3));
                row.put("chapter", cursor.getString(4));
                row.put("chapter_no", cursor.getString(5));
                row.put("nodus", cursor.getString(6));
                row.put("nodus_text", cursor.getString(7));
                row.put("content_text", cursor.getString(8));
                row.put("bookmark", cursor.getString(9));
                row.put("wish_list", cursor.getString(10));

                rows.add(row);

                // 先組上方標題字串
                AppGlobals.g_TitleText = cursor.getString(1) + " " + cursor.getString(3) + " - " + cursor.getString(4);

            } catch (Exception e) {
                System.out.println(e.getMessage().toString());
                e.getMessage().toString();
            }

        } while (cursor.moveToNext());

        cursor.close();

        toolbar.setTitle(AppGlobals.g_TitleText);

    }


    /**
     * A recycled view that carries a holder tag is refilled in place, and otherwise a new row
     * layout is inflated and tagged. Either way only _id, nodus_text and content_text are shown,
     * and the holder's other views are looked up but left empty. getItem and getItemId give no
     * real data, so callers must go through rows.
     */
    public class LawAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        public LawAdapter(Context context) {
            inflater=LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder=null;

            try {

                if (( view != null ) && ( view.getTag() != null )) {
                    holder = (ViewHolder) view.getTag();

                    holder.rowIdView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_id);
                    holder.testamentView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Testament);
                    holder.passusNoView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Passus_No);
                    holder.passusView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Passus);
                    holder.chapterView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Chapter);
                    holder.chapterNoView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Chapter_No);
                    holder.nodusView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Nodus);
                    holder.nodusTextView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Nodus_Text);
                    holder.contentTextView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Content_Text);
                    holder.bookmarkView = (TextView) view.findViewById(R.id.chkLawDetail_Bookmark);
                    holder.wishListView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Wish_List);

                    Map<String, Object> row = rows.get(position);

                    String sRow_id = (String) row.get("_id");
                    String sNodus_Text = (String) row.get("nodus_text");
                    String sContent_Text = (String) row.get("content_text");

                    holder.rowIdView.setText(sRow_id);
                    holder.nodusTextView.setText(sNodus_Text);
                    holder.contentTextView.setText(sContent_Text);



                } else {

                    // attachToRoot is false because the ListView adds the row itself; attaching it
                    // here as well would fail.
                    view = inflater.inflate(R.layout.row_law_detail,parent, false);

                    holder=new ViewHolder();

                    holder.rowIdView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_id);
                    holder.testamentView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Testament);
                    holder.passusNoView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Passus_No);
                    holder.passusView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Passus);
                    holder.chapterView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Chapter);
                    holder.chapterNoView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Chapter_No);
                    holder.nodusView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Nodus);
                    holder.nodusTextView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Nodus_Text);
                    holder.contentTextView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Content_Text);
                    holder.bookmarkView = (TextView) view.findViewById(R.id.chkLawDetail_Bookmark);
                    holder.wishListView = (TextView) view.findViewById(R.id.txtDbLawDetailRow_Wish_List);

                    Map<String, Object> row = rows.get(position);

                    String sRow_id = (String) row.get("_id");
                    String sNodus_Text = (String) row.get("nodus_text");
                    String sContent_Text = (String) row.get("content_text");

                    holder.rowIdView.setText(sRow_id);
                    holder.nodusTextView.setText(sNodus_Text);
                    holder.contentTextView.setText(sContent_Text);



                    // The tag lets a later call reuse this view through the first branch instead
                    // of inflating again.
                    view.setTag(holder);
                }

            } catch (Exception ex){

                ex.getMessage().toString();
                ex.printStackTrace();

            }

            return view;
        }

    }

    /**
     * Holds the child views of one list row, stored as the row view's tag.
     */
    public final class ViewHolder{

        public TextView rowIdView;
        public TextView testamentView;
        public TextView passusNoView;
        public TextView passusView;
        public TextView chapterView;
        public TextView chapterNoView;
        public TextView nodusView;
        public TextView nodusTextView;
        public TextView contentTextView;
        public TextView bookmarkView;
        public TextView wishListView;
    }

    /**
     * Sets play_now to 1 only on law_book rows that are bookmarked and match both law_no and
     * bookmark_id, so a pair that matches nothing updates no rows. The where 1 = 1 lets every real
     * condition start with AND. A failure is printed and then thrown again to the caller.
     */
    private void updateBookmark(String sLaw_No, String sBookmark_id) {

        try{

            StringBuffer sSql = new StringBuffer();

            sSql.setLength(0);
            sSql.append(" update law_book");
            sSql.append(" set play_now = 1 ");
            sSql.append(" where 1 = 1 ");
            sSql.append(" AND bookmark = 1 ");
            sSql.append(" AND law_no = ? ");
            sSql.append(" AND bookmark_id = ? ");

            AppGlobals.g_Db.execSQL(sSql.toString(), new Object[] {
                    String.valueOf(sLaw_No), String.valueOf(sBookmark_id) });

        } catch (Exception ex) {

            ex.getMessage().toString();
            ex.printStackTrace();
            throw ex;

        }
    }

// region Playing begin

    final void togglePlayback() {
        try {
            // Three cases decide the result: no player starts a fresh one, a playing player is
            // stopped and released, and an open player that is not playing is resumed.
            if (mediaPlayer == null) {
                // 第一次執行時，開始播音
                playButton.setText("停");

                startPlayback();
            } else if (mediaPlayer.isPlaying()) {

                // 播音中，停止播音
                savedPosition = mediaPlayer.getCurrentPosition();

                timer.purge();
                timer.cancel();
                timer = null;

                mediaPlayer.release();
                mediaPlayer = null;

                playButton.setText("播");
            } else {

                // 暫停中，繼續播音
                mediaPlayer.start();
                setPlayState(1);

                playButton.setText("停");
            }
        } catch (Exception e) {

            e.getMessage().toString();
            e.printStackTrace();

        }

    }

    /**
     * Builds a new player for the current chapter's mp3 in the expansion zip, then attaches
     * listeners for prepare, completion and error. Preparation is asynchronous: playback, the seek
     * bar range and the timer all start in onPrepared. Every failure path sets the state back to
     * 0, and the input stream and descriptor are closed before the method returns.
     */
    final void startPlayback() {
        AssetFileDescriptor afd = null;

        InputStream in = null;

        try {
            // The two numbers are the main and patch expansion file versions that the library
            // opens; it returns null when no expansion file is found.
            ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(getApplicationContext(), 5, 5);

            if (expansionFile != null) {


                String sTag = getLogTag();

                ActivityManager manager1 = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo1 = new ActivityManager.MemoryInfo();
                manager1.getMemoryInfo(memoryInfo1);
                Log.i(" memory free A " + sTag, "" + memoryInfo1.availMem);

                sTag = sTag.replace("-", "_");

                // The entry path is the passus folder, then the passus number, an underscore and
                // the chapter padded to three digits; for example, passus "40" and chapter "3"
                // give "40/40_003.mp3". A chapter that is not an integer makes parseInt throw, and
                // the outer catch handles it.
                String url = String.format("%s/%s_%03d.mp3", AppGlobals.g_PassusNo, AppGlobals.g_PassusNo,
                        Integer.parseInt(AppGlobals.g_ChapterNo));

                in = expansionFile.getInputStream( url );

                if (in == null) {

                    Toast.makeText(LawDetailActivity.this, "檔案下載錯誤(getInputStream)", Toast.LENGTH_SHORT).show();
                    setPlayState(0);

                } else {
                    afd = expansionFile.getAssetFileDescriptor( url );

                    if (afd != null) {

                        setPlayState(1);

                        // A player left open, as move first leaves it, is replaced: its position
                        // is kept and it is released with its timer.
                        if (mediaPlayer != null) {
                            savedPosition = mediaPlayer.getCurrentPosition();
                            mediaPlayer.release();
                        }
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        // The new player starts with no listeners; the ones set below are what tie
                        // it to the timer, the seek bar and the play label.
                        mediaPlayer = new MediaPlayer();

                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                                afd.getLength());

                        // Runs before prepareAsync and is skipped for membership under 6, so at
                        // that level the player plays at its normal speed.
                        applySpeed();

                        // The prepared listener is set on the same thread right after
                        // prepareAsync, before control returns to the looper that delivers the
                        // prepared callback.
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()     {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Resumes where playback was stopped or a call broke in.
                                mp.seekTo(savedPosition);
                                mp.start();

                                // 設定進度條並定時更新播放位置
                                seekBar.setMax(mp.getDuration());
                                timer = new Timer();
                                // The task runs on the Timer's own thread, first at once and then
                                // every 1000 ms, and posts to the UI thread because views may only
                                // be touched there.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The player may have been released between the tick
                                                // and the posted run, so it is checked again here.
                                                if (mediaPlayer != null && !isSeeking) {
                                                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                                                }
                                            }
                                        });
                                    }
                                }, 0, 1000);
                            }
                        } );

                        // List列顯示
                        adapter.notifyDataSetChanged();

                        lawListView.setSelection(playPosition);
                        lawListView.clearFocus();
                        lawListView.smoothScrollToPosition(playPosition);

                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mPlayer) {


                                try {

                                    setPlayState(0);
                                    // Resetting the position to 0 makes the next play start the
                                    // chapter from the beginning instead of from the end of the
                                    // track.
                                    savedPosition = 0;

                                    if (mediaPlayer != null) {
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                    }


                                    if (timer != null) {
                                        timer.purge();
                                        timer.cancel();
                                        timer = null;
                                    }


                                    playButton.setText(getResources().getString(R.string.play));

                                } catch (Exception e) {
                                    e.getMessage().toString();
                                    e.printStackTrace();
                                }
                            }
                        });// mediaPlayer.setOnCompletionListener

                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {


                                // The toast, state reset and release run for any playback error,
                                // whatever its what and extra codes.
                                Toast.makeText(LawDetailActivity.this, "法條語音檔可能未備妥", Toast.LENGTH_SHORT).show();
                                setPlayState(0);

                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }

                                // The release above drops the OnCompletionListener, so the timer
                                // and the play label are seen to here.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                playButton.setText(getResources().getString(R.string.play));
                                // Returning false tells MediaPlayer the error was not handled.
                                return false;
                            }
                        });// mediaPlayer.setOnErrorListener

                    } else {

                        Toast.makeText(LawDetailActivity.this, "檔案下載錯誤(getAssetFileDescriptor)", Toast.LENGTH_SHORT).show();
                        setPlayState(0);

                    } // if (afd != null)

                }// if ( in == null )

            } else {

                Toast.makeText(LawDetailActivity.this, "語音檔案載入錯誤", Toast.LENGTH_SHORT).show();

            } // if (expansionFile != null)
        } catch (Exception e) {
            // Resets the state before showing the exception message, so a failed start never
            // leaves the state at playing.
            setPlayState(0);
            Toast.makeText(LawDetailActivity.this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            // The player holds its own copy of the descriptor once its data source is set.
            try {
                if (in != null) {
                    in.close();
                }
                if (afd != null) {
                    afd.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    } // startPlayback() method
// endregion 播放


    private void setPlayState(int inState) {

        if (inState == 1) {

            AppGlobals.m_PlayState = 1;

        }

        if (inState == 2) {

            AppGlobals.m_PlayState = 2;

        }

        if (inState == 0) {

            AppGlobals.m_PlayState = 0;

        }

    }


    /**
     * Supplies the tag that startPlayback adds to its memory log label.
     */
    private String getLogTag( ) {
        String tag = "";

        return tag;
    }

    // region bindMusicButton Click
    private void bindPauseButton() {
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pausePlayback();

            }
        });
    } // bindPauseButton

    /**
     * Sets state 2 even when nothing was playing, and, unlike pauseWithUi, leaves the button label
     * as it was.
     */
    final void pausePlayback() {

        pauseMediaPlayer();

        AppGlobals.m_PlayState = 2 ;

        setPlayState(AppGlobals.m_PlayState);

    }



    private void bindPlayButton() {

        playButton.setOnClickListener(new DetailClickListener(this));
    } // bindPlayButton

    /**
     * The previous button has a listener that does nothing.
     */
    private void bindPrevButton() {

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    } // bindPrevButton

    private void bindFastButton() {

        // Neither the fast nor the slow listener changes the speed text, so both only apply again
        // whatever speedEditText holds.
        fastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ( mediaPlayer != null ) {
                        applySpeed();
                }

            }
        });
    } // bindFastButton()

    private void bindSlowButton() {

        slowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ( mediaPlayer != null ) {
                    applySpeed();
                }

            }
        });
    } // bindSlowButton()

    // endregion

    // region 播放速度功能

    final void applySpeed() {
        if (mediaPlayer == null) {
            return;
        }

        // Below membership 6, speed is never changed, even though a player exists.
        if ( AppGlobals.g_Membership < 6 ) {
            return;
        }

        // The field text must parse as a float; for example, "1.5" plays at one and a half times
        // normal speed. Parsing sits outside the try, so bad text throws to the caller, and in
        // startPlayback the outer catch handles it.
        float speed = Float.parseFloat(speedEditText.getText().toString());

        try {
            // A failure to set the speed is only printed, and playback goes on at its previous
            // speed.
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // endregion

}
