/*
 * Shows a list of payment records for the user. setupViews fills in the title bar and wires the
 * back button to finish the screen. loadData fetches the records through load and thenGetData,
 * then hands them to initAdapter. payHistoryList holds the latest fetched records and is what the
 * adapter receives each time. On the first result, initAdapter builds the adapter and attaches it
 * to the RecyclerView. Later results only replace the adapter's data.
 */
package com.bridaro.businesstreasure.activity

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.base.BaseActivity
import com.bridaro.businesstreasure.bean.PayHistoryResp
import com.bridaro.businesstreasure.utils.extensions.load
import com.bridaro.businesstreasure.utils.extensions.thenGetData

class PayHistoryActivity : BaseActivity() {
    private var payHistoryAdapter: PayHistoryAdapter? = null
    private var payHistoryList: ArrayList<PayHistoryResp> = arrayListOf()
    override fun initView(): Int {
        return R.layout.activity_pay_history
    }

    override fun setupViews() {
        findViewById<AppCompatTextView>(R.id.tv_title_left).text = "充值记录"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    private fun initAdapter() {
        // The RecyclerView's layout manager and adapter are set only once. After that, a new load
        // only swaps the data through setList, so neither is rebuilt.
        if (payHistoryAdapter != null) {
            payHistoryAdapter?.setList(payHistoryList)
        } else {
            payHistoryAdapter = PayHistoryAdapter(R.layout.item_pay_history, payHistoryList)
            val layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rv_pay_history).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.rv_pay_history).adapter = payHistoryAdapter
        }
    }

    override fun loadData() {
        load { loadPayHistory() }.thenGetData {
            // A null result leaves both the previous list and the screen unchanged.
            it?.let {
                // The new list replaces the field before initAdapter runs, because initAdapter
                // reads payHistoryList for both building and refreshing.
                payHistoryList = it as ArrayList<PayHistoryResp>
                initAdapter()
            }
        }
    }

    class PayHistoryAdapter(layoutResId: Int, data: MutableList<PayHistoryResp>? = null) :
        BaseQuickAdapter<PayHistoryResp, BaseViewHolder>(layoutResId, data) {
        override fun convert(holder: BaseViewHolder, item: PayHistoryResp) {
            holder.setText(com.PouYY.CaeRU.R.id.tv_title, item.goodsName)
            holder.setText(R.id.tv_time, item.buyTime)
            // The price gets the currency sign in front and 元 after it, so a price of 30 shows as
            // ￥30元.
            holder.setText(R.id.tv_price, "￥${item.price}元")
            holder.setText(R.id.tv_status, item.payStatusName)
        }
    }
}
