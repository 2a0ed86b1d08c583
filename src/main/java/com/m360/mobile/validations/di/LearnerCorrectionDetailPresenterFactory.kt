/*
 * Creates a LearnerCorrectionDetailPresenter for Koin. It combines a CoroutineScope supplied by
 * the caller with a mapper and an interactor resolved from the scope.
 */
package com.m360.mobile.validations.di

import com.m360.mobile.validations.core.interactor.GetCorrectionInteractor
import com.m360.mobile.validations.ui.correction.LearnerCorrectionDetailPresenter
import com.m360.mobile.validations.ui.correction.CorrectionDetailUiModelMapper
import kotlinx.coroutines.CoroutineScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Being an object with no state, one instance serves every injection.
 */
object LearnerCorrectionDetailPresenterFactory : Function2<Scope, ParametersHolder, LearnerCorrectionDetailPresenter> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LearnerCorrectionDetailPresenter {
        // The caller must pass the CoroutineScope as injection parameter 0. The mapper and the
        // GetCorrectionInteractor come from the Koin scope.
        return LearnerCorrectionDetailPresenter(
            uiScope = parameters.elementAt<CoroutineScope>(0, CoroutineScope::class),
            uiModelMapper = scope.get<CorrectionDetailUiModelMapper>(),
            interactor = scope.get<GetCorrectionInteractor>()
        )
    }
}
