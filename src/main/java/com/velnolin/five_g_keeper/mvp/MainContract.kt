/*
 * View is what the presenter drives. Presenter answers the activity's queries and receives its
 * button and ad events.
 */
package com.velnolin.five_g_keeper.mvp

interface MainContract {

    interface View {
        fun setActive()
        fun setInactive()
    }

    interface Presenter {
        fun isGuardActive(): Boolean
        fun isButtonActive(): Boolean
        fun getInfo(): String
        fun onButtonPress()
        fun isVideoAdActive(): Boolean
        fun onWatchAdSuccess()
    }
}
