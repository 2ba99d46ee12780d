/*
 * The left menu shows either a guide panel for visitors or a child fragment for one of two
 * identities, chosen per user. On each resume it checks the session. When logged in, it reads the
 * stored identity from a SharedPreferences file named after the user's phone, defaulting to
 * TYPE_CHEZU, and swaps the matching child into R.id.fragment_shefen. Otherwise it shows the guide
 * and registers itself with the application as the login callback. The identity callbacks persist
 * the new choice before swapping, and a customer-info request runs once when the activity is
 * created.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.customview.CircleImageView;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.user.SettingActivity;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.user.UIRegister;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.StringUtils;

import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftMenuFragment extends ParentFragment implements View.OnClickListener,
        ClientApp.LoginSucceedCallBack, Fragment_ZuKe.CheZuCallBack, Fragment_CheZu.ZuKeCallBack {
    public static final int TYPE_ZUKE = 1;
    public static final int TYPE_CHEZU = 2;
    /**
     * Defaults to TYPE_CHEZU and is only overwritten in onResume when the session holds a user
     * object, so otherwise it keeps its earlier value.
     */
    private int mtype = TYPE_CHEZU;
    private View mContentView;
    private TextView btn_login, btn_register;
    private CircleImageView cImg_head;
    private TextView tv_name;
    private ImageView img_set;
    private String phone;
    private LinearLayout layout_jianjie, layout_zhuke_chezhu;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept because initView, run later from onActivityCreated, looks up every
        // child view from it.
        mContentView = inflater.inflate(R.layout.left_menu, null);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // Runs once per activity creation rather than on every resume, so the customer info is not
        // refetched when the menu reappears.
        getCustomerInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("是否登录   ？ " + SessionManager.getInstance().isLogin());
        if (SessionManager.getInstance().isLogin()) {
            //登录 进入选择关联页面

            ((ClientApp) getActivity().getApplication()).EventTongJIFragment(
                    getActivity(), "Menu_visit_login");
            if (SessionManager.getInstance().getUser() != null) {
                phone = ((ClientApp) getActivity().getApplication()).getUserPhone();
                // The file name is the phone number, so each user gets a separate file and
                // identity setting.
                sp = getActivity().getSharedPreferences(phone, Context.MODE_PRIVATE);
                mtype = sp.getInt("shenfen_type", TYPE_CHEZU);
            }
            // For example, a stored 1 takes the else branch, where changeToZuKe writes 1 again
            // before swapping, while a stored 2 or an absent key shows the CheZu child without
            // writing anything.
            if (mtype == TYPE_CHEZU) {
                layout_zhuke_chezhu.setVisibility(View.VISIBLE);
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Only begins the transaction here; replaceFragment performs the replace and the
                // commit.
                replaceFragment(fm, ft, TYPE_CHEZU);
            } else {
                changeToZuKe();
            }
            setImage();
        } else {//未登录 进入未登录引导界面
            ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Menu_visit_unlogin");
            layout_jianjie.setVisibility(View.VISIBLE);
            ((ClientApp) getActivity().getApplication()).setCallback(LeftMenuFragment.this);
        }
    }

    private void initView() {
        layout_zhuke_chezhu = (LinearLayout) mContentView.findViewById(R.id.layout_zhuke_chezhu);
        layout_jianjie = (LinearLayout) mContentView.findViewById(R.id.layout_jianjie);
        btn_login = (TextView) mContentView.findViewById(R.id.btn_login);
        btn_register = (TextView) mContentView.findViewById(R.id.btn_register);
        tv_name = (TextView) mContentView.findViewById(R.id.tv_name);
        cImg_head = (CircleImageView) mContentView.findViewById(R.id.cImg_head);
        img_set = (ImageView) mContentView.findViewById(R.id.img_set);
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        img_set.setOnClickListener(this);

    }

    //分离时清空子FragmentManager
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private mChildFragmentManager to null by reflection, so
            // getChildFragmentManager creates a fresh manager after the fragment is attached
            // again. If the field name does not exist in the library in use, detaching throws a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                Intent intent = new Intent(getActivity(), UIRegister.class);
                // Only registration gets the type extra with the value main; the login screen is
                // started with no extras.
                intent.putExtra("type", "main");
                startActivity(intent);
                break;
            case R.id.btn_login:
                Intent intent_1 = new Intent(getActivity(), UILogin.class);
                startActivity(intent_1);
                break;
            case R.id.img_set:
                goToSet();
                break;
            default:
                break;
        }
    }

    private void goToSet() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void succeedLogin() {
        layout_jianjie.setVisibility(View.GONE);
        layout_zhuke_chezhu.setVisibility(View.VISIBLE);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After login this always shows the CheZu child and does not read or save the stored
        // identity.
        replaceFragment(fm, ft, TYPE_CHEZU);
    }

    public void replaceFragment(FragmentManager fm, FragmentTransaction ft, int type) {
        if (type == TYPE_CHEZU) {
            // The tag is the class name, the same one passed to replace, so an instance already in
            // this manager is found and reused. The callback is set on both reused and new
            // instances.
            Fragment_CheZu fragzuke = (Fragment_CheZu) fm.findFragmentByTag(Fragment_CheZu.class.getName());
            if (fragzuke == null) {
                fragzuke = new Fragment_CheZu();
            }
            fragzuke.addZuKeCallBack(this);
            ft.replace(R.id.fragment_shefen, fragzuke, Fragment_CheZu.class.getName());
            // Committing with state loss avoids an IllegalStateException when this runs after
            // onSaveInstanceState, for example from a login callback while paused, but then the
            // swap may be lost on restore.
            ft.commitAllowingStateLoss();
        } else {
            Fragment_ZuKe fragzuke = (Fragment_ZuKe) fm.findFragmentByTag(Fragment_ZuKe.class.getName());
            if (fragzuke == null) {
                fragzuke = new Fragment_ZuKe();
            }
            fragzuke.setCallBack(this);
            ft.replace(R.id.fragment_shefen, fragzuke, Fragment_ZuKe.class.getName());
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 设置头像
     */
    public void setImage() {
        if (SessionManager.getInstance().isLogin()) {
            // Appending an empty string turns a null name into the text null.
            tv_name.setText(SessionManager.getInstance().getUser().getName() + "");
            // The image is loaded only for a non-empty address; otherwise the view keeps whatever
            // it showed before.
            if (!StringUtils.isEmpty(SessionManager.getInstance().getUser().getHeadImage())) {
                LogUtils.i(" Image address is " + SessionManager.getInstance().getUser().getHeadImage());
                BitmapHelper.getBaseBitmapUtils().display(cImg_head, SessionManager.getInstance().getUser().getHeadImage() + "");
            } else {
                LogUtils.i(" Image is null !");
            }
        }
    }

    @Override
    public void changeToCheZu() {
        saveShenFen(TYPE_CHEZU);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        replaceFragment(fm, ft, TYPE_CHEZU);
    }

    @Override
    public void changeToZuKe() {
        saveShenFen(TYPE_ZUKE);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        replaceFragment(fm, ft, TYPE_ZUKE);
    }

    public void saveShenFen(int s_type) {
        // The phone is read again here so the write goes to the current user's file, the same file
        // onResume reads.
        phone = ((ClientApp) getActivity()
                .getApplication()).getUserPhone();
        LogUtils.i("当前用户为：" + phone);
        sp = getActivity().getSharedPreferences(phone, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putInt("shenfen_type", s_type);
        // commit writes synchronously, so the new type is stored before the child fragment is
        // swapped.
        editor.commit();
    }

    private void getCustomerInfo() {
        RFRequestCallBack rfRequestCallBack = new RFRequestCallBack(getActivity(),
                "https://api.carapp.example/index.php?r=app/getCustomerInfo");
        RFRequestManager rfRequestManager = RFRequestManager.getInstance();
        // The parameter map stays empty; the request carries only the session token passed to
        // post.
        HashMap<String, Object> params = new HashMap<String, Object>();
        rfRequestCallBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                // With no result object nothing is saved. A missing customerInfo key makes
                // getJSONObject throw a JSONException, which is only printed.
                JSONObject object = res.getJSONObject("result");
                if (object != null) {
                    try {
                        JSONObject object_js = object.getJSONObject("customerInfo");
                        // The response can arrive after the fragment is detached, when getActivity
                        // returns null, so both the activity and the application are checked
                        // before saving.
                        if (null != object_js && LeftMenuFragment.this.getActivity() != null
                                && LeftMenuFragment.this.getActivity().getApplication() != null) {

                            ((ClientApp) LeftMenuFragment.this.getActivity()
                                    .getApplication()).saveKeFuNum(object_js.toString());//可以获取到电话号码了
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestFailure() {
            }
        });
        rfRequestManager.post(params, rfRequestCallBack, SessionManager.getInstance().getToken());
    }
}
