/*
 * Runs one camera scan in two steps. onCreate reads the type code and endpoint from the launching
 * intent, names a new JPEG in filesDir and starts the system camera with a FileProvider URI for
 * that file. onActivityResult uploads the file through DetectObjTask. On success it stores a
 * history row and opens Image2ObjResultAct with the same type, path and answer. On failure it
 * toasts the message. The activity finishes after each outcome, including a cancelled shot, and
 * sets no layout of its own.
 */
package com.dorrobex.scanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.dorrobex.scanner.model.Image2Txt
import com.dorrobex.scanner.model.ImageDetectData
import com.dorrobex.scanner.model.db.ResultHistoryDao
import com.dorrobex.scanner.model.db.ResultHistoryTableBean
import com.dorrobex.scanner.net.DetectObjBack
import com.dorrobex.scanner.net.DetectObjTask
import com.dorrobex.scanner.v2.util.ToastUtil
import rxhttp.wrapper.utils.GsonUtil
import java.io.File

/**
 * Takes a photo with the system camera and sends it to the endpoint of data_key_data, an Image2Txt
 * or a bare endpoint String. The result is saved to the history under the type code data_key_type
 * and shown in Image2ObjResultAct.
 */
class CameraActivity : AppCompatActivity() {

    private var type = 0
    private lateinit var endpoint: String
    private lateinit var photo: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = intent.getIntExtra("data_key_type", 0)
        val data = intent.getSerializableExtra("data_key_data")
        // The extra must be either an Image2Txt or a String; an Image2Txt also supplies the screen
        // title.
        endpoint = if (data is Image2Txt) data.url else data as String
        if (data is Image2Txt) {
            title = data.title
        }
        // photo must be set here because onActivityResult reads its path. The millisecond
        // timestamp gives each shot its own file name.
        photo = File(filesDir, "${System.currentTimeMillis()}.jpg")
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", photo)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        // This flag lets the camera app write the shot into the FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled shot ends the scan without uploading or saving anything.
        if (resultCode != Activity.RESULT_OK) {
            finish()
            return
        }
        DetectObjTask(this, photo.path, endpoint).start(object : DetectObjBack<ImageDetectData>() {
            override fun onSuccess(data: ImageDetectData?) {
                val bean = ResultHistoryTableBean()
                bean.localPath = photo.path
                // The first keyword becomes the title, since the service lists the best match
                // first. A null answer or an empty list gives 识别失败.
                bean.title = data?.result?.firstOrNull()?.keyword ?: "识别失败"
                bean.type = type
                bean.result = GsonUtil.toJson(data)
                bean.time = System.currentTimeMillis()
                ResultHistoryDao(this@CameraActivity).insertHistoryItem(bean)
                val intent = Intent(this@CameraActivity, Image2ObjResultAct::class.java)
                intent.putExtra("result_type", type)
                intent.putExtra("result_path", photo.path)
                intent.putExtra("result_data", data)
                startActivity(intent)
                finish()
            }

            override fun onFail(msg: String?) {
                ToastUtil.showToast(this@CameraActivity, msg)
                finish()
            }
        }, ImageDetectData::class.java)
    }
}
