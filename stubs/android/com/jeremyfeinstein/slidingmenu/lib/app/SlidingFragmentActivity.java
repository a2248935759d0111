/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity on ActionBarSherlock (neither is
 * served by any registry). It puts the behind view and the content into a SlidingMenu and gives the
 * ActionBarSherlock members the app calls, over the platform's own action bar and menus.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu mSlidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mSlidingMenu = new SlidingMenu(this);
        super.onCreate(savedInstanceState);
        super.setContentView(mSlidingMenu);
    }

    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    @Override
    public void setContentView(int layoutResID) {
        mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        mSlidingMenu.setContent(view);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }

    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }

    public MenuInflater getSupportMenuInflater() {
        return new MenuInflater(getMenuInflater());
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return onCreateOptionsMenu(new Menu(menu));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return onOptionsItemSelected(new MenuItem(item));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
