/*
 * Formats a creation time given as a millisecond string into a chat-style Chinese timestamp. It
 * splits the time into calendar fields, compares them with today, and picks a format: a
 * time-of-day band for today, "yesterday" for the day before, a weekday name for two to six days
 * back, and the full year-month-day otherwise.
 */
package com.talnetra.aixun.utils;

import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	
	public String getDate( String creatTime ){
		// The log argument is built even when logging is off, so a non-numeric, non-empty
		// creatTime already throws NumberFormatException here.
		LDebug.d("", "时间--1--->"+creatTime+"|"+(StringUtil.isStrEmpty(creatTime) ? "" : (new Date(Long.valueOf(creatTime))).toLocaleString()));
		Calendar creatCal = Calendar.getInstance();
		// An empty time is replaced by the current time, so it is formatted as today.
		if( StringUtil.isStrEmpty(creatTime) ){
			creatTime = Long.toString(System.currentTimeMillis());
		}
		LDebug.d("", "时间--2--->"+creatTime);
		creatCal.setTimeInMillis(Long.parseLong(creatTime));
		int creat_year = creatCal.get(Calendar.YEAR);
		int creat_month = creatCal.get(Calendar.MONTH)+1;
		int creat_day = creatCal.get(Calendar.DAY_OF_MONTH);
		int creat_hour = creatCal.get(Calendar.HOUR_OF_DAY);
		int creat_mins = creatCal.get(Calendar.MINUTE);
		String creat_minStr = "";
		// Minutes are zero-padded to two digits but hours are not, so 9:05 stays "9:05".
		if( creat_mins < 10 ){
			creat_minStr = "0"+creat_mins;
		}else{
			creat_minStr = Integer.toString(creat_mins);
		}
		// Converts Calendar's Sunday=1..Saturday=7 into Monday=1..Sunday=7, e.g. Sunday gives
		// 1-1=0, which becomes 7.
		int creak_week = creatCal.get(Calendar.DAY_OF_WEEK)-1;
		if( creak_week == 0 ){
			creak_week = 7;
		}
		
		Calendar nowCal = Calendar.getInstance();
		int now_year = nowCal.get(Calendar.YEAR);
		int now_month = nowCal.get(Calendar.MONTH)+1;
		int now_day = nowCal.get(Calendar.DAY_OF_MONTH);
		// A different year, or a later month or day in this year, gets the full date; e.g. 31
		// December seen on 1 January shows the full date, not "yesterday".
		if( creat_year != now_year || (creat_year == now_year && creat_month > now_month) || ( creat_year == now_year && creat_month == now_month && creat_day > now_day)   ){//不同年份或未来时间
			StringBuffer strBuf = new StringBuffer();
			strBuf.append(creat_year+"年"+creat_month+"月"+creat_day+"日");
			strBuf.append(" "+creat_hour+":"+creat_minStr);
			LDebug.d("", "return 1 ------>"+strBuf.toString());
			return strBuf.toString();
		}else if( creat_year == now_year ){
			// Day-of-year numbers are compared because the year is the same here, so their
			// difference is the number of days back.
			int creat_day_num = creatCal.get(Calendar.DAY_OF_YEAR);
			int now_day_num = nowCal.get(Calendar.DAY_OF_YEAR);
			
			if( creat_day_num == now_day_num ){//当天内
				
				StringBuffer sbBuffer = new StringBuffer();
				// Hours 0-4 are early morning, 5-11 morning and 12-23 afternoon; e.g. 14:05 today
				// gives the afternoon prefix with "14:05".
				if( creat_hour >= 0 && creat_hour < 5 ){
					sbBuffer.append("凌晨 "+creat_hour+":"+creat_minStr);
				}else if( creat_hour >= 5 && creat_hour < 12 ){
					sbBuffer.append("上午 "+creat_hour+":"+creat_minStr);
				}else if( creat_hour >= 12 && creat_hour <= 23 ){
					sbBuffer.append("下午 "+creat_hour+":"+creat_minStr);
				}
				LDebug.d("", "return 2 ------>"+sbBuffer.toString());
				return sbBuffer.toString();
				
			}else if( now_day_num - creat_day_num == 1 ){//相差1天
				StringBuffer sbBuffer = new StringBuffer();
				sbBuffer.append("昨天 "+creat_hour+":"+creat_minStr);
				LDebug.d("", "return 3 ------>"+sbBuffer.toString());
				return sbBuffer.toString();
			}else if( now_day_num - creat_day_num > 1 && now_day_num - creat_day_num < 7 ){//相差2天-相差6天
				
				StringBuffer sbBuffer = new StringBuffer();
				String creak_week_str = "";
				switch( creak_week ){
				case 1:
					creak_week_str = "一";
					break;
				case 2:
					creak_week_str = "二";
					break;
				case 3:
					creak_week_str = "三";
					break;
				case 4:
					creak_week_str = "四";
					break;
				case 5:
					creak_week_str = "五";
					break;
				case 6:
					creak_week_str = "六";
					break;
				case 7:
					creak_week_str = "日";
					break;
				}
				LDebug.d("", "return 4 ------>"+sbBuffer.toString());
				sbBuffer.append("星期"+creak_week_str+" "+creat_hour+":"+creat_minStr);
				return sbBuffer.toString();
			}else{
				
				StringBuffer sbBuffer = new StringBuffer();
				sbBuffer.append(creat_year+"年"+creat_month+"月"+creat_day+"日"+" "+creat_hour+":"+creat_minStr);
				LDebug.d("", "return 5 ------>"+sbBuffer.toString());
				return sbBuffer.toString();
			}
			
		}else{
			StringBuffer strBuf = new StringBuffer();
			strBuf.append(creat_year+"-"+creat_month+"-"+creat_day+" "+creat_hour+":"+creat_minStr);
			LDebug.d("", "return 6 ------>"+strBuf.toString());
			return strBuf.toString();
		}
	}

}
