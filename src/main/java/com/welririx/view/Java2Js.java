package com.welririx.view;

/**
 * Events that scripts post to the screens.
 */
public class Java2Js {

    /**
     * Shows or hides the start button.
     */
    public static class StartBtnEvent {
        public boolean display;

        public StartBtnEvent(boolean display) {
            this.display = display;
        }
    }
}
