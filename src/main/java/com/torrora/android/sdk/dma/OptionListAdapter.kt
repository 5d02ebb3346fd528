/*
 * Binds DataItems to list rows, reusing row views through a ViewHolder kept in each view's tag.
 * Every row's checkbox shows and writes the single firebaseConsent value in
 * DMAOptionUI2ConfigActivity, so all rows share one consent state. Rows that have a
 * sub-description get an arrow that expands or collapses it.
 */
package com.torrora.android.sdk.dma

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrelia.login.DataItem

class OptionListAdapter(
    private val context: Context,
    private val dataSource: ArrayList<DataItem>
) : BaseAdapter() {

    /**
     * Taken from the application context rather than the given context, so inflated rows use the
     * application's theme.
     */
    private val inflater: LayoutInflater =
        context.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = dataSource.size

    override fun getItem(position: Int): Any = dataSource[position]

    /**
     * Positions double as ids, so an id stays stable only while the list is unchanged.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder

        if (convertView == null) {
            view = inflater.inflate(R.layout.hw_dma_option_list_item, parent, false)
            holder = ViewHolder()
            holder.titleView = view.findViewById(R.id.tv_title)
            holder.descriptionView = view.findViewById(R.id.tv_desc)
            holder.subDescriptionView = view.findViewById(R.id.tv_desc2)
            holder.moreIcon = view.findViewById(R.id.iv_more)
            holder.checkBox = view.findViewById(R.id.cb_option)
            view.tag = holder
        } else {
            view = convertView
            // A recycled view always carries the holder that was set when it was first inflated.
            holder = convertView.tag as ViewHolder
        }

        val item = getItem(position) as DataItem

        // 设置标题
        holder.titleView?.text = item.title

        // 设置描述
        holder.descriptionView?.text = item.description

        // The checked state is set while a recycled row's old listener is still attached. That
        // listener writes back the value just read (checked gives 1, unchecked gives 0), so
        // consent does not change.
        holder.checkBox?.isChecked = (DMAOptionUI2ConfigActivity.getFirebaseConsent() == 1);
        // A change on any row sets consent for all rows; other visible rows show the new state
        // only after the next notifyDataSetChanged.
        holder.checkBox?.setOnCheckedChangeListener{ buttonView, isChecked ->
            onConsentChanged(buttonView, isChecked)
        }

        // 处理展开/收起功能
        if (TextUtils.isEmpty(item.subDescription)) {
            // TextUtils.isEmpty treats null and an empty string alike, so both hide the arrow and
            // the sub-description.
            holder.moreIcon?.visibility = View.GONE
            holder.subDescriptionView?.visibility = View.GONE
        } else {
            holder.moreIcon?.visibility = View.VISIBLE
            // A recycled row starts collapsed, whatever the item it showed before.
            holder.subDescriptionView?.visibility = View.GONE
            holder.moreIcon?.setImageResource(R.drawable.dma_arrow_down)
            holder.moreIcon?.setOnClickListener { v ->
                toggleDescription(holder, item, v)
            }
        }

        return view
    }

    private companion object {
        fun onConsentChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            DMAOptionUI2ConfigActivity.setFirebaseConsent(if (isChecked) 1 else 0)
        }

        fun toggleDescription(holder: ViewHolder, item: DataItem, v: View) {
            if (holder.subDescriptionView?.visibility == View.VISIBLE) {
                // 收起状态
                holder.subDescriptionView?.visibility = View.GONE
                holder.moreIcon?.setImageResource(R.drawable.dma_arrow_down)
            } else {
                // 展开状态
                holder.subDescriptionView?.visibility = View.VISIBLE
                // The text is set only on expand, so a collapsed row may still hold hidden text
                // from an earlier item.
                holder.subDescriptionView?.text = item.subDescription
                holder.moreIcon?.setImageResource(R.drawable.dma_arrow_up)
            }
        }

    }

    // ViewHolder 模式优化性能
    private class ViewHolder {
        var checkBox: CheckBox? = null
        var titleView: TextView? = null
        var descriptionView: TextView? = null
        var subDescriptionView: TextView? = null
        var moreIcon: ImageView? = null
    }
}
