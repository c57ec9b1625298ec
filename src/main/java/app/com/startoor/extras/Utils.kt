package app.com.startoor.extras

import android.content.Context
import android.net.ConnectivityManager
import android.util.Patterns
import android.widget.TextView
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// Several helpers are called both as f(x) and as x.f(); the extension forms get their own JVM name.

// Server formats; the server's date-times are in UTC.
private const val YMD = "yyyy-MM-dd"
private const val HMS = "HH:mm:ss"
private const val YMD_HMS = "$YMD $HMS"

private val UTC = TimeZone.getTimeZone("UTC")

private fun parseDate(s: String, pattern: String, zone: TimeZone = TimeZone.getDefault()): Date? =
    try {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.ENGLISH keeps month names and digits the same whatever the device language is.
        SimpleDateFormat(pattern, Locale.ENGLISH).apply { timeZone = zone }.parse(s)
    } catch (e: ParseException) {
        null
    }

private fun formatDate(date: Date, pattern: String, zone: TimeZone = TimeZone.getDefault()): String =
    SimpleDateFormat(pattern, Locale.ENGLISH).apply { timeZone = zone }.format(date)

// Text that does not parse comes back unchanged. parse() ignores trailing text, so an input
// pattern names only the fields the output needs (a date-time also passes as a date).
private fun convert(
    s: String, from: String, to: String,
    fromZone: TimeZone = TimeZone.getDefault(), toZone: TimeZone = TimeZone.getDefault()
): String = parseDate(s, from, fromZone)?.let { formatDate(it, to, toZone) } ?: s

//-------- UTC <-> local --------

fun utcDateTimeToLocalDateTime(s: String) = convert(s, YMD_HMS, YMD_HMS, fromZone = UTC)
@JvmName("utcDateTimeToLocalDateTimeExt") fun String.utcDateTimeToLocalDateTime() = utcDateTimeToLocalDateTime(this)

fun localDateTimeToUtcDateTime(s: String) = convert(s, YMD_HMS, YMD_HMS, toZone = UTC)

fun utcDateToLocalDate(s: String) = convert(s, YMD, YMD, fromZone = UTC)
@JvmName("utcDateToLocalDateExt") fun String.utcDateToLocalDate() = utcDateToLocalDate(this)

// Converted on today's date, so the offset is today's (summer time included).
fun utcTimeToLocalTime(s: String) = convert("${formatDate(Date(), YMD, UTC)} $s", YMD_HMS, HMS, fromZone = UTC)
@JvmName("utcTimeToLocalTimeExt") fun String.utcTimeToLocalTime() = utcTimeToLocalTime(this)

//-------- format pairs (same zone) --------

fun dateTimeToDMMYTime(s: String) = convert(s, "$YMD HH:mm", "dd MMM yyyy hh:mm a")
@JvmName("dateTimeToDMMYTimeExt") fun String.dateTimeToDMMYTime() = dateTimeToDMMYTime(this)

fun ymdToDMMY(s: String) = convert(s, YMD, "dd MMM yyyy")
@JvmName("ymdToDMMYExt") fun String.ymdToDMMY() = ymdToDMMY(this)

fun ymdToDD(s: String) = convert(s, YMD, "dd")

fun DateTimetoYMD(s: String) = convert(s, YMD, YMD)
@JvmName("DateTimetoYMDExt") fun String.DateTimetoYMD() = DateTimetoYMD(this)

fun DateTimetoHms(s: String) = convert(s, YMD_HMS, HMS)
@JvmName("DateTimetoHmsExt") fun String.DateTimetoHms() = DateTimetoHms(this)

fun DateTimetoTime(s: String) = convert(s, "$YMD HH:mm", "HH:mm")

fun DateTimetoDayDate(s: String) = convert(s, YMD, "EEE, dd MMM yyyy")

/**
 * For example, both "14:05" and "14:05:00" give "02:05 PM".
 */
fun timeAmPm(s: String) = convert(s, "HH:mm", "hh:mm a")
@JvmName("timeAmPmExt") fun String.timeAmPm() = timeAmPm(this)

