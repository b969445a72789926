/*
 * Shows text-alignment choices as a RecyclerView list of icon-and-label cells and reports the
 * tapped row's index to an AlignTextItemCallback. onBindViewHolder fills each cell from the
 * AlignTextClass at that position and stores the position as a tag on the row layout and on both
 * child views. Each view holder's click handler reads that tag back and passes it to the callback,
 * so a tap anywhere in a cell yields the same index.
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
import business.visiting.card.maker.interfaces.AlignTextItemCallback
import business.visiting.card.maker.pojo.AlignTextClass

class AlignTextAdapter(
    private val context: Context,
    private val alignTextClassArrayList: ArrayList<AlignTextClass>,
    private val alignTextItemCallback: AlignTextItemCallback
) : RecyclerView.Adapter<AlignTextAdapter.AdapterViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterViewHolder {
        return AdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.cell_align_text_list,
                parent,
                false
            )
        )
    }

    /**
     * Tags must be reset on every bind because holders are recycled for other positions and
     * onClick reads the index only from the tag; for example, a holder rebound at position 3
     * reports 3 from then on.
     */
    override fun onBindViewHolder(holder: AdapterViewHolder, position: Int) {

        val atc = alignTextClassArrayList[position]

        holder.imgItem.setImageDrawable(atc.icon)
        holder.tvItem.text = atc.name
        holder.llMain.tag = position
        holder.imgItem.tag = position
        holder.tvItem.tag = position

    }

    override fun getItemCount(): Int {
        return alignTextClassArrayList.size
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
         * One listener serves all three views, so the branches differ only by id. A click from a
         * view with any other id does nothing. The cast to Int needs onBindViewHolder to have set
         * the tag first.
         */
        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.llMain -> alignTextItemCallback.onAlignTextItemCallback((v.tag as Int))
                R.id.imgItem -> alignTextItemCallback.onAlignTextItemCallback((v.tag as Int))
                R.id.tvItem -> alignTextItemCallback.onAlignTextItemCallback((v.tag as Int))
            }
        }
    }
}
