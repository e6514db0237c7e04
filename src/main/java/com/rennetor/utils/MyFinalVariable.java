/*
 * Shared int codes: the screen a page was opened from (0, 1, 2), result code 101, and the
 * baby-info states 1 to 3.
 */
package com.rennetor.utils;

public class MyFinalVariable {

	public static final int FROM_INIT = 0;// 来自init界面
	public static final int FROM_SETTING = FROM_INIT + 1;// 来自更多设置界面
	public static final int FROM_BABYACTIVITY = FROM_INIT + 2;

	public static final int RESULT_CODE_BABYINFO = 101;// 界面跳转Result参数

	public static final int BABYINFO_HUAIYUN = 1;// 怀孕
	public static final int BABYINFO_HAS = BABYINFO_HUAIYUN + 1;// 已有宝宝
	public static final int BABYINFO_NO = BABYINFO_HUAIYUN + 2;// 不愿意说
}
