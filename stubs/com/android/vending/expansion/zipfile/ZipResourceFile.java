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
import java.util.List;
import java.util.zip.ZipEntry;

public class ZipResourceFile {

    private final List<File> files;

    ZipResourceFile(List<File> files) {
        this.files = files;
    }

    /** The entry's bytes, or null when no file holds it. */
    public InputStream getInputStream(String path) throws IOException {
        for (int i = files.size() - 1; i >= 0; i--) {
            ZipFile zip = new ZipFile(files.get(i));
            ZipArchiveEntry entry = zip.getEntry(path);
            if (entry != null) {
                return zip.getInputStream(entry);
            }
            zip.close();
        }
        return null;
    }

    /** A descriptor over exactly the entry's bytes inside its zip; null unless it is stored uncompressed. */
    public AssetFileDescriptor getAssetFileDescriptor(String path) throws IOException {
        for (int i = files.size() - 1; i >= 0; i--) {
            try (ZipFile zip = new ZipFile(files.get(i))) {
                ZipArchiveEntry entry = zip.getEntry(path);
                if (entry != null) {
                    if (entry.getMethod() != ZipEntry.STORED) {
                        return null;
                    }
                    return new AssetFileDescriptor(ParcelFileDescriptor.open(files.get(i),
                            ParcelFileDescriptor.MODE_READ_ONLY), entry.getDataOffset(), entry.getSize());
                }
            }
        }
        return null;
    }
}
