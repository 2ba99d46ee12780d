/*
 * Builds one segment of a multi-part car description and lets the user swap a highlighted word in
 * the segments that offer a choice; posi, from 1 to 9, picks the segment. The owner sets posi and
 * carDesChange before the view is created, and onCreateView then looks up the views and fills in
 * the fixed text and the option list. Segments 2, 4, 6 and 7 show the selection row, whose current
 * word comes from a string-array resource and can be changed through a NumberPicker dialog. After
 * each confirmed pick the fragment reports three things back through carDesChange: the zero-based
 * segment index, the picked index and the styled text rebuilt by getDes.
 */
package cn.teldevio.chesudi.activity.carmanagement;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.customview.NumberPicker;

public class CarInfoDesFragment extends Fragment implements OnClickListener {
	/**
	 * Index into datas of the word shown in mcontent; getSelectPosi also returns it to the owner.
	 */
	private int selectPosi;

	/**
	 * One-based segment number that picks a branch in initdata and getDes; calls to carDesChange
	 * pass posi-1.
	 */
	int posi;
	CarDesChange carDesChange;
	private TextView mprefix;
	private TextView mcontent;
	private TextView mnextfix;
	private TextView mfirst;
	private TextView mlast;
	private View mselect;
	/**
	 * Option list for the selectable word; for segment 1 it holds the single fixed sentence
	 * instead.
	 */
	private String [] datas;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.car_info_des_f, null);
		// Views must be looked up before initdata, which writes into them.
		initview(v);
		initdata();
		return v;
	}

	private void initdata() {
		// Each case sets which rows are visible: mselect for a selectable word, and mfirst and
		// mlast for fixed text around it or in its place.
		switch(posi){
		case 1:{
			datas=new String[1];
			datas[0]="嗨，你是在看我吗？";
			mselect.setVisibility(View.GONE);
			mlast.setVisibility(View.GONE);
			mfirst.setVisibility(View.VISIBLE);
			mfirst.setText(datas[0]);
			break;
		}
		case 2 :{
			mselect.setVisibility(View.VISIBLE);
			mlast.setVisibility(View.GONE);
			mfirst.setVisibility(View.GONE);
			datas=getResources().getStringArray(R.array.colors);
			mprefix.setText("一定被我");
			mnextfix.setText("的车身吸引了吧！");
			break;
		}
		case 3:{
			mselect.setVisibility(View.GONE);
			mlast.setVisibility(View.VISIBLE);
			mfirst.setVisibility(View.VISIBLE);
			mfirst.setText("能被cocar选中，");
			mlast.setText("我可不是普通的车，");
			break;
		}
		case 4:{
			mselect.setVisibility(View.VISIBLE);
			mlast.setVisibility(View.GONE);
			mfirst.setVisibility(View.GONE);
			datas=getResources().getStringArray(R.array.car_appearance);
			mprefix.setText("瞧我");
			mnextfix.setText("的外观，");
			break;
		}
		case 5:{
			mselect.setVisibility(View.GONE);
			mlast.setVisibility(View.VISIBLE);
			mfirst.setVisibility(View.VISIBLE);
			mfirst.setText("开着我上路，");
			mlast.setText("保证为你赚足百分百回头率。");
			break;
		}
		case 6:{
			mselect.setVisibility(View.VISIBLE);
			mlast.setVisibility(View.GONE);
			mfirst.setVisibility(View.GONE);
			datas=getResources().getStringArray(R.array.car_trim);
			mprefix.setText("再看内饰");
			mnextfix.setText("，");
			break;
		}
		case 7:{
			mselect.setVisibility(View.VISIBLE);
			mlast.setVisibility(View.GONE);
			mfirst.setVisibility(View.VISIBLE);
			datas=getResources().getStringArray(R.array.car_performance);
			mfirst.setText("坐在这样的车里，");
			mprefix.setText("享受着");
			mnextfix.setText("的操控性能，");
			break;
		}
		case 8:{
			mselect.setVisibility(View.GONE);
			mlast.setVisibility(View.VISIBLE);
			mfirst.setVisibility(View.VISIBLE);
			mfirst.setText("一定给你带来非同一般的");
			mlast.setText("驾驶体验。");
			break;
		}
		case 9:{
			mselect.setVisibility(View.GONE);
			mlast.setVisibility(View.VISIBLE);
			mfirst.setVisibility(View.VISIBLE);
			mfirst.setText("你还犹豫什么？快向我的主人");
			mlast.setText("发出邀约把我租回家吧！");
			break;
		}
		}
		
		// Only segments with the selection row need a starting word, and the owner's remembered
		// choice wins over the default first entry.
		if(mselect.getVisibility()==View.VISIBLE){
			if(carDesChange!=null){
				selectPosi=carDesChange.getLastSelect(posi-1);
				Log.w("selectPosi", selectPosi+"");
				// The stored index must lie within this segment's array, otherwise the indexing
				// throws.
				mcontent.setText(datas[selectPosi]);
			}else{
				selectPosi=0;
				mcontent.setText(datas[0]);
			}
		}
	}

	private void initview(View v) {
		mprefix=(TextView) v.findViewById(R.id.profix);
		mcontent=(TextView) v.findViewById(R.id.des_show);
		mnextfix=(TextView) v.findViewById(R.id.nextfix);
		mfirst=(TextView) v.findViewById(R.id.profix_self);
		mlast=(TextView) v.findViewById(R.id.nextfix_self);
		mselect=v.findViewById(R.id.select_layout);
		v.findViewById(R.id.get_car_des).setOnClickListener(this);
	}


	/**
	 * Concatenates the visible pieces in display order and colours only the selectable word.
	 * Returns an empty builder when the views were never created, since mprefix is then null.
	 */
	SpannableStringBuilder getDes() {
		SpannableStringBuilder ssb=new SpannableStringBuilder();
		if(mprefix!=null){
			switch(posi){
			case 1:{
				ssb.append(datas[0]);
				ssb.append("\n");
				break;
			}
			case 2:{
				ssb.append(mprefix.getText());
				// The span bounds are measured around the appended word; e.g. with a
				// four-character prefix and a two-character word, the span covers offsets 4 to 6.
				int startposi=ssb.length();
				ssb.append(mcontent.getText());
				int endposi=ssb.length();
				ssb.append(mnextfix.getText());
				CharacterStyle cs=new ForegroundColorSpan(getResources().getColor(R.color.blue_light));
				// SPAN_EXCLUSIVE_INCLUSIVE extends the colour over text later inserted at the
				// word's end but not at its start.
				ssb.setSpan(cs, startposi, endposi, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				break;
			}
			case 3:{
				ssb.append(mfirst.getText());
				ssb.append(mlast.getText());
				break;
			}
			case 4:{
				ssb.append(mprefix.getText());
				int startposi=ssb.length();
				ssb.append(mcontent.getText());
				int endposi=ssb.length();
				ssb.append(mnextfix.getText());
				CharacterStyle cs=new ForegroundColorSpan(getResources().getColor(R.color.blue_light));
				ssb.setSpan(cs, startposi, endposi, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				break;
			}
			case 5:{
				ssb.append(mfirst.getText());
				ssb.append(mlast.getText());
				ssb.append("\n");
				break;
			}
			case 6:{
				ssb.append(mprefix.getText());
				int startposi=ssb.length();
				ssb.append(mcontent.getText());
				int endposi=ssb.length();
				ssb.append(mnextfix.getText());
				CharacterStyle cs=new ForegroundColorSpan(getResources().getColor(R.color.blue_light));
				ssb.setSpan(cs, startposi, endposi, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				break;
			}
			case 7:{
				ssb.append(mfirst.getText());
				ssb.append(mprefix.getText());
				// Here the span starts after both mfirst and mprefix, because this segment shows a
				// lead-in line before the prefix.
				int startposi=ssb.length();
				ssb.append(mcontent.getText());
				int endposi=ssb.length();
				ssb.append(mnextfix.getText());
				CharacterStyle cs=new ForegroundColorSpan(getResources().getColor(R.color.blue_light));
				ssb.setSpan(cs, startposi, endposi, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				break;
			}
			case 8:{
				ssb.append(mfirst.getText());
				ssb.append(mlast.getText());
				break;
			}
			case 9:{
				ssb.append(mfirst.getText());
				ssb.append(mlast.getText());
				break;
			}
			}
		}
		return ssb;
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.get_car_des : {
			showCarType(getActivity(), 0, datas);
			break;
		}
		
		}
		
	}

	/**
	 * Picker values run from 0 to des.length-1 and index straight into des, so des must not be
	 * empty.
	 */
	protected void showCarType(Context context, int cocor,
			final String[] des) {
		View view = View.inflate(context, R.layout.select_des, null);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		 final NumberPicker picker = (NumberPicker) view.findViewById(R.id.np_hour);
			picker.setMinValue(0);
			picker.setMaxValue(des.length-1);
			picker.setDisplayedValues(des);
		view.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmed value becomes the new selection before getDes runs, so the text
				// sent to the owner already contains the new word.
				selectPosi=picker.getValue();
				mcontent.setText(des[picker.getValue()]);
				if(carDesChange!=null){
					carDesChange.changeCarDes(posi-1,selectPosi,getDes());
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public int getSelectPosi(){
		return selectPosi;
	}
	
}
