/*
 * Gives Dagger the PDF viewer's bindings: the view, lifecycle owner and presenter come from the
 * activity side, and the interactor from Koin.
 */
package com.m360.android.media.ui.viewer.pdf.di

import androidx.lifecycle.LifecycleOwner
import com.m360.android.media.ui.viewer.pdf.PdfViewerContract
import com.m360.android.media.ui.viewer.pdf.presenter.PdfViewerPresenter
import com.m360.android.media.ui.viewer.pdf.view.PdfViewerActivity
import com.m360.mobile.media.core.interactor.LoadPdfFileInteractor
import dagger.Module
import dagger.Provides
import org.koin.java.KoinJavaComponent

@Module
internal class PdfViewerModule {
    /**
     * Binds the activity's view object, so the presenter's calls land in that activity's
     * container.
     */
    @Provides
    fun view(activity: PdfViewerActivity): PdfViewerContract.View = activity.view

    /**
     * The activity itself serves as the lifecycle owner.
     */
    @Provides
    fun lifecycleOwner(activity: PdfViewerActivity): LifecycleOwner = activity

    /**
     * Binds the contract to PdfViewerPresenter, which Dagger builds.
     */
    @Provides
    fun presenter(presenter: PdfViewerPresenter): PdfViewerContract.Presenter = presenter

    /** The interactor lives in the Koin graph. */
    @Provides
    fun loadPdfFileInteractor(): LoadPdfFileInteractor = KoinJavaComponent.getKoin().get()
}
