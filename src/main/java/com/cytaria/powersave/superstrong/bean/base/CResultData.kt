/*
 * A repository outcome: Success carries the answer, Error the caught exception.
 */
package com.cytaria.powersave.superstrong.bean.base

abstract class CResultData<out T> {
    data class Success<out T>(val data: T) : CResultData<T>()
    data class Error(val exception: Exception) : CResultData<Nothing>()
}
