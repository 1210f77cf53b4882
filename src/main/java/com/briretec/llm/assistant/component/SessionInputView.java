/*
 * Chat input bar built entirely in code: a picture row (ChatImageListView) sits above one
 * horizontal row of a zero-size shadow view, voice toggle, text field, hold-to-talk button, "+",
 * send and stop. Voice mode, streaming and the field's enabled state all feed updateButtons, which
 * decides send/stop visibility and whether send is enabled. Clicks, touches and text changes reach
 * the host through Kotlin function fields, and a null one is skipped. Keyboard and panel state
 * here are only flags that the host sets and reads.
 */
package com.briretec.llm.assistant.component;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretec.llm.assistant.main.chat.model.InputState;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * 会话输入框：文字输入与发送/停止、语音模式下的按住说话、附件（图片，如首页输入浮层一样逐张上传）行，以及键盘展开/收起的内边距动画。
 */
public class SessionInputView extends LinearLayout {

    /** 收起/展开时的内边距（px），由首个实例按屏幕密度算出 */
    public static int downPaddingBottom;
    public static int upPaddingBottom;
    public static int expendPaddingTop;
    public static int foldPaddingTop;

    private final EditText edittext;
    private final TextView tvVoiceToggle;
    private final TextView tvHoldTalk;
    private final TextView tvMultiModal;
    private final TextView tvSend;
    private final TextView tvStop;
    /**
     * Added to the row with zero width and height, so it takes no space; getShadowView hands it to
     * the host.
     */
    private final View shadowView;
    private final ChatImageListView imageList;
    private final LinearLayout row;

    private boolean expend;
    private boolean voiceMode;
    private boolean showKeyboard;
    private boolean streaming;
    private boolean multiModalShown;
    /**
     * Raw screen Y of the last hold-to-talk ACTION_DOWN, used as the reference for move offsets.
     */
    private float touchDownY;

    /**
     * Set by the setters at the end of the class; every call site checks for null first, so an
     * unset callback is simply skipped.
     */
    private Function0<Unit> onSendClick;
    private Function0<Unit> onStopClick;
    private Function1<Boolean, Unit> onMultiModalClick;
    private Function1<Integer, Unit> mContentSizeCallBack;
    private Function0<Unit> mPlaceholderClick;
    private Function0<Unit> onInputBoxClick;
    private Function0<Unit> onHoldTalkLongPress;
    private Function2<Float, Float, Unit> onHoldTalkTouchMove;
    private Function0<Unit> onHoldTalkRelease;
    private Function0<Unit> notifyOpenKeyword;
    private Function0<Unit> notifyClose;

    public SessionInputView(Context context) {
        this(context, null);
    }

