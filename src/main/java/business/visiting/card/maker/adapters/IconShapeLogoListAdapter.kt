/*
 * Fills a grid or list of image cells by loading each IconShapeLogoClass path with Glide. A tap
 * reports the tapped index together with the viewType string given at construction. The index is
 * kept in a keyed tag under R.string.adapter_key_icon_shape_logo. onBindViewHolder writes that tag
 * and onClick reads it, so both must use the same key.
 */
package business.visiting.card.maker.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import business.visiting.card.maker.R
import business.visiting.card.maker.interfaces.AdapterItemTypeCallback
import business.visiting.card.maker.pojo.IconShapeLogoClass

import com.bumptech.glide.Glide

class IconShapeLogoListAdapter(private val context: Context, private val iconShapeLogoClassArrayList: ArrayList<IconShapeLogoClass>, private val viewType: String, private val adapterItemTypeCallback: AdapterItemTypeCallback) : RecyclerView.Adapter<IconShapeLogoListAdapter.AdapterViewHolder>() {

    inner class AdapterViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val imgIcon: AppCompatImageView = view.findViewById(R.id.imgIcon)

        init {
            imgIcon.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (v!!.id == R.id.imgIcon) {
                val pos = v.getTag(R.string.adapter_key_icon_shape_logo) as Int
                // Inside the holder, viewType is the adapter's String property, not the Int
                // parameter of onCreateViewHolder. One callback can therefore tell which list the
                // tap came from.
                adapterItemTypeCallback.onAdapterItemTypeClick(viewType, pos)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_icon_shape_logo_list, parent, false)
        return AdapterViewHolder(view)
    }

    override fun onBindViewHolder(holder: AdapterViewHolder, position: Int) {
        val islc: IconShapeLogoClass = iconShapeLogoClassArrayList[position]
        // Glide loads the image asynchronously into the recycled view. Each rebind starts a load
        // for the new path.
        Glide.with(context).load(islc.path).into(holder.imgIcon)
        // A keyed tag is used here instead of the plain tag, and onClick must read it back with
        // the same key.
        holder.imgIcon.setTag(R.string.adapter_key_icon_shape_logo, position)
    }

    override fun getItemCount() = iconShapeLogoClassArrayList.size

}
