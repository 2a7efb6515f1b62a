// Stand-in for Google Drive's DriveContents: the bytes of one file in the Drive folder, read and
// written straight from and to that file.
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class DriveContents {

    static final int MODE_READ_ONLY = 268435456;
    static final int MODE_WRITE_ONLY = 536870912;
    static final int MODE_READ_WRITE = 805306368;

    private final File file;
    private final int mode;

    DriveContents(File file, int mode) {
        this.file = file;
        this.mode = mode;
    }

    File getFile() {
        return file;
    }

    public OutputStream getOutputStream() {
        if (mode == MODE_READ_ONLY) {
            throw new IllegalStateException("Drive contents of " + file.getName() + " were opened read-only");
        }
        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    public InputStream getInputStream() {
        if (mode == MODE_WRITE_ONLY) {
            throw new IllegalStateException("Drive contents of " + file.getName() + " were opened write-only");
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }
}
