/*
 * Static helpers for a chat screen. They mask long digit runs in message text, compare and label
 * "yyyy-MM-dd HH:mm:ss" timestamps against the current time, and split paths into names and
 * extensions. They also pick a file-type icon, look up a MIME type and open a video viewer. The
 * methods share no state, and each builds its own pattern or date formatter per call.
 * getFileNameClearPrefix builds on getFileName.
 */
package mobi.brisatia.mobile.sdk.chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.sdk.im.R;

public class ChatUtils {
    private static final String TAG = "ChatUtils";

    /**
     * 正则处理手机号(隐藏7位以上数字串的中间部分,保留前3位和后3位)
     *
     * @param content
     * @return : 处理后的字符串
     **/
    public static String regexMobile(String content) {
        // This whole-string check only decides whether any run of seven or more digits exists.
        // Without one, the input is returned as it came.
        if (Pattern.compile(".*\\d{7,}.*").matcher(content).matches()) {
            StringBuffer sb = new StringBuffer();
            String x = "";
            Matcher m = Pattern.compile("\\d{7,}").matcher(content);
            while (m.find()) {
                x = "";
                // Adds one star per digit beyond the first three and last three. For an 11-digit
                // run j goes 3 to 7, giving five stars, so "13812345678" becomes "138*****678".
                for (int j = 3; (j + 3) < m.group().length(); j++) {
                    x += "*";
                }
                // appendReplacement copies the text between matches into sb before the masked run.
                // The replacement holds only digits and stars, so it needs no escaping of $ or
                // backslash.
                m.appendReplacement(sb, m.group().substring(0, 3) + x + m.group().substring(m.group().length() - 3, m.group().length()));
            }
            // Without appendTail, any text after the last digit run would be dropped.
            m.appendTail(sb);
            return sb.toString();
        } else {
            return content;
        }
    }

