/*
 * Supplies a two-page pager: the page count and titles come from the title array, and each page is
 * a new ZukeYaoyueFragment.
 */
package cn.teldevio.chesudi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.teldevio.chesudi.ui.fragment.ZukeYaoyueFragment;

public class ZukeYaoyuePagerAdapter extends FragmentPagerAdapter {
    /**
     * The order of this array fixes the page order and the page count.
     */
    protected final String[] ZUKE_YAOYUE_PAGER_TITLES = {"待处理", "已失效"};

    public ZukeYaoyuePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ZUKE_YAOYUE_PAGER_TITLES[position];
    }

    @Override
    public int getCount() {
        return ZUKE_YAOYUE_PAGER_TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Both positions create the fragment the same way, with no arguments; a position above 1
        // returns null.
        ZukeYaoyueFragment yishixiao = null;
        switch (position) {
            case 0:
                yishixiao = new ZukeYaoyueFragment();
                break;
            case 1:
                yishixiao = new ZukeYaoyueFragment();
        }

        return  yishixiao;
    }
}
