/*
 * Checks that the function, extension-function and extension-property forms of success and error
 * build equal Either values. It also checks getValue and that Either is covariant in both type
 * parameters.
 */
package com.drabenex.xmediator.core.domain.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EitherTest {

    @Test
    fun everyFormOfSuccessAndErrorBuildsTheSameResult() {
        // The three forms are success(7), 7.success() and the property 7.success.
        val forms: List<Either<String, Int>> = listOf(success(7), 7.success(), 7.success)
        forms.forEach { assertEquals(Either.Success(7), it) }

        val errors: List<Either<String, Int>> = listOf(error("no fill"), "no fill".error(), "no fill".error)
        errors.forEach { assertEquals(Either.Error("no fill"), it) }
    }

    @Test
    fun getValueGivesTheSuccessValueOrNull() {
        val loaded: Either<String, Int> = success(7)
        val failed: Either<String, Int> = error("no fill")

        assertEquals(7, loaded.getValue())
        // getValue returns the value for Success and null for Error.
        assertNull(failed.getValue())
    }

    @Test
    fun eitherIsCovariantOnBothSides() {
        // An error with no value type stands where a typed result is expected.
        val result: Either<CharSequence, Number> = if (System.nanoTime() < 0) success(1) else error("x")

        // The when has no else branch, so Error and Success cover every Either.
        val text = when (result) {
            is Either.Error -> "error ${result.error}"
            is Either.Success -> "value ${result.value}"
        }
        assertEquals("error x", text)
    }
}
