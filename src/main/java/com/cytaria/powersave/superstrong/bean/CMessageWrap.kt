/*
 * A string message posted on EventBus; instances come only through getInstance.
 */
package com.cytaria.powersave.superstrong.bean

class CMessageWrap private constructor(val message: String) {

    companion object {
        fun getInstance(message: String) = CMessageWrap(message)
    }
}
