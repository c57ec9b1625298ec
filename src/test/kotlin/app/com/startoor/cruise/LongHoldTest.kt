/*
 * Checks the long-hold cruise search, its package list and itinerary, and package reviews. The
 * search screen fills destination and month spinners, and choosing a destination narrows the
 * months. Search then opens the matching packages. Reviews are seeded with addReview for the
 * signed-in user before the list is opened.
 */
package app.com.startoor.cruise

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Spinner
import app.com.startoor.AppTest
import app.com.startoor.R
import app.com.startoor.server.addReview
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LongHoldTest : AppTest() {

    /**
     * Reads every adapter entry as text, prompt entries included.
     */
    private fun Spinner.items() = (0 until adapter.count).map { adapter.getItem(it).toString() }

    @Test
    fun searchNarrowsTheChoicesAndShowsThePackageWithItsItinerary() {
        login()
        tap(Robolectric.buildActivity(CruiseType::class.java).setup().get().findViewById(R.id.btnLongCruise))
        val search = shown(LongHoldCruise::class.java)
        val destination = search.findViewById<Spinner>(R.id.spinnerDestination)
        assertEquals(listOf("Select destination", "Greek Islands", "Western Mediterranean"), destination.items())
        assertEquals(listOf("Select month", "June 2030", "July 2030"), search.findViewById<Spinner>(R.id.spinnerMonth).items())

        // the user picks a destination: the months left are those sailing there
        destination.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        destination.setSelection(1)
        // A second of main-looper time lets the selection callback run, then settle lets the
        // months reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        settle()
        // Only June 2030 sails to Greek Islands.
        assertEquals(listOf("Select month", "June 2030"), search.findViewById<Spinner>(R.id.spinnerMonth).items())
        assertEquals("Greek Islands", search.findViewById<Spinner>(R.id.spinnerDestination).selectedItem.toString())

        tap(search.findViewById(R.id.btnSearch))
        val packages = shown(LongHoldPackageList::class.java)
        val row = rows(packages.findViewById(R.id.recyclerLongHoldDetails)).single()
        assertEquals("Greek Islands Week", row.text(R.id.txtCruiseTitle))
        assertEquals("EUR 890", row.text(R.id.txtPrice))

        tap(row.findViewById<View>(R.id.txtViewItinerary))
        val itinerary = rows(shown(IternityActivity::class.java).findViewById(R.id.recyclerIternity))
        // Four rows in the itinerary; the second is day 2, at Mykonos.
        assertEquals(4, itinerary.size)
        assertEquals("Day 2", itinerary[1].text(R.id.txtDay))
        assertEquals("Mykonos", itinerary[1].text(R.id.txtLocation))
        // Type, arrival and departure are joined with middle dots.
        assertEquals("Port · 08:00 AM · 05:00 PM", itinerary[1].text(R.id.txtTime))
    }

    @Test
    fun reviewsOfAPackageOrNoneYet() {
        val user = login()
        // The review is for package 304 only, so just one row in the list has it.
        backend.addReview(user, "304", "4", "5", "A great week on board")
        // the long-hold ad opens every package
        val packages = Robolectric.buildActivity(LongHoldPackageList::class.java).setup().get()
        settle()
        val list = rows(packages.findViewById(R.id.recyclerLongHoldDetails))

        tap(list[0].findViewById<View>(R.id.txtReviews))
        val reviews = shown(LongHoldReviews::class.java)
        assertEquals(View.GONE, reviews.findViewById<View>(R.id.txtNoData).visibility)
        assertEquals("A great week on board", rows(reviews.findViewById(R.id.recyclerviewReview)).single().text(R.id.txtDescription))

        // The second package has no review, so txtNoData shows.
        tap(list[1].findViewById<View>(R.id.txtReviews))
        assertEquals(View.VISIBLE, shown(LongHoldReviews::class.java).findViewById<View>(R.id.txtNoData).visibility)
    }
}
