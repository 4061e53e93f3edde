/*
 * Gson fills this from the config POST's answer; configValue stays null when absent.
 */
package com.cytaria.powersave.superstrong.bean

class CUpdateBean {
    var status = 0
    var configValue: String? = null
}
