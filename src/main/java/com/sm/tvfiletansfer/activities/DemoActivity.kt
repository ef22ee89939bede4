/*
 * Shows a promotional screen built from the stored app data, with a button that opens a store link
 * and a skip that moves on to the home screen. init reads the app data file, parses it with Gson
 * and fills the logo, description and button labels from its changeStatus part. onClick then
 * routes the two buttons. Back closes the task rather than returning to an earlier screen.
 */
package com.sm.tvfiletansfer.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.common.module.model.AdDataResponse
import com.google.gson.Gson
import app.ads.AppDataFiles
import app.ads.AppUtils
import com.sm.tvfiletansfer.R
import interfaces.ActivityCallback

class DemoActivity : AdsBaseActivity(), View.OnClickListener {
    private var adData: AdDataResponse? = null

    override fun getLayoutResId(): Int = R.layout.activity_demo

    override
    fun getAdListener(): ActivityCallback? = null

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        val appData: String? = AppDataFiles.readAppDataFile(this)
        // If the file content is null or has no changeStatus, data is null and every view below
        // receives null.
        adData = Gson().fromJson<AdDataResponse?>(appData, AdDataResponse::class.java)
        val data = adData?.changeStatus

        try {
            Glide.with(this).load(data?.appLogo).into(
                findViewById<AppCompatImageView?>(R.id.ivAppLogo)!!
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        findViewById<AppCompatTextView?>(R.id.tvDescription)!!.setText(data?.description)
        val buttonText = data?.buttonText
        // "##" splits the text into a title and a button label: "Try it##Install" sets "Try it"
        // and "Install". With no separator, or more than one, the whole text goes on the button.
        val info = buttonText?.split("##")
        if (info != null && info.size == 2) {
            findViewById<AppCompatTextView?>(R.id.tvButtonTitle)!!.setText(info[0])
            findViewById<AppCompatTextView?>(R.id.tvNavigate)!!.setText(info[1])
        } else {
            findViewById<AppCompatTextView?>(R.id.tvNavigate)!!.setText(data?.buttonText)
        }
        findViewById<AppCompatTextView?>(R.id.tvNavigate)!!.setOnClickListener(this)
        findViewById<AppCompatTextView?>(R.id.tvSkip)!!.setOnClickListener(this)
    }

    override
    fun onBackPressed() {
        // finishAffinity ends this activity and those below it in the same task.
        finishAffinity()
    }

    override
    fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvNavigate -> {
                // Read from adData at click time, which is the same object parsed in init.
                openUrl(adData?.changeStatus?.playStoreUrl)
            }

            R.id.tvSkip -> {
                openMainActivity()
            }
        }
    }


    private fun openUrl(url: String?) {
        // A missing or empty URL is ignored, and a failure to open it is swallowed.
        if (!TextUtils.isEmpty(url)) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse(url))
                startActivity(intent)
            } catch (exception: Exception) {
            }
        }
    }

    private fun openMainActivity() {
        // The TV home screen is chosen on television devices, and the phone one otherwise.
        val mainIntent = Intent(this, if (AppUtils.isTelevision(this)) MainTVActivity::class.java else MainActivity::class.java)
        // Marks that the home screen was opened from this screen. finish() keeps back from returning
        // here.
        mainIntent.putExtra("comeFromDemo", true)
        startActivity(mainIntent)
        finish()
    }
}
