/*
 * Wraps the aviation endpoints of ApiClient. Each public method gets a service from
 * ServiceGenerator, sends its arguments plus the stored userId and token, and enqueues the call
 * with a CallBack bound to the DrawerActivity. Responses come back asynchronously in one of four
 * outcomes, and each method forwards them to one of three listener fields. Flight searches go to
 * flightListener; bookings, cancellations and quote payments go to bookingListener; quote
 * requests, lists, replies, details and invoice requests go to quoteListener. Search and list
 * results arrive as lists of untyped maps, which are copied key by key into
 * FlightAvailabilityModel or QuoteCompanyModel objects.
 */
package app.com.startoor.repo

import android.util.Log

import app.com.startoor.common.DrawerActivity
import app.com.startoor.extras.serverError
import app.com.startoor.extras.utcDateTimeToLocalDateTime
import app.com.startoor.models.FlightAvailabilityModel
import app.com.startoor.models.QuoteCompanyModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

import com.google.gson.Gson

/**
 * Every request gets context as its CallBack host, and userId and token as its last two arguments.
 * All three are vars and are read when a method runs, so reassigning them affects only requests
 * started afterwards.
 */
class AviationRepo(
    var context: DrawerActivity,
    var userId: String,
    var token: String
) {
    /**
     * Read when a response arrives, not when the request is made. Setting another listener while a
     * search is in flight routes that search's result to the new listener. Leaving it null drops
     * the result without any error.
     */
    var flightListener: FlightListener? = null
    /**
     * Receives the outcomes of bookAviation, bookRoundTripAviation, quotePayment and
     * cancelBooking. Like the other listener fields, a null value makes the result vanish.
     */
    var bookingListener: BookingListener? = null
    /**
     * Shared by every quote-related method. A single implementer therefore sees failures from
     * quote requests, replies, lists, details and invoice requests through the same onFailure,
     * with nothing to tell them apart.
     */
    var quoteListener: QuoteListener? = null

    /**
     * Sends all fifteen values unchanged as strings, unlike checkAvailability and getRoundTrips,
     * which take the passenger counts as Int and convert them.
     */
    fun getQuote(
        tripType: String,
        fromAdd: String,
        toAdd: String,
        departureDate: String,
        departureTime: String,
        returnDate: String,
        returnTime: String,
        adult: String,
        child: String,
        days: String,
        vehicle: String,
        notify: String,
        quoteType: String,
        fromCityId: String,
        toCityId: String
    ) {
        // A service is obtained from ServiceGenerator on every call rather than held in a field.
        // enqueue returns at once, and the listener is invoked later from the CallBack overrides
        // below.
        ServiceGenerator.createService(ApiClient::class.java)
            .getAQuote(
                tripType,
                fromAdd,
                toAdd,
                departureDate,
                departureTime,
                returnDate,
                returnTime,
                adult,
                child,
                days,
                vehicle,
                notify,
                quoteType,
                fromCityId,
                toCityId,
                userId,
                token
            )
            .enqueue(object : CallBack(context, true) {
                // The server answered but CallBack classed the reply as a server-side failure. The
                // message it extracted is passed through to the listener as-is.
                override fun onServerFailure(errorMessage: String) {
                    quoteListener?.onFailure(errorMessage)
                }

                // Transport-level failure, where no usable response exists. The stack trace goes
                // to the log, and the listener gets the shared serverError text instead of the
                // exception.
                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    quoteListener?.onFailure(serverError)
                }

                // The returned data is ignored here. The second argument, although named
                // errorMessage, is the server's message and is delivered as the success text.
                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    quoteListener?.onQuoteSuccess(errorMessage)
                }

                // The status value is dropped, so listeners only see the message. They cannot
                // distinguish different failure statuses.
                override fun onStatusFailure(status: String, errorMessage: String) {
                    quoteListener?.onFailure(errorMessage)
                }
            })
    }

    /**
     * Posts a user reply to a quote thread. Success reuses onQuoteSuccess, so a QuoteListener
     * cannot tell a reply confirmation from a new-quote confirmation except by the message text.
     */
    fun qutoeUserReplytoCompany(quoteId: String, subject: String, message: String) {
        ServiceGenerator.createService(ApiClient::class.java)
            .qutoeUserReplytoCompany(quoteId, subject, message, userId, token)
            .enqueue(object : CallBack(context, true) {
                // Same four-way routing as getQuote, all to quoteListener.
                override fun onServerFailure(errorMessage: String) {
                    quoteListener?.onFailure(errorMessage)
                }

                // The exception itself never reaches the listener; only serverError does.
                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    quoteListener?.onFailure(serverError)
                }

                // The response body is discarded and only the message is forwarded.
                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    quoteListener?.onQuoteSuccess(errorMessage)
                }

                // Status codes are lost here as in the other methods.
                override fun onStatusFailure(status: String, errorMessage: String) {
                    quoteListener?.onFailure(errorMessage)
                }
            })
    }

    /**
     * Searches one-way availability. adult and child are sent to the server as strings but also
     * kept as Int. Each resulting model carries them, so later booking calls can read noOfAdult
     * and noOfChild from the chosen flight.
     */
    fun checkAvailability(
        tripType: String,
        fromAdd: String,
        toAdd: String,
        departureDate: String,
        departureTime: String,
        returnDate: String,
        returnTime: String,
        adult: Int,
        child: Int,
        days: String,
        vehicle: String,
        notify: String,
        quoteType: String,
        fromCityId: String,
        toCityId: String
    ) {
        // The argument order mirrors getQuote, with userId and token appended last.
        ServiceGenerator.createService(ApiClient::class.java)
            .getAviationAvailability(
                tripType,
                fromAdd,
                toAdd,
                departureDate,
                departureTime,
                returnDate,
                returnTime,
                adult.toString(),
                child.toString(),
                days,
                vehicle,
                notify,
                quoteType,
                fromCityId,
                toCityId
                , userId, token
            )
            .enqueue(object : CallBack(context, true) {
                // A failure means flightListener gets no list at all, not even an empty one.
                override fun onServerFailure(errorMessage: String) {
                    flightListener?.onFailure(errorMessage)
                }

                // The Throwable is only printed to the log.
                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    flightListener?.onFailure(serverError)
                }

                // Each map in data becomes one FlightAvailabilityModel. An empty data list still
                // calls onReceiveFlightList with an empty list; the round-trip search instead
                // reports an error in that case.
                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    // Fields are read by key and converted with toString. A missing key therefore
                    // gives the text "null" rather than failing. For example, a map without
                    // "tax_name" yields a model whose tax name is "null".
                    val list = arrayListOf<FlightAvailabilityModel>()
                    data.forEach {
                        list.add(
                            FlightAvailabilityModel(
                                it["id"].toString(),
                                it["from_city"].toString(),
                                it["to_city"].toString(),
                                it["dep_date"].toString(),
                                it["arri_date"].toString(),
                                it["dep_time"].toString(),
                                it["arri_time"].toString(),
                                it["full_capacity"].toString(),
                                it["free_capacity"].toString(),
                                it["adult_price"].toString(),
                                it["child_price"].toString(),
                                it["vehical_name"].toString(),
                                it["vehical_name"].toString(),
                                it["tax_name"].toString(),
                                it["cal_amount"].toString(),
                                adult,
                                child
                            )
                        )
                    }
                    // Called once, after every entry has been converted, with the same adult and
                    // child counts stamped on each flight.
                    flightListener?.onReceiveFlightList(list)
                }

                // The search's failure message is handed on unchanged.
                override fun onStatusFailure(status: String, errorMessage: String) {
                    flightListener?.onFailure(errorMessage)
                }
            })
    }

    /**
     * Same request shape as checkAvailability, but the server is expected to return one map
     * holding two flight lists, keyed "arrival" and "return".
     */
    fun getRoundTrips(
        tripType: String,
        fromAdd: String,
        toAdd: String,
        departureDate: String,
        departureTime: String,
        returnDate: String,
        returnTime: String,
        adult: Int,
        child: Int,
        days: String,
        vehicle: String,
        notify: String,
        quoteType: String,
        fromCityId: String,
        toCityId: String
    ) {
        // Passenger counts are converted to strings for the request, while the Int values are kept
        // for the models built below.
        ServiceGenerator.createService(ApiClient::class.java)
            .getRoundTrips(
                tripType,
                fromAdd,
                toAdd,
                departureDate,
                departureTime,
                returnDate,
                returnTime,
                adult.toString(),
                child.toString(),
                days,
                vehicle,
                notify,
                quoteType,
                fromCityId,
                toCityId
                , userId, token
            )
            .enqueue(object : CallBack(context, true) {
                // Routed to flightListener like the one-way search.
                override fun onServerFailure(errorMessage: String) {
                    flightListener?.onFailure(errorMessage)
                }

                // Logged, then reported with the generic serverError text.
                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    flightListener?.onFailure(serverError)
                }

                // The outbound and return lists are built separately. They are handed over in that
                // order: outbound first as flightList, return second as returnFlightList.
                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    val list = arrayListOf<FlightAvailabilityModel>()
                    val listReturn = arrayListOf<FlightAvailabilityModel>()
                    // Only the first element of data is read. An empty data list throws
                    // IndexOutOfBoundsException inside the callback instead of reaching onFailure.
                    val map = data[0]
                    // This cast is unchecked. A missing "return" or "arrival" key fails the cast
                    // and throws, again without calling the listener.
                    val returnFlights = map["return"] as List<Map<*, *>>
                    val arrivalFlights = map["arrival"] as List<Map<*, *>>
                    // Only when both lists are empty is the search reported as a failure. If just
                    // one is empty, for example 3 arrivals and 0 returns, onReceiveRoundTrip still
                    // runs with an empty return list.
                    if (returnFlights.isEmpty() && arrivalFlights.isEmpty()) {
                        flightListener?.onFailure("No flights available")
                        return
                    }
                    // Entries under "return" fill listReturn.
                    returnFlights.forEach {
                        listReturn.add(
                            FlightAvailabilityModel(
                                it["id"].toString(),
                                it["from_city"].toString(),
                                it["to_city"].toString(),
                                it["dep_date"].toString(),
                                it["arri_date"].toString(),
                                it["dep_time"].toString(),
                                it["arri_time"].toString(),
                                it["full_capacity"].toString(),
                                it["free_capacity"].toString(),
                                it["adult_price"].toString(),
                                it["child_price"].toString(),
                                it["vehical_name"].toString(),
                                it["vehical_name"].toString(),
                                it["tax_name"].toString(),
                                it["cal_amount"].toString(),
                                adult,
                                child
                            )
                        )
                    }
                    // Entries under "arrival" fill list, which is passed as the first argument
                    // below.
                    arrivalFlights.forEach {
                        list.add(
                            FlightAvailabilityModel(
                                it["id"].toString(),
                                it["from_city"].toString(),
                                it["to_city"].toString(),
                                it["dep_date"].toString(),
                                it["arri_date"].toString(),
                                it["dep_time"].toString(),
                                it["arri_time"].toString(),
                                it["full_capacity"].toString(),
                                it["free_capacity"].toString(),
                                it["adult_price"].toString(),
                                it["child_price"].toString(),
                                it["vehical_name"].toString(),
                                it["vehical_name"].toString(),
                                it["tax_name"].toString(),
                                it["cal_amount"].toString(),
                                adult,
                                child
                            )
                        )
                    }
                    // Argument order is outbound first, then return, matching the interface's
                    // flightList and returnFlightList.
                    flightListener?.onReceiveRoundTrip(list, listReturn)
                }

                // Failure status messages go to flightListener.
                override fun onStatusFailure(status: String, errorMessage: String) {
                    flightListener?.onFailure(errorMessage)
                }
            })
    }

    /**
     * Books a single flight for the passengers already attached to flight. The adult and child
     * counts come from the model's noOfAdult and noOfChild, not from the parameters. With only one
     * passenger, the extra-passenger JSON sent is "[]".
     */
    fun bookAviation(
        flight: FlightAvailabilityModel,
        totalPrice: String,
        discount: String,
        promo: String,
        tax: String,
        receiptId: String,
        o_price: String,
        paymentMode: String
    ) {
        // The first passenger is sent as the lead passenger, the rest as JSON
        val passengerMaster = flight.passengerList[0]
        // An empty passengerList throws IndexOutOfBoundsException here, before any request is made.
        ServiceGenerator.createService(ApiClient::class.java)
            .bookAviation(
                flight.id,
                totalPrice,
                discount,
                promo,
                tax,
                passengerMaster.title,
                passengerMaster.name,
                passengerMaster.surname,
                passengerMaster.mobile,
                passengerMaster.passport_no,
                passengerMaster.passport_ex_date,
                passengerMaster.email,
                passengerMaster.address1,
                passengerMaster.address2,
                passengerMaster.city,
                passengerMaster.postcode,
                flight.noOfAdult.toString(),
                flight.noOfChild.toString(),
                Gson().toJson(flight.passengerList.drop(1)),
                o_price,
                receiptId,
                paymentMode
                , userId, token
            )
            .enqueue(object : CallBack(context, true) {
                // Booking outcomes go to bookingListener.
                override fun onServerFailure(errorMessage: String) {
                    bookingListener?.onFailure(errorMessage)
                }

                // Network failure is logged and reported with serverError.
                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    bookingListener?.onFailure(serverError)
                }

                // The server message is passed to onBookingSuccess; any returned data is ignored.
                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    bookingListener?.onBookingSuccess(errorMessage)
                }

                // The status value is discarded here too.
                override fun onStatusFailure(status: String, errorMessage: String) {
                    bookingListener?.onFailure(errorMessage)
                }
            })
    }

    /**
     * Books both legs in one request. The call sends returnFlightId before flight.id, and it
     * groups each outbound value with its return counterpart (totalPrice with totalPriceReturn,
     * tax with taxReturn, oPrice with oPriceReturn), so the order of the parameters and the call
     * differs.
     */
    fun bookRoundTripAviation(
        flight: FlightAvailabilityModel,
        returnFlightId: String,
        discount: String,
        promo: String,
        receiptId: String,
        totalPrice: String,
        tax: String,
        oPrice: String,
        totalPriceReturn: String,
        taxReturn: String,
        oPriceReturn: String,
        paymentMode: String
    ) {
        // Only the outbound flight's passenger list is read. The same lead passenger and
        // extra-passenger JSON describe both legs.
        val passengerMaster = flight.passengerList[0]
        // An empty list throws before the request.
        ServiceGenerator.createService(ApiClient::class.java)
            .bookRoundTripAviation(
                returnFlightId,
                flight.id,
                totalPrice,
                totalPriceReturn,
                discount,
                promo,
                tax,
                taxReturn,
                passengerMaster.title,
                passengerMaster.name,
                passengerMaster.surname,
                passengerMaster.mobile,
                passengerMaster.passport_no,
                passengerMaster.passport_ex_date,
                passengerMaster.email,
                passengerMaster.address1,
                passengerMaster.address2,
                passengerMaster.city,
                passengerMaster.postcode,
                flight.noOfAdult.toString(),
                flight.noOfChild.toString(),
                Gson().toJson(flight.passengerList.drop(1)),
                oPrice,
                oPriceReturn,
                receiptId,
                paymentMode
                , userId, token
            )
            .enqueue(object : CallBack(context, true) {
                // Round-trip booking results share bookingListener with single bookings, so the
                // listener cannot tell which kind of booking failed.
                override fun onServerFailure(errorMessage: String) {
                    bookingListener?.onFailure(errorMessage)
                }

                // The exception is printed and replaced with serverError.
                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    bookingListener?.onFailure(serverError)
                }

                // Delivered through the same onBookingSuccess as a one-way booking.
                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    bookingListener?.onBookingSuccess(errorMessage)
                }

                // Forwards the server's failure message only.
                override fun onStatusFailure(status: String, errorMessage: String) {
                    bookingListener?.onFailure(errorMessage)
                }
            })
    }

    /**
     * Pays for a quote using the passengers on flight. The request order differs from
     * bookAviation: two empty-string arguments follow flight.id, and the extra-passenger JSON
     * comes before the adult and child counts. Results go to bookingListener, not quoteListener.
     */
    fun quotePayment(
        flight: FlightAvailabilityModel,
        discount: String,
        promo: String,
        receiptId: String,
        totalPrice: String,
        tax: String,
        oPrice: String,
        paymentMode: String
    ) {
        // As in the booking methods, the lead passenger's fields are sent individually.
        val passengerMaster = flight.passengerList[0]
        // An empty passengerList throws IndexOutOfBoundsException instead of reaching a listener.
        ServiceGenerator.createService(ApiClient::class.java)
            .quotePayment(
                flight.id,
                "",
                "",
                totalPrice,
                oPrice,
                discount,
                tax,
                promo,
                passengerMaster.title,
                passengerMaster.name,
                passengerMaster.surname,
                passengerMaster.mobile,
                passengerMaster.passport_no,
                passengerMaster.passport_ex_date,
                passengerMaster.email,
                passengerMaster.address1,
                passengerMaster.address2,
                passengerMaster.city,
                passengerMaster.postcode,
                Gson().toJson(flight.passengerList.drop(1)),
                flight.noOfAdult.toString(),
                flight.noOfChild.toString(),
                paymentMode
                , userId, token
            )
            .enqueue(object : CallBack(context, true) {
                // Payment outcomes reuse the booking callbacks.
                override fun onServerFailure(errorMessage: String) {
                    bookingListener?.onFailure(errorMessage)
                }

                // Logged, then reported with the shared error text.
                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    bookingListener?.onFailure(serverError)
                }

                // A successful payment arrives as onBookingSuccess with the server message.
                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    bookingListener?.onBookingSuccess(errorMessage)
                }

                // The failure status is dropped.
                override fun onStatusFailure(status: String, errorMessage: String) {
                    bookingListener?.onFailure(errorMessage)
                }
            })
    }

    /**
     * Fetches the user's quotes and reuses FlightAvailabilityModel to hold them. The model's slots
     * are filled from quote keys: the departure and return date and time take the positions used
     * for dep and arri fields elsewhere, and quote_type fills the slot where vehical_name goes in
     * the flight searches.
     */
    fun getQuoteList() {
        ServiceGenerator.createService(ApiClient::class.java)
            .getQuoteList(userId, token)
            .enqueue(object : CallBack(context, true) {
                // Quote-list failures go to quoteListener.
                override fun onServerFailure(errorMessage: String) {
                    quoteListener?.onFailure(errorMessage)
                }

                // Printed and replaced with serverError.
                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    quoteListener?.onFailure(serverError)
                }

                // Builds the list and sums the reply counts across all quotes in the same pass.
                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    val list = arrayListOf<FlightAvailabilityModel>()
                    var totalReplyCount = 0
                    // The adult and child conversions treat only an empty string as 0. Any other
                    // non-numeric text, including "null" from a missing key, makes toInt throw
                    // inside the callback.
                    data.forEach {
                        list.add(
                            FlightAvailabilityModel(
                                it["id"].toString(),
                                it["from_add"].toString(),
                                it["to_add"].toString(),
                                it["departure_date"].toString(),
                                it["return_date"].toString(),
                                it["departure_time"].toString(),
                                it["return_time"].toString(),
                                it["full_capacity"].toString(),
                                it["free_capacity"].toString(),
                                it["adult_price"].toString(),
                                it["child_price"].toString(),
                                it["quote_type"].toString(),
                                it["vehical_name"].toString(),
                                it["tax_name"].toString(),
                                it["cal_amount"].toString(),
                                if (it["adult"].toString() != "") it["adult"].toString().toInt() else 0,
                                if (it["child"].toString() != "") it["child"].toString().toInt() else 0,
                                replyCount = it["replycnt"].toString()
                            )
                        )
                        // Empty and "0" counts are skipped; every other value must parse as an
                        // Int. For replycnt values "3", "", "0" and "2", totalReplyCount ends at
                        // 5.
                        if (it["replycnt"].toString().isNotEmpty() && it["replycnt"].toString() != "0")
                            totalReplyCount += it["replycnt"].toString().toInt()
                    }
                    // The summed reply count is passed alongside the list, so callers do not need
                    // to add up each model's replyCount themselves.
                    quoteListener?.onReceiveQuoteList(
                        list,
                        totalReplyCount
                    )
                }

                // Failure message forwarded unchanged.
                override fun onStatusFailure(status: String, errorMessage: String) {
                    quoteListener?.onFailure(errorMessage)
                }
            })
    }

    /**
     * Loads company replies for one quote. Each top-level entry becomes a QuoteCompanyModel, and
     * that entry's "user_reply" array becomes its child list.
     */
    fun getQuoteCompanyList(quoteId: String) {
        ServiceGenerator.createService(ApiClient::class.java)
            .qutoeCompanyreplyList(quoteId, userId, token)
            .enqueue(object : CallBack(context, true) {
                // Routed to quoteListener like the other quote calls.
                override fun onServerFailure(errorMessage: String) {
                    quoteListener?.onFailure(errorMessage)
                }

                // Logged, then reported as serverError.
                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    quoteListener?.onFailure(serverError)
                }

                // The name is built by string concatenation, so a null last_name appears as the
                // text "null". For example, first_name "Ann" with no last_name gives "Ann null".
                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    val list = arrayListOf<QuoteCompanyModel>()
                    data.forEach {
                        val childList = arrayListOf<QuoteCompanyModel>()
                        // An unchecked cast. An entry without "user_reply" fails here, and the
                        // whole callback stops before the listener is called.
                        val userReply = it["user_reply"] as List<Map<*, *>>
                        // This inner it shadows the company entry. Reply models get no child list
                        // of their own, so the nesting is only one level deep.
                        userReply.forEach {
                            childList.add(
                                QuoteCompanyModel(
                                    it["id"].toString(),
                                    it["quote_id"].toString(),
                                    it["user_id"].toString(),
                                    it["first_name"].toString() + " " + it["last_name"],
                                    it["profile_pic"].toString(),
                                    it["message"].toString(),
                                    utcDateTimeToLocalDateTime(it["created_date"].toString()),
                                    it["attachment"].toString(),
                                    isInvoice = it["payment_flag"].toString() == "yes",
                                    companyId = it["company_id"].toString()
                                )
                            )
                        }
                        // Logs each entry's raw created_date at error level before it is
                        // converted.
                        Log.e("AviationRepo", "time check : ${it["created_date"]}")
                        // isInvoice is true only when payment_flag is exactly "yes". Any other
                        // value, including a missing key, gives false.
                        list.add(
                            QuoteCompanyModel(
                                it["id"].toString(),
                                it["quote_id"].toString(),
                                it["user_id"].toString(),
                                it["first_name"].toString() + " " + it["last_name"],
                                it["profile_pic"].toString(),
                                it["message"].toString(),
                                utcDateTimeToLocalDateTime(it["created_date"].toString()),
                                it["attachment"].toString(),
                                childList,
                                isInvoice = it["payment_flag"].toString() == "yes",
                                companyId = it["company_id"].toString()
                            )
                        )
                    }
                    // Delivered once, after all entries and their replies have been converted.
                    quoteListener?.onReceiveQuoteListFromCompany(
                        list
                    )
                }

                // Failure text is passed straight through.
                override fun onStatusFailure(status: String, errorMessage: String) {
                    quoteListener?.onFailure(errorMessage)
                }
            })
    }

    /**
     * Sends the quote and the chosen company to the userQuotePay endpoint. Success is reported
     * through onRequestInvoiceSuccess.
     */
    fun requestForInvoice(quoteId: String, companyId: String) {
        ServiceGenerator.createService(ApiClient::class.java)
            .userQuotePay(quoteId, companyId, userId, token)
            .enqueue(object : CallBack(context, true) {
                // Invoice-request failures share quoteListener's onFailure.
                override fun onServerFailure(errorMessage: String) {
                    quoteListener?.onFailure(errorMessage)
                }

                // The stack trace is printed and serverError is reported.
                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    quoteListener?.onFailure(serverError)
                }

                // Only the server message is forwarded; any returned data is ignored.
                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    quoteListener?.onRequestInvoiceSuccess(errorMessage)
                }

                // The status string is not passed to the listener.
                override fun onStatusFailure(status: String, errorMessage: String) {
                    quoteListener?.onFailure(errorMessage)
                }
            })
    }

    /**
     * Cancels the given trip. Success goes to onBookingCancelSuccess rather than onBookingSuccess,
     * so a BookingListener can react to the two differently.
     */
    fun cancelBooking(tripId: String) {
        ServiceGenerator.createService(ApiClient::class.java)
            .cancelAviationBooking(tripId, userId, token)
            .enqueue(object : CallBack(context, true) {
                // Cancellation failures go through bookingListener.onFailure.
                override fun onServerFailure(errorMessage: String) {
                    bookingListener?.onFailure(errorMessage)
                }

                // Logged, then reported with serverError.
                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    bookingListener?.onFailure(serverError)
                }

                // Uses the dedicated cancel callback, which does nothing unless the listener
                // overrides it.
                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    bookingListener?.onBookingCancelSuccess(errorMessage)
                }

                // The server's failure message is forwarded.
                override fun onStatusFailure(status: String, errorMessage: String) {
                    bookingListener?.onFailure(errorMessage)
                }
            })
    }

    /**
     * Fetches one quote. Its first map is handed over untyped, and the listener must read the keys
     * itself.
     */
    fun getQuoteDetails(quoteId: String) {
        ServiceGenerator.createService(ApiClient::class.java)
            .quotesDetail(quoteId, userId, token)
            .enqueue(object : CallBack(context, true) {
                // Detail failures go to quoteListener.
                override fun onServerFailure(errorMessage: String) {
                    quoteListener?.onFailure(errorMessage)
                }

                // The exception is printed and serverError is sent.
                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    quoteListener?.onFailure(serverError)
                }

                // Only data[0] is used and any further entries are ignored. An empty list throws
                // IndexOutOfBoundsException instead of calling onFailure.
                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    quoteListener?.onReceiveQuoteDetails(
                        data[0]
                    )
                }

                // Status is dropped and the message is forwarded.
                override fun onStatusFailure(status: String, errorMessage: String) {
                    quoteListener?.onFailure(errorMessage)
                }
            })
    }

    /**
     * Both methods here lack default bodies, so every implementer must handle one-way and
     * round-trip results. onFailure comes from ApiListener.
     */
    interface FlightListener : ApiListener {
        fun onReceiveFlightList(flightList: ArrayList<FlightAvailabilityModel>)
        fun onReceiveRoundTrip(
            flightList: ArrayList<FlightAvailabilityModel>,
            returnFlightList: ArrayList<FlightAvailabilityModel>
        )
    }

    /**
     * Both methods have empty default bodies, so an implementer overrides only the outcomes it
     * cares about. Unhandled ones are silently ignored.
     */
    interface BookingListener : ApiListener {
        fun onBookingSuccess(message: String) {}
        fun onBookingCancelSuccess(message: String) {}
    }

    /**
     * Every method has an empty default, so a screen implementing this for one call can skip the
     * rest. onFailure still comes from ApiListener and is shared by all quote calls.
     */
    interface QuoteListener : ApiListener {
        fun onQuoteSuccess(message: String) {}
        fun onReceiveQuoteListFromCompany(quoteList: ArrayList<QuoteCompanyModel>) {}
        fun onReceiveQuoteList(quoteList: ArrayList<FlightAvailabilityModel>, totalReplyCount: Int) {}
        fun onReceiveQuoteDetails(map: Map<*, *>) {}
        fun onRequestInvoiceSuccess(message: String) {}
    }
}
