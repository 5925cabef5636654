/*
 * The one app-wide state that the screens hand on to each other: the open database, the chosen
 * testament, passus and chapter, the player's title and play state, the membership level, and the
 * platform's major version read by MainActivity.
 */
package com.ek.kbiblece;

import android.database.sqlite.SQLiteDatabase;

public class AppGlobals {
    public static SQLiteDatabase g_Db;

    public static String g_Testament;
    public static String g_PassusNo;
    public static String g_ChapterNo;
    public static String g_TitleText = "";

    /**
     * The player's speed controls need 6 or more. Nothing in the app raises it.
     */
    public static int g_Membership = 0;

    // 0：沒有播放，1： 正在播放，2: 己暫停
    public static int m_PlayState = 0;

    public static int g_AndroidVersion;
}
