package com.rennetor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/**
	 * One shared formatter; SimpleDateFormat keeps parsing state, so these helpers should not run
	 * concurrently on several threads.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public static String getDateString(Date d) {
		return sdf.format(d);
	}

	public static Date getDate(String s) {
		Date date = null;
		try {
			date = sdf.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
			String[] arrs = s.split("-");
			int sy = Integer.parseInt(arrs[0]);
			int sm = Integer.parseInt(arrs[1]);
			int sd = Integer.parseInt(arrs[2]);
			// The Date constructor takes years since 1900 and a zero-based month, so "2014-03-05"
			// becomes new Date(114, 2, 5), at midnight local time.
			Date sDate = new Date(sy - 1900, sm - 1, sd);
			Calendar sCalendar = Calendar.getInstance();
			sCalendar.setTime(sDate);
			date = sCalendar.getTime();
		}
		return date;
	}

	/**
	 * * 在指定日期上按日历字段加上间隔，计算结束日期 *
	 * 
	 * @param tDate
	 *            开始日期 String yyyy-MM-dd *
	 * @param CalendarColumn
	 *            Calendar 字段 *
	 * @param tInterval
	 *            间隔数 *
	 * @return 返回计算出来的结束日期 String yyyy-MM-dd *
	 */
	public static String calculateEndDate(String tDate, int CalendarColumn,
			int tInterval) {
		// CalendarColumn is a Calendar field; birthDay passes YEAR and MONTH. Calendar.add
		// clamps the day, so "2014-01-31" plus one month gives "2014-02-28".
		String[] arrs = tDate.split("-");
		int sy = Integer.parseInt(arrs[0]);
		int sm = Integer.parseInt(arrs[1]);
		int sd = Integer.parseInt(arrs[2]);
		Date sDate = new Date(sy - 1900, sm - 1, sd);
		Calendar sCalendar = Calendar.getInstance();
		sCalendar.setTime(sDate);
		sCalendar.add(CalendarColumn, tInterval);
		return sdf.format(sCalendar.getTime());
	}

	/**
	 * * 计算两个时间之间的时间间隔 *
	 * 
	 * @param t1d
	 *            开始日期 String yyyy-MM-dd *
	 * @param t2d
	 *            结束日期 String yyyy-MM-dd *
	 * @param type
	 *            间隔单位 Y/y 年, M/m 月, D/d 天 *
	 * @return 间隔数，开始日期大于结束日期时为负数 *
	 */
	public static int calInterval(String t1d, String t2d, String type) {
		String[] arrs = t1d.split("-");
		int sy = Integer.parseInt(arrs[0]);
		int sm = Integer.parseInt(arrs[1]);
		int sd = Integer.parseInt(arrs[2]);
		Date sDate = new Date(sy - 1900, sm - 1, sd);
		String[] arre = t2d.split("-");
		int ey = Integer.parseInt(arre[0]);
		int em = Integer.parseInt(arre[1]);
		int ed = Integer.parseInt(arre[2]);
		Date eDate = new Date(ey - 1900, em - 1, ed);
		int interval = 0;
		/**
		 * 让开始日期始终小于结束日期，最后根据比较结果而返回正数或负数
		 */
		boolean reversed = false;
		if (DateUtils.compareDate(sDate, eDate) > 0) {
			Date dTest = sDate;
			sDate = eDate;
			eDate = dTest;
			reversed = true;
		}
		Calendar sCalendar = Calendar.getInstance();
		sCalendar.setTime(sDate);
		int sYears = sCalendar.get(Calendar.YEAR);
		int sMonths = sCalendar.get(Calendar.MONTH);
		int sDays = sCalendar.get(Calendar.DAY_OF_YEAR);
		Calendar eCalendar = Calendar.getInstance();
		eCalendar.setTime(eDate);
		int eYears = eCalendar.get(Calendar.YEAR);
		int eMonths = eCalendar.get(Calendar.MONTH);
		int eDays = eCalendar.get(Calendar.DAY_OF_YEAR);
		if (DateUtils.cTrim(type).equals("Y")
				|| DateUtils.cTrim(type).equals("y")) {
			// Only months are compared, not days, so "2013-05-20" to "2014-05-10" counts as 1
			// year.
			interval = eYears - sYears;
			// 结束月份早于开始月份时不足一年
			if (eMonths < sMonths) {
				interval--;
			}
		} else if (DateUtils.cTrim(type).equals("M")
				|| DateUtils.cTrim(type).equals("m")) {
			// Counts calendar months only; "2014-01-31" to "2014-02-01" gives 1.
			interval = (eYears - sYears) * 12;
			interval += (eMonths - sMonths);
		} else if (DateUtils.cTrim(type).equals("D")
				|| DateUtils.cTrim(type).equals("d")) {
			// 365 per year, plus the day-of-year difference, plus one per leap year from sYears up
			// to eYears. 2012-03-01 (day 61) to 2013-03-01 (day 60) gives 365 - 1 + 1 = 365.
			interval = (eYears - sYears) * 365;
			interval += (eDays - sDays);
			// 判断间隔的年中包含的闰年个数 原则上只有 sy 到 ey 之间的闰年才对间隔的天数 造成影响,sy 与 ey相等时不会进入循环
			for (int i = sYears; i < eYears; ++i) {
				if (isLeapYear(i))
					interval++;
			}
		}

		if (reversed) {
			interval = -interval;// 当开始日期大于结束日期时，返回负数
		}
		return interval;
	}

	/**
	 * * 比较两个日期的大小 可以精确到年月日时分秒 如果sDate > eDate，返回整数 如果sDate = eDate， 返回0 如果sDate <
	 * eDate， 返回负数或-1
	 * 
	 * @param sDate
	 *            开始日期 Date 一个Date型日期 *
	 * @param eDate
	 *            结束日期 Date 一个Date型日期 *
	 * @return int 根据比较结果返回相应值 *
	 */
	public static int compareDate(Date sDate, Date eDate) {
		Calendar sC = Calendar.getInstance();
		sC.setTime(sDate);
		Calendar eC = Calendar.getInstance();
		eC.setTime(eDate);
		return sC.compareTo(eC);
	}

	/**
	 * * 判断一个年份是否是闰年 *
	 * 
	 * @param years
	 *            年份 *
	 * @return
	 */
	private static boolean isLeapYear(int years) {
		// Gregorian rule: 2000 is a leap year, 1900 is not.
		return years % 400 == 0 || (years % 4 == 0 && years % 100 != 0);
	}

	/**
	 * 去除字符转两边的空格键
	 * 
	 * @param tStr
	 *            String
	 * @return String
	 */
	public static String cTrim(String tStr) {
		String ttStr = "";
		if (tStr != null)
			ttStr = tStr.trim();
		return ttStr;
	}

	/** 获取宝宝标题栏显示内容 **/
	public static String getBabyTitle(String day, String birth) {
		// Days from day to birth: negative means birth is already past, zero is the birth day, and
		// positive means birth is treated as the due date.
		int interval = calInterval(day, birth, "d");
		if (interval < 0) {
			// 出生
			return birthDay(day, birth);
		} else if (interval == 0) {
			return "宝宝出生了！";
		}
		// 孕期
		return yunQi(day, birth);
	}

	private static String birthDay(String day, String birth) {
		String[] dayParts = day.split("-");
		String[] birthParts = birth.split("-");
		int m1 = Integer.parseInt(dayParts[1]);
		int m2 = Integer.parseInt(birthParts[1]);
		int d1 = Integer.parseInt(dayParts[2]);
		int d2 = Integer.parseInt(birthParts[2]);

		StringBuilder str = new StringBuilder(MyPerfHelper.getStringData("baby_name"));
		// Age is peeled off in steps: whole years from birth, then months from birth plus y years,
		// then days from that date plus m months.
		int y = calInterval(birth, day, "y");
		// calInterval already takes off the year for an earlier month; an earlier day in the
		// birth month takes it off here.
		if (m1 == m2 && d1 < d2) {
			y--;
		}
		String bm = calculateEndDate(birth, Calendar.YEAR, y);
		int m = calInterval(bm, day, "m");
		if (d1 < d2) {
			m--;
		}
		String bd = calculateEndDate(bm, Calendar.MONTH, m);
		int d = calInterval(bd, day, "d");
		if(m<0) m=m*-1;
		if(y<0) y=y*-1;
		if(d<0) d=d*-1;
		if (y > 0 && m == 0 && d == 0) {
			// 起名小宝宝1周岁了
			str.append(y + "周岁了");
			return str.toString();
		}
		if (y > 0) {
			str.append(y + "岁");
		}
		// Under 3 shows months and days, 3 to 5 shows months and a week bucket, and 6 and over
		// shows months only.
		if (y < 3) {
			if (y > 0) {
				// 起名小宝宝1岁1个月0天了
				if (m > 0 && d == 0) {
					str.append(m + "个月了");
				} else if (m > 0) {
					str.append(m + "个月零" + d + "天了");
				} else {
					str.append("零"+d + "天了");
				}
			} else {
				if (m > 0 && d == 0) {
					// 起名小宝宝1个月0天了
					if(m==1){
						str.append("满月了");
					}else{
						str.append(m + "个月了");
					}
				} else if (m > 0) {
					// 起名小宝宝1个月0天了
					str.append(m + "个月零" + d + "天了");
				} else {
					str.append("出生第"+d + "天了");
				}
			}
		} else if (y < 6) {
			if (m > 0) {
				str.append(m + "个月");
			}
			if (d >= 1 && d <= 7) {
				str.append("零1周了");
			} else if (d >= 8 && d <= 14) {
				str.append("零2周了");
			} else if (d >= 15 && d <= 21) {
				str.append("零3周了");
			} else {
				str.append("零4周了");
			}
		} else {
			if (m > 0) {
				str.append(m + "个月了");
			}
		}

		return str.toString();
	}

	private static String yunQi(String day, String birth) {
		StringBuilder str = new StringBuilder("您处在孕期");
		int d = calInterval(birth, day, "d");
		if (d < 0) {
			d = d * -1;
		}
		// Full term is taken as 280 days before the due date. With 100 days left, 180 have
		// elapsed, shown as 第25周第5天.
		int week = (280 - d) / 7;
		int days = (280 - d) % 7;
		if (week > 0) {
			str.append("第" + week + "周");
		}
		if (days > 0) {
			str.append("第" + days + "天");
		}
		return str.toString();
	}
}
