/*
 * Shows a payment-failure screen whose message and button label are translated through
 * getLanguageValue, using each view's layout text as the key; the home button just goes back.
 */
package app.com.startoor.payment

import android.os.Bundle

import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener

import kotlinx.android.synthetic.main.activity_pay_fail.*

class PayFail : DrawerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_fail)
        
        txtPayFail.text = getLanguageValue(txtPayFail.text.toString());
        btnHome.text = getLanguageValue(btnHome.text.toString());

        btnHome.setSafeOnClickListener {
            onBackPressed()
        }
    }

}
