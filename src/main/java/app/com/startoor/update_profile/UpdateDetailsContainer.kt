/*
 * Hosts a single profile-editing fragment (name, email or mobile), chosen by the string extra
 * stored under keyFragmentType. EditProfile sends that extra using the companion constants.
 * Pressing back reopens EditProfile, which then fetches the profile again.
 */
package app.com.startoor.update_profile

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import app.com.startoor.R
import app.com.startoor.common.DrawerActivity

import kotlinx.android.synthetic.main.activity_update_details_container.*

class UpdateDetailsContainer : DrawerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_details_container)
        findViews()
    }

    private fun findViews() {
        // A missing or unknown extra matches no branch, so no fragment is loaded and the container
        // stays empty.
        when (intent.getStringExtra(keyFragmentType)) {
            fragmentName -> loadFragment(EditName.getInstance())
            fragmentEmail -> loadFragment(EditEmail.getInstance())
            fragmentMobile -> loadFragment(EditMobile.getInstance())
        }
    }

    private fun loadFragment(fragment: Fragment) {
        // Uses replace, so the container holds at most one editor fragment.
        supportFragmentManager.beginTransaction().replace(cnstrntParent.id, fragment)
            .commit()
    }

    override fun useToolbar(): Boolean {
        return false
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Starts a fresh EditProfile so its onCreate fetches the profile again and shows the
        // edited values.
        startActivity(Intent(this, EditProfile::class.java))
        finish()
    }

    // These values serve as both the extra key and its allowed values, and the sender and this
    // receiver must use the same ones.
    companion object {
        const val fragmentEmail = "fragmentEmail"
        const val fragmentMobile = "fragmentMobile"
        const val fragmentName = "fragmentName"
        const val keyFragmentType = "keyFragmentType"
    }
}
