/*
 * Text helpers: an empty check, a length that counts common CJK ideographs as one and other
 * characters as half, and a color span on the first match of a substring.
 */
package cn.elnedor.bottle.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class StringUtil {

    private StringUtil() {

    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 按汉字计算的长度: 一个汉字算1, 其他字符算半个, 向上取整
     */
    public static int getChineseCount(String str) {
        if (str == null) {
            return 0;
        }
        int half = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Chars from 0x4E00 to 0x9FA5 count 2 half units, and every other UTF-16 unit counts
            // 1.
            half += (c >= 0x4e00 && c <= 0x9fa5) ? 2 : 1;
        }
        // Rounds up: "ab" gives (2+1)/2 = 1, "abc" gives 4/2 = 2, and "中a" gives (3+1)/2 = 2.
        return (half + 1) / 2;
    }

    /**
     * 给text中第一次出现的part设置前景色
     */
    public static SpannableStringBuilder getFgStyle(String text, String part, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // A null or empty part is skipped, because indexOf("") would match at 0.
        int start = TextUtils.isEmpty(part) ? -1 : text.indexOf(part);
        if (start >= 0) {
            builder.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
