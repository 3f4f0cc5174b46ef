package app.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.model.game.MissionList;
import com.dorrefen.engine.parsing.CustomTypefaceSpan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Strings {
	public static final String ELLIPSIS = String.valueOf('\u2026');

	public static String formatNestedIntMap(SparseArray<SparseIntArray> map) {
		StringBuilder b = new StringBuilder();
		b.append('{');
		for (int i = 0; i < map.size(); i++) {
			int k = map.keyAt(i);
			SparseIntArray v = map.valueAt(i);
			// Keys whose inner map is empty are left out of the output.
			if (v.size() > 0) {
				b.append(k);
				b.append("=");
				b.append("{");
				for (int j = 0; j < v.size(); j++) {
					int k2 = v.keyAt(j);
					int v2 = v.valueAt(j);
					b.append(k2);
					b.append('=');
					b.append(v2);
					b.append(';');
				}
				b.append("};");
			}
		}
		b.append('}');
		return b.toString();
	}

	public static String formatMissionLists(SparseArray<MissionList> missionLists) {
		StringBuilder builder = new StringBuilder();
		builder.append('{');
		for (int i = 0; i < missionLists.size(); i++) {
			int k = missionLists.keyAt(i);
			MissionList v = missionLists.valueAt(i);

			// Empty mission lists are left out, as in the nested int map format.
			if (v.size() > 0) {
				builder.append('"');
				builder.append(k);
				builder.append("\"=");
				builder.append(v.serialize());
				builder.append(';');
			}
		}
		builder.append('}');
		return builder.toString();
	}

	public static String formatTradeStates(List<Pair<Integer, UnitStock>> states) {
		StringBuilder sb = new StringBuilder("{");
		for (Pair<Integer, UnitStock> e: states) {
			sb.append(e.first);
			sb.append("={\"unitDictionary\"=");
			// Both units and resources must be non-null; UnitStock.create guarantees this.
			sb.append(formatPair(e.second.units));
			sb.append(";\"resourceDictionary\"=");
			sb.append(formatIntMap(e.second.resources));
			sb.append(";};");
		}
		sb.append('}');
		return sb.toString();
	}

	public static String formatPair(Pair<Integer, Integer> pair) {
		return "{" + pair.first + '=' + pair.second + ";" + "}";
	}

	public static String formatPairMap(SparseArray<Pair<Integer, Integer>> map) {
		StringBuilder b = new StringBuilder();
		b.append('{');
		for (int i = 0; i < map.size(); i++) {
			int k = map.keyAt(i);
			Pair<Integer, Integer> v = map.valueAt(i);

			b.append(k);
			b.append('=');
			b.append(formatPair(v));
			b.append(';');
		}
		b.append('}');
		return b.toString();
	}

	private static Pair<CharSequence, Float> truncateToWidth(CharSequence text, Paint paint,
																												 float maxWidth, int startIndex,
																												 float currentWidth) {
		int i;
		float ellipsisWidth = paint.measureText(ELLIPSIS);
		float sum = currentWidth, width;
		// drop characters from the end until the text plus the ellipsis fits
		for (i = startIndex - 1; i > 0; --i) {
			if (sum + ellipsisWidth <= maxWidth) {
				break;
			}
			// take width of the char
			width = paint.measureText(String.valueOf(text.charAt(i)));
			// remove the character's width
			sum -= width;
		}
		// Use i + 1 as the end position if the loop found a fitting break.
		CharSequence subString = TextUtils.concat(text.subSequence(0, i + 1), ELLIPSIS);
		// The returned width includes the ellipsis.
		sum += ellipsisWidth;
		return new Pair<CharSequence, Float>(subString, sum);
	}

	/**
	 * Extract the first group match from a {@code pattern} from {@code text}.
	 * @param pattern the pattern to match
	 * @param text the text from where to get the match
	 * @return the matching group in the text
	 */
	public static String extract(String pattern, String text) {
		return extractMatch(pattern, text, false);
	}

	/**
	 * Extract the first group match from a {@code pattern} from {@code text}
	 *
	 * @param pattern The pattern to match
	 * @param text    The text from where to get the match
	 * @param caseInsesitive case insensitive search
	 *
	 * @return The text between the first group in the text
	 */
	private static String extractMatch(String pattern, String text, boolean caseInsesitive) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}

		Pattern p;

		if (caseInsesitive) {
			p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		} else {
			p = Pattern.compile(pattern);
		}

		Matcher matcher = p.matcher(text);

		if (matcher.find()) {
			// Return the group within the matcher if groups are present
			if (matcher.groupCount() > 0) {
				return matcher.group(1);
			}

			// Return the whole thing if no group is set
			return matcher.group();
		}

		return "";
	}

	/**
	 * Parse the string into the integer or if that does not work return the fallback number specified.
	 * @param text the text to extract its integer value
	 * @param fallback fallback value
	 * @return the integer or fallback value
	 */
	public static int parseIntOr(String text, int fallback) {
		if (text != null) {
			try {
				return Integer.parseInt(text);
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
		return fallback;
	}

	/**
	 * Parse a integer set out of a string representation of {@code ([i[,i]*)?}
	 * @param s the string to parse
	 * @return the integer set, never {@code null}
	 */
	public static HashSet parseIntSet(String s) {
		HashSet result = new HashSet();

		// Tokens that are not integers are logged and skipped, so the set may hold fewer values
		// than the input lists.
		if ((s != null) && !"".equals(s)) {
			String input = s.replace("(", "");
			input = input.replace(")", "");
			StringTokenizer tok = new StringTokenizer(input, ",");
			while (tok.hasMoreElements()) {
				String stringAtIndex = (String) tok.nextElement();

				try {
					result.add(Integer.parseInt(stringAtIndex));
				} catch (NumberFormatException e) {
					AppLogger.logError(Strings.class.getName(), e.getLocalizedMessage(), e);
				}
			}
		}
		return result;
	}

	/**
	 * Parse a {@code long} out of a string or return the fallback.
	 *
	 * @param s the string to parse
	 * @param fallback fallback value
	 * @return the long parsed out of the string or fallback value
	 */
	public static long parseLongOr(String s, long fallback) {
		if (s != null) {
			try {
				return Long.parseLong(s);
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
		return fallback;
	}

	public static SparseIntArray parseSparseIntArray(String data) {
		SparseIntArray result;

		if (data != null) {
			// format: 123:10|456:20|789:34
			String[] list = data.split("\\|");
			// Tuples without exactly one colon are ignored silently; only number format errors are
			// logged.
			result = new SparseIntArray(list.length);
			for (String tuple : list) {
				String[] kv = tuple.split(":");
				if (kv.length == 2) {
					try {
						result.put(Integer.parseInt(kv[0]), Integer.parseInt(kv[1]));
					} catch (NumberFormatException e) {
						AppLogger.logError(Strings.class.getName(), e.getLocalizedMessage(), e);
					}
				}
			}
		} else {
			result = new SparseIntArray(0);
		}
		return result;
	}

	/**
	 * Serialize the sparseIntArray so that it can be parsed with {@link #parseSparseIntArray}
	 *
	 * @param rows the values to serialize
	 * @return a string representation of the input
	 */
	public static String serializeSparseIntArray(SparseIntArray rows) {
		StringBuilder b = new StringBuilder();
		if (rows != null) {
			for (int i = 0; i < rows.size(); i++) {
				int k = rows.keyAt(i);
				// rows.get(k) returns the same value as valueAt(i) here, since k comes from
				// keyAt(i).
				int v = rows.get(k);

				b.append(k).append(':').append(v);

				// Separator only between entries, matching the split on "|" in
				// parseSparseIntArray.
				if ((i + 1) < rows.size()) {
					b.append('|');
				}
			}
		}

		return b.toString();
	}

	/**
	 * Parse a string of {@code ([i[,i]*)?} into an integer array.
	 * @param s the string to parse
	 * @return the int array
	 */
	public static int[] parseIntArray(String s) {
		if ((s != null) && !"".equals(s)) {
			String input = s.replace("(", "");
			input = input.replace(")", "");
			StringTokenizer tok = new StringTokenizer(input, ",");
			// The array is sized by token count before parsing, so a bad token leaves a trailing 0
			// and later values shift left.
			int[] intArray = new int[tok.countTokens()];
			int i = 0;
			while (tok.hasMoreElements()) {
				String stringAtIndex = (String) tok.nextElement();
				try {
					intArray[i++] = Integer.parseInt(stringAtIndex);
				} catch (NumberFormatException e) {
					AppLogger.logError(Strings.class.getName(), e.getLocalizedMessage(), e);
				}
			}
			return intArray;
		} else {
			return new int[0];
		}
	}

	/**
	 * Parse a string of {@code ([i[,i]*)?} into an integer list.
	 * @param s the string to parse
	 * @return the int list
	 */
	public static List parseIntList(String s) {
		List list = new ArrayList();

		if ((s != null) && !"".equals(s)) {
			String input = s.replace("(", "");
			input = input.replace(")", "");
			StringTokenizer tok = new StringTokenizer(input, ",");
			while (tok.hasMoreElements()) {
				String stringAtIndex = (String) tok.nextElement();
				try {
					list.add(Integer.parseInt(stringAtIndex));
				} catch (NumberFormatException e) {
					AppLogger.logError(Strings.class.getName(), e.getLocalizedMessage(), e);
				}
			}
		}
		return list;
	}

	public static char lastChar(String s) {
		// Throws on an empty string.
		return s.charAt(s.length() - 1);
	}

	private static Pair<CharSequence, Float> fitText(CharSequence text, Paint paint,
																									 float maxWidth) {
		float textWidth = paint.measureText(text.toString());
		if (textWidth > maxWidth) {
			return truncateToWidth(text, paint, maxWidth, text.length(), textWidth);
		}
		return new Pair<CharSequence, Float>(text, textWidth);
	}

	private static Pair<CharSequence, Float> fitSpannedText(
		Spanned spanned, Paint paint, CustomTypefaceSpan[] spans, float maxWidth
	) {
		// traverse the runs and compute their width, immediately return truncated text if exceeds
		Typeface defaultTypeface = paint.getTypeface();
		float width = 0;
		int startIndex = 0;
		int spanIndex = 0;
		Pair<CharSequence, Float> result = null;
		// Walks the text alternating plain runs (default typeface) and span runs (the span's
		// typeface), adding each run's width.
		while (startIndex < spanned.length()) {
			int nextStartIndex;
			if (spanIndex < spans.length) {
				nextStartIndex = spanned.getSpanStart(spans[spanIndex]);
			} else {
				nextStartIndex = spanned.length();
			}
			// consume the text between the spans
			if (nextStartIndex > startIndex) {
				paint.setTypeface(defaultTypeface);
				if ((width += paint.measureText(
					spanned.subSequence(startIndex, nextStartIndex).toString())) > maxWidth) {
					result = truncateToWidth(spanned, paint, maxWidth, nextStartIndex, width);
					break;
				}
				startIndex = nextStartIndex;
			}
			// compute the width of the current span
			int end = 0;
			if (spanIndex < spans.length) {
				end = spanned.getSpanEnd(spans[spanIndex]);
			}
			// no span left to measure
			if (end == 0) {
				continue;
			}

			// we are within a span
			paint.setTypeface(spans[spanIndex].getTypeface());
			if ((width += paint.measureText(
				spanned.subSequence(startIndex, end).toString())) > maxWidth) {
				result = truncateToWidth(spanned, paint, maxWidth, end, width);
				break;
			}
			startIndex = end;
			spanIndex++;
		}
		// assume fits
		paint.setTypeface(defaultTypeface);
		if (result == null) {
			result = new Pair<CharSequence, Float>(spanned, width);
		}
		return result;
	}

	/**
	 * Fit a text to a certain width.
	 *
	 * @param text     the text to fit
	 * @param paint    the paint settings to measure the text with
	 * @param maxWidth the maximum width
	 * @return a pair of text truncated to fit maximum width and width of the text
	 */
	public static Pair<CharSequence, Float> fitTextToWidth(CharSequence text, Paint paint,
																												 float maxWidth) {
		// spans may change the typeface, so measure the spanned text run by run
		if (text instanceof Spanned) {
			Spanned spanned = (Spanned) text;
			CustomTypefaceSpan[] spans = spanned.getSpans(
				0, text.length(), CustomTypefaceSpan.class);
			if (spans != null && spans.length > 0) {
				return fitSpannedText(spanned, paint, spans, maxWidth);
			}
		}
		return fitText(text, paint, maxWidth);
	}

	public static Map parseStringMap(String s) {
		// Entries are split on quote, semicolon, newline; an entry without " = " is dropped.
		String[] entries = s.split("\";\n");
		Map map = new HashMap(entries.length);
		for (String e: entries) {
			String[] keyValue = e.split("\" = \"");
			if (keyValue.length > 1) {
				// All quotes are stripped and literal \n sequences become real line breaks.
				map.put(
					keyValue[0].replace("\"", ""),
					keyValue[1].replace("\"", "").replace("\\n", "\n"));
			}
		}
		return map;
	}

	public static String joinCommas(String[] s) {
		StringBuilder result = new StringBuilder();
		if (s != null) {
			for (String e: s) {
				result.append(e);
				result.append(',');
			}
			if (s.length > 0) {
				// Removes the trailing comma added after the last element.
				result.setLength(result.length() - 1);
			}
		}
		return result.toString();
	}

	public static String[] parseStringArray(String s) {
		if ((s != null) && !"".equals(s)) {
			String input = s.replace("(", "");
			input = input.replace(")", "");
			StringTokenizer tok = new StringTokenizer(input, ",");
			String[] stringArray = new String[tok.countTokens()];
			int i = 0;
			while (tok.hasMoreElements()) {
				String stringAtIndex = (String) tok.nextElement();
				stringArray[i++] = stringAtIndex;
			}
			return stringArray;
		} else {
			return new String[0];
		}
	}

	public static String toSnakeCase(String input) {
		char[] inputChars = input.toCharArray();
		StringBuilder result = new StringBuilder();
		// Throws on an empty string. Lowering the first character avoids a leading underscore, so
		// "FooBar" becomes "foo_bar".
		inputChars[0] = Character.toLowerCase(inputChars[0]);
		for (char ch: inputChars) {
			if (Character.isUpperCase(ch)) {
				result.append('_');
				result.append(Character.toLowerCase(ch));
			} else {
				result.append(ch);
			}
		}
		return result.toString();
	}

	public static String stripLineBreaks(String s) {
		return s.replace("\n", "").replace("\r", "").trim();
	}

	public static String ellipsize(String in, int len) {
		// The result can be one character longer than len because the ellipsis is appended.
		return in.length() > len ? in.substring(0, len) + ELLIPSIS : in;
	}

	public static String formatCollection(Collection s) {
		StringBuilder b = new StringBuilder();
		b.append('(');
		if (s != null) {
			for (Object e: s) {
				b.append(e);
				b.append(',');
			}
			if (!s.isEmpty()) {
				b.setLength(b.length() - 1);
			}
		}
		b.append(')');
		return b.toString();
	}

	public static String formatIntArray(int[] s) {
		StringBuilder b = new StringBuilder();
		b.append('(');
		if (s != null) {
			for (int e: s) {
				b.append(e);
				b.append(',');
			}
			if (s.length > 0) {
				b.setLength(b.length() - 1);
			}
		}
		b.append(')');
		return b.toString();
	}

	public static String formatStringArrayParens(String[] e) {
		return '(' + joinCommas(e) + ')';
	}

	public static String formatIntArrayMap(SparseArray<int[]> m) {
		StringBuilder b = new StringBuilder();
		b.append('{');
		for (int i = 0; i < m.size(); i++) {
			int k = m.keyAt(i);
			int[] v = m.valueAt(i);
			// Empty arrays are left out of the output.
			if (v.length > 0) {
				b.append('"');
				b.append(k);
				b.append("\"=");
				b.append(formatIntArray(v));
				b.append(';');
			}
		}
		b.append('}');
		return b.toString();
	}

	public static String formatIntMap(SparseIntArray m) {
		// A null map gives an empty string rather than "{}".
		if (m == null) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		b.append('{');
		for (int i = 0; i < m.size(); i++) {
			int k = m.keyAt(i);
			int v = m.valueAt(i);
			b.append(k);
			b.append('=');
			b.append(v);
			b.append(';');
		}
		b.append('}');
		return b.toString();
	}

	public static String formatMap(Map map) {
		if (map == null) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		b.append('{');
		for (Object entryObject: map.entrySet()) {
			Map.Entry e = (Map.Entry) entryObject;
			b.append(e.getKey());
			b.append('=');
			b.append(e.getValue());
			b.append(';');
		}
		b.append('}');
		return b.toString();
	}
}
