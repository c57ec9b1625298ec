/*
 * Shows the signed-in user's profile and lets them change the picture or open editors for name,
 * email and mobile. On create it labels the fields, fetches the profile with viewProfile and fills
 * the text views, the "required" hints and the picture from the first returned record. Tapping the
 * picture asks for storage read permission and opens a single-image picker. The chosen path comes
 * back in onActivityResult, is kept in file, and is uploaded through updateUserInfoRepo. That
 * repository must be built in findViews before any picker result arrives. Tapping a row opens
 * UpdateDetailsContainer with the matching fragment type.
 */
package app.com.startoor.update_profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import app.com.startoor.R
import app.com.startoor.common.Dashboard
import app.com.startoor.common.DrawerActivity
import app.com.startoor.extras.REQUEST_IMAGE
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.repo.UpdateUserInfoRepo
import app.com.startoor.update_profile.UpdateDetailsContainer.Companion.fragmentEmail
import app.com.startoor.update_profile.UpdateDetailsContainer.Companion.fragmentMobile
import app.com.startoor.update_profile.UpdateDetailsContainer.Companion.fragmentName
import app.com.startoor.update_profile.UpdateDetailsContainer.Companion.keyFragmentType

import com.bumptech.glide.Glide
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions

import java.io.File

import kotlinx.android.synthetic.main.activity_edit_profile.*

import me.nereo.multi_image_selector.MultiImageSelector

class EditProfile : DrawerActivity() {
    /**
     * The image picked most recently, sent to the upload together with the stored profile values.
     */
    var file: File? = null
    var updateUserInfoRepo: UpdateUserInfoRepo? = null
    val TAG = "EditProfile"
    /**
     * Paths handed to the picker and then replaced by the picker's result list.
     */
    var mSelectPath = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        findViews()
    }

    private fun findViews() {
        setLanguageValues()
        getProfile()

        imgProfile.setOnClickListener { pickImage() }
        updateUserInfoRepo = UpdateUserInfoRepo(
            this, preferences.getString("USER_ID", "")!!, preferences.getString("USER_LOGIN_TOKEN", "")!!
        )
        // On success the repository's values are saved through updateProfile and the user is sent
        // to Dashboard. On failure only a toast is shown and the screen stays open.
        updateUserInfoRepo?.listener = (object : UpdateUserInfoRepo.UserInfoListener {
            override fun onProfileUpdateSuccess(name: String, lName: String, profile: String, mobile: String, countryCode: String, errorMessage: String) {
                showToast(this@EditProfile, errorMessage)
                updateProfile(name, lName, profile, mobile, countryCode)
                startActivity(Intent(this@EditProfile, Dashboard::class.java))
                // Finishes this screen and the ones below it with the same affinity, so Dashboard
                // is left as the remaining screen and back cannot return to the old profile.
                finishAffinity()
            }

            override fun onFailure(errorMessage: String) {
                showToast(this@EditProfile, errorMessage)
            }
        })

        // Each row opens the same container activity, and only the string extra decides which
        // editor fragment it shows.
        cnstrntName.setOnClickListener {
            startActivity(Intent(this, UpdateDetailsContainer::class.java).putExtra(keyFragmentType, fragmentName))
        }

        cnstrntEmail.setOnClickListener {
            startActivity(Intent(this, UpdateDetailsContainer::class.java).putExtra(keyFragmentType, fragmentEmail))
        }

        cnstrntPhone.setOnClickListener {
            startActivity(Intent(this, UpdateDetailsContainer::class.java).putExtra(keyFragmentType, fragmentMobile))
        }
    }

    private fun setLanguageValues() {
        name.text = getLanguageValue("Full Name")
        email.text = getLanguageValue(resources.getString(R.string.email_id))
        phone.text = getLanguageValue("Mobile")
        txtRequiredName.text = getLanguageValue("[Please fill out this field]")
        txtRequiredPhone.text = getLanguageValue("[Please fill out this field]")
        txtRequiredEmail.text = getLanguageValue("[Please fill out this field]")
    }

    private fun pickImage(): Any? {
        return runWithPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE
        ) {
            // Cleared first so that origin() below hands the picker an empty list and nothing
            // appears preselected.
            mSelectPath.clear()
            val selector = MultiImageSelector.create(this@EditProfile)
            selector.showCamera(true)
            // Single mode means the result list is expected to hold just the picked image, which
            // is read at index 0.
            selector.single()
            selector.origin(mSelectPath)
            selector.start(this@EditProfile, REQUEST_IMAGE)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && intent != null) {
            // The non-null assertion throws if the result intent has no "select_result" list.
            mSelectPath = intent
                .getStringArrayListExtra("select_result")!!
            file = File(mSelectPath[0])
            Glide.with(this)
                .load(file)
                .placeholder(R.drawable.ic_launcher_round)
                .into(imgProfile)
            // upload the picked image together with the stored profile details
            updateUserInfoRepo?.updateProfile(
                preferences.getString("EMAIL", "")!!, preferences.getString("USER_FIRST_NAME", "")!!,
                preferences.getString("USER_LAST_NAME", "")!!, preferences.getString(
                    "USER_COUNTRY_CODE",
                    ""
                )!!, preferences.getString("MOBILE", "")!!, file
            )
        }
    }

    private fun getProfile() {
        val service = ServiceGenerator.createService(ApiClient::class.java)
        val call = service.viewProfile(
            preferences.getString("USER_ID", "")!!, preferences.getString("USER_LOGIN_TOKEN",
                ""
            )!!
        )
        call.enqueue(object : CallBack(this) {
            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(root, serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                // Only the first record of the response is used.
                val map = data[0]
                updateProfile(
                    map["f_name"].toString(), map["l_name"].toString(),
                    ApiClient.COMPANY_IMAGE_URL + map["profile"],
                    map["mobile"].toString(), map["country_code"].toString()
                )
                // Shown as the country code, a space, then the number.
                txtPhone.text = "${map["country_code"]} ${map["mobile"]}"
                txtName.text = map["name"].toString()
                txtEmail.text = map["email"].toString()
                // The name hint stays visible unless both the first name and the last name are
                // non-empty.
                txtRequiredName.visibility =
                    if (map["f_name"].toString().isNotEmpty() && map["l_name"].toString().isNotEmpty()) View.GONE else View.VISIBLE
                txtRequiredPhone.visibility = if (map["mobile"].toString().isEmpty()) View.VISIBLE else View.GONE
                txtRequiredEmail.visibility = if (map["email"].toString().isNotEmpty()) View.GONE else View.VISIBLE

                Glide.with(this@EditProfile)
                    .asBitmap()
                    .placeholder(R.drawable.ic_launcher_round)
                    .load(ApiClient.COMPANY_IMAGE_URL + map["profile"])
                    .override(1000, 1000)
                    .into(imgProfile)

            }

            override fun onServerFailure(errorMessage: String) {
                showSnakbar(root, errorMessage)

            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                Toast.makeText(this@EditProfile, errorMessage, Toast.LENGTH_SHORT).show()

            }
        })


    }
}
