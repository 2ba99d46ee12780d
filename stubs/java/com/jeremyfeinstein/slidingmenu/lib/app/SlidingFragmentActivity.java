// Stand-in for the SlidingMenu library (not served by any registry): a support-v4
// FragmentActivity whose content view is put into a SlidingMenu, above the view given to
// setBehindContentView. The back key closes an open menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;
    private boolean attached;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }

    private static LayoutParams fill() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** Makes the SlidingMenu the window's content view, once. */
    private void attach() {
        if (!attached) {
            attached = true;
            super.setContentView(getSlidingMenu(), fill());
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false);
        setContentView(view, view.getLayoutParams() != null ? view.getLayoutParams() : fill());
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        getSlidingMenu().setContent(view, params);
        attach();
    }

    public void setBehindContentView(int layoutResID) {
        View view = getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false);
        getSlidingMenu().setMenu(view, view.getLayoutParams() != null ? view.getLayoutParams() : fill());
        attach();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
