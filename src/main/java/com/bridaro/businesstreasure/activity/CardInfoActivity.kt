/*
 * Shows one business card passed in through the intent and lets the viewer share, follow, like or
 * edit it. loadData reads the card and the "type" extra, and bindView draws every visible state
 * from the cardInfo field, so each action changes that field and then calls bindView again. Follow
 * and like actions switch the buttons at once, send a request, flip the stored flag only when the
 * server answers code 200, and then redraw, which restores the earlier buttons when the request
 * fails. Editing runs through a bottom sheet whose avatar is picked from the gallery, uploaded as
 * base64 and kept in photoUrl until Next validates the form and opens the second step.
 */
package com.bridaro.businesstreasure.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.base.BaseActivity
import com.bridaro.businesstreasure.bean.CardInfoBean
import com.bridaro.businesstreasure.utils.PrefUtils
import com.bridaro.businesstreasure.utils.extensions.getContent
import com.bridaro.businesstreasure.utils.extensions.image2Base64
import com.bridaro.businesstreasure.utils.extensions.load
import com.bridaro.businesstreasure.utils.extensions.loadAvatarImageUrl
import com.bridaro.businesstreasure.utils.extensions.setContent
import com.bridaro.businesstreasure.utils.extensions.showToast
import com.bridaro.businesstreasure.utils.extensions.then
import com.bridaro.businesstreasure.utils.extensions.thenGetData
import com.bridaro.businesstreasure.view.CardView

/**
 * Screen state lives in cardInfo and photoUrl, while the dialog, its inflated view and the avatar
 * view are created lazily by editCard and reused afterwards.
 */
class CardInfoActivity : BaseActivity() {
    /*传入参数*/
    // 是给哪个名片点赞关注
    var cardInfo: CardInfoBean? = null

    /*自身参数*/
    // 打开照片展示编辑后的图片
    private var addCardImageView: ImageView? = null

    // 是否从他人名片打开
    private var startOther: Boolean = false

    // 创建一个编辑名片的底部弹窗
    private var mBottomSheetView: View? = null
    /**
     * Built on the first editCard call and kept for later calls, which only refill its fields and
     * show it again.
     */
    private var mBottomSheetDialog: BottomSheetDialog? = null

    // 创建照片返回的配置
    private var photoResultLauncher: ActivityResultLauncher<Intent>? = null

    // 上传后的图片地址
    private var photoUrl: String = ""

    /**
     * 创建页面的时候做的事
     */
    override fun setupViews() {
        // 按钮点击事件设置
        setOnClick()
    }

    /**
     * 加载页面前的准备
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The launcher is registered during creation because the Activity Result API accepts
        // registrations only before the activity is started; the callback ignores any result other
        // than RESULT_OK, so a cancelled pick leaves the avatar and photoUrl unchanged.
        super.onCreate(savedInstanceState)

        // 接收照片返回
        photoResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) {
                    // 拿到图片的uri
                    val uri = result.data?.data
                    // A RESULT_OK result that carries no data URI is reported to the user instead
                    // of reaching dealWithPhoto.
                    if (uri == null) {
                        showToast("未获取到图片")
                        return@registerForActivityResult
                    }
                    // 处理图片
                    dealWithPhoto(uri)
                }
            }
    }

    /**
     * 加载页面时获取 传入参数
     */
    override fun loadData() {
        // as? gives null when the extra is missing or is not a CardInfoBean; the null-safe reads
        // in bindView then hide both follow buttons and both like buttons, because null matches
        // neither 0 nor 1.
        cardInfo = intent.getSerializableExtra("cardInfo") as? CardInfoBean
        // Only the exact string "other" selects the other-person layout; a missing extra counts as
        // the user's own card.
        startOther = "other" == intent.getStringExtra("type")

        //绑定视图
        bindView()
    }

