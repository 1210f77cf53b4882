/*
 * Pages through picUrls in a ViewPager. Each page inflates the resId layout and binds its
 * PhotoView from the URL at the wrapped position. Local paths load as file URIs and hide the
 * progress bar at once; remote URLs hide it in the load-success listener. The public images map
 * ties each wrapped index to its live view and drops entries in destroyItem.
 */
package com.briretec.llm.assistant.component

import android.app.Activity
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.briretec.llm.assistant.main.R
import com.taobao.ecoupon.view.photoview.PhotoView
import com.tmall.wireless.ui.widget.TMImageView

import java.io.File

class ImageGalleryPagerAdapter(
    activity: Activity,
    private val resId: Int,
    private val onImageClick: ((Int) -> Unit)? = null,
) : PagerAdapter() {
    var picUrls: Array<String>? = null
    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    val images: SparseArray<ImageView> = SparseArray<ImageView>()

    override fun getCount(): Int {
        return picUrls?.size ?: 0
    }

    /**
     * With no URLs the inflated root is returned without being added to the pager.
     */
    override fun instantiateItem(container: View, position: Int): Any {
        val root = inflater.inflate(resId, null)
        val urls = picUrls ?: return root

        val photoView = root.findViewById<PhotoView>(R.id.iv_gallery_item_image)
        val loadingBar = root.findViewById<ProgressBar>(R.id.pb_gallery_item_loading)

        bindView(position, urls, photoView, loadingBar)

        val viewPager = container as ViewPager
        viewPager.addView(root)
        return root
    }

    private fun bindView(position: Int, urls: Array<String>, imageView: PhotoView, loadingBar: ProgressBar) {
        // The position wraps by the URL count, e.g. position 7 with 3 URLs reads index 1.
        val index = position % (urls.size)
        val key = urls[index]

        if (isLocalPath(key)) {
            imageView.setImageURI(if (key.startsWith("file://")) Uri.parse(key) else Uri.fromFile(File(key)))
            loadingBar.visibility = View.GONE
            imageView.update()
        } else {
            imageView.setImageUrl(key)
            imageView.setSkipAutoSize(true)
            imageView.setSuccListener(object : TMImageView.LoadSuccListener {
                override fun onSuccess(iv: ImageView?, url: String?, drawable: Drawable?, flag: Boolean) {
                    loadingBar.visibility = View.GONE
                    val photo = iv as? PhotoView
                    photo?.update()
                }
            })
        }

        // Keyed by the wrapped index, so pages that share an index overwrite each other's entry.
        images.put(index, imageView)
        imageView.setmCanScale(true)
        // The tap callback gets the raw pager position, not the wrapped index.
        imageView.setOnViewTapListener { view, x, y -> onImageTap(position, view, x, y) }
    }

    private fun isLocalPath(url: String): Boolean {
        return url.startsWith("/") || url.startsWith("file://")
    }

    private fun onImageTap(position: Int, view: View?, x: Float, y: Float) {
        onImageClick?.invoke(position)
    }

    override fun destroyItem(container: View, position: Int, obj: Any) {
        val viewPager = container as ViewPager
        viewPager.removeView(obj as View)
        // The index key isn't known here, so the entry is found by view identity. A negative
        // result means there is nothing to remove.
        val index = images.indexOfValue(obj.findViewById(R.id.iv_gallery_item_image))
        if (index >= 0) images.removeAt(index)
    }

    override fun getItemPosition(obj: Any): Int {
        // Makes notifyDataSetChanged rebuild every page instead of keeping existing ones.
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page's root view as its key object.
        return view == obj
    }
}
