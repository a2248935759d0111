/*
 * Stand-in for ActionBarSherlock's menu type (not served by any registry), over the platform menu.
 */
package com.actionbarsherlock.view;

public class Menu {

    final android.view.Menu mMenu;

    public Menu(android.view.Menu menu) {
        mMenu = menu;
    }
}
