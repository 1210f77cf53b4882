/*
 * Shows a dialog with a vertical scrolling list of images, taken from the fragment arguments under
 * the key "imgData". onCreate reads that list into imgs, and createView later hands it to
 * ImgAdapter, so arguments must be set before the fragment is created, normally through
 * newInstance. Each row loads its image from a URL. When a row has a positive width and height,
 * its height is fixed from the width by that aspect ratio. The close icon dismisses the dialog.
 */
package com.briretec.dinamicX.common.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.briretec.client.view.dialog.AHBaseDialogFragment;
import com.briretec.client.view.layout.AHFrameLayout;
import com.briretec.client.view.recyclerview.AHBaseViewHolder;
import com.briretec.client.view.recyclerview.adapter.AHBaseAdapter;
import com.briretec.client.view.recyclerview.layoutmanger.AHLinearLayoutManager;
import com.briretec.dinamicX.wrapper.R;
import com.taobao.selvodor.view.widget.JKUrlImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AHImgsDialogFragment extends AHBaseDialogFragment {

    /**
     * Stays null when there are no arguments or the "imgData" value is not an ArrayList; it is
     * then passed to the adapter as is.
     */
    private ArrayList<ImgData> imgs;

    /**
     * The bundle is expected to carry an ArrayList of ImgData under "imgData", which onCreate
     * reads back.
     */
    public static AHImgsDialogFragment newInstance(@NonNull Bundle args) {
        AHImgsDialogFragment instance = new AHImgsDialogFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ahdxw_dialog_fragment_imgs, container, false);
        AHFrameLayout rootLayout = view.findViewById(R.id.rootLayout);
        // Only "bottom" gravity calls setHideRadiusSide with the value 3; any other gravity leaves
        // the root layout untouched.
        if (TextUtils.equals(getDialogGravity(), "bottom")) {
            rootLayout.setHideRadiusSide(3);
        }

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new AHLinearLayoutManager(view.getContext()));
        // Relies on onCreate having already filled imgs; the list object itself, not a copy, backs
        // the adapter.
        recyclerView.setAdapter(new ImgAdapter(imgs));

        ImageView ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (null != bundle) {
            Serializable serializable = bundle.getSerializable("imgData");
            // Only the container type is checked here; each element is cast to ImgData only when
            // the adapter binds it.
            if (serializable instanceof ArrayList) {
                imgs = (ArrayList<ImgData>) serializable;
            }
        }
    }

    /**
     * Binds each ImgData to one row inflated from the item layout; the base adapter supplies the
     * position and item for onBind.
     */
    public static final class ImgAdapter extends AHBaseAdapter<ImgData> {

        public ImgAdapter(List<ImgData> list) {
            super(list);
        }

        @Override
        public AHBaseViewHolder onCreate(@NonNull ViewGroup parent) {
            // attachToRoot is false because the RecyclerView attaches the row view itself.
            AHBaseViewHolder ahBaseViewHolder = new AHBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ahdxw_dialog_fragment_img_item,
                    parent, false));
            return ahBaseViewHolder;
        }

        @Override
        public void onBind(@NonNull final AHBaseViewHolder ahBaseViewHolder, int position, @NonNull final ImgData imgData) {
            ConstraintLayout clRoot = (ConstraintLayout) ahBaseViewHolder.getView(R.id.cl_root);
            JKUrlImageView ivImg = (JKUrlImageView) ahBaseViewHolder.getView(R.id.iv_img);
            // Ratio "h,W:H" makes the height follow the laid-out width; e.g. width 750 and height
            // 500 give "h,750:500", so a 300px-wide image is 200px tall. A zero or negative
            // dimension skips this and keeps the current constraints.
            if (imgData.width > 0 && imgData.height > 0) {
                ConstraintSet constraintSet = new ConstraintSet();
                // Cloning copies the row's existing constraints, so applyTo changes only the
                // image's ratio.
                constraintSet.clone(clRoot);
                constraintSet.setDimensionRatio(R.id.iv_img, "h," + imgData.width + ":" + imgData.height);
                constraintSet.applyTo(clRoot);
            }
            ivImg.setImageUrl(imgData.imgUrl);
            ivImg.setSkipAutoSize(true);
        }
    }

    /**
     * Serializable so a list of these can travel in the arguments Bundle through getSerializable.
     */
    public static class ImgData implements Serializable {
        public String imgUrl;
        public int width;
        public int height;
    }
}
