/*
 * Home screen that starts each scanning flow and handles the images that come back from the album
 * picker and the cropper. Every tile click first sets resultType, then either opens the album
 * picker with a selection limit or starts CameraActivity with a type code and a payload. Picker
 * results return through onActivityResult under request code 26, where resultType picks the route.
 * With 0, the first image goes to scanLocal, which runs detection, stores a history row and opens
 * the result screen; with 1, exactly two images go to IDComposeActivity. A crop result is also
 * passed to scanLocal.
 */
package com.dorrobex.scanner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.net.toFile
import androidx.fragment.app.Fragment
import com.dorrobex.scanner.model.Image2Txt
import com.dorrobex.scanner.model.ImageDetectData
import com.dorrobex.scanner.model.db.ResultHistoryDao
import com.dorrobex.scanner.model.db.ResultHistoryTableBean
import com.dorrobex.scanner.net.DetectObjBack
import com.dorrobex.scanner.net.DetectObjTask
import com.dorrobex.scanner.net.Url
import com.dorrobex.scanner.v2.util.ToastUtil
import com.matisse.Matisse
import com.matisse.MimeTypeManager
import com.matisse.ucrop.UCrop
import com.matisse.ucrop.util.FileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import rxhttp.wrapper.utils.GsonUtil

class HomeFragment : Fragment() {

