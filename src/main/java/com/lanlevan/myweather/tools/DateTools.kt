/*
 * Turns "yyyy-MM" and "yyyy-MM-dd" strings into month boundary dates, a weekday number and a
 * same-month check by round-tripping them through TimeUtils with SimpleDateFormat patterns.
 * getDateLast reads the month back from the parsed millis and passes it, without its leading zero,
 * to getDateOfDayNumber together with a leap-year flag. All members are stateless companion
 * functions, so no instance or call order is needed.
 */
package com.lanlevan.myweather.tools

import com.blankj.utilcode.util.TimeUtils
import java.util.Date

class DateTools {

    companion object {

        /** Returns the last day of the month of [dateString] ("yyyy-MM") as "yyyy-MM-dd". */
        fun getDateLast(dateString: String): String {
            val format = "yyyy-MM"
            val millis = TimeUtils.string2Millis(dateString, java.text.SimpleDateFormat(format, java.util.Locale.getDefault()))
            val yearMonthString = TimeUtils.millis2String(
                millis,
                java.text.SimpleDateFormat(format, java.util.Locale.getDefault())
            )

            val monthString = TimeUtils.date2String(
                Date(millis),
                java.text.SimpleDateFormat("MM", java.util.Locale.getDefault())
            )
            // Only a leading zero is removed: "02" becomes "2", while "10", "11" and "12" do not
            // start with 0 and pass through unchanged, matching the unpadded keys that
            // getDateOfDayNumber expects.
            val yueStr = if (monthString.startsWith("0")) monthString.replace("0", "") else monthString
            // The leap-year flag comes from parsing the original string again, so "2024-02" yields
            // "2024-02" + "-" + "29" = "2024-02-29".
            val dateLast = yearMonthString + "-" + getDateOfDayNumber(yueStr, TimeUtils.isLeapYear(dateString, java.text.SimpleDateFormat(format, java.util.Locale.getDefault())))

            return dateLast
        }

        /** Returns the first day of the month of [dateString] ("yyyy-MM") as "yyyy-MM-dd". */
        fun getDateOnce(dateString: String): String {
            val format = "yyyy-MM"
            val millis = TimeUtils.string2Millis(dateString, java.text.SimpleDateFormat(format, java.util.Locale.getDefault()))
            val yearMonthString = TimeUtils.millis2String(
                millis,
                java.text.SimpleDateFormat(format, java.util.Locale.getDefault())
            )
            val dateOne = "$yearMonthString-01"

            return dateOne
        }

        /** Number of days in month [yue] (without leading zero); [isRue] marks a leap year. */
        fun getDateOfDayNumber(yue: String, isRue: Boolean): String {
            // Any value outside the listed keys, including a zero-padded month such as "02", falls
            // to the else branch and yields "30".
            val dateNumber = when (yue) {
                "1", "3", "5", "7", "8", "10", "12" -> {
                    "31"
                }
                "2" -> {
                    if (isRue) "29" else "28"
                }
                else -> "30"
            }

            return dateNumber
        }

        /** Weekday number of [dateString] ("yyyy-MM-dd"): Monday is 1, Sunday is 0. */
        fun getDateOfOneNumber(dateString: String): Int {
            val format = "yyyy-MM-dd"

            val millis = TimeUtils.string2Millis(
                dateString,
                java.text.SimpleDateFormat(format, java.util.Locale.getDefault())
            )
            // getChineseWeek returns a Chinese weekday label; each of the six matched labels maps
            // to its position counted from Monday, and every other result, including Sunday's
            // label, becomes 0.
            val xingqi = TimeUtils.getChineseWeek(millis)
            return when (xingqi) {
                "周一" -> {
                    1
                }
                "周二" -> {
                    2
                }
                "周三" -> {
                    3
                }
                "周四" -> {
                    4
                }
                "周五" -> {
                    5
                }
                "周六" -> {
                    6
                }
                else -> 0
            }
        }

        /**
         * True when [dateString] ("yyyy-MM-dd") falls in the same year and month as the device
         * clock; both sides are reduced to "yyyy-MM" text, so the day is ignored and any date in
         * the current month matches.
         */
        fun isCurrentMonth(dateString: String): Boolean {
            val format = "yyyy-MM-dd"
            val format2 = "yyyy-MM"
            val millis = TimeUtils.string2Millis(dateString, java.text.SimpleDateFormat(format))
            val yueStr = TimeUtils.millis2String(
                millis,
                java.text.SimpleDateFormat(format2)
            )
            val nowStr = TimeUtils.millis2String(
                System.currentTimeMillis(),
                java.text.SimpleDateFormat(format2)
            )
            return nowStr == yueStr
        }

    }
}
