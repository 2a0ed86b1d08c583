/*
 * Koin factory that creates a GetPasswordRestrictionInteractor from the CompanyApi it resolves in
 * the given Scope; the ParametersHolder is never read.
 */
package com.m360.mobile.login.di

import com.m360.mobile.company.data.api.CompanyApi
import com.m360.mobile.login.core.interactor.GetPasswordRestrictionInteractor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class GetPasswordRestrictionInteractorFactory :
    Function2<Scope, ParametersHolder, GetPasswordRestrictionInteractor> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): GetPasswordRestrictionInteractor {
        return GetPasswordRestrictionInteractor(
            companyApi = scope.get<CompanyApi>(),
        )
    }
}
