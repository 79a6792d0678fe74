/*
 * Holds integer result codes: 0 for success, 101 for not logged in, and 100 shared by Fail and
 * InvalidParameters.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

public class WebInterfaceCode
{
	public static final int Success =  0;
	public static final int Fail =100;
	public static final int NotLoggedIn = 101;
	public static final int InvalidParameters = 100;
}
