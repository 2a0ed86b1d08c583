/*
 * Turns legacy login data into OLD_LoginUiModel values and error texts for the screen.
 */
package com.m360.mobile.login.ui.old

import com.m360.mobile.account.core.entity.Sso
import com.m360.mobile.design.ErrorUiModelMapper
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.ui.Strings

class OLD_LoginUiModelMapper(private val errorUiModelMapper: ErrorUiModelMapper) {
    /**
     * These are getters, not stored values, so each read looks the text up again in Strings.
     */
    val emptyLoginError get() = Strings["error_empty_login"]
    val wrongPasswordError get() = Strings["error_incorrect_password"]
    val noOfflineDataError get() = Strings["error_no_offline_data"]
    val loginConflictError get() = Strings["error_login_conflict"]
    val resignedCompanyError get() = Strings["error_resigned_company"]
    val noSsoForEmailError get() = Strings["error_no_sso_for_email"]

    /**
     * Keeps only the description of the mapped error.
     */
    fun getErrorMessage(error: M360Error): String = errorUiModelMapper.mapError(error).errorDescription

    /**
     * Keeps each Sso's identity provider url and mixed flag, in the same order.
     */
    fun mapSsos(ssos: List<Sso>) = ssos.map { OLD_LoginUiModel.SsoUiModel(url = it.identityProviderUrl, isMixed = it.isMixed) }

    /**
     * Starts from DEFAULT, so state, form text, button and error stay at their starting values.
     */
    fun mapStart(
        ssos: List<Sso>,
        knownLogins: List<String>,
        selfRegistrationVisible: Boolean,
        isPasswordLoginVisible: Boolean,
        isNetworkUnavailable: Boolean,
    ) = OLD_LoginUiModel.DEFAULT.copy(
        ssos = mapSsos(ssos),
        knownLogins = knownLogins,
        selfRegistrationVisible = selfRegistrationVisible,
        isPasswordLoginVisible = isPasswordLoginVisible,
        isNetworkUnavailable = isNetworkUnavailable,
    )
}
