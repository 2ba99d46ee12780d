/*
 * Builds a notice request and serialises it with Gson, which reads the private fields by
 * reflection, so the JSON keys are type, requestType and a nested param object with noticeType,
 * status, order and orderId.
 */
package cn.teldevio.chesudi.entity;

import com.google.gson.Gson;

public class NoticeRequestParam{
	private int type;
	private Param param;
	private int requestType;
	
	public NoticeRequestParam(int type,String noticeType,String status,String order,String orderId){
		this.type = type;
		param = new Param(noticeType, status, order, orderId);
	}
	
	/**
	 * The constructor leaves requestType at 0; this factory is the only place that sets it.
	 */
	public static NoticeRequestParam buildNewZukeYaoyueParams(int type,int requestType,String noticeType,String status,String order,String orderId){
		NoticeRequestParam newZukeYaoyueParams = new NoticeRequestParam(type,noticeType,status,order,orderId);
		newZukeYaoyueParams.requestType = requestType;
		return newZukeYaoyueParams;
	}
	
	private class Param{
		private String noticeType;
		private String status;
		private String order;
		private String orderId;
		
		public Param(String noticeType,String status,String order,String orderId){
			this.noticeType = noticeType;
			this.status = status;
			this.order = order;
			this.orderId = orderId;
		}
	}
	
	public String getJson(){
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
