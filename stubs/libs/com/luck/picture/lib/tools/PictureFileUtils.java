// Stand-in for PictureSelector v2 (com.luck.picture.lib), written for this project,
// with only the members the app calls.
package com.luck.picture.lib.tools;

import android.content.Context;

public final class PictureFileUtils {
    private PictureFileUtils() {
    }

    /**
     * The picker's own cache would be deleted here. The stand-in never writes cache files
     * (picked items keep their original paths), so there is nothing to delete.
     */
    public static void deleteAllCacheDirFile(Context context) {
    }
}
