/*
 * Shows the guard screen: a button, a description, a pie chart, a banner ad and a rewarded ad. The
 * screen switches between an active and an inactive look based on what the presenter reports. The
 * presenter is queried on create and on every resume, and it calls setActive or setInactive when
 * its state changes. A button press goes to the presenter, or, while the presenter asks for a
 * video ad, shows the loaded rewarded ad and reports an earned reward back. setViewState must run
 * after the guard setters, because it overrides the button text they set.
 */
package com.velnolin.five_g_keeper.mvp

import android.graphics.Color
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.velnolin.five_g_keeper.R
import com.velnolin.five_g_keeper.util.MAIN_TAG

import kotlinx.android.synthetic.main.activity_main.*

import java.util.ArrayList

class MainActivity : AppCompatActivity(), MainContract.View {
    /**
     * Built during construction, before onCreate runs, and given this activity for both
     * constructor arguments.
     */
    val presenter: MainContract.Presenter = MainPresenter(this, this)

    /**
     * Assigned in initAd, which onCreate calls before initListeners, so the click handler never
     * sees it uninitialised.
     */
    private lateinit var rewardedAd: RewardedAd
    /**
     * Tracks whether the transition drawables are in their active state, so that setInactiveGuard
     * reverses them only once.
     */
    private var isActiveState = false

    /**
     * Both are 100, so each chart has one full slice and a second slice of 100 - 100 = 0.
     */
    private val minNumber = 100
    private val maxNumber = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        initAd()
        initListeners()

        // Here it runs before the guard setters, so their button text shows until onResume, which
        // follows and calls setViewState last.
        setViewState()
        if (presenter.isGuardActive()) {
            Log.d(MAIN_TAG, "Guard is active")
            // A duration of 0 switches the backgrounds immediately at startup instead of animating
            // them.
            setActiveGuard(0)
        } else {
            setInactiveGuard(0)
            Log.d(MAIN_TAG, "Guard inactive")
        }
        initChart()
    }

    override fun onResume() {
        super.onResume()
        setTextInfo()
        if (presenter.isGuardActive()) {
            Log.d(MAIN_TAG, "Guard is active")
            setActiveGuard(0)
        } else {
            setInactiveGuard(0)
            Log.d(MAIN_TAG, "Guard inactive")
        }
        setViewState()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Called by the presenter. It reloads the ads so a fresh rewarded ad starts loading, then
     * animates to the active look.
     */
    override fun setActive() {
        initAd()
        setTextInfo()
        setActiveGuard(CHANGE_VIEWS_DURATION_MILLI)
        setViewState()
    }

    override fun setInactive() {
        setTextInfo()
        setInactiveGuard(CHANGE_VIEWS_DURATION_MILLI)
        setViewState()
    }

    private fun setTextInfo() {
        tvInfo.text = presenter.getInfo()
    }

    private fun initChart() {
        chartPie.isRotationEnabled = false
        chartPie.isClickable = false

        chartPie.legend.apply {
            form = Legend.LegendForm.CIRCLE
            verticalAlignment = Legend.LegendVerticalAlignment.CENTER
        }
    }

    private fun negativeChart() {
        val dataList = ArrayList<PieEntry>().apply {
            add(PieEntry(maxNumber.toFloat(), 0))
            add(PieEntry(100f-maxNumber, 1))
        }
        val pieData = PieData(PieDataSet(dataList, "").apply {
            sliceSpace = 2f
            // A zero text size hides the slice value labels, and the second colour 0 leaves the
            // empty slice transparent.
            valueTextSize = 0f
            colors = ArrayList<Int>().apply { add(Color.parseColor("#64FF0000")); add(0) }
        })
        chartPie.data = pieData
        chartPie.invalidate()
    }

    private fun positiveChart() {
        val dataList = ArrayList<PieEntry>().apply {
            add(PieEntry(minNumber.toFloat(), 0))
            add(PieEntry(100f-minNumber, 1))
        }
        val pieData = PieData(PieDataSet(dataList, "").apply {
            sliceSpace = 2f
            valueTextSize = 0f
            colors = ArrayList<Int>().apply { add(Color.parseColor("#6400FF00")); add(0) }
        })
        chartPie.data = pieData
        chartPie.invalidate()
    }

    private fun setViewState() {
        Log.d(MAIN_TAG, "isBtnActive == ${presenter.isButtonActive()}")
        // When the ad is required, both text and size are replaced. Otherwise only the size is
        // reset, keeping the text the guard setters wrote.
        if (presenter.isVideoAdActive()) {
            btnActive.text = "5G Active\nWatch ads to unlock"
            btnActive.textSize = 16f
        } else {
            btnActive.textSize = 28f
        }
    }

    private fun initListeners() {
        btnActive.setOnClickListener {
            if (presenter.isVideoAdActive()) {
                // isLoaded stays false until onRewardedAdLoaded fires, so pressing earlier only
                // shows a toast.
                if (rewardedAd.isLoaded) {
                    val adCallback = object : RewardedAdCallback() {
                        override fun onUserEarnedReward(reward: RewardItem) {
                            // Only an earned reward reaches the presenter. Closing the ad or
                            // failing to show it leaves the state unchanged.
                            presenter.onWatchAdSuccess()
                        }
                        override fun onRewardedAdClosed() { }
                        override fun onRewardedAdFailedToShow(errorCode: Int) { }
                        override fun onRewardedAdOpened() { }
                    }
                    rewardedAd.show(this, adCallback)
                } else {
                    Toast.makeText(this, "The AD wasn't loaded yet.", Toast.LENGTH_LONG).show()
                }
            } else {
                presenter.onButtonPress()
            }
        }
    }

    private fun setActiveGuard(duration: Int) {
        Log.d(MAIN_TAG, "call setActiveGuard()")
        (btnActive.background as TransitionDrawable).startTransition(duration)
        (layoutMain.background as TransitionDrawable).startTransition(duration)

        btnActive.text = "5G Not Active"
        tvDescription.text = DESC_PROTECTED
        tvDescription.setBackgroundResource(R.drawable.gradient_description_active)
        isActiveState = true

        positiveChart()
    }

    private fun setInactiveGuard(duration: Int) {
        // Reverses only after setActiveGuard has run, so an untouched transition isn't flipped.
        if (isActiveState) {
            Log.d(MAIN_TAG, "call setInactiveGuard()")
            (btnActive.background as TransitionDrawable).reverseTransition(duration)
            (layoutMain.background as TransitionDrawable).reverseTransition(duration)
        }
        isActiveState = false

        tvDescription.setBackgroundResource(R.drawable.gradient_description)
        btnActive.text = "5G Active"
        tvDescription.text = DESC_NOT_PROTECTED
        negativeChart()
    }

    private fun initAd() {
        MobileAds.initialize(this) { }

        val adRequest = AdRequest.Builder().build()
        bottomAdView.loadAd(adRequest)

        // Each call replaces rewardedAd with a new instance that starts loading, and setViewState
        // reruns when loading finishes.
        rewardedAd = RewardedAd(this,"ca-app-pub-0000000000000000/0000000000")
        val adLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdFailedToLoad(errorCode: Int) {}
            override fun onRewardedAdLoaded() { setViewState() }
        }
        rewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)
    }
}

/**
 * Animation length for guard changes triggered by the presenter; lifecycle refreshes use 0.
 */
private const val CHANGE_VIEWS_DURATION_MILLI = 1250 //milliseconds

private const val DESC_NOT_PROTECTED = "Device is using 5G Network!\nYou are not protected!"

private const val DESC_PROTECTED = "Device is protected\nfrom 5G"
