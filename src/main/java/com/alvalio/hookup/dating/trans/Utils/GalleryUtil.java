package com.alvalio.hookup.dating.trans.Utils;

import java.io.File;

public class GalleryUtil {

    /**
     * Renames the file to newName in the same directory, keeping its extension, e.g.
     * ".../audio_rec.amr" with "1700000000000" becomes ".../1700000000000.amr". Returns the new
     * path, or "" when the rename fails.
     */
    public static String FixFileName(String filePath, String newName) {
        File file = new File(filePath);
        String fileName = file.getName();
        int dot = fileName.lastIndexOf(".");
        String extension = dot >= 0 ? fileName.substring(dot) : "";
        File newFile = new File(file.getParentFile(), newName + extension);
        if (file.renameTo(newFile)) {
            return newFile.getPath();
        }
        return "";
    }
}
