/*
 * Holds withdrawal settings read from the JSON keys named in each SerializedName annotation:
 * amount limits, a bank list, display texts and preset quick amounts.
 */
package com.lansavia.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a constructor call can leave any of them out; the limits then fall
 * back to 1000.0 and 100000.0.
 */
data class WithdrawMeta(
    @SerializedName("min_withdraw") val minWithdraw: Double = 1000.0,
    @SerializedName("max_withdraw") val maxWithdraw: Double = 100000.0,
    @SerializedName("formatted_balance") val formattedBalance: String? = null,
    @SerializedName("banks") val banks: List<BankModel>? = null,
    @SerializedName("processing_time") val processingTime: String? = null,
    @SerializedName("timing") val timing: String? = null,
    @SerializedName("availability") val availability: String? = null,
    @SerializedName("note") val note: String? = null,
    @SerializedName("important") val important: String? = null,
    @SerializedName("quick_amounts") val quickAmounts: List<Int>? = null
)
