package com.drabenex.xmediator.core.domain.core

// The receiver forms of success and error: x.success(), x.error(), and the properties x.success,
// x.error. They sit apart from Either.kt so that success(x) and x.success() get different JVM
// classes.

fun <T> T.success(): Either<Nothing, T> = Either.Success(this)

fun <E> E.error(): Either<E, Nothing> = Either.Error(this)

val <T> T.success: Either<Nothing, T>
    get() = Either.Success(this)

val <E> E.error: Either<E, Nothing>
    get() = Either.Error(this)

/**
 * The value of a success, or null for an error.
 */
fun <E, T> Either<E, T>.getValue(): T? = (this as? Either.Success<T>)?.value
