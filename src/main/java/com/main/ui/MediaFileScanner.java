package com.main.ui;

import android.os.Environment;

import com.main.Ui.UI_ModeMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Scans a directory tree for image and video files.
 */
public class MediaFileScanner {

    /**
     * Check whether a file exists and log its size and readable byte count.
     *
     * @param path Need to be tested path which contain filename
     * @return true if the file exists
     */
    private boolean fileExists(String path) {

        // Passed through unchanged to UI_ModeMain.log.
        final int logLevel = 1;
        FileInputStream fis = null;
        boolean exists = false;

        File file = new File(path);

        if (file.exists()) {
            long availableBytes = 0;

            try {// check if the file readable
                fis = new FileInputStream(file);
                // available() counts bytes readable without blocking, so it is only logged, not
                // compared with the length.
                availableBytes = fis.available();

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                if (fis != null)
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            UI_ModeMain.log("FILE TOOL", "file.length : " + file.length(), logLevel);
            UI_ModeMain.log("FILE TOOL", "cur : " + availableBytes, logLevel);
            UI_ModeMain.log("FILE TOOL", "File path : " + path, logLevel);

            // True whenever the file exists, even when opening it failed.
            exists = true;
        }

        return exists;
    }

    /**
     * Appends matching media files to filePaths, which must not be null. Appends empty or
     * unlistable directories to emptyDirs when it is non-null.
     */
    public void scanDirectory(String rootPath, List<String> filePaths, List<String> emptyDirs) {
        File dir = new File(rootPath);

        if (dir == null) {
            return;
        }

        // The match is on the whole path string, in any letter case, so "DCIM" matches too.
        if (dir.isDirectory() &&
                rootPath.equalsIgnoreCase(Environment.getExternalStorageDirectory().getPath()
                        + "/dcim/.thumbnails")) {
            return;
        }

        String ext;
        File[] children = dir.listFiles();

        // A null listing means rootPath could not be listed as a directory. It is recorded the
        // same way as an empty directory.
        if (children == null) {
            if (emptyDirs != null)
                emptyDirs.add(rootPath);
        } else if (children.length == 0) {
            if (emptyDirs != null)
                emptyDirs.add(rootPath);
        } else {

            for (File child : children) {

                if (child != null) {

                    String fileName = child.getName();
                    // Without a dot, this is the whole lowercased name.
                    ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();

                    if (ext.equals("png") || ext.equals("jpg") || ext.equals("bmp") || ext.equals("mov") || ext.equals("avi") || ext.equals("mp4")) {
                        if (fileExists(child.getPath()))
                            filePaths.add(child.getPath());
                    }

                    String childPath = child.getAbsolutePath();


                    if (child.isDirectory()) {
                        scanDirectory(childPath, filePaths, emptyDirs);
                    }

                }
            }

            // Sort the leaf path
            Collections.sort(filePaths, new Comparator() {
                @Override
                public int compare(Object x, Object y) {
                    return (compareNames((String) x, (String) y));
                }

                // Plain String.compareTo, which is case-sensitive. The whole shared list is
                // re-sorted after every non-empty directory.
                private int compareNames(String leftChild, String rightChild) {
                    return leftChild.compareTo(rightChild);
                }
            });
        }
    }
}
