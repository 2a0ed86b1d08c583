/*
 * Checks the account creation form. Both names must contain a non-whitespace character, and the
 * password must satisfy PasswordRule for the given restriction. Every failure is collected in the
 * order of the checks, and the result is Success only when none fail.
 */
package com.m360.mobile.login.core.interactor

import com.m360.mobile.account.core.entity.AccountCreationInput
import com.m360.mobile.login.core.helper.PasswordRule

/**
 * Checks the account creation form before anything is sent.
 */
class CreateAccountInputChecker {

    sealed class Result {
        data object Success : Result()
        data class Failure(val errors: List<Error>) : Result()
    }

    sealed class Error {
        data object FirstNameEmpty : Error()
        data object LastNameEmpty : Error()
        data class PasswordTooShort(val minimumLength: Int) : Error()
        data object PasswordTooSimple : Error()
    }

    fun check(input: AccountCreationInput, isPasswordRestriction: Boolean): Result {
        val errors = buildList {
            // isBlank treats whitespace-only input such as "  " as empty.
            if (input.firstName.isBlank()) add(Error.FirstNameEmpty)
            if (input.lastName.isBlank()) add(Error.LastNameEmpty)
            // With the restriction, "abc!" gives only PasswordTooShort(8): it is under 8
            // characters but not too simple, since it has "!".
            if (PasswordRule.isTooShort(input.password, isPasswordRestriction)) {
                add(Error.PasswordTooShort(PasswordRule.minimumLength(isPasswordRestriction)))
            }
            if (PasswordRule.isTooSimple(input.password, isPasswordRestriction)) add(Error.PasswordTooSimple)
        }
        return if (errors.isEmpty()) Result.Success else Result.Failure(errors)
    }
}
