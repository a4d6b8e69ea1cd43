/*
 * Shows the signed-in user's cards as pages of a ViewPager2 and lets the user add, edit or share
 * one. getCardList fetches the list on every resume and on lazy load, rebuilds cardList and a
 * matching list of page factories for CardPageAdapter, then switches between the card layout and
 * the empty layout. Adding and editing share one bottom sheet form that is built on first use.
 * Picking an avatar goes through photoResultLauncher, dealWithPhoto and uploadImage, which leave
 * the returned URL in photoUrl. The Next button reads the form, validates it and passes the card
 * to the step-two activity, while select records the current page that edit, share and Next use as
 * an index into cardList.
 */
package com.bridaro.businesstreasure.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.activity.ScanQrCodeActivity
import com.bridaro.businesstreasure.activity.startAddCardStep2Activity
import com.bridaro.businesstreasure.activity.startShareCardActivity
import com.bridaro.businesstreasure.adapter.CardPageAdapter
import com.bridaro.businesstreasure.base.BaseFragment
import com.bridaro.businesstreasure.bean.CardInfoBean
import com.bridaro.businesstreasure.utils.LoopTransformer
import com.bridaro.businesstreasure.utils.PrefUtils
import com.bridaro.businesstreasure.utils.extensions.refreshData
import com.bridaro.businesstreasure.utils.extensions.getContent
import com.bridaro.businesstreasure.utils.extensions.setContent
import com.bridaro.businesstreasure.utils.extensions.load
import com.bridaro.businesstreasure.utils.extensions.thenGetData
import com.bridaro.businesstreasure.utils.extensions.thenGetDataWithFinally
import com.bridaro.businesstreasure.utils.extensions.loadAvatarImageUrl
import com.bridaro.businesstreasure.utils.extensions.image2Base64
import com.bridaro.businesstreasure.utils.extensions.showToast
import kotlinx.android.synthetic.main.fragment_my_card.*

class MyCardFragment : BaseFragment() {
    override fun initView(): Int {
        return R.layout.fragment_my_card
    }

    // Holds one factory per fetched card, in the order of the response, so the adapter can build
    // each page's fragment on demand. It is cleared and refilled on each fetch.
    private val cardFragmentList = arrayListOf<() -> Fragment>()

    private var cardPageAdapter: CardPageAdapter? = null
    private var addCardImageView: ImageView? = null
    private var mBottomSheetView: View? = null
    private var mBottomSheetDialog: BottomSheetDialog? = null

    // Index of the page last reported by onPageSelected. Edit, share and the Next button use it as
    // an index into cardList.
    private var select: Int = 0

