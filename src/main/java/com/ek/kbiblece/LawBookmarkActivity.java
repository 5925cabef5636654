/*
 * Edits the faves: lists the law_book rows, each law_no with a star when it is bookmarked, and a
 * tap flips that row's bookmark between 0 and 1 and shows the change. Back returns to the player.
 */
package com.ek.kbiblece;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LawBookmarkActivity extends AppCompatActivity {

    /**
     * One map per law_book row. The adapter holds this same list, so loadBookmarks refills it in
     * place instead of replacing it.
     */
    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    SimpleAdapter adapter;

    /**
     * Rebuilds items in bookmark_id order, so a list position still points at the same row after
     * each reload. A bookmark of 1 shows a filled star and any other value an empty one.
     * bookmark_id is kept as a string and goes back as the update's bind argument.
     */
    private void loadBookmarks() {
        items.clear();
        Cursor cur = AppGlobals.g_Db.rawQuery("select bookmark_id, law_no, bookmark from law_book order by bookmark_id", null);
        while (cur.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("bookmark_id", cur.getString(0));
            map.put("law_no", cur.getString(1));
            map.put("bookmark", cur.getInt(2) == 1 ? "★" : "☆");
            items.add(map);
        }
        cur.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law_bookmark);

        loadBookmarks();

        ListView listView = (ListView) findViewById(R.id.lvLawBookmark);
        // law_no fills the first text line and the star the second.
        adapter = new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
                new String[] { "law_no", "bookmark" }, new int[] { android.R.id.text1, android.R.id.text2 });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flip is computed in SQL from the stored value, so 1 becomes 0 and 0 becomes
                // 1. position indexes items, which lists the rows in the order shown.
                AppGlobals.g_Db.execSQL("update law_book set bookmark = 1 - bookmark where bookmark_id = ?",
                        new Object[] { items.get(position).get("bookmark_id") });
                // Both steps are needed: reloading reads the new value into items, and notifying
                // redraws the rows from it. With the sample data the first row's star goes from ★
                // to ☆.
                loadBookmarks();
                adapter.notifyDataSetChanged();
            }
        });
    }
}
