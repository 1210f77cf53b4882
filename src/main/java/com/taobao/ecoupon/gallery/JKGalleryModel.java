/*
 * Drives the gallery screen for its activity. init binds the pager, save button, check-original
 * label and counter text, then reads picture URLs and the start index from the launching intent.
 * Where allowed, it swaps in big-picture URLs before feeding the list to a
 * JKGalleryPageViewAdapter. Page changes update curPos and decide again whether the check-original
 * label shows; tapping the label swaps that page back to its original URL and records its
 * objectKey in SharedPreferences so the swap persists. Saving first obtains storage permission,
 * then a SaveImageTask takes the current page's bitmap and writes it as a JPEG under the DCIM
 * folder.
 */
package com.taobao.ecoupon.gallery;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.briretec.ahpermission.AhPermissionUtil;
import com.briretec.client.album.R;
import com.taobao.alijk.album.data.CombineImageUrls;
import com.taobao.ecoupon.view.JKGalleryViewPager;
import com.taobao.ecoupon.view.JKSavePictureDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

public class JKGalleryModel implements AdapterView.OnItemSelectedListener,View.OnClickListener,JKGalleryPageViewAdapter.ImageClickListener,
        ViewPager.OnPageChangeListener {

    /**
     * Plain holder pairing a start index with an array of picture URLs.
     */
    public static class Gallery {
        public int position;
        public String[] pics;
        public Gallery(int position,String[] pics) {
            this.position = position;
            this.pics = pics;
        }
    }

    /**
     * compressType value meaning the uploaded file was already the big image; isUploadBigUrl
     * compares against it, and for such entries neither the big-URL swap nor the check-original
     * label applies.
     */
    private static int UPLOAD_BIG_URL = 0;
    private static int UPLOAD_ORIGIN_URL = 1;
    private static final String PIC_FOLDER = "/SelvodorPic";
    private static final String DCIM_FOLDER = "/DCIM";
    public static final String KEY_PIC_URLS = "selvodor_pic_urls";
    public static final String KEY_CLICK_POS = "selvodor_pic_pos";
    public static final int MSG_REFRESH_TITLE = 101;
    private static final long serialVersionUID = 1L;
    public static final String KEY_IMAGE_SELECTED_INDEX = "imageSelectedIndex";
    public static final String KEY_PIC_STRING = "imageUrlStr";
    public static final String KEY_ORIGIN_IMAGE_PIC = "OriginImageCheck";
    private static final boolean ENABLE_ENCRYPT_WATER_MARK = false;

    private Activity activity;

    private View mActionBar;

    private ViewPager pageView;
    private TextView bottom_tv_index;
    private TextView bottom_tv_user_name;
    private TextView bottom_tv_content;
    private ScrollView bottom_mScrollView;
    private TextView mTextView;

    private ImageView ivSaveBtn;

    /**
     * URLs the adapter shows, one per page; setBigUrlDisplay and checkOriginPic overwrite entries
     * in place.
     */
    private String[] picUrls;
    /**
     * Length of picUrls, used as the modulus when reducing positions to a page index.
     */
    private int total;
    private int curPos;

    private SaveImageTask saveTask;
    private JKGalleryPageViewAdapter adapter;

    /**
     * Per-page URL variants from the intent; they are applied only when the array length equals
     * that of picUrls, with index i matching page i.
     */
    private CombineImageUrls[] combinePicUrls;

    private TextView tvCheckOriginPic;

    public static final String KEY_COMBINE_PIC_URLS = "selvodor_combine_pic_urls";

    /**
     * Pages whose check-original label may show: setCheckOriginBtnStatus stores true, and
     * checkOriginPic replaces it with false once the original is opened.
     */
    private HashMap<Integer, Boolean> checkBtnNeedsShow;

    /**
     * Set by onDestroy so that a save task finishing afterwards shows no toast.
     */
    boolean bRelease = false;

    /**
     * Folder last chosen by savePicFromBitMap.
     */
    String path = "";

    /**
     * The activity argument is not stored here; init receives it and must run before anything
     * touches the views.
     */
    public JKGalleryModel(Activity activity){

    }

    private void initView() {
        pageView = (JKGalleryViewPager) activity
                .findViewById(R.id.big_gallery);

        ivSaveBtn = (ImageView) activity
                .findViewById(R.id.tm_activity_gallery_save_btn);

        tvCheckOriginPic = (TextView) activity
                .findViewById(R.id.tm_activity_gallery_check_origin_pic);

        mTextView = (TextView) activity.findViewById(R.id.tm_activity_gallery_tv);
    }

    /**
     * Reads the launch intent and wires the pager. With no intent it returns with nothing bound,
     * and when no URL list can be found it finishes the activity.
     */
    private void initDatas() {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        // KEY_CLICK_POS, as written by JKGalleryActivity.start, takes priority over
        // KEY_IMAGE_SELECTED_INDEX; both default to 0.
        if (intent.hasExtra(KEY_CLICK_POS)) {
            curPos = intent.getIntExtra(KEY_CLICK_POS, 0);
        } else {
            curPos = intent.getIntExtra(KEY_IMAGE_SELECTED_INDEX, 0);
        }

        picUrls = intent.getStringArrayExtra(KEY_PIC_URLS);

        combinePicUrls = (CombineImageUrls[])intent.getSerializableExtra(KEY_COMBINE_PIC_URLS);

        checkBtnNeedsShow = new HashMap<>();

        // This runs before the KEY_PIC_STRING fallback below, so URLs from that string are shown
        // as given, with no big-URL swap or check-original marks.
        preProcessPicUrls();

        String picUrlStr = intent.getStringExtra(KEY_PIC_STRING);

        if (picUrls == null && !TextUtils.isEmpty(picUrlStr) && !TextUtils.isEmpty(URLDecoder.decode(picUrlStr))) {
            // For example "a.jpg;b.jpg" becomes two pages; the decoded string is only checked for
            // emptiness, while the split uses the raw value.
            picUrls = picUrlStr.split(";");
        }

        if (picUrls == null) {
            activity.finish();
            return;
        }

        total = picUrls.length;

        // The save listener given to the adapter routes back to savePic, the same path the save
        // button takes.
        adapter = new JKGalleryPageViewAdapter(activity, R.layout.ahui_gallery_adapter_view_common_image, new JKSavePictureDialog.SavePictureListener() {
            @Override
            public void savePic() {
                JKGalleryModel.this.savePic();
            }
        });
        adapter.setPicUrls(picUrls);
        pageView.setAdapter(adapter);

        // The page listener is attached after this jump, so the start page's label is set by the
        // explicit updateContent call below.
        pageView.setCurrentItem(curPos);
        pageView.setOnPageChangeListener(this);

        updateContent();
        ivSaveBtn.setOnClickListener((View v) ->savePic());
        tvCheckOriginPic.setOnClickListener((View v) ->checkOriginPic());
        adapter.setImageClickListener(this);
    }

    private void startSaveImage(){

        // Only one save runs at a time; a tap while the previous task is RUNNING shows the
        // not-downloaded message instead.
        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            showToast(activity, activity.getString(R.string.str_save_not_download), false);
            return;
        }

        if (activity == null) {
            return;
        }
        // The task is created inside the granted callback, so each save gets a fresh AsyncTask,
        // since an AsyncTask can be executed only once.
        AhPermissionUtil.buildPermissionTask(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .setTaskOnPermissionGranted(new Runnable() {
                    @Override
                    public void run() {
                        saveTask = new SaveImageTask();
                        saveTask.execute();
                    }
                })
                .setTaskOnPermissionDenied(new Runnable() {
                    @Override
                    public void run() {
                        showToast(activity, "请到设置中开启存储权限", false);
                    }
                })
                .execute();
    }

    /**
     * Marks an objectKey as opened in original size. hasImageCache reads the same preferences file
     * and returns false for keys never stored.
     */
    private void storeCheckFlag(String key) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(KEY_ORIGIN_IMAGE_PIC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        //存入数据
        editor.putBoolean(key, true);
        //提交修改
        editor.apply();
    }

    private boolean hasImageCache(String key) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(KEY_ORIGIN_IMAGE_PIC, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }


    /**
     * Hides the platform action bar in favour of the layout's own bar; the cast assumes
     * JKGalleryActivity hosts the model. Clicks on the title view reach onClick, which finishes
     * the activity.
     */
    private void initActionBar() {
        ActionBar actionBar = ((JKGalleryActivity) activity).getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mActionBar = activity.findViewById(R.id.actionbar);
        View closeView = activity.findViewById(R.id.actionbar_title);
        closeView.setOnClickListener(this);
    }

    /**
     * Rebinds the URL list after memoryUtilOnStop cleared it and restores the page held in curPos.
     */
    private void memoryUtilOnStart() {
        if (pageView != null && adapter != null) {
            if (picUrls == null || picUrls.length <= 0) {
                return;
            }
            //刷新内容
            adapter.setPicUrls(picUrls);
            pageView.setAdapter(adapter);

            //设置curPos，并刷新
            if (curPos < 2) {
                // Positions 0 and 1 are applied at once; from 2 on, the jump is posted to run 50
                // ms later on the pager.
                pageView.setCurrentItem(curPos, false);
            } else {
                pageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageView.setCurrentItem(curPos, false);
                    }
                }, 50);
            }

            updateContent();
        }
    }

    private void memoryUtilOnStop() {
        if (pageView != null && adapter != null) {
            // Skips clearing when nothing is shown: an empty list, or a pager with no children
            // yet.
            if (picUrls == null || picUrls.length <= 0 || pageView.getChildCount() <= 0) {
                return;
            }
            adapter.setPicUrls(null);
            pageView.setAdapter(adapter);// first clear, prevent no re-setData
        }
    }


    public void onActivityResume() {
    }

    public void onDestroy() {
        bRelease = true;
    }

    /**
     * Replaces the page's URL with bigUrl when one exists, the compressType is not UPLOAD_BIG_URL
     * and the objectKey was never opened in original size. For example, compressType 1 with an
     * unseen key shows bigUrl, while compressType 0 keeps the given URL.
     */
    private void setBigUrlDisplay(int position) {
        if (combinePicUrls.length > position) {
            if (combinePicUrls[position] != null) {
                if (!TextUtils.isEmpty(combinePicUrls[position].bigUrl)) {
                    if (!hasImageCache(combinePicUrls[position].objectKey) && !isUploadBigUrl(combinePicUrls[position].compressType)) {
                        picUrls[position] = combinePicUrls[position].bigUrl;
                    }
                }
            }
        }
    }

    /**
     * 当该图片未查看过原图、上传的不是大图且url不是本地图片时，标记需要显示“查看原图”按钮
     */
    private void setCheckOriginBtnStatus(int position) {
        if (combinePicUrls.length > position) {
            if (combinePicUrls[position] != null) {
                if (!hasImageCache(combinePicUrls[position].objectKey) && !isUploadBigUrl(combinePicUrls[position].compressType)) {
                    if (!TextUtils.isEmpty(combinePicUrls[position].url) && !combinePicUrls[position].url.startsWith("file://")){
                        checkBtnNeedsShow.put(position,true);
                    }
                }
            }
        }
    }

    /**
     * 处理图片，如对于需要显示大图的替换成大图url
     */
    public void preProcessPicUrls() {
        //对需要显示大图的做处理
        if (this.picUrls == null ||this.picUrls.length == 0) {//先进行url校验
            return;
        }
        if (this.combinePicUrls == null ||this.combinePicUrls.length == 0) {
            return;
        }
        // Both arrays must match index for index; on a length mismatch every URL stays unchanged
        // and no page is marked.
        if (this.picUrls.length != this.combinePicUrls.length) {
            return;
        }

        for (int i = 0; i < this.picUrls.length; i++) {
            setBigUrlDisplay(i);
            setCheckOriginBtnStatus(i);
        }
    }

    private boolean isUploadBigUrl(int compressType) {
        return compressType == UPLOAD_BIG_URL;
    }


    @SuppressLint("ClickableViewAccessibility")
    public void init(Activity activity) {
        // initView must fill the view fields before initDatas binds the adapter and listeners to
        // them; initActionBar still runs even when initDatas has called finish.
        this.activity = activity;
        initView();
        initDatas();
        initActionBar();
    }

    /**
     * 顶部栏轻按事件监听
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_title) {
            activity.finish();
        }
    }

    /**
     * Any tap on an image closes the gallery, whatever the page.
     */
    @Override
    public void onImageCLick(int curPos) {
        activity.finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reduces a raw index to a page: for example, position 7 with 5 pictures gives curPos 2.
        curPos = position % total;
        updateContent();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // ViewPager positions already match picUrls indexes, so no modulus is applied here.
        curPos = position;
        updateContent();
    }

    /**
     * Shows the label only while the conditions of setCheckOriginBtnStatus still hold and the
     * page's flag is true; containsKey runs first, so get never unboxes a missing entry.
     */
    private void updateContent() {
        if (combinePicUrls == null) {
            return;
        }
        if (combinePicUrls.length <= curPos) {
            return;
        }
        if (combinePicUrls[curPos] != null && !isUploadBigUrl(combinePicUrls[curPos].compressType) && !hasImageCache(combinePicUrls[curPos].objectKey)
                && checkBtnNeedsShow.containsKey(curPos) &&checkBtnNeedsShow.get(curPos)) {
            tvCheckOriginPic.setVisibility(View.VISIBLE);
        } else {
            tvCheckOriginPic.setVisibility(View.GONE);
        }

    }

    private void checkOriginPic() {
        // A page without combined data has no original to offer, so the label is simply hidden.
        if (combinePicUrls == null || combinePicUrls.length <= curPos || combinePicUrls[curPos] == null) {
            tvCheckOriginPic.setVisibility(View.GONE);
            return;
        }

        // Swaps in the original URL and records the key. From then on, hasImageCache keeps both
        // the big-URL swap and the label off for this objectKey, in later sessions too.
        picUrls[curPos] = combinePicUrls[curPos].url;
        storeCheckFlag(combinePicUrls[curPos].objectKey);

        // The adapter gets the same array again and is told to redraw, so the current page reloads
        // from the new URL.
        adapter.setPicUrls(picUrls);
        adapter.notifyDataSetChanged();
        checkBtnNeedsShow.put(curPos,false);
        tvCheckOriginPic.setVisibility(View.GONE);
    }

    private void savePic(){
        // curPos % total maps the index into range; for example, curPos 3 with 5 URLs passes,
        // while a list no longer than the reduced index shows the not-downloaded message.
        if (this.picUrls == null || this.picUrls.length <= curPos % total) {
            showToast(activity, activity.getString(R.string.str_save_not_download), false);
            return;
        }

        startSaveImage();
    }

    private void setIndexAndCount(int index, int count) {
        mTextView.setText(String.format("%d/%d", index + 1, count) );
    }

    public void onStart() {
        memoryUtilOnStart();
    }

    public void onStop() {
        memoryUtilOnStop();
    }

    /**
     * Saves the picture on the current page off the main thread and reports the outcome by toast
     * once it finishes.
     */
    public class SaveImageTask extends AsyncTask<String, String, Boolean> {

        @Override
        public Boolean doInBackground(String... params) {
            // Takes the view the adapter holds for the current page. Any failure below, including
            // a drawable that is not a BitmapDrawable, is caught and reported as false.
            ImageView imageView = (ImageView) adapter.getImages().get(curPos % total);
            if (imageView == null) {
                return false;
            }
            imageView.setDrawingCacheEnabled(true);
            try {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                Bitmap bitmap = bitmapDrawable.getBitmap();
                String imageName = String.valueOf(System.currentTimeMillis());
                Boolean result;
                // With no bitmap in the drawable, the view is drawn into a new RGB_565 bitmap of
                // its measured size, which is recycled after writing. A bitmap taken from the
                // drawable is not recycled, since the view still shows it.
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(imageView.getMeasuredWidth(),
                            imageView.getMeasuredHeight(),
                            Bitmap.Config.RGB_565);
                    imageView.draw(new Canvas(bitmap));
                    if (bitmap != null) {
                        result = savePicFromBitMap(bitmap, imageName);
                        bitmap.recycle();
                    } else {
                        result = false;
                    }
                } else {
                    result = savePicFromBitMap(bitmap, imageName);
                }

                return result;
            } catch (Throwable t) {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (bRelease) {
                return;
            }
            if (!result) {
                //cannot save to local 相册
                showToast(activity, "保存图片失败", false );
            } else {
                showToast(activity, "已保存到本地相册", true );
            }
        }

    }

    /**
     * Writes mBitmap as imageName.jpg under the gallery folder and asks the media scanner to index
     * it. Returns false when no folder is available, the folder cannot be created, the bitmap is
     * recycled or any write step fails.
     */
    private boolean savePicFromBitMap(Bitmap mBitmap, String imageName)
            throws Throwable {
        Context context = activity;

        // 初始化图片保存路径
        path = getSavePicPath(context);
        if (TextUtils.isEmpty(path)) {
            // This runs on the save task's worker thread, so the toast is posted to the UI thread.
            activity.runOnUiThread(() -> showToast(context, context.getString(R.string.str_save_file_failed)
                    + context.getString(R.string.str_save_no_external_storage), false));
            return false;
        }

        String fileName = path + File.separatorChar + imageName + ".jpg";
        File file = new File(fileName);
        if (file.getParentFile() != null && !mBitmap.isRecycled()) {
            // 生成文件夹之前，先要检查文件夹是否存在，否则会报错
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                return false;
            }
            // Names come from the current time in milliseconds, and an existing file with the same
            // name is replaced.
            if (file.exists())
                file.delete();
            FileOutputStream fos;
            byte[] byteArray;
            try {
                fos = new FileOutputStream(file);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The whole image is compressed into memory at quality 100 first, and only the
                // finished bytes are written to the file.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byteArray = baos.toByteArray();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            try {
                fos.write(byteArray);
                fos.flush();
            } catch (IOException e) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
                return false;
            }
            try {
                fos.close();
                // 发送广播，通知刷新图库的显示
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }


    /**
     * Builds a centred short toast with a success or failure icon; if showing the custom view
     * throws, a plain text toast with the same message is shown instead.
     */
    private void showToast(Context context, String message, boolean isSuccess) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.ahui_custom_image_text_toast_layout, null);

        TextView tv = (TextView)v.findViewById(R.id.ah_toast_text);
        ImageView iv = (ImageView)v.findViewById(R.id.ah_toast_image);
        tv.setText(message);
        if (isSuccess) {
            iv.setImageResource(R.drawable.ah_gallery_toast_success_icon);
        } else {
            iv.setImageResource(R.drawable.ah_gallery_toast_failed_icon);
        }

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);

        try{
            toast.show();
        }catch (Exception e){
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the public DCIM directory when it exists. Otherwise it uses external storage root +
     * "/DCIM", creating it if needed. "/SelvodorPic" is then appended, e.g. "<root>/DCIM/SelvodorPic".
     * Returns null only when no external root is available.
     */
    public static String getSavePicPath(Context context) throws Throwable {
        String savePicPath;
        File externalStorageDirectory = com.alibaba.wireless.security.aopsdk.replace.android.os.Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (externalStorageDirectory == null || !externalStorageDirectory.exists()) {
            externalStorageDirectory = com.alibaba.wireless.security.aopsdk.replace.android.os.Environment
                    .getExternalStorageDirectory();
            if(externalStorageDirectory == null){
                return null;
            }
            savePicPath = externalStorageDirectory.getAbsolutePath() + DCIM_FOLDER;
            try {
                File file = new File(savePicPath);
                // The result is not checked; savePicFromBitMap later calls mkdirs on the full
                // folder and returns false if that fails.
                file.mkdirs();
            } catch (Exception e) {
            }
        } else {
            savePicPath = externalStorageDirectory.getAbsolutePath();
        }
        return savePicPath + PIC_FOLDER;
    }

}
