/*
 * Drives the account-creation screen: start stores the invitation parameters, and onConfirm checks
 * the form locally and either shows field errors or launches the remote creation. A created
 * account is then logged in with the returned tokens, which ends in a Home navigation event or an
 * alert. A forced-SSO result stores the URL and shows an alert, and onSsoRedirectionConfirmed then
 * emits the SSO navigation. Screen state lives in one state flow that most steps replace whole,
 * while one-off navigation goes through a shared flow. start must run before onConfirm reaches
 * account creation, since the request reads the stored parameters.
 */
package com.m360.mobile.login.ui.accountcreation.presenter

import com.m360.mobile.login.core.interactor.CreateAccountInputChecker
import com.m360.mobile.login.core.interactor.CreateAccountInteractor
import com.m360.mobile.login.core.interactor.TokenLoginInteractor
import com.m360.mobile.account.core.entity.AccountCreationInput
import com.m360.mobile.login.ui.accountcreation.model.AccountCreationNavigation
import com.m360.mobile.account.core.entity.AccountCreationParams
import com.m360.mobile.login.ui.accountcreation.model.AccountCreationUiModel
import com.m360.mobile.util.coroutines.KmpFlow
import com.m360.mobile.util.coroutines.KmpStateFlow
import com.m360.mobile.util.network.ApiTokens
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AccountCreationPresenter(
    uiScope: CoroutineScope,
    private val uiModelMapper: AccountCreationUiModelMapper,
    private val createAccountInteractor: CreateAccountInteractor,
    private val tokenLoginInteractor: TokenLoginInteractor
) : CoroutineScope by uiScope {

    private lateinit var accountCreationParams: AccountCreationParams
    /**
     * Stays false until the server rejects a password as invalid; from then on every local check
     * passes true to the input checker, and nothing resets it.
     */
    private var isPasswordRestriction: Boolean = false
    private lateinit var ssoUrl: String

    private val _uiModel: MutableStateFlow<AccountCreationUiModel> = MutableStateFlow(AccountCreationUiModel())
    val uiModel: KmpStateFlow<AccountCreationUiModel> = KmpStateFlow(_uiModel)

    /**
     * With no replay or buffer, an event emitted while nobody collects is dropped rather than
     * delivered later.
     */
    private val _navigation = MutableSharedFlow<AccountCreationNavigation>()
    val navigation: KmpFlow<AccountCreationNavigation> = KmpFlow(_navigation)

    fun start(params: AccountCreationParams) {
        accountCreationParams = params
    }

    fun onConfirm(input: AccountCreationInput) {
        when (val result = CreateAccountInputChecker().check(input, isPasswordRestriction)) {
            is CreateAccountInputChecker.Result.Failure -> {
                _uiModel.value = uiModelMapper.getUiModel(result.errors)
            }
            CreateAccountInputChecker.Result.Success -> createAccount(input)
        }
    }

    /**
     * Must follow a ForcedSSO result, the only place ssoUrl is assigned; before that the lateinit
     * read throws.
     */
    fun onSsoRedirectionConfirmed(): Job = launch {
        _navigation.emit(AccountCreationNavigation.Sso(ssoUrl))
    }

    private fun createAccount(input: AccountCreationInput) {
        // Replacing the whole model clears earlier field errors and alerts while the request runs.
        _uiModel.value = AccountCreationUiModel(isLoading = true)
        launch {
            when (val result = createAccountInteractor.execute(getCreateAccountRequest(input))) {
                is CreateAccountInteractor.Result.Failure -> handleAccountCreationError(result.error)
                is CreateAccountInteractor.Result.Success -> attemptLoginWithTokens(result.tokens)
                is CreateAccountInteractor.Result.ForcedSSO -> {
                    ssoUrl = result.url
                    // copy keeps the current fields, including the loading flag set when the
                    // request started, and only raises the alert.
                    _uiModel.update { it.copy(isSsoRedirectionAlertDisplayed = true) }
                }
            }
        }
    }

    private fun getCreateAccountRequest(input: AccountCreationInput): CreateAccountInteractor.Request {
        // Names and password come from the form; token, email, language, company and deactivation
        // date come from the parameters stored by start.
        return CreateAccountInteractor.Request(
            firstName = input.firstName,
            lastName = input.lastName,
            password = input.password,
            registerToken = accountCreationParams.signToken,
            email = accountCreationParams.mail,
            lang = accountCreationParams.lang,
            company = accountCreationParams.company,
            toDeactivateAt = accountCreationParams.toDeactivateAt
        )
    }

    private suspend fun attemptLoginWithTokens(tokens: ApiTokens) {
        val response = tokenLoginInteractor.execute(TokenLoginInteractor.Request(tokens))

        when (response) {
            TokenLoginInteractor.Response.Success ->
                _navigation.emit(AccountCreationNavigation.Home)

            TokenLoginInteractor.Response.SuccessNeedsUpdatePassword -> {
                // Not expected right after account creation, reported as a generic error.
                handleAccountCreationError(CreateAccountInteractor.Error.UNKNOWN)
            }

            is TokenLoginInteractor.Response.Failure ->
                handleAccountCreationError(CreateAccountInteractor.Error.UNKNOWN)
        }
    }

    /**
     * Only INVALID_PASSWORD goes to the password field and turns on the stricter local check;
     * every other error becomes an alert. Both branches build a new model, which also drops the
     * loading flag.
     */
    private fun handleAccountCreationError(failure: CreateAccountInteractor.Error) {
        if (failure == CreateAccountInteractor.Error.INVALID_PASSWORD) {
            isPasswordRestriction = true
            _uiModel.value = AccountCreationUiModel(passwordError = uiModelMapper.getError(failure))
        } else {
            _uiModel.value = AccountCreationUiModel(alertError = uiModelMapper.getError(failure))
        }
    }
}
