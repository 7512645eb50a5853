/*
 * Concatenates three strings by appending to the caller's head builder, which is changed rather
 * than copied.
 */
package strings;

public class StringFormatter {

	/**
	 * Returns head + value + tail.
	 */
	public static String format(StringBuilder head, String value, String tail) {
		return head.append(value).append(tail).toString();
	}
}
