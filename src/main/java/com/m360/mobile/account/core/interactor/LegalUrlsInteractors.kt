/*
 * Two interactors for the company's legal texts. One reads the privacy policy and mobile terms of
 * use urls from the current company. The other sends the user's agreements through the account
 * API. Both turn any error into a reported M360Error inside their own Failure response.
 */
package com.m360.mobile.account.core.interactor

import com.m360.mobile.account.core.entity.LegalAgreement
import com.m360.mobile.account.data.api.AccountApi
import com.m360.mobile.company.data.api.CompanyApi
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error

/**
 * The legal texts of the signed-in user's company.
 */
class GetLegalUrlsInteractor(private val companyApi: CompanyApi) {

    sealed class Response {
        data class Success(val privacyPolicyUrl: String, val mobileTermsOfUseUrl: String) : Response()
        data class Failure(val error: M360Error) : Response()
    }

    /**
     * A null token asks for the signed-in user's company. The flatMap turns a company lacking
     * either url into a failure, so Success only ever carries both urls.
     */
    suspend operator fun invoke(): Response = companyApi.getCompany(token = null)
        .flatMap { company ->
            val privacyPolicyUrl = company.privacyPolicyUrl
            val mobileTermsOfUseUrl = company.mobileTermsOfUseUrl
            if (privacyPolicyUrl != null && mobileTermsOfUseUrl != null) {
                Success(Response.Success(privacyPolicyUrl, mobileTermsOfUseUrl))
            } else {
                Failure(IllegalStateException("The company has no legal urls"))
            }
        }
        .getOrElse { error -> Response.Failure(error.toM360Error().also { it.report() }) }
}

/**
 * Records the user's agreement to legal texts.
 */
class AgreeToLegalUrlsInteractor(private val accountApi: AccountApi) {

    sealed class Response {
        data object Success : Response()
        data class Failure(val error: M360Error) : Response()
    }

    /**
     * Maps the Unit answer to Success; an error is reported once before it is returned.
     */
    suspend fun execute(agreements: List<LegalAgreement>): Response = accountApi.agreeToLegalUrls(agreements)
        .map { Response.Success }
        .getOrElse { error -> Response.Failure(error.toM360Error().also { it.report() }) }
}
