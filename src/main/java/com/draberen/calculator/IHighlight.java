package com.draberen.calculator;

/**
 * Lets a view turn a highlight on and off.
 */
public interface IHighlight {
    void setHighlight();

    void cancelHighlight();
}
