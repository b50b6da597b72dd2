/*
 * Builds request paths from relative segments; SERVER starts empty and, not being final, can be
 * set at run time as the base.
 */
package cn.selrilor.applib.constants;

public class URLs {

	public static String SERVER =  "";
	
	public static final String TOPIC = "topic/";
	
	public static final String REPLY = "reply/";
	
	public static final String FORUM = "forum/";
	
	public static final String PAY = "pay/";
	
	public static final String PAY_RECHARGE = PAY+"recharge";
	
	public static final String PAY_PAYPAL_VERIFY = PAY+"paypal/verify";
	
}
