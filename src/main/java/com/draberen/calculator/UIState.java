/*
 * Keeps one process-wide set of calculator display flags, created on first getInstance call and
 * restored to its starting defaults by reset.
 */
package com.draberen.calculator;

public class UIState {
    private static UIState sMe = null;
    public boolean showAC = false;
    public boolean showAdvance = false;
    public boolean showRad = false;
    /**
     * -1 means no operator is highlighted.
     */
    public int highlightOp = -1;
    public boolean existMemo = false;
    
    private UIState() {
        
    }
    
    public static UIState getInstance() {
        if (sMe != null) {
            return sMe;
        }
        sMe = new UIState();
        
        return sMe;
    }
    
    public void reset() {
        showAC = false;
        showAdvance = false;
        showRad = false;
        highlightOp = -1;
        existMemo = false;
    }
}
