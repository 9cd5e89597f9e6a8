/*
 * Runs a calculator's button logic. It keeps the number being typed as text (mInputString) and as
 * a value (mDisplayValue), and pending numbers and operators in mStack, which is reduced by
 * operator priority as operators, parentheses and "=" arrive. Memory, angle mode and the
 * AC/advanced UI flags are also kept here. Each result is pushed to the Calculator set through
 * setCalculatorInstance, which must be called before any button method because nearly all of them
 * use mCal. A shared LastOperator lets repeated "=" presses apply the last operation again.
 */
package com.draberen.calculator;

import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Logic {
    private static final String TAG = Logic.class.getSimpleName();
    private static final boolean DBG = false;

    /**
     * Id of the most recently clicked button, set by recordLastClickedButton; -1 until a click is
     * recorded. dealOp reads it to tell whether an operator directly follows another binary
     * operator.
     */
    private int mLastClickedButton = -1;

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

    enum DisplayMode {
        INPUT,    //在当前输入模式，如果按数字键，则刷新显示，如果按操作符，则开始下一个栈运算，
        DISPLAY   //显示模式，如果按数字键，则清0输入，并开始输入，如果按操作符，则算出结果，赋值给当前模式
    }

    //State.
    private BigDecimal mDisplayValue = BigDecimal.ZERO;//当前正在显示的值。比如用户输入
    /**
     * Text of the number being typed; onInputStringChanged parses it into mDisplayValue, so the
     * two agree while in INPUT mode.
     */
    private String mInputString = "0";
    /**
     * Holds numbers (mIsOp false) and operators or parentheses (mIsOp true), oldest first, as
     * typed so far; operators whose pri() is below 5 are the ones reduced in place.
     */
    public ArrayList<Item> mStack = new ArrayList<Item>();
    public boolean mIsError = false;//是否错误状态了。
    private BigDecimal mMemory = BigDecimal.ZERO;//记忆的数
    private boolean mExistMemo = false;//是否有记忆值
    private DisplayMode mDisplayMode = DisplayMode.INPUT;//显示模式
    /**
     * Process-wide singleton, so every Logic instance shares the same repeat-"=" state.
     */
    private LastOperator mLastOperator = LastOperator.getInstance();

    public Calculator mCal;
    public CalculatorApp mApp = CalculatorApp.getInstance();//App

    public Logic() {
        mIsError = false;
        mStack.clear();
    }

    /**
     * Must run before any other button method, since they call into mCal without a null check.
     */
    public void setCalculatorInstance(Calculator cal) {
        mCal = cal;
    }

    /**
     * Clears only the current entry: the typed value returns to zero and the pending stack is
     * kept.
     */
    public void c() {
        mCal.reset();

        mInputString = "0";
        mDisplayValue = BigDecimal.ZERO;

        mApp.mUIState.showAC = true;
        mCal.updateUI();

        //如果栈顶是操作符，则重新高亮它；否则清除所有
        int sz = mStack.size();
        // With more than one item and an operator on top, the expression is still pending, so its
        // operator stays highlighted; with a single item, or a number on top, everything is
        // cleared through ac(). An empty stack needs nothing more.
        if(sz > 0) {
            if(sz != 1 && mStack.get(sz - 1).mIsOp) {
                mCal.highlight(mStack.get(sz - 1).mOp);
            } else {
                ac();
            }
        }
    }

    /**
     * Full reset of the stack, the repeat-"=" state, the typed value and the error flag; memory is
     * left as it is.
     */
    public void ac() {
        mCal.reset();//高亮清除等等
        mStack.clear();
        mCal.cancelHighlightIfHave();
        clearLastOperator();
        mInputString = "0";
        mDisplayValue = BigDecimal.ZERO;
        mIsError = false;
    }

    //MC 清除内存
    public void mc() {
        mExistMemo = false;

        mMemory = BigDecimal.ZERO;
        mCal.updateMemoHighlight(mExistMemo);
    }

    /**
     * DISPLAY mode makes the next digit start a new number instead of appending to the recalled
     * one.
     */
    public void mr() {
        if (mExistMemo) {
            show(mMemory);
            this.mDisplayMode = DisplayMode.DISPLAY;
        }
    }

    //M+ 记忆幷
    public void madd() {
        // In the error state the display shows no valid number, so memory is left unchanged.
        if (mIsError) {
            return;
        }

        BigDecimal value = mDisplayValue;

        // The first M+ stores the shown value; later ones add to it, e.g. showing 4 with memory 6
        // gives 10.
        if (mExistMemo) {
            mMemory = mMemory.add(value);
        } else {
            mExistMemo = true;
            mMemory = value;
        }

        mCal.updateMemoHighlight(true);
        //当前显示模式切换为显示模式
        mDisplayMode = DisplayMode.DISPLAY;
    }

    //M-
    public void mminus() {
        if (mIsError) {
            return;
        }
        BigDecimal value = mDisplayValue;
        if (mExistMemo) {
            mMemory = mMemory.subtract(value);
        } else {
            mExistMemo = true;
            mMemory = mMemory.subtract(value);
        }
        mCal.updateMemoHighlight(true);
        mDisplayMode = DisplayMode.DISPLAY;
    }

    //清除上一个操作符
    public void clearLastOperator() {
        mLastOperator.reset();
    }

    /**
     * In the error state, +/- acts as a full clear.
     */
    public void neg() {
        if (mIsError) {
            ac();
            return;
        }

        switch (mDisplayMode) {
        case INPUT:
            // Toggles a leading minus on the typed text, e.g. "12" becomes "-12" and back to "12",
            // then parses it again so mDisplayValue follows.
            if(mInputString.charAt(0) == '-'){
                mInputString = mInputString.substring(1);
            } else {
                mInputString = "-" + mInputString;
            }
            onInputStringChanged();
            mCal.displayInput(mInputString);
            break;
        case DISPLAY:
            // A computed or recalled result has no input text, so the value itself is negated.
            mDisplayValue = mDisplayValue.negate();
            mCal.displayValue(mDisplayValue);
            break;
        }
    }

    public void onAdvanceClick() {
        mApp.mUIState.showAdvance = !mApp.mUIState.showAdvance;
        mCal.updateUI();
    }

    public void onDegClick() {
        mApp.mUIState.showRad = false;
        mCal.updateUI();
    }

    public void onRadClick() {
        mApp.mUIState.showRad = true;
        mCal.updateUI();
    }

    /**
     * Concatenating with "" gives Double.toString, which BigDecimal(String) also parses when it
     * uses exponent form.
     */
    public void rand() {
        mCal.cancelHighlightIfHave();
        double random = Math.random();
        show(new BigDecimal("" + random));
    }

    public void pi() {
        mCal.cancelHighlightIfHave();
        show(new BigDecimal("3.141592653589793"));
    }

    /**
     * Clearing the stack drops the whole pending expression; mIsError stays set until ac() runs.
     */
    public void setError() {
        mIsError = true;
        mCal.showError();
        mDisplayMode = DisplayMode.DISPLAY;
        mStack.clear();
    }

    /**
     * Sorts the pressed operator into one of four cases: "(", ")", unary (pri() 0) or binary
     * (pri() 1 or more). Any operator cancels repeat-"=".
     */
    public void dealOp(Item item) {
        clearLastOperator();

        if (item.mOp == Item.OP_LEFTPAREN) {
            mDisplayMode = DisplayMode.DISPLAY;
            //->左括号要输入到栈中
            //先移除栈顶的数值
            while (mStack.size() > 0 && !mStack.get(mStack.size() - 1).mIsOp) {
                // Numbers on top are dropped, so a value typed just before "(" is discarded
                // instead of becoming an operand.
                mStack.remove(mStack.size() - 1);
            }

            //再输入括号.
            mStack.add(item);
        } else if (item.mOp == Item.OP_RIGHTPAREN) {//清除到最近的左括号
            // A ")" with an empty stack is ignored.
            mDisplayMode = DisplayMode.DISPLAY;
            //如果栈里没东西，则整个忽略这个括号
            if (mStack.size() > 0) {
                //栈顶就是左括号，直接去掉
                if (mStack.get(mStack.size() - 1).mIsOp
                        && mStack.get(mStack.size() - 1).mOp == Item.OP_LEFTPAREN) {
                    // "()" with nothing between them just removes the "(".
                    mStack.remove(mStack.size() - 1);
                } else {
                    if (mStack.get(mStack.size() - 1).mIsOp) {
                        // An expression ending in an operator, such as "( 2 +", takes the
                        // displayed value as its right operand.
                        mStack.add(new Item(false, 0, mDisplayValue));
                    }

                    //计算.
                    while (mStack.size() > 0) {
                        // Each pass either folds the top "number op number" into one number or
                        // removes a "(" under a number, which ends the group.
                        int sz = mStack.size();

                        // With two items, only "( number" is valid and the "(" is removed;
                        // anything else, or a lone operator, is an error.
                        if (sz < 3) {//这种情况，要么sz==1，要么sz==2。
                            if (sz == 1) {
                                break;
                            }

                            if (mStack.get(sz - 1).mIsOp
                                || !mStack.get(sz - 2).mIsOp
                                || mStack.get(sz - 2).mOp != Item.OP_LEFTPAREN) {
                                setError();
                                return;
                            }

                            mStack.remove(sz - 2);//去左括号。结束
                            break;
                        }

                        //如果sz大于2：
                        if (!mStack.get(sz - 1).mIsOp
                            && mStack.get(sz - 2).mIsOp
                            && mStack.get(sz - 2).pri() < 5
                            && !mStack.get(sz - 3).mIsOp) {
                            //2个数+1个op
                            BigDecimal res = Utils.decimalValue(mStack.get(sz - 3).mValue,
                                                                mStack.get(sz - 2).mOp,
                                                                mStack.get(sz - 1).mValue);
                            // A null result from Utils.decimalValue means the operation failed,
                            // and the calculator enters the error state.
                            if (res == null) {
                                setError();
                                return;
                            }

                            // Removing from the top down keeps the lower indices valid, e.g. [2,
                            // +, 3] becomes [], then 5 is pushed.
                            mStack.remove(sz - 1);
                            mStack.remove(sz - 2);
                            mStack.remove(sz - 3);

                            mStack.add(new Item(false, 0, res));
                            continue;
                        }

                        if (!mStack.get(sz - 1).mIsOp
                            && mStack.get(sz - 2).mIsOp
                            && mStack.get(sz - 2).mOp == Item.OP_LEFTPAREN) {
                            mStack.remove(sz - 2);
                            break;
                        }
                    }

                    // The group's value must end up as a number on top to be shown.
                    if (mStack.size() > 0 && !mStack.get(mStack.size() - 1).mIsOp) {
                        show(mStack.get(mStack.size() - 1).mValue);
                    } else {
                        setError();
                    }
                }
            }
        } else if (item.pri() == 0) {
            //->处理单目运算,立即算出当前显示的值
            mDisplayMode = DisplayMode.DISPLAY;
            // Unary operators act at once on the shown value, using the radian flag for angle
            // mode.
            BigDecimal ret = Utils.singleValue(item.mOp, mDisplayValue, mApp.mUIState.showRad);
            if (ret == null) {
                setError();
            } else {
                show(ret);
            }
        } else if (item.pri() >= 1) {
            //-> 处理双目运算符
            mDisplayMode = DisplayMode.DISPLAY;

            mCal.highlight(item.mOp);

            boolean take = false;
            // Two binary operators pressed in a row replace each other: with [2, +] and then
            // another binary operator, the "+" is popped and no operand is pushed.
            if ( Utils.isBinaryOperatorButtonId(mLastClickedButton)
                    && mStack.size() >= 1
                    && mStack.get(mStack.size() -1 ).mIsOp
                    && mStack.get(mStack.size() -1 ).pri() < 5) {//如果最近点击的是一个二元操作符， 可以pop
                mStack.remove(mStack.size() - 1);
                take = true;
            }

            Item tmp = new Item(false, 0, mDisplayValue);
            // Otherwise the displayed value becomes the current operand: a trailing number is
            // replaced, and after an operator or on an empty stack it is pushed.
            if(!take){
                if (mStack.size() > 0) {
                    if (!mStack.get(mStack.size() - 1).mIsOp) {
                        if (mStack.get(mStack.size() - 1).mValue != tmp.mValue) {
                            mStack.remove(mStack.size() - 1);
                            mStack.add(tmp);
                        }
                    } else {
                        mStack.add(tmp);
                    }
                } else {
                    mStack.add(tmp);
                }
            }

            // Reduces from the right while the operator below the top has priority at least that
            // of the new one and below 5. For example [2, +, 3] followed by a second "+" gives
            // [5], and then "+" is pushed.
            boolean flag = false;
            while (mStack.size() >= 3) {
                int sz = mStack.size();//先看牌面上有没有一个op在=前面。
                //如果没有，则平静退出。
                if (mStack.get(sz - 2).mIsOp 
                        && (mStack.get(sz - 2).pri() < 5)
                        && (mStack.get(sz - 2).pri() >= item.pri())) {
                    //有一个=前面，则看等式成立不。
                    Item item1 = mStack.get(sz - 3);//param1
                    Item item2 = mStack.get(sz - 2);//op
                    Item item3 = mStack.get(sz - 1);//param2
                    
                    BigDecimal res = Utils.decimalValue( item1.mValue
                            , item2.mOp
                            , item3.mValue);

                    if (res != null) {
                        mStack.remove(sz - 1);
                        mStack.remove(sz - 2);
                        mStack.remove(sz - 3);

                        mStack.add(new Item(false, 0, res));
                        flag = true;
                    } else {
                        setError();
                        return;
                    }
                } else {
                    break;
                }
            }

            // The display changes only when a reduction happened, so intermediate results appear.
            if (flag) {
                show(mStack.get(mStack.size() - 1).mValue);
            }

            //把当前的op放入栈中。
            mStack.add(item);
            this.mDisplayMode = DisplayMode.DISPLAY;
        }
    }

    /**
     * Every computed or recalled value goes through here, which keeps mDisplayValue equal to what
     * is shown and puts the calculator in DISPLAY mode.
     */
    public void show(BigDecimal v) {
        mDisplayValue = v;
        mCal.displayValue(v);
        mDisplayMode = DisplayMode.DISPLAY;
    }

    public void insert(String delta) {
        mApp.mUIState.showAC = false;
        mCal.updateUI();

        mCal.cancelHighlightIfHave();

        // After a result, a digit starts a new number from "0".
        if (mDisplayMode == DisplayMode.DISPLAY) {
            //进入输入模式.
            mInputString = "0";
            mDisplayMode = DisplayMode.INPUT;
        }

        if (delta == ".") {
            if (mInputString.indexOf('.')  < 0) {
                if (mInputString.length() <= 0) {
                    mInputString = "0.";
                    onInputStringChanged();
                    mCal.displayInput(mInputString);
                    return;
                }

                // The decimal point counts toward the maximum length given by getMaxDigit(); a
                // second point is ignored.
                if (mInputString.length() < mApp.getMaxDigit()) {
                    mInputString += delta;
                    onInputStringChanged();
                    mCal.displayInput(mInputString);
                    return;
                }
            }

            return;
        } else {
            int maxlen = mApp.getMaxDigit();
            if (mInputString.length() < maxlen) {
                // A lone "0" or "-0" is replaced instead of appended to, e.g. "-0" followed by 7
                // becomes "-7". The minus sign also counts toward the maximum length.
                if (mInputString.equals("0")) {
                    mInputString = delta;
                } else if (mInputString.equals("-0")) {
                    mInputString = "-" + delta;
                } else {
                    mInputString += delta;
                }

                onInputStringChanged();
                mCal.displayInput(mInputString);
                return;
            }
        }
    }

    private void onInputStringChanged() {
        mDisplayValue = Utils.parseStringToDecimal(mInputString);
    }

    /**
     * Deleting clears the error state; otherwise it affects only a number being typed, and results
     * are never trimmed.
     */
    public void onDelete() {
        if (mIsError) {
            ac();
            return;
        }

        if (mDisplayMode != DisplayMode.DISPLAY) {
            mInputString = Utils.trimOneOnTail(mInputString);
            mCal.displayInput(mInputString);
            onInputStringChanged();
        }
    }

    /**
     * Evaluates "="; when repeat-"=" state is set, it applies the stored operator and right
     * operand to the shown value instead.
     */
    public void onEnter() {
        mCal.cancelHighlightIfHave();

        // For example, 2 + 3 = shows 5 and stores (+, 3); a second "=" shows 8.
        if (!mLastOperator.isNull()) {//如果是=，则清除原来的操作符，重新设置一个操作符
            mStack.clear();
            BigDecimal left = mDisplayValue;
            BigDecimal result = Utils.decimalValue( left
                                        , mLastOperator.getOp()
                                        , new BigDecimal(mLastOperator.getRight()));
            if(result == null){
                setError();
            } else {
                show(result);
            }
        } else {
            // Nothing has been entered, so "=" does nothing.
            if(mStack.size() <= 0){
                //直接忽略了
                return;
            }

            //1.先把栈顶的'('都去掉.
            while(mStack.size() > 0 
                    && mStack.get(mStack.size() - 1).mIsOp 
                            && mStack.get(mStack.size() - 1).mOp == Item.OP_LEFTPAREN) {
                // A dangling "(" has no content to evaluate.
                mStack.remove(mStack.size() - 1);
            }

            if (mStack.size() <= 0) {
                return;
            }

            // "2 + =" takes the shown value as the right operand, giving 2 + 2.
            if (mStack.get(mStack.size() - 1).mIsOp) {
                mStack.add(new Item(false, 0, mDisplayValue));
            }

            // Stores the last operator and its right operand for repeat-"="; the operand is kept
            // as a double.
            int sz = mStack.size();
            if (sz >= 2) {
                mLastOperator.update(mStack.get(sz - 2).mOp
                        , mStack.get(sz - 1).mValue.doubleValue());
            }

            // Unlike dealOp, this ignores priority: it folds the top three items repeatedly from
            // the right and removes any "(" that is met.
            while (mStack.size() > 2) { // param1 op param2 '.'
                sz = mStack.size();

                if (mStack.get(sz - 2).mIsOp
                    && mStack.get(sz - 2).mOp == Item.OP_LEFTPAREN) {
                    mStack.remove(sz - 2);
                    continue;
                }

                BigDecimal left = mStack.get(sz - 3).mValue;
                BigDecimal right = mStack.get(sz - 1).mValue;
                int op = mStack.get(sz - 2).mOp;

                mStack.remove(sz - 1);
                mStack.remove(sz - 2);
                mStack.remove(sz - 3);

                BigDecimal res = Utils.decimalValue( left, op, right);
                if (res != null) {
                    mStack.add(new Item(false, 0, res));
                } else {
                    setError();
                    return;
                }
            }

            // The single remaining number is the result; the stack is emptied so the next
            // expression starts fresh.
            show(mStack.get(mStack.size() - 1).mValue);
            mStack.clear();
        }
    }

    //当按下一个按钮时调用
    public void recordLastClickedButton(int id){
        // Called when a button is pressed, so that dealOp can tell back-to-back operators apart.
        mLastClickedButton = id;
    }

    /**
     * Repaints a given display from the saved state alone: the error, the typed text or the value,
     * depending on the mode.
     */
    public void restoreDisplay(IDisplay display) {
        if (mIsError){
            display.showError();
        } else {
            if (mDisplayMode == DisplayMode.INPUT ){
                display.displayInput(mInputString);
            } else {
                display.displayValue(mDisplayValue);
            }
        }
    }

    /**
     * Debug helper that logs each stack item with its index.
     */
    private void dumpExpression() {
        for(int i = 0; i < mStack.size(); i++) {
            log("index : " + i);
            log(mStack.get(i).dump());
        }
    }

    /**
     * Stores the operator and right operand reused by repeated "=".
     */
    static class LastOperator {
        private static LastOperator sMe = new LastOperator();

        /**
         * -1 marks the empty state that isNull() checks; update maps any smaller value to -1.
         */
        private int mOp = -1;//-1:空, OPERATOR
        private double mRight = 0;

        private LastOperator() {
            mOp = -1;
            mRight = 0;
        }

        public static LastOperator getInstance() {
            return sMe;
        }

        /**
         * reset() calls this with (-1, 0), which empties the state.
         */
        public void update(int op, double right) {
            this.mOp = op < -1 ? -1 : op;
            this.mRight = right;
        }

        public int getOp() {
            return mOp;
        }

        public double getRight() {
            return mRight;
        }

        public void reset(){
            update(-1, 0);
        }

        public boolean isNull(){
            return -1 == mOp;
        }
    }
}
