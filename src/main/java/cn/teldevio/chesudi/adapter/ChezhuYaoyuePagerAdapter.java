/*
 * Supplies the fragments for a two-page pager: positions 0 and 1 each get a new
 * ChezhuYaoyueFragment, and any other position gets null. All other pager behaviour comes from
 * ZukeYaoyuePagerAdapter.
 */
package cn.teldevio.chesudi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.teldevio.chesudi.ui.fragment.ChezhuYaoyueFragment;

public class ChezhuYaoyuePagerAdapter extends ZukeYaoyuePagerAdapter {

	public ChezhuYaoyuePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new ChezhuYaoyueFragment();
			break;
		case 1:
			fragment = new ChezhuYaoyueFragment();
			break;

		default:
			break;
		}
		return fragment;
	}

}
