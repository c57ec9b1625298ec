/*
 * Builds a tabbed booking history of eleven PersonalTourHistory pages, each created with its own
 * arguments, in one ViewPager whose tabs show translated labels. setUpViewPager fills
 * ViewAdapter's two parallel lists first and only then attaches the adapter and links the
 * TabLayout, so the tabs are built from the finished page list.
 */
package app.com.startoor.booking_history

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import com.google.android.material.tabs.TabLayout

class HistoryBookTour : DrawerActivity() {

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_book_tour)
        setTitleOnly(getLanguageValue("Booking History"))
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        setUpViewPager(viewPager)
    }
    private fun setUpViewPager(viewPager: ViewPager?) {
        val adapter = ViewAdapter(supportFragmentManager)
        // The order of these calls sets the tab order, and each label passes through
        // getLanguageValue before it becomes a title.
        adapter.addFrag(PersonalTourHistory().newInstance(""), getLanguageValue("All"))
        adapter.addFrag(PersonalTourHistory().newInstance("5"), getLanguageValue("Transfer"))
        adapter.addFrag(PersonalTourHistory().newInstance("", cruise_or_trip = "personaltour"), getLanguageValue("Private Tours"))
        adapter.addFrag(PersonalTourHistory().newInstance("6"), getLanguageValue("Walking Tours"))
        adapter.addFrag(PersonalTourHistory().newInstance("3"), getLanguageValue("SightSeeing Tours"))
        adapter.addFrag(PersonalTourHistory().newInstance("1"), getLanguageValue("Wine&Food Tours"))
        adapter.addFrag(PersonalTourHistory().newInstance("","day cruise","cruise"), getLanguageValue("Day_cruises"))
        adapter.addFrag(PersonalTourHistory().newInstance("4","long day cruise","cruise"), getLanguageValue("Cruise Long Hold"))
        adapter.addFrag(PersonalTourHistory().newInstance("","Personal Cruise","cruise"), getLanguageValue("Private_sailing_cruise"))
        adapter.addFrag(PersonalTourHistory().newInstance("","Group Cruise","cruise"), getLanguageValue("Group_sailing_cruise"))
        adapter.addFrag(PersonalTourHistory().newInstance("","","aviation"), getLanguageValue("Aviation"))
        // The non-null assertion throws if the layout has no view with R.id.viewpager.
        viewPager!!.adapter =  adapter
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        // setupWithViewPager makes one tab per page, titled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
    }
    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed; the other pages
     * go no further than started.
     */
    inner class ViewAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
        /**
         * Fragments and titles stay index-aligned because addFrag appends to both lists, so
         * position n in getItem and getPageTitle names the same page.
         */
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        /**
         * Returns a fragment built in setUpViewPager; no page is created here on demand.
         */
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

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
