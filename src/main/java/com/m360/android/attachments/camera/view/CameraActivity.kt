/*
 * Hosts a CameraFragment in R.id.fragment_container and passes it the capture mode read from the
 * launching intent's CAMERA_ACTION_ARG extra. The companion builders put one of the three mode
 * constants into that extra. onCreate adds the fragment only on a fresh start, so after recreation
 * the fragment manager restores the existing fragment instead of stacking a second one.
 */
package com.m360.android.attachments.camera.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import com.m360.android.attachments.R

class CameraActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        if (savedInstanceState == null) {
            createCameraFragment()
        }
    }

    private fun createCameraFragment() {
        // A missing extra falls back to ACTION_BOTH, so a bare intent shows both the photo and
        // video buttons.
        val fragmentAction: Int = intent.getIntExtra(CameraFragment.CAMERA_ACTION_ARG, CameraFragment.ACTION_BOTH)
        val cameraFragment: CameraFragment = CameraFragment.newInstance(fragmentAction)
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.fragment_container,
            cameraFragment,
            CAMERA_FRAGMENT_TAG
        )
        transaction.commit()
    }

    companion object {
        private const val CAMERA_FRAGMENT_TAG = "CAMERA_FRAGMENT_TAG"

        fun newPhotoIntent(context: Context): Intent =
            newIntent(context, CameraFragment.ACTION_TAKE_PHOTO)

        fun newVideoIntent(context: Context): Intent =
            newIntent(context, CameraFragment.ACTION_RECORD_VIDEO)

        fun newPhotoAndVideoIntent(context: Context): Intent =
            newIntent(context, CameraFragment.ACTION_BOTH)

        /**
         * All three public builders go through here, so the extra key and target class are set in
         * one place.
         */
        private fun newIntent(context: Context, action: Int): Intent {
            val intent = Intent(context, CameraActivity::class.java)
            intent.putExtra(CameraFragment.CAMERA_ACTION_ARG, action)
            return intent
        }
    }
}
