/*
 * A plain file or an unreadable path also gets null from listFiles() and so counts as empty; a
 * subfolder counts as content.
 */
package com.lorrono.lovelockscreen.util;

import java.io.File;

public class FileUtils {

    /**
     * True for a folder that is missing or holds no file.
     */
    public static boolean isEmpty(File folder) {
        File[] files = folder.listFiles();
        return files == null || files.length == 0;
    }
}
