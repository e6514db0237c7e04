package com.rennetor.utils;

import com.utils.cache.PerfHelper;

/**
 * 与PerfHelper同一存储、同样的静态方法
 */
public class MyPerfHelper extends PerfHelper {
}
