/*
 * Declares the Retrofit service interface behind every remote request in the app, plus a companion
 * object that holds the portal's base, asset and page urls. Each method describes one HTTP
 * request: the annotation path (or a caller-given @Url) picks the endpoint, @Query values go into
 * the url, @Field values form a url-encoded POST body, and @Part values form a multipart body. A
 * method returns a Call that does nothing until it is executed or enqueued, and each Call runs
 * only once. Many backend calls carry an ltoken and return GenericClass, which is decoded by
 * whatever converter the builder of this interface installs. The companion urls are fixed once,
 * when the companion is first initialised.
 */
package app.com.startoor.network

import app.com.startoor.models.AutocompleteResultModel
import app.com.startoor.models.GeocodeResultModel
import app.com.startoor.models.TextSearchModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * APIClient Interface to be implemented for all network service requests.
 */
interface ApiClient {

    /**
     * Sends destination and departure as url query parameters and, unlike many calls here, no
     * ltoken. The same two keys come back in getLenghts, getCruiseLines and longHoldCruiseData,
     * which add month, length and lines on top of them.
     */
    @GET("getMonths")
    fun getMonths(@Query("destination") destination: String, @Query("departure") departure: String):Call<GenericClass>

    /**
     * Retrofit builds the request only from the annotation path and the parameter keys. The Kotlin
     * method name can be renamed freely, but the path string must match the server exactly as
     * written.
     */
    @GET("getAdvertisment")
    fun getAdvertisement(@Query("user_id") user_id: String,@Query("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Returns the raw OkHttp ResponseBody with no converter applied. The caller parses the text
     * itself and must close the body after reading it. No parameters and no ltoken are sent.
     */
    @GET("getServerdateTime")
    fun getServerDateTime():Call<ResponseBody>

    /**
     * Uses the same user_id and ltoken query pair as getAdvertisement, sent to the images path
     * instead.
     */
    @GET("images")
    fun images(@Query("user_id") user_id: String,@Query("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Keyed by driver_id rather than user_id. Because this is a GET, both values travel in the
     * query string and are visible in the request url.
     */
    @GET("get_current_lat_lang")
    fun getDriverLocation(@Query("driver_id") driver_id:String,@Query("ltoken") ltoken: String):Call<GenericClass>

    /**
     * The country is passed as plain text in the query, next to the usual user_id and ltoken pair.
     */
    @GET("tax_price")
    fun tax_price(@Query("user_id") user_id: String,
                  @Query("country") country: String,@Query("ltoken") ltoken: String):Call<GenericClass>

    @GET
    fun getJson(@Url url: String, @Query("origin") origin: String,
                @Query("destination") destination: String, @Query("key") key: String):Call<ResponseBody>

    @FormUrlEncoded
    @POST("my_booking")
    fun getMyBookings(@Field("u_id")u_id: String,
                      @Field("t_type") t_type: String,
                      @Field("tourtype") tourtype: String,
                      @Field("cruise_or_trip") cruise_or_trip: String,@Field("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Same body keys, in the same order, as getMyBookings, but posted to booking_history.
     */
    @FormUrlEncoded
    @POST("booking_history")
    fun bookingHistory(@Field("u_id")u_id: String,
                       @Field("t_type") t_type: String,
                       @Field("tourtype") tourtype: String,
                       @Field("cruise_or_trip") cruise_or_trip: String,@Field("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Only the ltoken is sent. getSpecialRequirement, countryList and facility follow the same
     * one-parameter GET shape.
     */
    @GET("vehicle_type")
    fun getVehicleTypes(@Query("ltoken") ltoken: String):Call<GenericClass>

    @GET("getLangdata")
    fun getLanguagedata(@Query("lang_code")lang_code:String,@Query("ltoken") ltoken: String):Call<GenericClass>

    @GET("get_special_requirement")
    fun getSpecialRequirement(@Query("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Needs no id; the c_id that stateList expects is presumably drawn from this result, though
     * only the key names tie the calls together.
     */
    @GET("getcountry")
    fun countryList(@Query("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Keyed by s_id, while stateList is keyed by c_id. addBasicDetails later posts both c_id and
     * s_id under the same names.
     */
    @GET("getcity")
    fun cityList(@Query("s_id") s_id:String,@Query("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Keyed by c_id. The ids sent here and in cityList are plain strings, and the interface does
     * no validation on them.
     */
    @GET("getstate")
    fun stateList(@Query("c_id") c_id:String,@Query("ltoken") ltoken: String):Call<GenericClass>

    /**
     * This call uses the key userid, without an underscore, where most calls use user_id. The
     * server sees only the literal annotation keys, so a key cannot be changed here alone.
     */
    @GET("alluserCity")
    fun getCity(@Query("userid")userid:String,@Query("cityname")cityname:String,@Query("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Another single-ltoken GET. The facility value that book_a_transfer and driverList post is a
     * separate form field, which these methods do not connect.
     */
    @GET("facility")
    fun facility(@Query("ltoken") ltoken: String):Call<GenericClass>

    @GET
    fun getLocation(@Url url: String, @Query("latlng") latlng: String,
                    @Query("sensor") sensor: String, @Query("key") key: String):Call<ResponseBody>

    /**
     * Posts 24 form fields to onePersondetail. Every price, count and date is a String, so number
     * and date formatting is left entirely to the caller; Retrofit sends each value verbatim.
     * bookRoundTripAviation posts the same passenger block with a second set of leg prices.
     */
    @FormUrlEncoded
    @POST("onePersondetail")
    fun bookAviation(@Field("booking_id")booking_id: String,
                     @Field("price")price: String,
                     @Field("discount")discount: String,
                     @Field("promo")promo: String,
                     @Field("tax")tax: String,
                     @Field("title")title: String,
                     @Field("name")name: String,
                     @Field("surname")surname: String,
                     @Field("mobile")mobile: String,
                     @Field("passport_no")passport_no: String,
                     @Field("passport_ex_date")passport_ex_date: String,
                     @Field("email")email: String,
                     @Field("address1")address1: String,
                     @Field("address2")address2: String,
                     @Field("city")city: String,
                     @Field("postcode")postcode: String,
                     @Field("no_of_adult")no_of_adult: String,
                     @Field("no_of_child")no_of_child: String,
                     @Field("another_detail")another_detail: String,
                     @Field("o_price")o_price: String,
                     @Field("receipt_id")receipt_id: String,
                     @Field("mode_of_payment")mode_of_payment: String,
                     @Field("user_id")user_id: String,@Field("ltoken") ltoken: String):Call<GenericClass>

    /**
     * passenger_info and passenger are separate keys. Start and end are sent as pairs:
     * sdate/edate, port_id/endport_id and starttime/endtime. checkPrivateSaiilingPrice queries the
     * same tour_id, sdate and edate keys.
     */
    @FormUrlEncoded
    @POST("sellingcruiseBooking")
    fun bookPersonalSailingCruise(@Field("user_id")user_id:String,
                                  @Field("tour_id")tour_id:String,
                                  @Field("price")price:String,
                                  @Field("tax")tax:String,
                                  @Field("discount")discount:String,
                                  @Field("mode_of_payment")mode_of_payment:String,
                                  @Field("avl_id")avl_id:String,
                                  @Field("promo_id")promo_id:String,
                                  @Field("passenger_info")passenger_info:String,
                                  @Field("sdate")sdate:String,
                                  @Field("edate")edate:String,
                                  @Field("port_id")port_id:String,
                                  @Field("endport_id")endport_id:String,
                                  @Field("starttime")starttime:String,
                                  @Field("endtime")endtime:String,
                                  @Field("passenger")passenger:String,
                                  @Field("skipper")skipper:String,@Field("ltoken") ltoken: String):Call<GenericClass>

    /**
     * A GET carrying tour_id, sdate and edate, the same keys that bookPersonalSailingCruise posts,
     * along with user_id and ltoken.
     */
    @GET("checkprivatesaiilingavl")
    fun checkPrivateSaiilingPrice(@Query("tour_id")tour_id: String,
                                  @Query("sdate")sdate: String,
                                  @Query("edate")edate: String,
                                  @Query("user_id")user_id: String,@Query("ltoken") ltoken: String):Call<GenericClass>

    /**
     * adult_price and child_price are sent alongside the total price and o_price as separate
     * fields. No arithmetic on them happens in this layer.
     */
    @FormUrlEncoded
    @POST("daycruiseBooked")
    fun bookDayCruise(@Field("user_id")user_id: String,
                      @Field("tour_id")tour_id: String,
                      @Field("price")price: String,
                      @Field("booking_date")booking_date: String,
                      @Field("discount")discount: String,
                      @Field("tax")tax: String,
                      @Field("o_price")o_price: String,
                      @Field("mode_of_payment")mode_of_payment: String,
                      @Field("avl_id")avl_id: String,
                      @Field("no_of_adult")no_of_adult: String,
                      @Field("no_of_child")no_of_child: String,
                      @Field("adult_price")adult_price: String,
                      @Field("child_price")child_price: String,
                      @Field("promo_id")promo_id: String,
                      @Field("passenger_info")passenger_info: String,
                      @Field("another_detail")another_detail: String,
                      @Field("passenger")passenger: String,@Field("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Posts the same passenger and address block as bookAviation under the booking_id key. It adds
     * adult_price and child_price and leaves out receipt_id.
     */
    @FormUrlEncoded
    @POST("quotePayment")
    fun quotePayment(@Field("booking_id")booking_id: String,
                     @Field("adult_price")adult_price: String,
                     @Field("child_price")child_price: String,
                     @Field("price") price: String,
                     @Field("o_price") o_price: String,
                     @Field("discount") discount: String,
                     @Field("tax") tax: String,
                     @Field("promo") promo: String,
                     @Field("title") title: String,
                     @Field("name") name: String,
                     @Field("surname") surname: String,
                     @Field("mobile") mobile: String,
                     @Field("passport_no") passport_no: String,
                     @Field("passport_ex_date") passport_ex_date: String,
                     @Field("email") email: String,
                     @Field("address1") address1: String,
                     @Field("address2") address2: String,
                     @Field("city") city: String,
                     @Field("postcode") postcode: String,
                     @Field("another_detail") another_detail: String,
                     @Field("no_of_adult") no_of_adult: String,
                     @Field("no_of_child") no_of_child: String,
                     @Field("mode_of_payment") mode_of_payment: String,
                     @Field("user_id") user_id: String,@Field("ltoken") ltoken: String):Call<GenericClass>

    /**
     * The form fields u_id, token and d_type go to the refresh_token path. logout sends user_id
     * and token under its own keys.
     */
    @FormUrlEncoded
    @POST("refresh_token")
    fun addToken(@Field("u_id")u_id: String,
                 @Field("token")token: String,
                 @Field("d_type")d_type: String,@Field("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Both the device token and the ltoken are sent in the body. They are distinct values under
     * distinct keys.
     */
    @FormUrlEncoded
    @POST("logout")
    fun logout(@Field("user_id") user_id: String,
               @Field("token") token: String,
               @Field("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Each end of the trip is sent as a place name plus separate latitude and longitude strings.
     * The user key here is userid, without an underscore.
     */
    @FormUrlEncoded
    @POST("helicopter_provide")
    fun bookHelicopter(@Field("userid")userid: String,
                       @Field("from_location")from_location: String,
                       @Field("to_location")to_location: String,
                       @Field("from_lat")from_lat: String,
                       @Field("from_long")from_long: String,
                       @Field("to_lat")to_lat: String,
                       @Field("to_long")to_long: String,
                       @Field("date")date: String,
                       @Field("time")time: String,
                       @Field("type")type: String,
                       @Field("special_req")special_req: String,@Field("ltoken") ltoken: String):Call<GenericClass>

    /**
     * The path and the method name are kept exactly as the server expects. No ltoken is sent, and
     * month joins the destination and departure keys from getMonths.
     */
    @GET("getLenghtss")
    fun getLenghts(@Query("destination") destination: String,
               @Query("departure") departure: String,
                   @Query("month") month: String):Call<GenericClass>

    /**
     * The s_type, skipper and bdate keys are reused by sellingCruisePackageList, which adds
     * company_id, enddate and cityid.
     */
    @GET("serachSellingcruise")
    fun serachSellingCruise( @Query("place")place: String,
                                    @Query("s_type") s_type: String,
                                    @Query("skipper") skipper: String,
                                    @Query("bdate") bdate: String): Call<GenericClass>

    /**
     * Takes no parameters. getDeparturePort is keyed by one destination value.
     */
    @GET("getDestinations")
    fun getDestinations(): Call<GenericClass>

    /**
     * Sends a single destination query parameter. getMonths and the calls after it add departure.
     */
    @GET("getDepartureport")
    fun getDeparturePort(@Query("destination") destination: String):Call<GenericClass>

    /**
     * Posts to the getairliness path. It carries destination, departure, month and length, the
     * same filter keys that longHoldCruiseData extends with lines.
     */
    @GET("getairliness")
    fun getCruiseLines(@Query("destination") destination: String,
                         @Query("departure") departure: String,
                           @Query("month") month: String,
                       @Query("length") length: String):Call<GenericClass>

    /**
     * Seven query keys. bdate and enddate bound the date range, and both place and cityid are
     * sent.
     */
    @GET("sellingcruisePackageList")
    fun sellingCruisePackageList(@Query("company_id") company_id: String,
                                 @Query("s_type") s_type: String,
                                 @Query("skipper") skipper: String,
                                 @Query("bdate") bdate: String,
                                 @Query("enddate") enddate: String,
                                 @Query("place") place: String,
                                 @Query("cityid") cityid: String):Call<GenericClass>

    /**
     * Both type and d_type are sent as separate query keys, next to daydate, place and cityid.
     */
    @GET("dayCruisePacakagelist")
    fun dayCruisePacakagelist(@Query("company_id") company_id: String,
                          @Query("daydate") daydate: String,
                          @Query("place") place: String,
                              @Query("type") type: String,
                              @Query("d_type") d_type: String,
                              @Query("cityid") cityid: String):Call<GenericClass>

    /**
     * Only daydate and place are sent; dayCruisePacakagelist repeats them with company and type
     * filters.
     */
    @GET("dayCruisesearch")
    fun searchDayCruise(@Query("daydate") daydate: String,
                        @Query("place") place: String):Call<GenericClass>

    /**
     * This group search uses b_date, with an underscore, where the sailing searches use bdate. The
     * server reads only the exact key.
     */
    @GET("sellingcruisegroupPackageList")
    fun searchGroupCruise(@Query("s_type") s_type: String,
                           @Query("b_date") b_date: String,
                           @Query("place") place: String,
                          @Query("cityid") cityid: String):Call<GenericClass>

    /**
     * A POST keyed by uid. deleteCard addresses one card by cid, and setDefaultPaymentMethod uses
     * card_id.
     */
    @FormUrlEncoded
    @POST("card_no_list")
    fun getSavedCard(@Field("uid") uid: String,@Field("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Sends the departure key; searchLongHoldCruise sends the same filters but names that key
     * departure_port.
     */
    @GET("longHoldcruise")
    fun longHoldCruiseData(@Query("destination") destination: String,
                            @Query("departure") departure: String,
                            @Query("month") month: String,
                           @Query("length") length: String,
                           @Query("lines") lines: String):Call<GenericClass>

    /**
     * The same five filters as longHoldCruiseData, except that departure is renamed departure_port
     * in the query.
     */
    @GET("searchLongholdCruise")
    fun searchLongHoldCruise(@Query("destination") destination: String,
                            @Query("departure_port") departure_port: String,
                            @Query("month") month: String,
                             @Query("length") length: String,
                             @Query("lines") lines: String):Call<GenericClass>

    /**
     * Posts to the longholdViewdetail path by cruise_id. longholdBooking later posts the same
     * cruise_id together with room_id.
     */
    @GET("longholdViewdetail")
    fun roomListByCruiseId(@Query("cruise_id") cruise_id: String):Call<GenericClass>

    /**
     * Posts 18 form fields. Passenger details are carried both as passenger and as passenger_info,
     * and counts and prices are split into adult and child values.
     */
    @FormUrlEncoded
    @POST("sellinGroupcruisebooking")
    fun sailingGroupCruiseBooking(@Field("user_id")user_id:String,
                                  @Field("tour_id")tour_id:String,
                                  @Field("avl_id")avl_id:String,
                                  @Field("company_id")company_id:String,
                                  @Field("passenger")passenger:String,
                                  @Field("price")price:String,
                                  @Field("tax")tax:String,
                                  @Field("discount")discount:String,
                                  @Field("booking_date")booking_date:String,
                                  @Field("mode_of_payment")mode_of_payment:String,
                                  @Field("no_of_adult")no_of_adult:String,
                                  @Field("no_of_child")no_of_child:String,
                                  @Field("adult_price")adult_price:String,
                                  @Field("child_price")child_price:String,
                                  @Field("promo_id")promo_id:String,
                                  @Field("passenger_info")passenger_info:String,
                                  @Field("another_detail")another_detail:String,
                                  @Field("ltoken")ltoken:String):Call<GenericClass>

    @FormUrlEncoded
    @POST("add_card_no")
    fun addCardNumber(@Field("uid") uid:String,
                      @Field("card_no")card_no:String,
                      @Field("month")month:String,
                      @Field("year")year:String,
                      @Field("type")type:String,
                      @Field("ltoken")ltoken:String):Call<GenericClass>

    @FormUrlEncoded
    @POST("trip_add")
    fun bookTrip(@Field("u_id") u_id:String,
                 @Field("t_id") t_id:String,
                 @Field("b_date") b_date:String,
                 @Field("b_type") b_type:String,
                 @Field("tr_time") tr_time:String,
                 @Field("tr_addresss") tr_addresss:String,
                 @Field("latitude") latitude:String,
                 @Field("longitude") longitude:String,
                 @Field("promo") promo:String,
                 @Field("original_price") original_price:String,
                 @Field("discounted_price") discounted_price:String,
                 @Field("tr_drop_addresss") tr_drop_addresss:String="",
                 @Field("drop_latitude") drop_latitude:String="",
                 @Field("drop_longitude") drop_longitude:String="",
                 @Field("with_drive") with_drive:String="",
                 @Field("tax_price") tax_price:String="",
                 @Field("avl_id") avl_id:String="",
                 @Field("tr_end_time") tr_end_time:String="",
                 @Field("no_of_adult") no_of_adult:String,
                 @Field("no_of_child") no_of_child:String,
                 @Field("adult_price") adult_price:String,
                 @Field("child_price") child_price:String,
                 @Field("pick_id") pick_id:String,
                 @Field("drop_id") drop_id:String,
                 @Field("ltoken") ltoken:String):Call<GenericClass>


    /**
     * The Kotlin parameter o_price is sent under the key arro_price; only the annotation decides
     * the wire name. Each leg has its own price, tax and original price (arr_ and re_ pairs) and
     * booking id, while discount and promo are sent once.
     */
    @FormUrlEncoded
    @POST("onePersondetailReturn")
    fun bookRoundTripAviation(@Field("return_booking_id")return_booking_id: String,
                              @Field("arrival_booking_id")arrival_booking_id: String,
                              @Field("arr_price")arr_price: String,
                              @Field("re_price")re_price: String,
                              @Field("discount")discount: String,
                              @Field("promo")promo: String,
                              @Field("arr_tax")arr_tax: String,
                              @Field("re_tax")re_tax: String,
                              @Field("title")title: String,
                              @Field("name")name: String,
                              @Field("surname")surname: String,
                              @Field("mobile")mobile: String,
                              @Field("passport_no")passport_no: String,
                              @Field("passport_ex_date")passport_ex_date: String,
                              @Field("email")email: String,
                              @Field("address1")address1: String,
                              @Field("address2")address2: String,
                              @Field("city")city: String,
                              @Field("postcode")postcode: String,
                              @Field("no_of_adult")no_of_adult: String,
                              @Field("no_of_child")no_of_child: String,
                              @Field("another_detail")another_detail: String,
                              @Field("arro_price")o_price: String,
                              @Field("reo_price")reo_price: String,
                              @Field("receipt_id")receipt_id: String,
                              @Field("mode_of_payment")mode_of_payment: String,
                              @Field("user_id")user_id: String,@Field("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Identifies the card by cid alone, plus the ltoken.
     */
    @FormUrlEncoded
    @POST("delete_card_no")
    fun deleteCard( @Field("cid")cid:String,
                    @Field("ltoken") ltoken:String):Call<GenericClass>

    /**
     * A profile read done as a form POST, keyed by id rather than user_id.
     */
    @FormUrlEncoded
    @POST("profile")
    fun viewProfile( @Field("id")id:String,
                    @Field("ltoken") ltoken:String):Call<GenericClass>

    /**
     * Sends cityname, state and country with no user id and no token.
     */
    @GET("userCity")
    fun getUserCity( @Query("cityname")cityname:String,
                     @Query("state")state:String,
                     @Query("country")country:String):Call<GenericClass>

    @FormUrlEncoded
    @POST("set_default_payment_method")
    fun setDefaultPaymentMethod( @Field("user_id")user_id:String,
                                 @Field("type")type:String,
                                 @Field("card_id")card_id:String,
                                 @Field("ltoken") ltoken:String):Call<GenericClass>

    /**
     * qid identifies the quote; user_id and ltoken travel in the query string.
     */
    @GET("quotesDetail")
    fun quotesDetail( @Query("qid")qid:String,
                      @Query("user_id")user_id:String,
                   @Query("ltoken") ltoken:String):Call<GenericClass>

    /**
     * This method and company_list both call the same company_list path. This one sends only city
     * as a query key.
     */
    @GET("company_list")
    fun companyList(@Query("city")city:String):Call<GenericClass>

    /**
     * Shares its path with companyList but sends date, time, pickup and drop coordinates, guide
     * and ltoken instead of city.
     */
    @GET("company_list")
    fun company_list(@Query("date")date:String,
                      @Query("time")time:String,
                      @Query("pickup_lat")pickup_lat:String,
                     @Query("pickup_long")pickup_long:String,
                     @Query("drop_lat")drop_lat:String,
                     @Query("drop_long")drop_long:String,
                     @Query("guide")guide:String,
                      @Query("ltoken") ltoken:String):Call<GenericClass>

    /**
     * Sends the otp with country_code, mobile and user_id. updateMobile posts the same
     * country_code and mobile keys.
     */
    @FormUrlEncoded
    @POST("verifyMobile")
    fun verifyMobile( @Field("country_code")country_code:String,
                      @Field("mobile")mobile:String,
                      @Field("otp")otp:String,
                      @Field("user_id")user_id:String,
                   @Field("ltoken") ltoken:String):Call<GenericClass>


    /**
     * The email form of verifyMobile: it sends email, otp, user_id and ltoken.
     */
    @FormUrlEncoded
    @POST("verifyEmail")
    fun verifyEmail( @Field("email")email:String,
                      @Field("otp")otp:String,
                      @Field("user_id")user_id:String,
                      @Field("ltoken") ltoken:String):Call<GenericClass>

    /**
     * Posts email and user_id. verifyEmail takes the same email key along with an otp.
     */
    @FormUrlEncoded
    @POST("updateEmail")
    fun updateEmail( @Field("email")email:String,
                     @Field("user_id")user_id:String,
                   @Field("ltoken") ltoken:String):Call<GenericClass>

    /**
     * Sends country_code and mobile as separate fields; joining them into a single number is left
     * to the server.
     */
    @FormUrlEncoded
    @POST("updateMobile")
    fun updateMobile( @Field("country_code")country_code:String,
                      @Field("mobile")mobile:String,
                      @Field("user_id")user_id:String,
                      @Field("ltoken") ltoken:String):Call<GenericClass>

    /**
     * rating is a String, so the caller decides its format. t_type is sent next to t_id.
     */
    @FormUrlEncoded
    @POST("add_review")
    fun addReview(@Field("t_id")t_id:String,
                  @Field("u_id")u_id:String,
                  @Field("rating")rating:String,
                  @Field("description")description:String,
                  @Field("t_type")t_type:String,@Field("ltoken") ltoken:String):Call<GenericClass>

    @GET
    fun getDirections(@Url url: String, @Query("api_key") api_key: String,
                      @Query("coordinates") coordinates: String,
                      @Query("profile") profile: String,
                      @Query("preference") preference: String,
                      @Query("format") format: String,
                      @Query("units") units: String,
                      @Query("instructions") instructions: String,
                      @Query("instructions_format") instructions_format: String,
                      @Query("geometry_format") geometry_format: String):Call<ResponseBody>

    /**
     * Sends mobile, country_code, referral_code and type with no ltoken and no user id.
     */
    @FormUrlEncoded
    @POST("registers")
    fun register( @Field("mobile") mobile: String,
                  @Field("country_code") country_code: String,
                  @Field("referral_code") referral_code: String,
                  @Field("type") type: String):Call<GenericClass>

    /**
     * Posts the social id under social_login_id, while social_check sends it as social_id.
     */
    @FormUrlEncoded
    @POST("social_login")
    fun socialLogin( @Field("social_login_id") social_login_id: String,
                      @Field("name") name: String,
                      @Field("email") email: String,
                      @Field("mobile") mobile: String,
                      @Field("social_type") social_type: String,
                      @Field("country_code") country_code: String,
                      @Field("referral_code") referral_code: String):Call<GenericClass>

    /**
     * Posts only social_id and type.
     */
    @FormUrlEncoded
    @POST("social_check")
    fun social_check( @Field("social_id") social_id: String,
                      @Field("type") type: String):Call<GenericClass>


    /**
     * The otp and password both go in the url-encoded POST body, not in the url.
     */
    @FormUrlEncoded
    @POST("verify")
    fun verifyOtp(@Field("mobile") mobile: String,
                  @Field("otp") otp: String,
                  @Field("password") password: String):Call<GenericClass>

    @FormUrlEncoded
    @POST("setpassword")
    fun setPassword(@Field("id") id: String,
                     @Field("password") password: String,@Query("ltoken") ltoken: String):Call<GenericClass>


    /**
     * The Kotlin parameter name is sent under the key f_name. The same profileupdate path is also
     * used by editProfile as a multipart request.
     */
    @FormUrlEncoded
    @POST("profileupdate")
    fun addBasicDetails(@Field("id") id: String,
                        @Field("email") email: String,
                        @Field("f_name") name: String,
                        @Field("l_name") l_name: String,
                        @Field("address") address: String,
                        @Field("city") city: String,
                        @Field("postcode") postcode: String,
                        @Field("c_id") c_id: String,
                        @Field("s_id") s_id: String,
                        @Field("mobile") mobile: String,
                        @Field("country_code") country_code: String,
                        @Field("referral_code") referral_code: String,
                        @Field("ltoken") ltoken: String):Call<GenericClass>

    @Multipart
    @POST("profileupdate")
    fun editProfile(@Part("id") id: RequestBody,
                    @Part("email") email: RequestBody,
                    @Part("f_name") name: RequestBody,
                    @Part("l_name") l_name: RequestBody,
                    @Part("mobile") mobile: RequestBody,
                    @Part("country_code") country_code: RequestBody,
                    @Part  profile:MultipartBody.Part?,
                    @Part("ltoken") ltoken: RequestBody):Call<GenericClass>

    /**
     * trip_id and mode_of_payment go in the body, while the ltoken goes into the url query.
     */
    @FormUrlEncoded
    @POST("change_payment_method")
    fun changePaymentMethod(@Field("trip_id") trip_id: String,
                            @Field("mode_of_payment") mode_of_payment: String,@Query("ltoken") ltoken: String):Call<GenericClass>


    /**
     * A single path serves both liking and unliking. The form carries t_id, user_id and type.
     */
    @FormUrlEncoded
    @POST("like_unlike")
    fun packageLikeUnlike(
        @Field("t_id") t_id: String,
        @Field("user_id") user_id: String,
        @Field("type") type: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * km and time are Strings, and car_type and vehicle_type are sent as two distinct keys.
     * book_a_transfer and driverList reuse these key names.
     */
    @GET("fare_calculator")
    fun getEstimateFare(@Query("km") km: String,
                        @Query("city") city: String,
                        @Query("state") state: String,
                        @Query("time") time: String,
                        @Query("car_type") car_type: String,
                        @Query("vehicle_type") vehicle_type: String,
                        @Query("user_id") user_id: String,@Query("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Sends trip_id and counter.
     */
    @FormUrlEncoded
    @POST("change_car")
    fun changeVehicle(
        @Field("trip_id") trip_id: String,
        @Field("counter") counter: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * Posts mode_pay_type to change_payment_mode. changePaymentMethod uses a different path and
     * the key mode_of_payment.
     */
    @FormUrlEncoded
    @POST("change_payment_mode")
    fun changePaymentMode(
        @Field("trip_id") trip_id: String,
        @Field("mode_pay_type") mode_pay_type: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * The time window is sent as start_time and end_time next to tour_id.
     */
    @GET("getTimewisetour")
    fun getTourAvailability(@Query("tour_id") tour_id: String, @Query("start_time") start_time: String,
                            @Query("end_time") end_time: String,@Query("user_id") user_id: String,@Query("ltoken") ltoken: String):Call<GenericClass>

    /**
     * admin_charge, net_amt, commission, promo and passenger_info have defaults, which Kotlin
     * fills in before Retrofit sees the call, so they are still sent. Because receipt_id and
     * ltoken come after the defaulted parameters, callers that rely on the defaults must pass
     * those later ones by name.
     */
    @FormUrlEncoded
    @POST("payment_success")
    fun payment_success(@Field("booking_id") booking_id: String,
                        @Field("user_id") user_id: String,
                        @Field("price") price: String,
                        @Field("discount") discount: String,
                        @Field("payment_token") payment_token: String,
                        @Field("type") type: String,
                        @Field("tax") tax: String,
                        @Field("admin_charge") admin_charge: String="",
                        @Field("net_amt") net_amt: String="",
                        @Field("commission") commission: String="",
                        @Field("receipt_id") receipt_id: String,
                        @Field("promo") promo: String="",
                        @Field("passenger_info") passenger_info: String="",
                        @Field("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Sends trip_id, country_name, uid and ltoken as query parameters.
     */
    @GET("trip_data")
    fun tripData(@Query("trip_id") trip_id: String,
                 @Query("country_name") country_name: String,
                 @Query("uid") uid: String,
                 @Query("ltoken") ltoken: String):Call<GenericClass>

    /**
     * date_from and date_to are passed verbatim; their format is whatever the caller produces.
     */
    @GET("user_date_wallet_history")
    fun getWalletHistory(@Query("user_id") user_id: String,
                         @Query("date_from") date_from: String,
                         @Query("date_to") date_to: String,
                         @Query("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Keyed by t_id with user_id and country. getAviationBookingDetails uses the same t_id key
     * without country.
     */
    @GET("booking_detail")
    fun getBookingDetails(@Query("t_id") t_id: String,
                          @Query("user_id") user_id: String,
                          @Query("country") country: String,
                          @Query("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Only t_id and ltoken are sent.
     */
    @GET("trip_review_detail")
    fun getTransferReviews(@Query("t_id") t_id: String,
                          @Query("ltoken") ltoken: String):Call<GenericClass>

    /**
     * The keys skkiper and salling_boat must stay spelled exactly as written, because the server
     * matches them literally. Both city and cityid are posted.
     */
    @FormUrlEncoded
    @POST("company_package_list")
    fun getPackageList(@Field("cid") cid: String,
                       @Field("t_type") t_type: String,
                       @Field("b_date") b_date: String,
                       @Field("guide") guide: String,
                       @Field("user_id") user_id: String,
                       @Field("cruise_type") cruise_type: String,
                       @Field("time") time: String,
                       @Field("skkiper") skkiper: String,
                       @Field("salling_boat") salling_boat: String,
                       @Field("city") city: String,
                       @Field("cityid") cityid: String,@Field("ltoken") ltoken: String):Call<GenericClass>

    /**
     * t_id, user_id and ltoken go into the query string.
     */
    @GET("aviation_detail")
    fun getAviationBookingDetails(@Query("t_id") t_id: String,
                          @Query("user_id") user_id: String,
                          @Query("ltoken") ltoken: String):Call<GenericClass>


    /**
     * The same 17 form keys are posted by getRoundTrips and getAQuote; only the path differs, so
     * one argument set can drive all three calls.
     */
    @FormUrlEncoded
    @POST("aviation_availability")
    fun getAviationAvailability(@Field("trip_type") trip_type: String,
                                @Field("from_add") from_add: String,
                                @Field("to_add") to_add: String,
                                @Field("departure_date") departure_date: String,
                                @Field("departure_time") departure_time: String,
                                @Field("return_date") return_date: String,
                                @Field("return_time") return_time: String,
                                @Field("adult") adult: String,
                                @Field("child") child: String,
                                @Field("days") days: String,
                                @Field("vehicle") vehicle: String,
                                @Field("notify") notify: String,
                                @Field("quote_type") quote_type: String,
                                @Field("fromCityId") fromCityId: String,
                                @Field("toCityId") toCityId: String,
                                @Field("user_id") user_id: String,@Field("ltoken") ltoken: String):Call<GenericClass>


    /**
     * Identical keys to getAviationAvailability, sent to returnaviation_availability.
     */
    @FormUrlEncoded
    @POST("returnaviation_availability")
    fun getRoundTrips(@Field("trip_type") trip_type: String,
                                @Field("from_add") from_add: String,
                                @Field("to_add") to_add: String,
                                @Field("departure_date") departure_date: String,
                                @Field("departure_time") departure_time: String,
                                @Field("return_date") return_date: String,
                                @Field("return_time") return_time: String,
                                @Field("adult") adult: String,
                                @Field("child") child: String,
                                @Field("days") days: String,
                                @Field("vehicle") vehicle: String,
                                @Field("notify") notify: String,
                                @Field("quote_type") quote_type: String,
                                @Field("fromCityId") fromCityId: String,
                                @Field("toCityId") toCityId: String,
                                @Field("user_id") user_id: String,@Field("ltoken") ltoken: String):Call<GenericClass>

    /**
     * Six trailing values have defaults, while user_id and ltoken come after them. A caller that
     * skips a defaulted value must name user_id and ltoken, and the defaults are still sent as
     * fields.
     */
    @FormUrlEncoded
    @POST("payment_by_wallet")
    fun payViaWallet(
        @Field("trip_id") trip_id: String,
        @Field("price") price: String,
        @Field("discount") discount: String,
        @Field("final_price") final_price: String,
        @Field("tour") tour: String,
        @Field("tax") tax: String,
        @Field("admin_charge") admin_charge: String="",
        @Field("net_amt") net_amt: String="",
        @Field("promo") promo: String="",
        @Field("commission") commission: String="",
        @Field("passenger_info") passenger_info: String="",
        @Field("user_id") user_id: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * Identifies the trip by trip_id alone.
     */
    @FormUrlEncoded
    @POST("reject_trip")
    fun rejectTrip(
        @Field("trip_id") trip_id: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * The same 17 keys as getAviationAvailability, posted to get_a_quote.
     */
    @FormUrlEncoded
    @POST("get_a_quote")
    fun getAQuote(
        @Field("trip_type") trip_type: String,
        @Field("from_add") from_add: String,
        @Field("to_add") to_add: String,
        @Field("departure_date") departure_date: String,
        @Field("departure_time") departure_time: String,
        @Field("return_date") return_date: String,
        @Field("return_time") return_time: String,
        @Field("adult") adult: String,
        @Field("child") child: String,
        @Field("days") days: String,
        @Field("vehicle") vehicle: String,
        @Field("notify") notify: String,
        @Field("quote_type") quote_type: String,
        @Field("fromCityId") fromCityId: String,
        @Field("toCityId") toCityId: String,
        @Field("user_id") user_id: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>


    /**
     * Posts 24 fields. The Kotlin parameter price is sent under the key new_price, and card_id,
     * receipt_id and payment_type travel together with the route and vehicle fields.
     */
    @FormUrlEncoded
    @POST("book_a_transfer")
    fun book_a_transfer(
        @Field("u_id") u_id: String,
        @Field("arrival") arrival: String,
        @Field("departure") departure: String,
        @Field("arrival_lat") arrival_lat: String,
        @Field("departure_lat") departure_lat: String,
        @Field("arrival_lang") arrival_lang: String,
        @Field("departure_lang") departure_lang: String,
        @Field("car_type") car_type: String,
        @Field("vehicle_type") vehicle_type: String,
        @Field("km") km: String,
        @Field("mode_of_payment") mode_of_payment: String,
        @Field("promo") promo: String,
        @Field("passenger") passenger: String,
        @Field("card_id") card_id: String,
        @Field("facility") facility: String,
        @Field("b_date") b_date: String,
        @Field("tr_time") tr_time: String,
        @Field("booking_type") booking_type: String,
        @Field("driver_id") driver_id: String,
        @Field("new_price") price: String,
        @Field("est_time") est_time: String,
        @Field("payment_type") payment_type: String,
        @Field("receipt_id") receipt_id: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * Sends trip_id, driver_id and price under the key price itself, unlike book_a_transfer.
     */
    @FormUrlEncoded
    @POST("book_a_new_transfer_trip")
    fun book_a_new_transfer_trip(
        @Field("trip_id") trip_id: String,
        @Field("driver_id") driver_id: String,
        @Field("price") price: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * A GET to notificationqutoes with user_id and ltoken.
     */
    @GET("notificationqutoes")
    fun getNotiCount(
        @Query("user_id") user_id: String,
        @Query("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * The user's notification rows, listed by common/Notification.
     */
    @GET("notification_list")
    fun getNotificationList(
        @Query("user_id") user_id: String,
        @Query("ltoken") ltoken: String
    ): Call<GenericClass>

    @FormUrlEncoded
    @POST("driverallReview")
    fun getDriverReview(
        @Field("driver_id") driver_id: String,
        @Query("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * Reads the liked tours at likedtours; packageLikeUnlike is the call that changes that list.
     */
    @GET("likedtours")
    fun getMyFavorites(
        @Query("user_id") user_id: String,
        @Query("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * Keyed by t_id and t_type, the same pair that addReview posts.
     */
    @GET("review_detail")
    fun reviewList(
        @Query("t_id") t_id: String,
        @Query("t_type") t_type: String,
        @Query("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * Both the new password and old_password go in the form body.
     */
    @FormUrlEncoded
    @POST("set_new_password")
    fun changePassword(
        @Field("user_id") user_id: String,
        @Field("password") password: String,
        @Field("old_password") old_password: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * No ltoken is sent; the mobile and country_code keys match the ones register uses.
     */
    @FormUrlEncoded
    @POST("rest_password_mobile")
    fun forgotPassword(
        @Field("mobile") mobile: String,
        @Field("country_code") country_code: String
    ): Call<GenericClass>

    /**
     * Sends the payment_token with the booking id, price and type.
     */
    @FormUrlEncoded
    @POST("cancel_payment")
    fun cancelTripPayment(
        @Field("booking_id") booking_id: String,
        @Field("user_id") user_id: String,
        @Field("price") price: String,
        @Field("payment_token") payment_token: String,
        @Field("type") type: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * A GET that carries trip_id and user_id in the url.
     */
    @GET("userFutureTripreject")
    fun userFutureTripreject(
        @Query("trip_id") trip_id: String,
        @Query("user_id") user_id: String,
        @Query("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * The thirteen parameters after u_id default to empty values, but booking_type, est_time,
     * booking_date, booking_time and ltoken have none. A caller that skips any defaulted value
     * must pass those five by name, and every default is still posted as a field.
     */
    @FormUrlEncoded
    @POST("nearDriver")
    fun driverList(
        @Field("u_id") u_id: String,
        @Field("arrival") arrival: String = "",
        @Field("departure") departure: String = "",
        @Field("arrival_lat") arrival_lat: String = "",
        @Field("departure_lat") departure_lat: String = "",
        @Field("vehicle_type") vehicle_type: String = "",
        @Field("arrival_lang") arrival_lang: String = "",
        @Field("departure_lang") departure_lang: String = "",
        @Field("car_type") car_type: String = "",
        @Field("km") km: String = "",
        @Field("facility") facility: String = "",
        @Field("passenger") passenger: String = "",
        @Field("driver_id") driver_id: String = "",
        @Field("trip_id") trip_id: String = "",
        @Field("booking_type") booking_type: String,
        @Field("est_time") est_time: String,
        @Field("booking_date") booking_date: String,
        @Field("booking_time") booking_time: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * Posts only trip_id, with no ltoken.
     */
    @FormUrlEncoded
    @POST("cancelRidelaterdriver")
    fun cancelRideLaterDriver(
        @Field("trip_id") trip_id: String
    ): Call<GenericClass>

    /**
     * A single place query with no token.
     */
    @GET("getLandmark")
    fun getLandmark(
        @Query("place") place: String
    ): Call<GenericClass>

    /**
     * Scoped by city_id, country_id, type and tour_id, alongside the user and token.
     */
    @GET("myoffers")
    fun myOffers(
        @Query("city_id") city_id: String,
        @Query("country_id") country_id: String,
        @Query("type") type: String,
        @Query("tour_id") tour_id: String,
        @Query("user_id") user_id: String,
        @Query("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * pdate_time, ddate_time, pickup_location, drop_location and places are also posted by
     * bookPrivateTour under the same keys.
     */
    @GET("tourCompanylist")
    fun privateTourCompanyList(
        @Query("pdate_time") pdate_time: String,
        @Query("ddate_time") ddate_time: String,
        @Query("guide") guide: String,
        @Query("pickup_location") pickup_location: String,
        @Query("drop_location") drop_location: String,
        @Query("city") city: String,
        @Query("state") state: String,
        @Query("country") country: String,
        @Query("places") places: String,
        @Query("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * Each end is sent as a location name plus separate lat and long strings. The price is split
     * into price, original_price and discounted_price.
     */
    @FormUrlEncoded
    @POST("addpersonaltourBooking")
    fun bookPrivateTour(
        @Field("user_id") user_id: String,
        @Field("company_id") company_id: String,
        @Field("vehicle_id") vehicle_id: String,
        @Field("pdate_time") pdate_time: String,
        @Field("pickup_location") pickup_location: String,
        @Field("pickuplat") pickuplat: String,
        @Field("pickuplong") pickuplong: String,
        @Field("ddate_time") ddate_time: String,
        @Field("drop_location") drop_location: String,
        @Field("droplat") droplat: String,
        @Field("droplong") droplong: String,
        @Field("price") price: String,
        @Field("promo") promo: String,
        @Field("original_price") original_price: String,
        @Field("discounted_price") discounted_price: String,
        @Field("tour_id") tour_id: String,
        @Field("tax") tax: String,
        @Field("places") places: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * Posts user_id and ltoken to the qutoesList path.
     */
    @FormUrlEncoded
    @POST("qutoesList")
    fun getQuoteList(
        @Field("user_id") user_id: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * Sends quote_id with company_id, so the chosen company travels with the quote.
     */
    @FormUrlEncoded
    @POST("userquotePay")
    fun userQuotePay(
        @Field("quote_id") quote_id: String,
        @Field("company_id") company_id: String,
        @Field("user_id") user_id: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * Posts subject and message against a quote_id. qutoeCompanyreplyList reads that thread by the
     * same id.
     */
    @FormUrlEncoded
    @POST("qutoeuserReplytoCompany")
    fun qutoeUserReplytoCompany(
        @Field("quote_id") quote_id: String,
        @Field("subject") subject: String,
        @Field("message") message: String,
        @Field("user_id") user_id: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * Reads the replies for quote_id as a form POST.
     */
    @FormUrlEncoded
    @POST("qutoeCompanyreplyList")
    fun qutoeCompanyreplyList(
        @Field("quote_id") quote_id: String,
        @Field("user_id") user_id: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * The cruise is keyed by cruiseid, with no underscore, in the body.
     */
    @FormUrlEncoded
    @POST("companypackageDetail")
    fun cruiseDetails(
        @Field("cruiseid") cruiseid: String,
        @Field("user_id") user_id: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * Posts room_id together with cruise_id and company_id; counts and prices are split into adult
     * and child values.
     */
    @FormUrlEncoded
    @POST("longholdBooking")
    fun longholdBooking(
        @Field("user_id") user_id: String,
        @Field("cruise_id") cruise_id: String,
        @Field("company_id") company_id: String,
        @Field("room_id") room_id: String,
        @Field("adult_price") adult_price: String,
        @Field("child_price") child_price: String,
        @Field("price") price: String,
        @Field("tax") tax: String,
        @Field("discount") discount: String,
        @Field("mode_of_payment") mode_of_payment: String,
        @Field("no_of_adult") no_of_adult: String,
        @Field("no_of_child") no_of_child: String,
        @Field("promo_id") promo_id: String,
        @Field("passenger_info") passenger_info: String,
        @Field("another_detail") another_detail: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * Both city and cityid are sent, as in several package searches.
     */
    @GET("populer_package_list")
    fun popularPackages(
        @Query("city") city: String,
        @Query("cityid") cityid: String,
        @Query("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * The package is keyed by id, with user_id beside it.
     */
    @FormUrlEncoded
    @POST("company_package_detail")
    fun packageDetails(
        @Field("id") id: String,
        @Field("user_id") user_id: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * Posts email, phoneno and message.
     */
    @FormUrlEncoded
    @POST("contact_us")
    fun contactUs(
        @Field("email") email: String,
        @Field("phoneno") phoneno: String,
        @Field("message") message: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * The card fields card_no, month, year and cvv are posted in the form body together with
     * card_token, cid, save_flag and set_default.
     */
    @FormUrlEncoded
    @POST("wallet_money_add")
    fun addMoneyInWallet(
        @Field("uid") uid: String,
        @Field("amount") amount: String,
        @Field("card_no") card_no: String,
        @Field("month") month: String,
        @Field("year") year: String,
        @Field("cvv") cvv: String,
        @Field("ctype") ctype: String,
        @Field("save_flag") save_flag: String,
        @Field("cid") cid: String,
        @Field("set_default") set_default: String,
        @Field("card_token") card_token: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * The Kotlin parameter transactionID is sent under the key card_token.
     */
    @FormUrlEncoded
    @POST("otherCard_addwallet")
    fun addMoneyByOtherCard(
        @Field("amount") amount: String,
        @Field("card_token") transactionID: String,
        @Field("uid") uid: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * Carries the code with its context: car_type, date, tour_package, country, city and type.
     */
    @FormUrlEncoded
    @POST("check_promo_code")
    fun check_promo_code(
        @Field("code") code: String,
        @Field("car_type") car_type: String,
        @Field("date") date: String,
        @Field("tour_package") tour_package: String,
        @Field("country") country: String,
        @Field("city") city: String,
        @Field("type") type: String,
        @Field("user_id") user_id: String,
        @Field("ltoken") ltoken: String
    ): Call<GenericClass>

    /**
     * Kotlin fills the defaults radius 5000, language en and an empty types before Retrofit sees
     * the call, so they are always sent. The result is decoded into AutocompleteResultModel
     * instead of GenericClass.
     */
    @GET
    fun autocomplete(@Url url: String, @Query("location") location: String, @Query("radius") radius: String = "5000", @Query("language") language: String = "en", @Query("types") types: String = ""): Call<AutocompleteResultModel>

    /**
     * query holds the search text and location the bias point. The result is decoded into
     * TextSearchModel.
     */
    @GET
    fun getSearchList(@Url url: String, @Query("location") location: String, @Query("query") query: String, @Query("type") type: String = "", @Query("language") language: String = "en"): Call<TextSearchModel>

    @GET
    fun geoCoderFromAddress(@Url url: String, @Query("key") key: String, @Query("address") address: String = ""): Call<GeocodeResultModel>

    /**
     * Sends place_id and key, plus an address that defaults to empty. The result is decoded into
     * the same GeocodeResultModel as geoCoderFromAddress.
     */
    @GET
    fun geoCoderFromPlaceId(@Url url: String, @Query("place_id") place_id: String, @Query("key") key: String, @Query("address") address: String = ""): Call<GeocodeResultModel>

    /**
     * Shares its three keys with cancelPersonalTour and cancelAviationBooking; only the path
     * chooses which kind of booking is cancelled.
     */
    @FormUrlEncoded
    @POST("cancelTorcruise")
    fun cancelBooking(@Field("trip_id") trip_id: String,
                      @Field("user_id") user_id: String,
                      @Field("ltoken") ltoken: String): Call<GenericClass>

    /**
     * Same trip_id, user_id and ltoken form as cancelBooking, sent to cancelPersonaltour.
     */
    @FormUrlEncoded
    @POST("cancelPersonaltour")
    fun cancelPersonalTour(@Field("trip_id") trip_id: String,
                           @Field("user_id") user_id: String,
                           @Field("ltoken") ltoken: String): Call<GenericClass>

    /**
     * Same three keys again, sent to cancelAviationbooking.
     */
    @FormUrlEncoded
    @POST("cancelAviationbooking")
    fun cancelAviationBooking(@Field("trip_id") trip_id: String,
                           @Field("user_id") user_id: String,
                           @Field("ltoken") ltoken: String): Call<GenericClass>

    /**
     * Companion properties are read through the interface name. Each setter is private, so only
     * code inside this companion can change a value.
     */
    companion object {
        // The init block below assigns this value again, so editing only this literal has no
        // effect; the string in init decides the final value.
        var  BASE_URL: String = "https://www.bookingportal.example/portal/"
            private set
        // The plain-http base; init also assigns it again, as with BASE_URL.
        var  HTTP_BASE_URL: String = "http://www.bookingportal.example/portal/"
            private set
        // Recomputed in init as BASE_URL plus index.php/service/user/User_v7/, which yields
        // exactly this literal.
        var API_BASE_URL: String = "https://www.bookingportal.example/portal/index.php/service/user/User_v7/"
            private set
        // Recomputed in init from HTTP_BASE_URL with the same suffix as API_BASE_URL.
        var HTTP_API_BASE_URL: String = "http://www.bookingportal.example/portal/index.php/service/user/User_v7/"
            private set
        // Ends with a slash, so a file name appended directly falls inside the logo folder.
        var  COMPANY_IMAGE_URL:String="https://www.bookingportal.example/portal/uploads/company/logo/"
            private set
        // Folder url for tour images, rebuilt in init as BASE_URL plus uploads/tour/.
        var PACKAGE_IMAGE_URL:String="https://www.bookingportal.example/portal/uploads/tour/"
            private set
        // Folder url for cruise gallery images, rebuilt in init from BASE_URL.
        var CRUISE_IMAGE_URL:String="https://www.bookingportal.example/portal/uploads/cruise_gallery/"
            private set
        // Folder url for facility images, rebuilt in init from BASE_URL.
        var FACILITIES_IMAGE_URL:String="https://www.bookingportal.example/portal/uploads/facility/"
            private set
        // The uploads root shared by the four folders above, rebuilt in init from BASE_URL.
        var IMAGE_URL:String="https://www.bookingportal.example/portal/uploads/"
            private set
        // A page address under API_BASE_URL; init rebuilds it by appending strip_page to that
        // base.
        var PAYMENT_URL:String="https://www.bookingportal.example/portal/index.php/service/user/User_v7/strip_page"
            private set
        // A page address under API_BASE_URL, rebuilt in init by appending help.
        var HELP_URL:String="https://www.bookingportal.example/portal/index.php/service/user/User_v7/help"
            private set
        // A page address under API_BASE_URL, rebuilt in init by appending cancel_terms_condition.
        var CANCEL_TC_URL:String="https://www.bookingportal.example/portal/index.php/service/user/User_v7/cancel_terms_condition"
            private set
        // A page address under API_BASE_URL, rebuilt in init by appending terms_condition.
        var TNC_URL:String="https://www.bookingportal.example/portal/index.php/service/user/User_v7/terms_condition"
            private set
        // A page address under API_BASE_URL, rebuilt in init by appending cancellationPolicyText.
        var CANCEL_TC_TOUR_URL:String="https://www.bookingportal.example/portal/index.php/service/user/User_v7/cancellationPolicyText"
            private set
        // A variant of CANCEL_TC_TOUR_URL whose path ends in cancellationPolicyTextBooking.
        var CANCEL_TC_TOUR_URL_BOOKING:String="https://www.bookingportal.example/portal/index.php/service/user/User_v7/cancellationPolicyTextBooking"
            private set
        // A page address under API_BASE_URL, rebuilt in init by appending
        // aviation_terms_condition.
        var AVIATION_TERMS_CONDITION:String="https://www.bookingportal.example/portal/index.php/service/user/User_v7/aviation_terms_condition"
            private set

        // Companion property initializers and this init block run in textual order, so the init
        // block sees every property already holding its literal value and then overwrites it.
        // BASE_URL and HTTP_BASE_URL must be assigned first, because every other url here is built
        // from one of them. API_BASE_URL must be assigned before the page urls that append to it.
        // Moving a page url above API_BASE_URL would build it from the initializer's literal, not
        // from the value set here.
        init {
            // All service and asset urls are derived from the portal base url
            BASE_URL = "https://www.bookingportal.example/portal/"
            // Only this value and BASE_URL are literals in init; HTTP_API_BASE_URL is derived from
            // it.
            HTTP_BASE_URL = "http://www.bookingportal.example/portal/"
            // Plain concatenation adds no separator, so BASE_URL must end in a slash. For example,
            // .../portal/ plus index.php/service/user/User_v7/ gives
            // .../portal/index.php/service/user/User_v7/.
            API_BASE_URL = BASE_URL + "index.php/service/user/User_v7/"
            // This is the plain-http twin of API_BASE_URL. It follows HTTP_BASE_URL, not BASE_URL, so
            // the two schemes can be changed independently.
            HTTP_API_BASE_URL = HTTP_BASE_URL + "index.php/service/user/User_v7/"
            // Like the other asset folders, this is BASE_URL plus a relative folder ending in a
            // slash, so changing BASE_URL moves every folder with it.
            COMPANY_IMAGE_URL = BASE_URL + "uploads/company/logo/"
            PACKAGE_IMAGE_URL = BASE_URL + "uploads/tour/"
            CRUISE_IMAGE_URL = BASE_URL + "uploads/cruise_gallery/"
            FACILITIES_IMAGE_URL = BASE_URL + "uploads/facility/"
            // The uploads root is computed independently of the four folders above rather than
            // shared with them, so each keeps its own literal suffix.
            IMAGE_URL = BASE_URL + "uploads/"
            // Every page url from here down appends a bare page name to API_BASE_URL, relying on
            // that base's trailing slash.
            PAYMENT_URL = API_BASE_URL + "strip_page"
            // The help page sits directly under API_BASE_URL, so it follows any change to
            // BASE_URL.
            HELP_URL = API_BASE_URL + "help"
            // General cancellation terms page; the tour-specific variants follow below.
            CANCEL_TC_URL = API_BASE_URL + "cancel_terms_condition"
            // The terms page sits beside the cancellation terms page, under the same API base.
            TNC_URL = API_BASE_URL + "terms_condition"
            // CANCEL_TC_TOUR_URL and CANCEL_TC_TOUR_URL_BOOKING differ only in the Booking suffix
            // of the page name.
            CANCEL_TC_TOUR_URL = API_BASE_URL + "cancellationPolicyText"
            // The booking variant of the tour cancellation policy page, built on the same API
            // base.
            CANCEL_TC_TOUR_URL_BOOKING = API_BASE_URL + "cancellationPolicyTextBooking"
            // The last derived url; nothing reads these values inside this interface, so their
            // users lie elsewhere in the app.
            AVIATION_TERMS_CONDITION = API_BASE_URL + "aviation_terms_condition"
        }
    }
}
