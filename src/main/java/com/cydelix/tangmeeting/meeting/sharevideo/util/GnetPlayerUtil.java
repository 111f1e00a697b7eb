/*
 * Formats a player position in milliseconds as a clock string for the shared-media controls.
 */
package com.cydelix.tangmeeting.meeting.sharevideo.util;

import java.util.Locale;

public class GnetPlayerUtil {

    /**
     * Milliseconds as the player's clock: "mm:ss", or "hh:mm:ss" from one hour on.
     */
    public static String formatTime(long milliseconds) {
        // Zero and negative times both show as 00:00.
        if (milliseconds <= 0) {
            return "00:00";
        }
        // The sub-second rest is dropped. 3,725,999 ms gives 3725 s, which is 1 h, 2 min and 5 s,
        // printed as 01:02:05.
        long totalSeconds = milliseconds / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
