/*
 * Shows saved cards in a RecyclerView, one row per SavedCardClass, each with a front thumbnail, a
 * back thumbnail and a "more" icon. Binding loads both thumbnails through Glide and stores the row
 * position in each clickable view's tag. The view holder reads that tag back on click and reports
 * it to AdapterItemTypeCallback with an action string: "FrontCard", "BackCard", or an item picked
 * from a popup menu. The list is held by reference, so after changing it the caller has to notify
 * the adapter before positions in tags match again.
 */
package business.visiting.card.maker.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import business.visiting.card.maker.R
import business.visiting.card.maker.interfaces.AdapterItemTypeCallback
import business.visiting.card.maker.pojo.SavedCardClass

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList

/**
 * The context is used both for Glide requests and for building the popup menu, and the callback
 * receives every action this adapter reports.
 */
class SavedCardAdapter(
    private val context: Context,
    private val savedCardClassArrayList: ArrayList<SavedCardClass>,
    private val adapterItemTypeCallback: AdapterItemTypeCallback
) :
    RecyclerView.Adapter<SavedCardAdapter.AdapterVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterVH {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.cell_saved_card, parent, false)
        return AdapterVH(view)
    }

    override fun getItemCount(): Int {
        return savedCardClassArrayList.size
    }

    /**
     * Positions are captured at bind time. A row that moves without being rebound keeps reporting
     * its old index.
     */
    override fun onBindViewHolder(holder: AdapterVH, position: Int) {
        val savedCardClass = savedCardClassArrayList[position]
        try {
            // Memory and disk caching are both turned off, so a thumbnail rewritten under the same
            // path is read fresh on each bind. The grey colour shows while loading, on a null path
            // (fallback) and on a failed load (error).
            Glide.with(context).load(savedCardClass.frontThumbImagePath)
                .apply(
                    RequestOptions()
                        .placeholder(R.color.colorBorderVeryLightGrey)
                        .fallback(R.color.colorBorderVeryLightGrey)
                        .error(R.color.colorBorderVeryLightGrey)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                )
                .into(holder.imgFront)
            Glide.with(context).load(savedCardClass.backThumbImagePath)
                .apply(
                    RequestOptions()
                        .placeholder(R.color.colorBorderVeryLightGrey)
                        .fallback(R.color.colorBorderVeryLightGrey)
                        .error(R.color.colorBorderVeryLightGrey)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                )
                .into(holder.imgBack)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Keyed tags are used for the two images, and onClick must read them with the same
        // R.string keys; the more icon uses the plain tag instead.
        holder.imgFront.setTag(R.string.saved_card_adapter_front_img, position)
        holder.imgBack.setTag(R.string.saved_card_adapter_back_img, position)
        holder.ivMore.setTag(position)
    }

    /**
     * Builds a popup anchored on the tapped view and maps each menu id to an action string plus
     * the row position, for example my_col_edit on row 3 gives ("Edit", 3).
     */
    fun onPopUpMenuClickListener(context: Context, view: View, position: Int) {
        val popupMenu = PopupMenu(context, view)
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.my_col_delete -> adapterItemTypeCallback.onAdapterItemTypeClick(
                    "Delete",
                    position
                )
                R.id.my_col_edit -> adapterItemTypeCallback.onAdapterItemTypeClick(
                    "Edit",
                    position
                )
                R.id.my_col_save -> adapterItemTypeCallback.onAdapterItemTypeClick(
                    "Save to Gallery",
                    position
                )
                R.id.my_col_share -> adapterItemTypeCallback.onAdapterItemTypeClick(
                    "Share",
                    position
                )
            }
            // The listener returns false for every item, including the four it handles, so the
            // click is not reported as consumed.
            false
        }
        // Inflating after the listener is set is fine, because nothing fires until show() displays
        // the menu.
        popupMenu.inflate(R.menu.popup_saved_card_click)
        popupMenu.show()
    }

    /**
     * The holder is an inner class so onClick can reach the adapter's context and callback;
     * listeners are attached once here and reused across rebinds.
     */
    inner class AdapterVH(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val ivMore: AppCompatImageView = itemView.findViewById(R.id.ivMore)
        val imgFront: AppCompatImageView = itemView.findViewById(R.id.imgFront)
        val imgBack: AppCompatImageView = itemView.findViewById(R.id.imgBack)

        init {
            imgFront.setOnClickListener(this)
            imgBack.setOnClickListener(this)
            ivMore.setOnClickListener(this)
        }

        /**
         * The v!! cast is safe here only because this listener is attached solely to the three
         * views wired in init.
         */
        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.imgFront -> {
                    val frontPosition = v.getTag(R.string.saved_card_adapter_front_img) as Int
                    adapterItemTypeCallback.onAdapterItemTypeClick("FrontCard", frontPosition)
                }
                R.id.imgBack -> {
                    val backPosition = v.getTag(R.string.saved_card_adapter_back_img) as Int
                    adapterItemTypeCallback.onAdapterItemTypeClick("BackCard", backPosition)
                }
                R.id.ivMore -> {
                    // The plain tag is read as Int, matching the setTag(position) call in
                    // onBindViewHolder.
                    val morePosition = v.tag as Int
                    onPopUpMenuClickListener(context, v, morePosition)
                }
                else -> {
                }
            }
        }
    }
}
