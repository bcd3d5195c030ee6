package com.galdedex.receiver.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Static helpers that convert between strings and Boolean, Double, Date, List and other values.
 */
public class StringTools {
    private static final String SIMPLEDATEFMT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private static final String STRING = "\"(.*)\"";

    private static final String NUMBER = "(-?[0-9]+(?:.[0-9]+)?)";

    private static final String NULL = "NULL";

    private static final String TRUE = "TRUE|True|true";

    private static final String FALSE = "FALSE|False|false";

    private static final String BOOLEAN = TRUE + "|" + FALSE;

    /**
     * Join a list of strings using a delimiter.
     * 
     * @param strings
     *            List of strings.
     * @param delim
     *            Delimiter.
     * @return Joined string.
     */
    public static String join(List<String> strings, String delim) {
        StringBuffer sb = new StringBuffer();

        for (String s : strings) {
            sb.append(s + delim);
        }

        if (sb.length() > 0) {
            // Removes the delimiter appended after the last item. For example, ["a","b"] joined
            // with "," becomes "a,b," and then "a,b". An empty list gives "".
            sb.setLength(sb.length() - delim.length());
        }

        return sb.toString();
    }

    /**
     * Join a array of strings using a delimiter.
     * 
     * @param strings
     *            Array of strings.
     * @param delim
     *            Delimiter.
     * @return Joined string.
     */
    public static String join(String[] strings, String delim) {
        StringBuffer sb = new StringBuffer();
        // A null delimiter counts as empty. A null or empty array gives "".
        String del = delim == null ? "" : delim;

        if (strings != null && strings.length > 0) {
            for (String s : strings) {
                // Null elements are appended as the text "null".
                sb.append(s + del);
            }

            if (sb.length() > 0) {
                sb.setLength(sb.length() - del.length());
            }
        }

        return sb.toString();
    }

    /**
     * Convert a delimiter separated string into a list of strings.
     * 
     * @param s
     *            Delimiter separated string.
     * @param delim
     *            Delimeter.
     * @return list of strings.
     */
    public static List<String> toList(String s, String delim) {
        if (s == null)
            return null;

        // delim is a regular expression, so "." or "|" need escaping. Trailing empty items are
        // dropped, and the returned list has a fixed size.
        return Arrays.asList(s.split(delim));
    }

    /**
     * Returns a String representation of an Object. This function is only aware of Strings, Booleans, Doubles,
     * Dates, Calendars and Lists. Any other Object is represented by its toString() method.
     * 
     * @param o
     *            The object to represent.
     * @return The string representation of o.
     */
    public static String stringOf(Object o) {
        if (o == null) {
            return "null";
        }

        // Only these types get special formatting. Integer, Long and the rest fall through to
        // toString().
        if (o instanceof String) {
            return stringOf((String) o);
        }

        else if (o instanceof Boolean) {
            return stringOf((Boolean) o);
        }

        else if (o instanceof Double) {
            return stringOf((Double) o);
        }

        else if (o instanceof Date) {
            return stringOf((Date) o);
        }

        else if (o instanceof Calendar) {
            return stringOf((Calendar) o);
        }

        else if (o instanceof List<?>) {
            return stringOf((List<?>) o);
        }

        return o.toString();
    }

    /**
     * Make a String representation an Object List. The Object will be formatted using stringOf().
     * 
     * @param l
     *            List of objects to format.
     * @return String representation of the List.
     */
    public static String stringOf(List<?> l) {
        String result = null;

        if (l != null) {
            StringBuffer sb = new StringBuffer();
            String LINESEP = System.getProperty("line.separator");

            for (Object o : l) {
                sb.append(LINESEP);
                sb.append(stringOf(o));
            }

            // Each item is preceded by the line separator, and the first separator is cut off. An
            // empty list gives "", but a null list gives null rather than "null".
            result = sb.length() > 0 ? sb.substring(LINESEP.length()) : "";
        }

        return result;
    }

    /**
     * Make a string representation of a string.
     * 
     * @param s
     *            String to format.
     * @return String representation of the string.
     */
    public static String stringOf(String s) {
        String result = "null";

        if (s != null) {
            result = s;
        }

        return result;
    }

    /**
     * Make a string representation of a Boolean.
     * 
     * @param bool
     *            Boolean to format.
     * @return String representation of bool.
     */
    public static String stringOf(Boolean bool) {
        String result = "null";

        if (bool != null) {
            result = bool.toString();
        }

        return result;
    }

    /**
     * Make a string representation of a Double.
     * 
     * @param number
     *            Double to format
     * @return String representation of number.
     */
    public static String stringOf(Double number) {
        return stringOf(number, null);
    }

