/*
 * Calculator arithmetic and display helpers. singleValue applies a unary operator code to one
 * BigDecimal and decimalValue applies a binary code to two. Most transcendental operations go
 * through double, and parseDecimal brings the result back, with null marking an infinite, NaN,
 * out-of-range or divide-by-zero result. getDisplayByValueAndLength turns a result into text that
 * fits a line width, using the two tryFormatting helpers. The remaining methods parse input text
 * and classify operators and button ids.
 */
package com.draberen.calculator;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Locale;

public class Utils {

    // Unary operators for singleValue
    private static final int OP_PERCENT = Item.OP_PERCENT;
    /**
     * Local aliases for Item's operator codes. singleValue picks its branch by comparing op
     * against these in order, so if two aliases shared a value only the earlier branch could run.
     */
    private static final int OP_RECIPROCAL = Item.OP_1X;
    private static final int OP_X2 = Item.OP_X2;
    private static final int OP_X3 = Item.OP_X3;
    private static final int OP_FACT = Item.OP_FAC;
    private static final int OP_SQRT = Item.OP_SQRT;
    private static final int OP_LG = Item.OP_LOG;
    private static final int OP_SIN = Item.OP_SIN;
    private static final int OP_COS = Item.OP_COS;
    private static final int OP_TAN = Item.OP_TAN;
    private static final int OP_LN = Item.OP_LN;
    private static final int OP_ARCSIN = Item.OP_SIN_1;
    private static final int OP_ARCCOS = Item.OP_COS_1;
    private static final int OP_ARCTAN = Item.OP_TAN_1;
    private static final int OP_LOG2 = Item.OP_LOG2;
    private static final int OP_SINH = Item.OP_SINH;
    private static final int OP_COSH = Item.OP_COSH;
    private static final int OP_TANH = Item.OP_TANH;
    private static final int OP_EX = Item.OP_EX;
    private static final int OP_ARCSINH = Item.OP_SINH_1;
    private static final int OP_ARCCOSH = Item.OP_COSH_1;
    private static final int OP_ARCTANH = Item.OP_TANH_1;
    private static final int OP_2X = Item.OP_2X;

    // Binary operators for decimalValue
    private static final int OP_ADD = Item.OP_ADD;
    /**
     * Codes dispatched by decimalValue, where dAns is the left operand and dCurAns the right.
     */
    private static final int OP_SUBTRACT = Item.OP_MINUS;
    private static final int OP_MULTIPLY = Item.OP_MUL;
    private static final int OP_DIVIDE = Item.OP_DIV;
    private static final int OP_X_Y = Item.OP_YX;
    private static final int OP_XSQRT_Y = Item.OP_XY;
    private static final int OP_EE = Item.OP_EE;

