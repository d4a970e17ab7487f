/*
 * Checks for and downloads content updates for one language, then hands control back to the host
 * activity. The language code travels in the arguments bundle set by newInstance. onViewCreated
 * builds the loading and progress dialogs, restores a backup when an earlier update is still
 * flagged as started, then creates the CmsHandler and starts the check. CmsHandler drives the rest
 * through the listener callbacks, which show or dismiss the dialogs and let the user confirm,
 * retry or skip; the executed update is passed on to the callback found in onAttach.
 */
package com.dallatix.ironvalley.fragments

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.dallatix.ironvalley.R
import com.dallatix.ironvalley.support.AppPreference
import com.dallatix.utilities.BaseActivity
import com.dallatix.utilities.BaseFragment
import com.dallatix.utilities.FileSystemUtilities
import com.dallatix.utilities.MessageDialog
import com.dallatix.virtuallyyours.cms.BackupManager
import com.dallatix.virtuallyyours.cms.CmsHandler
import com.dallatix.virtuallyyours.cms.CmsHandlerListener
import com.dallatix.virtuallyyours.core.models.Language
import java.util.Objects

class DownloadFragment : BaseFragment(), CmsHandlerListener {
    companion object {
        const val TAG = "DownloadFragment"

        /**
         * Only the code is stored, so a recreated fragment rebuilds its language from the same
         * bundle.
         */
        fun newInstance(language: Language)=
            DownloadFragment().apply {
                arguments = Bundle().apply {
                    putString(
                        "language_code",
                        language.code
                    )
                }
            }
    }

    /**
     * Set in onViewCreated; every callback and dialog button that uses it relies on the view
     * having been created first.
     */
    private lateinit var cmsHandler: CmsHandler
    private var callback: IDownloadFragment? = null
    /**
     * Indeterminate dialog shown during requests and after a successful download; created in
     * onViewCreated, which each `!!` use here relies on.
     */
    private var mLoadingBar: Dialog? = null
    /**
     * Horizontal dialog with range 0 to 100, fed by onDownloadPercentage.
     */
    private var mProgressBarDialog: ProgressDialog? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_download, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the fragment was built without arguments; a code with no matching language
        // makes the `!!` on language throw when the handler is created.
        val language = Language.QueryManager.getLanguage(arguments!!.getString("language_code"))


        mLoadingBar = AlertDialog.Builder(view.context).setView(R.layout.progress).create().apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }

        mProgressBarDialog = ProgressDialog(context, R.style.Progress).apply {
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setTitle(getString(R.string.downloading))
            progress = 0
            max = 100
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // A null number format hides the current/max text, leaving the percentage.
            setProgressNumberFormat(null)
        }

        // A flag still set means an earlier update run was marked started and never cleared, so
        // its backup is restored and removed, and the flag is cleared before a new check.
        if (AppPreference.getVirtuallyCmsUpdateStarted()){
            BackupManager.restoreBackup(view.context)
            BackupManager.removeBackup()
            AppPreference.setVirtuallyCmsUpdateStarted(false)
        }

        cmsHandler = CmsHandler(
            view.context,
            "https://content-server.example/ncore/api/published/",
            language!!,
            this
        )

        cmsHandler.checkForUpdate()

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if getTarget gives back anything that does not implement
        // IDownloadFragment.
        callback = getTarget(IDownloadFragment::class.java) as IDownloadFragment
    }

    // CmsHandlerListerner ................................................................... //

    override fun onRequestStarted() {
        mLoadingBar!!.show()
    }

    override fun onRequestEnded(){
        mLoadingBar!!.dismiss()
    }

    override fun onUpdateAvailable(size: Long) {
        // A size of zero means nothing to confirm, so the update starts at once; any other size,
        // e.g. 2,500,000 bytes, is shown in human-readable form in a confirm dialog.
        if (size==0L) {
            cmsHandler.startUpdate();
            return;
        }

        AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme).setTitle(R.string.contents_download_title)
            .setMessage(
                String.format(
                    getString(R.string.contents_download_body),
                    FileSystemUtilities.humanReadableByteCount(size, true)
                )
            )
            .setPositiveButton(R.string.ok) { dialogInterface: DialogInterface, i: Int ->
                cmsHandler.startUpdate()
            }
            .setNegativeButton(R.string.cancel){ dialogInterface: DialogInterface, i: Int ->
                cmsHandler.skipUpdate()
            }
            .show()
    }

    override fun onLowDiskSpace() {
        // Not cancelable, so the user must pick retry, which calls startUpdate again, or cancel,
        // which skips the update.
        val dialog=MessageDialog.newInstance(
            getString(R.string.warning),
            getString(R.string.no_space_available),
            getString(R.string.retry),
            getString(R.string.cancel),
            R.style.AlertDialogTheme

        )

        dialog.setCancelable(false)

        dialog.setTarget(object:MessageDialog.ErrorMessageDialogHandler{
            override fun onPositiveButtonClicked() {
                cmsHandler.startUpdate()
            }

            override fun onNegativeButtonClicked() {
                cmsHandler.skipUpdate()
            }
        })

        dialog.show(fragmentManager!!, "")

    }

    override fun onDownloadStarted() {
        mProgressBarDialog!!.show()
        // Reset after showing so a later download starts at 0 rather than at the last percentage.
        mProgressBarDialog!!.progress = 0
    }

    override fun onDownloadEnded(successfully: Boolean) {
        mProgressBarDialog!!.dismiss()
        if (successfully) {
            // After a successful download the loading dialog covers the remaining step until
            // onUpdateExecuted or onUpdateError dismisses it.
            mLoadingBar!!.show();
        }
    }

    override fun onDownloadPercentage(percentage: Int) {
        mProgressBarDialog!!.setProgress(percentage)
    }

    override fun onUpdateError(errorDetail: String, isMandatory: Boolean) {
        Log.e(TAG, "onUpdateError: $errorDetail")
        // An error may arrive after the fragment is detached; with no context no dialog or toast
        // can be built, so only the log remains.
        if (context == null)
            return

        mLoadingBar!!.dismiss()

        // A mandatory error blocks with a retry dialog that re-runs checkForUpdate, and cancelling
        // it closes this fragment; an optional error only shows a toast.
        if (isMandatory) {

            val dialog = AlertDialog.Builder(context!!, R.style.AlertDialogTheme).create()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setTitle(R.string.download_needed_title)
            dialog.setMessage(context!!.getString(R.string.download_needed))
            dialog.setButton(
                AlertDialog.BUTTON_NEUTRAL,
                context!!.getString(R.string.retry)
            ) { dialog, which -> cmsHandler.checkForUpdate() }
            dialog.show()
            dialog.setOnCancelListener {
                (Objects.requireNonNull(activity) as BaseActivity).closeFragmentAtomic(this)
            }
        } else {
            Toast.makeText(context, R.string.error_toast_unable_to_check_updates, Toast.LENGTH_SHORT)
                .show()
        }

    }

    override fun onUpdateExecuted(updateStatus: CmsHandler.UpdateStatus) {
        Log.i(TAG, "onUpdateExecuted")
        mLoadingBar!!.dismiss()
        // Passes control to the host, which for LanguageActivity starts the Unity player; the
        // update status itself is not passed on.
        callback!!.onUpdateExecuted()
    }

    interface IDownloadFragment{
        fun onUpdateExecuted()
    }

}
