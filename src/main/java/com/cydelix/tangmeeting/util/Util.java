/*
 * Static helpers for a meeting app: cleaning up dialed numbers, formatting meeting start and end
 * times, zipping recent log files, picking avatar drawables and converting bitmaps. The shared
 * static fields are a log tag, compiled patterns, a buffer size and two fixed avatar tables. Both
 * time formatters pad their hour and minute fields through checkTime, and getMeetingPeriod takes
 * its day offset from daysBetween. Avatar lookups pass a string through hashCode, so the same text
 * keeps the same picture.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Util {

    /**
     * Log tag used by zipLogFiles when it reports each added entry, the final zip size and any
     * failure.
     */
    public static String TAG = "TangPhoneUtil";

    /**
     * 处理长号码里，将接入码加拨之前的数字拨出
     */
    public static String removeLongNumberPrefix(String phoneNum) {

        // Only numbers longer than 11 characters are changed. If any listed prefix appears
        // anywhere in the number (this is a contains check, not a start check), the first five
        // characters are cut off and the search stops at that first hit. Otherwise the number
        // comes back unchanged.
        if (StringUtils.isNotBlank(phoneNum) && phoneNum.length() > 11) {
            String prefixs[] = { "17951", "11808", "17909", "17969" };
            for (int i = 0; i < prefixs.length; i++) {
                if (StringUtils.contains(phoneNum, prefixs[i])) {
                    phoneNum = StringUtils.substring(phoneNum, 5);
                    break;
                }
            }
        }

        return phoneNum;
    }

    /**
     * Matches any parenthesised group, such as "(852)", for numbers that put the code in brackets.
     */
    private static final Pattern patternCountryCode1 = Pattern.compile("\\([^\\)]+\\)");

    /**
     * This pattern is not anchored, so find can also hit a "+code" later in the string.
     * Alternatives are tried left to right, so for "+86..." the entry "+86" is reached only after
     * earlier entries such as "+886" have failed.
     */
    private static final Pattern patternCountryCode2 = Pattern.compile(
            "(\\+213|\\+54|\\+971|\\+20|\\+353|\\+43|\\+61|\\+853|\\+595|\\+973|\\+55|\\+375|\\+359|\\+32|\\+387|\\+48|\\+850|\\+45|\\+49|\\+7|\\+33|\\+63|\\+358|\\+57|\\+506|\\+53|\\+509|\\+82|\\+31|\\+504|\\+1|\\+420|\\+974|\\+965|\\+385|\\+371|\\+218|\\+4175|\\+352|\\+40|\\+60|\\+1|\\+51|\\+212|\\+52|\\+27|\\+381|\\+47|\\+351|\\+81|\\+46|\\+41|\\+966|\\+42|\\+386|\\+249|\\+886|\\+66|\\+216|\\+58|\\+380|\\+598|\\+34|\\+30|\\+852|\\+65|\\+64|\\+36|\\+1876|\\+355|\\+964|\\+98|\\+972|\\+39|\\+91|\\+62|\\+44|\\+84|\\+56|\\+86)");
    // 国家区号 掐头 +213
    private static final Pattern patternCountryCode3 = Pattern.compile(
            "^(00213|0054|00971|0020|00353|0043|0061|00853|00595|00973|0055|00375|00359|0032|00387|0048|00850|0045|0049|007|0033|0063|00358|0057|00506|0053|00509|0082|0031|00504|001|00420|00974|00965|00385|00371|00218|004175|00352|0040|0060|001|0051|00212|0052|0027|00381|0047|00351|0081|0046|0041|00966|0042|00386|00249|00886|0066|00216|0058|00380|00598|0034|0030|00852|0065|0064|0036|001876|00355|00964|0098|00972|0039|0091|0062|0044|0084|0056|0086)");

    /**
     * The first character picks the pattern: "(" selects the bracket form, "+" the plus form and
     * "00" the anchored double-zero form. Any other start returns the input unchanged. The matched
     * code is removed with StringUtils.remove and the rest is trimmed, so "+86 1234" becomes
     * "1234".
     */
    public static String removeCountryCode(final String phoneNumber) {
        String result = phoneNumber;
        Matcher matcher;

        Pattern pattern = null;
        if (StringUtils.startsWith(phoneNumber, "(")) {
            pattern = patternCountryCode1;
        } else if (StringUtils.startsWith(phoneNumber, "+")) {
            pattern = patternCountryCode2;
        } else if (StringUtils.startsWith(phoneNumber, "00")) {
            pattern = patternCountryCode3;
        }

        if (pattern != null) {
            matcher = pattern.matcher(phoneNumber);
            // This is the fallback when the chosen pattern finds nothing. The contains check below
            // then strips "(86)" only if the number holds that text literally.
            String areaCode = "(86)";

            // 只匹配最后一个
            while (matcher.find()) {
                areaCode = matcher.group();
            }

            if (StringUtils.contains(phoneNumber, areaCode)) {
                result = StringUtils.remove(phoneNumber, areaCode).trim();
            }
        }

        return result;
    }

    /**
     * 获取会议时间
     * 
     * @param startTime
     *            会议开始时间
     * @param endTime
     *            会议结束时间
     * @return String
     */
    public static String getMeetingPeriod(final Date startTime, final Date endTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);
        String dateStr = cal.get(Calendar.YEAR) + "Year" + (cal.get(Calendar.MONTH) + 1) + "Mouth"
                + cal.get(Calendar.DAY_OF_MONTH) + "Day";
        // WEEK_DAYS is indexed directly by DAY_OF_WEEK, which runs from 1 (Sunday) to 7, so index
        // 0 of that table is not read here.
        String weekDayStr = Constant.WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK)];
        // Hours and minutes are joined with a full-width colon, unlike the ASCII colon used in
        // getMeetingTimeString.
        String meetingBeginTime = checkTime(cal.get(Calendar.HOUR_OF_DAY)) + "："
                + checkTime(cal.get(Calendar.MINUTE));

        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(endTime);
        String meetingEndTime = checkTime(calEnd.get(Calendar.HOUR_OF_DAY)) + "："
                + checkTime(calEnd.get(Calendar.MINUTE));

        // daysBetween counts whole 24-hour spans, not calendar days. A start at 23:00 and an end
        // at 01:00 the next morning are two hours apart, give 0 and take the same-day branch
        // below.
        int delayDay = daysBetween(startTime, endTime);
        String delayDayStr;

        // Only 1 and 2 get their own words. Any other value, negatives included, becomes the
        // number followed by "天后". When delayDay is 0 this string is built but not used.
        if (delayDay == 1) {
            delayDayStr = "明天";
        } else if (delayDay == 2) {
            delayDayStr = "后天";
        } else {
            delayDayStr = delayDay + "天后";
        }

        String totalDateStr;
        if (delayDay == 0) {
            totalDateStr = dateStr + " " + weekDayStr + "(" + meetingBeginTime + " - " + meetingEndTime + ")";
        } else {
            totalDateStr = dateStr + " " + weekDayStr + "(" + meetingBeginTime + " - " + delayDayStr + meetingEndTime
                    + ")";
        }

        return totalDateStr;
    }

    /**
     * @param startDateUnix
     * @param endDateUnix
     *            0 means now
     * @return date with weekday followed by "(start - end)"
     */
    public static String getMeetingTimeString(final Context context, final long startDateUnix, final long endDateUnix) {
        // An endDateUnix of 0 stands for the current time. Any exception inside the block is
        // printed, and the method then returns the empty string it started with.
        final Calendar cal = Calendar.getInstance();
        String totalDateStr = "";
        try {
            Date startDate = new Date(startDateUnix);
            Date endDate;
            if (endDateUnix == 0) {
                endDate = new Date();
            } else {
                endDate = new Date(endDateUnix);
            }
            cal.setTime(startDate);
            String meetingBeginTime = checkTime(cal.get(Calendar.HOUR_OF_DAY)) + ":"
                    + checkTime(cal.get(Calendar.MINUTE));
            Calendar calEnd = Calendar.getInstance();
            calEnd.setTime(endDate);
            String dayStr = "";
            boolean isZh = SystemUtils.isZh(context);
            // 使用天数差判断是否是明天
            int daySub = calEnd.get(Calendar.DATE) - cal.get(Calendar.DATE);
            if (daySub > 0) {
                if (isZh) {
                    dayStr = "明天";
                } else {
                    dayStr = "tommorow";
                }
            }
            String meetingEndTime = checkTime(calEnd.get(Calendar.HOUR_OF_DAY)) + ":"
                    + checkTime(calEnd.get(Calendar.MINUTE));
            String dateWeekStr = null;
            // Both branches format the start date. The Chinese form shows year, month, day and
            // weekday. The English form shows the abbreviated month, a dot, the day, a comma and a
            // four-digit year, with no weekday.
            if (isZh) {
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月d日 E", Locale.CHINA);
                dateWeekStr = sdf1.format(startDate);
            } else {
                SimpleDateFormat sdf1 = new SimpleDateFormat("MMM.d,yyyy", Locale.ENGLISH);
                dateWeekStr = sdf1.format(startDate);
            }
            totalDateStr = new StringBuffer().append(dateWeekStr).append(" (").append(meetingBeginTime).append(" - ")
                    .append(dayStr).append(meetingEndTime).append(")").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalDateStr;
    }

    /**
     * Left-pads with a single zero: 7 gives "07" and 12 gives "12".
     */
    private static String checkTime(final int value) {
        return value < 10 ? "0" + value : "" + value;
    }

    /**
     * 计算两个日期之间相差的天数
     */
    public static int daysBetween(final Date date1, final Date date2) {
        // The Calendar round-trip simply yields each date's millisecond time. The difference is
        // divided by 86,400,000 and truncated toward zero, so 36 hours gives 1, and a date2
        // earlier than date1 gives a negative count. Parsing the long's text throws
        // NumberFormatException if the count exceeds the int range.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1);
        long time1 = cal.getTimeInMillis();
        cal.setTime(date2);
        long time2 = cal.getTimeInMillis();
        long between_days = (time2 - time1) / (1000 * 3600 * 24);
        return Integer.parseInt(String.valueOf(between_days));
    }

    /**
     * Size of the copy buffer and of each BufferedInputStream in zipLogFiles.
     */
    private static final int BUFFER = 2048;

    /**
     * 把日志文件压缩然后保存起来
     */
    public static boolean zipLogFiles(final String logFilePath, final String zipFilePath, final long maxLength) {
        // Only the direct entries of logFilePath are handled. Entries modified more than seven
        // days ago have delete called on them, and newer non-directory files are stored under
        // their bare names. The method returns true when the directory cannot be listed and false
        // on any exception.
        try {
            FileOutputStream dest = new FileOutputStream(zipFilePath);
            File zipFile = new File(zipFilePath);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            File file;
            BufferedInputStream input;
            FileInputStream fileInput;
            byte data[] = new byte[BUFFER];

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Setting the date back seven days through Calendar lets it roll into the previous
            // month or year.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 7);
            long daytime = calendar.getTime().getTime();

            File logDir = new File(logFilePath);
            File[] files = logDir.listFiles();
            if (files == null) {
                return true;
            }
            // Arrays.asList is a view over files, so sorting fileList also reorders the files
            // array that the loop below walks.
            List<File> fileList = Arrays.asList(files);
            Collections.sort(fileList, new Comparator<File>() {

                @Override
                public int compare(final File lhs, final File rhs) {
                    // The long difference is compared with 0 rather than cast to int. The
                    // comparator returns -1 when lhs is newer, so the newest files come first.
                    return lhs.lastModified() - rhs.lastModified() == 0 ? 0 : (lhs.lastModified() - rhs.lastModified() > 0 ? -1: 1);
                }
            });

            // Because the order is newest first, once the size limit stops the loop, the remaining
            // older files are neither zipped nor deleted.
            for (File fileInfo : files) {
                if (fileInfo.lastModified() < daytime) {
                    // 删除历史文件
                    fileInfo.delete();
                    continue;
                }
                file = fileInfo;
                if (!file.isDirectory()) {
                    LogUtil.i(TAG, "zip adding: " + file.getName());
                    fileInput = new FileInputStream(file);
                    input = new BufferedInputStream(fileInput, BUFFER);
                    ZipEntry entry = new ZipEntry(file.getName());
                    out.putNextEntry(entry);
                    int count;
                    // Copies the file in BUFFER-sized chunks. count is the number of bytes read,
                    // and -1 marks the end of the file.
                    while ((count = input.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                    input.close();
                    out.flush();
                    // The size check runs only after a whole file has been added. The zip can
                    // therefore end up larger than maxLength by up to that last file, plus
                    // whatever close writes.
                    if (zipFile.length() >= maxLength) {
                        break;
                    }
                }
            }
            out.close();
            LogUtil.i(TAG, "zip file size:" + zipFile.length());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * java.lang.String中的hashCode算法
     * Returns a hash code for this string. The hash code for a
     * <code>String</code> object is computed as
     * <blockquote><pre>
     * s[0]*31^(n-1) + s[1]*31^(n-2) + ... + s[n-1]
     * </pre></blockquote>
     * using <code>int</code> arithmetic, where <code>s[i]</code> is the
     * <i>i</i>th character of the string, <code>n</code> is the length of
     * the string, and <code>^</code> indicates exponentiation.
     * (The hash value of the empty string is zero.)
     *
     * @return  a hash code value for this object.
     */
    public static int hashCode(String text) {
        // Reproduces String.hashCode with int arithmetic that wraps on overflow. For example, "ab"
        // gives 31*97 + 98 = 3105. A null text throws NullPointerException at toCharArray.
        int h = 0;
        int off = 0;
        char val[] = text.toCharArray();
        int len = text.length();

        for (int i = 0; i < len; i++) {
            h = 31*h + val[off++];
            if (h > Integer.MAX_VALUE || h < Integer.MIN_VALUE)
                h &= 0xFFFFFFFF;
        }
        return h;
    }

    /**
     * Twenty drawables: indexes 0 to 9 hold the plain set and 10 to 19 the "b" set. The lookup
     * methods below depend on this split.
     */
    private static final int[] avatars = new int[] {
            R.drawable.gnet_avatar_1,
            R.drawable.gnet_avatar_2, R.drawable.gnet_avatar_3,
            R.drawable.gnet_avatar_4, R.drawable.gnet_avatar_5,
            R.drawable.gnet_avatar_6, R.drawable.gnet_avatar_7,
            R.drawable.gnet_avatar_8, R.drawable.gnet_avatar_9,
            R.drawable.gnet_avatar_10,
            R.drawable.gnet_avatar_b_1, R.drawable.gnet_avatar_b_2,
            R.drawable.gnet_avatar_b_3, R.drawable.gnet_avatar_b_4,
            R.drawable.gnet_avatar_b_5, R.drawable.gnet_avatar_b_6,
            R.drawable.gnet_avatar_b_7, R.drawable.gnet_avatar_b_8,
            R.drawable.gnet_avatar_b_9, R.drawable.gnet_avatar_b_10
    };

    /**
     * Ten "s" drawables, indexed the same way as the first half of avatars.
     */
    private static final int[] avatars_s = new int[] {
            R.drawable.gnet_avatar_s_1, R.drawable.gnet_avatar_s_2,
            R.drawable.gnet_avatar_s_3, R.drawable.gnet_avatar_s_4,
            R.drawable.gnet_avatar_s_5, R.drawable.gnet_avatar_s_6,
            R.drawable.gnet_avatar_s_7, R.drawable.gnet_avatar_s_8,
            R.drawable.gnet_avatar_s_9, R.drawable.gnet_avatar_s_10
    };
    public static int getRandomAvatarBigRef(String text) {
        // hashCode % 10 lies in -9..9, so Math.abs gives 0..9 and never meets the
        // Integer.MIN_VALUE case. Adding 10 selects the "b" half. For example, "ab" hashes to
        // 3105, 3105 % 10 is 5, and the index is 15.
        return avatars[Math.abs(hashCode(text) % 10) + 10];
    }

    public static int getRandomAvatar() {
        // Unlike the text-based lookups, this can return any of the twenty entries and can differ
        // between calls.
        Random random = new Random();
        return avatars[random.nextInt(avatars.length)];
    }

    public static int getRandomAvatarRef(String text) {
        // When the avatar-style flag is set, the result comes from the first ten avatars;
        // otherwise it comes from the "s" set. Both use the same 0..9 index taken from the text
        // hash.
        if (TangSdkApp.getmCmdLine().isAvatarStyle()) {
            return avatars[Math.abs(hashCode(text) % 10)];
        }
        return avatars_s[Math.abs(hashCode(text) % 10)];

    }

    // 去色
    public static Bitmap convertToBlackWhite(final Bitmap bmp) {
        int width = bmp.getWidth(); // 获取位图的宽
        int height = bmp.getHeight(); // 获取位图的高
        int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组

        // Pixels are read as packed ARGB ints. Each pixel is rebuilt as full-opacity grey, so any
        // source alpha is dropped.
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        int alpha = 0xFF << 24;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];

                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);

                // The weights sum to 1, which keeps grey within 0..255. For example, pure red 255
                // gives 76.
                grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }
        // RGB_565 has no alpha channel and fewer bits per channel than the 8-bit grey computed
        // above.
        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        return newBmp;
    }

    public static boolean isEmail(String strEmail) {
        if (TextUtils.isEmpty(strEmail))
            return false;
        String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern pattern = Pattern.compile(regex);
        boolean result = pattern.matcher(strEmail).matches();
        return result;
    }

    public static String getQsEyeDeviceInfo(String sn, String type) {
        // An empty or null type gives "". sn is not checked, so a null sn is appended as the text
        // "null".
        if (TextUtils.isEmpty(type)) {
            return "";
        }
        //1.只含一个_,取_前字符串
        //2.含多个_, 取最后一个_前字符串   (L5Pad_PW256 ==> ["L5Pad", "PW256"])

        String reg="_";
        // Everything before the last "_" is kept, e.g. type "L5Pad_PW256" with sn "X1" gives
        // "qseye:L5Pad:X1". A type without "_" is kept whole.
        int lastRegIndex = type.lastIndexOf(reg);
        String keyWords = lastRegIndex < 0 ? type : type.substring(0, lastRegIndex);
        StringBuffer sb = new StringBuffer();
        sb.append("qseye").append(":").append(keyWords).append(":").append(sn);
        return sb.toString();
    }

    @SuppressWarnings("resource")
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
