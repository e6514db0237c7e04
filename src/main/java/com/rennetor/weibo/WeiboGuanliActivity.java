package com.rennetor.weibo;

/**
 * 微博帐号管理。
 */
public class WeiboGuanliActivity extends com.ellavel.weibo.WeiboGuanliActivity {
}
