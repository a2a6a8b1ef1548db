/*
 * Lets the user replace their avatar: the header button opens a sheet offering camera or photo
 * album, and the chosen image's file path goes to UpdateAvatarViewModel, which compresses and
 * uploads it. The camera path lives in mCameraPath across the camera round trip, while an album
 * pick is resolved from its content URI in onActivityResult. dataObserver relies on mViewModel,
 * which initView assigns, and a value on updateSuccessLiveData shows a success message and closes
 * the screen.
 */
package com.ye.aiface.ui.mine.update

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.elrerix.base.core.mvvm.StatusObserver
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.common.expend.setImage
import com.ye.aiface.common.expend.setLeftImageBack
import com.ye.aiface.common.expend.setRightTextBtn
import com.ye.aiface.common.expend.setTextTitle
import com.ye.aiface.permission.CheckPermissionsAdapter
import com.ye.aiface.utils.BitmapUtil
import com.ye.aiface.widget.SimpleBottomSheetDialog

import kotlinx.android.synthetic.main.activity_update_avatar.*

class UpdateAvatarActivity : BusinessActivity<UpdateAvatarViewModel>() {

    // Path of the photo the camera will write, saved when the camera is launched and kept in the
    // saved state, in case the system recreates the screen meanwhile. onActivityResult reads it
    // back for request code 201.
    private var mCameraPath: String? = null

    // The "cameraPath" key must match the one read back in onRestoreInstanceState.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("cameraPath", mCameraPath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mCameraPath = savedInstanceState.getString("cameraPath")
    }

    override fun initView() {
        setLeftImageBack()
        setTextTitle("修改头像")
        setRightTextBtn("修改", object : View.OnClickListener {
            override fun onClick(p0: View?) {
                selectImage()
            }

        })
        // Must come before the avatar lookup below and before dataObserver uses mViewModel.
        mViewModel = ViewModelProviders.of(this).get(UpdateAvatarViewModel::class.java)
        // A stored avatar is loaded with wd_tx as both placeholder and error image; with none, the
        // next check shows wd_tx directly.
        mViewModel.getAvatar()?.let {
            setImage(ivAvatar, it, R.mipmap.wd_tx, R.mipmap.wd_tx)
        }

        if (mViewModel.getAvatar() == null) {
            setImage(ivAvatar, R.mipmap.wd_tx)
        }
        // Camera and storage access are requested each time the screen is set up; the all-granted
        // callback is empty.
        initPermission()

    }

    override fun dataObserver() {
        mViewModel.statusData.observe(this, StatusObserver(this))
        mViewModel.updateSuccessLiveData.observe(this, Observer {
            showMessage("头像上传成功")
            finish()
        })
    }

    private fun initPermission() {

        SoulPermission.getInstance()
            .checkAndRequestPermissions(
                Permissions.build(
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), object : CheckPermissionsAdapter() {
                    override fun onAllPermissionOk(allPermissions: Array<out Permission>?) {
                    }
                })
    }

    // Item positions follow the setData order: 0 is the camera entry, 1 the album entry.
    private fun selectImage() {
        SimpleBottomSheetDialog.newBuilder(this)
            .setData("拍照", "照片")
            .setItemClickListener(object : SimpleBottomSheetDialog.OnItemClickListener {
                override fun onItemOnClick(view: View?, content: String?, position: Int) {
                    when (position) {
                        // The path returned by toPhoto is kept so the 201 result can upload the
                        // file the camera wrote.
                        0 -> {
                            // 201: camera request code
                            mCameraPath =
                                BitmapUtil.toPhoto(this@UpdateAvatarActivity, 201)
                        }
                        1 -> {
                            val intent = Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            );
                            intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*"
                            );
                            // 202: album request code
                            startActivityForResult(intent, 202);
                        }
                    }
                }
            })
            .show()
    }

    // Only RESULT_OK for request 201 or 202 leads to an upload; a cancelled pick or any other
    // request code does nothing here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            // The path comes from the field, so after a recreation it is the value restored from
            // saved state.
            mViewModel.updateUserAvatar(mCameraPath!!)
        } else if (requestCode == 202 && resultCode == Activity.RESULT_OK) {
            // 相册返回的数据的地址为content://特殊URL，需要解析具体地址;
            data!!.let {
                val uri = it.data
                if (uri != null) {
                    // Only the DATA column is queried, and the first row's value is taken as the
                    // file path. No row or no path there leaves nothing to upload, and says so.
                    val columns = arrayOf(MediaStore.Images.Media.DATA)
                    val cursor = contentResolver.query(
                        uri,
                        columns, null, null, null
                    )!!
                    // use closes the cursor on every path, including the early null when the
                    // result has no row.
                    val picturePath = cursor.use {
                        if (!cursor.moveToFirst()) return@use null
                        val columnIndex =
                            cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                        cursor.getString(columnIndex)
                    }
                    picturePath?.let { mViewModel.updateUserAvatar(it) } ?: showMessage("未获取到图片")
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update_avatar
    }


}
