/*
 * Replacement for the APK expansion zip library's ZipResourceFile: reads entries of the expansion
 * zips through commons-compress, a patch file's entry before the main file's.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

public class ZipResourceFile {

    private final List<File> files;
    private final List<ZipFile> zips = new ArrayList<ZipFile>();

    ZipResourceFile(List<File> files) throws IOException {
        this.files = files;
        for (File file : files) {
            zips.add(ZipFile.builder().setFile(file).get());
        }
    }

    /** Index of the file that holds the entry, patch before main; -1 when none does. */
    private int find(String path) {
        for (int i = zips.size() - 1; i >= 0; i--) {
            if (zips.get(i).getEntry(path) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The entry's bytes, or null when no file holds it. */
    public InputStream getInputStream(String path) throws IOException {
        int i = find(path);
        return i < 0 ? null : zips.get(i).getInputStream(zips.get(i).getEntry(path));
    }

    /** A descriptor over exactly the entry's bytes inside its zip; null unless it is stored uncompressed. */
    public AssetFileDescriptor getAssetFileDescriptor(String path) throws IOException {
        int i = find(path);
        ZipArchiveEntry entry = i < 0 ? null : zips.get(i).getEntry(path);
        if (entry == null || entry.getMethod() != ZipEntry.STORED) {
            return null;
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(files.get(i), ParcelFileDescriptor.MODE_READ_ONLY),
                entry.getDataOffset(), entry.getSize());
    }
}
