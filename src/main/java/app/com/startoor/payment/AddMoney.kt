/*
 * Hosts the add-money screen: it translates its labels, shows the stored currency code next to the
 * balance passed in the launching intent, tracks the typed amount, and embeds a card-list
 * fragment. Activity results are not handled here but passed straight to that fragment, so screens
 * launched from the fragment's flows come back through this activity first.
 */
package app.com.startoor.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager

import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener

import kotlinx.android.synthetic.main.activity_add_money.*

class AddMoney : DrawerActivity() {


    val TAG = "AddMoney"
    var amountToAdd = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_money)

        setTitleOnly(getLanguageValue("Add Money"))

        // The !! makes this throw unless an action bar is already set up by this point.
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.arrow_back);

        // Each label's layout text is the lookup key for getLanguageValue, so these lines must run
        // after setContentView.
        txtWalletAmt.text = getLanguageValue(txtWalletAmt.text.toString())
        txtInfo.text = getLanguageValue(txtInfo.text.toString())

        edtMoneyAmount.hint = getLanguageValue(edtMoneyAmount.hint.toString())


        // An unset CURRENCY_CODE preference gives an empty string, so the label then shows
        // nothing.
        txtCurrency.text = preferences.getString("CURRENCY_CODE" ,"")

        // The code is prefixed to the balance extra with no space, e.g. "EUR" and "12.50" give
        // "EUR12.50".
        txtAmount.text = preferences.getString("CURRENCY_CODE" ,"")+intent.getStringExtra("balance")

        edtMoneyAmount.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Runs after each edit, so amountToAdd holds the field's full current text,
                // including an empty string once the field is cleared.
                amountToAdd = s!!.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        // The card list must exist before onActivityResult, which forwards every result to it. A
        // recreated screen keeps the one restored with it.
        if (savedInstanceState == null) {
            fragmentCardList = FragmentCardList.newInstance()

            supportFragmentManager.beginTransaction()
                .add(fragementContainer.id, fragmentCardList)
                .commit()
        } else fragmentCardList = supportFragmentManager.findFragmentById(fragementContainer.id) as FragmentCardList

        // Tapping anywhere on the layout focuses the amount field and asks for the soft keyboard
        // with the SHOW_IMPLICIT flag.
        layoutAddMoney.setSafeOnClickListener {
            edtMoneyAmount.requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(edtMoneyAmount, InputMethodManager.SHOW_IMPLICIT)
        }
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if(item.itemId==android.R.id.home)
            onBackPressed()

        // Returns true for every item, so all menu selections count as consumed here.
        return true
    }

    companion object {
        var EXTRA_CIRCULAR_REVEAL_X = "EXTRA_CIRCULAR_REVEAL_X"
            private set
        var EXTRA_CIRCULAR_REVEAL_Y = "EXTRA_CIRCULAR_REVEAL_Y"
            private set
    }

   lateinit var fragmentCardList : FragmentCardList

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e(TAG,"onActivityResult $requestCode $resultCode")

        fragmentCardList.onActivityResult(requestCode,resultCode,data)
    }
}
