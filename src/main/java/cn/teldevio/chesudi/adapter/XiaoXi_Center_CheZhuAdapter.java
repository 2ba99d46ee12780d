/*
 * Renders a list of message rows, each an XiaoXiList item whose getType() picks one of five
 * layouts (0 to 4) and whose nested getXi() record supplies status, renter, times and money.
 * getView inflates or reuses a row through ViewHolder, then splits on type and status into an
 * active branch, which shows the buttons that fit, and a greyed branch, which hides them and shows
 * only btn_delete. Button taps go, with the row's item, to the btnOnClickListener given to
 * setClickListener, and getStatus turns a status code into the bracketed status text. Build it
 * with a Context, then supply data with setChild; the listener is optional because every tap
 * checks it for null.
 */
package cn.teldevio.chesudi.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.XiaoXiList;
import cn.teldevio.project.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class XiaoXi_Center_CheZhuAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list, so getCount returns 0 and no row is requested until setChild
	 * supplies data.
	 */
	private ArrayList<XiaoXiList> child = new ArrayList<XiaoXiList>();
	public int getCount() {
		return child.size();
	}
	/**
	 * The position comes straight from the list view; one outside 0..size-1 makes ArrayList.get
	 * throw IndexOutOfBoundsException.
	 */
	public Object getItem(int position) {
		return child.get(position);
	}
	/**
	 * The id is the position itself, so after setChild the same id can name a different item.
	 */
	public long getItemId(int position) {
		return position;
	}
	/**
	 * A null argument is ignored and the previous list is kept. The list is stored by reference,
	 * not copied, and nothing here calls notifyDataSetChanged, so the caller must do that for the
	 * list view to redraw.
	 */
	public void setChild(ArrayList<XiaoXiList> child) {
		if (child!=null) {

			this.child = child;
		}

	}
	/**
	 * Used only to inflate the row layout in getView.
	 */
	private Context context;
	public XiaoXi_Center_CheZhuAdapter(Context context) {
		super();
		this.context=context;
	}
	/**
	 * Stays null until setClickListener is called; each button handler checks for null, so a tap
	 * with no listener set does nothing.
	 */
	private btnOnClickListener clickListener;


	public void setClickListener(btnOnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	/**
	 * Each callback receives the XiaoXiList of the tapped row: btn_jujue calls jujue, btn_jieshou
	 * calls jieshou, btn_no_tongyi calls no_tongyi, btn_tongyi calls tongyi, btn_delete calls
	 * delete, and a tap on layout_owen calls tiaozhuan_owen.
	 */
	public static interface btnOnClickListener{
		public void delete(XiaoXiList xi);
		public void jujue(XiaoXiList xi);
		public void jieshou(XiaoXiList xi);
		public void no_tongyi(XiaoXiList xi);
		public void tongyi(XiaoXiList xi);
		public void tiaozhuan_owen( XiaoXiList xi);
	}
	/**
	 * A recycled convertView still carries the visibility, text and colours of the row it showed
	 * last, so each call rewrites them. The order is: bind the renter header, choose the active or
	 * greyed branch from type and status, fill the type-specific fields, set the type and status
	 * labels, then rebind the click handlers.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {


		final ViewHolder holder;
		// A fresh row has its views looked up once; the holder is stored as the tag so later reuse
		// skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.xiaoxi_center_listview_item_chezu, null);

			holder.tv_quxiao_dingdan = (TextView) convertView.findViewById(R.id.tv_quxiao_dingdan);//取消提示消息
			holder.v_top = convertView.findViewById(R.id.v_top);//分割线

			holder.tv_zujin_zi = (TextView) convertView.findViewById(R.id.tv_zujin_zi);

			holder.iv_touxiang = (ImageView) convertView.findViewById(R.id.iv_touxiang);
			holder.iv_yanshi = (ImageView) convertView.findViewById(R.id.iv_yanshi);

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_jialing = (TextView) convertView.findViewById(R.id.tv_jialing);

			holder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
			holder.tv_daojishi = (TextView) convertView.findViewById(R.id.tv_daojishi);
			holder.tv_daojishi_text = (TextView) convertView.findViewById(R.id.tv_daojishi_text);
			holder.v_shu = convertView.findViewById(R.id.v_shu);

			holder.tv_time_detail = (TextView) convertView.findViewById(R.id.tv_time_detail);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_tian_zi = (TextView) convertView.findViewById(R.id.tv_tian_zi);
			holder.tv_shi_zi = (TextView) convertView.findViewById(R.id.tv_shi_zi);
			holder.tv_fen_zi = (TextView) convertView.findViewById(R.id.tv_fen_zi);

			//订单时间表示
			holder.tv_zuqi_tian = (TextView) convertView.findViewById(R.id.tv_zuqi_tian);
			holder.tv_zuqi_shi = (TextView) convertView.findViewById(R.id.tv_zuqi_shi);
			holder.tv_zuqi_fen = (TextView) convertView.findViewById(R.id.tv_zuqi_fen);
			holder.tv_zujin = (TextView) convertView.findViewById(R.id.tv_zujin);
			// The breach-fee field is bound to the id tv_cz_weiyuejin, whose name differs from the
			// field name.
			holder.tv_weiyuejin = (TextView) convertView.findViewById(R.id.tv_cz_weiyuejin);
			holder.tv_zuqi_zi = (TextView) convertView.findViewById(R.id.tv_zuqi_zi);
			holder.btn_jujue = (Button) convertView.findViewById(R.id.btn_jujue);
			holder.btn_jieshou = (Button) convertView.findViewById(R.id.btn_jieshou);
			holder.btn_no_tongyi = (Button) convertView.findViewById(R.id.btn_no_tongyi);
			holder.btn_tongyi = (Button) convertView.findViewById(R.id.btn_tongyi);
			holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
			holder.layout_type_status = (LinearLayout) convertView.findViewById(R.id.layout_type_status);
			holder.tv_notice_type = (TextView) convertView.findViewById(R.id.tv_notice_type);
			holder.tv_notice_status = (TextView) convertView.findViewById(R.id.tv_notice_status);
			holder.layout_owen = (LinearLayout) convertView.findViewById(R.id.layout_owen);
			// Captured right after inflation, before any recolouring, so they keep the layout's
			// own colours for the life of this holder, however often the row is greyed and reused.
			holder.nameColors = holder.tv_name.getTextColors();
			holder.jialingColors = holder.tv_jialing.getTextColors();
			holder.weiyuejinColors = holder.tv_weiyuejin.getTextColors();
			convertView.setTag(holder);

		} else {
			// A recycled row: reuse the holder stored as its tag.
			holder = (ViewHolder) convertView.getTag();
		}

		//当前条目数据
		final XiaoXiList xi = child.get(position);
				//头像
				if(xi.getXi() != null){
					// Renter data is read only when both getXi() and getRenter() are non-null;
					// with no renter the avatar is left as it was. An empty or literal "null" URL
					// clears the image, so a reused row does not keep the previous avatar.
					if(xi.getXi().getRenter() != null){
						if(xi.getXi().getRenter().getHeadUrl() != null && !"".equals(xi.getXi().getRenter().getHeadUrl()) && !"null".equals(xi.getXi().getRenter().getHeadUrl())){
							BitmapHelper.getBaseBitmapUtils().display(holder.iv_touxiang, xi.getXi().getRenter().getHeadUrl());
						}else{
							holder.iv_touxiang.setImageDrawable(null);
						}
					}
				}

				//姓名
				if(xi.getXi() != null){
					// When getRenter() is null, tv_name keeps whatever text the reused row had.
					if(xi.getXi().getRenter() != null){
						// As with the avatar, blank or "null" names clear tv_name.
						if(xi.getXi().getRenter().getInitiateName() != null && !"".equals(xi.getXi().getRenter().getInitiateName()) && !"null".equals(xi.getXi().getRenter().getInitiateName())){
							holder.tv_name.setText(xi.getXi().getRenter().getInitiateName());
						}else{
							holder.tv_name.setText("");
						}
					}
				}

				// From here on getXi() is dereferenced directly, so every item reaching this point
				// needs a nested record. getCarAge() is joined into the driving-age text as it is,
				// and getRenterStar() goes straight to the rating bar.
				if(xi.getXi().getRenter() != null){
					//驾龄
					holder.tv_jialing.setText("驾龄"+xi.getXi().getRenter().getCarAge()+"年");
					//星级
					holder.ratingbar.setRating(xi.getXi().getRenter().getRenterStar());
				}
				//租金
				holder.tv_zujin.setText("￥"+xi.getXi().getRentMoney());

				// Chooses the active layout or the greyed, expired one. Types other than 4 are
				// greyed when status is 3 or 4; type 4 is greyed only when status is 9. Traced:
				// type 0 with status 3 makes the first group (false || false) false, so greyed;
				// type 4 with status 3 makes the first group true through type == 4 and the second
				// true through status != 9, so active; type 4 with status 9 fails the second
				// group, so greyed.
				if ((xi.getXi().getStatus() != 4 && xi.getXi().getStatus() != 3 || xi.getType() == 4) && (xi.getType() != 4 || xi.getXi().getStatus() != 9)) {

					//有效消息，文字正常颜色显示
					holder.tv_time_detail.setTextColor(Color.parseColor("#000000"));
					// Restore the colours saved at inflation, undoing the grey a reused row may
					// still carry from the other branch.
					holder.tv_name.setTextColor(holder.nameColors);
					holder.tv_jialing.setTextColor(holder.jialingColors);
					holder.tv_weiyuejin.setTextColor(holder.weiyuejinColors);

					// Lease figures and rent are drawn in orange and their unit labels in black;
					// the greyed branch sets all of them to #acacac.
					holder.tv_zuqi_tian.setTextColor(Color.parseColor("#FF9900"));
					holder.tv_zujin.setTextColor(Color.parseColor("#FF9900"));
					holder.tv_zuqi_shi.setTextColor(Color.parseColor("#FF9900"));
					holder.tv_zuqi_fen.setTextColor(Color.parseColor("#FF9900"));
					holder.tv_tian_zi.setTextColor(Color.parseColor("#000000"));
					holder.tv_shi_zi.setTextColor(Color.parseColor("#000000"));
					holder.tv_fen_zi.setTextColor(Color.parseColor("#000000"));

					// Active rows never offer delete; only the greyed branch shows btn_delete.
					holder.btn_delete.setVisibility(View.GONE);


					// Each known case sets visibility for the same eleven views (the four action
					// buttons, the countdown views, the cancel prompt and divider, the extension
					// icon and the breach text), so no recycled state leaks between types. An
					// unknown type falls to default and changes none of them.
					switch (xi.getType()) {
					case 0://单个租车
						// Status 0 marks a pending request, and only then do btn_jieshou,
						// btn_jujue and the countdown show. Any other status hides them but still
						// fills the lease, rent and time fields.
						if(xi.getXi().getStatus()==0){//请求中
							holder.btn_jieshou.setVisibility(View.VISIBLE);
							holder.btn_jujue.setVisibility(View.VISIBLE);
							holder.tv_daojishi_text.setVisibility(View.VISIBLE);
							holder.v_shu.setVisibility(View.VISIBLE);
							holder.tv_daojishi.setVisibility(View.VISIBLE);
						}else{
							holder.btn_jieshou.setVisibility(View.GONE);
							holder.btn_jujue.setVisibility(View.GONE);
							holder.tv_daojishi_text.setVisibility(View.GONE);
							holder.v_shu.setVisibility(View.GONE);
							holder.tv_daojishi.setVisibility(View.GONE);
						}
						holder.tv_quxiao_dingdan.setVisibility(View.GONE);//取消提示消息
						holder.v_top.setVisibility(View.GONE);
						holder.iv_yanshi.setVisibility(View.GONE);
						holder.tv_weiyuejin.setVisibility(View.GONE);
						holder.btn_no_tongyi.setVisibility(View.GONE);
						holder.btn_tongyi.setVisibility(View.GONE);
						//计时的时间
						HashMap<String , Object> hashMap = DateUtil.getTimeBymiao(xi.getXi().getToTime()*1000l);
						// getToTime() is treated as seconds; multiplying by the long literal 1000l
						// runs the product in long arithmetic, so 90 becomes 90000 milliseconds.
						String time = null;

						// A remaining time of zero or less shows 00:00 whatever the map holds;
						// otherwise the min and miao entries are cast to String and joined with a
						// colon. If the map is null, time stays null and setText receives null.
						if(hashMap != null){
							if(xi.getXi().getToTime()<=0){
								time = "00:00";
							}else{
								time = (String)hashMap.get("min")+":"+(String) hashMap.get("miao");
							}
						}
						holder.tv_daojishi.setText(time);


						//租期
						if(xi.getXi().getStartTime()!=null&&!("".equals(xi.getXi().getStartTime()))&&!("null".equals(xi.getXi().getStartTime()))&&xi.getXi().getEndTime()!=null&&!("".equals(xi.getXi().getEndTime()))&&!("null".equals(xi.getXi().getEndTime()))){
							// The lease length comes from DateUtil.timeDifference over the start
							// and end values converted by getDateByShiJianChuo; its day, hour and
							// min entries fill the three number fields. A null map leaves those
							// fields with the text they already had.
							HashMap<String , Object> map = DateUtil.timeDifference(DateUtil.getDateByShiJianChuo(xi.getXi().getStartTime().toString()), DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime().toString()));
							if(map != null){
								holder.tv_zuqi_tian.setText(map.get("day")+"");
								holder.tv_zuqi_shi.setText(map.get("hour")+"");
								holder.tv_zuqi_fen.setText(map.get("min")+"");
							}
						}

						// Both start and end must be present, meaning not null, not empty and not
						// the text "null", before either is formatted; otherwise the detail line
						// is cleared.
						holder.tv_time.setText("用车时间");
						if(xi.getXi().getStartTime()!=null&&!("".equals(xi.getXi().getStartTime()))&&!("null".equals(xi.getXi().getStartTime()))&&xi.getXi().getEndTime()!=null&&!("".equals(xi.getXi().getEndTime()))&&!("null".equals(xi.getXi().getEndTime()))){

							String start_time = DateUtil.getDateByShiJianChuo(xi.getXi().getStartTime().toString(),"yyyy-MM-dd HH:mm");
							String end_time = DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime().toString(),"yyyy-MM-dd HH:mm");
							// Reshapes each formatted value into month and day. For text shaped
							// like yyyy-MM-dd HH:mm, indexOf("-") is 4 and lastIndexOf("-") is 7,
							// so substring(5, 10) keeps MM-dd; "日 " is appended, then
							// substring(10) adds " HH:mm" with its leading space, and replacing
							// the remaining "-" gives MM月dd日  HH:mm, with two spaces before the
							// time. This relies on DateUtil returning text in the pattern passed.
							int kang1= start_time.indexOf("-");
							int kang2= end_time.indexOf("-");
							start_time = start_time.substring(kang1+1, start_time.lastIndexOf("-")+3)+"日 "+start_time.substring(start_time.lastIndexOf("-")+3);
							start_time = start_time.replaceAll("-", "月");
							end_time= end_time.substring(kang2+1, end_time.lastIndexOf("-")+3)+"日 "+end_time.substring(end_time.lastIndexOf("-")+3);
							end_time = end_time.replaceAll("-", "月");

							// Start and end are joined with "  至  " into one line.
							holder.tv_time_detail.setText(start_time+"  至  "+end_time);
						}else{
							holder.tv_time_detail.setText("");
						}
						// Case 1 sets these same three labels too, only before the time detail
						// instead of after it.
						holder.tv_zuqi_zi.setText("租期");
						holder.tv_zujin_zi.setText("租金");
						break;
					// Batch requests are shown just like single ones: the same status-0 button
					// rule, countdown, lease, time formatting and labels.
					case 1://批量租车
						if(xi.getXi().getStatus()==0){//请求中
							holder.btn_jieshou.setVisibility(View.VISIBLE);
							holder.btn_jujue.setVisibility(View.VISIBLE);
							holder.tv_daojishi_text.setVisibility(View.VISIBLE);
							holder.v_shu.setVisibility(View.VISIBLE);
							holder.tv_daojishi.setVisibility(View.VISIBLE);
						}else{
							holder.btn_jieshou.setVisibility(View.GONE);
							holder.btn_jujue.setVisibility(View.GONE);
							holder.tv_daojishi_text.setVisibility(View.GONE);
							holder.v_shu.setVisibility(View.GONE);
							holder.tv_daojishi.setVisibility(View.GONE);
						}
						holder.tv_quxiao_dingdan.setVisibility(View.GONE);//取消提示消息
						holder.v_top.setVisibility(View.GONE);
						holder.iv_yanshi.setVisibility(View.GONE);
						holder.tv_weiyuejin.setVisibility(View.GONE);
						holder.btn_no_tongyi.setVisibility(View.GONE);
						holder.btn_tongyi.setVisibility(View.GONE);
						//计时的时间
						HashMap<String , Object> hashMap_pi = DateUtil.getTimeBymiao(xi.getXi().getToTime()*1000l);
						String time_pi = null;


						if(hashMap_pi != null){
							if(xi.getXi().getToTime()<=0){
								time_pi = "00:00";
							}else{
								time_pi = (String)hashMap_pi.get("min")+":"+(String) hashMap_pi.get("miao");
							}
						}
						holder.tv_daojishi.setText(time_pi);


						//租期
						if(xi.getXi().getStartTime()!=null&&!("".equals(xi.getXi().getStartTime()))&&!("null".equals(xi.getXi().getStartTime()))&&xi.getXi().getEndTime()!=null&&!("".equals(xi.getXi().getEndTime()))&&!("null".equals(xi.getXi().getEndTime()))){
							HashMap<String , Object> map_pi = DateUtil.timeDifference(DateUtil.getDateByShiJianChuo(xi.getXi().getStartTime().toString()), DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime().toString()));
							if(map_pi != null){
								holder.tv_zuqi_tian.setText(map_pi.get("day")+"");
								holder.tv_zuqi_shi.setText(map_pi.get("hour")+"");
								holder.tv_zuqi_fen.setText(map_pi.get("min")+"");
							}
						}

						holder.tv_time.setText("用车时间");
						holder.tv_zuqi_zi.setText("租期");
						holder.tv_zujin_zi.setText("租金");
						if(xi.getXi().getStartTime()!=null&&!("".equals(xi.getXi().getStartTime()))&&!("null".equals(xi.getXi().getStartTime()))&&xi.getXi().getEndTime()!=null&&!("".equals(xi.getXi().getEndTime()))&&!("null".equals(xi.getXi().getEndTime()))){
							String start_time = DateUtil.getDateByShiJianChuo(xi.getXi().getStartTime().toString(),"yyyy-MM-dd HH:mm");
							String end_time = DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime().toString(),"yyyy-MM-dd HH:mm");
							int kang1= start_time.indexOf("-");
							int kang2= end_time.indexOf("-");
							start_time = start_time.substring(kang1+1, start_time.lastIndexOf("-")+3)+"日 "+start_time.substring(start_time.lastIndexOf("-")+3);
							start_time = start_time.replaceAll("-", "月");
							end_time= end_time.substring(kang2+1, end_time.lastIndexOf("-")+3)+"日 "+end_time.substring(end_time.lastIndexOf("-")+3);
							end_time = end_time.replaceAll("-", "月");

							holder.tv_time_detail.setText(start_time+"  至  "+end_time);
						}else{
							holder.tv_time_detail.setText("");
						}
						break;
					// When the owner asks to extend, the owner gets no accept or reject buttons
					// and no countdown here, only the extension icon.
					case 2://延时,车主发起延时还车请求
						holder.btn_jieshou.setVisibility(View.GONE);
						holder.btn_jujue.setVisibility(View.GONE);
						holder.tv_daojishi_text.setVisibility(View.GONE);
						holder.v_shu.setVisibility(View.GONE);
						holder.tv_daojishi.setVisibility(View.GONE);
						holder.btn_no_tongyi.setVisibility(View.GONE);
						holder.btn_tongyi.setVisibility(View.GONE);
						holder.tv_quxiao_dingdan.setVisibility(View.GONE);//取消提示消息
						holder.v_top.setVisibility(View.GONE);
						holder.iv_yanshi.setVisibility(View.VISIBLE);
						//计时的时间
						HashMap<String , Object> hashMap2 = DateUtil.getTimeBymiao(xi.getXi().getToTime()*1000l);
						// Unlike cases 0 and 1 there is no check for zero or less: the min and
						// miao entries show whenever the map is non-null, and 00:00 only when it
						// is null. The text is set although tv_daojishi is hidden in this case.
						String time2 = null;

						if(hashMap2 != null){
							time2 = (String)hashMap2.get("min")+":"+(String) hashMap2.get("miao");
							holder.tv_daojishi.setText(time2);
						}else{
							holder.tv_daojishi.setText("00:00");
						}
						holder.tv_weiyuejin.setVisibility(View.GONE);
						// For extensions the detail line shows only the formatted end time, the
						// new return time, yet the test still requires a usable start time too.
						// The same MM-dd and HH:mm reshaping as in case 0 applies to that single
						// value.
						holder.tv_time.setText("新还车时间");
						if(xi.getXi().getStartTime()!=null&&!("".equals(xi.getXi().getStartTime()))&&!("null".equals(xi.getXi().getStartTime()))&&xi.getXi().getEndTime()!=null&&!("".equals(xi.getXi().getEndTime()))&&!("null".equals(xi.getXi().getEndTime()))){
							String date = DateUtil.getDateByShiJianChuo(new StringBuilder().append(xi.getXi().getEndTime().toString()).toString(),"yyyy-MM-dd HH:mm");
							int kang1= date.indexOf("-");
							date = date.substring(kang1+1, date.lastIndexOf("-")+3)+"日 "+date.substring(date.lastIndexOf("-")+3);
							date = date.replaceAll("-", "月");

							holder.tv_time_detail.setText(date);
						}else{
							holder.tv_time_detail.setText("");
						}
						// Extension rows fill the same three duration fields from start to end,
						// but the labels below name them as an extension period and extension
						// rent.
						if(xi.getXi().getStartTime()!=null&&!("".equals(xi.getXi().getStartTime()))&&!("null".equals(xi.getXi().getStartTime()))&&xi.getXi().getEndTime()!=null&&!("".equals(xi.getXi().getEndTime()))&&!("null".equals(xi.getXi().getEndTime()))){
							HashMap<String , Object> map_d = DateUtil.timeDifference(DateUtil.getDateByShiJianChuo(xi.getXi().getStartTime().toString()), DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime().toString()));
							if(map_d != null){
								holder.tv_zuqi_tian.setText(map_d.get("day")+"");
								holder.tv_zuqi_shi.setText(map_d.get("hour")+"");
								holder.tv_zuqi_fen.setText(map_d.get("min")+"");
							}
						}

						holder.tv_zuqi_zi.setText("延期");
						holder.tv_zujin_zi.setText("延期租金");
						break;

					case 3://延时,租客发起延时还车请求
						// When the renter asks to extend, the buttons and countdown show only while
						// status is 0, the same as the rental request types.
						if(xi.getXi().getStatus()==0){//请求中
							holder.btn_jieshou.setVisibility(View.VISIBLE);
							holder.btn_jujue.setVisibility(View.VISIBLE);
							holder.tv_daojishi_text.setVisibility(View.VISIBLE);
							holder.v_shu.setVisibility(View.VISIBLE);
							holder.tv_daojishi.setVisibility(View.VISIBLE);
						}else{
							holder.btn_jieshou.setVisibility(View.GONE);
							holder.btn_jujue.setVisibility(View.GONE);
							holder.tv_daojishi_text.setVisibility(View.GONE);
							holder.v_shu.setVisibility(View.GONE);
							holder.tv_daojishi.setVisibility(View.GONE);
						}
						holder.btn_no_tongyi.setVisibility(View.GONE);
						holder.btn_tongyi.setVisibility(View.GONE);
						holder.tv_quxiao_dingdan.setVisibility(View.GONE);//取消提示消息
						holder.v_top.setVisibility(View.GONE);
						holder.iv_yanshi.setVisibility(View.VISIBLE);
						//计时的时间
						HashMap<String , Object> hashMap3 = DateUtil.getTimeBymiao(xi.getXi().getToTime()*1000l);
						String time3 = null;

						// As in case 2, the countdown shows the min and miao entries without a
						// zero check and 00:00 only for a null map; the text is set even when
						// status is not 0 and the countdown is hidden.
						if(hashMap3 != null){
							time3 = (String)hashMap3.get("min")+":"+(String) hashMap3.get("miao");
							holder.tv_daojishi.setText(time3);
						}else{
							holder.tv_daojishi.setText("00:00");
						}
						holder.tv_weiyuejin.setVisibility(View.GONE);
						holder.tv_time.setText("新还车时间");
						if(xi.getXi().getStartTime()!=null&&!("".equals(xi.getXi().getStartTime()))&&!("null".equals(xi.getXi().getStartTime()))&&xi.getXi().getEndTime()!=null&&!("".equals(xi.getXi().getEndTime()))&&!("null".equals(xi.getXi().getEndTime()))){
							String date1 = DateUtil.getDateByShiJianChuo(new StringBuilder().append(xi.getXi().getEndTime().toString()).toString(),"yyyy-MM-dd HH:mm");
							int kang1= date1.indexOf("-");
							date1 = date1.substring(kang1+1, date1.lastIndexOf("-")+3)+"日 "+date1.substring(date1.lastIndexOf("-")+3);
							date1 = date1.replaceAll("-", "月");

							holder.tv_time_detail.setText(date1);
						}else{
							holder.tv_time_detail.setText("");
						}
						if(xi.getXi().getStartTime()!=null&&!("".equals(xi.getXi().getStartTime()))&&!("null".equals(xi.getXi().getStartTime()))&&xi.getXi().getEndTime()!=null&&!("".equals(xi.getXi().getEndTime()))&&!("null".equals(xi.getXi().getEndTime()))){
							HashMap<String , Object> map1 = DateUtil.timeDifference(DateUtil.getDateByShiJianChuo(xi.getXi().getStartTime().toString()), DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime().toString()));
							if(map1 != null){
								holder.tv_zuqi_tian.setText(map1.get("day")+"");
								holder.tv_zuqi_shi.setText(map1.get("hour")+"");
								holder.tv_zuqi_fen.setText(map1.get("min")+"");
							}
						}

						holder.tv_zuqi_zi.setText("延期");
						holder.tv_zujin_zi.setText("延期租金");
						break;
					// Cancellation messages use btn_tongyi and btn_no_tongyi instead of
					// btn_jieshou and btn_jujue, never show the countdown and always show
					// tv_weiyuejin.
					case 4://取消订单
						// Only status 2 shows the two buttons and the cancel prompt with its
						// divider v_top.
						if(xi.getXi().getStatus() == 2){
							holder.btn_no_tongyi.setVisibility(View.VISIBLE);
							holder.btn_tongyi.setVisibility(View.VISIBLE);
							holder.tv_quxiao_dingdan.setVisibility(View.VISIBLE);//取消提示消息
							holder.v_top.setVisibility(View.VISIBLE);
						}else{
							holder.tv_quxiao_dingdan.setVisibility(View.GONE);//取消提示消息
							holder.v_top.setVisibility(View.GONE);
							holder.btn_no_tongyi.setVisibility(View.GONE);
							holder.btn_tongyi.setVisibility(View.GONE);
						}
						// For statuses 7 and 8 the prompt and divider end up hidden, the same
						// result the else branch above gives for every status other than 2.
						if(xi.getXi().getStatus() == 7 || xi.getXi().getStatus() == 8){
							holder.tv_quxiao_dingdan.setVisibility(View.GONE);//取消提示消息
							holder.v_top.setVisibility(View.GONE);
						}
						holder.btn_jieshou.setVisibility(View.GONE);
						holder.btn_jujue.setVisibility(View.GONE);
						holder.tv_weiyuejin.setVisibility(View.VISIBLE);
						holder.tv_daojishi.setVisibility(View.GONE);
						holder.tv_daojishi_text.setVisibility(View.GONE);
						holder.v_shu.setVisibility(View.GONE);
						holder.iv_yanshi.setVisibility(View.GONE);
						// The prompt text is picked for statuses 1 and 2, while its visibility was
						// decided above, where only status 2 shows it.
						if(xi.getXi().getStatus() == 1){//1 车主发起，2 租客发起
							holder.tv_quxiao_dingdan.setText("车主欲取消订单，是否同意？");
						}else if(xi.getXi().getStatus() == 2){
							holder.tv_quxiao_dingdan.setText("租客欲取消订单，是否同意？");
						}

						holder.tv_time.setText("用车时间");
						holder.tv_zuqi_zi.setText("租期");
						holder.tv_zujin_zi.setText("租金");

							// Who pays the breach fee follows the status. Statuses 8 and 2 name
							// the renter, and statuses 7 and 1 name the owner. A blank or "null"
							// amount shows ￥0.00. Any other status leaves tv_weiyuejin
							// empty.
							holder.tv_weiyuejin.setText("");
							if(xi.getXi().getBreachMoney() != null && !"".equals(xi.getXi().getBreachMoney()) && !"null".equals(xi.getXi().getBreachMoney())){
								if(xi.getXi().getStatus() == 8 || xi.getXi().getStatus() == 2){
									holder.tv_weiyuejin.setText("不同意取消订单，租客需要支付违约金￥"+xi.getXi().getBreachMoney());
								}else if(xi.getXi().getStatus()==7 || xi.getXi().getStatus() == 1){
									holder.tv_weiyuejin.setText("不同意取消订单，车主需要支付违约金￥"+xi.getXi().getBreachMoney());
								}
							}else{
								if(xi.getXi().getStatus() == 8 || xi.getXi().getStatus() == 2){
									holder.tv_weiyuejin.setText("不同意取消订单，租客需要支付违约金￥0.00");
								}else if(xi.getXi().getStatus() == 7 || xi.getXi().getStatus() == 1){
									holder.tv_weiyuejin.setText("不同意取消订单，车主需要支付违约金￥0.00");
								}
							}

						//租期
						if(xi.getXi().getStartTime()!=null&&!("".equals(xi.getXi().getStartTime()))&&!("null".equals(xi.getXi().getStartTime()))&&xi.getXi().getEndTime()!=null&&!("".equals(xi.getXi().getEndTime()))&&!("null".equals(xi.getXi().getEndTime()))){
							HashMap<String , Object> map = DateUtil.timeDifference(DateUtil.getDateByShiJianChuo(xi.getXi().getStartTime().toString()), DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime().toString()));
							if(map != null){
								holder.tv_zuqi_tian.setText(map.get("day")+"");
								holder.tv_zuqi_shi.setText(map.get("hour")+"");
								holder.tv_zuqi_fen.setText(map.get("min")+"");
							}
						}
						if(xi.getXi().getStartTime()!=null&&!("".equals(xi.getXi().getStartTime()))&&!("null".equals(xi.getXi().getStartTime()))&&xi.getXi().getEndTime()!=null&&!("".equals(xi.getXi().getEndTime()))&&!("null".equals(xi.getXi().getEndTime()))){

							String start_time = DateUtil.getDateByShiJianChuo(xi.getXi().getStartTime().toString(),"yyyy-MM-dd HH:mm");
							String end_time = DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime().toString(),"yyyy-MM-dd HH:mm");

							int kang1= start_time.indexOf("-");
							int kang2= end_time.indexOf("-");
							start_time = start_time.substring(kang1+1, start_time.lastIndexOf("-")+3)+"日 "+start_time.substring(start_time.lastIndexOf("-")+3);
							start_time = start_time.replaceAll("-", "月");
							end_time= end_time.substring(kang2+1, end_time.lastIndexOf("-")+3)+"日 "+end_time.substring(end_time.lastIndexOf("-")+3);
							end_time = end_time.replaceAll("-", "月");
							holder.tv_time_detail.setText(start_time+"  至  "+end_time);
						}else{
							holder.tv_time_detail.setText("");
						}
						break;

					// An unknown type changes no visibility, so the row keeps the buttons and
					// fields of whatever row last used this view; only the colours above and
					// tv_notice_status below change.
					default:
						break;
					}

					//显示对应的状态
					holder.layout_type_status.setVisibility(View.VISIBLE);

					// The type label comes from a second switch on the same type; an unknown type
					// leaves tv_notice_type unchanged.
					switch (xi.getType()) {
					case 0://单个租车
						holder.tv_notice_type.setText("单个租车请求");
						break;
					case 1://批量租车
						holder.tv_notice_type.setText("批量租车请求");
						break;
					case 2://延时,车主发起延时还车请求
						holder.tv_notice_type.setText("车主发起延时还车请求");
						break;
					case 3://延时,租客发起延时还车请求
						holder.tv_notice_type.setText("租客发起延时还车请求");
						break;
					case 4://取消订单
						holder.tv_notice_type.setText("订单取消");
						break;

					default:
						break;
					}


					// The status text depends on both values: status 3 gives an empty string for
					// type 0 but a bracketed rejection text for type 4.
					String status = getStatus(xi.getXi().getStatus(), xi.getType());

					holder.tv_notice_status.setText(status);


				}else{
					// Greyed, expired row: every action button, the countdown, prompt, extension
					// icon and breach text are hidden, and delete is the only action left.
					holder.btn_no_tongyi.setVisibility(View.GONE);
					holder.btn_tongyi.setVisibility(View.GONE);
					holder.btn_jujue.setVisibility(View.GONE);
					holder.btn_jieshou.setVisibility(View.GONE);
					holder.tv_quxiao_dingdan.setVisibility(View.GONE);//取消提示消息
					holder.v_top.setVisibility(View.GONE);
					holder.iv_yanshi.setVisibility(View.GONE);
					holder.tv_daojishi.setVisibility(View.GONE);
					holder.tv_daojishi_text.setVisibility(View.GONE);
					holder.v_shu.setVisibility(View.GONE);
					holder.tv_weiyuejin.setVisibility(View.GONE);
					holder.btn_delete.setVisibility(View.VISIBLE);
					// The greyed row dims the name, driving age and breach text. The active branch
					// restores the colours these three had when the row was inflated.
					holder.tv_weiyuejin.setTextColor(Color.parseColor("#acacac"));
					holder.tv_name.setTextColor(Color.parseColor("#acacac"));
					holder.tv_jialing.setTextColor(Color.parseColor("#acacac"));
					//判断还车时间
					if(xi.getType() == 2 || xi.getType() == 3 ){
						holder.tv_time.setText("新还车时间");
						if(xi.getXi().getEndTime()!=null&&!("".equals(xi.getXi().getEndTime()))&&!("null".equals(xi.getXi().getEndTime()))){
							String date2= DateUtil.getDateByShiJianChuo(new StringBuilder().append(xi.getXi().getEndTime().toString()).toString(),"yyyy-MM-dd HH:mm");

							int kang2= date2.indexOf("-");
							date2 = date2.substring(kang2+1, date2.lastIndexOf("-")+3)+"日 "+date2.substring(date2.lastIndexOf("-")+3);
							date2 = date2.replaceAll("-", "月");
							// These two labels are set only when the end time is usable, while
							// tv_time was already set above either way.
							holder.tv_zuqi_zi.setText("延期");
							holder.tv_zujin_zi.setText("延期租金");
							holder.tv_time_detail.setText(date2);
						}else{
							holder.tv_time_detail.setText("");
						}
						if(xi.getXi().getStartTime()!=null&&!("".equals(xi.getXi().getStartTime()))&&!("null".equals(xi.getXi().getStartTime()))&&xi.getXi().getEndTime()!=null&&!("".equals(xi.getXi().getEndTime()))&&!("null".equals(xi.getXi().getEndTime()))){
							HashMap<String , Object> map1 = DateUtil.timeDifference(DateUtil.getDateByShiJianChuo(xi.getXi().getStartTime().toString()), DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime().toString()));
							if(map1 != null){
								holder.tv_zuqi_tian.setText(map1.get("day")+"");
								holder.tv_zuqi_shi.setText(map1.get("hour")+"");
								holder.tv_zuqi_fen.setText(map1.get("min")+"");
							}
						}

					}else{
						holder.tv_time.setText("用车时间");
						holder.tv_zuqi_zi.setText("租期");
						holder.tv_zujin_zi.setText("租金");
						//租期的时间表示
						if(xi.getXi().getStartTime()!=null&&!("".equals(xi.getXi().getStartTime()))&&!("null".equals(xi.getXi().getStartTime()))&&xi.getXi().getEndTime()!=null&&!("".equals(xi.getXi().getEndTime()))&&!("null".equals(xi.getXi().getEndTime()))){

							String start_time = DateUtil.getDateByShiJianChuo(xi.getXi().getStartTime().toString(),"yyyy-MM-dd HH:mm");
							String end_time = DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime().toString(),"yyyy-MM-dd HH:mm");
							int kang1= start_time.indexOf("-");
							int kang2= end_time.indexOf("-");
							start_time = start_time.substring(kang1+1, start_time.lastIndexOf("-")+3)+"日 "+start_time.substring(start_time.lastIndexOf("-")+3);
							start_time = start_time.replaceAll("-", "月");
							end_time= end_time.substring(kang2+1, end_time.lastIndexOf("-")+3)+"日 "+end_time.substring(end_time.lastIndexOf("-")+3);
							end_time = end_time.replaceAll("-", "月");
							holder.tv_time_detail.setText(start_time+"  至  "+end_time);
						}else{
							holder.tv_time_detail.setText("");
						}
						if(xi.getXi().getStartTime()!=null&&!("".equals(xi.getXi().getStartTime()))&&!("null".equals(xi.getXi().getStartTime()))&&xi.getXi().getEndTime()!=null&&!("".equals(xi.getXi().getEndTime()))&&!("null".equals(xi.getXi().getEndTime()))){
							HashMap<String , Object> map = DateUtil.timeDifference(DateUtil.getDateByShiJianChuo(xi.getXi().getStartTime().toString()), DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime().toString()));
							if(map != null){
								holder.tv_zuqi_tian.setText(map.get("day")+"");
								holder.tv_zuqi_shi.setText(map.get("hour")+"");
								holder.tv_zuqi_fen.setText(map.get("min")+"");
							}
						}
					}

					// All date and money fields turn #acacac; the active branch sets each back to
					// black or orange.
					holder.tv_time_detail.setTextColor(Color.parseColor("#acacac"));
					holder.tv_zuqi_tian.setTextColor(Color.parseColor("#acacac"));
					holder.tv_zuqi_shi.setTextColor(Color.parseColor("#acacac"));
					holder.tv_zuqi_fen.setTextColor(Color.parseColor("#acacac"));
					holder.tv_tian_zi.setTextColor(Color.parseColor("#acacac"));
					holder.tv_shi_zi.setTextColor(Color.parseColor("#acacac"));
					holder.tv_fen_zi.setTextColor(Color.parseColor("#acacac"));
					holder.tv_zujin.setTextColor(Color.parseColor("#acacac"));

					//显示对应的状态
					holder.layout_type_status.setVisibility(View.VISIBLE);

					// Every known type gets the same expired status text whatever its real status,
					// so getStatus is not used for greyed rows.
					switch (xi.getType()) {
					case 0://单个租车
						holder.tv_notice_type.setText("单个租车请求");
						holder.tv_notice_status.setText("(已过期)");
						break;
					case 1://批量租车
						holder.tv_notice_type.setText("批量租车请求");
						holder.tv_notice_status.setText("(已过期)");
						break;
					case 2:
						holder.tv_notice_type.setText("车主发起延时还车请求");
						holder.tv_notice_status.setText("(已过期)");
						break;
					case 3:
						holder.tv_notice_type.setText("租客发起延时还车请求");
						holder.tv_notice_status.setText("(已过期)");
						break;
					case 4://取消订单
						// Type 4 uses a longer type label here than in the active branch.
						holder.tv_notice_type.setText("订单取消信息请求");
						holder.tv_notice_status.setText("(已过期)");
						break;
					default:
						break;
					}

				}

		//点击事件
		holder.btn_jujue.setOnClickListener(new View.OnClickListener() {
			// Handlers are replaced on every bind because views are recycled: each closes over
			// this call's final xi, so a tap reports the item now shown, not the one the view held
			// before. The listener field is read at tap time, so one set after binding is still
			// used.
			public void onClick(View v) {
				if(clickListener != null){
					clickListener.jujue(xi);
				}
			}
		});

		holder.btn_jieshou.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(clickListener != null){
					clickListener.jieshou(xi);
				}
			}
		});

		holder.btn_no_tongyi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(clickListener != null){
					clickListener.no_tongyi(xi);
				}
			}
		});

		holder.btn_tongyi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(clickListener != null){
					clickListener.tongyi(xi);
				}
			}
		});

		holder.btn_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(clickListener != null){
					clickListener.delete(xi);
				}
			}
		});

		holder.layout_owen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(clickListener != null){
					clickListener.tiaozhuan_owen(xi);
				}
			}
		});


		// The same view, new or recycled, is returned with its holder still attached as the tag.
		return convertView;
	}

	//拿取订单的状态
	private String getStatus(int status,int type) {
		// Any status the tables do not list returns this empty string, so the status label is
		// blanked instead of keeping old text.
		String statusS = "";

		// Types 0 to 3 share one table and type 4 has its own; the same number means different
		// things in each, as status 4 is blank here but a rejection text for type 4.
		if(type!=4){
			switch (status) {
			case 0:
				statusS = "(租客申请)";
				break;
			case 1:
				statusS = "(已被车主同意)";
				break;
			case 2:
				statusS = "(已被车主拒绝)";
				break;
			case 3:
				statusS = "";
				break;
			case 4:
				statusS = "";
				break;
			case 5:
				statusS = "(租客再次确认)";
				break;
			case 6:
				statusS = "";
				break;
			case 9:
				statusS = "(取消订单)";
				break;
			default:
				break;
			}
		}else{
			switch (status) {
			case 0:
				statusS = "(订单未支付)";
				break;
			case 1:
				statusS = "(租客消息无应答)";
				break;
			case 2:
				statusS = "(车主消息无应答)";
				break;
			case 3:
				statusS = "(已被租客拒绝)";
				break;
			case 4:
				statusS = "(已被车主拒绝)";
				break;
			case 5:
				statusS = "(已被租客同意)";
				break;
			case 6:
				statusS = "(已被车主同意)";
				break;
			case 7:
				statusS = "(租客强行取消订单)";
				break;
			case 8:
				statusS = "(车主强行取消订单)";
				break;
			case 9:
				statusS = "(取消订单)";
				break;
			default:
				break;
			}
		}

		return statusS;
	}

	/**
	 * Holds the views of one inflated row plus its three original text colours, so getView can
	 * rebind without repeated lookups.
	 */
	class ViewHolder {


		TextView tv_group, tv_quxiao_dingdan, tv_name, tv_jialing, tv_weiyuejin, tv_daojishi, tv_daojishi_text,
				tv_zuqi_tian, tv_zuqi_shi, tv_zuqi_fen, tv_zujin, tv_zuqi_zi;

		Button btn_jujue,btn_jieshou,btn_no_tongyi,btn_tongyi;

		View v_top,v_shu;

		ImageView iv_touxiang,iv_yanshi;

		RatingBar ratingbar;

		TextView tv_time_detail;

		TextView tv_time;

		TextView tv_tian_zi;
		TextView tv_shi_zi;
		TextView tv_fen_zi;
		TextView tv_zujin_zi;
		Button btn_delete;
		LinearLayout layout_type_status;
		TextView tv_notice_type;
		TextView tv_notice_status;
		LinearLayout layout_owen;
		ColorStateList nameColors, jialingColors, weiyuejinColors;


	}

}
