/*
 * Shows a list of text-format options, each an icon above a name, and reports the tapped option's
 * position to FormatTextItemCallback. Binding copies the icon and name from FormatTextClass and
 * writes the row position into the plain tag of the container, the icon and the label. Each of
 * these three views then raises the same callback with that position.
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
import business.visiting.card.maker.interfaces.FormatTextItemCallback
import business.visiting.card.maker.pojo.FormatTextClass

import java.util.ArrayList

class TextAlignAdapter(
    private val context: Context,
    private val formatTextClassArrayList: ArrayList<FormatTextClass>,
    private val formatTextItemCallback: FormatTextItemCallback
) :
    RecyclerView.Adapter<TextAlignAdapter.AdapterViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_format_text_list, parent, false)
        return AdapterViewHolder(view)
    }

    /**
     * The icon and name come straight from the list item, so changing an entry shows up only after
     * the adapter is notified and the row is rebound.
     */
    override fun onBindViewHolder(holder: AdapterViewHolder, position: Int) {
        val formatTextClass = formatTextClassArrayList[position]
        holder.imgItem.setImageDrawable(formatTextClass.icon)
        holder.tvItem.text = formatTextClass.name

        // All three views get the same position, so a tap anywhere on the row gives one index. For
        // example, tapping the label on row 2 calls onFormatTextItemCallback(2).
        holder.llMain.tag = position
        holder.imgItem.tag = position
        holder.tvItem.tag = position
    }

    override fun getItemCount(): Int {
        return formatTextClassArrayList.size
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
         * The non-null assertion and the Int cast rely on this listener being attached only to
         * views whose tag onBindViewHolder has already set.
         */
        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.llMain, R.id.imgItem, R.id.tvItem -> {
                    val llPosition = v.tag as Int
                    formatTextItemCallback.onFormatTextItemCallback(llPosition)
                }
                else -> {
                }
            }
        }
    }

}
