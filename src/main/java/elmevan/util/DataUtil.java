/*
 * Formats an integer amount with an optional unit: negatives give "", amounts under 1000 print as
 * they are, and larger ones are shown in thousands with a "k".
 */
package elmevan.util;

import android.text.TextUtils;

import com.ixrivel.tehui.App;

public class DataUtil {
    /**
     * 解析价格
     */
    public final static String getParsePrice(int money, String unit) {
        if (TextUtils.isEmpty(unit)) {
            unit = "";
        }
        if (money < 0) {
            return "";
        } else if (money >= 0 && money < 1000) {
            return money + unit;
        } else if (money >= 1000) {
            double temp = (double) money / 1000;
            // Whole thousands use the integer format, so 2000 gives "2k"; 2500 goes to
            // NUMBER_FORMAT.
            if (temp - (int) temp < 0.0000000001) {
                return App.NUMBER_FORMAT_INT.format(temp) + "k" + unit;
            } else {
                return App.NUMBER_FORMAT.format(temp) + "k" + unit;
            }
        }
        return "";
    }
}
