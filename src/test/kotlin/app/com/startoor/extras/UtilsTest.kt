/*
 * Checks the date, number, validation and language-key helpers, often calling the same helper both
 * as a plain function and as an extension. Each test runs in Asia/Kolkata, set in @Before and put
 * back in @After from the zone read when the instance was made, so every UTC conversion shifts by
 * exactly five and a half hours.
 */
package app.com.startoor.extras

import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    private val defaultZone = TimeZone.getDefault()

    // +05:30 all year, so the expected values do not depend on summer time
    @Before
    fun setZone() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))

    @After
    fun restoreZone() = TimeZone.setDefault(defaultZone)

    @Test
    fun utcAndLocalConvertBothWays() {
        assertEquals("2024-03-01 05:30:00", utcDateTimeToLocalDateTime("2024-03-01 00:00:00"))
        assertEquals("2024-03-01 00:00:00", localDateTimeToUtcDateTime("2024-03-01 05:30:00"))
        // 22:45 UTC plus 5:30 crosses midnight into 04:15 on the next day.
        assertEquals("2024-03-02 04:15:00", "2024-03-01 22:45:00".utcDateTimeToLocalDateTime())
        assertEquals("2024-03-01", utcDateToLocalDate("2024-03-01"))
        assertEquals("05:30:00", utcTimeToLocalTime("00:00:00"))
        // the time pickers' unpadded tag form
        assertEquals("2024-03-01 03:35:00", localDateTimeToUtcDateTime("2024-03-01 9:5:00"))
        // text that is not a date-time comes back as it was
        assertEquals("null", utcDateTimeToLocalDateTime("null"))
    }

    @Test
    fun formatPairs() {
        assertEquals("05 Mar 2024", ymdToDMMY("2024-03-05"))
        // 14:07 shows as 02:07 PM, and the seconds are dropped.
        assertEquals("05 Mar 2024 02:07 PM", "2024-03-05 14:07:09".dateTimeToDMMYTime())
        assertEquals("2024-03-05", DateTimetoYMD("2024-03-05 14:07:09"))
        // A date with no time part comes back unchanged.
        assertEquals("2024-03-05", DateTimetoYMD("2024-03-05"))
        assertEquals("14:07:09", "2024-03-05 14:07:09".DateTimetoHms())
        assertEquals("14:07", DateTimetoTime("2024-03-05 14:07:09"))
        assertEquals("Tue, 05 Mar 2024", DateTimetoDayDate("2024-03-05 14:07:09"))
        assertEquals("05", ymdToDD("2024-03-05"))
        // The unpadded 9:5 is padded to 09:05 in the 12-hour form, while timeToH and timeToMin
        // below keep the digits unpadded.
        assertEquals("09:05 AM", timeAmPm("9:5:00"))
        assertEquals("9", "9:5:00".timeToH())
        assertEquals("5", timeToMin("9:5:00"))

        val cal = "2024-03-05".ymdToCal()
        // Calendar months count from zero, hence the comparison with Calendar.MARCH and not 3.
        assertEquals(2024 to Calendar.MARCH, cal.get(Calendar.YEAR) to cal.get(Calendar.MONTH))
        assertEquals("2024-03-05", cal.CalToYMD())
    }

    @Test
    fun comparisons() {
        // Unparseable text gives 0 instead of throwing.
        assertEquals(0L, getDateTime("not a date"))
        // First minus second, ninety seconds apart, in milliseconds: 90,000.
        assertEquals(90_000L, compareDate("2024-03-05 10:01:30", "2024-03-05 10:00:00"))
        assertTrue(isTourCompleted("2024-03-05 10:00:01", "2024-03-05 10:00:00", "1"))
        // Only a time strictly after the end counts as completed; equal times do not.
        assertFalse(isTourCompleted("2024-03-05 10:00:00", "2024-03-05 10:00:00", "1"))
        // 10:01 to 11:00 is 59 whole minutes.
        assertEquals(59, getTimeDiffInMin("10:01:00", "11:00:00"))
        assertEquals("2h 30m", getTimeDifference(getDateTime("2024-03-05 10:00:00"), getDateTime("2024-03-05 12:30:00")))
    }

    @Test
    fun rounding() {
        // The double nearest 2.675 lies just below it, so the expected 2.68 means the half is
        // rounded up on the decimal value as written.
        assertEquals("2.68", roundOff(2.675))
        assertEquals("250.00", roundOff(250.0))
        assertEquals("0.10", "0.099".toRoundedDouble())
        // The text null becomes 0.00.
        assertEquals("0.00", toRoundedDouble("null"))
        assertEquals(12.5, convertToDouble(" 12.5 "), 0.0)
        assertEquals(0f, stringToFloat(""), 0f)
        // 4.46 rounds to one decimal as 4.5.
        assertEquals("4.5", "4.46".stringToFloat().format(1))
    }

    @Test
    fun validation() {
        val text = EditText(RuntimeEnvironment.getApplication())

        text.setText("   ")
        // validateEmpty, validateEmail and validatePassword return true when the text fails the
        // check. Blank text counts as empty once trimmed.
        assertTrue(text.validateEmpty())
        text.setText(" a ")
        assertFalse(validateEmpty(text))

        text.setText("user@example.com")
        assertFalse(text.validateEmail())
        text.setText("user@example")
        // An address with no dot after the @ fails.
        assertTrue(validateEmail(text))

        text.setText("1234567")
        assertTrue(text.validatePassword())
        text.setText("12345678")
        // Seven characters fail and eight pass, so eight is the shortest length accepted.
        assertFalse(text.validatePassword())
    }

    @Test
    fun languageKeys() {
        assertEquals("select_date", "Select Date".toLanguageKey())
        // The text is trimmed and lower-cased, and each run of spaces or newlines becomes one
        // underscore.
        assertEquals("please_enter_password", toLanguageKey(" Please  Enter password\n"))
        assertEquals("please_enter_otp", toLanguageKey("Please_enter_otp"))
        // getLanguageValue converts again, so a key must stay as it is
        assertEquals("select_date", "Select Date".toLanguageKey().toLanguageKey())
    }
}
