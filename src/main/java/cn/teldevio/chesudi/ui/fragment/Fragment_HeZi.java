/*
 * Shows a screen with three actions: contacting customer service, opening a help page in
 * WebViewAcitivity, and opening SetCarMsg with the type and car id taken from the fragment
 * arguments. Customer service numbers come from ClientApp as a JSON string whose "tel" array is
 * read. A single number goes straight to the phone confirmation dialog; several are listed in a
 * dialog to pick from.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.ui.SetCarMsg;
import cn.teldevio.chesudi.ui.WebViewAcitivity;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class Fragment_HeZi extends ParentFragment implements View.OnClickListener {
	private View mContentView;

	private LinearLayout llo_lianxi_kefu;
	private Button btn_jiaocheMsg;
	private TextView tv_anzhuang_hezi;
	private String carid;
	private int type;//1:租客  2：车主
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.hezi, null);
		// The arguments must carry "type". carid is read only when type is 2, so for other types
		// it stays null and is passed on as a null extra.
		type=getArguments().getInt("type");
		if(type==2)
			carid=getArguments().getString("carid");
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are bound here, after onCreateView has inflated mContentView; the lookups depend
		// on that order.
		initView();
	}

	private void initView() {
		llo_lianxi_kefu = (LinearLayout) mContentView
				.findViewById(R.id.llo_lianxi_kefu);
		btn_jiaocheMsg = (Button) mContentView
				.findViewById(R.id.btn_jiaocheMsg);
		tv_anzhuang_hezi = (TextView) mContentView
				.findViewById(R.id.tv_anzhuang_hezi);

		tv_anzhuang_hezi.setOnClickListener(this);
		llo_lianxi_kefu.setOnClickListener(this);
		btn_jiaocheMsg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.llo_lianxi_kefu:



				lianXiKeFu();


				break;

			case R.id.tv_anzhuang_hezi:
				Intent intent = new Intent(getActivity(), WebViewAcitivity.class);
				intent.putExtra("url", "http://help.rental.example/app/znhz.html");
				intent.putExtra("title", getString(R.string.znhz));
				startActivity(intent);
				break;

			case R.id.btn_jiaocheMsg:
				Intent intent2 = new Intent(getActivity(), SetCarMsg.class);

				// SetCarMsg receives both values unchanged, so it sees the same type and car id
				// this fragment was created with.
				intent2.putExtra("type",type);
				intent2.putExtra("carid",carid);
				startActivity(intent2);
				break;

			default:
				break;
		}

	}

	/**
	 * 联系客服
	 */
	private void lianXiKeFu() {

		final String tel =((ClientApp)getActivity().getApplication()).getKeFuNum();

		// An empty value, or the literal text "null", leads to the unavailable toast instead of
		// any parsing.
		if(!StringUtils.isEmpty(tel)&&!"null".equals(tel)){
			LogUtils.i("解析出电话号码 == "+tel);

			try {
				// Expects a JSON object with a "tel" array of strings. A parse failure is only
				// printed, so the user sees nothing; an empty array also shows nothing.
				final JSONArray array = new JSONObject(tel).getJSONArray("tel");
				if(array!=null&&array.length()!=0){
					final ArrayList<String> list = new ArrayList<>();
					for (int i = 0; i <array.length() ; i++) {
						list.add(array.getString(i));

					}

					// Exactly one number skips the chooser; two or more open a dialog with one row
					// per number.
					if(list!=null&&list.size()==1){

						contactKeFu(list.get(0));

					}else{
						final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle_an);
						View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_item_list, null);
						dialog.setContentView(v);
						ListView lv = (ListView) v.findViewById(R.id.list);

						// Each row shows one number, using the simple_text layout.
						ListAdapter listAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_text,list);

						lv.setAdapter(listAdapter);
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								// The tapped position indexes the same list the adapter shows, so
								// the chosen number is the one displayed; the dialog closes after
								// the confirmation dialog is requested.
								contactKeFu(list.get(position));

								dialog.dismiss();

							}
						});
						dialog.show();
					}
				}




			} catch (JSONException e) {
				e.printStackTrace();
			}



		}else{
			UHelper.showToast(getActivity(),R.string.kefu_bukeyong);
		}
	}

	/**
	 * Every contact path ends here, so each number goes through Utils.showTelConfirmDialog before
	 * anything further happens.
	 */
	private  void contactKeFu(final String tel){
		Utils.showTelConfirmDialog(getActivity(),tel);
	}

}
