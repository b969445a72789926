/*
 * Shows a row of color swatches, tracks a single selected swatch and reports taps to a
 * ColorItemTypeCallback along with the viewType string given at construction. onBindViewHolder
 * tints each swatch with its colorValue, draws the outer and inner rings with the selected or
 * unselected color pair, and stores the position as a tag on all three views. A tap reads that
 * tag, notifies the callback, then moves the isSelected flag to the tapped item and rebinds the
 * whole list.
 */
package business.visiting.card.maker.adapters

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import business.visiting.card.maker.R
import business.visiting.card.maker.interfaces.ColorItemTypeCallback
import business.visiting.card.maker.pojo.ColorClass

class ColorListAdapter(
    private val context: Context,
    private val colorClassArrayList: ArrayList<ColorClass>,
    private val viewType: String,
    private val colorItemTypeCallback: ColorItemTypeCallback
) : RecyclerView.Adapter<ColorListAdapter.AdapterViewHolder>() {

    /**
     * The Int viewType parameter here shadows the String property; onClick passes the String one
     * to the callback.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterViewHolder {
        return AdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.cell_color_list,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: AdapterViewHolder, position: Int) {

        val cc = colorClassArrayList[position]

        (holder.imgColor.background as GradientDrawable).setColor(cc.colorValue)

        // Selected and unselected swap the two colors: selected gives an outer ring of
        // colorDefaultCircle with white inside, unselected the reverse. Every background used here
        // must be a GradientDrawable, or the cast throws.
        if (cc.isSelected) {
            (holder.llMain.background as GradientDrawable).setColor(holder.colorDefaultCircle)
            (holder.llChild.background as GradientDrawable).setColor(holder.colorWhite)
        } else {
            (holder.llMain.background as GradientDrawable).setColor(holder.colorWhite)
            (holder.llChild.background as GradientDrawable).setColor(holder.colorDefaultCircle)
        }

        holder.llMain.tag = position
        holder.llChild.tag = position
        holder.imgColor.tag = position

    }

    override fun getItemCount(): Int {
        return colorClassArrayList.size
    }

    inner class AdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        val llMain: LinearLayout = itemView.findViewById(R.id.llMain)
        val llChild: LinearLayout = itemView.findViewById(R.id.llChild)
        val imgColor: AppCompatImageView = itemView.findViewById(R.id.imgColor)
        /**
         * Both ring colors are resolved once per holder from the adapter's context, so binding
         * only reads them.
         */
        val colorDefaultCircle = ContextCompat.getColor(context, R.color.colorDefaultCircle)
        val colorWhite = ContextCompat.getColor(context, R.color.colorWhite)

        init {
            llMain.setOnClickListener(this)
            llChild.setOnClickListener(this)
            imgColor.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The value -1 marks a click from a view outside the three ids, which then neither
            // calls back nor changes the selection.
            var mPos = -1
            when (v!!.id) {
                R.id.llMain -> mPos = (v.tag as Int)
                R.id.llChild -> mPos = (v.tag as Int)
                R.id.imgColor -> mPos = (v.tag as Int)
            }
            if (mPos != -1) {
                // The callback runs before the flags change, so while it runs the previously
                // selected item is still marked.
                colorItemTypeCallback.onColorItemClick(viewType, mPos)
                updateSelectedAndNotify(mPos)
            }
        }
    }

    /**
     * Clears every flag and then sets one, so at most one item stays selected. For example, with
     * three colors and mPos 2 the flags become false, false, true, and notifyDataSetChanged
     * redraws all the rings. mPos must be a valid index or the assignment throws.
     */
    private fun updateSelectedAndNotify(mPos: Int) {
        for (i in 0 until colorClassArrayList.size)
            colorClassArrayList[i].isSelected = false

        colorClassArrayList[mPos].isSelected = true
        notifyDataSetChanged()
    }
}
