package com.bridaro.businesstreasure.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.base.BaseFragment
import com.bridaro.businesstreasure.bean.BaseResp
import com.bridaro.businesstreasure.bean.PictureTypeItemRes
import com.bridaro.businesstreasure.bean.StoryTypeItemRes
import com.bridaro.businesstreasure.net.ServiceAPI
import com.bridaro.businesstreasure.utils.extensions.load
import com.bridaro.businesstreasure.utils.extensions.refreshData
import com.bridaro.businesstreasure.utils.extensions.thenGetData

/**
 * A list from the server, loaded on every return.
 */
abstract class ItemListFragment<T> : BaseFragment() {
    protected val list = arrayListOf<T>()
    protected abstract val adapter: RecyclerView.Adapter<*>

    protected abstract suspend fun listRequest(): BaseResp<List<T>>

    override fun initView() = R.layout.fragment_item_list

    override fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.rv_list).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        reload()
    }

    fun reload() {
        load { listRequest() }.thenGetData {
            list.refreshData(it)
            adapter.notifyDataSetChanged()
        }
    }
}

/**
 * A list of cases or stories (kind "picture" or "story") that can be collected.
 */
abstract class CollectItemFragment<T>(private val kind: String) : ItemListFragment<T>() {
    /**
     * Tells the server that the item is now collected ("1") or not ("0").
     */
    fun setCollect(id: String?, isCollect: String?) {
        val body = mapOf("uuid" to ServiceAPI.token, "id" to id, "isCollect" to isCollect)
        load { ServiceAPI.apiService.collectAsync(kind, body).await() }.thenGetData {}
    }
}

class CaseItemFragment : CollectItemFragment<PictureTypeItemRes>("picture") {
    override val adapter by lazy { CaseItemAdapter(this, list) }
    override suspend fun listRequest() = ServiceAPI.apiService.pictureListAsync("list", ServiceAPI.token).await()
}

class StoryItemFragment : CollectItemFragment<StoryTypeItemRes>("story") {
    override val adapter by lazy { StoryItemAdapter(this, list) }
    override suspend fun listRequest() = ServiceAPI.apiService.storyListAsync("list", ServiceAPI.token).await()
}

class CollectionCaseItemFragment : CollectItemFragment<PictureTypeItemRes>("picture") {
    override val adapter by lazy { CollectionCaseItemAdapter(this, list) }
    override suspend fun listRequest() = ServiceAPI.apiService.pictureListAsync("collectList", ServiceAPI.token).await()
}

class CollectionStoryItemFragment : CollectItemFragment<StoryTypeItemRes>("story") {
    override val adapter by lazy { CollectionStoryItemAdapter(this, list) }
    override suspend fun listRequest() = ServiceAPI.apiService.storyListAsync("collectList", ServiceAPI.token).await()
}
