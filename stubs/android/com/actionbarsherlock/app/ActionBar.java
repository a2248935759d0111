/*
 * Stand-in for ActionBarSherlock's action bar (not served by any registry), over the platform's
 * own bar; with no bar in the theme its calls do nothing.
 */
package com.actionbarsherlock.app;

public class ActionBar {

    private final android.app.ActionBar mBar;

    public ActionBar(android.app.ActionBar bar) {
        mBar = bar;
    }

    public void hide() {
        if (mBar != null) {
            mBar.hide();
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (mBar != null) {
            mBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }
}
