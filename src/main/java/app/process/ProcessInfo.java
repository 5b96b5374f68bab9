/*
 * Returns the name of the running process, computing it once and caching it in static fields. On
 * API 28 and later it asks Application.getProcessName(). On older versions it reads the first line
 * of /proc/<pid>/cmdline. It loosens the StrictMode disk-read policy only while that file is being
 * opened. If the read fails with an IOException, the cached name stays null, so the next call
 * tries again.
 */
package app.process;

import android.app.Application;
import android.os.Build;
import android.os.Process;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import app.util.Preconditions;

public abstract class ProcessInfo {

    /**
     * A value of 0 means the pid has not been fetched yet; once set, it is reused on later calls.
     */
    private static int cachedPid;
    private static String cachedProcessName;

    public static String currentProcessName() {
        if (cachedProcessName == null) {
            if (Build.VERSION.SDK_INT >= 28) {
                cachedProcessName = Application.getProcessName();
            } else {
                if (cachedPid == 0) {
                    cachedPid = Process.myPid();
                }
                if (cachedPid > 0) {
                    String procCmdLinePath = "/proc/" + cachedPid + "/cmdline";
                    BufferedReader cmdlineReader = null;
                    try {
                        // Disk reads are allowed only while the proc file is being opened
                        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
                        try {
                            cmdlineReader = new BufferedReader(new FileReader(procCmdLinePath));
                        } finally {
                            StrictMode.setThreadPolicy(policy);
                        }
                        // cmdline ends with NUL characters rather than a newline, so readLine
                        // returns everything in the file.
                        cachedProcessName = cmdlineReader.readLine();
                        Preconditions.checkNotNull(cachedProcessName);
                        // trim() removes characters up to and including space, which strips the
                        // trailing NUL padding.
                        cachedProcessName = cachedProcessName.trim();
                    } catch (IOException ignored) {
                    } finally {
                        // Runs on both the success and the IOException paths, including when
                        // opening failed and the reader is still null.
                        IoUtils.close(cmdlineReader);
                    }
                }
            }
        }
        return cachedProcessName;
    }
}
