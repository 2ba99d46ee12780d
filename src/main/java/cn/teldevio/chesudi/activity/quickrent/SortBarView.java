/*
 * Draws a two-tab bar for the quick-rent filter: tab 1 shows an area choice and tab 2 a sort
 * order, each with a label, an arrow icon and an underline. A tap on either tab records which tab
 * was hit in the public which field and forwards it to the registered listener. Arrow and
 * underline state change only when a caller invokes arrowUp, showLine, arrowDownAll or
 * hideLineAll; the bar does not toggle them on click. The SortItem last applied to each tab is
 * kept so callers can read it back with getSortItem.
 */
package cn.teldevio.chesudi.activity.quickrent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.activity.quickrent.SortPopupWindow.SortItem;

public class SortBarView extends LinearLayout implements View.OnClickListener {
	public static final int TYPE_SORT_1 = 1;
	public static final int TYPE_SORT_2 = 2;
	private View mSortParent1 ;
	private View mSortParent2 ;
	private TextView mTextView1 ;
	private TextView mTextView2 ;
	private ImageView mImgView1 ;
	private ImageView mImgView2 ;
	private LinearLayout mLineView1;
	private LinearLayout mLineView2;
	private Context mCtx;
	/**
	 * Last tapped tab, TYPE_SORT_1 or TYPE_SORT_2; it stays 0 until the first tap.
	 */
	public int which ;
	public OnSortItemClickListner mListener;
	
	/**
	 * Both are set in initView, so getSortItem returns an item unless a caller later stores null.
	 */
	private SortItem mSortItem1;
	private SortItem mSortItem2;
	public interface OnSortItemClickListner{
		/**
		 * 
		 * @param which 哪个排序
		 * @param sortBarView
		 */
		void onSortItemClick(int which, SortBarView sortBarView);
	}
	
	public void setOnSortItemClickListner(OnSortItemClickListner lisn){
		this.mListener = lisn;
	}
	
	public SortBarView(Context ctx){
		super(ctx);
		this.mCtx = ctx;
		initView();
	}
	
	public SortBarView(Context ctx, AttributeSet attr){
		super(ctx, attr);
		this.mCtx = ctx;
		initView();
	}
	private void initView(){
		
		// Inflating with this view as root attaches the layout's children directly to this
		// LinearLayout, so the lookups below search them.
		View view = View.inflate(mCtx, R.layout.select_condition_jingxuan, this);
		mSortParent1 = view.findViewById(R.id.sort_parent1);
		mSortParent1.setOnClickListener(this);
		mSortParent2 = view.findViewById(R.id.sort_parent2);
		mSortParent2.setOnClickListener(this);
		
		mTextView1 = (TextView) view.findViewById(R.id.sort1_text);
		mTextView2 = (TextView) view.findViewById(R.id.sort2_text);
		mImgView1 = (ImageView) view.findViewById(R.id.sort1_img);
		mImgView2 = (ImageView) view.findViewById(R.id.sort2_img);
		mLineView1 = (LinearLayout) view.findViewById(R.id.sort1_line);
		mLineView2 = (LinearLayout) view.findViewById(R.id.sort2_line);
		// These initial items match the preselected first entries that SortPopupWindow builds for
		// each type (id -1 and id 4), so the bar and the popup agree before any choice is made.
		setParentText(new SortItem(-1, "全城", true),TYPE_SORT_1);
		setParentText(new SortItem(4, "默认排序", true), TYPE_SORT_2);
		hideLineAll();
	}
	@Override
	public void onClick(View v) {
		// Compares by identity against the two tab containers; clicks from any other view are
		// ignored.
		if(v == mSortParent1){
			which = TYPE_SORT_1;
			if(mListener != null)mListener.onSortItemClick(which, SortBarView.this);
		}else if(v == mSortParent2){
			which = TYPE_SORT_2;
			if(mListener != null)mListener.onSortItemClick(which, SortBarView.this);
		}
	}
	/**
	 * A which value other than 1 or 2 changes no text.
	 */
	public void setParentText(String str, int which){
		if(which == TYPE_SORT_1)mTextView1.setText(str);
		else{
			if(which == TYPE_SORT_2)mTextView2.setText(str);
		}
	}
	public void setParentText(SortItem item,int which){
		// Any which other than 1 stores the item as tab 2's item, but its text is set only when
		// which is 2.
		if(which == 1){
			this.mSortItem1 = item;
			// id -2 stands for the gearbox condition
			if(item.id == -2){
				setParentText("变速箱", which);
			}else{
				setParentText(item.value, which);
			}
		}
		else{
			this.mSortItem2 = item;
			setParentText(item.value, which);
		}
	}
	public SortItem getSortItem(int which){
		// Any value other than 1 returns tab 2's item.
		return which==1? mSortItem1 : mSortItem2;
	}
	public void hideLineAll(){
		mLineView1.setVisibility(View.GONE);
		mLineView2.setVisibility(View.GONE);
	}
	public void showLine(int which){
		// A value other than 1 or 2 hides both lines, the same as hideLineAll.
		mLineView1.setVisibility(which==1? View.VISIBLE:View.GONE);
		mLineView2.setVisibility(which==2? View.VISIBLE:View.GONE);
	}
	public void arrowDownAll(){
		mImgView1.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
		mImgView2.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
	}
	public void arrowUp(int which){
		// Exactly one arrow points up; values other than 1 or 2 leave both icons unchanged.
		if(which == 1){
			mImgView1.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
			mImgView2.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
		}
		else if(which == 2){
			mImgView1.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			mImgView2.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
		}
	}
}
