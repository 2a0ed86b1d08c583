/*
 * Lays out the search screen without state of its own. The query text and every reaction come from
 * the caller: the field shows model.query, and it forwards edits, clears, searches, focus changes
 * and back presses through the lambdas. The caller's content is drawn below the bar.
 * PreviewSearchUiModelParameterProvider supplies an empty model and a filled one for previews.
 */
package com.m360.android.search.ui.main.view.searchViews

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.m360.mobile.search.ui.main.SearchUiModel

/**
 * The search screen: a top bar with the query field over the [content].
 */
@Composable
internal fun SearchLayout(
    model: SearchUiModel,
    onBack: () -> Unit,
    onQueryChange: (String) -> Unit,
    onClear: () -> Unit,
    onSearch: () -> Unit,
    onFocus: () -> Unit,
    onBlur: () -> Unit,
    content: @Composable () -> Unit,
) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.Filled.ArrowBack, contentDescription = null)
            }
            // The field keeps no text of its own. onQueryChange must feed the new value back into
            // model.query, or typing shows nothing.
            TextField(
                value = model.query,
                onValueChange = onQueryChange,
                singleLine = true,
                trailingIcon = { SearchFieldClearButton(model.query, onClear) },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                modifier = Modifier.fillMaxWidth().onFocusChanged { if (it.isFocused) onFocus() else onBlur() },
            )
        }
        content()
    }
}

internal class PreviewSearchUiModelParameterProvider : PreviewParameterProvider<SearchUiModel> {
    /**
     * Gives an empty query and the query "design", so the bar can be previewed both empty and
     * filled.
     */
    override val values = sequenceOf(SearchUiModel(), SearchUiModel("design"))
}
