/*
 * An Activity with no body of its own; starting it shows an empty screen.
 */
package com.cytaria.powersave.superstrong.ui.home

import android.app.Activity

class CPowerOptimizationActivity : Activity()
