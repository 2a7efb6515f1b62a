/*
 * Orders a listing with directories before files, and entries of the same kind by name ignoring
 * case, e.g. docs, Photos, a.txt, B.txt.
 */
package app.backup;

import java.io.File;
import java.util.Comparator;

class FileComparator implements Comparator<File> {
    final BackupFragment owner;

    FileComparator(BackupFragment caller) {
        owner = caller;
    }

    @Override
    public int compare(File file1, File file2) {
        if (file1.isFile() == file2.isFile()) {
            return file1.getName().compareToIgnoreCase(file2.getName());
        } else if (file1.isDirectory() && file2.isFile()) return -1;
        else return 1;
    }
}
