/*
 * Read-only device facts as strings: the model name from Build, the total RAM from /proc/meminfo
 * and cpu0's current frequency from sysfs. Read failures become a fallback value rather than an
 * exception: "N/A" for the frequency, a formatted zero for memory.
 */
package org.cocos2dx.lua.platform;

import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceUtils {
    public static String getDeviceType() {
        return Build.MODEL;
    }

    /**
     * The MemTotal line of /proc/meminfo, given in kB, formatted for people (e.g. "3.85 GB").
     */
    public static String getTotalMemory(Context context) {
        long bytes = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // All non-digits are stripped and kB are turned into bytes. For example,
                    // "MemTotal:  3809000 kB" becomes 3809000 * 1024 = 3900416000.
                    bytes = Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
                    break;
                }
            }
            reader.close();
        } catch (IOException e) {
            Log.e("cocos2d-x", "can't read /proc/meminfo", e);
        }
        // If the file can't be read or has no MemTotal line, bytes stays 0 and the formatted zero
        // size is returned.
        return Formatter.formatFileSize(context, bytes);
    }

    /**
     * cpu0's current frequency in kHz, or "N/A" when it can't be read.
     */
    public static String getCurCpuFreq() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"));
            String freq = reader.readLine();
            reader.close();
            // An empty file gives a null line and so "N/A"; trim drops surrounding whitespace
            // around the number.
            return freq == null ? "N/A" : freq.trim();
        } catch (IOException e) {
            return "N/A";
        }
    }
}
