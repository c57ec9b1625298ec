/*
 * Builds a swipeable gallery from a list of image URLs. newInstance stores the list in the
 * fragment arguments, and onCreateView reads it back to drive an anonymous PagerAdapter that
 * inflates one page per URL. A BubblePageIndicator is then bound to the pager to show the page
 * dots.
 */
package app.com.startoor.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.com.startoor.R
import app.com.startoor.extras.loadImage
import com.shuhart.bubblepagerindicator.BubblePageIndicator

/**
 * Pages through the image urls it is made with, one dot a page underneath.
 */
class FragmentImageSlider : Fragment() {

    companion object {
        private const val imagesKey = "imagesKey"

        /**
         * Create the fragment through this method. onCreateView uses `!!` on both the arguments
         * and the list, so a fragment built without them throws.
         */
        fun newInstance(images: ArrayList<String>): Fragment = FragmentImageSlider().apply {
            arguments = Bundle().apply { putStringArrayList(imagesKey, images) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_image_slider, container, false)
        val images = arguments!!.getStringArrayList(imagesKey)!!
        val viewPager = view.findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size

            // instantiateItem returns the page view itself as its key, so a plain equality check
            // is enough to match them.
            override fun isViewFromObject(view: View, `object`: Any) = view == `object`

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val itemView = inflater.inflate(R.layout.row_viewpager_tour, container, false)
                // The URL for this position is loaded, with R.drawable.logo as the third argument
                // to loadImage.
                itemView.findViewById<ImageView>(R.id.imageView).loadImage(context!!, images[position], R.drawable.logo)
                container.addView(itemView)
                return itemView
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // This undoes the addView in instantiateItem when the pager drops a page that has
                // gone out of range.
                container.removeView(`object` as View)
            }
        }
        // The adapter is set before this line, so the indicator can read the page count when it
        // binds.
        view.findViewById<BubblePageIndicator>(R.id.pageIndicator).setViewPager(viewPager)
        return view
    }
}
