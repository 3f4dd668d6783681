/*
 * Static helpers that hash text to uppercase hex, reformat and describe timestamps, and lock input
 * widgets. hmac and encryptMd5 both pass their digest bytes to toHexString. The two relative-time
 * methods parse the given time and the current time as yyyy-MM-dd HH:mm:ss, then choose a label by
 * minutes elapsed, by whether the time is today, and by year, calling transTime(String, String) to
 * reformat. Failures in encryptMd5 and the time methods come back as null, while hmac lets its
 * exceptions propagate.
 */
package com.caltalor.util;

import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtil {
    private static final String TAG = CommonUtil.class.getSimpleName();

    /**
     * 加密
     *
     * @param mac
     * @param key  密钥
     * @param text 待加密的文本
     * @return
     */
    public static String hmac(Mac mac, String key, String text) throws Exception {
        // The key bytes use the platform default charset while the text is encoded as UTF-8.
        SecretKeySpec secret = new SecretKeySpec(key.getBytes(), mac.getAlgorithm());
        mac.init(secret);
        byte[] digest = mac.doFinal(text.getBytes("utf-8"));
        return toHexString(digest);
    }

    /**
     * 时间格式转换
     */
    public static String transTime(String time, String updateformat) {
        // The input must match yyyy-MM-dd HH:mm:ss; an updateformat of HH:mm, for example, keeps
        // only the hour and minute.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateString = "";
        Date date;
        try {
            date = format.parse(time);
            SimpleDateFormat formatter = new SimpleDateFormat(updateformat, Locale.getDefault());
            dateString = formatter.format(date); // Date 类型转成 String

        } catch (Exception e) {
            // An unparsable or null time, or an invalid output pattern, returns null rather than
            // an empty string.
            return null;
        }

        return dateString;
    }


    /**
     * 获取时间
     */
    public static String getCurrentTime(String format_str) {
        Date currentTime = new Date(System.currentTimeMillis());// 获取系统时间
        SimpleDateFormat formatter = new SimpleDateFormat(format_str, Locale.getDefault());
        // 格式化日期字符串
        return formatter.format(currentTime);
    }

    /**
     * 通过当前时间获取与指定时间差
     */
    public static String transTime(String time) {
        // Labels a time relative to now: 5 minutes or less (including future times, whose
        // difference is negative) gives 刚刚, under 60 gives the count plus 分钟前, earlier today gives
        // 今天 plus HH:mm, an earlier year gives yyyy-MM-dd HH:mm, and anything else gives MM-dd
        // HH:mm.
        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
        String endTime;
        String startTime;
        Date one = null;
        Date two = null;
        Date endDate = null;
        Date startDate = null;
        //当前系统时间
        String currentTimeStr = getCurrentTime("yyyy-MM-dd HH:mm:ss");
        //今天的结束时间
        endTime = transTime(currentTimeStr, "yyyy-MM-dd") + " 24:00:00";
        //今天的开始时间
        startTime = transTime(currentTimeStr, "yyyy-MM-dd") + " 00:00:00";
        try {
            //系统时间
            one = df.parse(currentTimeStr);
            //指定时间
            two = df.parse(time);
            // SimpleDateFormat parses leniently by default, so hour 24 rolls over and the end
            // bound becomes the next day's midnight.
            endDate = df.parse(endTime);
            startDate = df.parse(startTime);
        } catch (ParseException e) {
            // A parse failure is printed and gives null, as transTimeChat does.
            e.printStackTrace();
            return null;
        }
        long time1 = one.getTime();
        long time2 = two.getTime();
        long diff ;
        long min ;
        //<60min
        diff = time1 - time2;
        // Integer division truncates: 7 minutes 30 seconds gives min 7, which reads 7分钟前, while 5
        // minutes 59 seconds gives 5 and counts as 刚刚.
        min = diff / (60 * 1000);
        if (min <= 5) {
            return "刚刚";
        } else if (min < 60) {
            return min + "分钟前";
        } else {
           //今天
            if (time1 <= endDate.getTime() && time2 >= startDate.getTime()) {
                return "今天" + transTime(time, "HH:mm");
            } else {
                //非今天
                //指定时间年
                int refervalue = Integer.valueOf(transTime(time, "yyyy"));
                //当前系统时间年
                int currentvalue = Integer.valueOf(transTime(currentTimeStr, "yyyy"));
                if (refervalue < currentvalue) {
                    return transTime(time, "yyyy-MM-dd HH:mm");
                } else {
                    return transTime(time, "MM-dd HH:mm");
                }
            }
        }
    }

    /**
     * 时间转msg
     */
    public static String transTimeChat(String time) {
        // Labels times exactly as transTime(String) does, but the inner catch only prints the
        // error; the dates then stay null, getTime throws, and the outer catch turns that and any
        // other exception into null.
        try {
            java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
            String endTime;
            String startTime;
            Date one = null;
            Date two = null;
            Date endDate = null;
            Date startDate = null;
            //当前系统时间
            String currentTimeStr = getCurrentTime("yyyy-MM-dd HH:mm:ss");
            //今天的结束时间
            endTime = transTime(currentTimeStr, "yyyy-MM-dd") + " 24:00:00";
            //今天的开始时间
            startTime = transTime(currentTimeStr, "yyyy-MM-dd") + " 00:00:00";
            try {
                //系统时间
                one = df.parse(currentTimeStr);
                //指定时间
                two = df.parse(time);
                endDate = df.parse(endTime);
                startDate = df.parse(startTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long time1 = one.getTime();
            long time2 = two.getTime();

            //<60min
            long diff = time1 - time2;
            long min = diff / (60 * 1000);
            if (min <= 5) {
                return "刚刚";
            } else if (min < 60) {
                return min + "分钟前";
            } else {
               //今天
                if (time1 <= endDate.getTime() && time2 >= startDate.getTime()) {
                    return "今天" + transTime(time, "HH:mm");
                } else {
                    //非今天
                    //指定时间年
                    int refervalue = Integer.valueOf(transTime(time, "yyyy"));
                    //当前系统时间年
                    int currentvalue = Integer.valueOf(transTime(currentTimeStr, "yyyy"));
                    if (refervalue < currentvalue) {
                        return transTime(time, "yyyy-MM-dd HH:mm");
                    } else {
                        return transTime(time, "MM-dd HH:mm");
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * MD5加密
     */
    public static String encryptMd5(String string) {
        try {
            // Hashes the UTF-8 bytes of the string; a null string makes getBytes throw, and the
            // catch turns that into null.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes("utf-8"));
            byte[] digest = md.digest();
            return toHexString(digest);
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHexString(byte[] digest) {
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes ff rather than ffffffff;
            // byte 10 gives a, which is padded to 0a and upper-cased to 0A.
            String s = Integer.toHexString(0xFF & b);
            if (s.length() == 1) {
                builder.append("0");
            }
            builder.append(s);
        }
        return builder.toString().toUpperCase();
    }

    /**
     * 禁用输入ET
     */
    public static void disableEditText(EditText editText) {
        // Turning off focus, long-press and the input type together blocks the keyboard and
        // editing while the view stays visible.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setLongClickable(false);
        editText.setInputType(InputType.TYPE_NULL);
    }

    /**
     * 禁用CB
     */
    public static void disableCheckBox(CheckBox mCheckBox) {
        // Only focus and clicks are turned off, so the user cannot toggle the box, but code can
        // still set its state.
        mCheckBox.setFocusableInTouchMode(false);
        mCheckBox.setFocusable(false);
        mCheckBox.setClickable(false);
    }
}
