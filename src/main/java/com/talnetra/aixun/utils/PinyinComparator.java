/*
 * Orders friends by the first letter of their pinyin, case-insensitively.
 */
package com.talnetra.aixun.utils;

import com.talnetra.aixun.models.UserFriendModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator<UserFriendModel> {

	@Override
	public int compare(UserFriendModel lhs, UserFriendModel rhs) {
		int result = 0;
		
		String lhsPinyin = lhs.getPinyin(); 
		String rhsPinyin = rhs.getPinyin();
		// Blank pinyin sorts ahead of any non-blank pinyin; a null pinyin throws in isEmpty.
		if( isEmpty(lhsPinyin) && isEmpty(rhsPinyin) ){
			result = 0;
		}else if( isEmpty(lhsPinyin) ){
			result = -1;
		}else if( isEmpty(rhsPinyin) ){
			result = 1;
		}else{
			String lhsInitial = "",rhsInitial = "";
			try{
				lhsInitial = lhs.getPinyin().toUpperCase().substring(0,1);
				rhsInitial = rhs.getPinyin().toUpperCase().substring(0,1);
			}catch( Exception e ){
				
			}
			// Only initials are compared, so "zhang" and "zhou" compare equal and keep the order
			// the sort gives equal elements.
			result = lhsInitial.compareTo(rhsInitial);
		}
		
		return result;
		
	}

	private boolean isEmpty( String str ){
		boolean empty = "".equals(str.trim());
		return empty;
	}

}