    /**
     * Returns null when the result is undefined or not finite, and BigDecimal.ZERO for an unknown
     * op. isRadian only matters for the six trigonometric and inverse-trigonometric branches,
     * which treat angles as degrees when it is false.
     */
    public static BigDecimal singleValue(int op, BigDecimal dAns, boolean isRadian) {
        BigDecimal result;
        if (op == OP_PERCENT) {
            // Exact division with no MathContext cannot throw here, because 100 has only the
            // factors 2 and 5 and the quotient always terminates, e.g. 50 gives 0.5.
            result = dAns.divide(new BigDecimal(100.0f));

        } else if (op == OP_RECIPROCAL) {
            // compareTo rather than equals, so a zero of any scale, such as 0.00, also counts as
            // zero.
            if (BigDecimal.ZERO.compareTo(dAns) == 0) {
                result = null;
            } else {
                // Keeps 28 digits after the point with half-even rounding, e.g. 1/3 gives
                // 0.3333333333333333333333333333.
                result = BigDecimal.ONE.divide(dAns, 28, BigDecimal.ROUND_HALF_EVEN);
            }

        } else if (op == OP_X2) {
            // DECIMAL64 rounds to 16 significant digits. The check below nulls a square whose
            // magnitude a double cannot hold, e.g. 1E200 squared is 1E400.
            result = dAns.pow(2, MathContext.DECIMAL64);
            // Reject magnitudes outside the double range
            if (result.abs().compareTo(new BigDecimal(Double.MAX_VALUE)) >= 0
                    || (result.signum() != 0 && result.abs().compareTo(new BigDecimal(Double.MIN_VALUE)) <= 0)) {
                result = null;
            }
        } else if (op == OP_X3) {
            result = dAns.pow(3, MathContext.DECIMAL64);
            DebugLog.log("Utils", "OP_X3 result:" + result);
            // Reject magnitudes outside the double range
            if (result.abs().compareTo(new BigDecimal(Double.MAX_VALUE)) >= 0
                    || (result.signum() != 0 && result.abs().compareTo(new BigDecimal(Double.MIN_VALUE)) <= 0)) {
                result = null;
            }

        } else if (op == OP_FACT) {
            // gamma returns x! for 5 as 120.0. Its NaN outside [0,173), and the Infinity it yields
            // for 171 and 172, become null through parseDecimal.
            result = parseDecimal(gamma(dAns.doubleValue()));

        } else if (op == OP_SQRT) {
            // A negative input gives NaN, so the result is null rather than a complex value.
            result = parseDecimal(Math.sqrt(dAns.doubleValue()));

        } else if (op == OP_LG) {
            // log10 of zero is -Infinity and of a negative is NaN, and both become null.
            result = parseDecimal(Math.log10(dAns.doubleValue()));

        } else if (op == OP_SIN) {
            BigDecimal xS = dAns;
            if (!isRadian) {
                // Degrees are converted by multiplying with pi/180 as a BigDecimal before the
                // double call, e.g. 90 becomes about 1.5707963.
                xS = dAns.multiply(parseDecimal(Math.PI / 180));
            }
            result = parseDecimal(Math.sin(xS.doubleValue()));

        } else if (op == OP_ARCSIN) {
            if (!isRadian) {
                // asin returns radians, so scaling by 180/pi gives degrees, e.g. asin(1) becomes
                // 90.
                result = parseDecimal(Math.asin(dAns.doubleValue()) / Math.PI * 180);
            } else {
                result = parseDecimal(Math.asin(dAns.doubleValue()));
            }

        } else if (op == OP_COS) {
            BigDecimal xS = dAns;
            if (!isRadian) {
                xS = dAns.multiply(parseDecimal(Math.PI / 180));
            }
            result = parseDecimal(Math.cos(xS.doubleValue()));

        } else if (op == OP_ARCCOS) {
            if (!isRadian) {
                result = parseDecimal(Math.acos(dAns.doubleValue()) / Math.PI * 180);
            } else {
                result = parseDecimal(Math.acos(dAns.doubleValue()));
            }

        } else if (op == OP_TAN) {
            BigDecimal xS = dAns;
            if (!isRadian) {
                xS = dAns.multiply(parseDecimal(Math.PI / 180));
            }
            result = parseDecimal(Math.tan(xS.doubleValue()));

        } else if (op == OP_ARCTAN) {
            if (!isRadian) {
                result = parseDecimal(Math.atan(dAns.doubleValue()) / Math.PI * 180);
            } else {
                result = parseDecimal(Math.atan(dAns.doubleValue()));
            }

        } else if (op == OP_LN) {
            result = parseDecimal(Math.log(dAns.doubleValue()));

        } else if (op == OP_LOG2) {
            // Change of base, ln(x) / ln(2).
            result = parseDecimal(Math.log(dAns.doubleValue()) / Math.log(2));

        } else if (op == OP_SINH) {
            result = parseDecimal(Math.sinh(dAns.doubleValue()));

        } else if (op == OP_ARCSINH) {
            // The hyperbolic inverses use the local asinh, acosh and atanh, whose NaN or Infinity
            // results also map to null.
            result = parseDecimal(asinh(dAns.doubleValue()));

        } else if (op == OP_COSH) {
            result = parseDecimal(Math.cosh(dAns.doubleValue()));

        } else if (op == OP_ARCCOSH) {
            result = parseDecimal(acosh(dAns.doubleValue()));

        } else if (op == OP_TANH) {
            result = parseDecimal(Math.tanh(dAns.doubleValue()));

        } else if (op == OP_ARCTANH) {
            result = parseDecimal(atanh(dAns.doubleValue()));

        } else if (op == OP_2X) {
            result = parseDecimal(Math.pow(2, dAns.doubleValue()));

        } else if (op == OP_EX) {
            result = parseDecimal(Math.pow(Math.E, dAns.doubleValue()));

        } else {
            // An unrecognised code yields zero instead of null, so callers cannot tell it apart
            // from a real zero.
            result = BigDecimal.ZERO;
        }
        return result;
    }