    private var photoResultLauncher: ActivityResultLauncher<Intent>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result launcher has to be registered before the fragment starts, which is why this
        // happens in onCreate. Only an OK result with a non-null image URI reaches dealWithPhoto.
        // A missing URI shows a toast, and a cancelled pick does nothing.
        photoResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    val data = it.data?.data
                    if (data == null) {
                        showToast("未获取到图片")
                        return@registerForActivityResult
                    }
                    dealWithPhoto(data)
                }
            }
    }


    override fun setupViews() {
        setAdapter()
        setOnClick()
    }

    override fun onResume() {
        super.onResume()
        getCardList()
    }

    override fun lazyLoadData() {
        getCardList()
    }

    private fun setAdapter() {
        val activity = activity ?: return
        cardPageAdapter = CardPageAdapter(activity)
        vp_card.adapter = cardPageAdapter
        // Keeps three pages on each side of the current one laid out, so neighbouring cards exist
        // while the page transformer positions them.
        vp_card.offscreenPageLimit = 3
        vp_card.setPageTransformer(LoopTransformer())
        vp_card.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                select = position
            }

        })
        // A tapped page opens the share screen for the card at that position, which is read from
        // cardList at the moment of the tap.
        cardPageAdapter?.setPageOnClickListener { position: Int ->
            startShareCardActivity(activity, cardList[position])
        }

    }

    // The add entry points set isAdd to true and edit sets it to false. The Next button reads this
    // flag later to decide between a blank card and a copy of the selected card.
    private fun setOnClick() {
        rl_add_card.setOnClickListener {
            isAdd = true
            addCardClick()
        }
        tv_add_card.setOnClickListener {
            isAdd = true
            addCardClick()
        }
        tv_edit.setOnClickListener {
            isAdd = false
            editCard()
        }
        tv_share.setOnClickListener {
            shareCard()
        }

        ll_qr.setOnClickListener {
            startActivity(Intent(mactivity, ScanQrCodeActivity::class.java))
        }
    }

    // Remembers which ImageView receives the preview, then starts the system picker for any image
    // type. The result comes back through the launcher registered in onCreate.
    private fun uploadImageClick(ivAvatar: ImageView) {
        addCardImageView = ivAvatar
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*" //选择图片
        photoResultLauncher?.launch(intent)
    }

    // Checks the required fields in the order avatar, name, position, phone, and stops at the
    // first one that is null or empty, showing a toast for that field. Email, company and the wx
    // name are not checked. Example: a card with an avatar URL but a blank name fails at the name
    // check and returns false.
    private fun verificationCardInfo(cardInfo: CardInfoBean): Boolean {
        if (cardInfo.imgUrl.isNullOrEmpty()) {
            showToast("头像必填")
            return false
        }
        if (cardInfo.userName.isNullOrEmpty()) {
            showToast("姓名必填")
            return false
        }
        if (cardInfo.postName.isNullOrEmpty()) {
            showToast("职务必填")
            return false
        }
        if (cardInfo.phone.isNullOrEmpty()) {
            showToast("手机号码必填")
            return false
        }

        return true

    }

    // Shows the picked image in the remembered view straight away, then encodes it to base64 and
    // uploads it. The context comes from that view, so nothing is encoded if no view was
    // remembered.
    private fun dealWithPhoto(imageUri: Uri) {
        addCardImageView?.loadAvatarImageUrl(imageUri)
        addCardImageView?.context?.let { context ->
            image2Base64(context, imageUri) {
                uploadImage(it)
            }
        }


    }

    // Avatar URL for the form. initBottomSheetViewData seeds it from the card, a successful upload
    // replaces it, and the Next button copies it into the card.
    private var photoUrl: String = ""
    private fun uploadImage(base64: String) {
        // Sends the stored token as uuid and wraps the base64 text in a PNG data URI prefix,
        // whatever format the picked image has.
        val requestData = hashMapOf(
            "uuid" to PrefUtils.getString("token", ""),
            "base64Imager" to "data:image/png;base64,$base64"
        )

        load { uploadImageRequest(requestData) }
            .thenGetData {
                // photoUrl is replaced only when the response has a non-empty img entry. Otherwise
                // it keeps its previous value and a toast is shown.
                it?.get("img").apply {
                    if (this.isNullOrEmpty()) {
                        showToast("图片上传失败")
                    } else
                        photoUrl = this

                }
            }
    }

    private var isAdd: Boolean = false
    // Reuses the dialog when it already exists, resetting the form with a blank card before
    // showing it. On first use, initBottomSheetDialog builds and shows the dialog, and the form is
    // reset afterwards.
    private fun addCardClick() {

        mBottomSheetDialog?.let {
            initBottomSheetViewData(CardInfoBean())
            it.show()
            return
        }

        initBottomSheetDialog()
        initBottomSheetViewData(CardInfoBean())
    }

    // Inflates the first-step form into a new bottom sheet and makes the sheet's container
    // transparent so the layout's own background shows. It then shows the sheet and wires the
    // buttons. It is only reached while mBottomSheetDialog is null, and later opens reuse that
    // dialog.
    private fun initBottomSheetDialog() {
        mBottomSheetDialog = BottomSheetDialog(mactivity)
        mBottomSheetView = layoutInflater.inflate(R.layout.dialog_add_card_step1, null)
        mBottomSheetDialog?.setContentView(mBottomSheetView!!)
        mBottomSheetDialog?.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            ?.run {
                setBackgroundColor(android.graphics.Color.TRANSPARENT)
            }
        mBottomSheetDialog?.show()
        mBottomSheetView?.run {
            this.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
                mBottomSheetDialog?.dismiss()
            }

            this.findViewById<TextView>(R.id.tv_next).setOnClickListener {
                // In edit mode this edits a copy of the page last reported by onPageSelected, so
                // a rejected edit leaves the shown card as it was.
                val bean = if (isAdd) CardInfoBean() else cardList[select].clone()
                bean.imgUrl = photoUrl
                bean.userName = this.findViewById<EditText>(R.id.et_name).getContent()
                bean.postName = this.findViewById<EditText>(R.id.et_position).getContent()
                bean.phone = this.findViewById<EditText>(R.id.et_phone).getContent()
                bean.email = this.findViewById<EditText>(R.id.et_email).getContent()
                bean.companyName = this.findViewById<EditText>(R.id.et_company).getContent()
                bean.wxName = this.findViewById<EditText>(R.id.et_vx).getContent()
                if (verificationCardInfo(bean)) {
                    context?.let {
                        mBottomSheetDialog?.dismiss()
                        startAddCardStep2Activity(it, bean)
                    }
                }

            }

            this.findViewById<ImageView>(R.id.iv_avatar).setOnClickListener {
                uploadImageClick(this.findViewById(R.id.iv_avatar))
            }

            // Both avatar views start the picker with iv_avatar as the preview target.
            this.findViewById<ImageView>(R.id.iv_avatar_bn).setOnClickListener {
                uploadImageClick(this.findViewById(R.id.iv_avatar))
            }
        }
    }


    // Cards from the last fetch, indexed the same way as select and the pager positions.
    internal var cardList = arrayListOf<CardInfoBean>()

    private fun getCardList() {
        val token = PrefUtils.getString("token", "")


        // The first block clears and refills cardList and cardFragmentList from the response. The
        // second block is passed as the finally action: it gives the factories to the adapter and
        // swaps rl_card and rl_empty. Example: a null list clears both lists and skips the
        // forEach, so the factory list is empty and the empty layout is shown.
        load { getCardListRequest(token) }.thenGetDataWithFinally({
            cardFragmentList.clear()
            cardList.clear()
            cardList.refreshData(it)

            it?.forEach { cardInfo ->
                cardFragmentList.add { cardItemFragment(cardInfo) }
            }

        }, {
            cardPageAdapter?.setFragments(cardFragmentList)
            if (cardFragmentList.isEmpty()) {
                rl_card?.visibility = View.GONE
                rl_empty?.visibility = View.VISIBLE
            } else {
                rl_card?.visibility = View.VISIBLE
                rl_empty?.visibility = View.GONE
            }
        })


    }

    private fun initBottomSheetViewData(cardInfo: CardInfoBean) {
        // The form starts from the card's current avatar, so an unchanged avatar is kept
        photoUrl = cardInfo.imgUrl ?: ""
        // Loads the card's avatar into the form preview. For a blank card this passes a null URL.
        mBottomSheetView?.findViewById<ImageView>(R.id.iv_avatar)
            ?.loadAvatarImageUrl(cardInfo.imgUrl)
        mBottomSheetView?.findViewById<EditText>(R.id.et_name).setContent(cardInfo.userName)
        mBottomSheetView?.findViewById<EditText>(R.id.et_position).setContent(cardInfo.postName)
        mBottomSheetView?.findViewById<EditText>(R.id.et_phone).setContent(cardInfo.phone)
        mBottomSheetView?.findViewById<EditText>(R.id.et_email).setContent(cardInfo.email)
        mBottomSheetView?.findViewById<EditText>(R.id.et_company).setContent(cardInfo.companyName)
        mBottomSheetView?.findViewById<EditText>(R.id.et_vx).setContent(cardInfo.wxName)


    }

    // Opens the form filled from cardList[select]. Unlike add, the existing dialog is shown before
    // its fields are filled.
    private fun editCard() {
        mBottomSheetDialog?.let {
            it.show()
            initBottomSheetViewData(cardList[select])
            return
        }

        initBottomSheetDialog()
        initBottomSheetViewData(cardList[select])

    }


    // Shares whichever card the pager last reported as selected.
    private fun shareCard() {
        startShareCardActivity(mactivity, cardList[select])
    }


}
