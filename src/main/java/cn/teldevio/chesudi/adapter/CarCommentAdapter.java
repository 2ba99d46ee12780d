/*
 * Shows car comments in a ListView: setList keeps a reference to the given list and ignores null,
 * and getView binds each CarComment to a recycled row with avatar, nickname, date and comment
 * text. Each field counts as missing when it is null, empty or the literal text null, and a
 * missing field clears its view so a recycled row never shows stale data. setList does not notify
 * the view, so the caller must refresh it.
 */
package cn.teldevio.chesudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.customview.CircleImageView;
import cn.teldevio.chesudi.entity.CarComment;
import cn.teldevio.project.utils.DateUtil;

import java.util.ArrayList;

/**
 * 车辆评论列表的适配器
 */
public class CarCommentAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<CarComment> list;
	public CarCommentAdapter(Context context) {
		this.mContext = context;
		list=new ArrayList<CarComment>();
	}
	public void setList(ArrayList<CarComment> list) {
		if (list!=null) {
			this.list=list;
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index rather than the CarComment.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.carcomment_listview_item,null);
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_desc=(TextView) convertView.findViewById(R.id.tv_desc);
			holder.iv_touxiang=(CircleImageView) convertView.findViewById(R.id.iv_touxiang);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		CarComment carComment = list.get(position);
		//头像
		if(carComment.getHeadUrl()!=null&&!"".equals(carComment.getHeadUrl())&&!"null".equals(carComment.getHeadUrl())){
			// The avatar is loaded through the shared BitmapHelper utilities; without a URL the
			// drawable is cleared so the previous row's picture does not remain.
			BitmapHelper.getBaseBitmapUtils().display(holder.iv_touxiang,carComment.getHeadUrl()+"");
		}else{
			holder.iv_touxiang.setImageDrawable(null);
		}
		//用户名
		if(carComment.getNickname()!=null&&!"".equals(carComment.getNickname())&&!"null".equals(carComment.getNickname())){
			holder.tv_name.setText(carComment.getNickname()+"");
		}else{
			holder.tv_name.setText("");
		}
		//时间
		if(carComment.getCommentTime()!=null&&!"".equals(carComment.getCommentTime())&&!"null".equals(carComment.getCommentTime())){
			// The comment time is handed to DateUtil.getDateByShiJianChuo and shown in yyyy-MM-dd
			// form.
			String commentTime = DateUtil.getDateByShiJianChuo(carComment.getCommentTime(),"yyyy-MM-dd");
			holder.tv_time.setText(commentTime);
		}else{
			holder.tv_time.setText("");
		}
		//评论
		if(carComment.getComment()!=null&&!"".equals(carComment.getComment())&&!"null".equals(carComment.getComment())){
			holder.tv_desc.setText(carComment.getComment()+"");
		}else{
			holder.tv_desc.setText("");
		}
		return convertView;
	}
	class ViewHolder{
		TextView tv_name,	//用户名
		tv_time,				//评论时间
		tv_desc;			//评论
		CircleImageView iv_touxiang;
	}
}
