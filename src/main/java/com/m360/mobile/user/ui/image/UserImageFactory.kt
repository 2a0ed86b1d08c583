package com.m360.mobile.user.ui.image

import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Id
import com.m360.mobile.util.network.UrlConfigProvider
import com.m360.mobile.util.ui.Image

/**
 * The images of users, from the API of the user's region.
 */
class UserImageFactory(private val urlConfigProvider: UrlConfigProvider) {
    /**
     * Builds the URL only, no request is made; apiUrl is read on each call.
     */
    fun getPortrait(id: Id<User>): Image = Image("${urlConfigProvider.apiUrl()}/users/${id.raw}/portrait")
}
