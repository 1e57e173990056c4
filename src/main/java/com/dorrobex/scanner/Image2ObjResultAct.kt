/*
 * Displays one scan result passed by intent: Glide loads the photo from its path, and the keyword
 * list fills a single text view.
 */
package com.dorrobex.scanner

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.dorrobex.scanner.model.ImageDetectData

/**
 * Shows a scanned picture (result_path) and each keyword of its result (result_data) with its score.
 */
class Image2ObjResultAct : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_result_layout)
        Glide.with(this).load(intent.getStringExtra("result_path")).into(findViewById<ImageView>(R.id.iv_result))
        // Each item becomes one line of keyword, two spaces, then score, e.g. "红色  1.0". A missing
        // extra or a null list leaves the text null, so the view is empty.
        val data = intent.getSerializableExtra("result_data") as ImageDetectData?
        findViewById<TextView>(R.id.tv_result).text = data?.result?.joinToString("\n") { it.keyword + "  " + it.score }
    }
}
