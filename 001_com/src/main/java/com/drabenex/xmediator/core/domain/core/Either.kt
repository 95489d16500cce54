package com.drabenex.xmediator.core.domain.core

/**
 * A result that is either an error or a value. Both sides are covariant, so Either<E, Nothing>
 * stands wherever an Either<E, T> is expected.
 */
sealed class Either<out E, out T> {
    data class Error<out E>(val error: E) : Either<E, Nothing>()

    data class Success<out T>(val value: T) : Either<Nothing, T>()
}

fun <T> success(value: T): Either<Nothing, T> = Either.Success(value)

fun <E> error(error: E): Either<E, Nothing> = Either.Error(error)