// Hour and minute of "H:m[:s]"
fun timeToH(s: String) = s.split(":")[0]
@JvmName("timeToHExt") fun String.timeToH() = timeToH(this)

fun timeToMin(s: String) = s.split(":")[1]
@JvmName("timeToMinExt") fun String.timeToMin() = timeToMin(this)

fun CalToYMD(cal: Calendar) = formatDate(cal.time, YMD)
@JvmName("CalToYMDExt") fun Calendar.CalToYMD() = CalToYMD(this)

/**
 * This throws NullPointerException when the text is not yyyy-MM-dd.
 */
fun String.ymdToCal(): Calendar = Calendar.getInstance().apply { time = parseDate(this@ymdToCal, YMD)!! }

//-------- comparisons (local date-times) --------

// Epoch ms, or 0 when the text does not parse.
fun getDateTime(s: String): Long = parseDate(s, YMD_HMS)?.time ?: 0L

/**
 * Unparseable text gives the epoch start, so it compares as earlier than any real date-time.
 */
fun dateTimeToDate(s: String) = Date(getDateTime(s))

// >= 0 when a is at or after b
fun compareDate(a: String, b: String) = getDateTime(a) - getDateTime(b)

fun isTourCompleted(serverTime: String, endTime: String, bookingId: String) = compareDate(serverTime, endTime) > 0

// Minutes from hms1 to hms2
fun getTimeDiffInMin(hms1: String, hms2: String): Int {
    val t1 = parseDate(hms1, HMS)?.time ?: 0L
    val t2 = parseDate(hms2, HMS)?.time ?: 0L
    // The result is negative when hms2 is earlier. Integer division drops leftover seconds:
    // 10:00:00 to 10:01:59 gives 1.
    return ((t2 - t1) / 60000).toInt()
}

fun getTimeDifference(start: Long, end: Long): String {
    // For example, 135 minutes gives "2h 15m". Partial minutes are dropped.
    val minutes = (end - start) / 60000
    return "${minutes / 60}h ${minutes % 60}m"
}

//-------- numbers --------

fun convertToDouble(s: String) = s.trim().toDoubleOrNull() ?: 0.0
@JvmName("convertToDoubleExt") fun String.convertToDouble() = convertToDouble(this)

// Two decimals, half up: the form the server and JudoPay take amounts in
fun roundOff(d: Double): String = BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toPlainString()

fun toRoundedDouble(s: String) = roundOff(convertToDouble(s))
@JvmName("toRoundedDoubleExt") fun String.toRoundedDouble() = toRoundedDouble(this)

fun stringToFloat(s: String) = s.trim().toFloatOrNull() ?: 0f
@JvmName("stringToFloatExt") fun String.stringToFloat() = stringToFloat(this)

/**
 * Locale.ENGLISH keeps the dot as the decimal mark. For example, 3.14159f.format(2) gives "3.14".
 */
fun Float.format(digits: Int) = String.format(Locale.ENGLISH, "%.${digits}f", this)

//-------- text --------

// Map values read with toString() give "null" for a missing key.
fun String?.toNonNull() = if (this == null || this == "null") "" else this

// "Select Date" -> "select_date"; a key passes through unchanged.
fun toLanguageKey(s: CharSequence) = s.trim().toString().lowercase().replace(Regex("\\s+"), "_")
@JvmName("toLanguageKeyExt") fun CharSequence.toLanguageKey() = toLanguageKey(this)

//-------- validation: true means the check failed --------

fun validateEmpty(tv: TextView) = tv.text.toString().trim().isEmpty()
@JvmName("validateEmptyExt") fun TextView.validateEmpty() = validateEmpty(this)

fun validateEmail(tv: TextView) = !Patterns.EMAIL_ADDRESS.matcher(tv.text.toString().trim()).matches()
@JvmName("validateEmailExt") fun TextView.validateEmail() = validateEmail(this)

/**
 * The length is counted without trimming, so spaces count toward the minimum of 8.
 */
fun TextView.validatePassword() = text.length < 8

fun isOnline(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // When there is no active network, the result is false.
    return manager.activeNetworkInfo?.isConnected == true
}
