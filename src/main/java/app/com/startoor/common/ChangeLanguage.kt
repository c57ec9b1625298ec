/*
 * Lets the user pick English, Greek or Spanish, then fetches that language's strings from the
 * server, stores them and opens the dashboard. onCreate translates this screen's own labels and
 * marks the stored language with a check image. Card taps only change the pending choice. The Done
 * button is the only path to getLanguagedata. The choice is written to preferences only after the
 * server returns data, so a failed request leaves the previous language in place.
 */
package app.com.startoor.common

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.com.startoor.R
import app.com.startoor.extras.language_english
import app.com.startoor.extras.language_greek
import app.com.startoor.extras.language_list
import app.com.startoor.extras.language_spanish
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.toLanguageKey
import app.com.startoor.extras.user_language
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_change_language.*

class ChangeLanguage : DrawerActivity() {
    // Pending selection: it starts from the stored language and changes on each card tap, but is
    // saved only when the fetch succeeds.
    var language = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_language)
        setTitleOnly(getLanguageValue("Change Language"))
        // Falls back to English when no language is stored, the same default used by the checks
        // below.
        language = imagePreferences.getString(user_language, language_english)!!
        txtTitle.text = getLanguageValue(txtTitle.text.toString())
        txtEnglish.text = getLanguageValue(txtEnglish.text.toString())
        txtGreek.text = getLanguageValue(txtGreek.text.toString())
        txtSpanish.text = getLanguageValue(txtSpanish.text.toString())
        btnDone.text = getLanguageValue(btnDone.text.toString())
        // If the stored value matches none of the three constants, no branch runs and the check
        // images keep their layout visibility.
        if (imagePreferences.getString(user_language, language_english) == language_english) {
            imgEnglishSelected.visibility = View.VISIBLE
            imgGreekSelected.visibility = View.GONE
            imgSpanishSelected.visibility = View.GONE

        } else if (imagePreferences.getString(user_language, language_english) == language_greek) {
            imgEnglishSelected.visibility = View.GONE
            imgGreekSelected.visibility = View.VISIBLE
            imgSpanishSelected.visibility = View.GONE

        } else if (imagePreferences.getString(user_language, language_english) == language_spanish) {
            imgEnglishSelected.visibility = View.GONE
            imgGreekSelected.visibility = View.GONE
            imgSpanishSelected.visibility = View.VISIBLE

        }
        // Each card tap shows exactly one check image, so the screen always reflects the pending
        // choice.
        cardEnglish.setOnClickListener {
            language = language_english
            imgEnglishSelected.visibility = View.VISIBLE
            imgGreekSelected.visibility = View.GONE
            imgSpanishSelected.visibility = View.GONE
        }
        cardGreek.setOnClickListener {
            language = language_greek
            imgEnglishSelected.visibility = View.GONE
            imgGreekSelected.visibility = View.VISIBLE
            imgSpanishSelected.visibility = View.GONE
        }
        cardSpanish.setOnClickListener {
            language = language_spanish
            imgEnglishSelected.visibility = View.GONE
            imgGreekSelected.visibility = View.GONE
            imgSpanishSelected.visibility = View.VISIBLE

        }

        btnDone.setSafeOnClickListener {

            getLanguagedata(language)

        }
    }

    // The language code and the login token are sent together, and the token is an empty string
    // when none is stored.
    private fun getLanguagedata(language: String) {

        val client = ServiceGenerator.createService(ApiClient::class.java)
        client.getLanguagedata(
            language,
            preferences.getString("USER_LOGIN_TOKEN", "")!!
        )
            .enqueue(object : CallBack(this@ChangeLanguage) {
                // The server replied with an error, so its message is shown and nothing is saved.
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(relContainer, errorMessage)
                }

                // The call itself failed, for example with no connection, so a generic server
                // error is shown instead.
                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    showSnakbar(relContainer, serverError)
                }

                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    // Maps each row's keyname, passed through toLanguageKey, to its translated
                    // text. A later row with the same key overwrites an earlier one, and a missing
                    // field becomes the text "null".
                    val map = HashMap<String,String>()
                    for (i in 0 until data.size) {
                        map[toLanguageKey(data[i]["keyname"].toString())] =
                            data[i]["language"].toString()
                    }
                    // Paper is initialised before book() is used. The strings are written before
                    // the preference changes, so the stored language never points at an older
                    // string list.
                    Paper.init(this@ChangeLanguage)
                    Paper.book().write(language_list, map)
                    imagePreferences.edit().putString(user_language, language).apply()
                    startActivity(Intent(this@ChangeLanguage, Dashboard::class.java))


                }
                // The server answered but flagged the request as failed, so only the message is
                // shown and the old language stays.
                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(relContainer, errorMessage)
                }

            })
    }
}
