/*
 * Fetches cruise data from the server and turns each JSON response into app models for one of
 * several listener interfaces. Every public method follows the same path: it builds an ApiClient
 * service, enqueues one call with a CallBack bound to the activity, and handles four outcomes. On
 * success it walks the untyped list of maps row by row into TourModel, CruiseRoomModel, PairModel
 * or plain strings. The other three outcomes become onFailure calls, except where a method handles
 * them differently. Results reach the screen only through the nullable listener fields, so a
 * caller sets the matching listener before the response comes back.
 */
package app.com.startoor.cruise

import android.util.Log
import app.com.startoor.common.DrawerActivity
import app.com.startoor.extras.DateTimetoTime
import app.com.startoor.extras.convertToDouble
import app.com.startoor.extras.serverError
import app.com.startoor.extras.toRoundedDouble
import app.com.startoor.extras.utcDateToLocalDate
import app.com.startoor.models.CruiseCompanyModel
import app.com.startoor.models.CruiseRoomModel
import app.com.startoor.models.FacilityModel
import app.com.startoor.models.ImageModel
import app.com.startoor.models.IternityModel
import app.com.startoor.models.ModelAvailCal
import app.com.startoor.models.ModelAvailability
import app.com.startoor.models.PairModel
import app.com.startoor.models.TourModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import com.google.gson.Gson

/**
 * Holds no request state between calls, so several fetches can be in flight at once. Each response
 * is delivered independently to whichever listener is set when it arrives. The activity is handed
 * to every CallBack this class creates.
 */
class CruiseRepo(var context: DrawerActivity) {

    var companyListener: CompanyListener? = null
    /**
     * Receives the day, group and sailing search results, each through its own callback method,
     * plus their failures; when null, those results are dropped without notice.
     */
    var packageListener: PackageListener? = null
    /**
     * Receives the start locations from getLandmarks, or its failure message.
     */
    var landmarkListener: LandmarkListener? = null
    /**
     * Receives the rooms from getRoomListByCruiseId, or its failure message.
     */
    var roomListener: RoomListener? = null
    /**
     * Receives the price and day count from checkSailingCruisePrice, or its failure message.
     */
    var sailingPriceListener: SailingPriceListener? = null
    /**
     * Shared by getLongHoldPackageList and getLongHoldData, so one listener sees both the package
     * list and the filter parameter lists.
     */
    var longHoldListener: LongHoldListener? = null

