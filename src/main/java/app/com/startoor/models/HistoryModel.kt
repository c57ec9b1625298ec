/*
 * Declares a mutable record made only of string fields; as a Kotlin data class, its equality,
 * hashing, copy and text form cover every constructor parameter.
 */
package app.com.startoor.models

/**
 * Parameters without a default, such as booking_id, trip_star_date_time, cruise_type, car_model
 * and seater, must be passed at construction. Those with a default start as an empty string, so an
 * omitted value looks the same as an explicit empty one. Price and ratings are held as text too,
 * not numbers.
 */
data class HistoryModel(var booking_id :String, var tour_logo:String, var tour_name:String, var date:String, var time:String,
                        var company_name:String, var company_logo:String, var booking_status:String, var tr_type:String, var price:String,
                        var ratings:String, var arrival_place:String="", var departure_place:String="",var car_type:String="",
                        var vehicle_type:String="",
                        var passenger:String="",var mode_of_payment:String="", var trip_star_date_time:String,
                        var trip_end_date_time:String, var cruise_type:String, var created_at:String,
                       var car_model :String, var seater :String, var cruise_or_trip:String="",
                        var endtime:String="", var serverdatetime:String="", var tour_type:String="", var tour_end_time:String="",
                        var avl_date:String="", var avl_datess:String="",var tr_time:String="")
