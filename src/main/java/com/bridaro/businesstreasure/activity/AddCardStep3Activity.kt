/*
 * Final step of card creation, where the user swipes among four surface previews of the card from
 * the intent. Next opens a bottom sheet where the introduction text can be edited. Creating the
 * card copies that text into cardInfo, stores the chosen surface as a one-based code and the saved
 * token as uuid, and posts the card's map through ServiceAPI. A reply code of 200 opens
 * AddCardSuccess, and any other code shows the server message in a toast. selectSurface is the
 * state shared between the pager callback and the upload.
 */
package com.bridaro.businesstreasure.activity

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.bridaro.businesstreasure.Constants
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.adapter.TabPageAdapterBase
import com.bridaro.businesstreasure.base.BaseActivity
import com.bridaro.businesstreasure.bean.CardInfoBean
import com.bridaro.businesstreasure.fragment.cardItemFragment
import com.bridaro.businesstreasure.net.ServiceAPI
import com.bridaro.businesstreasure.utils.LoopTransformer
import com.bridaro.businesstreasure.utils.PrefUtils
import com.bridaro.businesstreasure.utils.extensions.getContent
import com.bridaro.businesstreasure.utils.extensions.load
import com.bridaro.businesstreasure.utils.extensions.setContent
import com.bridaro.businesstreasure.utils.extensions.then

class AddCardStep3Activity: BaseActivity() {

    private var cardInfo: CardInfoBean? = null
    private val  fragments: MutableList<Fragment> = mutableListOf()
    private var mBottomSheetDialog: BottomSheetDialog? = null
    /**
     * Zero-based index of the visible surface preview, converted to a one-based code when the card
     * is created.
     */
    private var selectSurface = 0

    override fun initView()= R.layout.activity_add_card_step3

    override fun setupViews() {
        setOnClick()

    }

    override fun loadData() {
        initCardInfoData()
        // The sheet is built after initCardInfoData so the introduction field can be pre-filled
        // from cardInfo.details. In the reverse order cardInfo would still be null at that point.
        initBottomSheetDialog()
    }

    private fun setOnClick() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_previous).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            mBottomSheetDialog?.show()
        }
    }

    private fun setAdapter() {
        findViewById<ViewPager2>(R.id.vp_card).adapter = TabPageAdapterBase(this, fragments)
        findViewById<ViewPager2>(R.id.vp_card).setPageTransformer(LoopTransformer())
        // Keeps up to three pages on each side alive, so neighbouring surface previews are ready
        // when LoopTransformer lays them out.
        findViewById<ViewPager2>(R.id.vp_card).offscreenPageLimit= 3;
        findViewById<ViewPager2>(R.id.vp_card).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                selectSurface = position
            }
        })
    }

    private fun initBottomSheetDialog() {
        mBottomSheetDialog = BottomSheetDialog(mactivity)
        val view = layoutInflater.inflate(
            R.layout.dialog_add_card_step3,
            null
        )
        val tvIntroduce = view.findViewById<EditText>(R.id.tv_introduce)
        tvIntroduce.setContent(cardInfo?.details)
        mBottomSheetDialog?.setContentView(view)
        mBottomSheetDialog?.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(
            Color.TRANSPARENT
        )

        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            mBottomSheetDialog?.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_create_card).setOnClickListener {
            // The text is read at click time rather than when the sheet is built, so edits made
            // while the sheet is open are what get saved.
            cardInfo?.details = view.findViewById<EditText>(R.id.tv_introduce).getContent()
            mBottomSheetDialog?.dismiss()
            createCardToServer()
        }
    }

    private fun initCardInfoData() {
        // If the extra is absent or of another type, the method returns early with no pages or
        // adapter. Later, createCardToServer would send a null map.
        cardInfo = intent.getSerializableExtra("cardInfo") as? CardInfoBean ?: return
        // Pages carry the surface codes "1" to "4" in page order, which is what the index plus one
        // mapping in createCardToServer relies on.
        fragments.add(cardItemFragment(cardInfo!!.clone().setSurface("1")))
        fragments.add(cardItemFragment(cardInfo!!.clone().setSurface("2")))
        fragments.add(cardItemFragment(cardInfo!!.clone().setSurface("3")))
        fragments.add(cardItemFragment(cardInfo!!.clone().setSurface("4")))

        setAdapter()
    }

    private fun createCardToServer() {
        val token = PrefUtils.getString(Constants.TOKEN_KEY, "")
        // Converts the zero-based page to the code set on the matching preview. For example, page
        // 2 becomes "3".
        cardInfo?.surface = (selectSurface+1).toString()
        cardInfo?.uuid = token
        load {
            ServiceAPI.apiService.appSaveOrUpdateAsync(
                cardInfo?.toMap()
            ).await()
        } then {
            // Only an exact 200 advances to the success screen. Every other code shows the reply's
            // msg and leaves the user here to retry.
            if (200 != it.code) {
                Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
            } else {
                startActivity(Intent(this, AddCardSuccess::class.java))
            }
        }
    }

}
