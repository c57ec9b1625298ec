package app.com.startoor.models

/**
 * One advertisement of the drawer's ad pager, in the order of the getAdvertisment row keys: id,
 * ex_url, ex_image, adv_type, adv_option, tour_id, cruise_id, tr_name, adult_price, cruise_name,
 * cruise_price_st, type, entire_price, totalprice, tr_type, tr_value.
 */
data class AdvertiseModel(
    var id: String,
    var url: String,
    var image: String,
    var advType: String,
    var adv_option: String,
    var tour_id: String,
    var cruise_id: String,
    var tourName: String,
    var price: String,
    var cruiseName: String,
    var cruise_price_st: String,
    var type: String,
    var entire_price: String,
    var totalPrice: String,
    var tr_type: String,
    var tr_value: String
)
