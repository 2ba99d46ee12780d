/*
 * Fetches the renter's rental-invitation messages, sorts them into pending, completed and expired
 * groups, and shows them in a tabbed pager. Each fetch (on resume, on tab switch, or on a
 * fragment's refresh callback) posts one request; a successful response replaces the raw list,
 * then analyzeZukeYaoyue rebuilds the three group lists and updateAllFragments pushes them to the
 * page fragments. Messages of type 0 become single groups, while runs of consecutive type 1 or 5
 * messages sharing a batch id are merged into one batch group through the shared
 * mCurrentBatchYaoyue field.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.adapter.ZukeYaoyuePagerAdapter;
import cn.teldevio.chesudi.customview.PagerSlidingTabStrip;
import cn.teldevio.chesudi.entity.NoticeRequestParam;
import cn.teldevio.chesudi.entity.XiaoXiList;
import cn.teldevio.chesudi.entity.ZukeYaoyueGroup;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.fragment.ZukeYaoyueFragment;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZukeYaoyueActivity extends UIParent implements ZukeYaoyueFragment.OnZukeYaoyueFragmentRefreshListener {

    @ViewInject(R.id.include_title_title)
    TextView mTitle;

    @ViewInject(R.id.activity_yaoyue_tab_strip)
    PagerSlidingTabStrip mTabStrip;
    @ViewInject(R.id.activity_yaoyue_pager)
    ViewPager mPager;

    private ZukeYaoyuePagerAdapter mAdapter;

    /**
     * Raw messages from the last successful response, reused across fetches; created lazily in
     * getAllZukeYaoyue.
     */
    private List<XiaoXiList> mAllZukeYaoyue;

    /**
     * Pending, completed and expired groups; all three are created together on the first analysis
     * and cleared, not replaced, afterwards.
     */
    private List<ZukeYaoyueGroup> mDaichuli;

    private List<ZukeYaoyueGroup> mWancheng;

    private List<ZukeYaoyueGroup> mYishixiao;

    // 用于在遍历思考的临时变量
    private ZukeYaoyueGroup mCurrentBatchYaoyue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yaoyue);
        ViewUtils.inject(this);
        mTitle.setText("租车邀约");

        mAdapter = new ZukeYaoyuePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        // Keeping every other page offscreen (with N pages the limit is N-1) keeps all fragments
        // alive, so findFragmentByPosition can reach each one when data arrives.
        mPager.setOffscreenPageLimit(mAdapter.getCount() - 1);
        mTabStrip.setViewPager(mPager);
        setTabStrip();
    }

    @Override
    protected void onResume() {
        super.onResume();

        getAllZukeYaoyue();
    }

    private void setTabStrip() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        mTabStrip.setShouldExpand(true);
        mTabStrip.setDividerColor(Color.TRANSPARENT);
        mTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        mTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        // COMPLEX_UNIT_PX returns the value unchanged, so the tab text is 14 pixels and does not
        // scale with density.
        mTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 14, dm));
        mTabStrip.setIndicatorColor(Color.parseColor("#00B9FF"));
        mTabStrip.setSelectedTextColor(Color.parseColor("#00B9FF"));
        mTabStrip.setTabBgColorResource(R.color.white);

        mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Every tab change refetches the whole list, so the newly shown page gets fresh
                // data.
                getAllZukeYaoyue();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @OnClick(R.id.include_title_back)
    private void back(View v) {
        finish();
    }

    /**
     * The raw list is emptied and refilled only in onRequestSuccess, so fetches that overlap (resume,
     * tab switch, pull) don't list the same messages twice; a failure does not update the fragments.
     */
    private void getAllZukeYaoyue() {
        if (mAllZukeYaoyue == null) {
            mAllZukeYaoyue = new ArrayList<XiaoXiList>();
        }

        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=notice/getNoticeList");
        // The type filter "0,1,5" matches the three message types the switch in analyzeZukeYaoyue
        // handles.
        NoticeRequestParam nrp = NoticeRequestParam.buildNewZukeYaoyueParams(0, 5, "0,1,5", null, "createtime", null);

        HashMap<String, Object> newMap = new HashMap<>();
        newMap.put("data", nrp.getJson());

        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    mAllZukeYaoyue.clear();
                    // Only a true status reaches this point; a null list leaves the raw list
                    // empty, so analysis yields three empty group lists.
                    ArrayList<XiaoXiList> list = (ArrayList<XiaoXiList>) res.getList("result", "noticeList", new XiaoXiList());
                    if (list != null) {
                        LogUtils.d("直接获得所有的type为0和1和5的租客消息数量为：" + list.size());
                        mAllZukeYaoyue.addAll(list);
                    } else {
                        LogUtils.d("直接获得所有的type为0和1和5租客消息列表为null");
                        mAllZukeYaoyue.clear();
                    }

                    analyzeZukeYaoyue();
                    updateAllFragments();

                } else {
                    if (res.getJSONObject("result") != null && !"".equals(res.getJSONObject("result")) && !"null".equals(res.getJSONObject("result"))) {
                        // A result code of 0 clears the stored user info and opens the login
                        // screen; the server message is still shown as a toast afterwards.
                        if (res.getInt("result", "code") == 0) {
                            ((ClientApp) getApplicationContext()).clearUserInfo();
                            startActivity(new Intent(ZukeYaoyueActivity.this, UILogin.class));
                        }

                        UHelper.showToast(ZukeYaoyueActivity.this, res.getString("result", "msg"));
                    }
                }
            }

            @Override
            public void onRequestFailure() {
            }
        });

        // The session token goes with the request.
        manager.post(newMap, callBack, SessionManager.getInstance().getToken());
    }

    /**
     * 给所有租客邀约消息归类
     * 将分类好的邀约 放入对应分类的ZukeYaoyue对象中的list
     */
    private void analyzeZukeYaoyue() {
        // 遍历中临时值置空
        mCurrentBatchYaoyue = null;
        // The three lists are only ever created together, so checking one is enough.
        if (mDaichuli == null) {
            mDaichuli = new ArrayList<ZukeYaoyueGroup>();
            mWancheng = new ArrayList<ZukeYaoyueGroup>();
            mYishixiao = new ArrayList<ZukeYaoyueGroup>();
        } else {
            mDaichuli.clear();
            mWancheng.clear();
            mYishixiao.clear();
        }

        // List中type=1或5的数据，则认为是批量订单的一部分
        if (!Utils.isEmptyList(mAllZukeYaoyue)) {
            for (XiaoXiList msgWithType : mAllZukeYaoyue) {
                int type = msgWithType.getType();
                switch (type) {
                    // 0是单个约车
                    case 0:
                        // Single messages do not touch mCurrentBatchYaoyue, so a type-0 message
                        // between two messages of the same batch does not split that batch.
                        analyzeSingle(msgWithType);
                        break;

                    // 批量约车状态多一些
                    case 1:
                    case 5:
                        analyzeBatch(msgWithType);
                        break;

                    default:
                        break;
                }
            }
            // The last open batch is never closed inside the loop, so it must be filed here or it
            // would be lost.
            addCurrentBatchYaoyue();

            LogUtils.d("所有租客邀约分类完成，待处理组数：" + mDaichuli.size() + "，已完成组数：" + mWancheng.size() + "，已过期组数：" + mYishixiao.size());
        }
    }

    /**
     * Checks run in order and the first match wins; a message matching none of the three states is
     * not placed in any list.
     */
    private void analyzeSingle(XiaoXiList msgWithType) {
        if (msgWithType.getXi().isZukeDaichuliSingle()) {
            mDaichuli.add(ZukeYaoyueGroup.buildSingle(msgWithType, 0));
        } else if (msgWithType.getXi().isZukeWanchengSingle()) {
            mWancheng.add(ZukeYaoyueGroup.buildSingle(msgWithType, 2));
        } else if (msgWithType.getXi().isZukeYishixiaoSingle()) {
            mYishixiao.add(ZukeYaoyueGroup.buildSingle(msgWithType, 1));
        }
    }

    /**
     * Only consecutive batch messages are merged: ids A, A, B, A give three groups, A with two
     * messages, then B, then A again. The group type comes from the first message that opened it.
     */
    private void analyzeBatch(XiaoXiList msgWithType) {
        int type = msgWithType.getType();
        if (mCurrentBatchYaoyue == null) {
            mCurrentBatchYaoyue = ZukeYaoyueGroup.buildEmptyBatch(type);
            mCurrentBatchYaoyue.addBatch(msgWithType);
        } else {
            // The current group's first message holds the batch id that later messages are
            // compared against, case-insensitively.
            String batchId = ((XiaoXiList) mCurrentBatchYaoyue.getList().get(0)).getXi().getBatchId();
            String batchId2 = msgWithType.getXi().getBatchId();
            // If either id is blank, the message is dropped and the current batch stays open for
            // the next message.
            if (Utils.isNonBlankString(batchId) && Utils.isNonBlankString(batchId2)) {
                // 找到当前的批次
                if (batchId.equalsIgnoreCase(batchId2)) {
                    mCurrentBatchYaoyue.addBatch(msgWithType);
                }
                // 不属于当前批次
                else {
                    // 将老的ZukeYaoyue加入分类后的list
                    addCurrentBatchYaoyue();

                    // 新建批量对象
                    mCurrentBatchYaoyue = ZukeYaoyueGroup.buildEmptyBatch(type);
                    mCurrentBatchYaoyue.addBatch(msgWithType);
                }
            }
        }
    }

    /**
     * Completed is tested before pending, and any batch that is neither is filed as expired; a
     * null current batch adds nothing.
     */
    private void addCurrentBatchYaoyue() {
        if (mCurrentBatchYaoyue != null) {
            if (mCurrentBatchYaoyue.isZukeWanchengBatch()) {
                mWancheng.add(mCurrentBatchYaoyue);
            } else if (mCurrentBatchYaoyue.isZukeDaichuliBatch()) {
                mDaichuli.add(mCurrentBatchYaoyue);
            } else {
                mYishixiao.add(mCurrentBatchYaoyue);
            }
        }
    }

    /**
     * Page 0 receives the pending groups and page 1 the expired groups; a fragment that has not
     * been created or is not attached is skipped and gets data on the next fetch.
     */
    private void updateAllFragments() {
        ZukeYaoyueFragment zukeYaoyueFragmentDaicuhuli = (ZukeYaoyueFragment) findFragmentByPosition(0);
        if (zukeYaoyueFragmentDaicuhuli != null && zukeYaoyueFragmentDaicuhuli.isAdded()) {
            zukeYaoyueFragmentDaicuhuli.update(mDaichuli);
        }
        ZukeYaoyueFragment zukeYaoyueFragmentYishixiao = (ZukeYaoyueFragment) findFragmentByPosition(1);
        if (zukeYaoyueFragmentYishixiao != null && zukeYaoyueFragmentYishixiao.isAdded()) {
            zukeYaoyueFragmentYishixiao.update(mYishixiao);
        }
    }

    private Fragment findFragmentByPosition(int position) {
        // Builds the tag that the support FragmentPagerAdapter gives the fragments it adds
        // ("android:switcher:" + pager id + ":" + item id); returns null if no fragment has that
        // tag yet.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + mPager.getId() + ":" + mAdapter.getItemId(position));
    }

    @Override
    public void onRefreshZukeYaoyueFragment() {
        getAllZukeYaoyue();
    }

}
