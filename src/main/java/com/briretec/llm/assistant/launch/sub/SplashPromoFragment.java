/*
 * Shows one full-screen promo item taken from SplashPromoManager, picking a Lottie animation, a
 * GIF or a static URL image from the item's type string, each in its own view from the layout.
 * Each path first sizes its view to fill the parent, chooses FIT_END or FIT_CENTER through
 * SplashDisplayHelper, and applies the night overlay, then starts loading. A GIF is read from a
 * file cache or downloaded on a background thread, decoded there and handed to the UI thread; any
 * failure hides the GIF view and falls back to the static image path. When an outlink is present,
 * a tap saves the link through LocalDataUtils and posts OperationEvent code 1, and onStop cancels
 * a running Lottie animation.
 */
package com.briretec.llm.assistant.launch.sub;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.wireless.security.aopsdk.replace.android.view.Display;
import com.briretec.inspect.eventbus.OperationEvent;
import com.briretec.llm.assistant.R;
import com.briretec.llm.assistant.launch.SplashDisplayHelper;
import com.briretec.llm.assistant.main.LocalDataUtils;
import com.briretec.llm.assistant.main.network.model.SplashPromoOutData;
import com.briretec.llm.assistant.main.splash.SplashPromoGifCache;
import com.briretec.llm.assistant.main.splash.SplashPromoManager;
import com.briretec.llm.assistant.main.utils.DarkImageOverlay;
import com.taobao.selvodor.view.widget.JKUrlImageView;
import com.taobao.diandian.util.AHLog;

import de.greenrobot.event.EventBus;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

