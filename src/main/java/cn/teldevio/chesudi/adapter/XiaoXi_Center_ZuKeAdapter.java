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
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.XiaoXiList;
import cn.teldevio.project.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class XiaoXi_Center_ZuKeAdapter extends BaseAdapter {
	/**
	 * 上下文对象
	 */
	private Context context;
	/**
	 * 内部类 ZukebtnOnClickListener
	 */
	private ZukebtnOnClickListener click;
	/**
	 * 设置 ZukebtnOnClickListener
	 */
	public void setClick(ZukebtnOnClickListener click) {
		// The field is read at tap time, so the listener may be set after rows are already bound.
		// Until it is set, taps do nothing.
		this.click = click;
	}
	/**
	 * XiaoXiList对象
	 */
	private ArrayList<XiaoXiList> child = new ArrayList<XiaoXiList>();

	@Override
	public int getCount() {
		return child.size();
	}

	@Override
	public Object getItem(int position) {
		return child.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it does not stay with an item when items are added or
		// removed.
		return position;
	}
	/**
	 * 设置 XiaoXiList
	 */
	public void setChild(ArrayList<XiaoXiList> child) {
		// A null list is ignored and the current list is kept. The list is stored by reference,
		// not copied, so later changes by the caller appear on the next refresh. This method does
		// not call notifyDataSetChanged itself.
		if (child != null) {
			this.child = child;
		}
	}
	/**
	 * 构造方法
	 */
	public XiaoXi_Center_ZuKeAdapter(Context context) {
		super();
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// 声明对象
			holder = new ViewHolder();
			// 实例化对象
			convertView = View
					.inflate(context, R.layout.xiaoxi_center_listview_item_zuke, null);
			// 标签订单
			holder.tv_quxiao_dingdan = (TextView) convertView
					.findViewById(R.id.tv_quxiao_dingdan);
			// 控件竖线
			holder.v_top = convertView.findViewById(R.id.v_top);
			// 头像
			holder.iv_touxiang = (ImageView) convertView
					.findViewById(R.id.iv_touxiang);
			// 严实字样
			holder.iv_yanshi = (ImageView) convertView
					.findViewById(R.id.iv_yanshi);
			// 车名
			holder.tv_chename = (TextView) convertView
					.findViewById(R.id.tv_chename);
			// 车牌
			holder.tv_paizhao = (TextView) convertView
					.findViewById(R.id.tv_paizhao);
			// 时间区间
			holder.tv_time_detail = (TextView) convertView
					.findViewById(R.id.tv_time_detail);
			// 日
			holder.tv_tian_zi = (TextView) convertView
					.findViewById(R.id.tv_tian_zi);
			// 时
			holder.tv_shi_zi = (TextView) convertView
					.findViewById(R.id.tv_shi_zi);
			// 分
			holder.tv_fen_zi = (TextView) convertView
					.findViewById(R.id.tv_fen_zi);
			holder.tv_zuqi_tian = (TextView) convertView
					.findViewById(R.id.tv_zuqi_tian);
			holder.tv_zujin_zi = (TextView) convertView
					.findViewById(R.id.tv_zujin_zi);
			holder.tv_zuqi_shi = (TextView) convertView
					.findViewById(R.id.tv_zuqi_shi);
			holder.tv_zuqi_fen = (TextView) convertView
					.findViewById(R.id.tv_zuqi_fen);
			holder.tv_zujin = (TextView) convertView
					.findViewById(R.id.tv_zujin);
			holder.tv_zuqi_zi = (TextView) convertView
					.findViewById(R.id.tv_zuqi_zi);
			holder.tv_weiyuejin = (TextView) convertView
					.findViewById(R.id.tv_cz_weiyuejin);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.btn_xuan = (Button) convertView.findViewById(R.id.btn_xuan);
			holder.btn_yanshi_qujin = (Button) convertView
					.findViewById(R.id.btn_yanshi);
			// 不同意按钮
			holder.btn_no_tongyi = (Button) convertView
					.findViewById(R.id.btn_no_tongyi);
			// 同意按钮
			holder.btn_tongyi = (Button) convertView
					.findViewById(R.id.btn_tongyi);
			// 删除按钮
			holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
			holder.layout_type_status = (LinearLayout) convertView.findViewById(R.id.layout_type_status);
			holder.tv_notice_type = (TextView) convertView.findViewById(R.id.tv_notice_type);
			holder.tv_notice_status = (TextView) convertView.findViewById(R.id.tv_notice_status);
			holder.layout_renter = (LinearLayout)convertView.findViewById(R.id.layout_renter);
			holder.btn_zhifu_zu = (Button)convertView.findViewById(R.id.btn_zhifu_zu);
			//倒计时时间
			holder.tv_daojishi = (TextView)convertView.findViewById(R.id.tv_daojishi);
			holder.tv_daojishi_text = (TextView)convertView.findViewById(R.id.tv_daojishi_text);
			//倒计时竖线
			holder.v_shu = convertView.findViewById(R.id.v_shu);
			holder.paizhaoColors = holder.tv_paizhao.getTextColors();
			holder.zujinZiColors = holder.tv_zujin_zi.getTextColors();
			
			// 添加到内存
			convertView.setTag(holder);
		} else {
			// 从内存中取回来
			holder = (ViewHolder) convertView.getTag();
		}
		// 得到数据
		final XiaoXiList xi = child.get(position);
		// 显示中间头像
		if (xi.getXi() != null && xi.getXi().getInfo() != null
				&& xi.getXi().getInfo().getCarIma() != null
				&& !"".equals(xi.getXi().getInfo().getCarIma())
				&& !"null".equals(xi.getXi().getInfo().getCarIma())) {
			// Empty, null and the literal text "null" all count as no image. The same test guards
			// the car type and the plate below.
			BitmapHelper.getBaseBitmapUtils().display(holder.iv_touxiang,
					xi.getXi().getInfo().getCarIma());
		}
		// 显示中间车名
		if (xi.getXi() != null && xi.getXi().getInfo() != null
				&& xi.getXi().getInfo().getCarType() != null
				&& !"".equals(xi.getXi().getInfo().getCarType())
				&& !"null".equals(xi.getXi().getInfo().getCarType())) {
			holder.tv_chename.setText(xi.getXi().getInfo().getCarType());
		}
		// 显示中间需要车牌
		if (xi.getXi() != null && xi.getXi().getInfo() != null
				&& xi.getXi().getInfo().getCarPlateNo() != null
				&& !"".equals(xi.getXi().getInfo().getCarPlateNo())
				&& !"null".equals(xi.getXi().getInfo().getCarPlateNo())) {
			holder.tv_paizhao.setText(xi.getXi().getInfo().getCarPlateNo());
		}
		// 租金
		holder.tv_zujin.setText("￥" + xi.getXi().getRentMoney());
		
		// 账单未过期 (状态3、4 且非取消类型，或取消类型状态9 时视为过期)
		if (!((xi.getXi().getStatus() == 4 || xi.getXi().getStatus() == 3)&&xi.getType()!=4 ||(xi.getType()==4&&xi.getXi().getStatus()==9))) {
			// This is the not-expired branch. The test above treats an item as expired in two
			// cases: its status is 3 or 4 and its type is not 4, or its type is 4 and its status
			// is 9. A cancellation item (type 4) with status 3 or 4 therefore still lands here.
			holder.tv_time_detail.setTextColor(Color.parseColor("#000000"));
			holder.tv_zuqi_tian.setTextColor(Color.parseColor("#FF9900"));
			holder.tv_zujin.setTextColor(Color.parseColor("#FF9900"));
			holder.tv_zuqi_shi.setTextColor(Color.parseColor("#FF9900"));
			holder.tv_zuqi_fen.setTextColor(Color.parseColor("#FF9900"));
			holder.tv_tian_zi.setTextColor(Color.parseColor("#000000"));
			holder.tv_shi_zi.setTextColor(Color.parseColor("#000000"));
			holder.tv_fen_zi.setTextColor(Color.parseColor("#000000"));
			holder.tv_paizhao.setTextColor(holder.paizhaoColors);
			holder.tv_zujin_zi.setTextColor(holder.zujinZiColors);
			// 账单未过期时 删除按钮不显示
			holder.btn_delete.setVisibility(View.GONE);
			// Rows are recycled, so each case sets the visibility of every button, countdown, line
			// and label it uses. Any view a case leaves untouched keeps whatever the previous item
			// bound to this row had set.
			switch (xi.getType()) {
			// 单个租车请求
			case 0:
				// 租车请求 状态为1 的时候  显示支付租金的按钮
				if (xi.getXi().getStatus()==1) {
					// For a single rental request, the pay-rent button is shown only at status 1.
					holder.btn_zhifu_zu.setVisibility(View.VISIBLE);
				}else{
					holder.btn_zhifu_zu.setVisibility(View.GONE);
				}
				holder.tv_daojishi.setVisibility(View.GONE);
				holder.tv_daojishi_text.setVisibility(View.GONE);
				//竖线不显示
				holder.v_shu.setVisibility(View.GONE);
				// 不同意按钮不显示
				holder.btn_no_tongyi.setVisibility(View.GONE);
				// 同意按钮不显示
				holder.btn_tongyi.setVisibility(View.GONE);
				// 订单取消
				holder.tv_quxiao_dingdan.setVisibility(View.GONE);
				// 竖线
				holder.v_top.setVisibility(View.GONE);
				// 严式字样
				holder.iv_yanshi.setVisibility(View.GONE);
				// 叛约金
				holder.tv_weiyuejin.setVisibility(View.GONE);
				// 宣支付叛约金和支付严式租金 按钮都
				holder.btn_yanshi_qujin.setVisibility(View.GONE);
				holder.iv_touxiang.setVisibility(View.VISIBLE);
				holder.tv_chename.setVisibility(View.VISIBLE);
				holder.tv_paizhao.setVisibility(View.VISIBLE);
				
				// 租期
				holder.tv_zuqi_zi.setText("租期");
				// 租金
				holder.tv_zujin_zi.setText("租金");
				holder.tv_time.setText("用车时间");
				// 左上角的选字
				holder.btn_xuan.setVisibility(View.GONE);
				// 计算租期 得出天 时 分
				if (xi.getXi().getStartTime() != null
						&& !"".equals(xi.getXi().getStartTime())
						&& !"null".equals(xi.getXi().getStartTime())
						&& xi.getXi().getEndTime() != null
						&& !"".equals(xi.getXi().getEndTime())
						&& !"null".equals(xi.getXi().getEndTime())) {
					// 计算租期 得出天 时 分
					HashMap<String, Object> map = DateUtil.timeDifference(
							DateUtil.getDateByShiJianChuo(xi.getXi()
									.getStartTime().toString()), DateUtil
									.getDateByShiJianChuo(xi.getXi()
											.getEndTime().toString()));
					// The rental period is read from the keys day, hour and min. When the map is
					// null, the three period fields keep their previous text.
					if (map != null) {
						// 天
						holder.tv_zuqi_tian.setText(map.get("day") + "");
						// 时
						holder.tv_zuqi_shi.setText(map.get("hour") + "");
						// 分
						holder.tv_zuqi_fen.setText(map.get("min") + "");
					}
				}
				//时间区间
				if (xi.getXi().getStartTime() != null
						&& !"".equals(xi.getXi().getStartTime())
						&& !"null".equals(xi.getXi().getStartTime())
						&& xi.getXi().getEndTime() != null
						&& !"".equals(xi.getXi().getEndTime())
						&& !"null".equals(xi.getXi().getEndTime())) {
					String start_time = DateUtil.getDateByShiJianChuo(xi.getXi().getStartTime()
							.toString(),"yyyy-MM-dd HH:mm");
					String end_time = DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime()
							.toString(),"yyyy-MM-dd HH:mm");
					// The time text is expected as yyyy-MM-dd HH:mm. The first dash is at index 4
					// and the last at index 7, so the cut ends at 7+3 = 10 and keeps MM-dd. The
					// rest, from index 10, starts with the space before HH:mm. Adding 日 and
					// turning the remaining dash into 月 gives MM月dd日, two spaces, then HH:mm. Any
					// other pattern, or a one-digit day, would slice at the wrong place. The same
					// slicing is repeated for every time text below.
					int kang1 = start_time.indexOf("-");// 得到第一个横杠索引
					int kang2 = end_time.indexOf("-");
					start_time = start_time.substring(kang1+1, start_time.lastIndexOf("-")+3) 
					+ "日 "+ start_time.substring(start_time.lastIndexOf("-")+3);
					start_time = start_time.replaceAll("-", "月");
					end_time = end_time.substring(kang2+1, end_time.lastIndexOf("-")+3)
					+ "日 "+ end_time.substring(end_time.lastIndexOf("-")+3);
					end_time = end_time.replaceAll("-", "月");
					holder.tv_time_detail.setText(start_time + "  至  "+ end_time);
				}else{
					holder.tv_time_detail.setText("");
				}
				break;
				// 批量租车
			case 1:

				// 显示左上角的选字
				if (xi.getXi().getStatus() == 1) {
					// For batch requests, the select button is shown only at status 1 and the
					// pay-rent button only at status 5.
					holder.btn_xuan.setVisibility(View.VISIBLE);
				} else {
					holder.btn_xuan.setVisibility(View.GONE);
				}
				 if (xi.getXi().getStatus() == 5) {
				 holder.btn_zhifu_zu.setVisibility(View.VISIBLE);
				 }else{
				 holder.btn_zhifu_zu.setVisibility(View.GONE);
				 }
				holder.tv_daojishi.setVisibility(View.GONE);
				holder.tv_daojishi_text.setVisibility(View.GONE);
				//竖线不显示
				holder.v_shu.setVisibility(View.GONE);
				// 租期
				holder.tv_zuqi_zi.setText("租期");
				// 租金
				holder.tv_zujin_zi.setText("租金");
				// 不同意按钮不显示
				holder.btn_no_tongyi.setVisibility(View.GONE);
				// 同意按钮不显示
				holder.btn_tongyi.setVisibility(View.GONE);
				// 订单取消
				holder.tv_quxiao_dingdan.setVisibility(View.GONE);
				// 竖线
				holder.v_top.setVisibility(View.GONE);
				// 严式字样
				holder.iv_yanshi.setVisibility(View.GONE);
				// 叛约金
				holder.tv_weiyuejin.setVisibility(View.GONE);
				// 宣支付叛约金和支付严式租金 按钮都
				holder.btn_yanshi_qujin.setVisibility(View.GONE);
				holder.iv_touxiang.setVisibility(View.VISIBLE);
				holder.tv_chename.setVisibility(View.VISIBLE);
				holder.tv_paizhao.setVisibility(View.VISIBLE);
				
				// 计算租期 得出天 时 分
				if (xi.getXi().getStartTime() != null
						&& !"".equals(xi.getXi().getStartTime())
						&& !"null".equals(xi.getXi().getStartTime())
						&& xi.getXi().getEndTime() != null
						&& !"".equals(xi.getXi().getEndTime())
						&& !"null".equals(xi.getXi().getEndTime())) {
					// 计算租期 得出天 时 分
					HashMap<String, Object> map = DateUtil.timeDifference(
							DateUtil.getDateByShiJianChuo(xi.getXi()
									.getStartTime().toString()), DateUtil
									.getDateByShiJianChuo(xi.getXi()
											.getEndTime().toString()));
					if (map != null) {
						// 天
						holder.tv_zuqi_tian.setText(map.get("day") + "");
						// 时
						holder.tv_zuqi_shi.setText(map.get("hour") + "");
						// 分
						holder.tv_zuqi_fen.setText(map.get("min") + "");
					}
				}
				holder.tv_time.setText("用车时间");
				// 时间区间
				if (xi.getXi().getStartTime() != null
						&& !"".equals(xi.getXi().getStartTime())
						&& !"null".equals(xi.getXi().getStartTime())
						&& xi.getXi().getEndTime() != null
						&& !"".equals(xi.getXi().getEndTime())
						&& !"null".equals(xi.getXi().getEndTime())) {
					String start_time = DateUtil.getDateByShiJianChuo(xi.getXi().getStartTime()
							.toString(),"yyyy-MM-dd HH:mm");
					String end_time = DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime()
							.toString(),"yyyy-MM-dd HH:mm");
					int kang1 = start_time.indexOf("-");// 得到第一个横杠索引
					int kang2 = end_time.indexOf("-");
					start_time = start_time.substring(kang1+1, start_time.lastIndexOf("-")+3) 
					+ "日 "+ start_time.substring(start_time.lastIndexOf("-")+3);
					start_time = start_time.replaceAll("-", "月");
					end_time = end_time.substring(kang2+1, end_time.lastIndexOf("-")+3)
					+ "日 "+ end_time.substring(end_time.lastIndexOf("-")+3);
					end_time = end_time.replaceAll("-", "月");
					holder.tv_time_detail.setText(start_time + "  至  "+ end_time);
				}else{
					holder.tv_time_detail.setText("");
				}
				break;
				
				// 车主发起延时还车申请
			case 2:
				// For an extension started by the owner, the agree and disagree buttons, the
				// countdown and its line are shown only while the status is 0.
				if (xi.getXi().getStatus() == 0) {
					// 不同意按钮显示
					holder.btn_no_tongyi.setVisibility(View.VISIBLE);
					// 同意按钮显示
					holder.btn_tongyi.setVisibility(View.VISIBLE);
					holder.tv_daojishi.setVisibility(View.VISIBLE);
					holder.tv_daojishi_text.setVisibility(View.VISIBLE);
					//显示竖线
					holder.v_shu.setVisibility(View.VISIBLE);
					// getToTime is multiplied by 1000L, so the value is passed on in milliseconds
					// and the product is computed as a long. A value of zero or less shows 00:00.
					// The min and miao entries are cast to String, so the map must hold strings
					// under those keys.
					HashMap<String, Object> hashMap = DateUtil.getTimeBymiao(xi.getXi().getToTime()*1000L);
					String time = null;
					if (hashMap!=null) {
						if (xi.getXi().getToTime()<=0) {
							time = "00:00";
						}else{
							time = (String) hashMap.get("min") +":"+(String) hashMap.get("miao");
						}
					}
					
					holder.tv_daojishi.setText(time);
				} else {
					// 不同意按钮不显示
					holder.btn_no_tongyi.setVisibility(View.GONE);
					// 同意按钮不显示
					holder.btn_tongyi.setVisibility(View.GONE);
					holder.tv_daojishi.setVisibility(View.GONE);
					holder.tv_daojishi_text.setVisibility(View.GONE);
					//不显示竖线
					holder.v_shu.setVisibility(View.GONE);
				}
				holder.btn_zhifu_zu.setVisibility(View.GONE);
				// 订单取消
				holder.tv_quxiao_dingdan.setVisibility(View.GONE);
				// 竖线
				holder.v_top.setVisibility(View.GONE);
				// 显示严式字样了
				holder.iv_yanshi.setVisibility(View.VISIBLE);
				// 叛约金
				holder.tv_weiyuejin.setVisibility(View.GONE);
				// 左上角的选字
				holder.btn_xuan.setVisibility(View.GONE);
				// 宣支付叛约金和支付严式租金 按钮都
				holder.btn_yanshi_qujin.setVisibility(View.GONE);
				// 延期
				holder.tv_zuqi_zi.setText("延期");
				// Types 2 and 3 label the time as the new return time and show only the end time.
				// Types 0, 1 and 4 show the full start-to-end range as the usage time.
				holder.tv_time.setText("新还车时间");
				// 时间区间
				if (xi.getXi().getEndTime()!=null&&!"".equals(xi.getXi().getEndTime())&&!"null".equals(xi.getXi().getEndTime())) {
					// Only the end time is formatted here, giving MM月dd日 and HH:mm without a
					// range.
					String end_time = DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime()+"","yyyy-MM-dd HH:mm");
					int kang2 = end_time.indexOf("-");
					end_time = end_time.substring(kang2+1, end_time.lastIndexOf("-")+3)
							+ "日 "+ end_time.substring(end_time.lastIndexOf("-")+3);
					end_time = end_time.replaceAll("-", "月");
					holder.tv_time_detail.setText(end_time);
				}else{
					holder.tv_time_detail.setText("");
				}
				// 计算租期 得出天 时 分
				if (xi.getXi().getStartTime() != null
						&& !"".equals(xi.getXi().getStartTime())
						&& !"null".equals(xi.getXi().getStartTime())
						&& xi.getXi().getEndTime() != null
						&& !"".equals(xi.getXi().getEndTime())
						&& !"null".equals(xi.getXi().getEndTime())) {
					// 计算租期 得出天 时 分
					HashMap<String, Object> map = DateUtil.timeDifference(DateUtil.getDateByShiJianChuo(xi.getXi()
											.getStartTime().toString()), DateUtil
											.getDateByShiJianChuo(xi.getXi().getEndTime().toString()));
					if (map != null) {
						// 天
						holder.tv_zuqi_tian.setText(map.get("day") + "");
						// 时
						holder.tv_zuqi_shi.setText(map.get("hour") + "");
						// 分
						holder.tv_zuqi_fen.setText(map.get("min") + "");
					}
				}
				// 租金
				holder.tv_zujin_zi.setText("延期租金");
				break;
				// 租客发起延时还车申请
			case 3:
				// 宣支付叛约金和支付严式租金 按钮都
				
				if (xi.getXi().getStatus() == 1) {
					// For an extension started by the renter, btn_yanshi_qujin is shown only at
					// status 1.
					holder.btn_yanshi_qujin.setVisibility(View.VISIBLE);
				}else{
					holder.btn_yanshi_qujin.setVisibility(View.GONE);
				}
				holder.tv_daojishi.setVisibility(View.GONE);
				holder.tv_daojishi_text.setVisibility(View.GONE);
				//不显示竖线
				holder.v_shu.setVisibility(View.GONE);
				holder.btn_zhifu_zu.setVisibility(View.GONE);
				// 不同意按钮不显示
				holder.btn_no_tongyi.setVisibility(View.GONE);
				// 同意按钮不显示
				holder.btn_tongyi.setVisibility(View.GONE);
				// 订单取消
				holder.tv_quxiao_dingdan.setVisibility(View.GONE);
				// 竖线
				holder.v_top.setVisibility(View.GONE);
				// 显示严式字样了
				holder.iv_yanshi.setVisibility(View.VISIBLE);
				// 叛约金
				holder.tv_weiyuejin.setVisibility(View.GONE);
				// 左上角的选字
				holder.btn_xuan.setVisibility(View.GONE);
				//延期
				holder.tv_zuqi_zi.setText("延期");
				holder.tv_time.setText("新还车时间");
				//时间区间
				if (xi.getXi().getEndTime()!=null&&!"".equals(xi.getXi().getEndTime())&&!"null".equals(xi.getXi().getEndTime())) {
					String end_time = DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime()+"","yyyy-MM-dd HH:mm");
					int kang2 = end_time.indexOf("-");
					end_time = end_time.substring(kang2+1, end_time.lastIndexOf("-")+3)
							+ "日 "+ end_time.substring(end_time.lastIndexOf("-")+3);
					end_time = end_time.replaceAll("-", "月");
					holder.tv_time_detail.setText(end_time);
				}else{
					holder.tv_time_detail.setText("");
				}
				//计算租期 得出天 时 分
				if (xi.getXi().getStartTime() != null
						&& !"".equals(xi.getXi().getStartTime())
						&& !"null".equals(xi.getXi().getStartTime())
						&& xi.getXi().getEndTime() != null
						&& !"".equals(xi.getXi().getEndTime())
						&& !"null".equals(xi.getXi().getEndTime())) {
					// 计算租期 得出天 时 分
					HashMap<String, Object> map = DateUtil.timeDifference(DateUtil.getDateByShiJianChuo(xi.getXi()
											.getStartTime().toString()), DateUtil
											.getDateByShiJianChuo(xi.getXi().getEndTime().toString()));
					if (map != null) {
						// 天
						holder.tv_zuqi_tian.setText(map.get("day") + "");
						// 时
						holder.tv_zuqi_shi.setText(map.get("hour") + "");
						// 分
						holder.tv_zuqi_fen.setText(map.get("min") + "");
					}
				}
				//租金
				holder.tv_zujin_zi.setText("延期租金");
				break;
				// 订单取消
			case 4:
				// For cancellations, the agree and disagree buttons, the prompt and the top line
				// are shown only at status 1.
				if (xi.getXi().getStatus() == 1) {
					// 不同意按钮显示
					holder.btn_no_tongyi.setVisibility(View.VISIBLE);
					// 同意按钮显示
					holder.btn_tongyi.setVisibility(View.VISIBLE);
					// 订单取消
					holder.tv_quxiao_dingdan.setVisibility(View.VISIBLE);
					// 竖线
					holder.v_top.setVisibility(View.VISIBLE);
				} else {
					// 不同意按钮不显示
					holder.btn_no_tongyi.setVisibility(View.GONE);
					// 同意按钮不显示
					holder.btn_tongyi.setVisibility(View.GONE);
					// 订单取消
					holder.tv_quxiao_dingdan.setVisibility(View.GONE);
					// 竖线
					holder.v_top.setVisibility(View.GONE);
				}
				if(xi.getXi().getStatus() == 7||xi.getXi().getStatus() == 8){
					// 订单取消
					holder.tv_quxiao_dingdan.setVisibility(View.GONE);
					// 竖线
					holder.v_top.setVisibility(View.GONE);
				}
				holder.tv_daojishi.setVisibility(View.GONE);
				holder.tv_daojishi_text.setVisibility(View.GONE);
				//不显示竖线
				holder.v_shu.setVisibility(View.GONE);
				// 左上角的选字
				holder.btn_xuan.setVisibility(View.GONE);
				// 宣支付叛约金和支付严式租金 按钮都
				holder.btn_yanshi_qujin.setVisibility(View.GONE);
				holder.btn_zhifu_zu.setVisibility(View.GONE);
				// 严式字样
				holder.iv_yanshi.setVisibility(View.GONE);
				// 叛约金
				holder.tv_weiyuejin.setVisibility(View.VISIBLE);
				holder.tv_weiyuejin.setText("");
				// Only statuses 1 and 2 set a prompt text. The prompt is visible only at status 1,
				// so at any other status the leftover text stays hidden.
				if (xi.getXi().getStatus() == 1) {
					holder.tv_quxiao_dingdan.setText("车主欲取消订单，是否同意？");
				}else if (xi.getXi().getStatus() == 2) {
					holder.tv_quxiao_dingdan.setText("租客欲取消订单，是否同意？");
				}
				if (xi.getXi().getBreachMoney()!=null&&!"".equals(xi.getXi().getBreachMoney())&&!"null".equals(xi.getXi().getBreachMoney())) {
					// Statuses 2 and 7 name the renter as the one who pays, and statuses 1 and 8
					// name the owner. A missing, empty or "null" amount is shown as 0.00. Any
					// other status leaves the breach text empty.
					if (xi.getXi().getStatus() == 7||xi.getXi().getStatus() == 2) {
						holder.tv_weiyuejin.setText("不同意取消订单，租客需要支付违约金￥"+xi.getXi().getBreachMoney());
					}else if (xi.getXi().getStatus() == 8||xi.getXi().getStatus() == 1) {
						holder.tv_weiyuejin.setText("不同意取消订单，车主需要支付违约金￥"+xi.getXi().getBreachMoney());
					}
				}else{
					if (xi.getXi().getStatus() == 7||xi.getXi().getStatus() == 2) {
						holder.tv_weiyuejin.setText("不同意取消订单，租客需要支付违约金￥0.00");
					}else if (xi.getXi().getStatus() == 8||xi.getXi().getStatus() == 1) {
						holder.tv_weiyuejin.setText("不同意取消订单，车主需要支付违约金￥0.00");
					}
				}
				
				
				//计算租期 得出天 时 分 
				if (xi.getXi().getStartTime() != null
						&& !"".equals(xi.getXi().getStartTime())
						&& !"null".equals(xi.getXi().getStartTime())
						&& xi.getXi().getEndTime() != null
						&& !"".equals(xi.getXi().getEndTime())
						&& !"null".equals(xi.getXi().getEndTime())) {
					// 计算租期 得出天 时 分
					HashMap<String, Object> map = DateUtil.timeDifference(
							DateUtil.getDateByShiJianChuo(xi.getXi()
									.getStartTime().toString()), DateUtil
									.getDateByShiJianChuo(xi.getXi()
											.getEndTime().toString()));
					if (map != null) {
						// 天
						holder.tv_zuqi_tian.setText(map.get("day") + "");
						// 时
						holder.tv_zuqi_shi.setText(map.get("hour") + "");
						// 分
						holder.tv_zuqi_fen.setText(map.get("min") + "");
					}
				}
				holder.tv_time.setText("用车时间");
				//时间区间
				if (xi.getXi().getStartTime() != null
						&& !"".equals(xi.getXi().getStartTime())
						&& !"null".equals(xi.getXi().getStartTime())
						&& xi.getXi().getEndTime() != null
						&& !"".equals(xi.getXi().getEndTime())
						&& !"null".equals(xi.getXi().getEndTime())) {
					String start_time = DateUtil.getDateByShiJianChuo(xi.getXi().getStartTime()
							.toString(),"yyyy-MM-dd HH:mm");
					String end_time = DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime()
							.toString(),"yyyy-MM-dd HH:mm");
					int kang1 = start_time.indexOf("-");// 得到第一个横杠索引
					int kang2 = end_time.indexOf("-");
					start_time = start_time.substring(kang1+1, start_time.lastIndexOf("-")+3) 
					+ "日 "+ start_time.substring(start_time.lastIndexOf("-")+3);
					start_time = start_time.replaceAll("-", "月");
					end_time = end_time.substring(kang2+1, end_time.lastIndexOf("-")+3)
					+ "日 "+ end_time.substring(end_time.lastIndexOf("-")+3);
					end_time = end_time.replaceAll("-", "月");
					holder.tv_time_detail.setText(start_time + "  至  "+ end_time);
				}else{
					holder.tv_time_detail.setText("");
				}
				
			}
			// The type and status row is made visible in both branches, because a recycled row may
			// come from either one.
			holder.layout_type_status.setVisibility(View.VISIBLE);
			// 设置请求类型
			switch (xi.getType()) {
			case 0:
				holder.tv_notice_type.setText("单个租车请求");
				break;
			case 1:
				holder.tv_notice_type.setText("批量租车请求");
				break;
			case 2:
				holder.tv_notice_type.setText("车主发起延时还车请求");
				break;
			case 3:
				holder.tv_notice_type.setText("租客发起延时还车请求");
				break;
			case 4: 
				holder.tv_notice_type.setText("订单取消");
				break;
			default:
				break;
			}
			// getStatus picks the label from the status code and the type. A code with no entry
			// gives an empty string, which clears the label on a recycled row. In the expired
			// branch the label is always (已过期) instead.
			String status = getStatus(xi.getXi().getStatus(), xi.getType());
			holder.tv_notice_status.setText(status);
		
		}else{
			// 账单已过期时  租车请求 延迟还车申请  叛约金 支付租金  支付严式租金按钮 都不显示
			holder.btn_zhifu_zu.setVisibility(View.GONE);
			// 不同意按钮不显示
			holder.btn_no_tongyi.setVisibility(View.GONE);
			// 同意按钮不显示
			holder.btn_tongyi.setVisibility(View.GONE);
			// 宣支付叛约金和支付严式租金 按钮都
			holder.btn_yanshi_qujin.setVisibility(View.GONE);
			// 订单取消
			holder.tv_quxiao_dingdan.setVisibility(View.GONE);
			// 竖线
			holder.v_top.setVisibility(View.GONE);
			// 严式字样
			holder.iv_yanshi.setVisibility(View.GONE);
			// 叛约金
			holder.tv_weiyuejin.setVisibility(View.GONE);
			// 左上角的选字
			holder.btn_xuan.setVisibility(View.GONE);
			
			holder.tv_daojishi.setVisibility(View.GONE);
			holder.tv_daojishi_text.setVisibility(View.GONE);
			//不显示竖线
			holder.v_shu.setVisibility(View.GONE);

			// 账单过期时 删除按钮显示
			holder.btn_delete.setVisibility(View.VISIBLE);
			holder.tv_paizhao.setTextColor(Color.parseColor("#acacac"));
			// Expired extension items (types 2 and 3) show only the new return time and label the
			// rent 延时租金. All other types show the full range with the usual labels.
			if (xi.getType()==2||xi.getType()==3) {
				holder.tv_time.setText("新还车时间");
				// 租期
				holder.tv_zuqi_zi.setText("延期");
				// 租金
				holder.tv_zujin_zi.setText("延时租金");
				// 时间区间
				if (xi.getXi().getStartTime() != null
						&& !"".equals(xi.getXi().getStartTime())
						&& !"null".equals(xi.getXi().getStartTime())
						&& xi.getXi().getEndTime() != null
						&& !"".equals(xi.getXi().getEndTime())
						&& !"null".equals(xi.getXi().getEndTime())) {
					String end_time = DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime()
							.toString(),"yyyy-MM-dd HH:mm");
					int kang2 = end_time.indexOf("-");
					end_time = end_time.substring(kang2+1, end_time.lastIndexOf("-")+3)
							+ "日 "+ end_time.substring(end_time.lastIndexOf("-")+3);
					end_time = end_time.replaceAll("-", "月");
					holder.tv_time_detail.setText(end_time);
				}else{
					holder.tv_time_detail.setText("");
				}
				if (xi.getXi().getStartTime() != null
						&& !"".equals(xi.getXi().getStartTime())
						&& !"null".equals(xi.getXi().getStartTime())
						&& xi.getXi().getEndTime() != null
						&& !"".equals(xi.getXi().getEndTime())
						&& !"null".equals(xi.getXi().getEndTime())) {
					// 计算租期 得出天 时 分
					HashMap<String, Object> map = DateUtil.timeDifference(DateUtil.getDateByShiJianChuo(xi.getXi()
											.getStartTime().toString()), DateUtil
											.getDateByShiJianChuo(xi.getXi().getEndTime().toString()));
					if (map != null) {
						// 天
						holder.tv_zuqi_tian.setText(map.get("day") + "");
						// 时
						holder.tv_zuqi_shi.setText(map.get("hour") + "");
						// 分
						holder.tv_zuqi_fen.setText(map.get("min") + "");
					}
				}
			}else{
				// 租期
				holder.tv_zuqi_zi.setText("租期");
				// 租金
				holder.tv_zujin_zi.setText("租金");
				// 时间区间
				if (xi.getXi().getStartTime() != null
						&& !"".equals(xi.getXi().getStartTime())
						&& !"null".equals(xi.getXi().getStartTime())
						&& xi.getXi().getEndTime() != null
						&& !"".equals(xi.getXi().getEndTime())
						&& !"null".equals(xi.getXi().getEndTime())) {
					String start_time = DateUtil.getDateByShiJianChuo(xi.getXi().getStartTime()
							.toString(),"yyyy-MM-dd HH:mm");
					String end_time = DateUtil.getDateByShiJianChuo(xi.getXi().getEndTime()
							.toString(),"yyyy-MM-dd HH:mm");
					int kang1 = start_time.indexOf("-");// 得到第一个横杠索引
					int kang2 = end_time.indexOf("-");
					start_time = start_time.substring(kang1+1, start_time.lastIndexOf("-")+3) 
					+ "日 "+ start_time.substring(start_time.lastIndexOf("-")+3);
					start_time = start_time.replaceAll("-", "月");
					end_time = end_time.substring(kang2+1, end_time.lastIndexOf("-")+3)
					+ "日 "+ end_time.substring(end_time.lastIndexOf("-")+3);
					end_time = end_time.replaceAll("-", "月");
					holder.tv_time_detail.setText(start_time + "  至  "+ end_time);
				}else{
					holder.tv_time_detail.setText("");
				}
				if (xi.getXi().getStartTime() != null
						&& !"".equals(xi.getXi().getStartTime())
						&& !"null".equals(xi.getXi().getStartTime())
						&& xi.getXi().getEndTime() != null
						&& !"".equals(xi.getXi().getEndTime())
						&& !"null".equals(xi.getXi().getEndTime())) {
					// 计算租期 得出天 时 分
					HashMap<String, Object> map = DateUtil.timeDifference(DateUtil.getDateByShiJianChuo(xi.getXi()
											.getStartTime().toString()), DateUtil
											.getDateByShiJianChuo(xi.getXi().getEndTime().toString()));
					if (map != null) {
						// 天
						holder.tv_zuqi_tian.setText(map.get("day") + "");
						// 时
						holder.tv_zuqi_shi.setText(map.get("hour") + "");
						// 分
						holder.tv_zuqi_fen.setText(map.get("min") + "");
					}
				}
			}
			
			holder.tv_time_detail.setTextColor(Color.parseColor("#acacac"));
			holder.tv_zuqi_tian.setTextColor(Color.parseColor("#acacac"));
			holder.tv_zuqi_shi.setTextColor(Color.parseColor("#acacac"));
			holder.tv_zuqi_fen.setTextColor(Color.parseColor("#acacac"));
			holder.tv_zuqi_tian.setTextColor(Color.parseColor("#acacac"));
			holder.tv_zuqi_shi.setTextColor(Color.parseColor("#acacac"));
			holder.tv_zuqi_fen.setTextColor(Color.parseColor("#acacac"));
			holder.tv_tian_zi.setTextColor(Color.parseColor("#acacac"));
			holder.tv_shi_zi.setTextColor(Color.parseColor("#acacac"));
			holder.tv_fen_zi.setTextColor(Color.parseColor("#acacac"));
			holder.tv_zujin.setTextColor(Color.parseColor("#acacac"));
			holder.tv_zujin_zi.setTextColor(Color.parseColor("#acacac"));
			holder.layout_type_status.setVisibility(View.VISIBLE);
			// 设置请求类型
			switch (xi.getType()) {
			case 0:
				holder.tv_notice_type.setText("单个租车请求");
				holder.tv_notice_status.setText("(已过期)");
				break;
			case 1:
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
			case 4: 
				holder.tv_notice_type.setText("订单取消信息请求");
				holder.tv_notice_status.setText("(已过期)");
				break;
			default:
				break;
			}
		}
		
		// 显示选
		holder.btn_xuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Listeners are attached again on every bind, so each one captures the item this
				// recycled row now shows, not the item it showed before.
				if (click != null) {
					click.xuan(xi);
				}
			}
		});
		// 宣支付叛约金和支付严式租金
		holder.btn_yanshi_qujin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (click != null) {
					click.zhifuyanshi_zunjin(xi);
				}
			}
		});
		// 不同意
		holder.btn_no_tongyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (click != null) {
					click.no_tongyi(xi);
				}
			}
		});
		// 同意
		holder.btn_tongyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (click != null) {
					click.tongyi(xi);
				}
			}
		});
		// 删除
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (click != null) {
					click.delete(xi);
				}
			}
		});
		// Tapping the layout_renter area calls tiao_cardetail with this row's item.
		holder.layout_renter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (click != null) {
					click.tiao_cardetail(xi);
				}
			}
		});
		
		holder.btn_zhifu_zu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (click != null) {
					click.zhifu_zujin(xi);
				}
			}
		});
		return convertView;
	}
	
	
	/**
	 * status 老的状态码  type 变化后的问题
	 * @param status
	 * @param type
	 * @return
	 */
	private String getStatus(int status, int type) {
		// Type 4 (cancellation) has its own table covering codes 0 to 9. Every other type shares
		// one table that covers only 0, 1, 2, 5, 6 and 9. Any other code returns the empty string.
		String statusS = "";
		switch (type) {
		case 4:
			switch (status) {
			case 0:
				statusS = "(订单未支付)";
				break;
			case 1:
				statusS = "(租客消息无应答)";//取消订单通知
				break;
			case 2:
				statusS = "(车主消息无应答)";//取消订单通知
				break;
			case 3:
				statusS = "(已被租客拒绝)";//取消订单通知
				break;
			case 4:
				statusS = "(已被车主拒绝而)";//取消订单通知
				break;
			case 5:
				statusS = "(已被租客同意)";//取消订单通知
				break;
			case 6:
				statusS = "(已被车主同意)";//取消订单通知
				break;
			case 7:
				statusS = "(租客强行取消订单)";//取消订单通知
				break;
			case 8:
				statusS = "(车主强行取消订单)";//取消订单通知
				break;
			case 9:
				statusS = "(取消订单)";//取消订单通知
				break;
			default:
				break;
			}
			break;
		default:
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
			case 5:
				statusS = "(租客再次确认)";
				break;
			case 6:
				statusS = "(已被租客拒绝)";
				break;
			case 9:
				statusS = "(取消订单)";
				break;
			default:
				break;
			}
			break;
		}
		return statusS;
	}

	/**
	 * Holds the row's views. They are looked up once when the row is inflated and kept as the
	 * row's tag, so rebinding skips findViewById.
	 */
	class ViewHolder {

		/**
		 * 头像
		 */
		ImageView iv_touxiang;
		/**
		 * 车名
		 */
		TextView tv_chename;
		/**
		 * 车牌
		 */
		TextView tv_paizhao;
		/**
		 * 时间
		 */
		TextView tv_time;
		/**
		 * 计入时间
		 */
		TextView tv_time_detail;
		/**
		 * 租期
		 */
		TextView tv_zuqi_zi;
		/**
		 * 天
		 */
		TextView tv_tian_zi;
		/**
		 * 时
		 */
		TextView tv_shi_zi;
		/**
		 * 分
		 */
		TextView tv_fen_zi;
		TextView tv_zuqi_tian;
		TextView tv_zuqi_shi;
		TextView tv_zuqi_fen;
		/**
		 * 租金
		 */
		TextView tv_zujin;
		TextView tv_zujin_zi;
		ColorStateList paizhaoColors, zujinZiColors;
		/**
		 * 不同意按钮
		 */
		Button btn_no_tongyi;
		/**
		 * 同意按钮
		 */
		Button btn_tongyi;
		/**
		 * 叛约金
		 */
		TextView tv_weiyuejin;
		/**
		 * 竖线
		 */
		View v_top;
		/**
		 * 严实字样
		 */
		ImageView iv_yanshi;
		/**
		 * 宣支付叛约金和支付严式租金
		 */
		Button btn_yanshi_qujin;
		/**
		 * 标签订单
		 */
		TextView tv_quxiao_dingdan;
		/**
		 * 删除取消
		 */
		Button btn_delete;
		/**
		 * 选
		 */
		Button btn_xuan;
		/**
		 * 类型与状态
		 */
		LinearLayout layout_type_status;
		TextView tv_notice_type;
		TextView tv_notice_status;
		// 多个标记 进去看详细 车辆详情
		LinearLayout layout_renter;
		
		//支付租金
		Button btn_zhifu_zu;
		
		TextView tv_group;
		
		//倒计时 时间
		TextView tv_daojishi;
		//倒计时 文本
		TextView tv_daojishi_text;
		//倒计时竖线
		View v_shu;
	}

	/**
	 * Callbacks for the row's buttons and the layout_renter area. Each one receives the item the
	 * row was bound to when it was tapped.
	 */
	public interface ZukebtnOnClickListener {
		public void xuan(XiaoXiList xi);

		public void zhifuyanshi_zunjin(XiaoXiList xi);
		
		public void no_tongyi(XiaoXiList xi);
		
		public void tongyi(XiaoXiList xi);
		
		public void delete(XiaoXiList xi);
		
		public void tiao_cardetail(XiaoXiList xi);
		
		public void zhifu_zujin(XiaoXiList xi);
	}
}
