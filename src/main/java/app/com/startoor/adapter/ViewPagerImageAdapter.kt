/*
 * Supplies ViewPager pages from a list of arbitrary objects, one page per element. instantiateItem
 * inflates a row_viewpager_tour layout, loads an image into it only when the element is an
 * ImageModel, and adds the view to the container. The inflated view itself is the page key, so
 * isViewFromObject compares it directly and destroyItem removes that same view.
 */
package app.com.startoor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import app.com.startoor.R
import app.com.startoor.extras.loadImage
import app.com.startoor.models.ImageModel

class ViewPagerImageAdapter(var context: Context, var image:ArrayList<Any>):PagerAdapter()
{
    private var layoutInflater:LayoutInflater? = null
    val TAG = "ViewPagerImageAdapter"

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return image.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView = LayoutInflater.from(context).inflate(R.layout.row_viewpager_tour, container, false);
        val imageView = itemView.findViewById<ImageView>(R.id.imageView)
        // Elements of any other type still get a page, but its ImageView is left as the layout
        // defines it.
        if(image[position] is ImageModel)
        {
            val imgModel = image[position] as ImageModel
            imageView.loadImage(context, imgModel.image, R.drawable.logo)
        }
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
