/*
 * Shows one list of DataItems in a ListView, taking the list through its arguments bundle and
 * binding it with OptionListAdapter.
 */
package com.torrora.android.sdk.dma

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.torrora.android.sdk.R
import com.torrelia.login.DataItem

class OptionFragment : Fragment() {

    private var dataList: java.util.ArrayList<DataItem>? = null
    private var adapter: OptionListAdapter? = null

    companion object {
        fun newInstance(dataList: java.util.ArrayList<DataItem>): OptionFragment {
            val fragment = OptionFragment()
            val args = Bundle()
            // putParcelableArrayList requires DataItem to be Parcelable. onCreate reads the list
            // back under the same key.
            args.putParcelableArrayList("data_list", dataList)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            dataList = it.getParcelableArrayList("data_list")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.hw_dma_fragment_option, container, false)
        val listView: ListView = view.findViewById(R.id.lv_option)

        // The adapter is created only when the fragment has both an activity and a list; otherwise
        // the list view stays empty and refreshAdapter does nothing.
        activity?.let { activity ->
            dataList?.let { list ->
                adapter = OptionListAdapter(activity, list)
                listView.adapter = adapter
            }
        }
        return view
    }

    /**
     * Called by the activity after consent changes, so the rows re-read the shared value.
     */
    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }
}
