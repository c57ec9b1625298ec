/*
 * Shows the user's bookings as a tabbed pager of booking lists. onCreate inflates the layout, sets
 * a translated title and then builds the pager. setUpViewPager fills an inner adapter with eleven
 * BookingsPrivateTour instances. Each one gets a different mix of a first string argument and the
 * optional tourType and cruise_or_trip values, and is paired with a title from getLanguageValue.
 * The adapter keeps fragments and titles in two parallel lists, so position i yields the i-th
 * fragment and its title. The TabLayout is then bound to the pager, so its tabs are labelled from
 * those titles.
 */
package app.com.startoor.my_bookings

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import com.google.android.material.tabs.TabLayout

class MyBookings : DrawerActivity() {

    @SuppressLint("ClickableViewAccessibility")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_bookings)
        setTitleOnly(getLanguageValue("My Bookings"))
        setUpViewPager(findViewById(R.id.viewpager))

    }

    private fun setUpViewPager(viewPager: ViewPager?) {
        val adapter = ViewAdapter(supportFragmentManager)
        // Tab order follows the order of the addFrag calls. This first tab is position 0 and
        // passes an empty first argument with no named options.
        adapter.addFrag(BookingsPrivateTour().newInstance(""), getLanguageValue("All"))
        adapter.addFrag(
            BookingsPrivateTour().newInstance("5"),
            getLanguageValue("Transfer")
        )

        adapter.addFrag(
            BookingsPrivateTour().newInstance("", cruise_or_trip = "personaltour"),
            getLanguageValue("Private Tours")
        )
        adapter.addFrag(
            BookingsPrivateTour().newInstance("6"),
            getLanguageValue("Walking Tours")
        )
        adapter.addFrag(
            BookingsPrivateTour().newInstance("3"),
            getLanguageValue("Sightseeing Tours")
        )
        adapter.addFrag(
            BookingsPrivateTour().newInstance("1"),
            getLanguageValue("Wine&Food_Tours")
        )

        // The four cruise tabs all keep the empty first argument and set cruise_or_trip to cruise.
        // They differ only in tourType.
        adapter.addFrag(
            BookingsPrivateTour().newInstance(
                "",
                tourType = "day cruise",
                cruise_or_trip = "cruise"
            ),
            getLanguageValue("Day_cruises")
        )
        adapter.addFrag(
            BookingsPrivateTour().newInstance(
                "",
                tourType = "long day cruise",
                cruise_or_trip = "cruise"
            ),
            getLanguageValue("Cruise Long Hold")
        )
        adapter.addFrag(
            BookingsPrivateTour().newInstance(
                "",
                tourType = "Personal Cruise",
                cruise_or_trip = "cruise"
            ),
            getLanguageValue("Private_sailing_cruise")
        )
        adapter.addFrag(
            BookingsPrivateTour().newInstance(
                "",
                tourType = "Group Cruise",
                cruise_or_trip = "cruise"
            ),
            getLanguageValue("Group_sailing_cruise")
        )


        // Here tourType is passed explicitly as an empty string, alongside cruise_or_trip set to
        // aviation.
        adapter.addFrag(
            BookingsPrivateTour().newInstance(
                "",
                tourType = "",
                cruise_or_trip = "aviation"
            ),
            getLanguageValue("Aviation")
        )


        // The adapter must be set before setupWithViewPager, because TabLayout reads the adapter's
        // page titles at that moment to build its tabs.
        viewPager!!.adapter = adapter
        val tabLayout: TabLayout = findViewById(R.id.tabLayout)
        tabLayout.setupWithViewPager(viewPager)
    }

    @SuppressLint("WrongConstant")
    inner class ViewAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * This list runs parallel to mFragmentTitleList. addFrag appends to both, so index i in
         * each refers to the same tab.
         */
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        /**
         * Returns the instance built in setUpViewPager rather than creating a new fragment for the
         * position.
         */
        override fun getItem(position: Int): Fragment {

            return mFragmentList[position]
        }

        /**
         * Equals the number of addFrag calls, eleven here, which is also the number of tabs.
         */
        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFrag(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }
}
