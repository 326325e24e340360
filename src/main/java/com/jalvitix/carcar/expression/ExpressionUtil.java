/*
 * Maps each expression code to a drawable and turns message text into a SpannableString that shows
 * the image of every known code. The map is filled once in the private constructor, reached
 * through getInstance, and never changed after that. getCodes gives the panel its codes in
 * insertion order, and getExpressionString finds bracketed words with a pattern and looks each one
 * up in the same map.
 */
package com.jalvitix.carcar.expression;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.jalvitix.carcar.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat expressions. Each one is a code such as "[微笑]" sent inside the message text, and
 * shown as its image wherever the code appears.
 */
public class ExpressionUtil {
	/**
	 * Created on first use by the synchronized getInstance.
	 */
	private static ExpressionUtil instance;

	/**
	 * Matches '[' then one or more characters that are not brackets then ']', so in "[[x]" only
	 * "[x]" matches and "[]" matches nothing.
	 */
	private static final Pattern CODE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	/**
	 * Code to image, in the order the expression panel shows them.
	 */
	private Map<String, Integer> expressions = new LinkedHashMap<String, Integer>();

	public static synchronized ExpressionUtil getInstance() {
		if (instance == null) {
			instance = new ExpressionUtil();
		}
		return instance;
	}

	private ExpressionUtil() {
		// A code added here shows both in the panel and in rendered text.
		expressions.put("[微笑]", R.drawable.expression_smile);
		expressions.put("[大笑]", R.drawable.expression_laugh);
		expressions.put("[害羞]", R.drawable.expression_shy);
		expressions.put("[调皮]", R.drawable.expression_naughty);
		expressions.put("[惊讶]", R.drawable.expression_surprise);
		expressions.put("[难过]", R.drawable.expression_sad);
		expressions.put("[生气]", R.drawable.expression_angry);
		expressions.put("[再见]", R.drawable.expression_bye);
		expressions.put("[强]", R.drawable.expression_good);
		expressions.put("[爱心]", R.drawable.expression_heart);
		expressions.put("[玫瑰]", R.drawable.expression_rose);
		expressions.put("[礼物]", R.drawable.expression_gift);
	}

	public List<String> getCodes() {
		// Returns a copy, so a caller changing the list leaves the map alone.
		return new ArrayList<String>(expressions.keySet());
	}

	public int getDrawableId(String code) {
		// Expects a code taken from getCodes.
		return expressions.get(code);
	}

	/**
	 * The text with every known code replaced by its image, sized to one line of text. Unknown
	 * bracketed words stay as they are.
	 */
	public SpannableString getExpressionString(Context context, String text) {
		SpannableString spannableString = new SpannableString(text);
		// 22 dp in pixels, e.g. a density of 2.0 gives a 44 px square; the cast drops any
		// fraction.
		int size = (int) (22 * context.getResources().getDisplayMetrics().density);
		Matcher matcher = CODE_PATTERN.matcher(text);
		while (matcher.find()) {
			Integer resId = expressions.get(matcher.group());
			if (resId == null) {
				continue;
			}
			// Each match gets its own Drawable, so its bounds are set separately.
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			// The span covers the whole code, whose characters stay in the text but are drawn as
			// the image; ALIGN_BOTTOM sets the image's bottom on the line's bottom.
			spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
					matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}