    /**
     * Make a string representation of a Double using a specific {@link java.text.DecimalFormat} pattern expression.
     * 
     * @param number
     *            Double to format.
     * @param pattern
     *            DecimalFormat expression.
     * @return String representation of number using pattern.
     */
    public static String stringOf(Double number, String pattern) {
        String result = "null";

        if (number != null) {

            if (pattern != null) {
                result = new DecimalFormat(pattern).format(number);
            }

            else if (number.doubleValue() == number.intValue()) {
                result = NumberFormat.getIntegerInstance().format(number);
            }

            else {
                // The default instance keeps at most three fraction digits, so 1.23456 becomes
                // "1.235".
                result = NumberFormat.getInstance().format(number);
            }
        }

        return result;
    }

    /**
     * Make a string representation of a Calendar.
     * 
     * @param c
     *            Calendar to format.
     * @return String representation of c.
     */
    public static String stringOf(Calendar c) {
        // c must not be null.
        return stringOf(c.getTime());
    }

    /**
     * Make a string representation of a Calendar using a specific {@link java.text.SimpleDateFormat} pattern
     * expression.
     * 
     * @param c
     *            Calendar to format.
     * @param pattern
     *            SimpleDateFormat expression.
     * @return String representation of c using pattern.
     */
    public static String stringOf(Calendar c, String pattern) {
        return stringOf(c.getTime(), pattern);
    }

    /**
     * Make a string representation of a Date.
     * 
     * @param d
     *            Date to format.
     * @return String representation of d.
     */
    public static String stringOf(Date d) {
        // Uses the default pattern, which has milliseconds and a numeric zone offset such as
        // +0100.
        return stringOf(d, SIMPLEDATEFMT);
    }

    /**
     * Make a string representation of a Date using a specific {@link java.text.SimpleDateFormat} pattern expression.
     * 
     * @param d
     *            Date to format.
     * @param pattern
     *            SimpleDateFormat expression.
     * @return String representation of d using pattern.
     */
    public static String stringOf(Date d, String pattern) {
        String result = "null";

        if (d != null) {
            // With a null pattern, the locale's default SimpleDateFormat pattern is used.
            SimpleDateFormat sdf = new SimpleDateFormat();

            if (pattern != null) {
                sdf.applyPattern(pattern);
            }

            result = sdf.format(d);
        }

        return result;
    }

    /**
     * Convert an operand String representation to its Object value (Boolean, String, Double or Date) representation.
     * 
     * @param operand
     *            String representation of the value to convert.
     * @return The Object value.
     */
    public static Object valueOf(String operand) {
        // The order decides the type. "true" is a Boolean, "\"true\"" is the String true, and "12"
        // is a Double that never reaches the date check. Text that matches none of them gives
        // null.
        Object result = null;

        if (operand == null) {
        }

        else if ((result = boolVal(operand.trim())) != null) {
        }

        else if ((result = strVal(operand.trim())) != null) {
        }

        else if ((result = numVal(operand.trim())) != null) {
        }

        else if ((result = dateVal(operand.trim())) != null) {
        }

        return result;
    }