    /**
     * 按钮点击事件设置
     */
    private fun setOnClick() {
        // 返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // 编辑名片
        findViewById<RelativeLayout>(R.id.rl_edit).setOnClickListener {
            editCard()
        }
        // 分享名片
        findViewById<TextView>(R.id.tv_share_my).setOnClickListener {
            shareCard()
        }
        findViewById<TextView>(R.id.tv_share_other).setOnClickListener {
            shareCard()
        }
        // 名片关注
        findViewById<TextView>(R.id.tv_follow_n).setOnClickListener {
            addFollow()
        }
        findViewById<TextView>(R.id.tv_follow_y).setOnClickListener {
            removeFollow()
        }
        // 名片点赞
        findViewById<RelativeLayout>(R.id.rl_like_n).setOnClickListener {
            likeCard()
        }
        findViewById<RelativeLayout>(R.id.rl_like_y).setOnClickListener {
            likeCard()
        }
    }

    /**
     * 数据加载
     */
    private fun bindView() {
        // 名称
        findViewById<TextView>(R.id.tv_title).setContent("${cardInfo?.userName}的名片")
        // 名片
        findViewById<CardView>(R.id.cardview).setData(cardInfo)
        // 名片详情
        findViewById<TextView>(R.id.tv_detail).setContent(cardInfo?.details)
        // 分享名片
        findViewById<View>(R.id.rl_bottom_my)?.visibility = if (!startOther) View.VISIBLE else View.GONE
        // Exactly one of the two bottom bars is shown, chosen by startOther.
        findViewById<View>(R.id.rl_bottom_other)?.visibility = if (startOther) View.VISIBLE else View.GONE
        // 名片关注
        findViewById<View>(R.id.tv_follow_n)?.visibility = if (cardInfo?.isNotice == 0) View.VISIBLE else View.GONE
        // Visibility follows isNotice: 0 shows the follow button, 1 shows the followed button, and
        // any other value hides both.
        findViewById<View>(R.id.tv_follow_y)?.visibility = if (cardInfo?.isNotice == 1) View.VISIBLE else View.GONE
        // 名片点赞
        findViewById<View>(R.id.rl_like_n)?.visibility = if (cardInfo?.isLike == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.rl_like_y)?.visibility = if (cardInfo?.isLike == 1) View.VISIBLE else View.GONE
    }

    /**
     * 编辑名片
     */
    private fun editCard() {
        // Later calls reuse the existing dialog and refill its fields from cardInfo; photoUrl and
        // the listeners stay as the first call left them.
        if (mBottomSheetDialog != null) {
            initBottomSheetViewData()
            mBottomSheetDialog?.show()
            return
        }
        // First call: inflate the form, point addCardImageView at its avatar so picked images
        // preview there, then fill the fields.
        mBottomSheetDialog = BottomSheetDialog(mactivity)
        mBottomSheetView = layoutInflater.inflate(R.layout.dialog_add_card_step1, null)

        // 设置头像ImageView
        addCardImageView = mBottomSheetView?.findViewById(R.id.iv_avatar)
        // The form starts from the card's current avatar, so an unchanged avatar is kept
        photoUrl = cardInfo?.imgUrl ?: ""

        // 设置数据
        initBottomSheetViewData()

        // Without an inflated view there is nothing to attach, so setup stops here, before any
        // listener is wired.
        if (mBottomSheetView == null) return

        // 添加视图
        mBottomSheetDialog?.setContentView(mBottomSheetView!!)

        // 设置背景透明
        mBottomSheetDialog?.window?.findViewById<View>(R.id.design_bottom_sheet)
            ?.setBackgroundColor(Color.TRANSPARENT)

        mBottomSheetDialog?.show()

        // 返回
        mBottomSheetView!!.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Dismissing only hides the dialog; it and its typed input remain for the next
            // editCard call, which overwrites the fields from cardInfo.
            mBottomSheetDialog?.dismiss()
        }

        // 下一步
        mBottomSheetView!!.findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // 收集用户输入的数据
            val cardInfo: CardInfoBean = cardInfo?.clone() ?: CardInfoBean()
            // The avatar always comes from photoUrl: the card's own until an upload succeeds.
            cardInfo.imgUrl = photoUrl
            // Form values overwrite the matching fields of the copy; fields the form does not show
            // keep whatever clone() returned, and a new empty CardInfoBean is used when no card
            // was received.
            cardInfo.userName = mBottomSheetView!!.findViewById<TextView>(R.id.et_name).getContent()
            cardInfo.postName = mBottomSheetView!!.findViewById<TextView>(R.id.et_position)
                .getContent()
            cardInfo.phone = mBottomSheetView!!.findViewById<TextView>(R.id.et_phone).getContent()
            cardInfo.email = mBottomSheetView!!.findViewById<TextView>(R.id.et_email).getContent()
            cardInfo.companyName =
                mBottomSheetView!!.findViewById<TextView>(R.id.et_company).getContent()
            cardInfo.wxName = mBottomSheetView!!.findViewById<TextView>(R.id.et_vx).getContent()

