/*
 * Provides Compose pieces for forms. ErrorAlert keeps whether its message was dismissed, in state
 * keyed by the caller's key. FormTextField draws a single-line outlined field whose label and test
 * tag both come from labelKey. It shows an optional error underneath and masks passwords on
 * demand.
 */
package com.m360.android.util.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.AlertDialog
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.m360.mobile.util.ui.Strings

/**
 * Shows [message] in an alert until the user dismisses it; a new [key] shows it again.
 */
@Composable
fun ErrorAlert(message: String?, key: Any?) {
    // A new key resets the flag to false, so the message shows again. An unchanged key keeps the
    // alert hidden, even if the message text changes.
    var isDismissed by remember(key) { mutableStateOf(false) }
    // A null message shows nothing, whatever the flag says.
    if (message != null && !isDismissed) {
        AlertDialog(
            onDismissRequest = { isDismissed = true },
            text = { Text(message) },
            confirmButton = { TextButton(onClick = { isDismissed = true }) { Text(Strings["action_ok"]) } },
        )
    }
}

/**
 * A form's text field labelled with the string [labelKey] (also its test tag), [error] below it.
 */
@Composable
fun FormTextField(labelKey: String, value: String, error: String?, isPassword: Boolean = false, onValueChange: (String) -> Unit) {
    Column {
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            label = { Text(Strings[labelKey]) },
            isError = error != null,
            singleLine = true,
            visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = if (isPassword) KeyboardOptions(keyboardType = KeyboardType.Password) else KeyboardOptions.Default,
            modifier = Modifier.fillMaxWidth().testTag(labelKey),
        )
        error?.let { Text(it, color = Color.Red) }
    }
}
