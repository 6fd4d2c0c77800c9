package com.pspdfkit.internal.document.image

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pspdfkit.document.sharing.DocumentSharingProvider
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.CameraIntentResult
import com.pspdfkit.internal.utilities.FragmentUtils
import com.pspdfkit.internal.utilities.IntentCreator
import com.pspdfkit.utils.BundleExtensions
import com.pspdfkit.utils.getSupportPackageInfo
import com.pspdfkit.utils.queryIntentActivities
import com.pspdfkit.utils.PdfLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Headless UI utility for showing a file chooser that allows the user to select between a set of
 * intents that can resolve to get an image from the camera or image picker.
 */
class IntentChooserImagePickerFragment : Fragment() {
  private val intentCreator: IntentCreator = Modules.getIntentCreator()
  private lateinit var imagePickerLauncher: ActivityResultLauncher<Intent>

  private var lastActivityResult: ActivityResult? = null
  private var onImagePickedListener: OnImagePickedListener? = null
  private var pendingIntentForResult: Intent? = null
  private var intentChooserTitle: String? = null

  private var tempImageUri: Uri? = null

  private var pendingIntentNoCameraForResult: Intent? = null
  private var waitingForPermissions = false

  private lateinit var requiredPermissionsCheckLauncher: ActivityResultLauncher<String>

  /** A class containing the result of the image picker activity. */
  private class ActivityResult(val resultCode: Int, val uri: Uri?)

  /**
   * ActivityResultContract that returns URI of the gallery. This is used to get the URI of the
   * image selected by the user.
   */
  private class UriActivityResultContract : ActivityResultContract<Intent, ActivityResult>() {
    override fun createIntent(context: Context, input: Intent): Intent = input

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult =
        ActivityResult(resultCode, intent?.data)
  }

  interface OnImagePickedListener {
    /** The imageUri will contain the temporary photo uri or the selected image URI. */
    fun onImagePicked(imageUri: Uri)

    fun onImagePickerUnknownError()

    fun onImagePickerCancelled()

    /**
     * The callback indicating that the user has declined the required camera permissions.
     *
     * @param permanent **true** when the permission request will not be shown again.
     */
    fun onCameraPermissionDeclined(permanent: Boolean)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Checks if the DocumentSharingProvider is configured correctly, otherwise will throw.
    DocumentSharingProvider.checkProviderConfiguration(
        requireContext(),
        "capturing images from camera")

    if (savedInstanceState != null) {
      pendingIntentForResult =
          BundleExtensions.getSupportParcelable(
              savedInstanceState, KEY_PENDING_INTENT_FOR_RESULT, Intent::class.java)

      pendingIntentNoCameraForResult =
          BundleExtensions.getSupportParcelable(
              savedInstanceState, KEY_PENDING_INTENT_NO_CAMERA_FOR_RESULT, Intent::class.java)

      tempImageUri =
          BundleExtensions.getSupportParcelable(
              savedInstanceState, KEY_TEMP_IMAGE_URI, Uri::class.java)
    }

    requiredPermissionsCheckLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            permissionGranted: Boolean ->
          waitingForPermissions = false
          // User has granted permissions and we have a pending intent to start.
          if (permissionGranted && pendingIntentForResult != null) {
            queueStartActivityForResult(pendingIntentForResult, null)
            pendingIntentForResult = null
            pendingIntentNoCameraForResult = null
          } else if (pendingIntentNoCameraForResult != null) {
            // User has denied required permissions, but we have a fallback intent to start.
            onImagePickedListener?.let {
              it.onCameraPermissionDeclined(
                  !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
            }
            queueStartActivityForResult(null, pendingIntentNoCameraForResult)
            pendingIntentForResult = null
            pendingIntentNoCameraForResult = null
          } else {
            // User has denied required permissions and we have no fallback intent to start.
            pendingIntentForResult = null
            pendingIntentNoCameraForResult = null
            removeFromActivity()
          }
        }

    imagePickerLauncher = registerForActivityResult(UriActivityResultContract()) { result ->
      lastActivityResult = result
      onImagePickerResult(result)
    }

    if (pendingIntentForResult != null || pendingIntentNoCameraForResult != null) {
      // We check required permissions here to make sure those are still granted.
      if (checkRequiredPermissions()) {
        queueStartActivityForResult(pendingIntentForResult, pendingIntentNoCameraForResult)
        pendingIntentForResult = null
        pendingIntentNoCameraForResult = null
        waitingForPermissions = false
      }
    }
  }

