package app.com.startoor.extras

import android.text.InputFilter
import android.text.Spanned

/**
 * Drops typed or pasted text that holds an emoji (surrogate pairs and other symbols).
 */
class EmojiExcludeFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        for (i in start until end) {
            val type = Character.getType(source[i])
            // Returning "" drops the whole inserted chunk, including any ordinary characters in
            // it. Returning null keeps the input as typed.
            if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) return ""
        }
        return null
    }
}
