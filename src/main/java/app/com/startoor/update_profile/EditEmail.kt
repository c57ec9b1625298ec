/*
 * Lets the user change the email held in the host activity's preferences. The field is prefilled
 * from "EMAIL", and Submit checks the input before handing it to UpdateUserInfoRepo.updateEmail.
 * The repo reports back through its listener: onReceiveOtp opens the OTP screen with the typed
 * address, and onFailure shows a toast. The host must be a DrawerActivity, because onAttach casts
 * to it and every later step reads preferences and translated text through it.
 */
package app.com.startoor.update_profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.OTP
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.extras.validateEmail
import app.com.startoor.extras.validateEmpty
import app.com.startoor.repo.UpdateUserInfoRepo

import kotlinx.android.synthetic.main.fragment_edit_email.*

class EditEmail : Fragment() {

    // getInstance hands out one shared EditEmail: the first call creates it, and later calls
    // return the same object held in editEmailFragment.
    companion object {

        private var editEmailFragment: EditEmail? = null

        fun getInstance(): EditEmail{
            if (editEmailFragment == null){
                editEmailFragment = EditEmail()

            }
            return editEmailFragment!!
        }
    }
    private val TAG = "EditEmail"
    // Set in onAttach; onViewCreated and the click handlers read it, so they rely on attach having
    // run first.
    private lateinit var parentActivity: DrawerActivity


    override fun onAttach(context: Context) {

        super.onAttach(context)
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        parentActivity = activity as DrawerActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?  = inflater.inflate(R.layout.fragment_edit_email, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setLanguageValues()
        edtEmail.setText(parentActivity.preferences.getString("EMAIL",""))
        // The user id and token are read each time the view is created, and a fresh repo and
        // listener are built from them.
        val userId = parentActivity.preferences.getString("USER_ID", "")!!
        val userLoginToken = parentActivity.preferences.getString("USER_LOGIN_TOKEN", "")!!


        val updateUserInfoRepo = UpdateUserInfoRepo(parentActivity,userId,userLoginToken)

        updateUserInfoRepo.listener = (object : UpdateUserInfoRepo.UserInfoListener{
            override fun onReceiveOtp() {
                // edtEmail is read when the OTP callback fires, so the OTP screen gets the field's
                // current text, which may differ from the submitted text if it was edited
                // meanwhile.
                startActivity( Intent(parentActivity, OTP::class.java)
                    .putExtra("email",edtEmail.text.toString())
                    .putExtra("useBackButtonKey",true)
                    .putExtra("keyFragmentType","fragmentEmail")
                )
            }

            override fun onFailure(errorMessage: String) {
                showToast(parentActivity, errorMessage)
            }
        })


            // Empty is checked before format. A true result from either check shows its snackbar,
            // so updateEmail runs only when both return false, and it gets the field text
            // untrimmed.
            btnSubmit.setSafeOnClickListener {
                if (edtEmail.validateEmpty()){
                    linRoot.showSnakbar(parentActivity.getLanguageValue("Please_enter_email_address."))
                }
                else if (edtEmail.validateEmail()){
                    linRoot.showSnakbar(parentActivity.getLanguageValue("Please enter valid email address."))
                }

                else {
                    updateUserInfoRepo.updateEmail(edtEmail.text.toString())
                }
            }


        // Closing finishes the whole host activity, not just this fragment.
        imgClose.setSafeOnClickListener {
            parentActivity.finish()
        }

    }

    private fun setLanguageValues() {
        txtHeader.text = parentActivity.getLanguageValue("Email_id")
        edtEmail.hint =  parentActivity.getLanguageValue("Email_id")
        btnSubmit.text =  parentActivity.getLanguageValue("Submit")
    }


}
