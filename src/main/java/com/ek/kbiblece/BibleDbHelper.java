/*
 * Opens the app's database, creating it on first use from the schema and sample-data script
 * bible.sql in assets, whose statements are split on semicolons.
 */
package com.ek.kbiblece;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.Scanner;

class BibleDbHelper extends SQLiteOpenHelper {

    private final Context context;

    BibleDbHelper( Context context ){
        super(context, "kbiblece.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate( SQLiteDatabase db ) {
        try (Scanner scanner = new Scanner(context.getAssets().open("bible.sql"), "UTF-8")) {
            scanner.useDelimiter(";");
            while (scanner.hasNext()) {
                String sql = scanner.next().trim();
                if (!sql.isEmpty()) {
                    db.execSQL(sql);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
    }
}
