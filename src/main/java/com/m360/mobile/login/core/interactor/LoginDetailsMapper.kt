/*
 * Builds the LoginDetails entity from the API's login details, copying each SSO descriptor's name,
 * url and mixed flag along with the magic-link flag.
 */
package com.m360.mobile.login.core.interactor

import com.m360.mobile.account.core.entity.LoginDetails
import com.m360.mobile.account.data.api.ApiLoginDetails

internal fun toEntity(apiLoginDetails: ApiLoginDetails) = LoginDetails(
    ssoDescriptors = apiLoginDetails.ssoDescriptors.map { LoginDetails.SsoDescriptor(it.name, it.url, it.isMixed) },
    isMagicLinkAvailable = apiLoginDetails.isMagicLinkAvailable,
)
