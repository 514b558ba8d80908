/* An amount as the mobile pages show it: the currency's sign, then the amount at its precision. */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

public class CurrencyFormatUtils {
    public static String getCurrencyFormatStr(DynamicObject currency, BigDecimal amount) {
        BigDecimal value = amount == null ? BigDecimal.ZERO : amount;
        if (currency == null) {
            return value.toPlainString();
        }
        return currency.getString("sign") + value.setScale(currency.getInt("amtprecision"), RoundingMode.HALF_UP).toPlainString();
    }
}
