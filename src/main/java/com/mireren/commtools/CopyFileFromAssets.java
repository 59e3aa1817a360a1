package com.mireren.commtools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CopyFileFromAssets {

    /**
     * Creates only one directory level. The copy is skipped when the target already exists, so
     * stale files are never replaced. Errors are printed and swallowed, and a partial copy is
     * deleted.
     */
    public static void copy(Context context, String assertFileName,
                            String dir, String pathname) {

        String fileName = dir + "/" + pathname;
        System.out.println(fileName);
        File fl = new File(dir);
        if (!fl.exists()) {
            fl.mkdir();
        }

        try {
            File f1 = new File(fileName);
            if (!f1.exists()) {

                InputStream is = context.getResources().getAssets()
                        .open(assertFileName);
                FileOutputStream fos = new FileOutputStream(fileName);
                byte[] buffer = new byte[7168];
                int count = 0;

                // A read of zero or less ends the copy.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A copy cut short leaves no partial file, so the next call copies again.
            new File(fileName).delete();
        }

    }

    /**
     * Decodes each chunk on its own with the platform charset, so a multibyte character split
     * across a 1024-byte chunk boundary may decode wrongly. Returns null on any error.
     */
    public static StringBuffer getAssertData(Context context,
                                             String assertFileName) {
        try {
            StringBuffer assertData = new StringBuffer();
            InputStream is = context.getResources().getAssets()
                    .open(assertFileName);
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = is.read(buffer)) > 0) {
                assertData.append(new String(buffer, 0, length));
            }

            is.close();
            return assertData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
