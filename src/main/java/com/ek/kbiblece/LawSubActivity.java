/*
 * Lists the chapters of the passus chosen in AppGlobals. It reads its query parameters from
 * AppGlobals and writes the last chapter found back to it. A banner ad sits below the list.
 * onCreate fills items through loadPassus before SubAdapter is attached, because the adapter reads
 * that list for both its count and every row. loadAd runs last. Row taps go to
 * SubItemClickListener, the back key returns to MainActivity, and onDestroy empties the list and
 * detaches the ad view.
 */
package com.ek.kbiblece;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LawSubActivity extends AppCompatActivity {

    private ListView listView;
    SubAdapter adapter;
    /**
     * One map per query row, keyed with the sub_* names. loadPassus refills it, and onDestroy
     * clears it and sets it to null, so nothing may read it after destroy.
     */
    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    RelativeLayout adLayout;
    AdView subAdView;
    /**
     * Looks up the banner in the inflated layout, so it must run after setContentView. Any failure
     * is printed and the screen carries on without the ad.
     */
    private void loadAd() {
        try {

            subAdView = (AdView) findViewById(R.id.adSubView);

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
            AdRequest adRequest = adRequestBuilder.build();
            subAdView.loadAd(adRequest);


            // The global-layout listener is given this activity and is registered after the load
            // request is sent.
            ViewTreeObserver vto = subAdView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new SubAdLayoutListener(this));

        } catch (Exception ex) {
            ex.getMessage().toString();
            ex.printStackTrace();
        }
    }

    /**
     * Fills items with one map per chapter of the passus given by AppGlobals.g_Testament and
     * AppGlobals.g_PassusNo, both bound as strings to the two placeholders.
     */
    private void loadPassus() {

        String sql;

        // Grouping by testament, passus_no and chapter_no keeps one row per chapter. rowid and
        // wish_list are constant 0 columns. content_text joins testament, passus and chapter, then
        // a newline, then the en_ columns, e.g. "T P - C" over "ET EP - EC".
        sql  = " select _id "
                + "   , 0 as rowid "
                + "   , passus_no "
                + "   , passus "
                + "   , chapter_no "
                + "   , ( testament || ' ' || passus || ' - ' || chapter || '\n' || en_testament || ' ' || en_passus || ' - ' || en_chapter ) as content_text "
                + "   , 0 as wish_list "
                + "from bible "
                + "where testament = ? "
                + " AND passus_no = ? "
                + " group by testament, passus_no , chapter_no "
                + " order by  testament , passus_no "
                + "  "
                + "";

        Cursor cur = AppGlobals.g_Db.rawQuery(sql, new String[]{
                String.valueOf(AppGlobals.g_Testament), String.valueOf(AppGlobals.g_PassusNo) });

        cur.moveToFirst();

        // Cleared first so that a repeat call replaces the rows instead of appending to them.
        items.clear();
        do {
            try {
                HashMap<String, Object> map = new HashMap<String, Object>();

                // The keys follow the column order of the select, and getView reads them back by
                // these exact names.
                map.put("sub_id", cur.getString(0));
                map.put("sub_rowid", cur.getString(1));
                map.put("sub_passus_no",cur.getString(2));
                map.put("sub_passus", cur.getString(3));
                map.put("sub_chapter_no",cur.getString(4));
                map.put("sub_content_text",cur.getString(5));
                map.put("sub_wish_list",cur.getString(6));

                items.add(map);
                // Overwritten on every row, so AppGlobals.g_ChapterNo ends as the chapter_no of the
                // last row read.
                AppGlobals.g_ChapterNo = cur.getString(4);
            } catch (Exception ex) {
                ex.getMessage().toString();
                System.out.println(ex.getMessage().toString());
            }
        } while (cur.moveToNext());

        cur.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below and the one in loadAd.
        setContentView(R.layout.activity_law_sub);
        Toolbar toolbar = (Toolbar) findViewById(R.id.sub_menu_toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);

        adLayout = (RelativeLayout) findViewById(R.id.relSubAd);
        listView = (ListView) findViewById(R.id.lvSub);

        // 성경목록 불러오기
        loadPassus();

        // Created after loadPassus so that getCount sees the filled list. The adapter reads items
        // live, so later changes to the list need notifyDataSetChanged.
        adapter = new SubAdapter(this);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new SubItemClickListener(this));

        loadAd();
    }

    /**
     * Cache of a row's TextViews, stored as the row view's tag so that getView can tell a prepared
     * row from a fresh one.
     */
    public final class SubViewHolder {
        public TextView idText;
        public TextView rowIdText;
        public TextView passusNoText;
        public TextView passusText;
        public TextView chapterNoText;
        public TextView contentText;
        public TextView wishListText;
    }

    public class SubAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public SubAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * getItem returns null and getItemId returns 0 for every row, so callers must use the
         * position to index items.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {

            SubViewHolder holder = null;
            View v = convertView;

            try {
                // A recycled view without a tag is inflated again, because the else branch casts
                // the tag to SubViewHolder.
                if (convertView == null || convertView.getTag() == null) {

                    v = inflater.inflate(R.layout.row_sub, parent, false);

                    holder = new SubViewHolder();
                    RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.rlDbSub);
                    // Minimum row height of 120 pixels, applied only to newly inflated rows.
                    int minRowHeight = 120;
                    relativeLayout.setMinimumHeight(minRowHeight);

                    holder.idText = (TextView) v.findViewById(R.id.txtDbSubID);
                    holder.rowIdText = (TextView) v.findViewById(R.id.txtDbSubRowID);
                    holder.passusNoText = (TextView) v.findViewById(R.id.txtDbSubPassusNo);
                    holder.passusText = (TextView) v.findViewById(R.id.txtDbSubPassus);
                    holder.chapterNoText = (TextView) v.findViewById(R.id.txtDbSubChapterNo);
                    holder.contentText = (TextView) v.findViewById(R.id.txtDbSubContentText);
                    holder.wishListText = (TextView) v.findViewById(R.id.txtDbSubWishList);

                    Map<String, Object> dic = items.get(position);
                    String subId = dic.get("sub_id").toString();

                    String sub_rowid = dic.get("sub_rowid").toString();
                    String sub_passus_no = dic.get("sub_passus_no").toString();
                    String sub_passus = dic.get("sub_passus").toString();
                    String sub_chapter_no = dic.get("sub_chapter_no").toString();
                    String sub_content_text = dic.get("sub_content_text").toString();
                    String sub_wish_list = dic.get("sub_wish_list").toString();

                    // Only the id, passus and content views receive text. The other values are
                    // read from the map but not shown.
                    holder.idText.setText(subId);
                    holder.passusText.setText(sub_passus);
                    holder.contentText.setText(sub_content_text);

                    relativeLayout.setBackgroundColor( ( AppGlobals.g_PassusNo == subId ) ? getResources().getColor(R.color.md_light_blue_100) :  getResources().getColor(R.color.md_white_1000)) ;

                    v.setTag(holder);

                }
                // 기존의 뷰 홀더가 존재합니다. 데이타만 재설정 해주면 됩니다.
                else {
                    // Recycled row: the holder is reused, its views are looked up again, and the
                    // texts are rebound from items at the new position.
                    holder = (SubViewHolder) v.getTag();
                    holder.idText = (TextView) v.findViewById(R.id.txtDbSubID);
                    holder.rowIdText = (TextView) v.findViewById(R.id.txtDbSubRowID);
                    holder.passusNoText = (TextView) v.findViewById(R.id.txtDbSubPassusNo);
                    holder.passusText = (TextView) v.findViewById(R.id.txtDbSubPassus);
                    holder.chapterNoText = (TextView) v.findViewById(R.id.txtDbSubChapterNo);
                    holder.contentText = (TextView) v.findViewById(R.id.txtDbSubContentText);
                    holder.wishListText = (TextView) v.findViewById(R.id.txtDbSubWishList);

                    Map<String, Object> dic = items.get(position);
                    String subId = dic.get("sub_id").toString();

                    String sub_rowid = dic.get("sub_rowid").toString();
                    String sub_passus_no = dic.get("sub_passus_no").toString();
                    String sub_passus = dic.get("sub_passus").toString();
                    String sub_chapter_no = dic.get("sub_chapter_no").toString();
                    String sub_content_text = dic.get("sub_content_text").toString();
                    String sub_wish_list = dic.get("sub_wish_list").toString();

                    holder.idText.setText(subId);
                    holder.passusText.setText(sub_passus);
                    holder.contentText.setText(sub_content_text);

                }
            } catch (Exception ex) {
                // Binding errors are printed, and whatever view was built so far is still
                // returned.
                ex.getMessage().toString();
                ex.printStackTrace();
            }
            return v;

        }
    }

    @Override
    public void onDestroy() {
        try {
            this.items.clear();
            this.items = null;

            // The ad view is removed from its parent before destroy() is called on it and the field
            // is cleared.
            if (subAdView != null && subAdView.getParent() != null) {
                // 게재중인 광고가 있다면 제거
                ((ViewGroup) subAdView.getParent()).removeView(subAdView);
            }
            subAdView.destroy();
            subAdView = null;
        } catch (Exception ex) {
            ex.getMessage().toString();
            ex.printStackTrace();
        }
        // Placed outside the try so that the superclass teardown runs even when the cleanup above
        // throws.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity explicitly and finishes this screen. Returning true keeps the
        // default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
