/*
 * Stand-in for ActionBarSherlock's menu item (not served by any registry), over the platform item.
 */
package com.actionbarsherlock.view;

public class MenuItem {

    private final android.view.MenuItem mItem;

    public MenuItem(android.view.MenuItem item) {
        mItem = item;
    }

    public int getItemId() {
        return mItem.getItemId();
    }
}
