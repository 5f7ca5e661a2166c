/*
 * Models a two-way result: a value is wrapped as Left or Right, and callers test the side with
 * isLeft or isRight or branch with either, which hands the wrapped value to the matching callback.
 * The receiver-style and argument-style wrappers compile to the same JVM signature, so the
 * argument forms carry their own JVM names.
 */
package com.jalberix.wialon.domain.core

/**
 * Result of a computation: either a [Left] (by convention a failure) or a [Right] (a success value).
 */
sealed class Either<out L, out R> {

    /** Failure side. */
    data class Left<out L>(val a: L) : Either<L, Nothing>()

    /** Success side. */
    data class Right<out R>(val b: R) : Either<Nothing, R>()

    /**
     * Exactly one of these two is true, because Left and Right are the only subclasses of the
     * sealed class.
     */
    val isLeft: Boolean get() = this is Left<L>
    val isRight: Boolean get() = this is Right<R>

    /**
     * Hands a left value to [fnL] or a right value to [fnR].
     */
    fun either(fnL: (L) -> Unit, fnR: (R) -> Unit) =
        when (this) {
            is Left -> fnL(a)
            is Right -> fnR(b)
        }
}

/** Wraps this value as the left (failure) side. */
fun <L> L.left(): Either<L, Nothing> = Either.Left(this)

/** Wraps this value as the right (success) side. */
fun <R> R.right(): Either<Nothing, R> = Either.Right(this)

/** Wraps [a] as the left (failure) side. */
@JvmName("leftOf")
fun <L> left(a: L): Either<L, Nothing> = Either.Left(a)

/** Wraps [b] as the right (success) side. */
@JvmName("rightOf")
fun <R> right(b: R): Either<Nothing, R> = Either.Right(b)
