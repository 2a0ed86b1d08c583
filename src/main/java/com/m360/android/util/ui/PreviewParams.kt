package com.m360.android.util.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.PreviewParameterProvider

/**
 * The models a preview is drawn with, each made in composition: from [Data] objects or lambdas.
 */
open class PreviewParams<T> private constructor(private val data: List<Data<T>>) : PreviewParameterProvider<PreviewParams.Data<T>> {

    /**
     * Each Data makes its model only when the preview composes it.
     */
    constructor(vararg data: Data<T>) : this(data.toList())

    /**
     * Each lambda is wrapped so it is called in composition, where composable reads are allowed.
     */
    constructor(vararg values: @Composable () -> T) : this(values.map { value ->
        object : Data<T> {
            @Composable
            override fun value(): T = value()
        }
    })

    interface Data<T> {
        @Composable
        fun value(): T
    }

    /**
     * A new sequence over the same list on each read.
     */
    override val values: Sequence<Data<T>> get() = data.asSequence()
}
