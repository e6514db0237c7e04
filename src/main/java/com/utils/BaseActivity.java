/*
 * Steps a screen implements: find views, update, listen, load by type, refresh.
 */
package com.utils;

/**
 * 界面的统一步骤：找控件、更新、加监听、按类型取数据、刷新
 */
public interface BaseActivity {
	public void findView();

	public void update();

	public void addListener();

	public void initData(String type);

	public void reflash();
}
