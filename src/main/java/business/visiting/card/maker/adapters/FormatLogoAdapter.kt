/*
 * Lists logo-format options as icon-and-label cells and sends the position of the tapped cell to a
 * FormatLogoItemCallback. Binding takes the icon and name from the FormatLogoClass at that
 * position and tags the row layout, image and label with the position. Each holder is the click
 * listener for those three views and recovers the index from the clicked view's tag before calling
 * back.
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
import business.visiting.card.maker.interfaces.FormatLogoItemCallback
import business.visiting.card.maker.pojo.FormatLogoClass

class FormatLogoAdapter(
    private val context: Context,
    private val formatLogoClassArrayList: ArrayList<FormatLogoClass>,
    private val formatLogoItemCallback: FormatLogoItemCallback
) : RecyclerView.Adapter<FormatLogoAdapter.AdapterViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterViewHolder {
        return AdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.cell_format_logo_list,
                parent,
                false
            )
        )
    }

    /**
     * Re-tagging on each bind keeps recycled holders reporting their current position; for
     * example, a holder moved from position 1 to position 4 then sends 4.
     */
    override fun onBindViewHolder(holder: AdapterViewHolder, position: Int) {

        val flc = formatLogoClassArrayList[position]

        holder.imgItem.setImageDrawable(flc.icon)
        holder.tvItem.text = flc.name
        holder.llMain.tag = position
        holder.imgItem.tag = position
        holder.tvItem.tag = position

    }

    override fun getItemCount(): Int {
        return formatLogoClassArrayList.size
    }

    inner class AdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        val llMain: LinearLayout = itemView.findViewById(R.id.llMain)
        val imgItem: AppCompatImageView = itemView.findViewById(R.id.imgItem)
        val tvItem: AppCompatTextView = itemView.findViewById(R.id.tvItem)

        init {
            llMain.setOnClickListener(this)
            imgItem.setOnClickListener(this)
            tvItem.setOnClickListener(this)
        }

        /**
         * Every branch calls the callback with the same tag value, so the part of the cell that
         * was tapped does not matter. A click from any other id is ignored, and the Int cast needs
         * the tag to have been set by onBindViewHolder.
         */
        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.llMain -> formatLogoItemCallback.onFormatLogoItemCallback((v.tag as Int))
                R.id.imgItem -> formatLogoItemCallback.onFormatLogoItemCallback((v.tag as Int))
                R.id.tvItem -> formatLogoItemCallback.onFormatLogoItemCallback((v.tag as Int))
            }
        }
    }
}
