/*
 * Book list. Opens the app's database into AppGlobals.g_Db when it is not open yet and lists one
 * row per testament and passus_no. A tap stores that book's testament and passus_no in AppGlobals
 * and opens LawSubActivity.
 */
package com.ek.kbiblece;

import android.content.Intent;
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

public class MainMenuActivity extends AppCompatActivity {

    /**
     * One map per book, in list order. The click handler reads testament and passus_no back by
     * position.
     */
    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        // The database is opened once and the handle is kept in AppGlobals for the other screens.
        // When the database does not exist yet, BibleDbHelper builds it from its script during
        // this call.
        if (AppGlobals.g_Db == null) {
            AppGlobals.g_Db = new BibleDbHelper(getApplicationContext()).getWritableDatabase();
        }

        // Grouping by testament and passus_no gives one row per book. Ordering by each group's
        // smallest _id keeps the books in the order of their first stored rows. passus is a bare
        // column here, so SQLite takes it from one row of the group.
        Cursor cur = AppGlobals.g_Db.rawQuery("select testament, passus_no, passus from bible "
                + "group by testament, passus_no order by min(_id)", null);
        while (cur.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("testament", cur.getString(0));
            map.put("passus_no", cur.getString(1));
            map.put("passus", cur.getString(2));
            items.add(map);
        }
        cur.close();

        ListView listView = (ListView) findViewById(R.id.lvMainMenu);
        // The book name passus is the top line, with its testament below.
        listView.setAdapter(new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
                new String[] { "passus", "testament" }, new int[] { android.R.id.text1, android.R.id.text2 }));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both globals are set before startActivity, so the next screen finds the chosen
                // book. With the sample data, row 1 gives 新約 and 40.
                AppGlobals.g_Testament = items.get(position).get("testament").toString();
                AppGlobals.g_PassusNo = items.get(position).get("passus_no").toString();

                Intent intent = new Intent();
                intent.setClass(MainMenuActivity.this, LawSubActivity.class);
                startActivity(intent);
            }
        });
    }
}
