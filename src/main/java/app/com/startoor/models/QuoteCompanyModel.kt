/*
 * Holds one company message on a quote, with nested replies.
 */
package app.com.startoor.models

/**
 * companyId comes after defaulted parameters, so any call that skips replyList or isInvoice must
 * pass companyId by name.
 */
data class QuoteCompanyModel(var id: String,
                             var quoteId: String,
                             var userId: String,
                             var companyName: String,
                             var companyLogo: String,
                             var message: String,
                             var dateTime: String,
                             var attachment: String,
                             var replyList : ArrayList<QuoteCompanyModel> = ArrayList(),
                             var isInvoice:Boolean = false,
                             var companyId:String)
