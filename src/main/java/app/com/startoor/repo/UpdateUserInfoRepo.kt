/*
 * Sends a user's contact and profile changes to the server and reports each outcome through one
 * shared listener. Every method builds a fresh ApiClient service, enqueues one call and routes the
 * CallBack hooks. Server or status failures forward the server's message to onFailure, a transport
 * failure prints its trace and forwards serverError, and success fires a method-specific callback.
 * Email and mobile changes take two calls: a request whose success fires onReceiveOtp, then a
 * verify call carrying the OTP whose success fires onUpdateEmail or onUpdateMobile. A profile
 * update also copies the returned user row into the activity's preferences before notifying the
 * listener.
 */
package app.com.startoor.repo

import android.util.Log
import app.com.startoor.common.DrawerActivity
import app.com.startoor.extras.serverError
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * userId and token are sent with every request, and context is handed to each CallBack and
 * supplies the preferences that updateProfile writes.
 */
class UpdateUserInfoRepo(var context: DrawerActivity, var userId: String, var token: String) {


    /**
     * Set this before calling any method, because it is only read when the response arrives; while
     * it is null every result is dropped, since all hooks use safe calls.
     */
    var listener: UserInfoListener? = null


    /**
     * Success here only fires onReceiveOtp; the email is reported as updated only after
     * verifyEmailOtp succeeds.
     */
    fun updateEmail(email: String) {
        val service = ServiceGenerator.createService(ApiClient::class.java)
        val call = service.updateEmail(email, userId, token)
        call.enqueue(object : CallBack(context, true) {
            override fun onServerFailure(errorMessage: String) {
                listener?.onFailure(errorMessage)
            }

            // A transport failure carries no server message, so the shared serverError text is
            // reported instead of the throwable's message.
            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                listener?.onFailure(serverError)
            }

            // The returned rows are ignored here; only the success status matters.
            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                listener?.onReceiveOtp()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                listener?.onFailure(errorMessage)
            }

        })
    }

    /**
     * Follows the same flow as updateEmail for a country code and number, ending in onReceiveOtp;
     * verifyMobileOtp completes the change.
     */
    fun updateMobile(countryCode: String, mobile: String) {
        val service = ServiceGenerator.createService(ApiClient::class.java)
        val call = service.updateMobile(countryCode, mobile, userId, token)
        call.enqueue(object : CallBack(context, true) {
            override fun onServerFailure(errorMessage: String) {
                listener?.onFailure(errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                listener?.onFailure(serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                listener?.onReceiveOtp()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                listener?.onFailure(errorMessage)
            }

        })
    }

    fun verifyEmailOtp(email: String, otp: String) {
        val service = ServiceGenerator.createService(ApiClient::class.java)
        val call = service.verifyEmail(email, otp, userId, token)
        call.enqueue(object : CallBack(context, true) {
            override fun onServerFailure(errorMessage: String) {
                listener?.onFailure(errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                listener?.onFailure(serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                listener?.onUpdateEmail()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                listener?.onFailure(errorMessage)
            }
        })
    }

    /**
     * Sends countryCode, mobile and otp together, and success fires onUpdateMobile without reading
     * any response data.
     */
    fun verifyMobileOtp(countryCode: String, mobile: String, otp: String) {
        val service = ServiceGenerator.createService(ApiClient::class.java)
        val call = service.verifyMobile(countryCode, mobile, otp, userId, token)
        call.enqueue(object : CallBack(context, true) {
            override fun onServerFailure(errorMessage: String) {
                listener?.onFailure(errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                listener?.onFailure(serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                listener?.onUpdateMobile()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                listener?.onFailure(errorMessage)
            }
        })
    }

    /**
     * Sends every profile field as a multipart text part, plus an optional image under the form
     * name profile, and then caches the returned user row.
     */
    fun updateProfile(email: String, name: String, lName: String, countryCode: String, mobile: String, file: File?) {
        var uFile: MultipartBody.Part? = null
        var p_user_id: RequestBody? = null
        var p_mobile: RequestBody? = null
        var p_country_code: RequestBody? = null
        var p_name: RequestBody? = null
        var p_l_name: RequestBody? = null
        var p_email: RequestBody? = null
        var p_token: RequestBody? = null
        try {
            p_user_id =
                userId.toRequestBody("plain/text".toMediaTypeOrNull())
            p_mobile = mobile.toRequestBody("plain/text".toMediaTypeOrNull())
            p_country_code =
                countryCode.toRequestBody("plain/text".toMediaTypeOrNull())
            p_name = name.toRequestBody("plain/text".toMediaTypeOrNull())
            p_l_name = lName.toRequestBody("plain/text".toMediaTypeOrNull())
            p_email = email.toRequestBody("plain/text".toMediaTypeOrNull())
            p_token = token.toRequestBody("plain/text".toMediaTypeOrNull())
            var reqFile: RequestBody? = null
            // With a null file, both reqFile and uFile stay null, so editProfile is called with a
            // null image part.
            if (file != null) {
                reqFile =
                    file.asRequestBody("image/*".toMediaTypeOrNull())
            }
            if (reqFile != null) {
                // The filename is the file's last path segment, e.g. a file at /tmp/a.jpg is sent
                // as a.jpg under the field profile.
                uFile = MultipartBody.Part.createFormData("profile", file!!.name, reqFile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val service = ServiceGenerator.createService(ApiClient::class.java)
        val call = service.editProfile(
            p_user_id!!,
            p_email!!,
            p_name!!,
            p_l_name!!,
            p_mobile!!,
            p_country_code!!,
            uFile,
            p_token!!
        )
        // Unlike the other calls in this class, this CallBack is built without the second
        // argument.
        call.enqueue(object : CallBack(context) {
            override fun onServerFailure(errorMessage: String) {
                listener?.onFailure(errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                listener?.onFailure(serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                Log.e("test", "lname : " + data[0].get("l_name").toString())
                // Fields are read from the first row only, and a missing key yields the string
                // "null", because toString is called on the nullable value.
                val pFirstName = data[0].get("f_name").toString()
                val pLastName = data[0].get("l_name").toString()
                val pEmail = data[0].get("email").toString()
                val pMobile = data[0].get("mobile").toString()
                val pCountryCode = data[0].get("country_code").toString()
                val pAddress = data[0].get("address").toString()
                // The stored and reported profile is COMPANY_IMAGE_URL joined directly to the
                // returned value with no separator added, e.g. x.png becomes COMPANY_IMAGE_URL
                // followed by x.png.
                val pProfile = ApiClient.COMPANY_IMAGE_URL + data[0].get("profile").toString()
                val pReferralCode = data[0].get("referral_code").toString()
                // Preferences are edited before the listener is called, so the cached names,
                // email, mobile, country code, profile URL, referral code and address are already
                // set when onProfileUpdateSuccess runs.
                context.preferences.edit()
                    .putString("USER_FIRST_NAME", pFirstName)
                    .putString("USER_LAST_NAME", pLastName)
                    .putString("EMAIL", pEmail)
                    .putString("MOBILE", pMobile)
                    .putString("USER_COUNTRY_CODE", pCountryCode)
                    .putString("USER_PROFILE", pProfile)
                    .putString("USER_REFERRAL_CODE", pReferralCode)
                    .putString("ADDRESS", pAddress)
                    .apply()
                // errorMessage here comes from the successful response and is passed through
                // unchanged.
                listener?.onProfileUpdateSuccess(pFirstName, pLastName, pProfile, pMobile, pCountryCode, errorMessage)
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                listener?.onFailure(errorMessage)
            }
        })
    }

    /**
     * Every callback has an empty default body, so an implementer overrides only the outcomes it
     * needs.
     */
    interface UserInfoListener : ApiListener {

        fun onReceiveOtp() {}

        fun onUpdateEmail() {}

        fun onUpdateMobile() {}

        fun onProfileUpdateSuccess(name: String, lName: String, profile: String, mobile: String, countryCode: String, errorMessage: String) {}
    }

}