    public static BigDecimal decimalValue(BigDecimal dAns, int op, BigDecimal dCurAns) {
        BigDecimal result;
        if (op == OP_ADD) {
            // Addition, subtraction and multiplication are exact BigDecimal operations with no
            // rounding.
            result = dAns.add(dCurAns);

        } else if (op == OP_SUBTRACT) {
            result = dAns.subtract(dCurAns);

        } else if (op == OP_MULTIPLY) {
            result = dAns.multiply(dCurAns);

        } else if (op == OP_DIVIDE) {
            // Same zero test and 28-digit half-even rounding as the reciprocal branch.
            result = BigDecimal.ZERO.compareTo(dCurAns) == 0 ? null : dAns.divide(dCurAns, 28, BigDecimal.ROUND_HALF_EVEN);

        } else if (op == OP_X_Y) {
            // Computed in double, so a negative base with a fractional exponent gives NaN and then
            // null.
            result = parseDecimal(Math.pow(dAns.doubleValue(), dCurAns.doubleValue()));

        } else if (op == OP_XSQRT_Y) {
            double ad = dAns.doubleValue();
            double cd = dCurAns.doubleValue();
            // dAns is the radicand and dCurAns the root index. For a negative radicand with an odd
            // integer index, such as -8 with 3, the root of 8 is taken and negated to give -2,
            // because pow of a negative base gives NaN. abs() lets -3 % 2 == -1 count as odd.
            if (dAns.compareTo(BigDecimal.ZERO) < 0 && Math.abs(cd % 2) == 1) {
                result = parseDecimal(-Math.pow(-ad, 1 / cd));
            } else {
                result = parseDecimal(Math.pow(ad, 1 / cd));
            }

        } else if (op == OP_EE) {
            // EE scales dAns by 10^dCurAns, e.g. 3 EE 4 multiplies 3 by 10000.0. If the power
            // overflows, the result is null.
            BigDecimal mpValue = parseDecimal(Math.pow(10, dCurAns.doubleValue()));
            result = (mpValue == null) ? null : dAns.multiply(mpValue);

        } else {
            result = BigDecimal.ZERO;
        }
        return result;
    }


    /**
     * Truncates x*10 to int, then integer-divides by 10 to drop the tenths, e.g. 5.0 gives 50 then
     * 5, which equals x. 5.5 gives 55 then 5, which does not.
     */
    public static boolean isInt(double x) {
        int xi = (int) (x * 10);
        xi = xi / 10;

        return xi == x;
    }

    /**
     * True only for the seven binary-operator button ids listed, matching the operators
     * decimalValue handles.
     */
    public static boolean isBinaryOperatorButtonId(int id) {
        if (id == R.id.yx || id == R.id.div || id == R.id.mul || id == R.id.minus ||
                id == R.id.add || id == R.id.x_sqrt_y || id == R.id.ee) {
            return true;
        }
        return false;
    }

    /**
     * Returns xx! rather than Gamma(xx). Integers are multiplied out directly, and 0 gives 1
     * because the loop does not run. Other values use a series for ln Gamma(xx), and the final xx
     * * exp(...) turns Gamma(xx) into Gamma(xx + 1), e.g. 0.5 gives about 0.8862.
     */
    public static double gamma(double xx) {
        // Outside the supported domain
        if (xx >= 173 || xx < 0) {
            return Double.NaN;
        }
        if (xx <= 172 && isInt(xx)) {
            double result = 1;
            for (int i = 1; i <= xx; i++) {
                result *= i;
            }

            return result;
        }

        double[] cof = {76.18009172947146, -86.50532032941678, 24.01409824083091,
                -1.231739572450155, 1.208650973866179e-3, -5.395239384953e-6};

        int j;
        double x, y, tmp, ser;

        y = x = xx;
        tmp = x + 5.5;
        tmp -= (x + 0.5) * Math.log(tmp);
        ser = 1.000000000190015;
        for (j = 0; j <= 5; j++) {
            ser += cof[j] / ++y;
        }
        // exp of the series value is Gamma(xx), and the leading xx multiplies it up to Gamma(xx +
        // 1).
        return xx * Math.exp(-tmp + Math.log(2.5066282746310007 * ser / x));
    }

