/*
 * Lets the user change the mobile number held in the host activity's preferences. The field is
 * prefilled from "MOBILE", and the country code comes from the ccp picker. Submit only rejects an
 * empty number, then calls UpdateUserInfoRepo.updateMobile with the code and number as separate
 * arguments. The repo's listener opens the OTP screen on success and shows a toast on failure. As
 * in the email flow, the host must be a DrawerActivity.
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
import app.com.startoor.extras.validateEmpty
import app.com.startoor.repo.UpdateUserInfoRepo

import kotlinx.android.synthetic.main.fragment_edit_mobile.*

class EditMobile : Fragment() {
    private val TAG = "EditMobile"
    // Assigned in onAttach; onViewCreated and the listeners depend on that having happened.
    private lateinit var parentActivity: DrawerActivity

    // One shared EditMobile is created on the first getInstance call, and the same object is
    // returned afterwards.
    companion object {
        private var editMobileFragment: EditMobile? = null

        fun getInstance(): EditMobile {
            if (editMobileFragment == null) {
                editMobileFragment = EditMobile()
            }
            return editMobileFragment!!
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host is not a DrawerActivity.
        parentActivity = activity as DrawerActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_edit_mobile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setLanguageValues()

        // The country picker is not set from preferences here, so it keeps its own initial
        // selection.
        edtMobileNumber.setText(parentActivity.preferences.getString("MOBILE", ""))

        val userId = parentActivity.preferences.getString("USER_ID", "")!!
        val userLoginToken = parentActivity.preferences.getString("USER_LOGIN_TOKEN", "")!!

        // A new repo, built with the stored user id and token, is made each time the view is
        // created.
        val updateUserInfoRepo = UpdateUserInfoRepo(parentActivity, userId, userLoginToken)

        // Uses the UserInfoListener interface for the mobile flow too; the same callbacks report
        // the OTP and failures.
        updateUserInfoRepo.listener = (object : UpdateUserInfoRepo.UserInfoListener {

            override fun onReceiveOtp() {
                // The number and the country code are read when the callback fires. The extra keys
                // differ from the email flow's "email" key, and keyFragmentType is
                // "fragmentMobile" instead of "fragmentEmail".
                startActivity(
                    Intent(parentActivity, OTP::class.java)
                        .putExtra("MOBILE", edtMobileNumber.text.toString())
                        .putExtra("useBackButtonKey", true)
                        .putExtra("USER_COUNTRY_CODE", ccp.selectedCountryCodeWithPlus)
                        .putExtra("keyFragmentType", "fragmentMobile")
                )
            }

            override fun onFailure(errorMessage: String) {
                showToast(parentActivity, errorMessage)
            }
        })



        // Only emptiness is checked, with no format or length check. For example, the code "+91"
        // and the number "9876543210" are passed as two separate arguments.
        btnSubmit.setSafeOnClickListener {
            if (edtMobileNumber.validateEmpty()) {
                linRoot.showSnakbar(parentActivity.getLanguageValue("Please enter mobile number."))
            } else
                updateUserInfoRepo.updateMobile(ccp.selectedCountryCodeWithPlus,edtMobileNumber.text.toString())
        }

        // Finishes the host activity rather than popping this fragment.
        imgClose.setSafeOnClickListener {
            parentActivity.finish()
        }

    }

    // Each label is looked up by key through the activity's getLanguageValue, and the header and
    // hint share the "Mobile" key.
    private fun setLanguageValues() {
        txtHeader.text = parentActivity.getLanguageValue("Mobile")
        edtMobileNumber.hint =  parentActivity.getLanguageValue("Mobile")
        btnSubmit.text =  parentActivity.getLanguageValue("Submit")
    }
}
