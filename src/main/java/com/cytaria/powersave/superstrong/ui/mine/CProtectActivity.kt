/*
 * An Activity with no body of its own; starting it shows an empty screen.
 */
package com.cytaria.powersave.superstrong.ui.mine

import android.app.Activity

class CProtectActivity : Activity()
