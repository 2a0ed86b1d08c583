/*
 * Shared placeholders: an error's description over a retry button that calls onRetry, and a bare
 * progress spinner for loading.
 */
package com.m360.android.design.compose.placeholder

import androidx.compose.foundation.layout.Column
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.m360.mobile.design.ErrorUiModel
import com.m360.mobile.util.ui.Strings

@Composable
fun ErrorPlaceholderView(error: ErrorUiModel, onRetry: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(error.errorDescription)
        // The retry label comes from Strings, not from the error model.
        TextButton(onClick = onRetry) { Text(Strings["retry"]) }
    }
}

@Composable
fun LoadingView() {
    CircularProgressIndicator()
}
