/*
 * Stand-in for the live-video SDK's logger settings (the SDK is on no registry): its log folder on
 * external storage.
 */
package logger;

import android.os.Environment;

import java.io.File;

public class LibConifg {

    public static String getLogDefaultDir() {
        return new File(Environment.getExternalStorageDirectory(), "livecloud").getPath();
    }
}
