/*
 * Gives file paths for two bundled network files, copying each from the app assets into the
 * private files directory when first needed. Paths are cached in static fields and copied again if
 * the file no longer exists. Each copy is written to a .tmp file and renamed into place, so the
 * final name only appears after a full write. Any IOException is printed and yields an empty path.
 */
package com.fenteria.engine;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NnueFiles {

    private static final String TAG = "d";

    private static final String NET_ASSET = "nn-1c0000000000.nnue";
    private static final String SMALL_NET_ASSET = "nn-37f18f62d772.nnue";
    private static String netPath;
    private static String smallNetPath;

    public static String getNetPath(Context ctx) {
        // The copy runs again when no path is cached yet or the cached file was deleted.
        if (netPath == null || !new File(netPath).exists()) {
            netPath = copyAssetToFiles(ctx, NET_ASSET);
        }
        return netPath;
    }

    public static String getSmallNetPath(Context ctx) {
        if (smallNetPath == null || !new File(smallNetPath).exists()) {
            smallNetPath = copyAssetToFiles(ctx, SMALL_NET_ASSET);
        }
        return smallNetPath;
    }

    private static String copyAssetToFiles(Context ctx, String assetName) {
        try {
            File dst = new File(ctx.getFilesDir(), assetName);
            String absPath = dst.getAbsolutePath();
            // A file already at the destination is reused without copying.
            if (dst.exists()) {
                return absPath;
            }
            File tmp = new File(ctx.getFilesDir(), assetName + ".tmp");
            try (InputStream in = ctx.getAssets().open(assetName);
                 FileOutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            // The rename happens only after try-with-resources has closed both streams; if it
            // fails, the partial temp file is removed.
            if (!tmp.renameTo(dst)) {
                tmp.delete();
                throw new IOException("Could not rename " + tmp.getName());
            }
            return absPath;
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println("Failed to copy NNUE file: " + e.getMessage());
            return "";
        }
    }

}
