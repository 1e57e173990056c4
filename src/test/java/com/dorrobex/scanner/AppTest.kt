/*
 * Robolectric tests that drive the app from MainActivity's home grid against a local
 * RecognitionServer, which labels a picture by its main colour. Each test clicks a tile, takes the
 * intent the app started and feeds back a picker or camera result through receiveResult. Uploads
 * run on a background thread, so await polls for results, idling the main looper between sleeps.
 * Saved history is read straight from history.db by rows().
 */
package com.dorrobex.scanner

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorrobex.scanner.model.db.ResultHistoryDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import recognition.RecognitionServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Each job from MainActivity; the tests play the picker and the camera app by handing back their results. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: Activity

    @Before
    fun start() {
        // Must run before any scan: it sets scanner.host, so Url.resolve sends the app's requests
        // to the local server.
        RecognitionServer.start()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        main = Robolectric.setupActivity(MainActivity::class.java)
    }

    @Test
    fun homeShowsThirteenTilesWithWords() {
        val grid = main.findViewById<View>(R.id.iv_local).parent as ViewGroup
        // Tiles sit at even child indices and their caption TextViews at odd ones, so 26 children
        // make 13 tile and caption pairs.
        val words = (1 until grid.childCount step 2).map { (grid.getChildAt(it) as TextView).text.toString() }
        println("Home: $words")
        assertEquals(26, grid.childCount)
        assertTrue(words.containsAll(listOf("相册识别", "证件合成", "表格识别", "身份证", "护照")))
    }

    @Test
    fun albumScanSavesAndShowsOnlyAnImage() {
        // A solid red 40x20 PNG yields 红色 as the first keyword, saved with the album type -1.
        pick(R.id.iv_local, Intent().setData(Uri.fromFile(png(0xFF0000))))
        val result = await { shadowOf(main).nextStartedActivity }
        assertEquals(Image2ObjResultAct::class.java.name, result.component!!.className)
        assertEquals(-1, result.getIntExtra("result_type", 0))
        assertTrue(result.hasExtra("result_data"))
        assertEquals(listOf("-1 红色"), rows())
        // A text file cannot be read as an image, so the server answers with error_code. Nothing
        // is saved or started, and a fixed 20 polls of 50 ms give that request time to fail.
        pick(R.id.iv_local, Intent().setData(Uri.fromFile(File.createTempFile("text", ".txt"))))
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(null, shadowOf(main).nextStartedActivity)
        assertEquals(listOf("-1 红色"), rows())
        // The fragment is removed while this upload is in flight. The row is still saved as the
        // second one, but no result screen opens.
        pick(R.id.iv_local, Intent().setData(Uri.fromFile(png(0xFF0000))))
        (main as MainActivity).supportFragmentManager.run { beginTransaction().remove(fragments[0]).commitNow() }
        assertEquals("-1 红色", await { rows().getOrNull(1) })
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun cameraScanTagsTheRowAndResultWithTheTileType() {
        // Each pair is a camera tile and the type code its row and result must carry.
        for ((tile, type) in listOf(R.id.iv_shot to 0, R.id.cell_id to 2)) {
            main.findViewById<View>(tile).performClick()
            // CameraActivity is built from the intent MainActivity started, so its onCreate reads
            // the real extras and starts the camera intent.
            val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            val shot = shadowOf(camera).nextStartedActivity
            // The test plays the camera app by writing a green PNG to the EXTRA_OUTPUT URI, which
            // is the FileProvider URI of the photo file.
            app.contentResolver.openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!
                .use { it.write(png(0x00FF00).readBytes()) }
            shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, null)
            // The default of 9 makes a missing result_type fail the check.
            assertEquals(type, await { shadowOf(camera).nextStartedActivity }.getIntExtra("result_type", 9))
        }
        assertEquals(listOf("0 绿色", "2 绿色"), rows())
    }

    @Test
    fun idComposeShowsRotatesSavesAndShowsAnAd() {
        val front = png(0x0000FF)
        // Two URIs in the clip data stand for picking two pictures at once: the blue front and the
        // white back.
        val both = ClipData.newRawUri(null, Uri.fromFile(front))
        both.addItem(ClipData.Item(Uri.fromFile(png(0xFFFFFF))))
        pick(R.id.iv_compose_id, Intent().also { it.clipData = both })
        val started = shadowOf(main).nextStartedActivity
        assertEquals(front.path, started.getStringExtra(IDComposeActivity.FRONT))
        val compose = Robolectric.buildActivity(IDComposeActivity::class.java, started).setup().get()
        compose.findViewById<View>(R.id.iv_front).performClick()
        // Tapping the front turns the 40x20 picture into 20x40, a quarter turn.
        assertEquals(listOf(20, 40), listOf(compose.frontBitmap!!.width, compose.frontBitmap!!.height))
        compose.findViewById<View>(R.id.btn_compose).performClick()
        assertEquals("保存到相册", ShadowToast.getTextOfLatestToast())
        val saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()!!.single()
        // Exactly one file must be in Pictures, and it must start with FF D8, the JPEG start
        // marker.
        assertEquals(listOf(0xFF, 0xD8), saved.readBytes().take(2).map { it.toInt() and 255 })
        // Idling delivers the ad that the loader posts to the main looper, which shows as a
        // dialog.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // A single picture must be refused with a toast.
        pick(R.id.iv_compose_id, Intent().setData(Uri.fromFile(front)))
        assertEquals("请选两张图片!", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Clicks a tile, then answers whatever activity it started with RESULT_OK and the given
     * result.
     */
    private fun pick(tile: Int, result: Intent) {
        main.findViewById<View>(tile).performClick()
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, result)
    }

    /**
     * Writes a one-colour PNG, 40 wide and 20 high, to a temp file; 0xFF0000 gives an all-red
     * picture.
     */
    private fun png(rgb: Int): File {
        val image = BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 40) for (y in 0 until 20) image.setRGB(x, y, rgb)
        return File.createTempFile("pic", ".png").also { ImageIO.write(image, "png", it) }
    }

    /**
     * Tries up to 100 times, about 5 seconds. Each idle runs pending runOnUiThread callbacks, and
     * the first non-null value is returned.
     */
    private fun <T> await(get: () -> T?): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /**
     * Gives each history row as its type, a space and its title, e.g. "-1 红色".
     */
    private fun rows(): List<String> {
        val cursor = ResultHistoryDao(app).readableDatabase.rawQuery("SELECT type, title FROM history", null)
        return cursor.use { generateSequence { if (it.moveToNext()) it.getInt(0).toString() + " " + it.getString(1) else null }.toList() }
    }
}
