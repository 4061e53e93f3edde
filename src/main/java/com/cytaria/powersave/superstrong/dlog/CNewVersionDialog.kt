/*
 * The title, message, buttons and cancelability are all fixed at construction from the version
 * fields. The positive button's handler is replaced once the dialog shows, so a tap opens the
 * download URL and the dialog stays open. With mustUpdate there is no negative button, and the
 * back key or an outside tap can't close it.
 */
package com.cytaria.powersave.superstrong.dlog

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri

/** Offers a new version; the update button opens [downloadUrl]. A must-update can't be closed. */
class CNewVersionDialog(
    activity: Activity,
    versionId: String?,
    versionBody: String?,
    downloadUrl: String?,
    mustUpdate: Boolean
) : AlertDialog(activity) {

    init {
        setTitle("发现新版本 $versionId")
        setMessage(versionBody)
        // The button has to exist now, but its no-op listener would let AlertDialog dismiss on the
        // tap, so the show listener swaps in the real one.
        setButton(BUTTON_POSITIVE, "立即更新") { _, _ -> }
        if (!mustUpdate) setButton(BUTTON_NEGATIVE, "以后再说") { _, _ -> }
        setCancelable(!mustUpdate)
        setOnShowListener {
            getButton(BUTTON_POSITIVE).setOnClickListener {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            }
        }
    }
}
