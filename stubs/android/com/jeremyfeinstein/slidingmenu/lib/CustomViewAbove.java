/*
 * Stand-in for the SlidingMenu library's content view type (not served by any registry): only its
 * nested listener, told when the menu has finished opening or closing.
 */
package com.jeremyfeinstein.slidingmenu.lib;

public class CustomViewAbove {

    public interface OnPageScrollCompleteListener {
        void onPageScrollComplete();
    }
}
