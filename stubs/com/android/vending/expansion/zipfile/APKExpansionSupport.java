/*
 * Replacement for the APK expansion zip library's APKExpansionSupport: finds the app's
 * main.<version>.<package>.obb and patch.<version>.<package>.obb in its obb folder.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {

    /** The expansion files that exist, main before patch, in one ZipResourceFile; null when none does. */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        List<File> files = new ArrayList<File>();
        for (String name : new String[] { "main." + mainVersion, "patch." + patchVersion }) {
            File file = new File(ctx.getObbDir(), name + "." + ctx.getPackageName() + ".obb");
            if (file.isFile()) {
                files.add(file);
            }
        }
        return files.isEmpty() ? null : new ZipResourceFile(files);
    }
}
