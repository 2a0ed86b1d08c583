package com.m360.android.login.ui.changepassword

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.m360.mobile.util.ui.Strings

// Content of the cookie policy text button.
internal val cookiePolicyLinkText: @Composable RowScope.() -> Unit = {
    Text(text = Strings.get("account_creation_cookie_policy_ios_link_title"))
}