            // 验证数据
            if (verificationCardInfo(cardInfo)) {
                // The sheet's context starts the next screen after the dialog is dismissed; when
                // validation fails the sheet stays open and only the toast from
                // verificationCardInfo appears.
                mBottomSheetView?.context?.let {
                    mBottomSheetDialog?.dismiss()
                    startAddCardStep2Activity(it, cardInfo)
                }
            }

        }

        // 点击图片
        mBottomSheetView!!.findViewById<ImageView>(R.id.iv_avatar).setOnClickListener {
            // Both the avatar and its button pass the same avatar view, so the preview always
            // lands in the form's avatar.
            uploadImageClick(mBottomSheetView!!.findViewById(R.id.iv_avatar))
        }
        mBottomSheetView!!.findViewById<ImageView>(R.id.iv_avatar_bn).setOnClickListener {
            uploadImageClick(mBottomSheetView!!.findViewById(R.id.iv_avatar))
        }
    }

    /**
     * 编辑名片底部弹窗 填入并显示数据
     */
    private fun initBottomSheetViewData() {
        // 加载头像
        mBottomSheetView?.findViewById<ImageView>(R.id.iv_avatar)?.loadAvatarImageUrl(cardInfo?.imgUrl)
        // 设置数据
        mBottomSheetView?.findViewById<TextView>(R.id.et_name).setContent(cardInfo?.userName)
        mBottomSheetView?.findViewById<TextView>(R.id.et_position).setContent(cardInfo?.postName)
        mBottomSheetView?.findViewById<TextView>(R.id.et_phone).setContent(cardInfo?.phone)
        mBottomSheetView?.findViewById<TextView>(R.id.et_email).setContent(cardInfo?.email)
        mBottomSheetView?.findViewById<TextView>(R.id.et_company).setContent(cardInfo?.companyName)
        mBottomSheetView?.findViewById<TextView>(R.id.et_vx).setContent(cardInfo?.wxName)
    }

    /**
     * 验证名片数据
     * @param cardInfo 需要验证的名片信息
     * @return 是否验证通过
     */
    private fun verificationCardInfo(cardInfo: CardInfoBean): Boolean {
        // 校验头像
        if (cardInfo.imgUrl.isNullOrEmpty()) {
            // Checks run in the order avatar, name, position, phone and stop at the first empty
            // one, so a form missing both name and phone shows only the name toast; email, company
            // and wxName are not checked.
            showToast("头像必填")
            return false
        }
        // 校验姓名
        if (cardInfo.userName.isNullOrEmpty()) {
            showToast("姓名必填")
            return false
        }
        // 校验职务
        if (cardInfo.postName.isNullOrEmpty()) {
            showToast("职务必填")
            return false
        }
        // 校验手机号码
        if (cardInfo.phone.isNullOrEmpty()) {
            showToast("手机号码必填")
            return false
        }
        return true
    }

    /**
     * 处理图片：加载图片，上传图片
     * @param imageUri 图片uri
     */
    private fun dealWithPhoto(imageUri: Uri) {
        // 加载图片
        addCardImageView?.loadAvatarImageUrl(imageUri)
        // 转为base64格式并上传
        addCardImageView?.context?.let { context ->
            context.image2Base64(imageUri) {
                // 提交图片
                uploadImage(it)
            }
        }
    }

    /**
     * 选择图片点击事件
     * @param ivAvatar 图片ImageView
     */
    private fun uploadImageClick(ivAvatar: ImageView) {
        // Stored so that the activity-result callback, which has no reference to the view, lets
        // dealWithPhoto show the picked image in it.
        addCardImageView = ivAvatar

        val albumIntent = Intent(Intent.ACTION_PICK)
        albumIntent.type = "image/*"
        photoResultLauncher?.launch(albumIntent)
    }

    /**
     * 图片提交到服务器
     * @param base64 base64图片
     */
    private fun uploadImage(base64: String) {
        // The image is sent as a PNG data URI together with the stored token; when no token is
        // stored, the empty default is sent as uuid.
        val map = hashMapOf(
            "uuid" to PrefUtils.getString("token", ""),
            "base64Imager" to "data:image/png;base64,$base64"
        )
        load {
            uploadImageRequest(map)
        }.thenGetData {
            // photoUrl changes only when the response carries a non-empty "img" value; otherwise
            // only a toast appears and photoUrl keeps its previous value, which Next then submits.
            val imgUrl = it?.get("img")
            if (imgUrl.isNullOrEmpty()) {
                showToast("图片上传失败")
            } else {
                photoUrl = imgUrl
            }
        }
    }

    /**
     * 分享名片
     */
    private fun shareCard() {
        // cardInfo is passed as it stands, including null when no card was received.
        startShareCardActivity(mactivity, cardInfo)
    }

    /**
     * 名片点赞
     */
    private fun likeCard() {
        // 先设置为成功
        findViewById<RelativeLayout>(R.id.rl_like_y)?.visibility =
            if (cardInfo?.isLike == 0) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.rl_like_n)?.visibility =
            if (cardInfo?.isLike == 1) View.VISIBLE else View.GONE

        // 调用函数
        val token = PrefUtils.getString("token", "")
        // The lines above show the opposite of the current isLike before the request. Example:
        // with isLike 0 the liked button appears at once; on code 200 isLike becomes 1 and
        // bindView keeps it, while on any other code isLike stays 0 and bindView brings back the
        // unliked button.
        load {
            likeCardRequest(token, this@CardInfoActivity)
        }.then {
            // 弹窗结果
            showToast(it.msg)
            // 更新数据
            if (it.code == 200) {
                // The flag is toggled rather than set, so any value other than 0 becomes 0.
                if (cardInfo?.isLike == 0) {
                    cardInfo?.isLike = 1
                } else {
                    cardInfo?.isLike = 0
                }
            }
            // 刷新界面
            bindView()
        }
    }

    /**
     *  取消关注
     */
    private fun removeFollow() {
        // 先设置为成功
        findViewById<TextView>(R.id.tv_follow_y)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_follow_n)?.visibility = View.VISIBLE
        // 调用函数
        val token = PrefUtils.getString("token", "")
        // Same pattern as likeCard: the buttons switch first, and after the response bindView
        // redraws them from isNotice, which puts them back when the code is not 200.
        load {
            removeFollowRequest(token, this@CardInfoActivity)
        }.then {
            // 弹窗结果
            showToast(it.msg)
            // 更新数据
            if (it.code == 200) {
                // On success the flag is toggled, not set to 0: from 1 it becomes 0, but from 0 it
                // would become 1.
                if (cardInfo?.isNotice == 0) {
                    cardInfo?.isNotice = 1
                } else {
                    cardInfo?.isNotice = 0
                }
            }
            // 刷新界面
            bindView()
        }
    }

    /**
     * 添加关注
     */
    private fun addFollow() {
        // 先设置为成功
        findViewById<TextView>(R.id.tv_follow_y)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_follow_n)?.visibility = View.GONE
        // 调用函数
        val token = PrefUtils.getString("token", "")
        load {
            addFollowRequest(token, this@CardInfoActivity)
        }.then {
            // 弹窗结果
            showToast(it.msg)
            // 更新数据
            if (it.code == 200) {
                // Success toggles isNotice in the same way as removeFollow; from 0 it becomes 1,
                // so the followed button stays after bindView.
                if (cardInfo?.isNotice == 0) {
                    cardInfo?.isNotice = 1
                } else {
                    cardInfo?.isNotice = 0
                }
            }
            // 刷新界面
            bindView()
        }
    }

    /**
     * Returns the layout resource that BaseActivity uses for this screen.
     */
    override fun initView(): Int {
        return R.layout.activity_card_info
    }
}