    /**
     * Convert an operand String representation to its Date representation.
     * 
     * @param s
     *            String representation of the date to convert.
     * @return The Date.
     */
    public static Date dateVal(String s) {
        Date result = null;

        if (s != null && s.length() > 0) {
            // Tried in order, and the first pattern that parses wins. parse() accepts a leading
            // match and ignores the rest, so patterns with time fields come before the date-only
            // ones. Otherwise the time part would be silently dropped.
            String patterns[] = { 
                "yyyyMMdd HHmmssSSS",
                "yyMMdd HHmmssSSS",
                SIMPLEDATEFMT,
                "yyyy-MM-dd'T'HH:mm:ssZ", 
                "yyyy-MM-dd'T'HH:mmZ",
                "yyyy-MM-dd'T'HH:mm:ss.SSS", 
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm",
                "yyyy-MM-dd HH:mm:ss.SSS",
                "yyyy-MM-dd HH:mm:ss",
                "yyyy/MM/dd HH:mm:ss.SSS",
                "yyyy/MM/dd HH:mm:ss",
                "MM/dd/yyyy HH:mm:ss.SSS",
                "MM/dd/yyyy HH:mm:ss",
                "yyyy-MM-dd", 
                "yyyy/MM/dd" 
                };

            for (String p : patterns) {
                if ((result = date(s, p)) != null) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Make an SimpleDateFormat-parsed date string into a Date object.
     * 
     * @param date
     *            String to parse as date.
     * @param pattern
     *            SimpleDateFormat-compatible pattern string.
     * @return Date object represented by date string.
     */
    public static Date date(String date, String pattern) {
        Date result = null;
        // With no pattern, the locale's default pattern is used.
        SimpleDateFormat sdf = new SimpleDateFormat();

        if (date != null && date.length() > 0) {

            if (pattern != null && pattern.length() > 0) {
                sdf.applyPattern(pattern);

                try {
                    // Parsing is lenient by default, so out-of-range fields roll over instead of
                    // failing.
                    result = sdf.parse(date.trim());
                } catch (ParseException e) {
                    // Do nothing. Either we got a good pattern
                    // and a bad string, or the pattern didn't
                    // match.
                    // In either case we fail gracefully by
                    // returning null.
                }
            }

            else {
                try {
                    result = sdf.parse(date.trim());
                } catch (ParseException e) {
                    // Do nothing. Either we got a good pattern
                    // and a bad string, or the pattern didn't
                    // match.
                    // In either case we fail gracefully by
                    // returning null.
                }
            }
        }

        return result;
    }

    /**
     * Convert an operand String representation to its numeric (Double) representation.
     * 
     * @param s
     *            String representation of the number to convert.
     * @return The Double.
     */
    public static Double numVal(String s) {
        return doubleVal(s);
    }

    /**
     * Convert an operand String representation to its double representation.
     * 
     * @param s
     *            String representation of the double to convert.
     * @return The Double.
     */
    public static Double doubleVal(String s) {
        Double result = null;

        if (s != null) {
            try {
                // The Double constructor also accepts forms such as "1e3", "NaN", "Infinity" and a
                // trailing "d" or "f".
                result = new Double(s.trim());
            } catch (NumberFormatException nfe) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Convert an operand String representation to its int representation.
     * 
     * @param s
     *            String representation of the integer to convert.
     * @return The Integer.
     */
    public static Integer intVal(String s) {
        Integer result = null;

        if (s != null) {
            try {
                // Values outside the int range, such as "2147483648", give null.
                result = new Integer(s.trim());
            } catch (NumberFormatException nfe) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Convert an operand String representation to its long representation.
     * 
     * @param s
     *            String representation of the long to convert.
     * @return The Long.
     */
    public static Long longVal(String s) {
        Long result = null;

        if (s != null) {
            try {
                result = new Long(s.trim());
            } catch (NumberFormatException nfe) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Convert an operand String representation to a Boolean representation.
     * 
     * @param s
     *            String representation of the Boolean to convert.
     * @return The Boolean.
     */
    public static Boolean boolVal(String s) {
        Boolean result = null;

        // Matches "true" or "false" case-insensitively after trimming. Anything else, such as
        // "yes", gives null.
        if (s != null
                && (s.trim().toLowerCase().equals(Boolean.TRUE.toString().toLowerCase()) || s.trim().toLowerCase().equals(Boolean.FALSE.toString().toLowerCase()))) {
            result = new Boolean(s.trim());
        }

        return result;
    }

    /**
     * Convert an operand String representation to a String representation.
     * 
     * @param s
     *            String representation of the String to convert.
     * @return The String.
     */
    public static String strVal(String s) {
        String result = null;

        // The whole trimmed text must start and end with a double quote, and "." does not span
        // line breaks. Only the outer quotes are removed, so "\"a\"b\"" gives a"b.
        if (s != null && s.trim().matches(STRING)) {
            result = s.trim();
            result = result.replaceFirst("^\"", "");
            result = result.replaceFirst("\"$", "");
        }

        return result;
    }

    /**
     * Convert an operand String representation to its NULL (Comparable) representation.
     * 
     * @param s
     *            String representation of the NULL to convert.
     * @return String value of s unless it toUpperCase() equals the defined NULL string, in which case it returns null.
     */
    public static Comparable nullVal(String s) {
        Comparable result = s;

        // Compares case-insensitively with "NULL", so "null" also maps to null. Any other value is
        // returned as given.
        if (s != null && s.toUpperCase().equals(NULL)) {
            result = null;
        }

        return result;
    }

    public static String stackTrace(Exception e) {
        StringBuffer result = new StringBuffer();
        for (StackTraceElement ste : e.getStackTrace()) {
            // One tab-indented line per stack frame, each ended by the platform line separator.
            result.append(String.format("\t%s%n", ste.toString()));
        }

        return result.toString();
    }

    public static String exception(Exception e) {
        // A missing message appears as the text "null".
        return e.getClass().getName() + ": " + e.getMessage();
    }
}
