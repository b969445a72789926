/*
 * Shows each FormatShapeClass in the list as a row with its icon and name, and reports a tap back
 * as that row's index. onBindViewHolder writes the bound position into the tag of the row
 * container, the image and the text. The holder's shared click handler reads that tag and hands it
 * to formatShapeItemCallback. The adapter only reads the list and never changes it.
 */
package business.visiting.card.maker.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import business.visiting.card.maker.R
import business.visiting.card.maker.interfaces.FormatShapeItemCallback
import business.visiting.card.maker.pojo.FormatShapeClass

class FormatShapeAdapter(private val context: Context, private val formatShapeArrayList: ArrayList<FormatShapeClass>, private val formatShapeItemCallback: FormatShapeItemCallback) : RecyclerView.Adapter<FormatShapeAdapter.AdapterViewHolder>() {

    /**
     * The holder listens on all three views, so a tap on any part of a row has the same effect.
     */
    inner class AdapterViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val llMain: LinearLayout = view.findViewById(R.id.llMain)
        val imgItem: AppCompatImageView = view.findViewById(R.id.imgItem)
        val tvItem: AppCompatTextView = view.findViewById(R.id.tvItem)

        init {
            llMain.setOnClickListener(this)
            imgItem.setOnClickListener(this)
            tvItem.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.llMain, R.id.imgItem, R.id.tvItem -> {
                    // The tag holds the position from the latest bind, so tapping the text of the
                    // third row passes 2.
                    formatShapeItemCallback.onFormatShapeItemCallback(v.tag as Int)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_format_shape_list, parent, false)
        return AdapterViewHolder(view)
    }

    override fun onBindViewHolder(holder: AdapterViewHolder, position: Int) {
        val fsc: FormatShapeClass = formatShapeArrayList[position]

        holder.imgItem.setImageDrawable(fsc.icon)
        holder.tvItem.text = fsc.name

        // All three views get the same position because any of them can be the clicked view.
        // Rebinding a recycled holder overwrites the earlier index.
        holder.llMain.tag = position
        holder.imgItem.tag = position
        holder.tvItem.tag = position
    }

    override fun getItemCount() = formatShapeArrayList.size

}
