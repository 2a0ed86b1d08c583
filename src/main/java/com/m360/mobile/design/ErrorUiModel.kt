package com.m360.mobile.design

import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.ui.Strings

data class ErrorUiModel(val errorDescription: String)

class ErrorUiModelMapper {
    /**
     * A server in maintenance (503) says so; any other error gets the generic text.
     */
    fun mapError(error: M360Error): ErrorUiModel = ErrorUiModel(
        errorDescription = if ((error as? M360Error.ApiRequest)?.statusCode == MAINTENANCE) {
            Strings["error_maintenance_description"]
        } else {
            Strings["error_occurred"]
        }
    )

    private companion object {
        // HTTP 503; only ApiRequest errors carry a status code, so other error types never match.
        const val MAINTENANCE = 503
    }
}
