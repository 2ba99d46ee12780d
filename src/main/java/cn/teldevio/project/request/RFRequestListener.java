package cn.teldevio.project.request;

public interface RFRequestListener {
	public void onRequestStart();

	public void onRequestFailure();

	/**
	 * Also called when the body is empty or not JSON; the response then holds an empty object.
	 */
	public void onRequestSuccess(RFResponse response);

}