    /**
     * Searches day cruises and delivers them through packageListener.onReceivePackageList. All six
     * filters are sent to the server as they are given; no filtering happens here.
     */
    fun getDayCruise(
        companyId: String,
        date: String,
        place: String,
        type: String,
        bookingType: String,
        cityId: String
    ) {
        // A new service instance is made for every request rather than kept in a field.
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        apiService.dayCruisePacakagelist(
            companyId, date, place, type, bookingType, cityId
        ).enqueue(object : CallBack(context, true) {
            // Passes the server's own message straight to the listener.
            override fun onServerFailure(errorMessage: String) {
                packageListener?.onFailure(errorMessage)
            }

            // The throwable is only printed; the listener gets the shared serverError text, so it
            // can't tell a network error from other call failures.
            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                packageListener?.onFailure(serverError)
            }

            // Builds one TourModel per row, keeping the server's order. An empty data list still
            // reaches the listener as an empty list, so the screen is always told the search
            // finished.
            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                val cruiseList = ArrayList<TourModel>()
                for (i in data.indices) {

                    /*************************************** IMAGES *****************************************/
                    val listImages = ArrayList<ImageModel>()
                    // The cover image goes first, so the gallery always starts with it. A missing
                    // key becomes the text "null" through toString rather than an empty string.
                    val cover_image = data[i]["imagepath"].toString()
                    listImages.add(ImageModel("", cover_image))

                    // The unchecked cast needs cruise_img to be a list in every row; a row without
                    // it fails the cast and throws inside the callback before the listener is
                    // reached.
                    val listImg = data[i]["cruise_img"] as List<Map<String, String>>
                    for (j in listImg.indices) {
                        val cruise_img = listImg[j]["imagepath"].toString()
                        listImages.add(ImageModel("", cruise_img))
                    }

                    /*************************************** AVAILABILITY *****************************************/
                    val listAvailabilityCalendar = ArrayList<ModelAvailCal>()

                    /*************************************** FACILITIES *****************************************/
                    val listFacilities = ArrayList<FacilityModel>()
                    // Same rule as the images: cruise_amenities has to be present as a list in
                    // every row.
                    val arrFacilities = data[i]["cruise_amenities"] as List<Map<String, String>>
                    for (j in arrFacilities.indices) {
                        val id = arrFacilities[j]["facility_id"].toString()
                        val facility = arrFacilities[j]["facility_name"].toString()
                        // The icon URL is made by appending facility_img to the fixed base URL; if
                        // that value is missing, the text "null" is appended.
                        val img = ApiClient.FACILITIES_IMAGE_URL + arrFacilities[j]["facility_img"]
                        listFacilities.add(FacilityModel(id, facility, img))
                    }

                    /*************************************** LANDMARKS *****************************************/
                    val listLandmark = ArrayList<PairModel>()
                    // Only the location is kept. The PairModel id stays empty because the response
                    // rows give none here.
                    val arrLandmark = data[i]["cruise_landmark"] as List<Map<String, String>>
                    for (j in arrLandmark.indices) {
                        val location = arrLandmark[j]["location"].toString()
                        listLandmark.add(PairModel("", location))
                    }

                    /*************************************** AVAILABILITY *****************************************/
                    val arrAvailability = data[i]["cruise_avalibility"] as List<Map<String, List<Map<String, String>>>>
                    // Each entry of cruise_avalibility is a map from a key to a list of date rows.
                    // For example, [{"k1":[a,b],"k2":[c]}] yields two ModelAvailCal entries, k1
                    // with 2 dates and k2 with 1, in the map's key order.
                    for (j in arrAvailability.indices) {
                        for (key in arrAvailability[j].keys) {
                            val arrData = arrAvailability[j][key] as List<Map<String, String>>
                            val listAvailability = ArrayList<ModelAvailability>()
                            for (a in arrData.indices) {
                                val id = arrData[a]["id"].toString()
                                val availabilty_date = arrData[a]["availabilty_date"].toString()
                                val capacity = arrData[a]["capacity"].toString()
                                listAvailability.add(
                                    ModelAvailability(id, availabilty_date, capacity)
                                )
                            }
                            // One calendar entry per key, holding its dates as the server sent
                            // them. No time-zone conversion happens here, unlike the sailing
                            // search.
                            listAvailabilityCalendar.add(
                                ModelAvailCal(key.toString(), listAvailability)
                            )
                        }
                    }

                    /*************************************** PACKAGES *****************************************/
                    val id = data[i]["id"].toString()
                    val name = data[i]["name"].toString()
                    val description = data[i]["description"].toString()
                    val imagepath = data[i]["imagepath"].toString()
                    val cruise_rating = data[i]["cruise_rating"].toString()
                    val starttime = data[i]["starttime"].toString()
                    val endtime = data[i]["endtime"].toString()
                    // A fixed value, not read from the response.
                    val maxCapacity = "4"
                    val like_unlike = data[i]["like_unlike"].toString()
                    // entire_price goes into the entire price slot, the second price slot and the
                    // last constructor argument, so all three always match for day cruises.
                    val entire_price = data[i]["entire_price"].toString()

                    val start_location = data[i]["startlocation"].toString()
                    val lat = data[i]["latitude"].toString()
                    val longi = data[i]["longitude"].toString()
                    val end_location = data[i]["endlocation"].toString()

                    val cal_amount = data[i]["cal_amount"].toString()
                    val tax_name = data[i]["tax_name"].toString()
                    val tax_name_val = data[i]["tax_val"].toString()

                    // Day cruises read capacity from avl_capacity, while the group and sailing
                    // searches read totalcapacity.
                    val totalcapacity = data[i]["avl_capacity"].toString()
                    val adult_price = data[i]["adult_price"].toString()
                    val child_price = data[i]["child_price"].toString()
                    val companyName = data[i]["company_name"].toString()

                    // The arguments are positional, so their order must match the TourModel
                    // constructor exactly. In this call the adult price slot holds "0.0" and the
                    // child price slot is empty; the adult_price and child_price from the response
                    // go into the later pair of slots near the end.
                    val cruisePackage = TourModel(
                        id,
                        name,
                        description,
                        "",
                        imagepath,
                        cruise_rating,
                        "",
                        "",
                        starttime,
                        endtime,
                        maxCapacity,
                        like_unlike,
                        entire_price,

                        /* adult price */
                        "0.0",

                        /* child price */
                        "",
                        start_location,
                        lat,
                        longi,
                        end_location,

                        /* start date */
                        "",

                        /* end date */
                        "",

                        /* show date */
                        "",

                        /* selected availability */
                        "",
                        entire_price,
                        cal_amount,
                        tax_name,
                        tax_name_val,
                        listImages,

                        /* total capacity */
                        totalcapacity,

                        /* single prices list */
                        "",
                        "",
                        listLandmark,
                        arrayListOf(),

                        /* list availbility */
                        listAvailabilityCalendar,

                        /* list facilities */
                        listFacilities,

                        /* booking type */
                        "",

                        /* skipperCharge */
                        "",
                        adult_price,
                        child_price,

                        /* company name */
                        companyName,
                        entire_price
                    )
                    // The list is handed over only after all rows are built, so one bad row stops
                    // the whole delivery.
                    cruiseList.add(cruisePackage)
                }
                packageListener?.onReceivePackageList(cruiseList)
            }

            // The status code is ignored; only the message is passed on.
            override fun onStatusFailure(status: String, errorMessage: String) {
                packageListener?.onFailure(errorMessage)
            }
        })
    }

    /**
     * Fetches start locations matching key and delivers them as plain strings. This CallBack gets
     * false as its second argument, as the room lookup does, where the package searches pass true.
     */
    fun getLandmarks(key: String) {
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        apiService.getLandmark(key).enqueue(object : CallBack(context, false) {
            override fun onServerFailure(errorMessage: String) {
                landmarkListener?.onFailure(errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                landmarkListener?.onFailure(serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                val landmarkList = ArrayList<String>()
                // Rows are taken in order, and duplicates are kept; nothing is deduplicated or
                // sorted.
                for (i in data.indices) {
                    landmarkList.add(data[i]["startlocation"].toString())
                }
                landmarkListener?.onReceiveLandmark(landmarkList)
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                landmarkListener?.onFailure(errorMessage)
            }
        })
    }

    /**
     * Searches group cruises and delivers them through
     * packageListener.onReceiveGroupCruisePackageList. The row parsing matches getDayCruise,
     * except for the field mapping noted below.
     */
    fun getGroupCruisePackageList(date: String, place: String, cityId: String) {
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        // The first argument is always the fixed "2"; only date, place and city come from the
        // caller.
        apiService.searchGroupCruise("2", date, place, cityId).enqueue(object : CallBack(context, true) {
            override fun onServerFailure(errorMessage: String) {
                packageListener?.onFailure(errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                packageListener?.onFailure(serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {

                val cruiseList = ArrayList<TourModel>()

                for (i in data.indices) {

                    /*************************************** AVAILABILITY *****************************************/
                    val listAvailabilityCalendar = ArrayList<ModelAvailCal>()

                    /*************************************** FACILITIES *****************************************/
                    val listFacilities = ArrayList<FacilityModel>()
                    val arrFacilities = data[i]["cruise_amenities"] as List<Map<String, String>>
                    for (j in arrFacilities.indices) {
                        val id = arrFacilities[j]["facility_id"].toString()
                        val facility = arrFacilities[j]["facility_name"].toString()
                        val img = ApiClient.FACILITIES_IMAGE_URL + arrFacilities[j]["facility_img"]
                        listFacilities.add(FacilityModel(id, facility, img))
                    }
                    // Logs each row's facility list as JSON at error level while the response is
                    // parsed.
                    Log.e(
                        javaClass.simpleName,
                        "searchGroupCruise : " + Gson().toJson(listFacilities)
                    )

                    /*************************************** AVAILABILITY *****************************************/
                    val arrAvailability =
                        data[i]["cruise_avalibility"] as List<Map<String, List<Map<String, String>>>>
                    // Same nested availability layout as the day search; dates are kept exactly as
                    // the server sends them.
                    for (j in arrAvailability.indices) {
                        for (key in arrAvailability[j].keys) {
                            val arrData = arrAvailability[j][key] as List<Map<String, String>>
                            val listAvailability = ArrayList<ModelAvailability>()
                            for (a in arrData.indices) {
                                val id = arrData[a]["id"].toString()
                                val availabilty_date = arrData[a]["availabilty_date"].toString()
                                val capacity = arrData[a]["capacity"].toString()
                                listAvailability.add(
                                    ModelAvailability(id, availabilty_date, capacity)
                                )
                            }
                            listAvailabilityCalendar.add(
                                ModelAvailCal(key.toString(), listAvailability)
                            )
                        }
                    }

                    /*************************************** LANDMARKS *****************************************/
                    val listLandmark = ArrayList<PairModel>()
                    val arrLandmark = data[i]["cruise_landmark"] as List<Map<String, String>>
                    for (j in arrLandmark.indices) {
                        val location = arrLandmark[j]["location"].toString()
                        listLandmark.add(PairModel("", location))
                    }

                    /*************************************** IMAGES *****************************************/
                    val listImages = ArrayList<ImageModel>()
                    // Gallery images keep their server ids here, unlike the day search, which
                    // leaves them empty.
                    val listImg = data[i]["cruise_img"] as List<Map<String, String>>
                    for (j in listImg.indices) {
                        val id = listImg[j]["id"].toString()
                        val cruise_img = listImg[j]["imagepath"].toString()
                        listImages.add(ImageModel(id, cruise_img))
                    }
                    val cover_image = data[i]["imagepath"].toString()
                    // Inserting at index 0 after the loop puts the cover first, so the final order
                    // matches the day search even though the list is built the other way round.
                    listImages.add(0, ImageModel("", cover_image))

                    /*************************************** PACKAGES *****************************************/
                    val id = data[i]["id"].toString()
                    val name = data[i]["name"].toString()
                    val description = data[i]["description"].toString()
                    val adult_price = data[i]["adult_price"].toString()
                    val imagepath = data[i]["imagepath"].toString()
                    val cruise_rating = data[i]["cruise_rating"].toString()
                    // The row-level availabilty_date fills the start date slot of the model,
                    // separate from the per-key calendar above.
                    val availability_date = data[i]["availabilty_date"].toString()
                    val starttime = data[i]["starttime"].toString()
                    val endtime = data[i]["endtime"].toString()
                    val maxCapacity = "4"
                    val like_unlike = data[i]["like_unlike"].toString()
                    // totalprice fills both the price slot after like_unlike and the slot after
                    // selected availability, while the final entire price slot is left empty.
                    val totalprice = data[i]["totalprice"].toString()
                    val start_location = data[i]["startlocation"].toString()
                    val end_location = data[i]["endlocation"].toString()
                    val lat = data[i]["latitude"].toString()
                    val longi = data[i]["longitude"].toString()

                    val cal_amount = data[i]["cal_amount"].toString()
                    val tax_name = data[i]["tax_name"].toString()
                    val totalcapacity = data[i]["totalcapacity"].toString()
                    val tax_name_val = data[i]["tax_val"].toString()
                    val child_price = data[i]["child_price"].toString()
                    val companyName = data[i]["company_name"].toString()

                    // The response's adult_price goes both into the fourth slot and into the later
                    // adult price slot; the dedicated adult price slot keeps "0.0".
                    val cruisePackage = TourModel(
                        id,
                        name,
                        description,
                        adult_price,
                        imagepath,
                        cruise_rating,
                        availability_date,
                        "",
                        starttime,
                        endtime,
                        maxCapacity,
                        like_unlike,
                        totalprice,

                        /* adult price */
                        "0.0",

                        /* child price */
                        "",
                        start_location,
                        lat,
                        longi,
                        end_location,

                        /* start date */
                        "",

                        /* end date */
                        "",

                        /* show date */
                        "",
                        "",
                        totalprice,
                        cal_amount,
                        tax_name,
                        tax_name_val,

                        /* List images */
                        listImages,
                        totalcapacity,
                        "",

                        /* ship name */
                        "",

                        /* List Landmark */
                        listLandmark,

                        /* itinerary list */
                        arrayListOf(),

                        /* list availbility */
                        listAvailabilityCalendar,

                        /* list facilities */
                        listFacilities,

                        /* booking type */
                        "",

                        /* skipperCharge */
                        "",
                        adult_price,
                        child_price,

                        /* company name */
                        companyName,

                        /* entire price */
                        ""
                    )
                    cruiseList.add(cruisePackage)
                }
                // Group results use their own callback, so a listener can tell them apart from day
                // cruise results.
                packageListener?.onReceiveGroupCruisePackageList(cruiseList)
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                packageListener?.onFailure(errorMessage)
            }
        })
    }

    /**
     * Searches sailing cruises over a date range. The results go to
     * packageListener.onReceivePrivateCruisePackageList, with the skipper charge added to the
     * price when skipperType is "1".
     */
    fun getSailingCruiseList(
        companyId: String,
        skipperType: String,
        sailingType: String,
        date: String,
        endDate: String,
        place: String,
        cityId: String
    ) {
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        // The service takes sailingType before skipperType, the reverse of this method's own
        // parameter order.
        apiService.sellingCruisePackageList(
            companyId, sailingType, skipperType, date, endDate, place, cityId
        ).enqueue(object : CallBack(context, true) {
            override fun onServerFailure(errorMessage: String) {
                packageListener?.onFailure(errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                packageListener?.onFailure(serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {

                val cruiseList = ArrayList<TourModel>()

                for (i in data.indices) {
                    /*************************************** AVAILABILITY *****************************************/
                    val listAvailabilityCalendar = ArrayList<ModelAvailCal>()

                    // Facilities are parsed the same way as in the other searches, with the same
                    // need for the key in every row.
                    val arrFacilities = data[i]["cruise_amenities"] as List<Map<String, String>>
                    val listFacilities = ArrayList<FacilityModel>()
                    for (j in arrFacilities.indices) {
                        val id = arrFacilities[j]["facility_id"].toString()
                        val facility = arrFacilities[j]["facility_name"].toString()
                        val img = ApiClient.FACILITIES_IMAGE_URL + arrFacilities[j]["facility_img"]
                        listFacilities.add(FacilityModel(id, facility, img))
                    }

                    /*************************************** AVAILABILITY *****************************************/
                    val arrAvailability =
                        data[i]["cruise_avalibility"] as List<Map<String, List<Map<String, String>>>>
                    for (j in arrAvailability.indices) {
                        for (key in arrAvailability[j].keys) {
                            val arrData = arrAvailability[j][key] as List<Map<String, String>>
                            val listAvailability = ArrayList<ModelAvailability>()
                            for (a in arrData.indices) {
                                val id = arrData[a]["id"].toString()
                                // Unlike the day and group searches, each availability date here
                                // is passed through utcDateToLocalDate before it is stored.
                                val availabilty_date =
                                    utcDateToLocalDate(arrData[a]["availabilty_date"].toString())
                                val capacity = arrData[a]["capacity"].toString()
                                listAvailability.add(
                                    ModelAvailability(id, availabilty_date, capacity)
                                )
                            }
                            listAvailabilityCalendar.add(
                                ModelAvailCal(key.toString(), listAvailability)
                            )
                        }
                    }

                    /*************************************** SKIPPER CHARGE *****************************************/
                    var skipperChargeTxt = ""
                    // These hold their defaults unless a skipper is requested. Then the model gets
                    // skipper charge 0.0 and the plain server total.
                    var skipperCharge = 0.0
                    var totalprice = data[i]["totalprice"].toString()
                    // Both conditions are needed: the charge must be non-empty and skipperType
                    // must be exactly "1". A missing key reads as "null", which is not empty. With
                    // totalprice 100 and skipper_charge 25, if convertToDouble reads them as 100.0
                    // and 25.0, totalprice becomes "125.0".
                    if (data[i]["skipper_charge"].toString().isNotEmpty() && skipperType == "1") {
                        skipperChargeTxt = data[i]["skipper_charge"].toString()
                        skipperCharge = convertToDouble(skipperChargeTxt)
                        // The sum is turned back into a string, so every later use of totalprice
                        // sees the amount including the skipper charge.
                        totalprice = (convertToDouble(totalprice) + skipperCharge).toString()
                    }

                    /*************************************** IMAGES *****************************************/
                    val listImages = ArrayList<ImageModel>()
                    val listImg = data[i]["cruise_img"] as List<Map<String, String>>
                    for (j in listImg.indices) {
                        val id = listImg[j]["id"].toString()
                        val cruise_img = listImg[j]["imagepath"].toString()
                        listImages.add(ImageModel(id, cruise_img))
                    }
                    val cover_image = data[i]["imagepath"].toString()
                    listImages.add(0, ImageModel("", cover_image))

                    /*************************************** PACKAGES *****************************************/
                    val id = data[i]["id"].toString()
                    val name = data[i]["name"].toString()
                    val description = data[i]["description"].toString()
                    // Computed after the skipper step, so the shown price already includes the
                    // charge.
                    val adult_price = toRoundedDouble(totalprice)
                    val imagepath = data[i]["imagepath"].toString()
                    val cruise_rating = data[i]["cruise_rating"].toString()
                    // The trip range comes from tr_date_from and tr_date_to; the start time is
                    // left empty because sailing packages are listed by date, not by time.
                    val availability_date = data[i]["tr_date_from"].toString()
                    val endtime = data[i]["tr_date_to"].toString()
                    val starttime = ""
                    val maxCapacity = "4"
                    val like_unlike = data[i]["like_unlike"].toString()
                    // The same rounded total fills both the price slot after like_unlike and the
                    // entire price slot.
                    val roundedTotalPrice = toRoundedDouble(totalprice)

                    val start_location = data[i]["startlocation"].toString()
                    val end_location = data[i]["endlocation"].toString()
                    val lat = data[i]["latitude"].toString()
                    val longi = data[i]["longitude"].toString()
                    val cal_amount = data[i]["cal_amount"].toString()
                    val tax_name = data[i]["tax_name"].toString()
                    val tax_name_val = data[i]["tax_val"].toString()
                    val companyName = data[i]["company_name"].toString()
                    val totalcapacity = data[i]["totalcapacity"].toString()

                    // Compared with the other searches, tr_date_to sits in the end date slot and
                    // the end time slot is empty. The landmark and itinerary lists are empty, and
                    // the skipper charge slot carries the rounded charge added above.
                    val cruisePackage = TourModel(
                        id,

                        /* Name */
                        name,

                        /* Description */
                        description,

                        /* Price */
                        adult_price,

                        /* Image path */
                        imagepath,

                        /* Rating */
                        cruise_rating,

                        /* Start Date */
                        availability_date,

                        /* End Date */
                        endtime,

                        /* Start Time */
                        starttime,

                        /* End Time */
                        "",

                        /* max capacity */
                        maxCapacity,

                        /* Like Unlike */
                        like_unlike,
                        roundedTotalPrice,

                        /* Adult Price */
                        "0.0",

                        /* Child Price */
                        "",
                        start_location,

                        /* Start lat */
                        lat,

                        /* Start long */
                        longi,

                        /* End Location */
                        end_location,

                        /* start date */
                        "",

                        /* end date */
                        "",

                        /* show date */
                        "",

                        /* selected availability */
                        "",

                        /* entire price */
                        roundedTotalPrice,

                        /* Cal amount */
                        cal_amount,

                        /* Tax nmae */
                        tax_name,

                        /* Tax name val */
                        tax_name_val,

                        /* List Images */
                        listImages,

                        /* total capacity */
                        totalcapacity,
                        "",

                        /* ship name */
                        "",

                        /* List Landmark */
                        arrayListOf(),

                        /* itinerary list */
                        arrayListOf(),

                        /* List availability calendar */
                        listAvailabilityCalendar,

                        /* List facilities */
                        listFacilities,

                        /* booking type */
                        "",

                        /* skipper charge */
                        toRoundedDouble(skipperCharge.toString()),
                        "",
                        "",

                        /* Company Name */
                        companyName,
                        ""
                    )
                    cruiseList.add(cruisePackage)
                }
                // Sailing results use the private cruise callback rather than the day or group
                // one.
                packageListener?.onReceivePrivateCruisePackageList(cruiseList)
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                packageListener?.onFailure(errorMessage)
            }
        })
    }

    /**
     * Loads the rooms of one cruise and delivers them to roomListener.
     */
    fun getRoomListByCruiseId(cruiseId: String) {
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        apiService.roomListByCruiseId(cruiseId).enqueue(object : CallBack(context, false) {
            override fun onServerFailure(errorMessage: String) {
                roomListener?.onFailure(errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                roomListener?.onFailure(serverError)
            }

            // Each room row maps to one CruiseRoomModel. The last five constructor arguments are
            // always empty strings because this response fills none of them.
            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                val roomList = ArrayList<CruiseRoomModel>()
                for (i in data.indices) {
                    val id = data[i]["id"].toString()
                    val company_id = data[i]["company_id"].toString()
                    val long_day_cruise_id = data[i]["long_day_cruise_id"].toString()
                    val capacity = data[i]["capacity"].toString()
                    val room_type = data[i]["room_type"].toString()
                    val adult_price = data[i]["adult_price"].toString()
                    val child_price = data[i]["child_price"].toString()
                    roomList.add(
                        CruiseRoomModel(
                            id,
                            company_id,
                            long_day_cruise_id,
                            capacity,
                            room_type,
                            adult_price,
                            child_price,
                            "",
                            "",
                            "",
                            "",
                            ""
                        )
                    )
                }
                // The listener is called once, with every room, or with none.
                roomListener?.onReceiveRoomList(roomList)
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                roomListener?.onFailure(errorMessage)
            }
        })
    }

    /**
     * Asks the server for the price of a sailing cruise between two dates for a given user and
     * token, then delivers it to sailingPriceListener.
     */
    fun checkSailingCruisePrice(
        cruiseId: String,
        startDate: String,
        endDate: String,
        userId: String,
        token: String
    ) {
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        apiService.checkPrivateSaiilingPrice(
            cruiseId,
            startDate,
            endDate,
            userId,
            token
        ).enqueue(object : CallBack(context, true) {
            override fun onServerFailure(errorMessage: String) {
                sailingPriceListener?.onFailure(errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                sailingPriceListener?.onFailure(serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                // Reads only the first row, so a success response must contain at least one row;
                // any further rows are ignored. Both values are passed on as the server's text,
                // without parsing.
                val price = data[0]["price"].toString()
                val totalDays = data[0]["totalday"].toString()
                sailingPriceListener?.onReceivePrice(price, totalDays)
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                sailingPriceListener?.onFailure(errorMessage)
            }
        })
    }

    /**
     * Searches long cruises by the five filters and delivers TourModels through
     * longHoldListener.onReceivePackageList.
     */
    fun getLongHoldPackageList(
        destination: String,
        departurePort: String,
        month: String,
        length: String,
        line: String
    ) {
        // The service is created inline here but, as elsewhere, a new one is made per call.
        ServiceGenerator.createService(ApiClient::class.java).searchLongHoldCruise(
            destination, departurePort, month, length, line
        ).enqueue(object : CallBack(context, true) {
            override fun onServerFailure(errorMessage: String) {
                longHoldListener?.onFailure(errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                longHoldListener?.onFailure(serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {

                val longHoldList = ArrayList<TourModel>()
                for (i in data.indices) {

                    /*************************************** LANDMARKS *****************************************/
                    val listLandmark = ArrayList<PairModel>()
                    // Long cruises send their landmarks under mul_landmark rather than
                    // cruise_landmark.
                    val arrLandmark = data[i]["mul_landmark"] as List<Map<String, String>>
                    for (j in arrLandmark.indices) {
                        val location = arrLandmark[j]["location"].toString()
                        listLandmark.add(PairModel("", location))
                    }

                    /*************************************** ITERNITY *****************************************/
                    val listIternity = data[i]["itinerary"] as List<Map<String, String>>
                    // The cover image is added before the gallery, so it comes first, while
                    // gallery images keep their ids.
                    val listImg = data[i]["cruise_img"] as List<Map<String, String>>
                    val listImages = ArrayList<ImageModel>()
                    val cover_image = data[i]["imagepath"].toString()
                    listImages.add(ImageModel("", cover_image))

                    val itineraryList = ArrayList<IternityModel>()
                    // Each itinerary row becomes one IternityModel, in server order, with all six
                    // fields kept as text.
                    for (j in listIternity.indices) {
                        val id = listIternity[j]["id"].toString()
                        val day = listIternity[j]["day"].toString()
                        val location = listIternity[j]["location"].toString()
                        val starttime = listIternity[j]["starttime"].toString()
                        val endtime = listIternity[j]["endtime"].toString()
                        val type = listIternity[j]["type"].toString()
                        itineraryList.add(IternityModel(id, day, location, starttime, endtime, type))
                    }

                    /*************************************** IMAGES *****************************************/
                    for (j in listImg.indices) {
                        val id = listImg[j]["id"].toString()
                        val cruise_img = listImg[j]["imagepath"].toString()
                        listImages.add(ImageModel(id, cruise_img))
                    }

                    /*************************************** PACKAGES *****************************************/
                    val id = data[i]["id"].toString()
                    val name = data[i]["name"].toString()
                    // The description is trimmed only in this search; the others keep surrounding
                    // whitespace.
                    val description = data[i]["description"].toString().trim()
                    val adult_price = data[i]["totalprice"].toString()
                    val imagepath = data[i]["imagepath"].toString()
                    val cruise_rating = data[i]["cruise_rating"].toString()
                    // The raw startdatetime and enddatetime fill the date slots, while their
                    // DateTimetoTime forms fill the time slots below, so the same two values
                    // appear twice in different forms.
                    val availability_date = data[i]["startdatetime"].toString()
                    val endtime = data[i]["enddatetime"].toString()
                    val maxCapacity = "4"
                    // Left empty because this search does not read a like state from the response.
                    val like_unlike = ""
                    val entire_price = data[i]["totalprice"].toString()

                    val start_location = data[i]["startlocation"].toString()
                    val end_location = data[i]["endlocation"].toString()
                    val startdatetime = DateTimetoTime(data[i]["startdatetime"].toString())
                    val enddatetime = DateTimetoTime(data[i]["enddatetime"].toString())

                    val totalprice = data[i]["totalprice"].toString()
                    val cal_amount = data[i]["cal_amount"].toString()
                    val tax_name = data[i]["tax_name"].toString()
                    val tax_name_val = data[i]["tax_val"].toString()
                    val shipName = data[i]["ship_name"].toString()
                    val companyName = data[i]["company_name"].toString()

                    // Latitude, longitude and total capacity are empty, and shipName fills the
                    // slot that the group and sailing searches leave empty. The itinerary list is
                    // filled here while the availability calendar and facilities stay empty.
                    val cruisePackage = TourModel(
                        id,
                        name,
                        description,
                        adult_price,
                        imagepath,
                        cruise_rating,
                        availability_date,
                        endtime,
                        startdatetime,
                        enddatetime,
                        maxCapacity,
                        like_unlike,
                        entire_price,

                        /* adult price */
                        "0.0",

                        /* child price */
                        "",
                        start_location,

                        /* lat */
                        "",

                        /* long */
                        "",
                        end_location,

                        /* start date */
                        "",

                        /* end date */
                        "",

                        /* show date */
                        "",

                        /* selected availability */
                        "",
                        totalprice,
                        cal_amount,
                        tax_name,
                        tax_name_val,
                        listImages,

                        /* total capacity */
                        "",

                        /* single price */
                        "",
                        shipName,

                        /* List landmarks */
                        listLandmark,

                        /* itinerary list */
                        itineraryList,

                        /* list availability calendar */
                        arrayListOf(),
                        arrayListOf(),
                        "",
                        "",
                        "",
                        "",

                        /* company name */
                        companyName,

                        ""
                    )
                    longHoldList.add(cruisePackage)
                    // Logs every built package as JSON at error level.
                    Log.e("temp ", "obj " + Gson().toJson(cruisePackage))
                }
                // Goes to the long hold listener, not packageListener, even though the model type
                // is the same.
                longHoldListener?.onReceivePackageList(longHoldList)
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                longHoldListener?.onFailure(errorMessage)
            }
        })
    }

    /**
     * Loads the filter choices for the long cruise search and hands them to
     * longHoldListener.onReceiveParameters. The five filters are sent so the server can mark which
     * options are currently chosen.
     */
    fun getLongHoldData(
        destination: String,
        departurePort: String,
        month: String,
        length: String,
        line: String
    ) {
        ServiceGenerator.createService(ApiClient::class.java).longHoldCruiseData(
            destination, departurePort, month, length, line
        ).enqueue(object : CallBack(context, true) {
            override fun onServerFailure(errorMessage: String) {
                longHoldListener?.onFailure(errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                longHoldListener?.onFailure(serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {

                /*************************************** PARAMETERS *****************************************/
                // Destination list params
                val arrDestinations = data[0]["destination"] as List<Map<String, String>>
                // All four lists are read from the first row only, so a success response needs at
                // least one row with each of the four keys present as lists.
                val destList = ArrayList<PairModel>()
                for (i in arrDestinations.indices) {
                    val id = arrDestinations[i]["id"].toString()
                    val name = arrDestinations[i]["name"].toString()
                    // The selected flag is true only when the value's text is exactly "true", so
                    // both a JSON boolean true and the string "true" count, while "1" or "True" do
                    // not.
                    val selected = arrDestinations[i]["selected"].toString() == "true"
                    destList.add(PairModel(id, name, selected))
                }

                // Departure port list params
                val arrDeparture = data[0]["departure_port"] as List<Map<String, String>>
                val departurePortList = ArrayList<PairModel>()
                for (i in arrDeparture.indices) {
                    val id = arrDeparture[i]["id"].toString()
                    val name = arrDeparture[i]["name"].toString()
                    val selected = arrDeparture[i]["selected"].toString() == "true"
                    departurePortList.add(PairModel(id, name, selected))
                }

                // Length list params
                val arrLength = data[0]["length"] as List<Map<String, String>>
                val lengthList = ArrayList<PairModel>()
                for (i in arrLength.indices) {
                    val id = arrLength[i]["id"].toString()
                    val name = arrLength[i]["name"].toString()
                    val selected = arrLength[i]["selected"].toString() == "true"
                    lengthList.add(PairModel(id, name, selected))
                }

                // Departure month list params
                val arrayMonth = data[0]["month"] as List<Map<String, String>>
                val monthList = ArrayList<PairModel>()
                for (i in arrayMonth.indices) {
                    val id = arrayMonth[i]["id"].toString()
                    val name = arrayMonth[i]["name"].toString()
                    val selected = arrayMonth[i]["selected"].toString() == "true"
                    monthList.add(PairModel(id, name, selected))
                }

                // The line list is always passed empty because the response is not read for it.
                longHoldListener?.onReceiveParameters(
                    destList,
                    departurePortList,
                    monthList,
                    lengthList,
                    ArrayList()
                )
            }

            // A status failure is not reported as an error: the listener gets five empty lists, so
            // the filter screen just shows no options. Server and call failures still go to
            // onFailure.
            override fun onStatusFailure(status: String, errorMessage: String) {
                longHoldListener?.onReceiveParameters(
                    ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList()
                )
            }
        })
    }

    /**
     * Has one callback per search kind, so each search's results can be told apart. Failures from
     * all three arrive through the same onFailure.
     */
    interface PackageListener : ApiListener {
        fun onReceivePackageList(list: ArrayList<TourModel>)
        fun onReceivePrivateCruisePackageList(list: ArrayList<TourModel>)
        fun onReceiveGroupCruisePackageList(list: ArrayList<TourModel>)
    }

    /**
     * No method of this class invokes this callback.
     */
    interface CompanyListener : ApiListener {
        fun onReceiveCompanyList(list: ArrayList<CruiseCompanyModel>)
    }

    interface LandmarkListener : ApiListener {
        fun onReceiveLandmark(list: List<String>)
    }

    interface SailingPriceListener : ApiListener {
        fun onReceivePrice(price: String, totalDays: String)
    }

    /**
     * Serves both the long cruise search results and its filter parameters.
     */
    interface LongHoldListener : ApiListener {
        /**
         * Has the same signature as PackageListener.onReceivePackageList, so a class implementing
         * both interfaces receives day cruise lists and long cruise lists through one method.
         */
        fun onReceivePackageList(longHoldList: ArrayList<TourModel>)
        fun onReceiveParameters(
            destinationList: ArrayList<PairModel>,
            departurePortList: ArrayList<PairModel>,
            monthList: ArrayList<PairModel>,
            lengthList: ArrayList<PairModel>,
            lineList: ArrayList<PairModel>
        )
    }

    interface RoomListener : ApiListener {
        fun onReceiveRoomList(list: ArrayList<CruiseRoomModel>)
    }

    /**
     * Base of every listener here. onFailure gets either the server's message or the shared
     * serverError text.
     */
    interface ApiListener {
        fun onFailure(errorMessage: String)
    }
}