    /**
     * Created in onCreate from the host activity and used by scanLocal to insert history rows; the
     * safe call there skips the insert while it is still null.
     */
    var resultDao: ResultHistoryDao? = null
    /**
     * Written by every click handler just before it starts a flow, and read when the album result
     * returns: 0 scans a single image, 1 composes two images. It lives only in memory, so a newly
     * created fragment starts at 0.
     */
    private var resultType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resultDao = ResultHistoryDao(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_layout, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cropped image arrives as a Uri; androidx toFile accepts only file-scheme Uris and
        // turns it into a File whose path goes to scanLocal.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            val resultUri: Uri? = UCrop.getOutput(data!!)
            scanLocal(resultUri?.toFile()?.path)
        }
        // 26 is the request code that openAlbum passes to forResult, so the two values have to
        // change together.
        if (requestCode == 26 && resultCode == Activity.RESULT_OK) {
            val mSelected: List<Uri>? = Matisse.obtainResult(data!!)
            // Example: after iv_local, resultType is 0 and only the first selected Uri is scanned;
            // after iv_compose_id, resultType is 1 and two Uris go to IDComposeActivity as FRONT
            // and BACK in selection order, while any other count shows a toast asking for two
            // pictures.
            if (resultType == 0) {
                // The picked Uri is turned into a path string, because scanLocal and
                // IDComposeActivity both take file paths rather than Uris.
                scanLocal(FileUtils.getPath(activity, mSelected!![0]))
            } else if (mSelected != null && mSelected.size == 2) {
                val intent = Intent(activity, IDComposeActivity::class.java)
                intent.putExtra(IDComposeActivity.FRONT, FileUtils.getPath(activity, mSelected[0]))
                intent.putExtra(IDComposeActivity.BACK, FileUtils.getPath(activity, mSelected[1]))
                startActivity(intent)
            } else {
                ToastUtil.showToast(activity, "请选两张图片!")
            }
        }

    }

    /**
     * Sends the image at filePath to DetectObjTask with the Url.general_basic endpoint and, on
     * success, writes a history row and opens Image2ObjResultAct with the same path and response.
     */
    private fun scanLocal(filePath: String?) {
        DetectObjTask(activity!!, filePath, Url.general_basic).start(
            object : DetectObjBack<ImageDetectData>() {
                override fun onSuccess(data: ImageDetectData?) {
                    // Fallback title for a response with no result entries; otherwise the keyword
                    // of the first entry becomes the title, e.g. results [cup, mug] give cup.
                    var title: String? = "识别失败"
                    if (data?.result != null && data.result.isNotEmpty()) {
                        title = data.result[0].keyword
                    }
                    val bean = ResultHistoryTableBean()
                    bean.localPath = filePath
                    bean.title = title
                    // The history row and the result screen's result_type extra are both given -1,
                    // so the two values stay in step.
                    bean.type = -1
                    // The whole response is stored as JSON, so the history entry keeps the full
                    // detection result and not just the title.
                    bean.result = GsonUtil.toJson(data)
                    bean.time = System.currentTimeMillis()
                    resultDao?.insertHistoryItem(bean)
                    // A fragment that was left meanwhile keeps the row but opens nothing.
                    if (!isAdded) return
                    val intent = Intent(activity, Image2ObjResultAct::class.java)
                    intent.putExtra("result_type", -1)
                    intent.putExtra("result_path", filePath)
                    // ImageDetectData travels as an intent extra, so it has to stay a type that
                    // putExtra can carry.
                    intent.putExtra("result_data", data)
                    startActivity(intent)
                }

                override fun onFail(msg: String?) {

                }

            }, ImageDetectData::class.java
        )
    }

    /**
     * 打开相册
     */
    fun openAlbum(maxCnt: Int = 1) {
        // Storage read and write permissions are requested before the picker opens. If they are
        // denied, nothing happens, and an error in the permission stream is only printed.
        RxPermissions(activity!!)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe({ granted ->
                if (granted) {
                    // maxCnt bounds both the per-type and the overall selection, so openAlbum()
                    // allows one image and openAlbum(2) up to two. The picker is started from this
                    // fragment, so its result comes back to this fragment's onActivityResult with
                    // code 26.
                    Matisse.from(this@HomeFragment)
                        .choose(MimeTypeManager.ofImage(), false)
                        .countable(true)
                        .maxSelectablePerMediaType(maxCnt, maxCnt)
                        .gridExpectedSize(
                            resources.getDimensionPixelSize(R.dimen.grid_expected_size)
                        )
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(Glide4Engine())
                        .maxSelectable(maxCnt)
                        .forResult(26)
                }
            }, { it.printStackTrace() })
    }

    /**
     * The handlers are wired here because the tiles exist only once the view is inflated. Every
     * camera tile returns early when the fragment has no activity, which is what lets it use
     * activity!! afterwards. The two album tiles have no such check and call openAlbum directly.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.iv_compose_id).setOnClickListener {
            // Set before the picker opens, so that onActivityResult routes the two chosen images
            // to the compose screen instead of scanning them.
            resultType = 1
            openAlbum(2)
        }

        view.findViewById<ImageView>(R.id.cell_excel).setOnClickListener {
            resultType = 0
            if (activity == null) {
                return@setOnClickListener
            }
            val intent = Intent(activity, CameraActivity::class.java)
            // data_key_data carries an Image2Txt built from an endpoint address and a label; only
            // the type code, endpoint and label differ between camera tiles.
            intent.putExtra("data_key_type", 11)
            intent.putExtra(
                "data_key_data",
                Image2Txt("https://aip.baidubce.com/rest/2.0/ocr/v1/form", "表格识别")
            )
            activity!!.startActivity(intent)
        }

        view.findViewById<ImageView>(R.id.iv_local).setOnClickListener {
            resultType = 0
            // openAlbum() uses its default limit of one image, and resultType 0 sends that image
            // to scanLocal.
            openAlbum()
        }

        view.findViewById<ImageView>(R.id.iv_shot).setOnClickListener {
            resultType = 0
            if (activity == null) {
                return@setOnClickListener
            }
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("data_key_type", 0)
            // This tile passes the plain Url.general_basic value instead of an Image2Txt, so
            // data_key_data does not have one fixed type across tiles.
            intent.putExtra("data_key_data", Url.general_basic)
            activity!!.startActivity(intent)
        }

        view.findViewById<ImageView>(R.id.cell_word).setOnClickListener {
            resultType = 0
            if (activity == null) {
                return@setOnClickListener
            }
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("data_key_type", 17)
            intent.putExtra(
                "data_key_data",
                Image2Txt("https://aip.baidubce.com/rest/2.0/ocr/v1/general_basic", "文字识别")
            )
            activity!!.startActivity(intent)
        }

        view.findViewById<ImageView>(R.id.cell_id).setOnClickListener {
            resultType = 0
            if (activity == null) {
                return@setOnClickListener
            }
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("data_key_type", 2)
            intent.putExtra(
                "data_key_data",
                Image2Txt("https://aip.baidubce.com/rest/2.0/ocr/v1/idcard", "身份证")
            )
            activity!!.startActivity(intent)
        }

        view.findViewById<ImageView>(R.id.cell_student).setOnClickListener {
            resultType = 0
            if (activity == null) {
                return@setOnClickListener
            }
            val intent = Intent(activity, CameraActivity::class.java)
            // Several tiles share the same general_basic endpoint as this one and differ only in
            // their type code and label.
            intent.putExtra("data_key_type", 6)
            intent.putExtra(
                "data_key_data",
                Image2Txt("https://aip.baidubce.com/rest/2.0/ocr/v1/general_basic", "学生证")
            )
            activity!!.startActivity(intent)
        }

        view.findViewById<ImageView>(R.id.cell_bank).setOnClickListener {
            resultType = 0
            if (activity == null) {
                return@setOnClickListener
            }
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("data_key_type", 1)
            intent.putExtra(
                "data_key_data",
                Image2Txt("https://aip.baidubce.com/rest/2.0/ocr/v1/bankcard", "银行卡")
            )
            activity!!.startActivity(intent)
        }

        view.findViewById<ImageView>(R.id.iv_get_word).setOnClickListener {
            resultType = 0
            if (activity == null) {
                return@setOnClickListener
            }
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("data_key_type", 3)
            intent.putExtra(
                "data_key_data",
                Image2Txt("https://aip.baidubce.com/rest/2.0/ocr/v1/general_basic", "文字提取")
            )
            activity!!.startActivity(intent)
        }

        view.findViewById<ImageView>(R.id.cell_work).setOnClickListener {
            resultType = 0
            if (activity == null) {
                return@setOnClickListener
            }
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("data_key_type", 18)
            intent.putExtra(
                "data_key_data",
                Image2Txt("https://aip.baidubce.com/rest/2.0/ocr/v1/general_basic", "工作证")
            )
            activity!!.startActivity(intent)
        }

        view.findViewById<ImageView>(R.id.cell_book).setOnClickListener {
            resultType = 0
            if (activity == null) {
                return@setOnClickListener
            }
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("data_key_type", 19)
            intent.putExtra(
                "data_key_data",
                Image2Txt("https://aip.baidubce.com/rest/2.0/ocr/v1/general_basic", "书本")
            )
            activity!!.startActivity(intent)
        }

        view.findViewById<ImageView>(R.id.cell_file).setOnClickListener {
            resultType = 0
            if (activity == null) {
                return@setOnClickListener
            }
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("data_key_type", 20)
            intent.putExtra(
                "data_key_data",
                Image2Txt("https://aip.baidubce.com/rest/2.0/ocr/v1/general_basic", "各类文件")
            )
            activity!!.startActivity(intent)
        }

        view.findViewById<ImageView>(R.id.cell_passport).setOnClickListener {
            resultType = 0
            if (activity == null) {
                return@setOnClickListener
            }
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("data_key_type", 16)
            intent.putExtra(
                "data_key_data",
                Image2Txt("https://aip.baidubce.com/rest/2.0/ocr/v1/general_basic", "护照")
            )
            activity!!.startActivity(intent)
        }
    }
}
