package com.m360.android.login.ui.changepassword

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.PreviewParameter
import com.m360.android.login.ui.M360LoginTheme
import com.m360.android.util.ui.PreviewParams
import com.m360.mobile.login.ui.changepassword.ChangePasswordUiModel

@Composable
fun ChangePasswordPreview(
    @PreviewParameter(ChangePasswordProvider::class)
    param: PreviewParams.Data<ChangePasswordUiModel>,
) = M360LoginTheme {
    Surface {
        // Callbacks are no-ops because a preview only renders the supplied model and has no
        // presenter.
        ChangePasswordView(
            uiModel = param.value(),
            onPasswordChange = {},
            onLink = {},
            onCookiePolicy = {}
        )
    }
}

/**
 * Base model for every preview case; the consent message carries HTML markup with empty hrefs so
 * the formatted link styling can be seen.
 */
internal val defaultModel = ChangePasswordUiModel(
    consentMessage = "I agree to the <b><a href=\"\">privacy policy</a></b> and <a href=\"\">terms of use</a>",
)
