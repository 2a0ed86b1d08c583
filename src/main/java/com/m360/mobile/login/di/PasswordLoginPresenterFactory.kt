package com.m360.mobile.login.di

import com.m360.mobile.analytics.core.boundary.AnalyticsManager
import com.m360.mobile.config.core.ConfigRepository
import com.m360.mobile.login.core.interactor.GetKnownLoginsInteractor
import com.m360.mobile.login.core.interactor.LoginWithPasswordInteractor
import com.m360.mobile.login.ui.login.PasswordLoginErrorUiModelMapper
import com.m360.mobile.login.ui.login.PasswordLoginPresenter
import com.m360.mobile.util.network.NetworkCheckerFlow
import kotlinx.coroutines.CoroutineScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin calls this to build the presenter. Each get fails at creation time if its type is not
 * registered in the scope.
 */
class PasswordLoginPresenterFactory : Function2<Scope, ParametersHolder, PasswordLoginPresenter> {
    /**
     * The parameters are ignored, so the presenter depends only on types resolved from the scope.
     */
    override fun invoke(factory: Scope, parameters: ParametersHolder): PasswordLoginPresenter {
        // A CoroutineScope must be bound in the scope, because the presenter is handed that shared
        // scope instead of creating its own.
        return PasswordLoginPresenter(
            mainScope = factory.get<CoroutineScope>(),
            errorUiModelMapper = factory.get<PasswordLoginErrorUiModelMapper>(),
            loginWithPasswordInteractor = factory.get<LoginWithPasswordInteractor>(),
            getKnownLoginsInteractor = factory.get<GetKnownLoginsInteractor>(),
            config = factory.get<ConfigRepository>(),
            networkChecker = factory.get<NetworkCheckerFlow>(),
            analyticsManager = factory.get<AnalyticsManager>(),
        )
    }
}
