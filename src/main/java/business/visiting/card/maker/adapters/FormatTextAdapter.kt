/*
 * Lists FormatTextClass entries as icon-and-name rows and turns a tap into a call to
 * formatTextItemCallback with the row index. The index travels through view tags. onBindViewHolder
 * stores the position on the container, image and text, and the holder's onClick casts that tag
 * back to Int. A click can only be handled after its row has been bound. The list is read, never
 * modified, here.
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

class FormatTextAdapter(private val context: Context, private val formatTextClassArrayList: ArrayList<FormatTextClass>, private val formatTextItemCallback: FormatTextItemCallback) : RecyclerView.Adapter<FormatTextAdapter.AdapterViewHolder>() {

    /**
     * One listener instance serves the container, the image and the text, so all three report the
     * same row.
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
                    // The tag was set at bind time, so tapping the image of the first row passes
                    // 0.
                    formatTextItemCallback.onFormatTextItemCallback(v.tag as Int)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_format_text_list, parent, false)
        return AdapterViewHolder(view)
    }

    override fun onBindViewHolder(holder: AdapterViewHolder, position: Int) {
        val ftc: FormatTextClass = formatTextClassArrayList[position]

        holder.imgItem.setImageDrawable(ftc.icon)
        holder.tvItem.text = ftc.name

        // The same index goes on every clickable view, since any of them may arrive as v in
        // onClick. Recycling a holder replaces the old value.
        holder.llMain.tag = position
        holder.imgItem.tag = position
        holder.tvItem.tag = position
    }

    override fun getItemCount() = formatTextClassArrayList.size

}
