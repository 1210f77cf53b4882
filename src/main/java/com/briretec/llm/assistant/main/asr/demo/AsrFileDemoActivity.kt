/*
 * Runs speech recognition on audio files in one of two modes: manual, where the user picks one
 * file and starts or stops it, and auto, where a batch runner works through files under a fixed
 * input folder. Taps and intent extras are passed to the view model. Its uiState LiveData drives
 * renderState, which redraws the engine choice, file details, status, result and controls, and
 * passes each state to the active batch runner. Before a batch starts, storage access is checked;
 * the target folder is kept in pendingBatchDirectory until the permission or settings screen
 * returns. The finished outcome waits in pendingBatchOutcome until the activity is resumed and can
 * show it in a dialog.
 */
package com.briretec.llm.assistant.main.asr.demo

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.format.DateUtils
import android.text.format.Formatter
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics
import com.briretec.llm.assistant.component.AicBaseNavBar
import com.briretec.llm.assistant.component.AicNavBar
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.taobao.selvodor.utils.copyToClipboard
import java.io.File

@Route(path = AsrFileDemoActivity.ROUTE_PATH)
class AsrFileDemoActivity : BaseActivity<AsrFileDemoRepository, AsrFileDemoViewModel>() {
    /**
     * MANUAL shows the picker, start, stop and clear controls; AUTO shows the batch folder
     * controls. The mode is kept only in the activity, not in uiState, and is saved across
     * recreation by its enum name.
     */
    enum class RecognitionMode {
        MANUAL,
        AUTO
    }

    companion object {
        const val ROUTE_PATH = "/main/asr_file_demo"
        /**
         * Both path extras are accepted only when they resolve inside the fixed input folder.
         */
        const val EXTRA_AUDIO_FILE_PATH = "asr_file_demo_audio_path"
        const val EXTRA_BATCH_INPUT_DIRECTORY_PATH = "asr_file_demo_batch_input_directory_path"
        const val BATCH_INPUT_DIRECTORY_PATH = "/sdcard/ah_asr_test"
        /**
         * The batch report is written under this name inside whichever input folder the batch runs
         * on.
         */
        const val BATCH_MARKDOWN_RESULT_FILE_NAME = "latest_result.md"
        private const val DEBUG_BUILD_TYPE = "debug"
        /**
         * Saved-state keys hold enum names; restoring falls back when a stored name no longer
         * matches a constant.
         */
        private const val STATE_RECOGNITION_MODE = "state_recognition_mode"
        private const val STATE_ENGINE_TYPE = "state_engine_type"
    }

    private lateinit var engineGroup: RadioGroup
    private lateinit var funAsrEngineButton: RadioButton
    private lateinit var volcengineButton: RadioButton
    private lateinit var modeGroup: RadioGroup
    private lateinit var manualModeButton: RadioButton
    private lateinit var autoModeButton: RadioButton
    private lateinit var manualModeContent: View
    private lateinit var autoModeContent: View
    private lateinit var manualActions: View
    private lateinit var fileNameView: TextView
    private lateinit var fileDetailsView: TextView
    private lateinit var formatHintView: TextView
    private lateinit var statusView: TextView
    private lateinit var statusProgress: ProgressBar
    private lateinit var resultView: TextView
    private lateinit var selectFileButton: Button
    private lateinit var startButton: Button
    private lateinit var stopButton: Button
    private lateinit var clearResultButton: TextView
    private lateinit var batchDirectoryView: TextView
    private lateinit var batchStatusView: TextView
    private lateinit var batchStartButton: Button
    private lateinit var batchStopButton: Button
    /**
     * Non-null only while this screen owns a batch. It is set after the runner is built, cleared
     * in onFinished and onDestroy, and compared by identity in the listener so callbacks from an
     * older runner are ignored.
     */
    private var batchRunner: AsrFileDemoBatchRunner? = null
    private var batchResultDialog: AlertDialog? = null
    /**
     * Holds a finished outcome until its dialog has actually been shown. It is cleared on a
     * successful show or when a new batch starts.
     */
    private var pendingBatchOutcome: AsrFileDemoBatchOutcome? = null
    private var recognitionMode = RecognitionMode.MANUAL
    /**
     * True only while code itself calls RadioGroup.check, so the change listener skips the
     * callback that the call triggers.
     */
    private var isUpdatingModeSelection = false
    private var isUpdatingEngineSelection = false
    /**
     * The folder a batch should run on once storage access is granted; null when no request is
     * outstanding.
     */
    private var pendingBatchDirectory: File? = null
    override var isSetImmersive = true
    override var isSyncContentBackground = true

