/*
 * Shows a list of TextStyleClass items, drawing each row in that item's own typeface and
 * highlighting the item whose isSelected flag is set. A tap on a row's card or its text reads the
 * row position from the view tag and reports it to the TextStyleItemCallback. It then marks only
 * that item selected and redraws every row. The list is held by reference and not copied, so the
 * selection flags written here are seen by whoever passed the list in.
 */
package business.visiting.card.maker.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import business.visiting.card.maker.R
import business.visiting.card.maker.interfaces.TextStyleItemCallback
import business.visiting.card.maker.pojo.TextStyleClass
import java.util.ArrayList

@Suppress("DEPRECATION")
class TextStyleListAdapter(private val context: Context, private val textStyleClassArrayList: ArrayList<TextStyleClass>, private val textStyleItemCallback: TextStyleItemCallback) : RecyclerView.Adapter<TextStyleListAdapter.AdapterViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_font_list, parent, false)
        return AdapterViewHolder(view)
    }

    override fun onBindViewHolder(holder: AdapterViewHolder, position: Int) {
        val tsc: TextStyleClass = textStyleClassArrayList[position]
        holder.tvTextStyle.typeface = tsc.fontTypeFace
        // Both branches set all four properties because RecyclerView reuses holders, and a
        // recycled row would otherwise keep the highlight of the item it showed before.
        if (tsc.isSelected) {
            holder.tvTextStyle.background = ContextCompat.getDrawable(context, R.drawable.rounded_corner_back_theme_15_dp)
            holder.tvTextStyle.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
            holder.cvMain.cardElevation = context.resources.getDimension(R.dimen.five_dp)
            holder.cvMain.radius = context.resources.getDimension(R.dimen.fifteen_dp)
        } else {
            holder.tvTextStyle.background = null
            holder.tvTextStyle.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            holder.cvMain.cardElevation = context.resources.getDimension(R.dimen.zero_dp)
            holder.cvMain.radius = context.resources.getDimension(R.dimen.zero_dp)
        }
        // The bound position is stored on both clickable views so the click handler can read it
        // back; notifyDataSetChanged rebinds every row, which refreshes these tags.
        holder.cvMain.tag = position
        holder.tvTextStyle.tag = position
    }

    override fun getItemCount(): Int {
        return textStyleClassArrayList.size
    }

    /**
     * Clears every flag before setting one, so at most one item stays selected. With three items
     * and index 0 selected, a tap on index 2 leaves the flags false, false, true. An mPos outside
     * 0 until size throws IndexOutOfBoundsException after the flags are already cleared.
     */
    private fun updateSelectedAndNotify(mPos: Int) {
        for (i in 0 until textStyleClassArrayList.size) {
            textStyleClassArrayList[i].isSelected = false
        }
        textStyleClassArrayList[mPos].isSelected = true
        notifyDataSetChanged()
    }

    inner class AdapterViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val cvMain: CardView = view.findViewById(R.id.cvMain)
        val tvTextStyle: AppCompatTextView = view.findViewById(R.id.tvTextStyle)

        init {
            cvMain.setOnClickListener(this)
            tvTextStyle.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.tvTextStyle, R.id.cvMain -> {
                    // The cast holds because onBindViewHolder stored an Int tag on both views.
                    val intItemPos = v.tag as Int
                    textStyleItemCallback.onTextStyleItemCallback(intItemPos)
                    // The callback runs before the list flags change, so at that moment the
                    // previously selected item is still marked.
                    updateSelectedAndNotify(intItemPos)
                }
            }
        }
    }
}
