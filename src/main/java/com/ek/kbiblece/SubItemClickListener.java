/*
 * A tap on a chapter row of the LawSubActivity given at construction: stores that row's
 * sub_chapter_no in AppGlobals, opens LawDetailActivity and finishes the chapter list, which the
 * player's back key reopens.
 */
package com.ek.kbiblece;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SubItemClickListener implements AdapterView.OnItemClickListener {

    private final LawSubActivity activity;

    SubItemClickListener( LawSubActivity activity ){
        this.activity = activity;
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
        AppGlobals.g_ChapterNo = activity.items.get(position).get("sub_chapter_no").toString();

        Intent intent = new Intent();
        intent.setClass(activity, LawDetailActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
