/*
 * Lets the user adjust the electronic-fence radius on a MapLayout centred on the Location passed
 * in the intent. A guide overlay is shown until a flag is stored in the default SharedPreferences.
 * The map's lifecycle calls are forwarded from the activity. Confirming returns result code 8 and,
 * unless the radius is unchanged while notify is true, adds the new radius as the switchRadius
 * extra.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.customview.MapLayout;
import cn.teldevio.chesudi.entity.Location;

public class DianZiWeiLanSettingActivity extends UIParent implements View.OnClickListener
{
	private View guard;
	private MapLayout mMapLayout;
	/**
	 * Intent flag that, together with an unchanged radius, lets confirm return without data.
	 */
	private boolean notify;
	/**
	 * Preference key; once it is true, the guide stays hidden on later visits.
	 */
	private static final String GUARD_SHOW = "shows_guards";
	private Location location;
	private TextView mMilesTV;
	/**
	 * Baseline for detecting a change on confirm. For example, a fence of 4.9 casts to 4 and
	 * becomes 50, while 120.7 truncates to 120.
	 */
	private int radiusMiles;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dianziweilen_shezhi);
		location = (Location) getIntent().getSerializableExtra("location");
		notify = getIntent().getBooleanExtra("notify", false);
		final int radius = (int) location.electronicFence;

		// radii below 5 fall back to the default of 50
		radiusMiles = radius < 5 ? 50 :radius;
		initviews();
	}
	@Override protected void onPause()
	{
		super.onPause();
		// MapLayout receives the activity's pause, resume and destroy calls so the map follows the
		// activity lifecycle.
		mMapLayout.onPause();
	}

	@Override protected void onResume()
	{
		super.onResume();
		mMapLayout.onResume();
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		mMapLayout.onDestroy();
	}

	private void initviews()
	{
		guard = findViewById(R.id.guide_layout);
		SharedPreferences sharedpreference = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean hasShowGuard = sharedpreference.getBoolean(GUARD_SHOW, false);
		mMapLayout = (MapLayout) findViewById(R.id.map_layout_self);
		mMilesTV = (TextView) findViewById(R.id.mile_show);
		mMapLayout.setMileText(mMilesTV);
		mMapLayout.setGuardView(guard);
		// When the guide was already seen, the map is initialised with true; otherwise with false,
		// and tapping i_know later repeats the call with true.
		if(hasShowGuard)
		{
			guard.setVisibility(View.GONE);
			mMapLayout.setInitLocation(location, true);
		}
		else
		{
			guard.setVisibility(View.VISIBLE);
			mMapLayout.setInitLocation(location, false);
		}
		findViewById(R.id.i_know).setOnClickListener(this);
		findViewById(R.id.back_up).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_sure).setOnClickListener(this);
		findViewById(R.id.linelayout001).setOnClickListener(this);
	}

	@Override public void onClick(View arg)
	{
		switch (arg.getId())
		{
		case R.id.linelayout001:

			// This tap acts only while the guide is visible: it marks the guide as seen, returns
			// result 8 without data and closes the screen.
			if(guard.getVisibility() == View.VISIBLE)
			{
				SharedPreferences sharedpreference = PreferenceManager
						.getDefaultSharedPreferences(this);
				sharedpreference.edit().putBoolean(GUARD_SHOW, true).apply();
				setResult(8);
				finish();
			}
				break;
		case R.id.back_up:
		// Back and cancel mark the guide as seen and finish without setting a result here.
		case R.id.tv_cancel:
			hideGuardViewAndSaveLocal();
			finish();
			break;
		case R.id.tv_sure:
			hideGuardViewAndSaveLocal();
			reportChangeWeilanRaduis();

			break;
		case R.id.i_know:
			// The map is re-initialised with true before the guide is hidden.
			mMapLayout.setInitLocation(location, true);
			hideGuardViewAndSaveLocal();
			break;

		default:
			break;
		}
	}

	private void reportChangeWeilanRaduis()
	{
		int mileRaduis = mMapLayout.radiusMiles();
		// With a baseline of 50 and notify true, a map radius of 50 returns no extra, while 100
		// returns switchRadius 100. With notify false, the radius is always returned, even when
		// unchanged.
		if (mileRaduis == radiusMiles && notify)
		{
			setResult(8);
			finish();
		}
		else
		{
			Intent data = new Intent();
			data.putExtra("switchRadius", mileRaduis);
			setResult(8, data);
			finish();
		}

	}

	private void hideGuardViewAndSaveLocal()
	{
		SharedPreferences sharedpreference = PreferenceManager
				.getDefaultSharedPreferences(this);
		// apply() writes asynchronously; the flag is set on every path that hides the guide.
		sharedpreference.edit().putBoolean(GUARD_SHOW, true).apply();
		guard.setVisibility(View.GONE);
	}
}
