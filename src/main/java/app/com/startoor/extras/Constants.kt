package app.com.startoor.extras

// Error texts are language keys: getLanguageValue shows the key itself when no translation is stored.
const val serverError = server_error
/**
 * Each key equals its English text, so English needs no stored translation.
 */
const val error403 = "Access denied"
const val error404 = "Requested page not found"
const val error500 = "Internal server error"
const val error503 = "Service unavailable"
const val error504 = "Server timed out"

// lang_code values sent to getLangdata
const val language_english = "en"
/**
 * These are ISO 639-1 language codes, and the server must accept them as they are.
 */
const val language_greek = "el"
const val language_spanish = "es"
// Paper book key of the translations; imagePreferences key of the chosen lang_code
const val language_list = "language_list"
const val user_language = "user_language"

// Request codes: distinct, and clear of JudoPayConfig's 101/102/201/202/301 and the screens' own codes.
const val REQUEST_PICK = 11
const val REQUEST_DROP = 12
const val REQUEST_IMAGE = 13
const val REQUEST_CODE_PERSON = 14
const val REQUEST_CODE_OTHER_PERSON = 15
const val REQUEST_CODE_PROMO = 16
const val REQUEST_CODE_SAVED_CARD = 17
const val REQUEST_CODE_AVAILABILITY_FOODWINE = 18

// Push "type" values (also the server's cancel_flag and the notification list's not_type)
const val typeStartTrip = "start trip"
/**
 * The receiver and the notification list compare these values by exact string, so each one must
 * match the server's text character for character.
 */
const val typeDriverOnTheWay = "driver on the way"
const val typeDriverAcceptTrip = "driver accept trip"
const val typeDriverNotResponding = "driver not responding"
const val typeDriverNoShow = "driver no show"
const val typeAdminCancelled = "admin cancelled"
const val typeRejectTrip = "reject trip"
const val typeCompleteTrip = "6"
const val typeFutureTripConfirmation = "future trip confirmation"
const val typeFutureTripReject = "future trip reject"
const val typeFutureTripNotRespond = "future trip not respond"
const val typePrivateTourAccept = "private tour accept"
const val typeAviationAccept = "aviation accept"
const val typeAviationReject = "aviation reject"
const val typeCompanyReplyQuote = "company reply quote"
const val typeCompanyInvoice = "company invoice"

// Map marker kinds in PickUpArriving
const val typeStartMarker = "start"
const val typeEndMarker = "end"
const val typeCurrentMarker = "current"