  fun setIntentChooserTitle(title: String?) {
    intentChooserTitle = title
  }

  private fun getImagePickerIntentChooser(includeCamera: Boolean): Intent? {
    val intents: MutableList<Intent> = ArrayList()

    if (includeCamera) {
      setCameraIntent(intents)
    }

    return getImagePickerIntentChooser(requireContext(), intentChooserTitle, intents)
  }

  private fun setGalleryIntents(intents: MutableList<Intent>) {
    queryGalleryIntents(requireContext(), intents)
  }

  private fun setCameraIntent(intents: MutableList<Intent>) {
    // The document sharing provider configuration is checked in onCreate, so there is no
    // exception handling here.
    val cameraResult = intentCreator.createCameraIntent { createTemporaryFile(requireContext()) }

    when (cameraResult) {
      is CameraIntentResult.Success -> {
        tempImageUri = cameraResult.tempImageUri
        intents.add(cameraResult.asIntent())
      }
      CameraIntentResult.NoCamera -> {
        PdfLog.w("PSPDFKit.ElectronicSignatures", "The device doesn't have a camera.")
      }
      CameraIntentResult.FileCreationFailed -> {
        // No camera intent is added when the temporary file could not be created.
      }
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putParcelable(KEY_TEMP_IMAGE_URI, tempImageUri)
    outState.putParcelable(KEY_PENDING_INTENT_FOR_RESULT, pendingIntentForResult)
    outState.putParcelable(KEY_PENDING_INTENT_NO_CAMERA_FOR_RESULT, pendingIntentNoCameraForResult)
  }

  private fun queueStartActivityForResult(intent: Intent?, intentNoCamera: Intent?) {
    // Checks if the DocumentSharingProvider is configured correctly, otherwise will throw.
    DocumentSharingProvider.checkProviderConfiguration(
        requireContext(), "capturing images from camera")

    if (intent == null && intentNoCamera == null) {
      return
    }

    // If we can't create camera intents, the camera intent is null.
    if (isAdded && (intent == null || !intentCreator.canCreateCameraIntents()) && intentNoCamera != null) {
      // Launch chooser without camera option.
      imagePickerLauncher.launch(intentNoCamera)
    } else if (isAdded && checkRequiredPermissions() && intent != null) {
      // Launch the intent resolver.
      imagePickerLauncher.launch(intent)
    } else {
      // User has not granted permissions yet, or the fragment was not yet added.
      pendingIntentForResult = intent
      pendingIntentNoCameraForResult = intentNoCamera
    }
  }

  private fun onImagePickerResult(activityResult: ActivityResult) {
    val listener = this.onImagePickedListener
    listener?.apply {
      val resultCode = activityResult.resultCode
      val selectedImage = activityResult.uri

      when (resultCode) {
        Activity.RESULT_OK -> {
          // Try to use the temporary image uri with the camera intent if there is no image uri in
          // the result, otherwise just sign with the selected image.
          val saveTempImageUri = tempImageUri

          if (selectedImage != null) {
            onImagePicked(selectedImage)
          } else if (saveTempImageUri != null) {
            onImagePicked(saveTempImageUri)
            tempImageUri = null
          } else {
            onImagePickerUnknownError()
            deleteTemporaryFile(requireContext(), saveTempImageUri)
          }
        }
        Activity.RESULT_CANCELED -> {
          onImagePickerCancelled()
          deleteTemporaryFile(requireContext(), tempImageUri)
        }
        else -> {
          onImagePickerUnknownError()
          deleteTemporaryFile(requireContext(), tempImageUri)
        }
      }
      removeFromActivity()
    }
  }

  private fun createTemporaryFile(context: Context): Uri? {
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
    return DocumentSharingProvider.createTemporaryFile(context, "Signature_$timeStamp", ".jpg")
  }

  fun setOnImagePickedListener(onImagePickedListener: OnImagePickedListener?) {
    this.onImagePickedListener = onImagePickedListener
    lastActivityResult?.let { onImagePickerResult(it) }
  }

  fun showImagePicker(): Boolean {
    try {
      val cameraIntent: Intent? = getImagePickerIntentChooser(true)
      val noCameraIntent: Intent? = getImagePickerIntentChooser(false)
      if (cameraIntent != null || noCameraIntent != null) {
        queueStartActivityForResult(cameraIntent, noCameraIntent)
        return true
      } else {
        PdfLog.e(
            "PSPDFKit.ElectronicSignatures",
            "Failed to capture image because the device does not support any intent action.")
        return false
      }
    } catch (securityException: SecurityException) {
      PdfLog.e(
          "PSPDFKit.ElectronicSignatures",
          "Failed to capture image due to security exception!",
          securityException)
      return false
    }
  }

  private fun removeFromActivity() {
    lastActivityResult = null
    FragmentUtils.removeFragmentAllowingStateLoss(parentFragmentManager, this, false)
  }

  private fun checkRequiredPermissions(): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
        hasCameraPermissionInManifest() &&
        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_DENIED &&
        !waitingForPermissions) {
      waitingForPermissions = true
      requiredPermissionsCheckLauncher.launch(Manifest.permission.CAMERA)
      return false
    }
    return true
  }

  private fun hasCameraPermissionInManifest(): Boolean {
    try {
      val packageInfo =
          requireContext().packageManager.getSupportPackageInfo(
              requireContext().packageName,
              PackageManager.GET_PERMISSIONS)
      val requestedPermissions = packageInfo.requestedPermissions ?: return false

      for (permission in requestedPermissions) {
        if (permission == Manifest.permission.CAMERA) {
          return true
        }
      }
    } catch (ignored: PackageManager.NameNotFoundException) {
      // Ignored.
    }
    return false
  }

  companion object {
    const val FRAGMENT_TAG: String =
        "com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment.FRAGMENT_TAG"
    private const val requestCode = 202
    private const val ASK_FOR_CAMERA_PERMISSION_REQUEST_CODE = 102
    private const val KEY_PENDING_INTENT_FOR_RESULT = "PENDING_INTENT_FOR_RESULT"
    private const val KEY_PENDING_INTENT_NO_CAMERA_FOR_RESULT =
        "PENDING_INTENT_NO_CAMERA_FOR_RESULT"
    private const val KEY_TEMP_IMAGE_URI = "TEMP_IMAGE_URI"

    /**
     * Creates an intent that lets the user pick an image from the given intents and the gallery
     * apps. Returns `null` when there is no intent to start.
     */
    @JvmOverloads
    @JvmStatic
    fun getImagePickerIntentChooser(
        context: Context,
        intentChooserTitle: CharSequence? = null,
        intents: MutableList<Intent> = ArrayList()
    ): Intent? {
      queryGalleryIntents(context, intents)

      return when {
        intents.isEmpty() -> {
          null
        }
        intents.size == 1 -> {
          setPermissionFlags(intents[0])

          // Simply start the only possible intent.
          intents[0]
        }
        else -> {
          val targetIntent = intents.removeAt(0)
          val chooserIntent = Intent.createChooser(targetIntent, intentChooserTitle)

          chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toTypedArray())
          setPermissionFlags(chooserIntent)

          chooserIntent
        }
      }
    }

    fun deleteTemporaryFile(context: Context, imageUri: Uri?) {
      if (imageUri != null) {
        DocumentSharingProvider.deleteFile(context, imageUri)
      }
    }

    /** Queries gallery intents for different MIME types of images and appends them. */
    fun queryGalleryIntents(context: Context, intents: MutableList<Intent>) {
      val galleryIntent =
          Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            putExtra(
                Intent.EXTRA_MIME_TYPES,
                arrayOf(
                    "image/jpeg",
                    "image/png",
                ))
          }
      val pm = context.packageManager

      // Query all activities that can handle the gallery intent.
      val queriedGalleryIntents: List<ResolveInfo> =
          pm.queryIntentActivities(galleryIntent)

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        intents.add(galleryIntent)
      }

      intents.addAll(
          queriedGalleryIntents.map {
            Intent(galleryIntent).apply {
              component = ComponentName(it.activityInfo.packageName, it.activityInfo.name)
              `package` = it.activityInfo.packageName
            }
          })
    }

    private fun setPermissionFlags(intent: Intent) {
      intent.flags =
          Intent.FLAG_GRANT_READ_URI_PERMISSION or
              Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
              Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
    }
  }
}
