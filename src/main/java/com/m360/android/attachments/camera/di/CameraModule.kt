/*
 * Binds the camera screen for Dagger: the injected CameraFragment serves as both View and
 * LifecycleOwner, and CameraPresenter serves as Presenter.
 */
package com.m360.android.attachments.camera.di

import androidx.lifecycle.LifecycleOwner
import com.m360.android.attachments.camera.CameraContract
import com.m360.android.attachments.camera.presenter.CameraPresenter
import com.m360.android.attachments.camera.view.CameraFragment
import dagger.Binds
import dagger.Module

@Module
abstract class CameraModule {
    @Binds
    abstract fun view(fragment: CameraFragment): CameraContract.View

    @Binds
    abstract fun lifecycleOwner(fragment: CameraFragment): LifecycleOwner

    @Binds
    abstract fun presenter(presenter: CameraPresenter): CameraContract.Presenter
}
