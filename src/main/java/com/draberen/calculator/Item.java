/*
 * Models one token of a calculator expression. A token is either a number held as a BigDecimal or
 * an operator held as an int code whose high bits give its precedence. priority and pri derive
 * that precedence by shifting, so callers can compare operators by number alone. dump renders the
 * token as text.
 */
package com.draberen.calculator;

import java.math.BigDecimal;

/**
 * 一个单元。
 */
public class Item {
    /**
     * 优先级所在的移位位数。
     */
    public static final int BIT = 8;

    /**
     * Op codes keep priority above the low BIT bits and tell operators apart below them.
     * OP_PERCENT and every code below 0x0100 have priority 0.
     */
    public static final int OP_PERCENT = 0x0000;

    /**
     * Below the priority byte, the codes from OP_PERCENT to OP_RIGHTPAREN use each low byte from
     * 0x00 to 0x1F exactly once, so the low byte alone tells the 32 operators apart.
     */
    public static final int OP_1X = 0x0005;
    public static final int OP_X2 = 0x0006;
    public static final int OP_X3 = 0x0007;
    public static final int OP_FAC = 0x0009;
    public static final int OP_SQRT = 0x000A;
    public static final int OP_LOG = 0x000C;
    public static final int OP_SIN = 0x000D;
    public static final int OP_COS = 0x000E;
    public static final int OP_TAN = 0x000F;
    public static final int OP_LN = 0x0010;
    public static final int OP_SIN_1 = 0x0011;
    public static final int OP_COS_1 = 0x0012;
    public static final int OP_TAN_1 = 0x0013;
    public static final int OP_LOG2 = 0x0014;
    public static final int OP_SINH = 0x0015;
    public static final int OP_COSH = 0x0016;
    public static final int OP_TANH = 0x0017;
    public static final int OP_EX = 0x0018;
    public static final int OP_SINH_1 = 0x0019;
    public static final int OP_COSH_1 = 0x001A;
    public static final int OP_TANH_1 = 0x001B;
    public static final int OP_2X = 0x001C;
    public static final int OP_YX = 0x0308;
    public static final int OP_XY = 0x030B;
    public static final int OP_EE = 0x031D;

    /**
     * +
     */
    public static final int OP_ADD = 0x0101;

    /**
     * -
     */
    public static final int OP_MINUS = 0x0102;

    /**
     * *
     */
    public static final int OP_MUL = 0x0203;

    /**
     * /
     */
    public static final int OP_DIV = 0x0204;

    /**
     * (
     */
    public static int OP_LEFTPAREN = 0x0A1E;

    /**
     * )
     */
    public static int OP_RIGHTPAREN = 0x0A1F;

    /**
     * 根据值为其计算优先级，即右移{@link #BIT}位后的高位部分。
     * 
     * @param op
     *            操作符值。
     * @return 优先级。
     */
    public static int priority(int op) {
        // Shifts off the low BIT bits. OP_ADD 0x0101 gives 1, OP_MUL 0x0203 gives 2, OP_YX 0x0308
        // gives 3 and OP_LEFTPAREN 0x0A1E gives 10, so parentheses rank above every arithmetic
        // operator.
        return op >> BIT;
    }

    /**
     * 是否是操作符，true是，false是数字。
     */
    public boolean mIsOp = false;

    /**
     * 若不是操作符，则该值有效，记录对应数字。
     */
    public BigDecimal mValue = BigDecimal.ZERO;

    /**
     * 若是操作符，则该值记录符号值，详见{@link #priority(int)}
     */
    public int mOp = OP_ADD;

    /**
     * @param isOp
     *            是否是操作符。
     * @param op
     *            操作符如果是。
     */
    public Item(boolean isOp, int op) {
        mIsOp = isOp;
        // This constructor leaves mValue at BigDecimal.ZERO.
        mOp = op;
    }

    /**
     * 同时指定数值。
     * 
     * @param isOp
     * @param op
     * @param value
     */
    public Item(boolean isOp, int op, BigDecimal value) {
        mIsOp = isOp;
        mOp = op;
        // Stores the value reference as passed.
        mValue = value;
    }

    public int pri() {
        return priority(mOp);
    }

    public String dump() {
        StringBuilder sb = new StringBuilder();
        if (mIsOp) {
            sb.append("isop: ");
            // Appends the code in decimal, so OP_ADD prints as "isop: 257".
            sb.append(mOp);
        } else {
            sb.append("isnumber: ");
            // Uses BigDecimal.toString, which can print exponent notation depending on the value's
            // scale.
            sb.append(mValue);
        }
        return sb.toString();
    }
}
