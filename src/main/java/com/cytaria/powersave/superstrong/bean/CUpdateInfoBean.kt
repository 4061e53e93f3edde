/*
 * A version offer for CNewVersionDialog; mustUpdate stays false when the JSON lacks it.
 */
package com.cytaria.powersave.superstrong.bean

class CUpdateInfoBean {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate = false
}
