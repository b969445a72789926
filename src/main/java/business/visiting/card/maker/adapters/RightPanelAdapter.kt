/*
 * Shows RightPanelClass entries as a single-select menu. The selected entry gets a light blue
 * rounded background and a dark-blue tint on icon and text. Every other entry is grey with no
 * background. A tap reads the row's position tag, passes it to adapterItemCallback, then clears
 * isSelected on every entry, sets it on the tapped one and redraws the list. The selection lives
 * in the list's own objects, so whoever passed in this ArrayList sees the flags change.
 */
package business.visiting.card.maker.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import business.visiting.card.maker.R
import business.visiting.card.maker.interfaces.AdapterItemCallback
import business.visiting.card.maker.pojo.RightPanelClass

class RightPanelAdapter(private val context: Context, private val rightPanelClassArrayList: ArrayList<RightPanelClass>, private val adapterItemCallback: AdapterItemCallback) : RecyclerView.Adapter<RightPanelAdapter.AdapterViewHolder>() {

    inner class AdapterViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Colours and the background drawable are looked up once per holder when it is created,
         * not on every bind.
         */
        val colorGrey: Int = ContextCompat.getColor(context, R.color.colorGrey)
        val colorThemeBlue: Int = ContextCompat.getColor(context, R.color.colorDarkBlue)
        val drawableBackBlue: Drawable? = ContextCompat.getDrawable(context, R.drawable.rounded_corner_back_very_light_blue)

        val llMain: LinearLayout = view.findViewById(R.id.llMain)
        val ivItem: AppCompatImageView = view.findViewById(R.id.ivItem)
        val tvItem: AppCompatTextView = view.findViewById(R.id.tvItem)

        init {
            llMain.setOnClickListener(this)
            ivItem.setOnClickListener(this)
            tvItem.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // All three ids read the same position tag. Any other id yields -1, which the check
            // below treats as no item.
            val pos: Int = when (v!!.id) {
                R.id.llMain -> {
                    v.tag as Int
                }
                R.id.ivItem -> {
                    v.tag as Int
                }
                R.id.tvItem -> {
                    v.tag as Int
                }
                else -> {
                    -1
                }
            }
            if (pos != -1) {
                adapterItemCallback.onAdapterItemClick(pos)
                // The callback runs before the flags are updated. While it runs, the previously
                // selected entry is still the one marked.
                updateSelectedAndNotify(pos)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_right_panel_list, parent, false)
        return AdapterViewHolder(view)
    }

    override fun onBindViewHolder(holder: AdapterViewHolder, position: Int) {

        val rpc: RightPanelClass = rightPanelClassArrayList[position]

        // Both branches set the background, the tint and the text colour, so a recycled holder
        // keeps nothing from its last row. For example, a holder that showed selected item 0 and
        // is rebound to unselected item 3 gets a null background and grey.
        if (rpc.isSelected) {
            holder.llMain.background = holder.drawableBackBlue
            holder.ivItem.setColorFilter(holder.colorThemeBlue)
            holder.tvItem.setTextColor(holder.colorThemeBlue)
        } else {
            holder.llMain.background = null
            holder.ivItem.setColorFilter(holder.colorGrey)
            holder.tvItem.setTextColor(holder.colorGrey)
        }

        holder.tvItem.text = rpc.name
        holder.ivItem.setImageDrawable(rpc.icon)

        // Every clickable view carries the position, because onClick may receive any of them.
        holder.llMain.tag = position
        holder.ivItem.tag = position
        holder.tvItem.tag = position
    }

    override fun getItemCount() = rightPanelClassArrayList.size

    // Marks only the item at mPos as selected and redraws the list
    private fun updateSelectedAndNotify(mPos: Int) {
        val rpcListSize = rightPanelClassArrayList.size

        // Clearing every flag first leaves exactly one entry selected afterwards, even if the old
        // selection is unknown.
        for (i: Int in 0 until rpcListSize) {
            rightPanelClassArrayList[i].isSelected = false
        }

        rightPanelClassArrayList[mPos].isSelected = true

        // A full refresh rebinds every visible row. Both the old and the new selected rows need
        // new colours, and the old row's index is not tracked.
        notifyDataSetChanged()
    }
}
