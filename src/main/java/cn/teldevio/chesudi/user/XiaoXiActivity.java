/*
 * Shows a two-tab message center whose frame R.id.frameLayout hosts either Fragment_XiaoXi_ZuKe or
 * Fragment_XiaoXi_CheZhu. The type field holds the active tab: init reads it from the intent, and
 * onClick changes it. Each change goes through setTags, which recolors the tab labels and bars and
 * swaps in the matching fragment.
 */
package cn.teldevio.chesudi.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.ui.fragment.Fragment_XiaoXi_CheZhu;
import cn.teldevio.chesudi.ui.fragment.Fragment_XiaoXi_ZuKe;

public class XiaoXiActivity extends UIParent implements View.OnClickListener {
	private Button btn_zuke, btn_chezhu;
    private Button iv1, iv2;// 选择的标签
    /**
     * Holds ZU_KE or CHE_ZHU; any other value from the intent makes setTags do nothing, leaving
     * the frame empty.
     */
    private int type = 0;// 标签类型
    public static final int ZU_KE = 0;// 租客
    public static final int CHE_ZHU = 1;// 车主

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaoxi);
        init();
    }

    private void init() {
    	((TextView) findViewById(R.id.tv_title)).setText(getText(R.string.xiaoxi_center));
	    btn_zuke = (Button) findViewById(R.id.btn_zuke);
	    btn_chezhu = (Button) findViewById(R.id.btn_chezhu);
	    iv1 = (Button) findViewById(R.id.iv1);
	    iv2 = (Button) findViewById(R.id.iv2);
	    btn_zuke.setOnClickListener(this);
	    btn_chezhu.setOnClickListener(this);
	    // Defaults to ZU_KE when the intent has no "type" extra.
	    type = getIntent().getIntExtra("type", ZU_KE);
	    setTags();
    }

    /**
     * 加入车主 fragment
     */
    private void chezhuFragment(int type) {
        // Each call builds a new fragment and replaces whatever is in the frame, tagged with the
        // fragment's class name.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment_XiaoXi_CheZhu fragment = new Fragment_XiaoXi_CheZhu();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        transaction.replace(R.id.frameLayout, fragment,
                Fragment_XiaoXi_CheZhu.class.getName());
        // Arguments are set after replace but before commit; commit is asynchronous, so the
        // fragment has them before it attaches.
        fragment.setArguments(bundle);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    /**
     * 加入租车 fragment
     */
    private void zukeFragment(int type) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment_XiaoXi_ZuKe fragment = new Fragment_XiaoXi_ZuKe();
        Bundle bundle = new Bundle();
        // The fragment gets the tab type under key "type", which here is always ZU_KE.
        bundle.putInt("type", type);
        transaction.replace(R.id.frameLayout, fragment,
                Fragment_XiaoXi_ZuKe.class.getName());
        fragment.setArguments(bundle);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    public void backS(View v) {
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_zuke:
                // Tapping the tab that is already active is ignored, so its fragment is not
                // rebuilt.
                if (type != ZU_KE) {
                    type = ZU_KE;
                    setTags();
                }
                break;
            case R.id.btn_chezhu:
                if (type != CHE_ZHU) {
                    type = CHE_ZHU;
                    setTags();
                }
                break;
        }
    }

    /**
     * 设置标签 租车\加盟
     */
    private void setTags() {
        // The active tab gets text #00B9FF and the jiuxuan bar, the other gets #acacac and
        // gray_light; iv1 belongs to the ZU_KE tab and iv2 to CHE_ZHU.
        if (type == CHE_ZHU) {
            btn_chezhu.setTextColor(Color.parseColor("#00B9FF"));
            btn_zuke.setTextColor(Color.parseColor("#acacac"));
            iv1.setBackgroundDrawable(getResources().getDrawable(
                    R.color.gray_light));
            iv2.setBackgroundDrawable(getResources().getDrawable(
                    R.color.jiuxuan));
            chezhuFragment(type);
        } else if (type == ZU_KE) {
            btn_chezhu.setTextColor(Color.parseColor("#acacac"));
            btn_zuke.setTextColor(Color.parseColor("#00B9FF"));
            iv2.setBackgroundDrawable(getResources().getDrawable(
                    R.color.gray_light));
            iv1.setBackgroundDrawable(getResources().getDrawable(
                    R.color.jiuxuan));
            zukeFragment(type);
        }
    }

}
