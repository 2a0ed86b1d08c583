/*
 * Shows SearchLayout in the IDE preview once per model from PreviewSearchUiModelParameterProvider,
 * with every callback doing nothing.
 */
package com.m360.android.search.ui.main.view.searchViews

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter

import com.m360.mobile.search.ui.main.SearchUiModel

@Composable
@Preview(showBackground = true)
private fun SearchLayoutPreview(
    @PreviewParameter(PreviewSearchUiModelParameterProvider::class) model: SearchUiModel
) {
    // The arguments are positional, so they must follow SearchLayout's parameter order.
    SearchLayout(
        model,
        {},
        {},
        {},
        {},
        {},
        {}
    ) {}
}