// 闪屏页拓展界面，支持图片/GIF/Lottie动图，可点击跳转外链
public class SplashPromoFragment extends Fragment {
    /**
     * Set in onViewCreated to whichever view the type chose; used there for the click listener and
     * in onStop for the Lottie check.
     */
    private View promoView = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_promo, container, false);
    }

    /**
     * 准备广告图 View：设置全屏布局参数、缩放类型、暗黑遮罩。
     */
    private void preparePromoView(View view, SplashPromoOutData data) {
        // The views come from the inflated layout, so their layout params are already present to
        // be edited in place.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lp);
        // Views that are not ImageView subclasses skip the scale type but still receive the night
        // overlay.
        if (view instanceof ImageView) {
            ((ImageView) view).setScaleType(resolvePromoScaleType(view, data));
        }
        DarkImageOverlay.applyIfNight(view);
    }

    private ImageView.ScaleType resolvePromoScaleType(View view, SplashPromoOutData outerData) {
        // Called before any content is decoded, so the intrinsic size is 0x0 and the choice rests
        // on the promo metadata and the screen size.
        return resolvePromoScaleType(view, outerData, 0, 0);
    }

    private ImageView.ScaleType resolvePromoScaleType(View view,
                                                      SplashPromoOutData outerData,
                                                      int bitmapWidth,
                                                      int bitmapHeight) {
        try {
            Point screenSize = new Point();
            Display.getRealSize(requireActivity().getWindowManager().getDefaultDisplay(), screenSize);
            // Null metadata is sent as 0 width and height; only a FIT_END result maps to FIT_END,
            // and anything else gives FIT_CENTER.
            SplashDisplayHelper.ScaleMode mode = SplashDisplayHelper.resolveScaleMode(
                    outerData != null ? outerData.getWidth() : 0,
                    outerData != null ? outerData.getHeight() : 0,
                    bitmapWidth,
                    bitmapHeight,
                    com.alibaba.wireless.security.aopsdk.replace.android.graphics.Point.getx(screenSize),
                    com.alibaba.wireless.security.aopsdk.replace.android.graphics.Point.gety(screenSize)
            );
            return mode == SplashDisplayHelper.ScaleMode.FIT_END
                    ? ImageView.ScaleType.FIT_END : ImageView.ScaleType.FIT_CENTER;
        } catch (Throwable t) {
            // When called from loadGifPromo, an Exception rethrown here reaches that method's
            // catch block and triggers the static image fallback.
            throw sneakyThrow(t);
        }
    }

    // 原样抛出异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SplashPromoOutData outerData = SplashPromoManager.INSTANCE.get();
        String type = outerData.getType();

        // The type is compared with "lottie".equals and "gif".equals, so a null type or any other
        // spelling or case takes the static image branch.
        if ("lottie".equals(type)) {
            AHLog.Logd("", "[Promo] 使用 Lottie 展示");
            promoView = showLottiePromo(view, outerData);
        } else if ("gif".equals(type)) {
            AHLog.Logd("", "[Promo] 使用 GIF 展示");
            promoView = showGifPromo(view, outerData);
        } else {
            AHLog.Logd("", "[Promo] 使用静态图片展示, type=" + type);
            promoView = showImagePromo(view, outerData);
        }

        // 点击广告图跳转
        final String outlink = outerData.getOutlink();
        // A listener is attached only for a non-null, non-empty link; the lambda captures the
        // final outlink, so every tap reports the same URL.
        if (outlink != null && !outlink.isEmpty()) {
            if (promoView != null) {
                promoView.setOnClickListener(v -> onPromoClicked(outlink, v));
            }
        }
    }

    private View showLottiePromo(View view, SplashPromoOutData outerData) {
        LottieAnimationView lottieView = view.findViewById(R.id.splash_promo_lottie);
        preparePromoView(lottieView, outerData);
        lottieView.setVisibility(View.VISIBLE);
        lottieView.setAnimationFromUrl(outerData.getImageUrl());
        // A repeat count of 0 plays the animation once.
        lottieView.setRepeatCount(0); // 播放一次
        lottieView.playAnimation();
        return lottieView;
    }

    private View showGifPromo(View view, SplashPromoOutData outerData) {
        GifImageView gifView = view.findViewById(R.id.splash_promo_gif);
        preparePromoView(gifView, outerData);
        // Made visible at once, so the GIF slot is in place while the background load runs.
        gifView.setVisibility(View.VISIBLE);
        // GIF 加载在子线程完成，加载失败可降级到静态图片。
        final String url = outerData.getImageUrl();
        // The thread is not tied to the fragment lifecycle; if the fragment is detached when it
        // runs, requireActivity throws inside loadGifPromo and the catch block handles it.
        new Thread(() -> loadGifPromo(url, gifView, outerData, view)).start();
        return gifView;
    }

    private View showImagePromo(View view, SplashPromoOutData outerData) {
        JKUrlImageView imageView = view.findViewById(R.id.splash_promo_image);
        preparePromoView(imageView, outerData);
        imageView.setVisibility(View.VISIBLE);
        imageView.clearPlaceHold();
        imageView.setImageUrl(outerData.getImageUrl());
        return imageView;
    }

    /**
     * Static, so it keeps no fragment reference; the link is saved before event code 1 is posted.
     */
    private static void onPromoClicked(String outlink, View view) {
        AHLog.Logd("", "[Promo] 点击广告, outlink=" + outlink);
        LocalDataUtils.setOuterChainUrl(outlink);
        EventBus.getDefault().post(new OperationEvent(1));
    }

    /**
     * 加载 GIF。优先走本地缓存，未命中则下载落盘。
     * 拿到 GifDrawable 后再切到主线程赋值给 GifImageView。
     */
    private void loadGifPromo(String url, GifImageView gifView, SplashPromoOutData outerData, View fallbackView) {
        try {
            // 优先读本地缓存；未命中则下载落盘。
            File gifFile = SplashPromoGifCache.getCachedGifFile(requireActivity().getApplicationContext(), url);
            if (gifFile != null) {
                AHLog.Logd("", "[Promo][GIF] 命中本地缓存, path=" + gifFile.getPath());
            } else {
                AHLog.Logd("", "[Promo][GIF] 缓存未命中，开始下载: " + url);
            }
            if (gifFile == null) {
                gifFile = SplashPromoGifCache.ensureGifCached(requireActivity().getApplicationContext(), url);
            }
            if (gifFile == null) {
                // Routes a failed download into the catch block, so the static image fallback runs
                // instead of decoding nothing.
                throw new IllegalStateException("gif cache file is null");
            }
            // Decoding runs on the background thread; an unreadable file throws here and also
            // leads to the fallback.
            GifDrawable gifDrawable = new GifDrawable(gifFile.getPath());
            AHLog.Logd("", "[Promo][GIF] GifDrawable创建成功, frames=" + gifDrawable.getNumberOfFrames() + ", path=" + gifFile.getPath());

            // Resolve the fit policy before posting so the UI thread only applies the final drawable state.
            ImageView.ScaleType scaleType = resolvePromoScaleType(
                    gifView,
                    outerData,
                    gifDrawable.getIntrinsicWidth(),
                    gifDrawable.getIntrinsicHeight()
            );
            // View changes are posted to the UI thread, setting the scale type before the drawable
            // so the first frame is drawn with the final fit.
            requireActivity().runOnUiThread(() -> {
                gifView.setScaleType(scaleType);
                gifView.setImageDrawable(gifDrawable);
                // 调试：布局后记录 GIF 实际显示尺寸和类型
                gifView.post(() -> {
                    // Runs through post after layout, so the logged width and height reflect the
                    // measured view.
                    showGifDebugInfo(gifView, gifDrawable, outerData);
                });
            });
        } catch (Exception e) {
            // GIF 加载失败，降级为静态图片展示
            AHLog.Logd("", "[Promo][GIF] 加载失败, 降级为静态图: " + e.getMessage());
            // getActivity is used instead of requireActivity because the fragment may already be
            // detached; with no activity, the fallback is skipped.
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                // Hides the GIF view and reuses showImagePromo on the root view, so the static
                // image takes over with the same metadata.
                gifView.setVisibility(View.GONE);
                showImagePromo(fallbackView, outerData);
            });
        }
    }

    /**
     * Logs the scale type, the view size, the metadata size and the GIF's intrinsic size side by
     * side.
     */
    private void showGifDebugInfo(GifImageView gifView, GifDrawable gifDrawable, SplashPromoOutData outerData) {
        // 调试日志：记录 GIF 的实际缩放与尺寸
        AHLog.Logd("", "[GIF调试] "
                + gifView.getScaleType()
                + " "
                + gifView.getWidth()
                + "x"
                + gifView.getHeight()
                + " meta="
                + (outerData != null ? outerData.getWidth() : 0)
                + "x"
                + (outerData != null ? outerData.getHeight() : 0)
                + " / "
                + gifDrawable.getIntrinsicWidth()
                + "x"
                + gifDrawable.getIntrinsicHeight());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a Lottie promo has an animation to stop, and it is cancelled only while it is still
        // playing.
        if (promoView != null && promoView instanceof LottieAnimationView) {
            if (((LottieAnimationView) promoView).isAnimating()) {
                ((LottieAnimationView) promoView).cancelAnimation();
            }
        }
    }
}
