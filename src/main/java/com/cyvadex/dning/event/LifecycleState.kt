/*
 * Six lifecycle stages; ordinals follow declaration order, not lifecycle sequence.
 */
package com.cyvadex.dning.event

public enum class LifecycleState {
    CREATE,
    START,
    PAUSE,
    DESTROY,
    RESUME,
    STOP
}
