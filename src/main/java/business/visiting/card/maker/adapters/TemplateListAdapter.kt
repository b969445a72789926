/*
 * Lists card templates in a RecyclerView, showing each template's front and back images together
 * with a premium marker. Binding loads both images through Glide, sets a foreground tint and the
 * crown's visibility from isPremium, and stores the row position in each clickable view. A click
 * on either container layout or either image reads that position back and passes it to
 * AdapterItemCallback. All of these views report the same event, with no hint of which one was
 * tapped.
 */
package business.visiting.card.maker.adapters

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import business.visiting.card.maker.R
import business.visiting.card.maker.interfaces.AdapterItemCallback
import business.visiting.card.maker.pojo.TemplateClass

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList

class TemplateListAdapter(
    private val context: Context,
    private val templateClassArrayList: ArrayList<TemplateClass>,
    private val adapterItemCallback: AdapterItemCallback
) :
    RecyclerView.Adapter<TemplateListAdapter.AdapterViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_template_list, parent, false)
        return AdapterViewHolder(view)
    }

    override fun onBindViewHolder(holder: AdapterViewHolder, position: Int) {
        val templateClass = templateClassArrayList[position]
        try {
            // Unlike saved cards, templates use DiskCacheStrategy.ALL and the memory cache, so
            // repeat scrolling reuses decoded images. The grey colour covers the loading, null and
            // failed cases.
            Glide.with(context).load(templateClass.frontImage).apply(
                RequestOptions()
                    .placeholder(R.color.colorBorderVeryLightGrey)
                    .fallback(R.color.colorBorderVeryLightGrey)
                    .error(R.color.colorBorderVeryLightGrey)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            ).into(holder.imgFront)
            Glide.with(context).load(templateClass.backImage).apply(
                RequestOptions()
                    .placeholder(R.color.colorBorderVeryLightGrey)
                    .fallback(R.color.colorBorderVeryLightGrey)
                    .error(R.color.colorBorderVeryLightGrey)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            ).into(holder.imgBack)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // When isPremium is true, the foreground is the transparent colour and the crown is
        // hidden. Otherwise the colorPremium overlay is drawn over the frame and the crown is
        // shown.
        if (templateClass.isPremium) {
            holder.flMain.foreground = ColorDrawable(
                ContextCompat.getColor(
                    context,
                    R.color.colorFullTransparent
                )
            )
            holder.ivCrown.visibility = View.GONE
        } else {
            holder.flMain.foreground =
                ColorDrawable(ContextCompat.getColor(context, R.color.colorPremium))
            holder.ivCrown.visibility = View.VISIBLE
        }
        // Plain tags on the three containers are what onClick casts to Int for flMain, rlMain and
        // llMain.
        holder.flMain.tag = position
        holder.rlMain.tag = position
        holder.llMain.tag = position

        // The images reuse the saved-card R.string keys for their keyed tags, and onClick reads
        // them with those same keys.
        holder.imgFront.setTag(R.string.saved_card_adapter_front_img, position)
        holder.imgBack.setTag(R.string.saved_card_adapter_back_img, position)
        // The crown gets a tag too, but init attaches no click listener to it.
        holder.ivCrown.tag = position
    }

    override fun getItemCount(): Int {
        return templateClassArrayList.size
    }

    /**
     * Listeners go on five views once, at creation; each bind only refreshes the tags they read.
     */
    inner class AdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val rlMain: RelativeLayout = itemView.findViewById(R.id.rlMain)
        val flMain: FrameLayout = itemView.findViewById(R.id.flMain)
        val llMain: LinearLayout = itemView.findViewById(R.id.llMain)
        val imgFront: AppCompatImageView = itemView.findViewById(R.id.imgFront)
        val imgBack: AppCompatImageView = itemView.findViewById(R.id.imgBack)
        val ivCrown: AppCompatImageView = itemView.findViewById(R.id.ivCrown)

        init {
            rlMain.setOnClickListener(this)
            flMain.setOnClickListener(this)
            llMain.setOnClickListener(this)
            imgFront.setOnClickListener(this)
            imgBack.setOnClickListener(this)
        }

        /**
         * Every branch ends in the same onAdapterItemClick(position); only the way the tag is read
         * differs. An id outside these five falls into the empty else and is ignored.
         */
        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.flMain -> {
                    val toolPosition = v.tag as Int
                    adapterItemCallback.onAdapterItemClick(toolPosition)
                }
                R.id.rlMain, R.id.llMain -> {
                    val rlPosition = v.tag as Int
                    adapterItemCallback.onAdapterItemClick(rlPosition)
                }
                R.id.imgFront -> {
                    val imgFrontpos = v.getTag(R.string.saved_card_adapter_front_img) as Int
                    adapterItemCallback.onAdapterItemClick(imgFrontpos)
                }
                R.id.imgBack -> {
                    val imgbackpos = v.getTag(R.string.saved_card_adapter_back_img) as Int
                    adapterItemCallback.onAdapterItemClick(imgbackpos)
                }
                else -> {
                }
            }
        }
    }

}
