/*
 * Checks the day and group cruise lists that CruiseType opens, their prices and details as the
 * backend sends them, and the list after a date is picked. It also checks that a details screen
 * brought back with a new intent shows the new cruise. cruiseType logs in and sets currentCityID
 * before building the screen.
 */
package app.com.startoor.cruise

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.com.startoor.AppTest
import app.com.startoor.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate

class CruiseListsTest : AppTest() {

    // the city the Dashboard's city dialog left before it opened CruiseType
    private fun cruiseType(): CruiseType {
        login()
        // apply() updates the in-memory preferences at once, so CruiseType built next already
        // reads city 1.
        prefs().edit().putString("currentCityID", "1").apply()
        return Robolectric.buildActivity(CruiseType::class.java).setup().get()
    }

    @Test
    fun dayCruiseSeatsListLeadsToItsDetails() {
        tap(cruiseType().findViewById<View>(R.id.btnDayCruise))
        // Tapping radGroup before OK gives the per-seat list priced per person; without it, as in
        // the next test, the list shows whole-boat prices.
        tap(dialog().findViewById<View>(R.id.radGroup))
        tap(dialog().findViewById<View>(R.id.btnOk))
        val list = shown(DayCruise::class.java)
        val row = rows(list.findViewById(R.id.recyclerview)).single()
        assertEquals("Saronic Islands Day Cruise", row.text(R.id.txtName))
        assertEquals("EUR 95", row.text(R.id.txtPrice))

        tap(row)
        val details = shown(DayCruisePackageDetails::class.java)
        assertEquals("Saronic Islands Day Cruise", details.findViewById<TextView>(R.id.txtPackageName).text.toString())
        assertEquals("EUR 95", details.findViewById<TextView>(R.id.txtAdultPrice).text.toString())
    }

    @Test
    fun wholeBoatShowsTheEntirePriceAndADateWithoutSailingShowsNone() {
        tap(cruiseType().findViewById<View>(R.id.btnDayCruise))
        tap(dialog().findViewById<View>(R.id.btnOk))
        val list = shown(DayCruise::class.java)
        // With no radio tapped, the single row carries the whole boat's price.
        assertEquals("EUR 2400", rows(list.findViewById(R.id.recyclerview)).single().text(R.id.txtPrice))

        // A date with no sailing empties the list and shows txtNoData; the request for it carries
        // daydate in ISO form.
        pickDate(list.findViewById<View>(R.id.txtDate), LocalDate.of(2030, 6, 20))
        assertEquals(0, rows(list.findViewById(R.id.recyclerview)).size)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.txtNoData).visibility)
        assertEquals("2030-06-20", backend.requests.last { it.route == "dayCruisePacakagelist" }["daydate"])
    }

    @Test
    fun groupCruiseOpensDetailsPricedPerPerson() {
        // The sell-cruise button opens the list with no dialog in between.
        tap(cruiseType().findViewById<View>(R.id.btnSellCruise))
        val list = shown(DayCruise::class.java)
        tap(rows(list.findViewById(R.id.recyclerview)).single())
        val details = shown(DayCruisePackageDetails::class.java)
        assertEquals("Cape Sounion Sunset Sail", details.findViewById<TextView>(R.id.txtPackageName).text.toString())
        assertEquals("EUR 35", details.findViewById<TextView>(R.id.txtChildPrice).text.toString())
    }

    // A details screen brought to front for another cruise (an ad tapped) shows that cruise.
    @Test
    fun detailsBroughtBackForAnotherCruiseShowIt() {
        login()
        assertEquals("Cape Sounion Sunset Sail", broughtBack(DayCruisePackageDetails::class.java, "301", "302"))
        assertEquals("Lagoon 42 Catamaran", broughtBack(CruiseDetailPrivateSailing::class.java, "303", "306"))
    }

    /**
     * Opens the screen for the first cruise, pauses and stops it, then delivers a second intent
     * and brings the screen back. It returns the package name shown afterwards, with settle after
     * each load.
     */
    private fun <T : Activity> broughtBack(screen: Class<T>, first: String, second: String): String {
        val open = { id: String ->
            Intent(RuntimeEnvironment.getApplication(), screen).putExtra("cruiseIdKey", id)
                .putExtra("cruiseTypeKey", "day_cruise").putExtra("dayCruiseBookTypeKey", "1").putExtra("skipperType", "1")
        }
        val controller = Robolectric.buildActivity(screen, open(first)).setup()
        settle()
        controller.pause().stop()
        // newIntent comes before restart, as for an activity brought to the front; the name read
        // must come from this intent, not the one it was created with.
        controller.newIntent(open(second)).restart().start().resume()
        settle()
        return controller.get().findViewById<TextView>(R.id.txtPackageName).text.toString()
    }
}
