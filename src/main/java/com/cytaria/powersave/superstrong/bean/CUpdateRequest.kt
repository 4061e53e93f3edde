/*
 * The config POST body; Gson leaves out fields that are still null.
 */
package com.cytaria.powersave.superstrong.bean

class CUpdateRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
