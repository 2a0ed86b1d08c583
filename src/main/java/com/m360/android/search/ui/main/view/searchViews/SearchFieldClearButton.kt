/*
 * Shows a clear icon button for a search field only when the query has non-whitespace text. The
 * tap goes straight to the caller's onClear, so the caller keeps the query state.
 */
package com.m360.android.search.ui.main.view.searchViews

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.m360.android.search.R
import com.m360.android.util.extensions.accessibilityId

@Composable
internal fun SearchFieldClearButton(query: String, onClear: () -> Unit) {
    // A query made only of spaces counts as blank, so "  " shows no button.
    if (query.isNotBlank()) {
        IconButton(
            onClick = onClear,
            modifier = Modifier.accessibilityId("clear_search"),
            content = {
                Icon(
                    imageVector = Icons.Filled.Clear,
                    contentDescription = stringResource(R.string.clear_search_field_a11y)
                )
            }
        )
    }
}
