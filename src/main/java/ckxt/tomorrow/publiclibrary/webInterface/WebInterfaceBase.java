/*
 * Gives every interface class one static WebInterfaceCore, created once when this class
 * initializes and shared by all subclasses.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

public abstract class WebInterfaceBase {
	protected static WebInterfaceCore core = new WebInterfaceCore();
}
