/*
 * Second step of card creation, where the user picks one of nine backgrounds either by swiping a
 * ViewPager2 of card previews or from a three-column grid in a bottom sheet. setupViews wires the
 * buttons and builds the sheet and grid adapter. loadData builds the preview pages from the card
 * passed in the intent and fills the grid images. The pager and the grid share selectBg, a
 * zero-based index that the pager writes and that triggers a grid redraw. Next stores the index
 * plus one as the background code and passes the card on to step three.
 */
package com.bridaro.businesstreasure.activity

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.adapter.RecyclerViewAdapter
import com.bridaro.businesstreasure.adapter.TabPageAdapterBase
import com.bridaro.businesstreasure.base.BaseActivity
import com.bridaro.businesstreasure.bean.CardInfoBean
import com.bridaro.businesstreasure.fragment.cardItemFragment
import com.bridaro.businesstreasure.utils.LoopTransformer

class AddCardStep2Activity: BaseActivity() {

    private var cardInfo: CardInfoBean? = null
    private val  fragments: MutableList<Fragment> = mutableListOf()
    private var mBottomSheetDialog: BottomSheetDialog? = null
    private var bgImages: MutableList<Int> = mutableListOf()
    private var bgImagesAdapter: RecyclerViewAdapter<Int>? = null
    /**
     * Zero-based index of the chosen background. The pager writes it, and tv_next turns it into a
     * one-based code.
     */
    var selectBg = 0

    override fun initView()= R.layout.activity_add_card_step2

    override fun setupViews() {
        setOnClick()
        setBgImagesAdapter()
    }

    override fun loadData() {
        initCardInfoData()
        initBgImagesData()
    }

    private fun setOnClick() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_previous).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.ev_all_bg).setOnClickListener {
            // The grid is rebound each time the sheet opens, so its items reflect the current
            // selectBg and the images added in loadData.
            mBottomSheetDialog?.show()
            bgImagesAdapter?.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // Preview pages carry the codes "1" to "9" in page order, so the page index plus one
            // gives the same code. For example, page 0 becomes "1" and page 8 becomes "9". When
            // cardInfo is null the assignment is skipped and null is passed on.
            cardInfo?.background = (selectBg+1).toString()
            startAddCardStep3Activity(this, cardInfo)
        }
    }

    private fun setAdapter() {
        findViewById<ViewPager2>(R.id.vp_card).adapter = TabPageAdapterBase(this, fragments)
        findViewById<ViewPager2>(R.id.vp_card).setPageTransformer(LoopTransformer())
        // Keeps up to three pages on each side of the current one alive, so neighbouring previews
        // are already laid out when LoopTransformer positions them.
        findViewById<ViewPager2>(R.id.vp_card).offscreenPageLimit = 3;
        findViewById<ViewPager2>(R.id.vp_card).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The grid is redrawn here so that a swipe in the pager is reflected in the
                // sheet's selection.
                selectBg = position
                bgImagesAdapter?.notifyDataSetChanged()
            }
        })
    }

    private fun setBgImagesAdapter() {
        mBottomSheetDialog = BottomSheetDialog(mactivity)
        val view = layoutInflater.inflate(
            R.layout.dialog_add_card_step2,
            null
        )

        mBottomSheetDialog?.setContentView(view)
        // Clears the background of the sheet's container view so the inflated layout's own
        // background shows instead.
        mBottomSheetDialog?.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(
            Color.TRANSPARENT
        )

        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            mBottomSheetDialog?.dismiss()
        }

        val rlCardBgSelect = view.findViewById<RecyclerView>(R.id.rl_card_bg_select)
        bgImagesAdapter = BgImagesAdapter(this,bgImages)
        rlCardBgSelect.adapter = bgImagesAdapter
        // Three columns, so the nine images form three rows.
        rlCardBgSelect.layoutManager = GridLayoutManager(rlCardBgSelect.context, 3, RecyclerView.VERTICAL,false)
    }

    private fun initCardInfoData() {
        // If the extra is missing or is not a CardInfoBean, the method returns with no pages and
        // setAdapter never runs, which leaves the pager without an adapter.
        cardInfo = intent.getSerializableExtra("cardInfo") as? CardInfoBean ?: return
        // Each page gets a separate clone set to one code, in order "1" through "9". This order is
        // what the index plus one mapping in tv_next relies on.
        fragments.add(cardItemFragment(cardInfo!!.clone().setBackground("1")))
        fragments.add(cardItemFragment(cardInfo!!.clone().setBackground("2")))
        fragments.add(cardItemFragment(cardInfo!!.clone().setBackground("3")))
        fragments.add(cardItemFragment(cardInfo!!.clone().setBackground("4")))
        fragments.add(cardItemFragment(cardInfo!!.clone().setBackground("5")))
        fragments.add(cardItemFragment(cardInfo!!.clone().setBackground("6")))
        fragments.add(cardItemFragment(cardInfo!!.clone().setBackground("7")))
        fragments.add(cardItemFragment(cardInfo!!.clone().setBackground("8")))
        fragments.add(cardItemFragment(cardInfo!!.clone().setBackground("9")))


        setAdapter()
    }

    private fun initBgImagesData() {
        // Same order as the preview pages, so grid position n and page index n refer to background
        // code n+1.
        bgImages.add(R.mipmap.icon_card_bg1)
        bgImages.add(R.mipmap.icon_card_bg2)
        bgImages.add(R.mipmap.icon_card_bg3)
        bgImages.add(R.mipmap.icon_card_bg4)
        bgImages.add(R.mipmap.icon_card_bg5)
        bgImages.add(R.mipmap.icon_card_bg6)
        bgImages.add(R.mipmap.icon_card_bg7)
        bgImages.add(R.mipmap.icon_card_bg8)
        bgImages.add(R.mipmap.icon_card_bg9)

    }
}
