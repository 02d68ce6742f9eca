/*
 * User plugin: login, login state, user id, versions, plugin id and named-function support.
 */
package com.elravik.framework;

public interface InterfaceUser {
	void login();
	boolean isLogined();
	String getUserID();
	void setDebugMode(boolean debug);
	String getPluginVersion();
	String getSDKVersion();
	String getPluginId();
	boolean isSupportFunction(String functionName);
}
