/*
 * Turns the player home page path into a file URL that points the player at configuration.js, or
 * reports that the path is missing.
 */
package com.m360.mobile.rustici.core.interactor

import com.m360.mobile.rustici.data.FilePathProvider

class GetOfflineCourseLaunchLinkInteractor(private val filePathProvider: FilePathProvider) {

    fun execute(): Response {
        return filePathProvider.getPlayerHomeWebPagePath()?.let { playerHomeWebPagePath ->
            Response.Success(launchLink = "file://$playerHomeWebPagePath?playerConfUrl=configuration.js")
        } ?: run {
            // A null path from the provider lands here instead of a link.
            Response.GetPlayerHomeWebPagePathFailed
        }
    }

    sealed class Response {
        data class Success(val launchLink: String) : Response()
        object GetPlayerHomeWebPagePathFailed : Response()
    }
}
