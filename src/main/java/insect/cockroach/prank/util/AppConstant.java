/*
 * Names the preference keys for stored settings: count, type, delay time and first-login flag.
 */
package insect.cockroach.prank.util;

/**
 * App Using Constant
 */
public class AppConstant {
    public static String numberKey = "number";
    public static String typeKey = "type";
    public static String delayTimeKey = "delay_time";
    public static String firstLoginKey = "first_login";
}
