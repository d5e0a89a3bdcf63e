/*
 * Holds the click state shared by every view using setNoDoubleClickListener, along with the 1200
 * ms interval it enforces.
 */
package com.cyvadex.dning.wiget

object ClickThrottle {

    var lastClickTime: Long = 0
    var lastViewHash: Int = 0

    val interval = 1200L  // 点击间隔

}
