/*
 * Adds a click listener that drops repeated clicks on one view within ClickThrottle.interval. One
 * shared record of the last view and time in ClickThrottle serves all views.
 */
package com.cyvadex.dning.wiget

import android.view.View

fun View.setNoDoubleClickListener(clickAction: () -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            when {
                // Views are told apart by hashCode. A click on a different view than the last one
                // always runs, so tapping A and then B at once runs both. A repeat on the same
                // view runs only if more than 1200 ms have passed since its last accepted click.
                this@setNoDoubleClickListener.hashCode() != ClickThrottle.lastViewHash -> {
                    ClickThrottle.lastViewHash = this@setNoDoubleClickListener.hashCode()
                    ClickThrottle.lastClickTime = System.currentTimeMillis()
                    clickAction()
                }
                this@setNoDoubleClickListener.hashCode() == ClickThrottle.lastViewHash -> {
                    if (System.currentTimeMillis() - ClickThrottle.lastClickTime > ClickThrottle.interval) {
                        ClickThrottle.lastClickTime = System.currentTimeMillis()
                        clickAction()
                    }
                }
            }

        }
    })
}
