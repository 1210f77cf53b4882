package com.briretec.scan.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The torch switch on the scan page: shown when the picture is dark (or always), and showing
 * whether the torch is on. A tap asks the listener to switch it.
 */
public class TorchView extends AppCompatTextView {

    public interface OnTorchClickListener {
        void onTorchStateSwitch();
    }

    private boolean available = true;
    private OnTorchClickListener listener;

    public TorchView(Context context) {
        this(context, null);
    }

    public TorchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (listener != null) listener.onTorchStateSwitch();
        });
        showTorchState(false);
        setVisibility(View.GONE);
    }

    public void setOnTorchClickListener(OnTorchClickListener l) {
        listener = l;
    }

    public void setTorchAvailable(boolean availability) {
        available = availability;
        if (!availability) {
            setVisibility(View.GONE);
        }
    }

    public void showTorch() {
        if (available) {
            setVisibility(View.VISIBLE);
        }
    }

    public void showTorchState(boolean on) {
        setText(on ? "轻触关闭" : "轻触照亮");
        setSelected(on);
    }

    public void resetState() {
        showTorchState(false);
        setVisibility(View.GONE);
    }
}