    /**
     * ln(d + sqrt(d*d + 1)). If d*d or the sum is infinite or NaN, that value is returned as it
     * stands instead of its log.
     */
    public static double asinh(double d) {
        double result = d * d;
        if (!Double.isInfinite(result) && !Double.isNaN(result)) {
            result = Math.sqrt(1 + result) + d;
            if (!(Double.isInfinite(result) || Double.isNaN(result))) {
                result = Math.log(result);
            }
        }
        return result;
    }

    /**
     * ln(d + sqrt(d*d - 1)), which is NaN for |d| < 1. For d <= -1 the argument of the log is not
     * positive, e.g. -1 gives log(-1), so the result is NaN.
     */
    public static double acosh(double d) {
        double result = d * d;
        if (!Double.isInfinite(result) && !Double.isNaN(result)) {
            result = result - 1;
            if (result < 0) {
                result = Double.NaN;
            } else {
                result = Math.sqrt(result) + d;
                if (!(Double.isInfinite(result) || Double.isNaN(result))) {
                    result = Math.log(result);
                }
            }
        }
        return result;
    }

    /**
     * Half of ln((1 + d) / (1 - d)). d = 1 gives Infinity and |d| > 1 gives NaN, and parseDecimal
     * turns both into null.
     */
    public static double atanh(double d) {
        return Math.log((1 + d) / (1 - d)) / 2;
    }

    /**
     * Only a one-character string can be an operator.
     */
    static boolean isOperator(String text) {
        return text.length() == 1 && isOperator(text.charAt(0));
    }

    static boolean isOperator(char c) {
        // Accepts plus, the Unicode minus, multiplication and division signs, slash and asterisk.
        // The ASCII hyphen is not in the set.
        return "+\u2212\u00d7\u00f7/*".indexOf(c) != -1;
    }

    public static String getDisplayByValueAndLength(BigDecimal value, int lineLength) {
        String str = "";
        // Tries precisions from lineLength down to 7 and keeps the first string that fits. If
        // none fits, the precision-7 attempt is returned. If lineLength is 6 or less, the result
        // is "".
        for (int precision = lineLength; precision > 6; precision--) {
            DebugLog.log("Utils", value.toString());
            String decimalStr = value.toString();
            // For plain decimals, and for those with a negative exponent, the integer part is
            // formatted first. If that needs no exponent, the whole value is reformatted as a
            // double, e.g. 123.456 at width 10 gives "123.456". Otherwise the exponent form of the
            // integer part is kept and the fraction is dropped.
            if (decimalStr.contains(".") && isNeedSplit(decimalStr)) {
                String[] values = decimalStr.split("\\.");
                str = tryFormattingWithPrecision(new BigDecimal(values[0]), precision, lineLength);
                if (!str.contains("e")) {
                    str = tryFormattingWithDouble(value.doubleValue(), precision, lineLength);
                }
            } else {
                str = tryFormattingWithPrecision(value, precision, lineLength);
            }
            if (str.length() <= lineLength) {
                break;
            }
        }
        return str;
    }

    /**
     * False only when the text has both a '.' and an "E+" after it, e.g. "1.23E+20", which is then
     * formatted whole. "1.5E-7" returns true.
     */
    private static boolean isNeedSplit(String decimal) {
        int dotIndex = decimal.indexOf('.');
        int eIndex = decimal.indexOf("E+");
        if (dotIndex == -1 || eIndex == -1 || eIndex <= dotIndex) {
            return true;
        } else {
            return false;
        }
    }

