// Stand-in for the EaseUI library (Hyphenate chat UI kit): com.hyphenate.easeui.utils.EaseCommonUtils
// (only setUserInitialLetter; the initial letter comes from the app's FirstLetterUtil).
package com.hyphenate.easeui.utils;

import com.hyphenate.easeui.domain.EaseUser;
import com.taltetia.util.FirstLetterUtil;

public class EaseCommonUtils {
	/** A-Z from the nick (pinyin initial for Chinese), else "#". */
	public static void setUserInitialLetter(EaseUser user) {
		user.setInitialLetter(FirstLetterUtil.getFirstLetter(user.getNick()));
	}
}
