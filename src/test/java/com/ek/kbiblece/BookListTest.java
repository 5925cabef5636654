/*
 * Robolectric tests of the book list and the chapter list over the sample database. A book tap
 * sets the chosen testament and passus_no and starts the chapter list. A chapter tap sets the
 * chapter, starts the player and finishes the list. The chapter list sizes its ad container to the
 * banner, and its back key returns to the start screen. Each test clears the database handle
 * first, so the screen under test opens it again. PlayerTest reuses tap and assertOpened.
 */
package com.ek.kbiblece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookListTest {

    /**
     * Clearing the global handle makes MainMenuActivity open the database again through
     * BibleDbHelper, instead of reusing a handle left by an earlier test.
     */
    @Before
    public void closeDatabase() {
        AppGlobals.g_Db = null;
    }

    /**
     * Clicks the row's view at that position with id 0, which reaches the list's
     * OnItemClickListener. getChildAt counts only the children on screen, so the position must be
     * visible.
     */
    static void tap(ListView listView, int position) {
        listView.performItemClick(listView.getChildAt(position), position, 0);
    }

    /**
     * Robolectric records started Intents instead of launching them, and getNextStartedActivity
     * takes the next one off that record. Two calls therefore check two different starts.
     */
    static void assertOpened(Activity activity, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Row 1 is the second book, 新約 with passus_no 40 in the sample data. The tap sets the globals
     * before LawSubActivity is built on its own, so that activity shows this book's chapters.
     */
    private LawSubActivity openMatthew() {
        tap((ListView) Robolectric.setupActivity(MainMenuActivity.class).findViewById(R.id.lvMainMenu), 1);
        return Robolectric.setupActivity(LawSubActivity.class);
    }

    @Test
    public void bookListTapChoosesTheBook() {
        MainMenuActivity activity = Robolectric.setupActivity(MainMenuActivity.class);
        ListView listView = (ListView) activity.findViewById(R.id.lvMainMenu);

        assertEquals(2, listView.getCount());
        assertEquals("創世記", ((TextView) listView.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        tap(listView, 1);
        assertEquals("新約", AppGlobals.g_Testament);
        assertEquals("40", AppGlobals.g_PassusNo);
        assertOpened(activity, LawSubActivity.class);
    }

    @Test
    public void chapterListShowsTheBooksChapters() {
        LawSubActivity activity = openMatthew();
        ListView listView = (ListView) activity.findViewById(R.id.lvSub);

        // The row text joins the Chinese and English chapter titles with a newline.
        assertEquals(2, listView.getCount());
        assertEquals("新約 馬太福音 - 第二章\nNew Testament Matthew - Chapter 2",
                ((TextView) listView.getChildAt(1).findViewById(R.id.txtDbSubContentText)).getText().toString());
        assertEquals(activity.getString(R.string.app_name),
                ((Toolbar) activity.findViewById(R.id.sub_menu_toolbar)).getTitle());
    }

    @Test
    public void chapterTapOpensThePlayer() {
        LawSubActivity activity = openMatthew();

        tap((ListView) activity.findViewById(R.id.lvSub), 0);
        assertEquals("1", AppGlobals.g_ChapterNo);
        assertOpened(activity, LawDetailActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adContainerTakesTheBannerHeightAndBackOpensTheStartScreen() {
        LawSubActivity activity = openMatthew();
        View banner = activity.findViewById(R.id.adSubView);

        // Checked first so that the equality below compares a real measured height, not two zeros.
        assertTrue(banner.getMeasuredHeight() > 0);
        assertEquals(banner.getMeasuredHeight(), activity.findViewById(R.id.relSubAd).getLayoutParams().height);

        // The back key goes straight to onKeyDown, which must start MainActivity and finish this
        // screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertOpened(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
    }
}
