/*
 * Operations a display offers: show input, a value, an error, or reset.
 */
package com.draberen.calculator;

import java.math.BigDecimal;

public interface IDisplay {
    void displayInput(String string);

    void displayValue(BigDecimal value);

    void showError();

    void reset();
}