    /**
     * Returns true only when both strings parse and start lies more than five minutes (300000 ms)
     * after end. The order is start minus end: start 10:06:00 and end 10:00:00 give 360000 ms, so
     * true, while exactly five minutes gives false. A parse failure is logged and yields false.
     */
    public static boolean isTimeout(String start, String end) {
        boolean isTimeout = false;
        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startTime = null;
            Date endTime = null;
            try {
                startTime = sdf.parse(start);
                endTime = sdf.parse(end);
            } catch (ParseException e) {
                Log.e(TAG, "parse", e);
            }
            if (startTime != null && endTime != null && startTime.getTime() - endTime.getTime() > 1000 * 60 * 5) {
                isTimeout = true;
            }
        }
        return isTimeout;
    }

    /**
     * Chooses a label by how close the timestamp is to now, checked in order: same day, then
     * yesterday, then same week of the same year, then same year, then older. The same-month and
     * same-year branches use the same "MM月dd日 HH:mm" format. Null or empty input returns "", and
     * an unparsable string returns null after logging.
     */
    public static String formatLatelyTime(String timestamp) {
        String time = null;

        String YEAR_MONTH_DAY_FORMAT_ONE = "yyyy年MM月dd日 HH:mm";
        String YEAR_MONTH_DAY_FORMAT_TWO = "MM月dd日 HH:mm";
        String YEAR_MONTH_DAY_FORMAT_THREE = "HH:mm";
        String YEAR_MONTH_DAY_FORMAT_FOUR = "昨天 HH:mm";
        String[] week = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        if (null != timestamp && !"".equals(timestamp)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Calendar calendar = Calendar.getInstance();
                Calendar previousCalendar = Calendar.getInstance();
                // Stepping the calendar back one day lets yesterday cross month and year edges, so
                // on January 1 it matches December 31 of the year before.
                previousCalendar.add(Calendar.DAY_OF_MONTH, -1);
                Calendar timestampCalendar = Calendar.getInstance();
                Date date = dateFormat.parse(timestamp);
                timestampCalendar.setTime(date);
                if (calendar.get(Calendar.YEAR) == timestampCalendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == timestampCalendar.get(Calendar.MONTH) && calendar.get(Calendar.DAY_OF_MONTH) == timestampCalendar.get(Calendar.DAY_OF_MONTH)) {
                    time = new SimpleDateFormat(YEAR_MONTH_DAY_FORMAT_THREE).format(date);
                } else if (previousCalendar.get(Calendar.YEAR) == timestampCalendar.get(Calendar.YEAR) && previousCalendar.get(Calendar.MONTH) == timestampCalendar.get(Calendar.MONTH) && previousCalendar.get(Calendar.DAY_OF_MONTH) == timestampCalendar.get(Calendar.DAY_OF_MONTH)) {//昨天
                    time = new SimpleDateFormat(YEAR_MONTH_DAY_FORMAT_FOUR).format(date);
                } else if (calendar.get(Calendar.YEAR) == timestampCalendar.get(Calendar.YEAR) && calendar.get(Calendar.WEEK_OF_YEAR) == timestampCalendar.get(Calendar.WEEK_OF_YEAR)) {
                    // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes week,
                    // which starts at 星期日.
                    time = new SimpleDateFormat(week[timestampCalendar.get(Calendar.DAY_OF_WEEK) - 1] + " " + YEAR_MONTH_DAY_FORMAT_THREE).format(date);
                } else if (calendar.get(Calendar.YEAR) == timestampCalendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == timestampCalendar.get(Calendar.MONTH)) {
                    time = new SimpleDateFormat(YEAR_MONTH_DAY_FORMAT_TWO).format(date);
                } else if (calendar.get(Calendar.YEAR) == timestampCalendar.get(Calendar.YEAR)) {
                    time = new SimpleDateFormat(YEAR_MONTH_DAY_FORMAT_TWO).format(date);
                } else {
                    time = new SimpleDateFormat(YEAR_MONTH_DAY_FORMAT_ONE).format(date);
                }
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage());
            }
        } else {
            time = "";
        }
        return time;
    }

    /**
     * Returns the text after the last dot: "report.final.pdf" gives "pdf". split drops trailing
     * empty pieces, so "name" and "name." both give "UNKNOWN".
     */
    public static String getFileType(String filename) {
        String fileSuffixes[] = filename.split("\\.");
        return fileSuffixes.length >= 2 ? fileSuffixes[fileSuffixes.length - 1] : "UNKNOWN";
    }

    /**
     * Returns the last segment after "/": "a/b/c.txt" gives "c.txt". A path with no slash is
     * returned unchanged, and "a/b/" gives "b" because the trailing empty piece is dropped.
     */
    public static String getFileName(String path) {
        String strn[] = path.split("\\/");
        return strn.length >= 2 ? strn[strn.length - 1] : path;

    }

    /**
     * Keeps only what follows the last underscore in the file name: "dir/123_report.pdf" gives
     * "report.pdf", and "a_b_c.doc" gives "c.doc".
     */
    public static String getFileNameClearPrefix(String path) {
        String strn = getFileName(path);
        String strns[] = strn.split("\\_");
        return strns.length >= 2 ? strns[strns.length - 1] : strn;
    }

    /**
     * Matching ignores case, so "PDF" and "pdf" get the same icon. Null or any unlisted type falls
     * back to the generic file icon.
     */
    public static Drawable getDrawableByFileType(Context context, String type) {
        Drawable placeDrawable = null;
        if (type == null) {
            placeDrawable = ContextCompat.getDrawable(context, R.drawable.im_chat_file_file);
        } else {
            switch (type.toLowerCase()) {
                case "pdf":
                    placeDrawable = ContextCompat.getDrawable(context, R.drawable.im_chat_file_pdf);
                    break;
                case "ppt":
                case "pptx":
                    placeDrawable = ContextCompat.getDrawable(context, R.drawable.im_chat_file_ppt);
                    break;
                case "doc":
                case "docx":
                    placeDrawable = ContextCompat.getDrawable(context, R.drawable.im_chat_file_word);
                    break;
                case "xls":
                case "xlsx":
                    placeDrawable = ContextCompat.getDrawable(context, R.drawable.im_chat_file_excel);
                    break;
                case "zip":
                    placeDrawable = ContextCompat.getDrawable(context, R.drawable.im_chat_file_zip);
                    break;
                default:
                    placeDrawable = ContextCompat.getDrawable(context, R.drawable.im_chat_file_file);
                    break;
            }
        }
        return placeDrawable;
    }

    /**
     * Gets the MIME type from the file's extension
     */
    public static String getMIMEType(File f) {
        // lastIndexOf gives -1 when the name has no dot, so the whole lower-cased name is looked
        // up. MimeTypeMap returns null for an unknown extension.
        String fName = f.getName();
        // get file extension
        String end = fName.substring(fName.lastIndexOf(".") + 1,
                fName.length()).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
    }

    /**
     * The path is parsed as a URI exactly as given, and it is always declared as video/mp4
     * whatever its extension.
     */
    public static void playVideo(Context context, String videoPath) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            Uri uri = Uri.parse(videoPath);
            // Only activities that handle the video/mp4 type are matched. If none exists, the
            // failure is logged and nothing else happens.
            intent.setDataAndType(uri, "video/mp4");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity", e);
        }
    }
}
