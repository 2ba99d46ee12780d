/*
 * Shows a countdown while a quick-rent request waits for replies, along with a search level and a
 * receiver count that both grow as time runs. onCreate fixes an absolute deadline in
 * elapsedRealtime seconds, and initData creates the Handler. onResume turns the deadline back into
 * remaining seconds and starts the one-second changeRest loop, which reposts itself until zero and
 * then shows the no-receiver layout. A type 2 push or a positive status from DataCenter replaces
 * this screen with CarOwnerReplyActivity.
 */
package cn.teldevio.chesudi.activity.speedrent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.datacenter.DataCenter;
import cn.teldevio.chesudi.entity.TuiJianCars;
import cn.teldevio.chesudi.ui.JisuShaixuanActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * @描述：快速租车等待车主回复
 */
@SuppressLint("HandlerLeak")
public class RentWaitingActivity extends UIParent implements View.OnClickListener,
        DataCenter.JGPushMessage, DataCenter.SpeedRentStatus {

    private static final int CHANGE_REST_MSG = 1;
    
    private TextView mTimeTV, mSearchRaduis, mReceiverCount;
    
    /**
     * Seconds left, recomputed from targetTime on each resume and lowered by one per changeRest
     * tick, never below zero.
     */
    private int restCount = 900;
    
    private String radiuspostfix, receiverpostfix, receiverprefix;
    
    private Handler mhandler;
    
    /**
     * Running totals keyed "1" to "10": key n counts every car within n km, and "10" also takes
     * every car beyond 9 km.
     */
    private Map<String, Integer> raduisCount = new HashMap<String, Integer>();
    
    private View mprogress, mreceiver, noreveiver;
    
    private List<TuiJianCars> list;
    
    private boolean firststart;
    
    /**
     * startTime and targetTime are whole seconds of SystemClock.elapsedRealtime, which keeps
     * counting in the background and during sleep. For example, a start at 5000 with 900 left
     * gives a target of 5900.
     */
    private long startTime;
    
    private long targetTime;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed_rent_wait);
        // Type 0 is a new wait: 900 s, the car list from DataCenter and a new last-update stamp.
        // Any other type resumes with the "restcount" extra, defaulting to 900.
        int type = getIntent().getIntExtra("type", 0);
        startTime = SystemClock.elapsedRealtime() / 1000;
        if (type == 0) {
            firststart = true;
            restCount = 900;
            list = DataCenter.getInstance(this).getSpeedRentCars();
            long lasttime = SystemClock.elapsedRealtime() / 1000;
            DataCenter.getInstance(this).setLastSpeedRentUpdate(lasttime);
        } else {
            firststart = false;
            restCount = getIntent().getIntExtra("restcount", 900);
        }
        targetTime = restCount + startTime;
        DataCenter.getInstance(this).initSpeedRendSelfUpdate();
        DataCenter.getInstance(this).initSpeedRendSeeds(startTime);
        initViews();
        // initData creates mhandler and the label strings, so it must run before onResume starts
        // ticking.
        initData();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        long now = SystemClock.elapsedRealtime() / 1000;
        // If the deadline passed while away, the screen skips ticking and shows the no-receiver
        // state at 00:00.
        if (now >= targetTime) {
            mhandler.removeMessages(CHANGE_REST_MSG);
            restCount = 0;
            mreceiver.setVisibility(View.GONE);
            noreveiver.setVisibility(View.VISIBLE);
            mprogress.setVisibility(View.GONE);
            mTimeTV.setText("00:00");
        } else {
            // For example, a target of 5900 and now of 5300 gives 600. Pending ticks are removed
            // first so repeated resumes keep a single loop running.
            restCount = (int) (targetTime - now);
            mhandler.removeMessages(CHANGE_REST_MSG);
            changeRest();
        }
        DataCenter.getInstance(this).registerJGPushNotice(this);
        DataCenter.getInstance(this).registerSpeedRendSelfUpdate(this);
    }
    
    @Override
    protected void onDestroy() {
        DataCenter.getInstance(this).unregisterJGPushNotice(this);
        DataCenter.getInstance(this).unregisterSpeedRendSelfUpdate(this);
        mhandler.removeMessages(CHANGE_REST_MSG);
        super.onDestroy();
    }
    
    /**
     * Sorts the cars into distance buckets and stores running totals in raduisCount; without a car
     * list every total is 0. Then it loads the label strings and builds the tick Handler.
     */
    private void initData() {
        if (list != null) {
            int raduis10 = 0;
            int raduis9 = 0;
            int raduis8 = 0;
            int raduis7 = 0;
            int raduis6 = 0;
            int raduis5 = 0;
            int raduis4 = 0;
            int raduis3 = 0;
            int raduis2 = 0;
            int raduis1 = 0;
            for (TuiJianCars car : list) {
                // Because the comparisons are strict >, a car at exactly 1.0 km falls in bucket 1,
                // and anything over 9 km falls in bucket 10.
                double km = car.getDistance() / 1000;
                if (km > 9) {
                    raduis10++;
                } else if (km > 8) {
                    raduis9++;
                } else if (km > 7) {
                    raduis8++;
                } else if (km > 6) {
                    raduis7++;
                } else if (km > 5) {
                    raduis6++;
                } else if (km > 4) {
                    raduis5++;
                } else if (km > 3) {
                    raduis4++;
                } else if (km > 2) {
                    raduis3++;
                } else if (km > 1) {
                    raduis2++;
                } else {
                    raduis1++;
                }
            }
            // For example, cars at 0.5, 2.5 and 9.5 km give "1"=1, "2"=1, "3" to "9"=2 and "10"=3.
            raduisCount.put("1", raduis1);
            raduisCount.put("2", raduis2 + raduis1);
            raduisCount.put("3", raduis3 + raduis2 + raduis1);
            raduisCount.put("4", raduis4 + raduis3 + raduis2 + raduis1);
            raduisCount.put("5", raduis5 + raduis4 + raduis3 + raduis2 + raduis1);
            raduisCount.put("6",
                    raduis6 + raduis5 + raduis4 + raduis3 + raduis2 + raduis1);
            raduisCount.put("7", raduis7 + raduis6 + raduis5 + raduis4 + raduis3
                    + raduis2 + raduis1);
            raduisCount.put("8", raduis8 + raduis7 + raduis6 + raduis5 + raduis4
                    + raduis3 + raduis2 + raduis1);
            raduisCount.put("9", raduis9 + raduis8 + raduis7 + raduis6 + raduis5
                    + raduis4 + raduis3 + raduis2 + raduis1);
            raduisCount.put("10", raduis10 + raduis9 + raduis8 + raduis7 + raduis6
                    + raduis5 + raduis4 + raduis3 + raduis2 + raduis1);
            raduisCount.get("5");
        } else {
            raduisCount.put("1", 0);
            raduisCount.put("2", 0);
            raduisCount.put("3", 0);
            raduisCount.put("4", 0);
            raduisCount.put("5", 0);
            raduisCount.put("6", 0);
            raduisCount.put("7", 0);
            raduisCount.put("8", 0);
            raduisCount.put("9", 0);
            raduisCount.put("10", 0);
        }
        radiuspostfix = getString(R.string.speed_rent_t2);
        receiverpostfix = getString(R.string.speed_rent_t10);
        receiverprefix = getString(R.string.speed_rent_t9);
        mhandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case CHANGE_REST_MSG:
                        changeRest();
                        break;
                    default:
                        break;
                }
            }
        };
        
    }
    
    /**
     * Runs one tick: it redraws the level, the count and the clock, then reposts after 1000 ms, or
     * at zero shows the no-receiver layout. The time text is built before the decrement. A tick
     * starting at 125 prints 02:05 and leaves 124; a tick starting at 1 leaves 0 and prints 00:00,
     * and the next tick switches layouts.
     */
    protected void changeRest() {
        if (restCount <= 0) {
            restCount = 0;
        }
        String show = getStringShow();
        String raduis = getShowRaduis(true);
        String rece = getReceRaduis(firststart);
        int receLength = rece.length();
        mSearchRaduis.setText(raduis);
        // Only the radiuspostfix part after the number is shrunk to 17/38 of the text size (38 px
        // becomes 17 px) and recoloured.
        SpannableStringBuilder builder = new SpannableStringBuilder(rece
                + radiuspostfix);
        builder.setSpan(new AbsoluteSizeSpan((int) mReceiverCount.getTextSize()
                * 17 / 38), receLength, receLength + radiuspostfix.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.c_hei_zi)), receLength,
                receLength + radiuspostfix.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mReceiverCount.setText(builder);
        if (restCount <= 0) {
            restCount = 0;
            mreceiver.setVisibility(View.GONE);
            noreveiver.setVisibility(View.VISIBLE);
            mprogress.setVisibility(View.GONE);
            mhandler.removeMessages(CHANGE_REST_MSG);
        } else {
            --restCount;
            mreceiver.setVisibility(View.VISIBLE);
            noreveiver.setVisibility(View.GONE);
            mprogress.setVisibility(View.VISIBLE);
            mhandler.sendEmptyMessageDelayed(CHANGE_REST_MSG, 1000);
        }
        if (restCount == 0) {
            mTimeTV.setText("00:00");
        } else {
            mTimeTV.setText(show);
        }
        if (noreveiver.getVisibility() == View.VISIBLE) {
            mTimeTV.setText("00:00");
        }
    }
    
    /**
     * Level is 10 - (restCount - 850) / 5, clamped to 1..10, and 10 below 850. So 900 gives 1, 875
     * gives 5 and 851 gives 10. The count is level*10 - 5 + nextInt(10) from a Random seeded by
     * DataCenter for that level. It therefore lies in level*10-5..level*10+4 and repeats while the
     * seed stays the same.
     */
    private String getReceRaduis(boolean firstStart) {
        StringBuffer temp = new StringBuffer();
        int level;
        if (restCount < 850) {
            level = 10;
        } else {
            level = 10 - (restCount - 850) / 5;
            if (level >= 10) {
                level = 10;
            } else if (level <= 0) {
                level = 1;
            }
        }
        Random random = new Random(DataCenter.getInstance(this)
                .getSpeedRendSeeds(level));
        int count = level * 10 - 5 + random.nextInt(10);
        temp.append(count + "");
        return temp.toString();
    }
    
    /**
     * Uses the same level rule as getReceRaduis; when useRestCount is false the level is fixed at
     * 10.
     */
    private String getShowRaduis(boolean useRestCount) {
        StringBuffer temp = new StringBuffer();
        temp.append(receiverprefix);
        if (useRestCount) {
            if (restCount < 850) {
                temp.append("10");
            } else {
                int level = 10 - (restCount - 850) / 5;
                if (level >= 10) {
                    level = 10;
                } else if (level <= 0) {
                    level = 1;
                }
                temp.append(level + "");
            }
        } else {
            temp.append("10");
        }
        temp.append(receiverpostfix);
        return temp.toString();
    }
    
    /**
     * Formats zero-padded mm:ss, e.g. 125 gives 02:05 and 900 gives 15:00.
     */
    private String getStringShow() {
        int minute = restCount / 60;
        int second = restCount - minute * 60;
        StringBuffer buffer = new StringBuffer();
        if (minute < 10) {
            buffer.append("0" + minute);
        } else {
            buffer.append("" + minute);
        }
        buffer.append(":");
        if (second < 10) {
            buffer.append("0" + second);
        } else {
            buffer.append("" + second);
        }
        return buffer.toString();
    }

    private void initViews() {
        TextView mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText(getString(R.string.speed_rent_t));
        TextView mSort = (TextView) findViewById(R.id.tv_quanxuan);
        mSort.setVisibility(View.GONE);
        mTimeTV = (TextView) findViewById(R.id.count_time);
        mprogress = findViewById(R.id.progress);
        mSearchRaduis = (TextView) findViewById(R.id.search_raduis);
        mReceiverCount = (TextView) findViewById(R.id.count_receiver);
        mreceiver = findViewById(R.id.wait_layout);
        noreveiver = findViewById(R.id.no_receiver);
        findViewById(R.id.edit_contition).setOnClickListener(this);
    }
    
    public void backS(View v) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_contition:
                // Goes back to JisuShaixuanActivity with CLEAR_TOP and closes the wait.
                Intent intent = new Intent(this, JisuShaixuanActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void handlerJGPushMessage(int type, Object data) {
        // For type 2 the data must be a String batch id for the cast to succeed; it is forwarded
        // with type 12.
        if (type == 2) {
            Intent intent = new Intent(this, CarOwnerReplyActivity.class);
            intent.putExtra("batchId", (String) data);
            intent.putExtra("type", 12);
            startActivity(intent);
            finish();
        }
    }
    
    @Override
    public void handlerSpeedRentStatus(int type) {
        // Any positive status opens the same reply screen with type 12 but without a batch id.
        if (type > 0) {
            Intent intent = new Intent(this, CarOwnerReplyActivity.class);
            intent.putExtra("type", 12);
            startActivity(intent);
            finish();
        }
    }
    
}
