/*
 * Shows a membership purchase screen: it lists plans fetched from the server, keeps one plan
 * selected and opens a PaymentDialog for it. loadData fetches the rows using the stored token,
 * selects the first row, labels the pay button and builds the adapter. Item clicks move the
 * isChoose flag and chooseType together and rebind the list. The pay button stays inert until a
 * plan has loaded. The payment outcome arrives as a PayResultEvent over EventBus, registered in
 * setupViews and unregistered in onDestroy; success closes the screen, and the message is toasted
 * either way.
 */
package com.bridaro.businesstreasure.activity

import android.content.Intent
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.base.BaseActivity
import com.bridaro.businesstreasure.bean.MemberPayResp
import com.bridaro.businesstreasure.bean.event.PayResultEvent
import com.bridaro.businesstreasure.bean.request.MemberPayReq
import com.bridaro.businesstreasure.dialog.PaymentDialog
import com.bridaro.businesstreasure.utils.PrefUtils
import com.bridaro.businesstreasure.utils.extensions.load
import com.bridaro.businesstreasure.utils.extensions.thenGetData
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import de.greenrobot.event.ThreadMode

class MemberCenterActivity : BaseActivity() {

    /**
     * Replaced as a whole by loadData. Each row's isChoose flag is what PayAdapter reads to draw
     * the highlight.
     */
    private var payList = ArrayList<MemberPayResp.Row>()
    private var payAdapter: PayAdapter? = null
    private var paymentDialog: PaymentDialog? = null
    /**
     * Index into payList of the selected plan, where -1 means nothing is loaded yet. Whenever it
     * is at least 0, that row is the one flagged isChoose.
     */
    private var chooseType: Int = -1
    override fun initView(): Int {
        return R.layout.activity_member_center
    }

    override fun setupViews() {
        // Registration must pair with the unregister in onDestroy, or the bus keeps a reference to
        // this activity.
        EventBus.getDefault().register(this)
        findViewById<AppCompatTextView>(R.id.tv_title_left).setText("会员中心")
        findViewById<AppCompatTextView>(R.id.tv_title_right).setText("充值记录")
        findViewById<AppCompatTextView>(R.id.tv_policy_member).setOnClickListener {
            startActivity(Intent(this,WebViewActivity::class.java).apply {
                putExtra("h5Url", "http://policy.example/policy/vip_policy.html")
            })
        }

        findViewById<AppCompatTextView>(R.id.tv_title_right).setOnClickListener {
            startActivity(Intent(this, PayHistoryActivity::class.java))
        }

        findViewById<AppCompatTextView>(R.id.tv_pay).setOnClickListener {
            // Before any plan has loaded, chooseType is still -1, and showPayDialog would index
            // payList with it, so the click is ignored.
            if (chooseType == -1) return@setOnClickListener
            showPayDialog()
        }

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun loadData() {
        val req = MemberPayReq("shengyb", PrefUtils.getString("token",""))
        thenGetData(load(this) { memberPayRequest(req) }){resp: MemberPayResp? ->
            if (resp != null){
                payList = resp.rows as ArrayList<MemberPayResp.Row>
                // An empty row list leaves chooseType at -1 and builds no adapter, so the list
                // stays empty and the pay button does nothing.
                if (payList.size > 0) {
                    chooseType = 0
                    payList[chooseType].isChoose = true
                    // Label is "¥", then the raw price string, then fixed text; a price of "30"
                    // gives "¥30" followed by that text.
                    findViewById<AppCompatTextView>(R.id.tv_pay).text = ("¥"+payList[chooseType].price + "开通会员")
                    initAdapter()
                }
            }

        }
    }

    private fun showPayDialog() {
        // Clears any earlier dialog first so a fresh one is built for the current selection.
        destroyPayDialog()
        paymentDialog = PaymentDialog(this).apply {
            // The dialog receives the selected row's price and goodsType, read at click time, so
            // it reflects the latest item click.
            initPayAmount(payList[chooseType].price,payList[chooseType].goodsType)
        }
        paymentDialog?.show()
    }

    private fun destroyPayDialog() {
        // Dismisses and drops the reference only when the dialog is showing; a hidden dialog's
        // reference is simply overwritten by the next showPayDialog.
        paymentDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                this.paymentDialog = null
            }
        }
    }

    /**
     * Delivery on the main thread lets finish and Toast be called directly from the handler.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    fun onEventMainThread(payResultEvent: PayResultEvent) {
       if (payResultEvent.success) finish()
        Toast.makeText(this, payResultEvent.msg, Toast.LENGTH_SHORT).show()
    }


    private fun initAdapter(){
        // Once built, the adapter is reused and setList rebinds the rows, which reruns convert and
        // redraws the highlight.
        if (payAdapter != null){
            payAdapter?.setList(payList)
        }else{
            payAdapter = PayAdapter(R.layout.item_member_pay,payList)
            val linearLayoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rv_member_pay).layoutManager = linearLayoutManager
            findViewById<RecyclerView>(R.id.rv_member_pay).adapter = payAdapter
            payAdapter?.setOnItemClickListener { _, _, position ->
                if (chooseType != position){
                    payList[chooseType].isChoose = false
                    chooseType = position
                    payList[position].isChoose = true
                    findViewById<AppCompatTextView>(R.id.tv_pay).text = ("¥"+payList[chooseType].price + "开通会员")
                    initAdapter()
                }
            }
        }
    }

    /**
     * Nested class without inner, so it holds no reference to the activity; the selection logic
     * lives entirely in the activity.
     */
    class PayAdapter(layoutResId: Int, data: MutableList<MemberPayResp.Row>? = null) : BaseQuickAdapter<MemberPayResp.Row, BaseViewHolder>(layoutResId,data){
        override fun convert(holder: BaseViewHolder, item: MemberPayResp.Row) {
            // isChoose alone chooses the gold-stroke background with the checked icon, or the gray
            // background with the unchecked icon.
            if (item.isChoose){
                holder.setBackgroundResource(R.id.rl_member_pay, R.drawable.shape_oval_gold_stroke)
                holder.setBackgroundResource(R.id.tv_member_pay, R.mipmap.icon_member_center_checked)
            }else{
                holder.setBackgroundResource(R.id.rl_member_pay, R.drawable.shape_oval_gray)
                holder.setBackgroundResource(R.id.tv_member_pay, R.mipmap.icon_member_center_unchecked)
            }
            holder.setText(R.id.tv_member_name,item.goodsName)
            holder.setText(R.id.tv_member_desc,item.description)
            holder.setText(R.id.tv_member_price,item.price)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Dismissing here keeps a showing PaymentDialog from outliving the finished activity.
        destroyPayDialog()
    }
}
