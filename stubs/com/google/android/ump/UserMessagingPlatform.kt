// STAND-IN for Google's User Messaging Platform (consent) SDK, which no registry here serves.
// Here consent is never required: the update succeeds, no form is shown, and ads may be
// requested. It reaches no network.
package com.google.android.ump

import android.app.Activity
import android.content.Context

/** What a failed update or form would report; never made here. */
class FormError

class ConsentRequestParameters private constructor() {
    class Builder {
        fun setTagForUnderAgeOfConsent(underAge: Boolean) = this

        fun build() = ConsentRequestParameters()
    }
}

class ConsentInformation {
    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    ) = onSuccess.onConsentInfoUpdateSuccess()

    fun canRequestAds() = true
}

object UserMessagingPlatform {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(error: FormError?)
    }

    fun getConsentInformation(context: Context) = ConsentInformation()

    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: OnConsentFormDismissedListener) =
        listener.onConsentFormDismissed(null)
}
