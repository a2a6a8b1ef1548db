/*
 * Lets the user supply a face photo, from the camera or from the gallery, and forwards its file
 * path to UploadFaceImageActivity. The status, forecastId and type taken from the launching intent
 * go along with it. Camera and storage permissions are requested as the view is set up. The
 * activity registers on EventBus in initView and unregisters in onDestroy. While registered, it
 * closes itself on a report-success event and takes a new forecastId from change events, so later
 * forwards carry the updated id. A camera path survives recreation through the saved instance
 * state.
 */
package com.ye.aiface.ui.main.picture

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.elrerix.base.core.mvvm.StatusObserver
import com.elrerix.base.tools.StatusBarUtil
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.common.expend.setLeftImageBack
import com.ye.aiface.permission.CheckPermissionsAdapter
import com.ye.aiface.source.entity.event.ForecastIdChangeEvent
import com.ye.aiface.source.entity.event.MakeFaceReportSuccessEvent
import com.ye.aiface.ui.face.UploadFaceImageActivity
import com.ye.aiface.ui.report.MyAddsFaceReportActivity
import com.ye.aiface.utils.BitmapUtil
import com.ye.aiface.widget.SimpleBottomSheetDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GetFacePictureActivity : BusinessActivity<GetFacePictureViewModel>() {
    /**
     * Passed on untouched to UploadFaceImageActivity.
     */
    private var status: String? = null
    private var mCameraPath: String? = null
    private var forecastId = 0
    /**
     * Stays at the ALL type unless the launching intent supplies another value.
     */
    private var type =MyAddsFaceReportActivity.Types.ALL.type
    override fun dataObserver() {
        // Loading and error statuses from the view model are handled by a StatusObserver bound to
        // this activity.
        mViewModel.statusData.observe(this, StatusObserver(this))
    }

    override fun initParameters() {
        super.initParameters()
        // Missing extras give null, 0 and the ALL type.
        status = intent.getStringExtra("status")
        forecastId = intent.getIntExtra("forecastId", 0)
        type = intent.getIntExtra("type", MyAddsFaceReportActivity.Types.ALL.type)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_get_face_picture
    }

    override fun initView() {
        setLeftImageBack()
        StatusBarUtil.setPadding(this, findViewById(R.id.toolbar_face_picture))
        mViewModel = ViewModelProviders.of(this).get(GetFacePictureViewModel::class.java)
        initPermission()
        // Paired with the unregister in onDestroy, so events are delivered only while the activity
        // is alive.
        EventBus.getDefault().register(this)
    }
    private fun initPermission() {
        // The grant callback is empty. This call only asks for camera and storage access up front,
        // and both pickers run from the sheet later.
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), object : CheckPermissionsAdapter() {
            override fun onAllPermissionOk(allPermissions: Array<Permission?>) {}
        })
    }

    /**
     * Takes a View, the signature of a click handler, and only opens the source sheet.
     */
    fun btnConfirm(view: View) {
        showSelectDialog()
    }

    private fun showSelectDialog() {
        // Item order sets the position: 0 for the camera, 1 for the gallery.
        SimpleBottomSheetDialog.newBuilder(this).setData("拍照", "照片")
                .setItemClickListener(object : SimpleBottomSheetDialog.OnItemClickListener {
                    override fun onItemOnClick(
                            view: View,
                            content: String,
                            position: Int
                    ) {
                        when (position) {
                            // The camera path is kept here because onActivityResult reads it from
                            // mCameraPath, not from the result intent; the saved state keeps it if
                            // this screen is recreated meanwhile.
                            0 -> mCameraPath = BitmapUtil.toPhoto(this@GetFacePictureActivity, 201)
                            1 -> {
                                val intent =
                                        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                intent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*"
                                )
                                startActivityForResult(intent, 202)
                            }
                        }
                    }
                }).show()
    }

    /**
     * Anything other than RESULT_OK, or any request code other than 201 or 202, is ignored. Both
     * branches forward the same four extras.
     */
    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera branch ignores data and forwards mCameraPath, the path recorded before
        // launch.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) { //拍照获取图片
            val intent = Intent()
            intent.putExtra("status", status)
            intent.putExtra("forecastId", forecastId)
            intent.putExtra("ImagePath", mCameraPath)
            intent.putExtra("type", type)
            intent.setClass(this, UploadFaceImageActivity::class.java)
            startActivity(intent)
        } else if (requestCode == 202 && resultCode == Activity.RESULT_OK) { //相册获取图片
            val uri = data!!.data
            // A gallery result without a URI, or whose URI gives no file path, is ignored.
            if (uri != null) {
                // The content URI is turned into a file path by querying its DATA column. use
                // closes the cursor even if a read throws. A null cursor, an empty result or a
                // missing column yields null, and the elvis returns before anything starts.
                val proj =
                        arrayOf(MediaStore.Images.Media.DATA)
                val cursor =
                        contentResolver.query(uri, proj, null, null, null)
                val imagePath = cursor?.use {
                    val columnIndex = it.getColumnIndex(proj[0])
                    if (it.moveToFirst() && columnIndex >= 0) it.getString(columnIndex) else null
                } ?: return
                val intent = Intent()
                intent.putExtra("ImagePath", imagePath)
                intent.putExtra("status", status)
                intent.putExtra("forecastId", forecastId)
                intent.putExtra("type", type)
                intent.setClass(this, UploadFaceImageActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * The key must match the one read in onRestoreInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("cameraPath", mCameraPath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // When the key is absent, mCameraPath becomes null.
        mCameraPath = savedInstanceState.getString("cameraPath")
    }

    /**
     * Delivered on the main thread, and closes this screen once a face report has been made.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun makeFaceReportSuccessEvent(event : MakeFaceReportSuccessEvent){
        finish()
    }

    /**
     * Only the stored id changes here. The new value is used by the next forward to
     * UploadFaceImageActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun forecastIdChangeEvent(forecastIdChangeEvent: ForecastIdChangeEvent){
        forecastId = forecastIdChangeEvent.forecastId
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
