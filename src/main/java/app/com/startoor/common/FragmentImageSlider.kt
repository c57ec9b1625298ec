package app.com.startoor.common

import androidx.fragment.app.Fragment

class FragmentImageSlider : Fragment() {

    companion object {
        fun newInstance(images: ArrayList<String>): Fragment = FragmentImageSlider()
    }
}
