/*
 * Collects one passenger's details, checks them in a fixed order and returns them to the calling
 * screen as a PassengerModel result. The city comes from SelectCityActivity, started with
 * REQUEST_PICK; onActivityResult stores its id in cityId and shows the city, state and country
 * names. The passport expiry date is set through a date picker, and its value is read from the
 * field's tag, not its text. The caller must put a bookingDateKey extra in the intent, because
 * tapping the expiry field force-unwraps it and throws if it is absent.
 */
package app.com.startoor.air_transfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.SelectCityActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.REQUEST_PICK
import app.com.startoor.extras.showDatePicker
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.validateEmail
import app.com.startoor.extras.validateEmpty
import app.com.startoor.extras.ymdToCal
import app.com.startoor.models.PairModel
import app.com.startoor.models.PassengerModel
import kotlinx.android.synthetic.main.activity_add_passengers.*

class AddPassengers : DrawerActivity()
{
    companion object {
        const val bookingDateKey = "bookingDateKey"
    }

    // Stays empty until a city is picked, so the empty-string check in the save handler blocks
    // saving until then.
    var cityId = ""

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_passengers)
        setTitleOnly(getLanguageValue("Add passenger details"))
        useBackButton()
        setLanguageValues()

        // The first value of each PairModel is the fixed title and the second is its translation;
        // the spinner shows each item through its toString.
        val titles = ArrayList<PairModel>()
        titles.add(PairModel("Mr.", getLanguageValue("Mr.")))
        titles.add(PairModel("Mrs.", getLanguageValue("Mrs.")))
        titles.add(PairModel("Ms.", getLanguageValue("Ms.")))

        spnTitle.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, titles)

        // The first check that fails shows its snackbar and stops the chain, so the user sees one
        // message at a time. validateEmpty and validateEmail return true when the field is
        // invalid.
        btnSave.setSafeOnClickListener {

                if(edtName.validateEmpty())
                {
                    relContainer.showSnakbar(getLanguageValue("Please enter name"))
                }
                else if(edtSurname.validateEmpty())
                {
                    relContainer.showSnakbar(getLanguageValue("Please enter surname"))
                }
                else if(edtTelephone.validateEmpty())
                {
                    relContainer.showSnakbar(getLanguageValue("Please enter mobile"))
                }
                else if(edtPassport.validateEmpty())
                {
                    relContainer.showSnakbar(getLanguageValue("Please_enter_passport_number"))
                }
                else if(edtPassportExpire.tag == null)
                {
                    relContainer.showSnakbar(getLanguageValue("Please_select_passport_expiry_date"))
                }
                else if(edtEmail.validateEmpty())
                {
                    relContainer.showSnakbar(getLanguageValue("Please_enter_email_address."))
                }
                else if(edtEmail.validateEmail())
                {
                    relContainer.showSnakbar(getLanguageValue("Please enter valid email address."))
                }
                else if(edtAddLine1.validateEmpty())
                {
                    relContainer.showSnakbar(getLanguageValue("Please enter address line 1"))
                }
                else if(cityId == "")
                {
                    relContainer.showSnakbar(getLanguageValue("Please enter city"))
                }
                else if(edtPostCode.validateEmpty())
                {
                    relContainer.showSnakbar(getLanguageValue("Please enter postcode"))
                }
                else
                {
                    // The stored title is whatever PairModel's toString returns for the selected
                    // item.
                    val title = spnTitle.selectedItem.toString()
                    val name = edtName.text.toString()
                    val surname = edtSurname.text.toString()

                    val passport = edtPassport.text.toString()
                    // The tag holds the picked date, so this is the picker's value rather than the
                    // displayed text.
                    val passportExpire = edtPassportExpire.tag.toString()
                    val phoneno = edtTelephone.text.toString()
                    val email = edtEmail.text.toString()
                    val addLine1 = edtAddLine1.text.toString()
                    val addLine2 = edtAddLine2.text.toString()
                    val postcode = edtPostCode.text.toString()


                    // The arguments are positional, so their order must match PassengerModel's
                    // constructor.
                    val passengerModel = PassengerModel(title, name, surname, passport, passportExpire, phoneno, email, addLine1, addLine2, postcode, cityId)

                    val resultIntent = Intent()
                    // The caller reads the result under the key "passengerModel", so the two sides
                    // must use the same key.
                    resultIntent.putExtra("passengerModel", passengerModel)
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }
            }



        edtPassportExpire.setSafeOnClickListener {
            // Seeds the picker with the booking date, converted with ymdToCal.
            showDatePicker(edtPassportExpire, intent.getStringExtra(bookingDateKey)!!.ymdToCal())
        }

        txtCity.setSafeOnClickListener {
            val intent = Intent(this, SelectCityActivity::class.java)
            startActivityForResult(intent, REQUEST_PICK)
        }
    }

    // Uses each label's current layout text as the lookup key and replaces it with the translated
    // value.
    private fun setLanguageValues()
    {
        txtTitle.text = getLanguageValue(txtTitle.text.toString())

        name.text = getLanguageValue(name.text.toString())
        surname.text = getLanguageValue(surname.text.toString())
        telephone.text = getLanguageValue(telephone.text.toString())

        passport.text = getLanguageValue(passport.text.toString())
        passportExpire.text = getLanguageValue(passportExpire.text.toString())

        email.text = getLanguageValue(email.text.toString())

        addLine1.text = getLanguageValue(addLine1.text.toString())
        addLine2.text = getLanguageValue(addLine2.text.toString())
        city.text = getLanguageValue(city.text.toString())
        state.text = getLanguageValue(state.text.toString())
        country.text = getLanguageValue(country.text.toString())
        postCode.text = getLanguageValue(postCode.text.toString())

        btnSave.text = getLanguageValue("Save & Book")
        btnAddMore.text = getLanguageValue("Save & Add passenger")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes and cancelled picks are ignored, so a city chosen earlier is kept.
        if(requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK)
        {
            // The force-unwraps throw if SelectCityActivity returns OK without any of these four
            // extras.
            cityId = data?.getStringExtra("cityId")!!
            txtCity.text = data.getStringExtra("city")!!
            txtState.text = data.getStringExtra("state")!!
            txtCountry.text = data.getStringExtra("country")!!
        }
    }

}
