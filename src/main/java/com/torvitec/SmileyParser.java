/*
 * The constructor pairs each text of R.array.default_smiley_texts with the drawable at the same
 * index and compiles one alternation pattern from all texts. replace then lays an ImageSpan over
 * every match, keeping the original characters underneath.
 */
package com.torvitec;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the smiley texts of R.array.default_smiley_texts into the face_* images, in the order of
 * that array.
 */
public class SmileyParser {
	/**
	 * Some face numbers are absent from this list, so index i is not face_i; texts and images pair
	 * by position only. The list must be at least as long as the text array, or the constructor
	 * throws.
	 */
	static final int[] DEFAULT_SMILEY_RES_IDS = {
		R.drawable.face_01, R.drawable.face_02, R.drawable.face_03, R.drawable.face_04, R.drawable.face_06, R.drawable.face_07,
		R.drawable.face_08, R.drawable.face_09, R.drawable.face_10, R.drawable.face_11, R.drawable.face_12, R.drawable.face_13,
		R.drawable.face_14, R.drawable.face_15, R.drawable.face_16, R.drawable.face_17, R.drawable.face_18, R.drawable.face_19,
		R.drawable.face_20, R.drawable.face_21, R.drawable.face_22, R.drawable.face_23, R.drawable.face_25, R.drawable.face_26,
		R.drawable.face_27, R.drawable.face_28, R.drawable.face_29, R.drawable.face_30, R.drawable.face_31, R.drawable.face_32,
		R.drawable.face_33, R.drawable.face_34, R.drawable.face_35, R.drawable.face_36, R.drawable.face_37, R.drawable.face_38,
		R.drawable.face_39, R.drawable.face_40, R.drawable.face_41, R.drawable.face_42, R.drawable.face_43, R.drawable.face_44,
		R.drawable.face_45, R.drawable.face_46, R.drawable.face_47, R.drawable.face_48, R.drawable.face_49, R.drawable.face_50,
		R.drawable.face_51, R.drawable.face_52, R.drawable.face_53, R.drawable.face_54, R.drawable.face_55, R.drawable.face_56,
		R.drawable.face_57, R.drawable.face_59, R.drawable.face_60, R.drawable.face_61, R.drawable.face_62, R.drawable.face_63,
		R.drawable.face_64, R.drawable.face_65, R.drawable.face_66, R.drawable.face_67, R.drawable.face_68, R.drawable.face_69,
		R.drawable.face_70, R.drawable.face_71, R.drawable.face_72, R.drawable.face_73, R.drawable.face_74, R.drawable.face_75,
		R.drawable.face_76, R.drawable.face_77, R.drawable.face_78, R.drawable.face_79, R.drawable.face_80, R.drawable.face_81,
		R.drawable.face_82, R.drawable.face_83, R.drawable.face_84, R.drawable.face_85, R.drawable.face_86, R.drawable.face_88,
		R.drawable.face_89,
	};

	private Context mContext;
	private Pattern mPattern;
	private HashMap<String, Integer> mSmileyToRes = new HashMap<String, Integer>();

	public SmileyParser(Context context) {
		mContext = context;
		String[] texts = context.getResources().getStringArray(R.array.default_smiley_texts);
		// Builds "(t1|t2|...)". Pattern.quote makes each text literal, so a text like "[x]" is not
		// read as a character class.
		StringBuilder patternString = new StringBuilder("(");
		for (int i = 0; i < texts.length; i++) {
			// A duplicate text keeps the drawable of its last occurrence.
			mSmileyToRes.put(texts[i], DEFAULT_SMILEY_RES_IDS[i]);
			if (i > 0)
				patternString.append('|');
			// Alternatives are tried left to right at each position. A text that is a prefix of a
			// later one therefore wins, and the longer smiley is never matched.
			patternString.append(Pattern.quote(texts[i]));
		}
		patternString.append(')');
		mPattern = Pattern.compile(patternString.toString());
	}

	public CharSequence replace(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		// Matches are found left to right without overlap; text with no smileys comes back
		// unchanged as a spannable.
		while (matcher.find()) {
			// Every match is one of the map's keys, because the pattern was built from them.
			int resId = mSmileyToRes.get(matcher.group());
			// Exclusive-exclusive spans do not grow when text is inserted at their edges.
			builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
