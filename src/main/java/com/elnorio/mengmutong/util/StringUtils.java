/*
 * Static helpers for turning strings into byte streams, converting between hh:mm:ss text and
 * seconds, and reshaping ids and characters. The methods keep no shared state and none calls
 * another.
 */
package com.elnorio.mengmutong.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StringUtils {
    private static String charset = "UTF-8";

    public static InputStream toInputStream(String value) {
        // Null and empty strings both give null rather than an empty stream; the bytes use the
        // platform default charset.
        if (!TextUtils.isEmpty(value)) {
            InputStream is = new ByteArrayInputStream(value.getBytes());
            return is;
        } else {
            return null;
        }

    }

    /**
     * Expects three colon-separated fields, hours:minutes:seconds; "01:02:03" gives 2*60+3 = 123,
     * plus 3600 = 3723. Input with no colon, or starting with one, gives 0. A bad minutes or
     * seconds field leaves 0, but a bad hours field keeps the minutes-and-seconds sum, because
     * that sum is added before hours are parsed.
     */
    public static int parseDurationSeconds(String strTime) {
        int index = strTime.indexOf(":");
        int cTime = 0;
        if (index > 0) {
            String[] arrstr = strTime.split(":");
            try {
                cTime += Integer.parseInt(arrstr[1]) * 60
                        + Integer.parseInt(arrstr[2]);
                cTime += Integer.parseInt(arrstr[0]) * 3600;

            } catch (NumberFormatException e) {
                Log.e("StringUtils", "getRealTime: "+e );
            }

        }
        return cTime;
    }

    /**
     * 秒转化为 时：分：秒 显示的字符串
     */
    public static String formatDuration(int seconds) {
        // For 3725, hh=1, mm=2 and ss=5, giving "01:02:05"; 0 gives "00:00:00". Each part is
        // padded to two digits, and hours of 100 or more print in full.
        String tSeconds = "";
        int hh = seconds / 3600;
        int mm = (seconds - hh * 3600) / 60;
        int ss = seconds - hh * 3600 - mm * 60;

        if (hh > 0) {
            tSeconds = hh < 10 ? (tSeconds + "0" + hh) : (tSeconds + hh);
            tSeconds += ":";
        } else {
            tSeconds += "00";
            tSeconds += ":";
        }


        if (mm > 0) {
            tSeconds = mm < 10 ? (tSeconds + "0" + mm) : (tSeconds + mm);
            tSeconds += ":";
        } else {
            tSeconds += "00";
            tSeconds += ":";
        }

        tSeconds = ss < 10 ? (tSeconds + "0" + ss) : (tSeconds + ss);
        return tSeconds;

    }


    /**
     * True for the empty string and for strings made only of ' ' characters; tabs and other
     * whitespace count as content. The argument must not be null.
     */
    public static boolean isBlank(String string) {
        boolean empty = true;
        char[] chars = string.toCharArray();
        for (char c : chars) {
            if (!(String.valueOf(c).equals(" "))) {
                empty = false;
                break;
            }
        }

        return empty;
    }

    /**
     * Looks only at the first five characters. "3531A..." yields "3531A", "3531-..." yields "3531"
     * without the dash, and anything else, including input under five characters, yields null.
     */
    public static String extractPrefix(String url) {
        String pre = null;
        if (url != null && url.length() >= 5) {
            String su = url.substring(0, 5);
            if (su.equals("3531A")) {
                pre = "3531A";
            } else if (su.equals("3531-")) {
                pre = "3531";
            }
        }
        return pre;
    }

    /**
     * Overwrites the digits nine places before the '@'. In "sip:0123456789@x" the '@' is at 14, so
     * sit is 5. isOld replaces one character, giving "sip:0823456789@x"; otherwise two characters
     * become "80", giving "sip:0803456789@x". Returns null for null input or when '@' is at index
     * 9 or earlier, or absent.
     */
    public static String adjustSipAddress(String sipAddr, boolean isOld) {
        String data = null;
        if (sipAddr != null) {
            int index = sipAddr.indexOf("@");
            if (index > 9) {
                int sit = index - 9;
                String front = sipAddr.substring(0, sit);
                String target = sipAddr.substring(sit, sit + 2);
                String behind = sipAddr.substring(sit + 2, sipAddr.length());
                StringBuilder builder = new StringBuilder();
                // front, target and behind rejoin into the unchanged input; only the replace below
                // changes it.
                builder.append(front).append(target).append(behind);
                int ts;
                if (isOld) {
                    ts = sit + 1;
                    builder.replace(sit, ts, "8");
                } else {
                    ts = sit + 2;
                    builder.replace(sit, ts, "80");
                }

                data = builder.toString();
            }

        }
        return data;

    }

    /**
     * 全角转半角
     */
    public static String fullWidthToHalf(String input) {
        // The ideographic space U+3000 becomes an ASCII space. U+FF01 to U+FF5E shift down by
        // 65248 (0xFEE0) onto U+0021 to U+007E, so full-width 'Ａ' (U+FF21) becomes 'A'. Other
        // characters stay as they are, and the input must not be null.
        char[] arr = input.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == '\u3000') {
                arr[i] = (char) 32;
            } else if (arr[i] > '\uFF00' && arr[i] < '\uFF5F') {
                arr[i] = (char) (arr[i] - 65248);
            }
        }
        return new String(arr);
    }
}