    /**
     * A cancelled pick or a result without a URI is ignored; otherwise the view model prepares the
     * chosen document.
     */
    private val filePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) {
                return@registerForActivityResult
            }
            val uri = result.data?.data ?: return@registerForActivityResult
            viewModel.selectAudioFile(applicationContext, uri)
        }

    /**
     * Pre-Android 11 path: the runtime permission result either resumes the pending batch or
     * reports the denial.
     */
    private val legacyStoragePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                continueAutoBatchAfterStorageAccess()
            } else {
                renderStorageAccessDenied()
            }
        }

    /**
     * The settings screen's result code is not used; continueAutoBatchAfterStorageAccess checks
     * the access state again itself.
     */
    private val allFilesAccessLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            continueAutoBatchAfterStorageAccess()
        }

    override fun getViewModelClass(): Class<AsrFileDemoViewModel> {
        return AsrFileDemoViewModel::class.java
    }

    /**
     * Views must be bound before restoring, because selectRecognitionMode and the render methods
     * touch them. The engine is restored before observing, so the first observed state already
     * carries it. Intent extras are handled only on first creation, so recreating the activity
     * does not start another batch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_asr_file_demo)
        bindViews()
        bindActions()
        prepareFixedInputDirectory()
        restoreRecognitionMode(savedInstanceState)
        restoreEngineType(savedInstanceState)
        viewModel.uiState.observe(this, ::renderState)
        if (savedInstanceState == null) {
            // A valid batch-folder extra switches to auto mode and starts the batch; otherwise a
            // single-file extra is tried.
            resolveBatchDirectoryFromIntent()?.let { directory ->
                selectRecognitionMode(RecognitionMode.AUTO)
                ensureStorageAccessThenStart(directory)
            } ?: selectAudioFileFromIntent()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // When the view model has no state yet, FUN_ASR is saved as the engine.
        outState.putString(STATE_RECOGNITION_MODE, recognitionMode.name)
        outState.putString(
            STATE_ENGINE_TYPE,
            (viewModel.uiState.value?.engineType ?: AsrFileDemoEngineType.FUN_ASR).name
        )
        super.onSaveInstanceState(outState)
    }

    override fun onCreateNavBar(): AicBaseNavBar {
        return AicNavBar(this).apply {
            setTitle(getString(R.string.asr_file_demo_title))
            clearNavBackground()
        }
    }

    /**
     * The dialog is dismissed so it does not outlive the window, and the runner is released and
     * dropped, which makes any later listener callbacks no-ops.
     */
    override fun onDestroy() {
        batchResultDialog?.dismiss()
        batchResultDialog = null
        batchRunner?.release()
        batchRunner = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Shows an outcome that finished while the activity was not resumed.
        showPendingBatchOutcome()
    }

    private fun bindViews() {
        engineGroup = findViewById(R.id.asr_engine_group)
        funAsrEngineButton = findViewById(R.id.asr_engine_fun)
        volcengineButton = findViewById(R.id.asr_engine_volcengine)
        modeGroup = findViewById(R.id.asr_mode_group)
        manualModeButton = findViewById(R.id.asr_mode_manual)
        autoModeButton = findViewById(R.id.asr_mode_auto)
        manualModeContent = findViewById(R.id.asr_manual_mode_content)
        autoModeContent = findViewById(R.id.asr_auto_mode_content)
        manualActions = findViewById(R.id.asr_manual_actions)
        fileNameView = findViewById(R.id.asr_file_name)
        fileDetailsView = findViewById(R.id.asr_file_details)
        formatHintView = findViewById(R.id.asr_format_hint)
        statusView = findViewById(R.id.asr_status_text)
        statusProgress = findViewById(R.id.asr_status_progress)
        resultView = findViewById(R.id.asr_result_text)
        selectFileButton = findViewById(R.id.asr_select_file_button)
        startButton = findViewById(R.id.asr_start_button)
        stopButton = findViewById(R.id.asr_stop_button)
        clearResultButton = findViewById(R.id.asr_clear_result_button)
        batchDirectoryView = findViewById(R.id.asr_batch_directory_text)
        batchStatusView = findViewById(R.id.asr_batch_status_text)
        batchStartButton = findViewById(R.id.asr_batch_start_button)
        batchStopButton = findViewById(R.id.asr_batch_stop_button)
    }

    private fun bindActions() {
        // While a recognition or batch is running, a tap is reverted by re-checking the current
        // engine. The guard flag keeps that re-check from re-entering this listener.
        engineGroup.setOnCheckedChangeListener { _, checkedId ->
            if (isUpdatingEngineSelection) return@setOnCheckedChangeListener
            val engineType = if (checkedId == R.id.asr_engine_volcengine) {
                AsrFileDemoEngineType.VOLCENGINE_FILE
            } else {
                AsrFileDemoEngineType.FUN_ASR
            }
            if (isModeSwitchBlocked()) {
                renderEngineSelection(
                    viewModel.uiState.value?.engineType ?: AsrFileDemoEngineType.FUN_ASR
                )
            } else {
                viewModel.selectEngine(engineType)
            }
        }
        // A blocked switch re-checks the old mode through selectRecognitionMode. An allowed switch
        // clears the view model state first.
        modeGroup.setOnCheckedChangeListener { _, checkedId ->
            if (isUpdatingModeSelection) return@setOnCheckedChangeListener
            val newMode =
                if (checkedId == R.id.asr_mode_auto) RecognitionMode.AUTO else RecognitionMode.MANUAL
            if (isModeSwitchBlocked()) {
                selectRecognitionMode(recognitionMode)
            } else {
                recognitionMode = newMode
                // Switching between manual and automatic mode always starts from a clean slate.
                viewModel.resetDemoState()
                renderMode()
                // Re-rendered directly because status text and controls depend on recognitionMode,
                // which is not part of uiState.
                renderState(viewModel.uiState.value ?: AsrFileDemoUiState())
            }
        }
        selectFileButton.click { openFilePicker() }
        startButton.click { viewModel.startRecognition() }
        stopButton.click { viewModel.stopRecognition() }
        clearResultButton.click { viewModel.clearResult() }
        batchStartButton.click { startAutoBatchRecognition() }
        batchStopButton.click { stopAutoBatchRecognition() }
    }

    private fun restoreRecognitionMode(savedInstanceState: Bundle?) {
        // runCatching absorbs valueOf's exception for unknown names; a missing or unknown name
        // yields MANUAL.
        val restoredMode = savedInstanceState?.getString(STATE_RECOGNITION_MODE)
            ?.let { mode -> runCatching { RecognitionMode.valueOf(mode) }.getOrNull() }
            ?: RecognitionMode.MANUAL
        selectRecognitionMode(restoredMode)
    }

    private fun restoreEngineType(savedInstanceState: Bundle?) {
        // With nothing saved, or an unknown name, the method returns and leaves the view model's
        // engine untouched.
        val savedEngine = savedInstanceState?.getString(STATE_ENGINE_TYPE)
            ?.let { name -> runCatching { AsrFileDemoEngineType.valueOf(name) }.getOrNull() }
            ?: return
        viewModel.selectEngine(savedEngine)
    }

    private fun selectAudioFileFromIntent() {
        if (!isDebugDemoBuild()) {
            return
        }
        val requestedPath = intent.getStringExtra(EXTRA_AUDIO_FILE_PATH)?.trim().orEmpty()
        if (requestedPath.isEmpty()) {
            return
        }
        // Both paths are canonicalised, so ".." and symlinks are resolved the same way on each
        // side. Example: "/sdcard/ah_asr_test/../x.wav" becomes a path outside the root and is
        // refused.
        val allowedRoot = runCatching { getFixedInputDirectory().canonicalFile }.getOrNull() ?: return
        val requestedFile = runCatching { File(requestedPath).canonicalFile }.getOrNull() ?: return
        // The trailing separator stops a sibling such as "/sdcard/ah_asr_test2/a.wav" from passing
        // the prefix test. It also rejects the root folder itself.
        val allowedPrefix = allowedRoot.path + File.separator
        if (!requestedFile.path.startsWith(allowedPrefix)) {
            return
        }
        viewModel.selectAudioFile(applicationContext, Uri.fromFile(requestedFile))
    }

    /**
     * Checks the radio button with the guard set, so this path never calls resetDemoState, unlike
     * a user tap. It then updates which mode content is visible.
     */
    private fun selectRecognitionMode(mode: RecognitionMode) {
        recognitionMode = mode
        isUpdatingModeSelection = true
        modeGroup.check(
            if (mode == RecognitionMode.MANUAL) R.id.asr_mode_manual else R.id.asr_mode_auto
        )
        isUpdatingModeSelection = false
        renderMode()
    }

    private fun prepareFixedInputDirectory() {
        batchDirectoryView.text = getFixedInputDirectory().path
    }

    private fun openFilePicker() {
        // Any MIME type is offered; read permission on the returned URI is requested through the
        // flag.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            filePickerLauncher.launch(intent)
        } catch (_: ActivityNotFoundException) {
            // Devices without a document picker get a toast instead of a crash.
            Toast.makeText(this, R.string.asr_file_demo_no_file_picker, Toast.LENGTH_SHORT).show()
        }
    }

    private fun startAutoBatchRecognition() {
        ensureStorageAccessThenStart(getFixedInputDirectory())
    }

    /**
     * Starts at once when access is already held. Otherwise it remembers the folder and asks for
     * access, and the batch resumes from the launcher callbacks.
     */
    private fun ensureStorageAccessThenStart(inputDirectory: File) {
        if (hasFixedInputDirectoryAccess()) {
            pendingBatchDirectory = null
            startBatchRecognition(inputDirectory)
        } else {
            pendingBatchDirectory = inputDirectory
            requestFixedInputDirectoryAccess()
        }
    }

    private fun continueAutoBatchAfterStorageAccess() {
        // Falls back to the fixed folder if the pending folder was cleared, for example by
        // renderStorageAccessDenied.
        val directory = pendingBatchDirectory ?: getFixedInputDirectory()
        if (hasFixedInputDirectoryAccess()) {
            pendingBatchDirectory = null
            startBatchRecognition(directory)
        } else {
            renderStorageAccessDenied()
        }
    }

    private fun resolveBatchDirectoryFromIntent(): File? {
        if (!isDebugDemoBuild()) {
            return null
        }
        val requestedPath = intent.getStringExtra(EXTRA_BATCH_INPUT_DIRECTORY_PATH)?.trim().orEmpty()
        if (requestedPath.isEmpty()) {
            return null
        }
        // Same canonical-prefix rule as the single-file extra, except that the root folder itself
        // is also accepted.
        val allowedRoot = runCatching { getFixedInputDirectory().canonicalFile }.getOrNull() ?: return null
        val requestedDirectory = runCatching { File(requestedPath).canonicalFile }.getOrNull() ?: return null
        val allowedPrefix = allowedRoot.path + File.separator
        return requestedDirectory.takeIf {
            it == allowedRoot || it.path.startsWith(allowedPrefix)
        }
    }

    private fun hasFixedInputDirectoryAccess(): Boolean {
        // Android 11 以后读取 /sdcard 外部目录需要“所有文件访问权限”。
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestFixedInputDirectoryAccess() {
        val inputPath = getFixedInputDirectory().path
        // The requesting message is shown before any branch, so the user sees it while the
        // settings screen or permission prompt is open.
        batchStatusView.text = getString(R.string.asr_file_demo_batch_status_requesting_storage_access, inputPath)
        batchStatusView.setTextColor(ContextCompat.getColor(this, R.color.token_brand))
        if (!isDebugDemoBuild()) {
            renderStorageAccessDenied()
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val packageUri = Uri.parse("package:$packageName")
            val specificSettingsIntent = Intent(
                Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                packageUri
            )
            // Tries the app-specific settings page first, then the general all-files list. If both
            // launches throw, for example because no activity handles them, access is reported as
            // denied.
            val launched = runCatching { allFilesAccessLauncher.launch(specificSettingsIntent) }.isSuccess ||
                runCatching {
                    allFilesAccessLauncher.launch(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
                }.isSuccess
            if (!launched) {
                renderStorageAccessDenied()
            }
        } else {
            // Android 10 及以下通过普通存储权限读取公共目录。
            legacyStoragePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun renderStorageAccessDenied() {
        // Clears the pending folder so a later resume falls back to the fixed folder.
        pendingBatchDirectory = null
        val inputPath = getFixedInputDirectory().path
        val message = getString(R.string.asr_file_demo_batch_status_storage_access_denied, inputPath)
        batchStatusView.text = message
        batchStatusView.setTextColor(ContextCompat.getColor(this, R.color.token_danger))
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun startBatchRecognition(inputDirectory: File) {
        val currentState = viewModel.uiState.value ?: AsrFileDemoUiState()
        // Refuses to start while a batch is running or the view model is in a busy stage; this is
        // the same condition as isModeSwitchBlocked.
        if (batchRunner?.isRunning() == true || isBusy(currentState.stage)) {
            return
        }
        batchResultDialog?.dismiss()
        pendingBatchOutcome = null
        batchStatusView.setText(R.string.asr_file_demo_batch_status_scanning)
        batchStatusView.setTextColor(ContextCompat.getColor(this, R.color.token_text_secondary))
        viewModel.resetDemoState()
        // Declared lateinit before construction so the listener object can capture runner and
        // compare it with batchRunner. Events from a runner that is no longer current are dropped.
        lateinit var runner: AsrFileDemoBatchRunner
        runner = AsrFileDemoBatchRunner(
            context = applicationContext,
            viewModel = viewModel,
            inputDirectory = inputDirectory,
            markdownOutputFile = File(inputDirectory, BATCH_MARKDOWN_RESULT_FILE_NAME),
            engineType = currentState.engineType,
            listener = object : AsrFileDemoBatchListener {
                override fun onScanning(directory: File) {
                    if (batchRunner !== runner) return
                    batchStatusView.setText(R.string.asr_file_demo_batch_status_scanning)
                    updateControls(viewModel.uiState.value ?: AsrFileDemoUiState())
                }

                override fun onProgress(progress: AsrFileDemoBatchProgress) {
                    if (batchRunner !== runner) return
                    renderBatchProgress(progress)
                    updateControls(viewModel.uiState.value ?: AsrFileDemoUiState())
                }

                override fun onFinished(outcome: AsrFileDemoBatchOutcome) {
                    if (batchRunner !== runner) return
                    // Cleared before rendering so renderState and updateControls already see no
                    // running batch. The outcome is then stored and shown, or left pending for
                    // onResume.
                    batchRunner = null
                    renderBatchOutcomeStatus(outcome)
                    viewModel.resetDemoState()
                    pendingBatchOutcome = outcome
                    renderState(viewModel.uiState.value ?: AsrFileDemoUiState())
                    showPendingBatchOutcome()
                }
            }
        )
        batchRunner = runner
        runner.start()
        renderState(viewModel.uiState.value ?: AsrFileDemoUiState())
    }

    private fun renderBatchProgress(progress: AsrFileDemoBatchProgress) {
        val currentFileName = progress.currentFileName
        // With a current file, the index shown is 1-based: completedCount 2 of 5 shows as file 3
        // of 5. With no file and nothing done, only the scanned total is shown; otherwise the
        // running counts are shown.
        batchStatusView.text = when {
            currentFileName != null -> getString(
                R.string.asr_file_demo_batch_status_progress,
                progress.completedCount + 1,
                progress.totalCount,
                currentFileName,
                progress.currentAttempt
            )

            progress.completedCount == 0 -> getString(
                R.string.asr_file_demo_batch_status_scan_complete,
                progress.totalCount
            )

            else -> getString(
                R.string.asr_file_demo_batch_status_checkpoint,
                progress.completedCount,
                progress.totalCount,
                progress.successCount,
                progress.failureCount
            )
        }
    }

    /**
     * Sets text and colour per outcome status. ERROR falls back to a generic message when
     * batchError is null, and any other status leaves the view unchanged.
     */
    private fun renderBatchOutcomeStatus(outcome: AsrFileDemoBatchOutcome) {
        when (outcome.status) {
            AsrFileDemoBatchStatus.COMPLETED -> {
                batchStatusView.text = getString(
                    R.string.asr_file_demo_batch_status_finished,
                    outcome.successCount,
                    outcome.totalCount,
                    outcome.failureCount
                )
                batchStatusView.setTextColor(ContextCompat.getColor(this, R.color.token_success))
            }

            AsrFileDemoBatchStatus.STOPPED -> {
                batchStatusView.text = getString(
                    R.string.asr_file_demo_batch_status_stopped,
                    outcome.completedCount,
                    outcome.totalCount,
                    outcome.successCount,
                    outcome.failureCount
                )
                batchStatusView.setTextColor(ContextCompat.getColor(this, R.color.token_warning))
            }

            AsrFileDemoBatchStatus.ERROR -> {
                val error = outcome.batchError ?: getString(R.string.asr_file_demo_error_generic)
                batchStatusView.text = getString(R.string.asr_file_demo_batch_status_failed, error)
                batchStatusView.setTextColor(ContextCompat.getColor(this, R.color.token_danger))
            }

            AsrFileDemoBatchStatus.RUNNING -> {
                batchStatusView.setText(R.string.asr_file_demo_batch_running)
                batchStatusView.setTextColor(ContextCompat.getColor(this, R.color.token_brand))
            }

            else -> Unit
        }
    }

    private fun stopAutoBatchRecognition() {
        val runner = batchRunner ?: return
        // Does nothing when the runner does not accept the stop. batchRunner stays set until
        // onFinished, so the controls show the stopping state meanwhile.
        if (!runner.stop()) {
            return
        }
        batchStatusView.setText(R.string.asr_file_demo_batch_status_stopping)
        batchStatusView.setTextColor(ContextCompat.getColor(this, R.color.token_warning))
        val state = viewModel.uiState.value ?: AsrFileDemoUiState()
        renderStatus(state)
        updateControls(state)
    }

    private fun showPendingBatchOutcome() {
        val outcome = pendingBatchOutcome ?: return
        // The outcome stays pending when the activity is not resumed, is finishing or destroyed,
        // or a dialog is already showing. onResume tries again.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) ||
            isFinishing ||
            isDestroyed ||
            batchResultDialog?.isShowing == true
        ) {
            return
        }
        val dialogView = layoutInflater.inflate(R.layout.dialog_asr_file_demo_batch_result, null, false)
        val savedPathView = dialogView.findViewById<TextView>(R.id.asr_batch_result_saved_path)
        val markdownView = dialogView.findViewById<TextView>(R.id.asr_batch_result_markdown)
        val markdownScrollView = dialogView.findViewById<View>(R.id.asr_batch_result_scroll)
        // The scroll height is 42% of the screen height, clamped to 180–360 dp. Example: 2400 px
        // at density 2.75 gives 1008 px, clamped to the 990 px upper bound.
        val dialogHeightPx = (DisplayMetrics.getheightPixels(resources.displayMetrics) * 0.42f).toInt()
            .coerceIn((180 * resources.displayMetrics.density).toInt(), (360 * resources.displayMetrics.density).toInt())
        markdownScrollView.layoutParams = markdownScrollView.layoutParams.apply {
            height = dialogHeightPx
        }
        savedPathView.text = if (outcome.isSaved) {
            getString(
                R.string.asr_file_demo_batch_result_saved_path,
                outcome.markdownFile.absolutePath,
                outcome.jsonFile.absolutePath
            )
        } else {
            getString(R.string.asr_file_demo_batch_result_not_saved)
        }
        markdownView.text = outcome.markdown
        val title = if (outcome.status == AsrFileDemoBatchStatus.STOPPED) {
            getString(
                R.string.asr_file_demo_batch_dialog_stopped_title,
                outcome.completedCount,
                outcome.totalCount
            )
        } else {
            getString(R.string.asr_file_demo_batch_dialog_title, outcome.successCount, outcome.totalCount)
        }
        val dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setView(dialogView)
            .setNegativeButton(R.string.asr_file_demo_batch_close, null)
            .setPositiveButton(R.string.asr_file_demo_batch_copy, null)
            .create()
        // The copy handler is attached after show, which replaces AlertDialog's default of
        // dismissing on a button click, so the dialog stays open after copying.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Any exception while copying counts as a failed copy.
                val copied = runCatching { copyToClipboard(this, outcome.markdown) }.getOrDefault(false)
                Toast.makeText(
                    this,
                    if (copied) R.string.asr_file_demo_batch_copy_success else R.string.asr_file_demo_batch_copy_failed,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Clears the field only if it still refers to this dialog, so a newer dialog is not
        // forgotten.
        dialog.setOnDismissListener {
            if (batchResultDialog === dialog) {
                batchResultDialog = null
            }
        }
        batchResultDialog = dialog
        // If show throws, the outcome stays pending and the next onResume retries.
        val shown = runCatching {
            dialog.show()
            true
        }.getOrDefault(false)
        if (shown) {
            pendingBatchOutcome = null
        } else {
            batchResultDialog = null
        }
    }

    private fun renderState(state: AsrFileDemoUiState) {
        renderEngineSelection(state.engineType)
        renderFile(state.selectedFile)
        renderStatus(state)
        renderResult(state.resultText)
        // The runner sees each state before updateControls runs, so the controls read isRunning
        // and canStop after the runner has handled that state.
        batchRunner?.onStateChanged(state)
        updateControls(state)
    }

    private fun renderEngineSelection(engineType: AsrFileDemoEngineType) {
        // Guarded so the engine listener ignores this programmatic check.
        isUpdatingEngineSelection = true
        engineGroup.check(
            if (engineType == AsrFileDemoEngineType.VOLCENGINE_FILE) {
                R.id.asr_engine_volcengine
            } else {
                R.id.asr_engine_fun
            }
        )
        isUpdatingEngineSelection = false
    }

    private fun renderMode() {
        val isManual = recognitionMode == RecognitionMode.MANUAL
        manualModeContent.visibility = if (isManual) View.VISIBLE else View.GONE
        manualActions.visibility = if (isManual) View.VISIBLE else View.GONE
        autoModeContent.visibility = if (isManual) View.GONE else View.VISIBLE
    }

    private fun renderFile(preparedFile: PreparedAsrAudioFile?) {
        // The format hint follows the engine in the view model's current value, not the passed
        // file.
        val engineType = viewModel.uiState.value?.engineType ?: AsrFileDemoEngineType.FUN_ASR
        formatHintView.setText(
            if (engineType == AsrFileDemoEngineType.VOLCENGINE_FILE) {
                R.string.asr_file_demo_format_hint_volcengine
            } else {
                R.string.asr_file_demo_format_hint
            }
        )
        if (preparedFile == null) {
            fileNameView.setText(R.string.asr_file_demo_no_file)
            fileDetailsView.visibility = View.GONE
            return
        }
        fileNameView.text = preparedFile.displayName
        val kindText = when (preparedFile.audioInfo.kind) {
            AsrAudioFileInfo.Kind.WAV -> getString(R.string.asr_file_demo_format_wav)
            AsrAudioFileInfo.Kind.PCM -> getString(R.string.asr_file_demo_format_pcm)
        }
        // Duration is truncated to whole seconds before formatting: 61999 ms becomes 61 s, shown
        // as "01:01".
        val duration = DateUtils.formatElapsedTime(preparedFile.audioInfo.durationMillis / 1_000L)
        val size = Formatter.formatShortFileSize(this, preparedFile.sourceBytes)
        fileDetailsView.text = getString(R.string.asr_file_demo_file_details, kindText, duration, size)
        fileDetailsView.visibility = View.VISIBLE
    }

    private fun renderStatus(state: AsrFileDemoUiState) {
        val runner = batchRunner
        val isBatchRunning = runner?.isRunning() == true
        val isBatchStopping = runner?.isStopping() == true
        // Priority: a stopping batch wins, then the auto-mode idle text, then scanning while a
        // batch runs with an idle stage, and only then the plain stage text.
        val statusText = when {
            isBatchStopping -> getString(R.string.asr_file_demo_batch_status_stopping)
            recognitionMode == RecognitionMode.AUTO &&
                !isBatchRunning &&
                state.stage == AsrFileDemoStage.IDLE ->
                getString(R.string.asr_file_demo_status_auto_idle)
            isBatchRunning && state.stage == AsrFileDemoStage.IDLE ->
                getString(R.string.asr_file_demo_batch_status_scanning)
            else -> when (state.stage) {
                AsrFileDemoStage.IDLE -> getString(R.string.asr_file_demo_status_idle)
                AsrFileDemoStage.PREPARING_FILE -> getString(R.string.asr_file_demo_status_preparing)
                AsrFileDemoStage.READY -> getString(R.string.asr_file_demo_status_ready)
                AsrFileDemoStage.STARTING -> getString(R.string.asr_file_demo_status_starting)
                AsrFileDemoStage.RECOGNIZING ->
                    getString(
                        if (state.engineType == AsrFileDemoEngineType.VOLCENGINE_FILE) {
                            R.string.asr_file_demo_status_recognizing_volcengine
                        } else {
                            R.string.asr_file_demo_status_recognizing
                        }
                    )
                AsrFileDemoStage.STOPPING -> getString(R.string.asr_file_demo_status_stopping)
                AsrFileDemoStage.COMPLETED -> getString(R.string.asr_file_demo_status_completed)
                AsrFileDemoStage.STOPPED -> getString(R.string.asr_file_demo_status_stopped)
                AsrFileDemoStage.ERROR -> {
                    val error = state.errorMessage ?: getString(R.string.asr_file_demo_error_generic)
                    getString(R.string.asr_file_demo_status_error, error)
                }
            }
        }
        statusView.text = statusText
        // Colour uses the same stopping-first priority; stages not listed use the secondary text
        // colour.
        val statusColorRes = when {
            isBatchStopping -> R.color.token_warning
            state.stage == AsrFileDemoStage.ERROR -> R.color.token_danger
            state.stage == AsrFileDemoStage.COMPLETED -> R.color.token_success
            state.stage == AsrFileDemoStage.RECOGNIZING -> R.color.token_brand
            else -> R.color.token_text_secondary
        }
        statusView.setTextColor(ContextCompat.getColor(this, statusColorRes))
        // The spinner shows during any running batch as well as any busy stage.
        statusProgress.visibility = if (isBatchRunning || isBusy(state.stage)) View.VISIBLE else View.GONE
    }

    private fun renderResult(resultText: String) {
        // An empty result shows a placeholder in the secondary colour instead of blank text.
        if (resultText.isEmpty()) {
            resultView.setText(R.string.asr_file_demo_result_empty)
            resultView.setTextColor(ContextCompat.getColor(this, R.color.token_text_secondary))
        } else {
            resultView.text = resultText
            resultView.setTextColor(ContextCompat.getColor(this, R.color.token_text_primary))
        }
    }

    private fun updateControls(state: AsrFileDemoUiState) {
        val isBusy = isBusy(state.stage)
        // Stop is allowed only in STARTING or RECOGNIZING; PREPARING_FILE and STOPPING are busy
        // but cannot be stopped from here.
        val canStop = state.stage == AsrFileDemoStage.STARTING ||
            state.stage == AsrFileDemoStage.RECOGNIZING
        val isBatchRunning = batchRunner?.isRunning() == true
        val isManualMode = recognitionMode == RecognitionMode.MANUAL
        // Engine and mode buttons are locked during any busy stage or running batch, matching the
        // listeners' revert logic.
        setEnabled(funAsrEngineButton, !isBusy && !isBatchRunning)
        setEnabled(volcengineButton, !isBusy && !isBatchRunning)
        setEnabled(manualModeButton, !isBusy && !isBatchRunning)
        setEnabled(autoModeButton, !isBusy && !isBatchRunning)
        setEnabled(selectFileButton, isManualMode && !isBusy && !isBatchRunning)
        setEnabled(startButton, isManualMode && state.selectedFile != null && !isBusy && !isBatchRunning)
        setEnabled(stopButton, isManualMode && canStop && !isBatchRunning)
        setEnabled(clearResultButton, isManualMode && state.resultText.isNotEmpty() && !isBusy && !isBatchRunning)
        setEnabled(batchStartButton, !isManualMode && !isBusy && !isBatchRunning)
        // Batch stop depends on the runner's canStop, not on the stage, so it can be enabled while
        // the view model is busy.
        setEnabled(batchStopButton, !isManualMode && batchRunner?.canStop == true)
        batchStartButton.setText(
            when {
                batchRunner?.isStopping() == true -> R.string.asr_file_demo_batch_stopping
                isBatchRunning -> R.string.asr_file_demo_batch_running
                else -> R.string.asr_file_demo_batch_start
            }
        )
    }

    private fun setEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        // Disabled views are dimmed to 45% opacity as well as made unclickable.
        view.alpha = if (enabled) 1f else 0.45f
    }

    private fun isModeSwitchBlocked(): Boolean {
        val stage = viewModel.uiState.value?.stage ?: AsrFileDemoStage.IDLE
        return batchRunner?.isRunning() == true || isBusy(stage)
    }

    private fun getFixedInputDirectory(): File {
        return File(BATCH_INPUT_DIRECTORY_PATH)
    }

    private fun isDebugDemoBuild(): Boolean {
        return false
    }

    /**
     * Busy stages are the in-flight ones; IDLE, READY, COMPLETED, STOPPED and ERROR let the user
     * act again.
     */
    private fun isBusy(stage: AsrFileDemoStage): Boolean {
        return stage == AsrFileDemoStage.PREPARING_FILE ||
            stage == AsrFileDemoStage.STARTING ||
            stage == AsrFileDemoStage.RECOGNIZING ||
            stage == AsrFileDemoStage.STOPPING
    }
}