    public SessionInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        imageList = new ChatImageListView(context);
        imageList.setOnPlaceholderClick(() -> {
            if (mPlaceholderClick != null) mPlaceholderClick.invoke();
            return Unit.INSTANCE;
        });
        addView(imageList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The static paddings are computed once in px from the first instance's display density;
        // later instances reuse them.
        if (downPaddingBottom == 0) {
            downPaddingBottom = dp(8);
            upPaddingBottom = dp(12);
            expendPaddingTop = dp(12);
            foldPaddingTop = dp(8);
        }
        setPadding(dp(12), foldPaddingTop, dp(12), downPaddingBottom);

        shadowView = new View(context);
        row.addView(shadowView, new LayoutParams(0, 0));

        tvVoiceToggle = button(context, "语音");
        tvVoiceToggle.setOnClickListener(v -> setVoiceMode(!voiceMode));

        edittext = new EditText(context);
        edittext.setId(View.generateViewId());
        edittext.setHint("有什么医学问题，尽管问我");
        edittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        edittext.setMaxLines(5);
        row.addView(edittext, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        edittext.setOnClickListener(v -> {
            if (onInputBoxClick != null) onInputBoxClick.invoke();
            if (notifyOpenKeyword != null) notifyOpenKeyword.invoke();
        });
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text change re-runs updateButtons, so send becomes enabled as soon as the
                // field holds non-blank text.
                updateButtons();
            }
        });

        tvHoldTalk = button(context, "按住说话");
        tvHoldTalk.setGravity(Gravity.CENTER);
        // Replaces the wrap-content params from button() so the hold button takes the same
        // weighted slot as the text field; only one of the two is visible at a time.
        tvHoldTalk.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        tvHoldTalk.setOnLongClickListener(v -> {
            if (onHoldTalkLongPress != null) onHoldTalkLongPress.invoke();
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        // onHoldTalkTouch returns false, so the button's own touch handling, including long-press
        // detection, still runs.
        tvHoldTalk.setOnTouchListener(this::onHoldTalkTouch);

        tvMultiModal = button(context, "+");
        tvMultiModal.setOnClickListener(v -> {
            // The flag flips before the callback, so the callback receives the new state; closing
            // the panel also fires notifyClose.
            multiModalShown = !multiModalShown;
            if (onMultiModalClick != null) onMultiModalClick.invoke(multiModalShown);
            if (!multiModalShown && notifyClose != null) notifyClose.invoke();
        });
        tvSend = button(context, "发送");
        tvSend.setOnClickListener(v -> {
            // The null check comes first, so no toast appears without a listener. While a picture
            // still uploads, checkFileUploadStatus shows a toast and the send is dropped.
            if (onSendClick != null && imageList.checkFileUploadStatus()) onSendClick.invoke();
        });
        tvStop = button(context, "停止");
        tvStop.setOnClickListener(v -> {
            if (onStopClick != null) onStopClick.invoke();
        });
        // A click on the bar itself while the text field is disabled (see setInputState) is
        // treated as a placeholder click.
        setOnClickListener(v -> {
            if (!edittext.isEnabled() && mPlaceholderClick != null) mPlaceholderClick.invoke();
        });
        // Starts in keyboard mode; this also runs updateButtons, which sets the first send/stop
        // visibility.
        setModeState(false);
    }

    /**
     * Creates a 15 sp padded text button and appends it to row, so the order of calls is the
     * left-to-right layout order.
     */
    private TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setPadding(dp(8), dp(6), dp(8), dp(6));
        row.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private int dp(float value) {
        // Converts dp to px with the display density and truncates; for example, 5 dp at density
        // 2.75 gives 13.75, which becomes 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** 按住说话：按下后的移动报给上层（当前位置、相对按下处的位移），抬起或取消算作松开 */
    private boolean onHoldTalkTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The second argument is positive when the finger has moved up: pressed at 1500
                // and now at 1400 gives 100.
                if (onHoldTalkTouchMove != null) onHoldTalkTouchMove.invoke(event.getRawY(), touchDownY - event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is reported as a release, the same as lifting the finger.
            case MotionEvent.ACTION_CANCEL:
                if (onHoldTalkRelease != null) onHoldTalkRelease.invoke();
                break;
            default:
                break;
        }
        return false;
    }

    private void updateButtons() {
        // Stop shows only while streaming, and send shows only when neither streaming nor in voice
        // mode.
        tvStop.setVisibility(streaming ? VISIBLE : GONE);
        tvSend.setVisibility(!streaming && !voiceMode ? VISIBLE : GONE);
        // Send is enabled only when there is content (non-blank text or a picture), no stream is
        // running and the field is enabled; a disabled send is drawn at 40% alpha.
        tvSend.setEnabled(!streaming && isHasContent() && edittext.isEnabled());
        tvSend.setAlpha(tvSend.isEnabled() ? 1f : 0.4f);
    }

    // ==================== 输入框 ====================

    public EditText getEdittext() {
        return edittext;
    }

    public String getInputText() {
        return edittext.getText().toString();
    }

    public void setInputText(String text) {
        edittext.setText(text);
        edittext.setSelection(edittext.getText().length());
    }

    public void setInputHint(String hint) {
        edittext.setHint(hint);
    }

    public void clearInput() {
        // An empty list makes syncFiles cancel and remove every picture, and the size callback
        // then receives 0.
        edittext.setText("");
        imageList.syncFiles(new ArrayList<>());
        if (mContentSizeCallBack != null) mContentSizeCallBack.invoke(0);
        updateButtons();
    }

    public boolean isHasContent() {
        // Whitespace-only text counts as empty, and any picture path counts as content.
        return edittext.getText().toString().trim().length() > 0 || !imageList.getFiles().isEmpty();
    }

    /** 可输入、额度用完时禁用并提示、回答生成中显示停止 */
    public void setInputState(InputState state) {
        // Only StartStream sets streaming; every other state clears it.
        streaming = state instanceof InputState.StartStream;
        if (state instanceof InputState.Disabled) {
            edittext.setEnabled(false);
            // A Disabled state also shows its own hint in the field.
            edittext.setHint(((InputState.Disabled) state).getHint());
        } else {
            edittext.setEnabled(true);
        }
        updateButtons();
    }

    // ==================== 语音 ====================

    public void setVoiceMode(boolean mode) {
        setModeState(mode);
    }

    /** true：按住说话；false：键盘输入 */
    public void setModeState(boolean voice) {
        voiceMode = voice;
        tvVoiceToggle.setText(voice ? "键盘" : "语音");
        // Hold-to-talk and the text field swap visibility and share the same weighted slot.
        tvHoldTalk.setVisibility(voice ? VISIBLE : GONE);
        edittext.setVisibility(voice ? GONE : VISIBLE);
        updateButtons();
    }

    public void setVoiceRecordingState(boolean isRecording) {
        // Marks the button activated while recording and swaps its label to the release prompt.
        tvHoldTalk.setActivated(isRecording);
        tvHoldTalk.setText(isRecording ? "松开 发送" : "按住说话");
    }

    // ==================== 附件 ====================

    public void setPhotoCallBack(List<Pair<String, Uri>> paths) {
        // The picture row adds and uploads the new paths, skipping duplicates and any beyond the
        // maximum count; the size callback then receives the resulting picture count.
        imageList.addFiles(paths);
        if (mContentSizeCallBack != null) mContentSizeCallBack.invoke(imageList.getFiles().size());
        updateButtons();
    }

    public void syncFiles(List<Pair<String, Uri>> paths) {
        // Unlike setPhotoCallBack, pictures missing from the given list are cancelled and removed
        // first.
        imageList.syncFiles(paths);
        if (mContentSizeCallBack != null) mContentSizeCallBack.invoke(imageList.getFiles().size());
        updateButtons();
    }

    // ==================== 键盘与面板 ====================

    public boolean isExpend() {
        return expend;
    }

    public void setKeyboardUpState() {
        expend = true;
    }

    public void setKeyboardDownState() {
        expend = false;
    }

    public void setShowKeyboard(boolean show) {
        showKeyboard = show;
    }

    /**
     * Sets the target bottom padding at once, together with the given top padding; the side
     * paddings keep their current values.
     */
    public void animatePaddingBottom(int from, int to, int paddingTop) {
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), to);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the text field, and the flag is cleared even when no input
        // manager is found.
        if (imm != null) imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
        showKeyboard = false;
    }

    public void closePanel() {
        // Resets only the flag, so the next "+" tap reports true again; no callback fires here.
        multiModalShown = false;
    }

    public View getShadowView() {
        return shadowView;
    }

    public void release() {
        // Drops the hold-to-talk touch handler, so no further move or release callbacks come from
        // it; the other listeners stay set.
        tvHoldTalk.setOnTouchListener(null);
    }

    // ==================== 回调 ====================

    public void setOnSendClick(Function0<Unit> listener) {
        onSendClick = listener;
    }

    public void setOnStopClick(Function0<Unit> listener) {
        onStopClick = listener;
    }

    public void setOnMultiModalClick(Function1<Boolean, Unit> listener) {
        onMultiModalClick = listener;
    }

    public void setMContentSizeCallBack(Function1<Integer, Unit> callBack) {
        mContentSizeCallBack = callBack;
    }

    public void setMPlaceholderClick(Function0<Unit> listener) {
        mPlaceholderClick = listener;
    }

    public void setOnInputBoxClick(Function0<Unit> listener) {
        onInputBoxClick = listener;
    }

    public void setOnHoldTalkLongPress(Function0<Unit> listener) {
        onHoldTalkLongPress = listener;
    }

    public void setOnHoldTalkTouchMove(Function2<Float, Float, Unit> listener) {
        onHoldTalkTouchMove = listener;
    }

    public void setOnHoldTalkRelease(Function0<Unit> listener) {
        onHoldTalkRelease = listener;
    }

    public void setNotifyOpenKeyword(Function0<Unit> listener) {
        notifyOpenKeyword = listener;
    }

    public void setNotifyClose(Function0<Unit> listener) {
        notifyClose = listener;
    }
}
