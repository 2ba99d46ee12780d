/*
 * Key names RFResponse reads inside "result" for service code and message.
 */
package cn.teldevio.project.finals;

public class RFLibConstant {

	public static final String SERVICE_CODE="code";
	public static final String SERVICE_MSG="msg";
	
}