    private static String tryFormattingWithPrecision(BigDecimal value, int precision, int lineLength) {
        // %g pads on the left to lineLength and switches to an exponent for large values, e.g.
        // 1234567890123 at precision 7 gives "1.234568e+12".
        String result = String.format(Locale.US, "%" + lineLength + "." + precision + "g", value);

        if (result.equals("NaN")) return result;
        // NaN: "Not a Number"

        // The formatted string may be padded or too long, so split it into mantissa and exponent,
        // strip trailing zeros and a trailing dot from the mantissa, then recombine them.
        String mantissa;
        String exponent = null;

        {
            int e = result.indexOf('e');
            if (e != -1) {
                mantissa = result.substring(0, e);
                exponent = result.substring(e + 1);
                if (exponent.startsWith("+")) {
                    exponent = exponent.substring(1);
                }
                // parseInt drops the sign and leading zeros, so "+12" becomes "12" and "-07"
                // becomes "-7".
                exponent = String.valueOf(Integer.parseInt(exponent));

            } else {
                mantissa = result;
            }
        }

        int period = mantissa.indexOf('.');
        if (period == -1) {
            period = mantissa.indexOf(',');
        }
        if (period != -1) {
            // Zeros are stripped only when a period exists, so an integer such as "100" is left
            // unchanged.
            while (mantissa.length() > 0 && mantissa.endsWith("0")) {
                mantissa = mantissa.substring(0, mantissa.length() - 1);
            }
            // When every fraction digit has been stripped, the bare period goes too, so "123."
            // becomes "123".
            if (mantissa.length() == period + 1) {
                mantissa = mantissa.substring(0, mantissa.length() - 1);
            }
        }

        if (exponent != null) {
            result = new StringBuilder().append(mantissa).append('e').append(exponent).toString();
        } else {
            result = mantissa;
        }

        // trim removes the left padding added by the width in the format string.
        return result.trim();
    }

    private static String tryFormattingWithDouble(double value, int precision, int lineLength) {
        // Same steps as tryFormattingWithPrecision, but applied to a double, which keeps the
        // fraction digits that BigDecimal formatting of the integer part dropped.
        String result = String.format(Locale.US, "%" + lineLength + "." + precision + "g", value);

        if (result.equals("NaN")) return result;
        // NaN: "Not a Number"

        String mantissa;
        String exponent = null;

        {
            int e = result.indexOf('e');
            if (e != -1) {
                mantissa = result.substring(0, e);
                exponent = result.substring(e + 1);
                if (exponent.startsWith("+")) {
                    exponent = exponent.substring(1);
                }
                exponent = String.valueOf(Integer.parseInt(exponent));

            } else {
                mantissa = result;
            }
        }

        int period = mantissa.indexOf('.');
        if (period == -1) {
            period = mantissa.indexOf(',');
        }
        if (period != -1) {
            while (mantissa.length() > 0 && mantissa.endsWith("0")) {
                mantissa = mantissa.substring(0, mantissa.length() - 1);
            }
            if (mantissa.length() == period + 1) {
                mantissa = mantissa.substring(0, mantissa.length() - 1);
            }
        }

        if (exponent != null) {
            result = new StringBuilder().append(mantissa).append('e').append(exponent).toString();
        } else {
            result = mantissa;
        }

        return result.trim();
    }

    public static BigDecimal parseStringToDecimal(String str) {
        BigDecimal ret = BigDecimal.ZERO;
        // A leading '-' is removed and the value negated, e.g. "-12.5" gives -12.5. Any exception,
        // including one from an empty or null string, is logged and ZERO is returned.
        try {
            if (str.charAt(0) == '-') {
                ret = new BigDecimal(str.substring(1)).negate();
            } else {
                ret = new BigDecimal(str);
            }
        } catch (Exception e) {
            DebugLog.log("Utils", "parseStringToDecimal error", e);
        }

        return ret;
    }

    public static String trimOneOnTail(String input) {
        String result;
        // Drops the last character, falling back to "0" when nothing is left or only a lone
        // non-digit remains, e.g. "-5" gives "0" and "12" gives "1".
        if (input.length() <= 1) {
            result = "0";
        } else {
            result = input.substring(0, input.length() - 1);
            if (result.length() == 1 && !Character.isDigit(result.charAt(0))) {
                result = "0";
            }
        }
        return result;
    }

    public static BigDecimal parseDecimal(double ret) {
        if (!Double.isInfinite(ret) && !Double.isNaN(ret)) {
            // Going through Double.toString keeps the shortest decimal form, so 0.1 becomes 0.1
            // rather than the binary expansion. Infinite and NaN values return null, which is how
            // the double-based operations above report failure.
            return new BigDecimal(Double.toString(ret));
        } else {
            return null;
        }
    }

    /**
     * The same text tryFormattingWithPrecision and tryFormattingWithDouble compare their output
     * against.
     */
    public static final String NAN = "NaN";
}
