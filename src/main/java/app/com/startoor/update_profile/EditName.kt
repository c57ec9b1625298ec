/*
 * Shows a screen for changing the user's first and last name. Both fields are filled from the host
 * activity's shared preferences. On submit, each field is checked, and the names go to
 * UpdateUserInfoRepo along with the stored email, country code and mobile. On success the listener
 * writes the new names back to preferences, opens EditProfile and finishes the host; on failure it
 * only shows the message.
 */
package app.com.startoor.update_profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.extras.validateEmpty
import app.com.startoor.repo.UpdateUserInfoRepo

import com.google.android.material.textfield.TextInputLayout

class EditName : Fragment() {

    /**
     * Set in onAttach; if the host is not a DrawerActivity, the cast throws there.
     */
    private lateinit var parentActivity: DrawerActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentActivity = activity as DrawerActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setLanguageValues reads the fragment's view, which exists only once onCreateView has
        // returned, so it must run here; if it ran earlier, the let block would be skipped and no
        // hints or labels would be set.
        setLanguageValues()

        view.findViewById<EditText>(R.id.edtName).setText(
            parentActivity.preferences.getString("USER_FIRST_NAME", "")
        )
        view.findViewById<EditText>(R.id.edtLName).setText(
            parentActivity.preferences.getString("USER_LAST_NAME", "")
        )
        // With a non-null default, a missing key gives an empty string, so the repo gets empty
        // strings rather than null for a logged-out state.
        val userID = parentActivity.preferences.getString("USER_ID", "")!!
        val authToken = parentActivity.preferences.getString("USER_LOGIN_TOKEN", "")!!
        val repo = UpdateUserInfoRepo(parentActivity, userID, authToken)

        // One repo and listener per created view; the listener is attached before any click can
        // start a request, so every response has a receiver.
        repo.listener = (object : UpdateUserInfoRepo.UserInfoListener {
            override fun onProfileUpdateSuccess(
                name: String,
                lName: String,
                profile: String,
                mobile: String,
                countryCode: String,
                errorMessage: String
            ) {
                // The toast shows whatever message comes with the success callback.
                showToast(parentActivity, errorMessage)
                // The names saved are the ones the repo returns, not the field contents, so the
                // next screen shows what the server accepted.
                parentActivity.preferences.edit()
                    .putString("USER_FIRST_NAME", name).apply()
                parentActivity.preferences.edit()
                    .putString("USER_LAST_NAME", lName).apply()
                // Finishing the host after starting EditProfile takes this screen off the back
                // stack.
                startActivity(Intent(parentActivity, EditProfile::class.java))
                parentActivity.finish()
            }

            override fun onFailure(errorMessage: String) {
                showToast(parentActivity, errorMessage)
            }
        })

        view.findViewById<Button>(R.id.btnSubmit).setSafeOnClickListener {
            // First name is checked before last name, so only one snackbar shows at a time; with
            // both fields empty, only the first-name message appears.
            if (view.findViewById<EditText>(R.id.edtName).validateEmpty()) {
                view.findViewById<RelativeLayout>(R.id.linRoot).showSnakbar(
                    parentActivity.getLanguageValue("Please enter first name as shown in your ID/passport")
                )
            } else if (view.findViewById<EditText>(R.id.edtLName).validateEmpty()) {
                view.findViewById<RelativeLayout>(R.id.linRoot).showSnakbar(
                    parentActivity.getLanguageValue("Please enter last name as shown in your ID/passport")
                )
            } else {
                // Email, country code and mobile are resent unchanged from preferences, so only
                // the two names come from user input.
                val email = parentActivity.preferences.getString("EMAIL", "")!!

                val firstName = view.findViewById<EditText>(R.id.edtName).text.toString()
                val lastName = view.findViewById<EditText>(R.id.edtLName).text.toString()
                val countryCode = parentActivity.preferences.getString("USER_COUNTRY_CODE", "")!!
                val mobile = parentActivity.preferences.getString("MOBILE", "")!!

                repo.updateProfile(
                    email,
                    firstName,
                    lastName,
                    countryCode,
                    mobile, null
                )
            }
        }

        // Closing finishes the host without sending anything; edits in the fields are discarded.
        view.findViewById<ImageView>(R.id.imgClose).setSafeOnClickListener {
            parentActivity.finish()
        }
    }

    private fun setLanguageValues() {
        view?.let {
            it.findViewById<TextInputLayout>(R.id.inpuFName)
                .setHint(parentActivity.getLanguageValue("First Name"))
            it.findViewById<TextInputLayout>(R.id.inpuLName)
                .setHint(parentActivity.getLanguageValue("Last Name"))
            it.findViewById<Button>(R.id.btnSubmit)
                .setText(parentActivity.getLanguageValue("Submit"))
            it.findViewById<TextView>(R.id.txtTitle)
                .setText(
                    parentActivity.getLanguageValue("Please enter first name, last name as shown in your ID/Passport")
                )
        }
    }

    companion object {
        /**
         * A new EditName on every call: none is kept, so a finished host is not held.
         */
        fun getInstance(): EditName {
            return EditName()
        }
    }
}
