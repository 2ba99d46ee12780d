/*
 * Immutable pair of a state code and an XiaoXiList, both fixed by the constructor.
 */
package cn.teldevio.chesudi.entity;

public class ChezhuYaoyue {
	private int state;
	private XiaoXiList msgWithType;
	
	public ChezhuYaoyue(XiaoXiList msg, int state){
		msgWithType = msg;
		this.state = state;
	}
	
	public XiaoXiList getMsgWithType(){
		return msgWithType;
	}
	
	public int getState(){
		return state;
	}
}
